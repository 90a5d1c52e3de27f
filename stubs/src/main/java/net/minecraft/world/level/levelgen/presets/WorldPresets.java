// Stand-in for Minecraft's net.minecraft.world.level.levelgen.presets.WorldPresets (the host is not served here).
package net.minecraft.world.level.levelgen.presets;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.biome.TheEndBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.WorldDimensions;

public class WorldPresets {
    public static final ResourceKey<WorldPreset> f_226437_ = register("normal");
    public static final ResourceKey<WorldPreset> f_226438_ = register("flat");

    private static ResourceKey<WorldPreset> register(String name) {
        return ResourceKey.m_135785_(Registries.f_256729_, new ResourceLocation(name));
    }

    // createNormalWorldDimensions
    public static WorldDimensions m_246552_(RegistryAccess registries) {
        return registries.m_175515_(Registries.f_256729_).m_246971_(f_226437_).m_203334_().m_247748_();
    }

    // bootstrap: the presets, over the biomes registered. The host's normal overworld is noise
    // terrain; the stand-in has no noise, so both presets share the superflat overworld (bedrock,
    // two dirt, grass: the surface at y -60) and differ in nothing. The Nether: bedrock floor and
    // roof (y 0, 127), netherrack up to y 44, air above, its five biomes in coarse squares. The End:
    // the main island and the outer islands over void (NoiseBasedChunkGenerator).
    public static void bootstrap(MappedRegistry<WorldPreset> presets, Registry<Biome> biomes) {
        BlockState air = Blocks.f_50016_.m_49966_(), bedrock = Blocks.f_50752_.m_49966_();
        BlockState dirt = Blocks.f_50493_.m_49966_(), grass = Blocks.f_50440_.m_49966_();
        BlockState netherrack = Blocks.f_50134_.m_49966_();
        BlockState[] nether = new BlockState[128];
        for (int y = 0; y < 128; y++) nether[y] = y == 0 || y == 127 ? bedrock : y < 45 ? netherrack : air;
        Map<ResourceKey<LevelStem>, LevelStem> stems = new LinkedHashMap<>();
        stems.put(LevelStem.f_63971_, new LevelStem(DimensionType.OVERWORLD, new FlatLevelSource(
                new FixedBiomeSource(biome(biomes, Biomes.f_48202_)), -64, new BlockState[]{bedrock, dirt, dirt, grass})));
        stems.put(LevelStem.f_63972_, new LevelStem(DimensionType.NETHER, new FlatLevelSource(
                new MultiNoiseBiomeSource(List.of(biome(biomes, Biomes.f_48209_), biome(biomes, Biomes.f_48199_),
                        biome(biomes, Biomes.f_48200_), biome(biomes, Biomes.f_48201_), biome(biomes, Biomes.f_48175_))),
                0, nether)));
        stems.put(LevelStem.f_63973_, new LevelStem(DimensionType.END, new NoiseBasedChunkGenerator(
                new TheEndBiomeSource(biome(biomes, Biomes.f_48210_), biome(biomes, Biomes.f_48164_),
                        biome(biomes, Biomes.f_48163_), biome(biomes, Biomes.f_48165_), biome(biomes, Biomes.f_48162_)))));
        presets.m_255290_(f_226437_, new WorldPreset(stems));
        presets.m_255290_(f_226438_, new WorldPreset(stems));
    }

    private static Holder<Biome> biome(Registry<Biome> biomes, ResourceKey<Biome> key) {
        return biomes.m_246971_(key);
    }
}
