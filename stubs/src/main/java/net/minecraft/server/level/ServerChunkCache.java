// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache (the host is not served here).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final ChunkGeneratorStructureState generatorState;

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, RandomState randomState) {
        this.level = level;
        this.generator = generator;
        this.randomState = randomState;
        this.generatorState = new ChunkGeneratorStructureState(randomState, generator.m_62218_(), level.m_7328_(),
                structureSets(level));
    }

    // Every registered structure set; the host also drops sets whose biomes the generator never makes.
    private static List<Holder<StructureSet>> structureSets(ServerLevel level) {
        List<Holder<StructureSet>> out = new ArrayList<>();
        Optional<Registry<StructureSet>> registry = level.m_9598_().m_6632_(Registries.f_256998_);
        if (registry.isEmpty()) return out;
        for (StructureSet set : registry.get()) {
            ResourceKey<StructureSet> key = ResourceKey.m_135785_(Registries.f_256998_, registry.get().m_7981_(set));
            registry.get().m_203636_(key).ifPresent(out::add);
        }
        return out;
    }

    public ChunkGenerator m_8481_() {
        return generator;
    }

    public RandomState m_214994_() {
        return randomState;
    }

    public ChunkGeneratorStructureState m_255415_() {
        return generatorState;
    }
}
