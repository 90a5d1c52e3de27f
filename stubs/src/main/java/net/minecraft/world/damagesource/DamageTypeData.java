// Stand-in for the host's loading of the damage_type registry and its tags (RegistryDataLoader / TagLoader; the host is not served here).
package net.minecraft.world.damagesource;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagLoader;

/**
 * The damage types: vanilla's own (its data pack is not here, so its types and tag lists are
 * written below) and every {@code data/<ns>/damage_type/*.json} on the class path; then the tags,
 * vanilla's lists merged with every {@code data/<ns>/tags/damage_type/*.json} on the class path
 * (read by {@link TagLoader}).
 */
public final class DamageTypeData {
    private static MappedRegistry<DamageType> registry;

    private DamageTypeData() {
    }

    // id, message id, scaling, exhaustion
    private static final Object[][] VANILLA = {
            {"generic", "generic", DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.0F},
            {"generic_kill", "genericKill", DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.0F},
            {"out_of_world", "outOfWorld", DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.0F},
            {"mob_attack", "mob", DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.1F},
            {"mob_projectile", "mob", DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.1F},
            {"player_attack", "player", DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.1F},
            {"arrow", "arrow", DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.1F},
            {"trident", "trident", DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.1F},
            {"thrown", "thrown", DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.1F},
            {"fly_into_wall", "flyIntoWall", DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.0F},
            {"fall", "fall", DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.0F},
            {"in_fire", "inFire", DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.1F},
            {"on_fire", "onFire", DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.0F},
            {"lava", "lava", DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.1F},
            {"in_wall", "inWall", DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.0F},
            {"drown", "drown", DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.0F},
            {"starve", "starve", DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.0F},
            {"magic", "magic", DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.0F},
            {"indirect_magic", "indirectMagic", DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.0F},
            {"wither", "wither", DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.0F},
            {"thorns", "thorns", DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.1F},
            {"lightning_bolt", "lightningBolt", DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.1F},
            {"explosion", "explosion", DamageScaling.ALWAYS, 0.1F},
            {"player_explosion", "explosion.player", DamageScaling.ALWAYS, 0.1F},
    };

    // Vanilla's tag lists, as far as the types above go ("#" names another tag).
    private static final Map<String, List<String>> VANILLA_TAGS = Map.ofEntries(
            Map.entry("bypasses_armor", List.of("on_fire", "in_wall", "drown", "fly_into_wall", "generic", "wither",
                    "starve", "fall", "magic", "indirect_magic", "out_of_world", "generic_kill")),
            Map.entry("bypasses_shield", List.of("#minecraft:bypasses_armor")),
            Map.entry("bypasses_invulnerability", List.of("out_of_world", "generic_kill")),
            Map.entry("bypasses_resistance", List.of("out_of_world", "generic_kill")),
            Map.entry("bypasses_enchantments", List.of()),
            Map.entry("bypasses_effects", List.of("starve")),
            Map.entry("is_fire", List.of("in_fire", "on_fire", "lava")),
            Map.entry("is_fall", List.of("fall")),
            Map.entry("is_projectile", List.of("arrow", "trident", "mob_projectile", "thrown")),
            Map.entry("is_drowning", List.of("drown")),
            Map.entry("is_explosion", List.of("explosion", "player_explosion")),
            Map.entry("is_lightning", List.of("lightning_bolt")),
            Map.entry("no_impact", List.of("drown")),
            Map.entry("witch_resistant_to", List.of("magic", "indirect_magic", "thorns")));

    /** The registry, built on first use; its holders carry their tags. */
    public static synchronized MappedRegistry<DamageType> registry() {
        // Built once and kept for the JVM's life; the game loads this registry again with each
        // world's data packs.
        if (registry == null) registry = build();
        return registry;
    }

    private static MappedRegistry<DamageType> build() {
        MappedRegistry<DamageType> reg = new MappedRegistry<>(Registries.f_268580_);
        for (Object[] t : VANILLA) {
            reg.m_255290_(key(new ResourceLocation((String) t[0])),
                    new DamageType((String) t[1], (DamageScaling) t[2], (Float) t[3]));
        }
        forEachRoot(root -> {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) return;
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path ns : namespaces.toList()) {
                    String namespace = ns.getFileName().toString().replace("/", "");
                    for (Path f : jsonFiles(ns.resolve("damage_type"))) {
                        JsonObject o = read(f).getAsJsonObject();
                        // Scaling and exhaustion are optional here, defaulting to
                        // when_caused_by_living_non_player and 0; the game's codec requires both.
                        // A file without message_id fails here with a NullPointerException, where
                        // the game reports a decoding error.
                        reg.m_255290_(key(new ResourceLocation(namespace, name(ns.resolve("damage_type"), f))),
                                new DamageType(o.get("message_id").getAsString(),
                                        o.has("scaling") ? DamageScaling.byName(o.get("scaling").getAsString())
                                                : DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER,
                                        o.has("exhaustion") ? o.get("exhaustion").getAsFloat() : 0.0F));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // The tags: vanilla's lists above, with the data's tag files merged over them (the one TagLoader).
        TagLoader.builtIn(Registries.f_268580_, VANILLA_TAGS);
        // Tag entries naming no registered type are dropped silently, and a tag's "required" flag
        // is never read; the game reports a tag with missing required entries as an error and
        // leaves that tag out.
        TagLoader.bind(reg);
        return reg;
    }

    private static ResourceKey<DamageType> key(ResourceLocation id) {
        return ResourceKey.m_135785_(Registries.f_268580_, id);
    }

    private static String name(Path dir, Path file) {
        String rel = dir.relativize(file).toString().replace('\\', '/');
        return rel.substring(0, rel.length() - ".json".length());
    }

    private static List<Path> jsonFiles(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> files = Files.walk(dir)) {
            return files.filter(p -> p.toString().endsWith(".json")).sorted().toList();
        }
    }

    private static JsonElement read(Path f) throws IOException {
        try (Reader r = Files.newBufferedReader(f)) {
            return JsonParser.parseReader(r);
        }
    }

    private interface RootVisitor {
        void visit(Path root) throws IOException;
    }

    // Each class-path entry: a directory, or a jar opened as a file system.
    private static void forEachRoot(RootVisitor visitor) {
        for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
            Path p = Path.of(entry);
            try {
                if (Files.isDirectory(p)) {
                    visitor.visit(p);
                } else if (Files.isRegularFile(p) && entry.endsWith(".jar")) {
                    try (FileSystem fs = FileSystems.newFileSystem(p)) {
                        visitor.visit(fs.getPath("/"));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read damage types from " + entry, e);
            }
        }
    }
}
