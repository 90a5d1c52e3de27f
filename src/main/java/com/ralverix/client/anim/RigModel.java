/*
 * Loads per-bone quad geometry for a named rig from a JSON resource and caches the model by name.
 * Each entry of the "quads" array holds a bone index, a group id, flags and then STRIDE floats.
 * The loader counts entries per bone, allocates exact-size arrays, and fills them in a second
 * pass. Entries whose bone index is out of range are dropped in both passes. Bones without quads
 * keep null arrays.
 */
package com.ralverix.client.anim;

import com.ralverix.Ralverix;
import com.ralverix.anim.Rig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Geometry for one rig, loaded from its .geo.json: a flat table of quads grouped per bone.
 * Models are cached by rig name.
 */
public final class RigModel {

    /**
     * Four vertices of five floats each (position then uv) make 20, plus three normal components.
     */
    public static final int STRIDE = 23;

    /**
     * Flag bits sit in the low byte of each meta entry.
     */
    public static final int FLAG_GLOW_ONLY = 1;
    public static final int FLAG_NO_GLOW = 2;

    public final Rig rig;
    public final float[][] quads; // per bone, STRIDE floats per quad: 4 x (x,y,z,u,v), then the normal
    public final int[][] meta;    // per bone per quad: groupId<<8 | flags
    public final int quadCount;

    private RigModel(Rig rig, float[][] quads, int[][] meta, int quadCount) {
        this.rig = rig;
        this.quads = quads;
        this.meta = meta;
        this.quadCount = quadCount;
    }

    /**
     * The result of a failed load is cached too, so a missing file keeps returning the empty
     * model.
     */
    private static final Map<String, RigModel> CACHE = new HashMap<>();

    public static RigModel get(String name) {
        return CACHE.computeIfAbsent(name, RigModel::load);
    }

    private static RigModel load(String name) {
        Rig rig = Rig.get(name);
        int n = rig.skeleton.count;
        float[][] quads = new float[n][];
        int[][] meta = new int[n][];

        JsonObject geo = Rig.readJson("/ralverix_rig/" + name + ".geo.json");
        if (geo == null) {
            Ralverix.LOGGER.error("Missing geometry for rig {}", name);
            return new RigModel(rig, quads, meta, 0);
        }
        JsonArray arr = geo.getAsJsonArray("quads");

        // count pass, then fill, so each bone's arrays are sized exactly
        int[] counts = new int[n];
        for (int i = 0; i < arr.size(); i++) {
            int b = arr.get(i).getAsJsonArray().get(0).getAsInt();
            if (b >= 0 && b < n) counts[b]++;
        }
        for (int b = 0; b < n; b++) {
            if (counts[b] > 0) {
                quads[b] = new float[counts[b] * STRIDE];
                meta[b] = new int[counts[b]];
            }
        }
        int[] fill = new int[n];
        int total = 0;
        for (int i = 0; i < arr.size(); i++) {
            JsonArray q = arr.get(i).getAsJsonArray();
            int b = q.get(0).getAsInt();
            if (b < 0 || b >= n) continue;
            // The count pass used the same bounds check, so fill[b] never passes counts[b].
            int k = fill[b]++;
            // For example, group 3 with flag 1 packs to 0x301.
            meta[b][k] = (q.get(1).getAsInt() << 8) | q.get(2).getAsInt();
            float[] dst = quads[b];
            int o = k * STRIDE;
            // Quad data starts after the bone, group and flags fields at indices 0 to 2.
            for (int j = 0; j < STRIDE; j++) dst[o + j] = q.get(3 + j).getAsFloat();
            total++;
        }
        Ralverix.LOGGER.info("Loaded geometry for rig {}: {} quads", name, total);
        return new RigModel(rig, quads, meta, total);
    }
}
