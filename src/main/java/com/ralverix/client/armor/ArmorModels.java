package com.ralverix.client.armor;

import com.ralverix.Ralverix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;

/**
 * Data-driven armour models: each piece's geometry is read from a json sidecar
 * and baked into a {@link GearArmorModel}. A piece without a readable sidecar,
 * or whose model fails to bake, keeps its plain armour look.
 */
public final class ArmorModels {

    private ArmorModels() {}

    /** One layer definition per piece — one wearable = one runtime model. */
    public static final String[] PIECES = {
            "vowkeeper_crown", "vowkeeper_cuirass", "vowkeeper_tassets", "vowkeeper_greaves",
            "regent_comb", "regent_haori", "regent_hakama", "regent_geta"};

    /**
     * LAYERS is filled once by the static block and only read afterwards. A name outside PIECES
     * never gets a layer, so model() returns null for it.
     */
    private static final Map<String, ModelLayerLocation> LAYERS = new HashMap<>();
    /** Inflated humanoid shells drawn in place of the model tree for the trim pass. */
    private static final ModelLayerLocation TRIM_OUTER =
            new ModelLayerLocation(Ralverix.id("armor/trim_shell"), "outer");
    private static final ModelLayerLocation TRIM_INNER =
            new ModelLayerLocation(Ralverix.id("armor/trim_shell"), "inner");

    static {
        for (String p : PIECES) {
            LAYERS.put(p, new ModelLayerLocation(Ralverix.id("armor/" + p), "main"));
        }
    }

    /** Per-piece metadata parsed from the json sidecar (glow paths, animations). */
    static final class Meta {
        final List<List<String>> glow = new ArrayList<>();
        /** path → kind ("halo" | "cape" | "dangle" | "sway" | "flame"), see {@link GearArmorModel}. */
        final Map<List<String>, String> anims = new HashMap<>();
        /** {@code "none"} or {@code "outer"|"inner"} — which shell the trim pass draws. */
        String trim = "outer";
        /** False when the sidecar failed to read — the piece then keeps the 1.0.1 look. */
        boolean read;
    }

    /**
     * load overwrites a piece's META entry each time its layer is built. BAKED and FAILED are
     * emptied on reload and refilled lazily by model().
     */
    private static final Map<String, Meta> META = new ConcurrentHashMap<>();
    private static final Map<String, GearArmorModel> BAKED = new HashMap<>();
    private static final Set<String> FAILED = ConcurrentHashMap.newKeySet();

    /**
     * Registers one layer per piece, built from its json sidecar when the layer
     * is requested, plus the two trim shells.
     */
    public static void onRegisterLayers(EntityRenderersEvent.RegisterLayerDefinitions e) {
        for (String p : PIECES) {
            // The supplier runs load only when layers are baked. That is also what fills META, so
            // model() sees no metadata before then.
            e.registerLayerDefinition(LAYERS.get(p), () -> load(p));
        }
        // Humanoid shells inflated by 1.15 (outer) and 0.68 (inner), without a y offset.
        e.registerLayerDefinition(TRIM_OUTER, () -> LayerDefinition.m_171565_(
                HumanoidModel.m_170681_(new CubeDeformation(1.15F), 0.0F), 64, 32));
        e.registerLayerDefinition(TRIM_INNER, () -> LayerDefinition.m_171565_(
                HumanoidModel.m_170681_(new CubeDeformation(0.68F), 0.0F), 64, 32));
    }

    /** A reload may change the pack — re-evaluate every piece. */
    public static void onReloadListeners(RegisterClientReloadListenersEvent e) {
        // META is not cleared here because load overwrites each entry when the layer is rebuilt.
        // Clearing BAKED and FAILED lets model() bake again from that fresh metadata.
        e.registerReloadListener((ResourceManagerReloadListener) manager -> {
            BAKED.clear();
            FAILED.clear();
        });
    }

    /** Client extensions that swap in the piece's model when one is available. */
    public static net.minecraftforge.client.extensions.common.IClientItemExtensions extensions(Item item) {
        return new net.minecraftforge.client.extensions.common.IClientItemExtensions() {
            private String piece;
            @NotNull
            @Override
            public net.minecraft.client.model.HumanoidModel<?> getHumanoidArmorModel(
                    net.minecraft.world.entity.LivingEntity living,
                    net.minecraft.world.item.ItemStack stack,
                    net.minecraft.world.entity.EquipmentSlot slot,
                    net.minecraft.client.model.HumanoidModel<?> original) {
                // Resolved once per extensions instance. An item without a registry key caches "",
                // which matches no layer, so the original model is returned.
                if (piece == null) {
                    var key = ForgeRegistries.ITEMS.getKey(item);
                    piece = key == null ? "" : key.m_135815_();
                }
                GearArmorModel m = model(piece);
                if (m == null) {
                    return original;
                }
                m.prepare(living, net.minecraft.client.Minecraft.m_91087_().m_91296_());
                return m;
            }
        };
    }

