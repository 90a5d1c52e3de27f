/*
 * Builds and caches rig data per name: get goes through a concurrent cache to load, which parses
 * the rig JSON into a Skeleton, a locator map, chain definitions and group names. load then parses
 * the animation JSON clip by clip through readClip and readTrack. Each clip's id is its position
 * in the clip list, so ids match indices into clips, and the constructor maps names to those ids.
 * Lookups by an unknown clip, locator or group name fall back to a default value instead of
 * throwing.
 */
package com.ralverix.anim;

import com.ralverix.Ralverix;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A character's skeleton, animation clips, spring chains, locators and groups. Loads
 * {@code /ralverix_rig/<name>.rig.json} and {@code .anim.json} from the jar; if the rig file
 * is missing or unreadable the rig falls back to an empty one-bone rig, and if there are no
 * clips an empty idle clip is used, with an error logged rather than crashing.
 */
public final class Rig {

    /** A named point in space, expressed relative to the bone it floats above. */
    public record Locator(int bone, float x, float y, float z) {}

    /** A spring-simulated bone chain: a hair strand, a tail, etc. */
    public record ChainDef(String name, int[] bones, float tipLength, float stiffness, float damping,
                           float gravity, float shape, float collide) {}

    public final String name;
    public final Skeleton skeleton;
    public final Clip[] clips;
    /**
     * Filled by the constructor from clips; clipId, hasClip and clip(String) all read it.
     */
    private final Map<String, Integer> clipIds = new HashMap<>();
    private final Map<String, Locator> locators;
    public final List<ChainDef> chains;
    public final String[] groups;

    private Rig(String name, Skeleton skeleton, Clip[] clips, Map<String, Locator> locators,
                List<ChainDef> chains, String[] groups) {
        this.name = name;
        this.skeleton = skeleton;
        this.clips = clips;
        this.locators = locators;
        this.chains = chains;
        this.groups = groups;
        // If two clips share a name, the later one overwrites the earlier entry, so the earlier
        // clip can then be reached only by id.
        for (Clip c : clips) clipIds.put(c.name, c.id);
    }

    /**
     * computeIfAbsent stores whatever load returns, including the empty fallback rig, so a missing
     * rig file is not looked up again for that name.
     */
    private static final Map<String, Rig> CACHE = new ConcurrentHashMap<>();

    public static Rig get(String name) {
        return CACHE.computeIfAbsent(name, Rig::load);
    }

    /**
     * An unknown name logs a warning and yields 0, which clip(String) turns into the first clip.
     */
    public int clipId(String clipName) {
        Integer id = clipIds.get(clipName);
        if (id == null) {
            Ralverix.LOGGER.warn("Rig {} has no clip named {}", name, clipName);
            return 0;
        }
        return id;
    }

    public boolean hasClip(String clipName) {
        return clipIds.containsKey(clipName);
    }

    public Clip clip(int id) {
        // Negative or too-large ids, for example -1 or clips.length, return the first clip rather
        // than throwing.
        return id >= 0 && id < clips.length ? clips[id] : clips[0];
    }

    public Clip clip(String clipName) {
        return clips[clipId(clipName)];
    }

    public Locator locator(String locatorName) {
        Locator l = locators.get(locatorName);
        // An unknown name gets a fresh locator at bone 0 with zero offset.
        return l != null ? l : new Locator(0, 0, 0, 0);
    }

    public Map<String, Locator> locators() {
        // The view is read-only but backed by the rig's own map.
        return Collections.unmodifiableMap(locators);
    }

    /** Bit mask for a body group, or 0 if the rig has no group by that name. */
    public int groupBit(String groupName) {
        // The bit is the group's index in groups; with groups {"base","hat","cape"}, "cape" gives
        // 1 << 2 = 4. If a name is listed twice, the first match wins.
        for (int i = 0; i < groups.length; i++) {
            if (groups[i].equals(groupName)) return 1 << i;
        }
        return 0;
    }

    // ========================= loading =========================

