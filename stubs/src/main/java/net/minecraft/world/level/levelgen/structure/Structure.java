// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.Structure (the host is not served here).
package net.minecraft.world.level.levelgen.structure;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.QuartPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class Structure {
    protected final StructureSettings f_226555_;

    protected Structure(StructureSettings settings) {
        this.f_226555_ = settings;
    }

    // simpleCodec
    public static <S extends Structure> Codec<S> m_226607_(Function<StructureSettings, S> factory) {
        return StructureSettings.CODEC.xmap(factory, s -> s.f_226555_);
    }

    // biomes
    public HolderSet<Biome> m_226559_() {
        return f_226555_.biomes();
    }

    // findValidGenerationPoint: a stub whose spot lies in a biome the structure may use.
    public Optional<GenerationStub> m_262864_(GenerationContext context) {
        return m_214086_(context).filter(stub -> {
            BlockPos p = stub.position();
            Holder<Biome> biome = context.f_226622_().m_62218_().m_203407_(QuartPos.m_175400_(p.m_123341_()),
                    QuartPos.m_175400_(p.m_123342_()), QuartPos.m_175400_(p.m_123343_()),
                    context.f_226624_().m_224579_());
            return context.f_226630_().test(biome);
        });
    }

    // generate: the start this structure makes from the context's chunk, or the invalid start.
    public StructureStart generate(GenerationContext context) {
        Optional<GenerationStub> stub = m_262864_(context);
        if (stub.isPresent()) {
            StructurePiecesBuilder builder = new StructurePiecesBuilder();
            stub.get().generator().accept(builder);
            // The reference count is fixed at 0 here; the host's generate takes it as an argument.
            StructureStart start = new StructureStart(this, context.f_226628_(), 0, builder.build());
            if (start.m_73603_()) return start;
        }
        return StructureStart.f_73561_;
    }

    // findGenerationPoint
    protected abstract Optional<GenerationStub> m_214086_(GenerationContext context);

    // type
    public abstract StructureType<?> m_213658_();

    // The host also carries spawn overrides, the generation step and terrain adaptation; the
    // stand-in places every structure in one step and adapts no terrain.
    public record StructureSettings(HolderSet<Biome> biomes) {
        private static final Codec<HolderSet<Biome>> BIOMES = RegistryCodecs.m_206277_(Registries.f_256952_);
        public static final Codec<StructureSettings> CODEC = (ops, input) ->
                new StructureSettings(BIOMES.parse(ops, input.getAsJsonObject().get("biomes")));
    }

    public record GenerationContext(RegistryAccess f_226621_, ChunkGenerator f_226622_, BiomeSource f_226623_,
                                    RandomState f_226624_, StructureTemplateManager f_226625_,
                                    RandomSource f_226626_, long f_226627_, ChunkPos f_226628_,
                                    LevelHeightAccessor f_226629_, Predicate<Holder<Biome>> f_226630_) {
        public GenerationContext(RegistryAccess registryAccess, ChunkGenerator generator, BiomeSource biomeSource,
                                 RandomState randomState, StructureTemplateManager templates, long seed,
                                 ChunkPos chunkPos, LevelHeightAccessor heights, Predicate<Holder<Biome>> validBiome) {
            this(registryAccess, generator, biomeSource, randomState, templates, makeRandom(seed, chunkPos), seed,
                    chunkPos, heights, validBiome);
        }

        // The host's large-feature seed for the chunk.
        private static RandomSource makeRandom(long seed, ChunkPos pos) {
            java.util.Random r = new java.util.Random(seed);
            long a = r.nextLong();
            long b = r.nextLong();
            return RandomSource.m_216335_((long) pos.f_45578_ * a ^ (long) pos.f_45579_ * b ^ seed);
        }
    }

    /**
     * The host's generator is an Either of such a consumer or a ready pieces builder; here it is
     * only the consumer.
     */
    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
    }
}
