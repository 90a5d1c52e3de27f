// Stand-in for Minecraft's net.minecraft.world.level.Level (the host is not served here).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

// Block states in chunks generated on first use, block entities, scheduled block and fluid ticks,
// setBlock's neighbour and shape updates, explosions, and a flat entity list. Lighting is not
// modelled; clients hear of block changes through sendBlockUpdated.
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

    // getChunk: a chunk is made on first ask and its terrain filled; it is then finished (its
    // structures placed) before it is handed out. While a chunk is being finished, the chunks it
    // reaches into are handed out with their terrain only (the host's neighbours at an earlier
    // status) and are finished when next asked for from outside generation. As on the host (a
    // chunk reaches full status only when its eight neighbours have had their features step), a
    // chunk is handed out full only once it and its neighbours are finished, so no later
    // generation writes into a full chunk.
    @Override
    public LevelChunk m_6522_(int chunkX, int chunkZ, ChunkStatus status, boolean nonnull) {
        long key = chunkKey(chunkX, chunkZ);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
            chunks.put(key, chunk);
            fillTerrain(chunk);
        }
        if (!chunk.isFull() && finishing == 0) {
            finishing++;
            try {
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        LevelChunk near = dx == 0 && dz == 0 ? chunk : m_6522_(chunkX + dx, chunkZ + dz, status, nonnull);
                        if (finished.add(chunkKey(chunkX + dx, chunkZ + dz))) finish(near);
                    }
                }
            } finally {
                finishing--;
            }
            chunk.setFull();
            freshBlockEntities.addAll(chunk.m_62954_().values());
        }
        return chunk;
    }

    private int finishing;
    private final java.util.Set<Long> finished = new java.util.HashSet<>();
    private final List<BlockEntity> freshBlockEntities = new ArrayList<>();

    // The chunk's base terrain; a level without a generator leaves it empty.
    protected void fillTerrain(LevelChunk chunk) {
    }

    // The chunk's structures; a level without a generator places none.
    protected void finish(LevelChunk chunk) {
    }

    // A block entity that joined a loaded chunk: Forge's onLoad runs at the next block-entity tick.
    public void addFreshBlockEntity(BlockEntity be) {
        freshBlockEntities.add(be);
    }

    @Override
    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        return m_6522_(chunkX, chunkZ, ChunkStatus.f_62315_, true);
    }

    @Override
    public LevelChunk m_46865_(BlockPos pos) {
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    // hasChunk: generated and finished.
    @Override
    public boolean m_7232_(int chunkX, int chunkZ) {
        LevelChunk chunk = chunks.get(chunkKey(chunkX, chunkZ));
        return chunk != null && chunk.isFull();
    }

    // isLoaded
    public boolean m_46749_(BlockPos pos) {
        return !m_151562_(pos.m_123342_()) && m_46805_(pos);
    }

    // getBlockState: reading an ungenerated chunk generates it.
    @Override
    public BlockState m_8055_(BlockPos pos) {
        if (m_151562_(pos.m_123342_())) return Blocks.f_50016_.m_49966_();
        return m_46865_(pos).m_8055_(pos);
    }

    // setBlock, with the host's flags: 1 tells the neighbours (neighborChanged), 2 sends the change
    // to clients (sendBlockUpdated), 16 skips the neighbours' shape updates, 64 marks a move.
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        return m_6933_(pos, state, flags, 512);
    }

    // Forge's capture: while set, each block changed is recorded as it was (for the place events).
    public boolean captureBlockSnapshots;
    public final List<net.minecraftforge.common.util.BlockSnapshot> capturedBlockSnapshots = new ArrayList<>();

    public boolean m_6933_(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (m_151562_(pos.m_123342_())) return false;
        LevelChunk chunk = m_46865_(pos);
        if (captureBlockSnapshots && !f_46443_) {
            capturedBlockSnapshots.add(net.minecraftforge.common.util.BlockSnapshot.create(dimension, this, pos, flags));
        }
        BlockState old = chunk.m_6978_(pos, state, (flags & 64) != 0);
        if (old == null) return false;
        BlockState now = m_8055_(pos);
        if (now == state) {
            if ((flags & 2) != 0) m_7260_(pos, old, state, flags);
            if ((flags & 1) != 0) m_46672_(pos, old.m_60734_());
            if ((flags & 16) == 0 && recursionLeft > 0) {
                int f = flags & ~(1 | 32);
                for (Direction d : Direction.values()) {
                    BlockPos np = pos.m_121945_(d);
                    BlockState ns = m_8055_(np);
                    BlockState fitted = ns.m_60728_(d.m_122424_(), state, this, np, pos);
                    if (fitted != ns) m_6933_(np, fitted, f, recursionLeft - 1);
                }
            }
        }
        return true;
    }

    // Scheduled block and fluid ticks, run in the order they fall due (the host's LevelTicks).
    private record ScheduledTick(BlockPos pos, Object type, long due, long order) {
    }

    private final java.util.PriorityQueue<ScheduledTick> scheduled = new java.util.PriorityQueue<>(
            java.util.Comparator.comparingLong(ScheduledTick::due).thenComparingLong(ScheduledTick::order));
    private final java.util.Set<java.util.List<Object>> scheduledKeys = new java.util.HashSet<>();
    private long scheduleOrder;

    // scheduleTick(pos, fluid, delay)
    public void m_186469_(BlockPos pos, Fluid fluid, int delay) {
        schedule(pos, fluid, delay);
    }

    private void schedule(BlockPos pos, Object type, int delay) {
        BlockPos at = pos.m_7949_();
        if (scheduledKeys.add(java.util.List.of(at, type))) {
            scheduled.add(new ScheduledTick(at, type, gameTime + delay, scheduleOrder++));
        }
    }

    // The due ticks: a block's when the block is still there, a fluid's when the fluid still is.
    protected void tickBlocks() {
        if (!(this instanceof net.minecraft.server.level.ServerLevel server)) return;
        while (!scheduled.isEmpty() && scheduled.peek().due() <= gameTime) {
            ScheduledTick t = scheduled.poll();
            scheduledKeys.remove(java.util.List.of(t.pos(), t.type()));
            if (!m_46749_(t.pos())) continue;
            BlockState state = m_8055_(t.pos());
            if (t.type() instanceof Block b) {
                if (state.m_60713_(b)) state.m_222963_(server, t.pos(), f_46441_);
            } else {
                FluidState fluid = state.m_60819_();
                if (fluid.m_76152_() == t.type() || fluid.m_76152_().m_6212_((Fluid) t.type())) fluid.m_230562_(this, t.pos());
            }
        }
    }

    // getFluidState
    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    // hasNeighborSignal: a neighbour powers this block (only powered blocks give a signal here;
    // redstone wiring is not modelled).
    public boolean m_276867_(BlockPos pos) {
        for (Direction d : Direction.values()) {
            if (m_8055_(pos.m_121945_(d)).m_60734_() instanceof net.minecraft.world.level.block.PoweredBlock) return true;
        }
        return false;
    }

    // blockUpdated / updateNeighborsAt: each neighbour hears that the block at pos changed.
    public void m_46672_(BlockPos pos, Block block) {
        for (Direction d : Direction.values()) {
            BlockPos np = pos.m_121945_(d);
            m_8055_(np).m_60690_(this, np, block, pos, false);
        }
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
        if (m_151562_(pos.m_123342_())) return null;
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

    // tickBlockEntities: first Forge's onLoad for the block entities that joined since the last
    // tick, then each block entity of a loaded chunk whose block hands out a ticker for it, as the
    // host binds them.
    protected void m_46463_() {
        if (!freshBlockEntities.isEmpty()) {
            List<BlockEntity> fresh = List.copyOf(freshBlockEntities);
            freshBlockEntities.clear();
            for (BlockEntity be : fresh) {
                if (!be.m_58901_()) be.onLoad();
            }
        }
        for (LevelChunk chunk : List.copyOf(chunks.values())) {
            if (!chunk.isFull()) continue;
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

    // explode: Forge's Start event (cancelled: nothing happens), then the blast; blocks break
    // unless the interaction is NONE.
    public Explosion m_254849_(@Nullable Entity source, double x, double y, double z, float radius,
                               ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(this, source, x, y, z, radius, interaction != ExplosionInteraction.NONE);
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.ExplosionEvent.Start(this, explosion))) {
            return explosion;
        }
        explosion.m_46061_();
        explosion.m_46075_(true);
        return explosion;
    }

    @Override
    public void close() {
    }
}