    /** Reads the resource at {@code path} as a JsonObject, or {@code null} if it cannot. */
    public static JsonObject readJson(String path) {
        // The path is resolved from the classpath root. A missing resource returns null without
        // logging, while parse errors and a top-level value that is not an object are logged and
        // also give null.
        try (InputStream in = Rig.class.getResourceAsStream(path)) {
            if (in == null) return null;
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r).getAsJsonObject();
            }
        } catch (Exception ex) {
            Ralverix.LOGGER.error("Could not read {}", path, ex);
            return null;
        }
    }

    private static Rig load(String name) {
        JsonObject rigJson = readJson("/ralverix_rig/" + name + ".rig.json");
        if (rigJson == null) {
            Ralverix.LOGGER.error("Missing rig data for {}; using an empty rig", name);
            // The single root bone has parent -1, which passes the Skeleton constructor's check
            // that each parent index is below its child's.
            Skeleton sk = new Skeleton(new String[] { "root" }, new int[] { -1 }, new float[] { 0, 0, 0 });
            return new Rig(name, sk, new Clip[] { Clip.empty("idle", 0) }, new HashMap<>(), new ArrayList<>(), new String[] { "base" });
        }

        // Skeleton.
        JsonArray bones = rigJson.getAsJsonArray("bones");
        // Each bone entry is [name, parentIndex, px, py, pz], and the pivot for bone i is stored
        // at i*3..i*3+2.
        int n = bones.size();
        String[] names = new String[n];
        int[] parent = new int[n];
        float[] pivot = new float[n * 3];
        for (int i = 0; i < n; i++) {
            JsonArray b = bones.get(i).getAsJsonArray();
            names[i] = b.get(0).getAsString();
            parent[i] = b.get(1).getAsInt();
            pivot[i * 3] = b.get(2).getAsFloat();
            pivot[i * 3 + 1] = b.get(3).getAsFloat();
            pivot[i * 3 + 2] = b.get(4).getAsFloat();
        }
        // The constructor throws if a bone is listed before its parent, and that exception
        // propagates out of load and get.
        Skeleton sk = new Skeleton(names, parent, pivot);

        // Locators.
        Map<String, Locator> locators = new HashMap<>();
        if (rigJson.has("locators")) {
            for (Map.Entry<String, JsonElement> en : rigJson.getAsJsonObject("locators").entrySet()) {
                JsonArray a = en.getValue().getAsJsonArray();
                // Each locator entry is [boneIndex, x, y, z] under the locator's name.
                locators.put(en.getKey(), new Locator(a.get(0).getAsInt(), a.get(1).getAsFloat(),
                        a.get(2).getAsFloat(), a.get(3).getAsFloat()));
            }
        }

        // Spring chains.
        List<ChainDef> chains = new ArrayList<>();
        if (rigJson.has("chains")) {
            for (JsonElement el : rigJson.getAsJsonArray("chains")) {
                JsonObject c = el.getAsJsonObject();
                JsonArray ba = c.getAsJsonArray("bones");
                int[] cb = new int[ba.size()];
                for (int i = 0; i < cb.length; i++) cb[i] = ba.get(i).getAsInt();
                // Keys tip, stiff, damp, grav, shape and collide are optional and fall back to the
                // defaults given here.
                chains.add(new ChainDef(c.get("name").getAsString(), cb,
                        f(c, "tip", 4f), f(c, "stiff", 0.1f), f(c, "damp", 0.92f),
                        f(c, "grav", 0.5f), f(c, "shape", 0.05f), f(c, "collide", 1f)));
            }
        }

        // Body groups.
        String[] groups = { "base" };
        // A "groups" array replaces the default entirely, so "base" exists only if it is listed,
        // and an empty array makes every groupBit return 0.
        if (rigJson.has("groups")) {
            JsonArray ga = rigJson.getAsJsonArray("groups");
            groups = new String[ga.size()];
            for (int i = 0; i < groups.length; i++) groups[i] = ga.get(i).getAsString();
        }

        // Clips.
        List<Clip> clips = new ArrayList<>();
        JsonObject animJson = readJson("/ralverix_rig/" + name + ".anim.json");
        if (animJson != null) {
            for (JsonElement el : animJson.getAsJsonArray("clips")) {
                // The id is the list size before the add, so the first clip gets 0, the second 1,
                // and so on.
                clips.add(readClip(el.getAsJsonObject(), clips.size()));
            }
        }
        // Reached both when the anim file is missing and when its clips array is empty, so clips
        // is never empty.
        if (clips.isEmpty()) {
            Ralverix.LOGGER.error("Rig {} has no animation clips", name);
            clips.add(Clip.empty("idle", 0));
        }

        Ralverix.LOGGER.info("Loaded rig {}: {} bones, {} clips, {} chains", name, n, clips.size(), chains.size());
        return new Rig(name, sk, clips.toArray(new Clip[0]), locators, chains, groups);
    }

    /**
     * A key that is present must hold a number; only an absent key uses the fallback.
     */
    private static float f(JsonObject o, String key, float fallback) {
        return o.has(key) ? o.get(key).getAsFloat() : fallback;
    }

    private static Clip readClip(JsonObject c, int id) {
        String name = c.get("name").getAsString();
        float len = c.get("len").getAsFloat();
        // A missing "loop" means the clip does not loop, and a missing "bi" gives 0.12.
        boolean loop = c.has("loop") && c.get("loop").getAsBoolean();
        float blendIn = f(c, "bi", 0.12f);

        // Each of rot, pos and scl is an array of [boneIndex, flatKeys] pairs, kept as parallel
        // arrays where rotBones[i] is the bone that rot[i] drives; only rotation keys are
        // converted from Euler angles.
        int[] rotBones = new int[0];
        Clip.Track[] rot = new Clip.Track[0];
        if (c.has("rot")) {
            JsonArray arr = c.getAsJsonArray("rot");
            rotBones = new int[arr.size()];
            rot = new Clip.Track[arr.size()];
            for (int i = 0; i < rot.length; i++) {
                JsonArray pair = arr.get(i).getAsJsonArray();
                rotBones[i] = pair.get(0).getAsInt();
                rot[i] = readTrack(pair.get(1).getAsJsonArray(), 3, true);
            }
        }
        int[] posBones = new int[0];
        Clip.Track[] pos = new Clip.Track[0];
        if (c.has("pos")) {
            JsonArray arr = c.getAsJsonArray("pos");
            posBones = new int[arr.size()];
            pos = new Clip.Track[arr.size()];
            for (int i = 0; i < pos.length; i++) {
                JsonArray pair = arr.get(i).getAsJsonArray();
                posBones[i] = pair.get(0).getAsInt();
                pos[i] = readTrack(pair.get(1).getAsJsonArray(), 3, false);
            }
        }
        int[] sclBones = new int[0];
        Clip.Track[] scl = new Clip.Track[0];
        if (c.has("scl")) {
            JsonArray arr = c.getAsJsonArray("scl");
            sclBones = new int[arr.size()];
            scl = new Clip.Track[arr.size()];
            for (int i = 0; i < scl.length; i++) {
                JsonArray pair = arr.get(i).getAsJsonArray();
                sclBones[i] = pair.get(0).getAsInt();
                scl[i] = readTrack(pair.get(1).getAsJsonArray(), 3, false);
            }
        }

        // The optional "sc" object maps names to one-value tracks.
        Map<String, Clip.Track> scalars = new HashMap<>();
        if (c.has("sc")) {
            for (Map.Entry<String, JsonElement> en : c.getAsJsonObject("sc").entrySet()) {
                scalars.put(en.getKey(), readTrack(en.getValue().getAsJsonArray(), 1, false));
            }
        }
        // The optional "mk" object maps names to pairs of floats.
        Map<String, float[]> markers = new HashMap<>();
        if (c.has("mk")) {
            for (Map.Entry<String, JsonElement> en : c.getAsJsonObject("mk").entrySet()) {
                JsonArray a = en.getValue().getAsJsonArray();
                markers.put(en.getKey(), new float[] { a.get(0).getAsFloat(), a.get(1).getAsFloat() });
            }
        }
        return new Clip(name, id, len, loop, blendIn, rotBones, rot, posBones, pos, sclBones, scl, scalars, markers);
    }

    private static Clip.Track readTrack(JsonArray flat, int valueCount, boolean euler) {
        // Each key in the flat array is a time, then valueCount values, then one integer. With
        // valueCount 3 a key takes 5 entries, so 10 entries give 2 keys and 12 entries still give
        // 2, because leftover entries are dropped by the integer division.
        int per = 1 + valueCount + 1;
        int keys = flat.size() / per;
        float[] t = new float[keys];
        byte[] e = new byte[keys];
        // Euler keys are stored as 4 floats each, because eulerToQuat writes a quaternion at k*4;
        // other tracks keep valueCount floats per key.
        int stride = euler ? 4 : valueCount;
        float[] v = new float[keys * stride];
        for (int k = 0; k < keys; k++) {
            int o = k * per;
            t[k] = flat.get(o).getAsFloat();
            // The trailing integer is cast to a byte, so only its low 8 bits are kept.
            e[k] = (byte) flat.get(o + 1 + valueCount).getAsInt();
            if (euler) {
                Pose.eulerToQuat(flat.get(o + 1).getAsFloat(), flat.get(o + 2).getAsFloat(), flat.get(o + 3).getAsFloat(), v, k * 4);
                // Quaternion double-cover: keep consecutive keys on the same hemisphere so
                // slerp never sweeps the long way round.
                if (k > 0) {
                    int a = (k - 1) * 4, b = k * 4;
                    float dot = v[a] * v[b] + v[a + 1] * v[b + 1] + v[a + 2] * v[b + 2] + v[a + 3] * v[b + 3];
                    // Negating all four components gives the same rotation. The check compares
                    // against the previous key after that key may itself have been flipped, so the
                    // whole track stays on one hemisphere: a previous key (0,0,0,1) and a next key
                    // (0,0,0,-1) give a dot of -1, and the next key is flipped to (0,0,0,1).
                    if (dot < 0) { v[b] = -v[b]; v[b + 1] = -v[b + 1]; v[b + 2] = -v[b + 2]; v[b + 3] = -v[b + 3]; }
                }
            } else {
                for (int j = 0; j < valueCount; j++) v[k * stride + j] = flat.get(o + 1 + j).getAsFloat();
            }
        }
        // The stride tells Track how many floats in v belong to each key.
        return new Clip.Track(t, v, e, stride);
    }
}