    /**
     * The armour texture path for an item if it renders as a model.
     * Null → the caller keeps its vanilla texture lookup.
     */
    @Nullable
    public static String texture(Item item) {
        var key = ForgeRegistries.ITEMS.getKey(item);
        // Only the key path picks the model; the namespace plays no part.
        if (key == null || model(key.m_135815_()) == null) {
            return null;
        }
        // For example, an item keyed ns:regent_haori gives
        // "ns:textures/models/armor/regent_haori.png".
        return key.m_135827_() + ":textures/models/armor/" + key.m_135815_() + ".png";
    }

    /** The baked model for a piece, or null when it has none or failed to bake. */
    @Nullable
    static GearArmorModel model(String piece) {
        ModelLayerLocation loc = LAYERS.get(piece);
        // A failure is sticky: a piece in FAILED is not retried until a reload clears the set.
        if (loc == null || FAILED.contains(piece)) {
            return null;
        }
        GearArmorModel m = BAKED.get(piece);
        if (m == null) {
            Meta meta = META.get(piece);
            // No readable sidecar means no model.
            if (meta == null || !meta.read) {
                // This branch is also reached when the layer was never loaded, so such a piece
                // stays plain until the next reload.
                FAILED.add(piece);
                return null;
            }
            try {
                var models = net.minecraft.client.Minecraft.m_91087_().m_167973_();
                ModelPart root = models.m_171103_(loc);
                // Only the exact string "none" skips the shell and only "inner" picks the inner
                // one. Any other value gets the outer shell.
                HumanoidModel<LivingEntity> shell = "none".equals(meta.trim) ? null
                        : new HumanoidModel<>(models.m_171103_(
                                "inner".equals(meta.trim) ? TRIM_INNER : TRIM_OUTER));
                m = new GearArmorModel(root, meta, shell);
                BAKED.put(piece, m);
            } catch (RuntimeException ex) {
                // Degrade, never crash.
                Ralverix.LOGGER.error(
                        "armour model {} could not be baked; it keeps its 1.0.1 look", piece, ex);
                FAILED.add(piece);
                return null;
            }
        }
        return m;
    }

    /**
     * Builds the layer definition for a piece: json bones become children of the
     * humanoid root parts they name. A missing or corrupt json leaves the root
     * parts empty and the piece's metadata unread.
     */
    static LayerDefinition load(String piece) {
        MeshDefinition def = new MeshDefinition();
        PartDefinition root = def.m_171576_();
        // Empty humanoid root parts the json bones attach to.
        java.util.Map<String, PartDefinition> aliases = new java.util.HashMap<>();
        // These seven names are the ones HumanoidModel's constructor looks up, so none may be
        // dropped. Json pivots inside them are relative to these offsets (arms at x ±5, legs at x
        // ±1.9, y 12).
        aliases.put("head", root.m_171599_("head", net.minecraft.client.model.geom.builders.CubeListBuilder.m_171558_(),
                net.minecraft.client.model.geom.PartPose.m_171419_(0, 0, 0)));
        aliases.put("hat", root.m_171599_("hat", net.minecraft.client.model.geom.builders.CubeListBuilder.m_171558_(),
                net.minecraft.client.model.geom.PartPose.m_171419_(0, 0, 0)));
        aliases.put("body", root.m_171599_("body", net.minecraft.client.model.geom.builders.CubeListBuilder.m_171558_(),
                net.minecraft.client.model.geom.PartPose.m_171419_(0, 0, 0)));
        aliases.put("right_arm", root.m_171599_("right_arm", net.minecraft.client.model.geom.builders.CubeListBuilder.m_171558_(),
                net.minecraft.client.model.geom.PartPose.m_171419_(-5, 2, 0)));
        aliases.put("left_arm", root.m_171599_("left_arm", net.minecraft.client.model.geom.builders.CubeListBuilder.m_171558_(),
                net.minecraft.client.model.geom.PartPose.m_171419_(5, 2, 0)));
        aliases.put("right_leg", root.m_171599_("right_leg", net.minecraft.client.model.geom.builders.CubeListBuilder.m_171558_(),
                net.minecraft.client.model.geom.PartPose.m_171419_(-1.9F, 12, 0)));
        aliases.put("left_leg", root.m_171599_("left_leg", net.minecraft.client.model.geom.builders.CubeListBuilder.m_171558_(),
                net.minecraft.client.model.geom.PartPose.m_171419_(1.9F, 12, 0)));

        // These defaults survive only when the json cannot be read.
        int texW = 64;
        int texH = 64;
        Meta meta = new Meta();
        var loc = Ralverix.id("models/armor/" + piece + ".json");
        try (java.io.Reader r = net.minecraft.client.Minecraft.m_91087_()
                .m_91098_().m_215597_(loc)) {
            // Any parse or shape error jumps to the catch. Parts already added stay in the mesh
            // and trim may already be set, but read stays false, so model() never bakes it.
            var json = com.google.gson.JsonParser.parseReader(r).getAsJsonObject();
            var ts = json.getAsJsonArray("texture_size");
            texW = ts.get(0).getAsInt();
            texH = ts.get(1).getAsInt();
            if (json.has("trim")) {
                meta.trim = json.get("trim").getAsString();
            }

            var roots = json.getAsJsonObject("roots");
            for (String key : roots.keySet()) {
                PartDefinition parent = aliases.get(key);
                if (parent == null) {
                    continue; // unknown root name: skip its subtree, never crash
                }
                for (com.google.gson.JsonElement el : roots.getAsJsonArray(key)) {
                    // Paths start with the root name, e.g. ["body", "cape", "tip"], so
                    // GearArmorModel can walk them from the model root.
                    addPart(parent, el.getAsJsonObject(), java.util.List.of(key), meta);
                }
            }
            // Set only after every root has been walked, so a partial read never counts as read.
            meta.read = true;
        } catch (Exception e) {
            Ralverix.LOGGER.error(
                    "armour model {} could not be read; it keeps its 1.0.1 look", piece, e);
        }
        META.put(piece, meta);
        return net.minecraft.client.model.geom.builders.LayerDefinition.m_171565_(def, texW, texH);
    }

