// Stand-in for Minecraft's net.minecraft.resources.RegistryDataLoader (the host is not served here).
package net.minecraft.resources;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.damagesource.DamageTypeData;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadType;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/**
 * The world's data-pack registries, read from {@code data/<ns>/...} on the class path: biomes and
 * their tags, structures (each through its registered structure type's codec) and their tags,
 * structure sets, world presets and damage types. Vanilla's own data pack is not here, so vanilla's
 * biomes and biome tags that the levels and the mod's data name are written below; vanilla's
 * structures and structure sets are not (its fortresses, bastions and cities do not exist).
 */
public final class RegistryDataLoader {
    private RegistryDataLoader() {
    }

    private static final List<String> VANILLA_BIOMES = List.of("the_void", "plains", "nether_wastes",
            "soul_sand_valley", "crimson_forest", "warped_forest", "basalt_deltas", "the_end", "end_highlands",
            "end_midlands", "small_end_islands", "end_barrens");
    private static final Map<String, List<String>> VANILLA_BIOME_TAGS = Map.of(
            "is_overworld", List.of("plains"),
            "is_nether", List.of("nether_wastes", "soul_sand_valley", "crimson_forest", "warped_forest", "basalt_deltas"),
            "is_end", List.of("the_end", "end_highlands", "end_midlands", "small_end_islands", "end_barrens"));

    public static RegistryAccess load() {
        MultiPackResourceManager data = new MultiPackResourceManager("data");
        MappedRegistry<Biome> biomes = new MappedRegistry<>(Registries.f_256952_);
        MappedRegistry<Structure> structures = new MappedRegistry<>(Registries.f_256944_);
        MappedRegistry<StructureSet> sets = new MappedRegistry<>(Registries.f_256998_);
        MappedRegistry<WorldPreset> presets = new MappedRegistry<>(Registries.f_256729_);
        RegistryAccess access = new RegistryAccess.ImmutableRegistryAccess(
                List.of(DamageTypeData.registry(), biomes, structures, sets, presets));
        RegistryOps<JsonElement> ops = new RegistryOps<>(access);

        // Each vanilla biome named here is registered as an empty Biome with no climate, effects
        // or features, whereas Minecraft reads each one's settings from its own vanilla data pack.
        for (String b : VANILLA_BIOMES) biomes.m_255290_(ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(b)), new Biome());
        TagLoader.builtIn(Registries.f_256952_, VANILLA_BIOME_TAGS);
        TagLoader.bind(biomes);

        json(data, "worldgen/structure").forEach((id, json) -> {
            ResourceLocation typeId = new ResourceLocation(json.getAsJsonObject().get("type").getAsString());
            StructureType<?> type = BuiltInRegistries.STRUCTURE_TYPE.m_7745_(typeId);
            if (type == null) throw new IllegalStateException("Unknown structure type " + typeId + " in structure " + id);
            structures.m_255290_(ResourceKey.m_135785_(Registries.f_256944_, id), type.codec().parse(ops, json));
        });
        TagLoader.bind(structures);

        // Vanilla's nether_complexes set: its placement only (fortresses and bastions are not
        // modelled), which the exclusion zones of other sets read.
        sets.m_255290_(ResourceKey.m_135785_(Registries.f_256998_, new ResourceLocation("nether_complexes")),
                new StructureSet(List.of(), new RandomSpreadStructurePlacement(27, 4, RandomSpreadType.LINEAR, 30084232)));
        json(data, "worldgen/structure_set").forEach((id, json) -> {
            JsonObject o = json.getAsJsonObject();
            List<StructureSet.StructureSelectionEntry> entries = new ArrayList<>();
            for (JsonElement e : o.getAsJsonArray("structures")) {
                JsonObject entry = e.getAsJsonObject();
                ResourceKey<Structure> key = ResourceKey.m_135785_(Registries.f_256944_,
                        new ResourceLocation(entry.get("structure").getAsString()));
                entries.add(new StructureSet.StructureSelectionEntry(structures.m_246971_(key),
                        entry.has("weight") ? entry.get("weight").getAsInt() : 1));
            }
            sets.m_255290_(ResourceKey.m_135785_(Registries.f_256998_, id),
                    new StructureSet(entries, placement(id, o.getAsJsonObject("placement"), sets)));
        });

        WorldPresets.bootstrap(presets, biomes);
        return access;
    }

    // Only random_spread is read (the host also has concentric_rings), with its exclusion zone; a
    // frequency below 1 is not modelled.
    private static StructurePlacement placement(ResourceLocation set, JsonObject o, MappedRegistry<StructureSet> sets) {
        String type = o.get("type").getAsString();
        if (!new ResourceLocation(type).equals(new ResourceLocation("random_spread"))) {
            throw new IllegalStateException("Structure set " + set + ": placement " + type + " is not modelled");
        }
        // Any spread_type other than triangular, even a misspelled one, becomes linear in this
        // stub; Minecraft's codec rejects a spread type name it does not know.
        RandomSpreadType spread = o.has("spread_type") && o.get("spread_type").getAsString().equals("triangular")
                ? RandomSpreadType.TRIANGULAR : RandomSpreadType.LINEAR;
        java.util.Optional<StructurePlacement.ExclusionZone> exclusion = java.util.Optional.empty();
        if (o.has("exclusion_zone")) {
            JsonObject zone = o.getAsJsonObject("exclusion_zone");
            ResourceKey<StructureSet> other = ResourceKey.m_135785_(Registries.f_256998_,
                    new ResourceLocation(zone.get("other_set").getAsString()));
            // The chunk_count is taken as written, unlike Minecraft's codec, which accepts only 1
            // to 16.
            exclusion = java.util.Optional.of(new StructurePlacement.ExclusionZone(sets.m_246971_(other),
                    zone.get("chunk_count").getAsInt()));
        }
        // Spacing and separation are not checked in this stub; Minecraft's codec limits each to 0
        // to 4096 and rejects a placement whose spacing is not larger than its separation.
        return new RandomSpreadStructurePlacement(o.get("spacing").getAsInt(), o.get("separation").getAsInt(), spread,
                o.get("salt").getAsInt(), exclusion);
    }

    /** Every {@code data/<ns>/<dir>/<path>.json}, keyed {@code <ns>:<path>}. */
    public static Map<ResourceLocation, JsonElement> json(MultiPackResourceManager data, String dir) {
        Map<ResourceLocation, JsonElement> out = new LinkedHashMap<>();
        data.m_214159_(dir, id -> id.m_135815_().endsWith(".json")).forEach((file, resource) -> {
            String path = file.m_135815_().substring(dir.length() + 1, file.m_135815_().length() - ".json".length());
            out.put(new ResourceLocation(file.m_135827_(), path), read(file, resource));
        });
        return out;
    }

    private static JsonElement read(ResourceLocation file, Resource resource) {
        try (Reader r = resource.openAsReader()) {
            return JsonParser.parseReader(r);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + file, e);
        }
    }
}
