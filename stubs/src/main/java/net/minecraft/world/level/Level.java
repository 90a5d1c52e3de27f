// Stand-in for Minecraft's net.minecraft.world.level.Level (the host is not served here).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

// Plain state for now: block states in chunks created on first use, block entities and a flat
// entity list. Ticking, lighting, neighbour updates and networking are not modelled yet.
public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> f_46428_ = key("overworld");
    public static final ResourceKey<Level> f_46429_ = key("the_nether");
    public static final ResourceKey<Level> f_46430_ = key("the_end");

    public final RandomSource f_46441_ = RandomSource.m_216327_();
    public final boolean f_46443_;

    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final DamageSources damageSources;
    private final int minBuildHeight;
    private final int height;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    protected Difficulty difficulty = Difficulty.NORMAL;

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT
    }

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide,
                    int minBuildHeight, int height) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.f_46443_ = isClientSide;
        this.minBuildHeight = minBuildHeight;
        this.height = height;
        this.damageSources = new DamageSources(registryAccess);
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(name));
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    @Override
    public RegistryAccess m_9598_() {
        return registryAccess;
    }

    @Override
    @Nullable
    public MinecraftServer m_7654_() {
        return null;
    }

    public DamageSources m_269111_() {
        return damageSources;
    }

    public long m_46467_() {
        return gameTime;
    }

    public Difficulty m_46791_() {
        return difficulty;
    }

    // Chunk inhabited time is not tracked, and day time runs with game time.
    @Override
    public DifficultyInstance m_6436_(BlockPos pos) {
        float[] moonBrightness = {1.0F, 0.75F, 0.5F, 0.25F, 0.0F, 0.25F, 0.5F, 0.75F};
        int moonPhase = (int) (gameTime / 24000L % 8L + 8L) % 8;
        return new DifficultyInstance(difficulty, gameTime, 0L, moonBrightness[moonPhase]);
    }

    @Override
    public int m_141928_() {
        return height;
    }

    @Override
    public int m_141937_() {
        return minBuildHeight;
    }

    // ---- chunks and blocks

    private static long chunkKey(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    @Override
    public LevelChunk m_6522_(int chunkX, int chunkZ, ChunkStatus status, boolean nonnull) {
        return chunks.computeIfAbsent(chunkKey(chunkX, chunkZ),
                k -> new LevelChunk(this, new ChunkPos(chunkX, chunkZ)));
    }

    @Override
    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        return m_6522_(chunkX, chunkZ, ChunkStatus.f_62315_, true);
    }

    @Override
    public LevelChunk m_46865_(BlockPos pos) {
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    @Override
    public boolean m_7232_(int chunkX, int chunkZ) {
        return chunks.containsKey(chunkKey(chunkX, chunkZ));
    }

    // isLoaded
    public boolean m_46749_(BlockPos pos) {
        return !m_151562_(pos.m_123342_()) && m_46805_(pos);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        if (m_151562_(pos.m_123342_())) return Blocks.f_50016_.m_49966_();
        LevelChunk chunk = chunks.get(chunkKey(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
        return chunk == null ? Blocks.f_50016_.m_49966_() : chunk.m_8055_(pos);
    }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (m_151562_(pos.m_123342_())) return false;
        return m_46865_(pos).m_6978_(pos, state, false) != null;
    }

    // setBlockAndUpdate
    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    @Override
    public boolean m_7471_(BlockPos pos, boolean isMoving) {
        // The host leaves the fluid of a waterlogged block behind; fluids are not modelled here.
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3 | (isMoving ? 64 : 0));
    }

    @Override
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        if (m_151562_(pos.m_123342_()) || !m_46805_(pos)) return null;
        return m_46865_(pos).m_7702_(pos);
    }

    // sendBlockUpdated: clients are not modelled, so there is no one to tell.
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            if (type.m_64299_().test(m_8055_(new BlockPos(x, y, z)))) return y + 1;
        }
        return m_141937_();
    }

    // tickBlockEntities: each block entity whose block hands out a ticker for it, as the host binds them.
    protected void m_46463_() {
        for (LevelChunk chunk : List.copyOf(chunks.values())) {
            for (BlockEntity be : List.copyOf(chunk.m_62954_().values())) {
                BlockState state = m_8055_(be.m_58899_());
                if (be.m_58901_() || !(state.m_60734_() instanceof net.minecraft.world.level.block.EntityBlock eb)) continue;
                try {
                    tickBlockEntity(eb, state, be);
                } catch (RuntimeException | LinkageError | StackOverflowError ex) {
                    if (m_7654_() == null || !m_7654_().removeErroringEntities) throw ex;
                    com.mojang.logging.LogUtils.getLogger().error("Removing the block entity at {} that threw while ticking",
                            be.m_58899_(), ex);
                    be.m_7651_();
                    chunk.m_62954_().remove(be.m_58899_());
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(net.minecraft.world.level.block.EntityBlock block, BlockState state, T be) {
        net.minecraft.world.level.block.entity.BlockEntityTicker<T> ticker =
                block.m_142354_(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<T>) be.m_58903_());
        if (ticker != null) ticker.m_155252_(this, be.m_58899_(), state, be);
    }

    // ---- entities

    @Override
    public boolean m_7967_(Entity entity) {
        if (entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }

    // getEntity(int)
    @Nullable
    public Entity m_6815_(int id) {
        for (Entity e : entities) {
            if (e.m_19879_() == id) return e;
        }
        return null;
    }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box)) {
                T t = type.cast(e);
                if (filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    @Override
    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof Player p && !p.m_213877_()) out.add(p);
        }
        return out;
    }

    // ---- effects that only reach clients (not modelled yet)

    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd) {
    }

    // playSound(player, pos, sound, source, volume, pitch)
    public void m_5594_(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
    }

    // playSound at a point
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound,
                        SoundSource source, float volume, float pitch) {
    }

    // playLocalSound
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
                        float pitch, boolean distanceDelay) {
    }

    // broadcastEntityEvent
    public void m_7605_(Entity entity, byte event) {
    }

    // explode: the blast itself (damage, block breaking) is host mechanics not modelled yet.
    public Explosion m_254849_(@Nullable Entity source, double x, double y, double z, float radius,
                               ExplosionInteraction interaction) {
        return new Explosion(this, source, x, y, z, radius);
    }

    @Override
    public void close() {
    }
}