    /**
     * One json bone → one PartDefinition, recursing into its children. The json
     * rotation is given in degrees; glow and anim flags are recorded by path.
     */
    private static void addPart(PartDefinition parent, com.google.gson.JsonObject json,
                                java.util.List<String> path, Meta meta) {
        String name = json.get("name").getAsString();
        float[] pivot = floats(json.getAsJsonArray("pivot"));
        float[] rot = floats(json.getAsJsonArray("rotation"));
        var cubes = net.minecraft.client.model.geom.builders.CubeListBuilder.m_171558_();
        for (com.google.gson.JsonElement ce : json.getAsJsonArray("cubes")) {
            var cube = ce.getAsJsonObject();
            float[] origin = floats(cube.getAsJsonArray("origin"));
            float[] size = floats(cube.getAsJsonArray("size"));
            float[] uv = floats(cube.getAsJsonArray("uv"));
            float inflate = cube.has("inflate") ? cube.get("inflate").getAsFloat() : 0.0f;
            // The uv is truncated to int, so 12.7 becomes 12. A cube without inflate gets none.
            cubes.m_171514_((int) uv[0], (int) uv[1]).m_171488_(
                    origin[0], origin[1], origin[2], size[0], size[1], size[2],
                    new CubeDeformation(inflate));
        }
        // Degrees to radians, e.g. 90 × 0.017453292 ≈ 1.5708.
        var def = parent.m_171599_(name, cubes, net.minecraft.client.model.geom.PartPose.m_171423_(
                pivot[0], pivot[1], pivot[2], rot[0] * 0.017453292F,
                rot[1] * 0.017453292F, rot[2] * 0.017453292F));
        // Each bone gets its own copy, so siblings never share or extend one another's path.
        java.util.List<String> mine = new java.util.ArrayList<>(path);
        mine.add(name);
        if (json.has("glow") && json.get("glow").getAsBoolean()) {
            meta.glow.add(mine);
        }
        if (json.has("anim")) {
            // A repeated path keeps the last anim kind.
            meta.anims.put(mine, json.get("anim").getAsString());
        }
        if (json.has("children")) {
            for (com.google.gson.JsonElement ce : json.getAsJsonArray("children")) {
                addPart(def, ce.getAsJsonObject(), mine, meta);
            }
        }
    }

    /**
     * There is no length check. Pivot, rotation, origin and size need at least three numbers and
     * uv needs two, or indexing throws and the whole sidecar counts as unread.
     */
    private static float[] floats(com.google.gson.JsonArray a) {
        float[] out = new float[a.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = a.get(i).getAsFloat();
        }
        return out;
    }
}
