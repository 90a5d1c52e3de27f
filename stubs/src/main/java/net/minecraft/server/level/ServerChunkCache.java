// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache (the host is not served here).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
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
                structureSets(level, generator));
    }

    // Every registered structure set with a structure that may stand in a biome the generator makes.
    private static List<Holder<StructureSet>> structureSets(ServerLevel level, ChunkGenerator generator) {
        List<Holder<StructureSet>> out = new ArrayList<>();
        Optional<Registry<StructureSet>> registry = level.m_9598_().m_6632_(Registries.f_256998_);
        if (registry.isEmpty()) return out;
        Set<Holder<Biome>> biomes = generator.m_62218_().m_207840_();
        for (StructureSet set : registry.get()) {
            boolean fits = false;
            for (StructureSet.StructureSelectionEntry e : set.f_210003_()) {
                for (Holder<Biome> b : biomes) fits |= e.f_210026_().m_203334_().m_226559_().m_203333_(b);
            }
            if (!fits) continue;
            ResourceKey<StructureSet> key = ResourceKey.m_135785_(Registries.f_256998_, registry.get().m_7981_(set));
            registry.get().m_203636_(key).ifPresent(out::add);
        }
        return out;
    }

    // The chunk's base terrain, from the generator.
    public void fillTerrain(LevelChunk chunk) {
        generator.fillFromNoise(chunk, randomState);
    }

    // The chunk's structures: the starts it holds and the pieces that reach it.
    public void finish(LevelChunk chunk) {
        generator.applyBiomeDecoration(level, chunk, level.m_215010_());
    }

    /** Chunks within this many of a player are kept generated (the host's view distance). */
    public static final int VIEW_DISTANCE = 10;
    /** At most this many chunks are generated for players in one tick (the host does it off-thread). */
    private static final int PER_TICK = 8;

    /** Random ticks per section per tick (the randomTickSpeed rule's default). */
    private static final int RANDOM_TICK_SPEED = 3;

    // tick: the chunks around each player are generated, nearest first, a few each tick; then the
    // random ticks of the loaded chunks within the view distance of a player (the fluids that take
    // them: lava).
    public void m_201698_(java.util.function.BooleanSupplier haveTime, boolean tickChunks) {
        generateAroundPlayers();
        if (tickChunks) randomTicks();
    }

    private void randomTicks() {
        java.util.Set<Long> done = new java.util.HashSet<>();
        net.minecraft.util.RandomSource random = level.f_46441_;
        for (ServerPlayer player : level.m_6907_()) {
            int px = player.m_146903_() >> 4, pz = player.m_146907_() >> 4;
            for (int cx = px - VIEW_DISTANCE; cx <= px + VIEW_DISTANCE; cx++) {
                for (int cz = pz - VIEW_DISTANCE; cz <= pz + VIEW_DISTANCE; cz++) {
                    if (!level.m_7232_(cx, cz) || !done.add(new net.minecraft.world.level.ChunkPos(cx, cz).m_45588_())) continue;
                    LevelChunk chunk = level.m_6325_(cx, cz);
                    for (int i = 0; i < chunk.m_151559_(); i++) {
                        var section = chunk.m_183278_(i);
                        if (section.m_188008_()) continue;
                        int y0 = (chunk.m_151560_() + i) << 4;
                        for (int n = 0; n < RANDOM_TICK_SPEED; n++) {
                            int dx = random.m_188503_(16), dy = random.m_188503_(16), dz = random.m_188503_(16);
                            var fluid = section.m_62982_(dx, dy, dz).m_60819_();
                            if (fluid.m_76187_()) {
                                fluid.m_230558_(level, new net.minecraft.core.BlockPos((cx << 4) + dx, y0 + dy, (cz << 4) + dz), random);
                            }
                        }
                    }
                }
            }
        }
    }

    private void generateAroundPlayers() {
        int budget = PER_TICK;
        for (ServerPlayer player : level.m_6907_()) {
            int px = player.m_146903_() >> 4, pz = player.m_146907_() >> 4;
            for (int r = 0; r <= VIEW_DISTANCE && budget > 0; r++) {
                for (int dx = -r; dx <= r && budget > 0; dx++) {
                    for (int dz = -r; dz <= r && budget > 0; dz++) {
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != r || level.m_7232_(px + dx, pz + dz)) continue;
                        level.m_6325_(px + dx, pz + dz);
                        budget--;
                    }
                }
            }
        }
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
