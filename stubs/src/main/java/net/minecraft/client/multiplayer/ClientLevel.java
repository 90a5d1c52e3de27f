// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel (the host is not served here).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.LevelEvent;

/**
 * The client's copy of a level: the entities and block entities the server sent, ticked on the client
 * thread. Its blocks and biomes are read from the integrated server's level of the same dimension
 * (the host sends them in chunk packets; the server here is in the same process).
 */
public class ClientLevel extends Level {
    /** The level's random under its official name: the same object as f_46441_. */
    public final RandomSource random = f_46441_;
    private static final ResourceKey<Biome> PLAINS =
            ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("plains"));

    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess, int minBuildHeight, int height) {
        super(dimension, registryAccess, true, minBuildHeight, height);
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(this));
    }

    /** A client level has no server. */
    @Nullable
    @Override
    public MinecraftServer m_7654_() { return null; }

    @Nullable
    private ServerLevel serverLevel() {
        IntegratedServer server = Minecraft.m_91087_().m_91092_();
        return server == null ? null : server.m_129880_(m_46472_());
    }

    /**
     * The biome a received chunk would carry: the integrated server's level of this dimension knows it;
     * without one, plains, as the host answers for chunks it has no data for.
     */
    @Override
    public Holder<Biome> m_203675_(int quartX, int quartY, int quartZ) {
        ServerLevel serverLevel = serverLevel();
        if (serverLevel != null) return serverLevel.m_203675_(quartX, quartY, quartZ);
        return m_9598_().m_175515_(Registries.f_256952_).m_246971_(PLAINS);
    }

    /**
     * The block the server's level has there; air where the server has not finished that chunk yet
     * (the client only reads: a chunk is generated on the server's thread, as the host sends it when done).
     */
    @Override
    public BlockState m_8055_(BlockPos pos) {
        ServerLevel serverLevel = serverLevel();
        return serverLevel != null && serverLevel.m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)
                ? serverLevel.m_8055_(pos) : Blocks.f_50016_.m_49966_();
    }

    // ---- ticking

    /** tickEntities: the time moves on; each entity ticks, block entities run their client tickers. */
    public void m_104804_() {
        gameTime++;
        for (Entity e : List.copyOf(entities)) {
            if (e.m_213877_()) continue;
            e.m_146867_();
            e.f_19797_++;
            e.m_8119_();
        }
        entities.removeIf(Entity::m_213877_);
        tickBlockEntities();
    }

    // ---- entities, as the server's packets add and remove them

    /** addEntity: one with the same id goes first. */
    public void addEntity(Entity entity) {
        removeEntity(entity.m_19879_(), Entity.RemovalReason.DISCARDED);
        entities.add(entity);
    }

    public void removeEntity(int id, Entity.RemovalReason reason) {
        Entity e = m_6815_(id);
        if (e != null) {
            e.m_142687_(reason);
            entities.remove(e);
        }
    }

    @Override
    public List<AbstractClientPlayer> m_6907_() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof AbstractClientPlayer p && !p.m_213877_()) out.add(p);
        }
        return out;
    }

    @Nullable
    public Entity getEntity(int id) { return m_6815_(id); }

    public List<Entity> entitiesForRendering() { return List.copyOf(entities); }

    // ---- block entities, as the server's data packets describe them

    /** handleBlockEntityData: the block entity at pos is made (or kept) and loads the tag it was sent. */
    public void blockEntityData(BlockPos pos, BlockEntityType<?> type, @Nullable CompoundTag tag) {
        BlockEntity be = blockEntities.get(pos);
        if (be != null && be.m_58903_() == type) {
            if (tag != null) be.m_142466_(tag);
            return;
        }
        if (be != null) be.m_7651_();
        be = type.m_155264_(pos, m_8055_(pos));
        if (be == null) return;
        be.m_142339_(this);
        if (tag != null) be.m_142466_(tag);
        blockEntities.put(pos.m_7949_(), be);
        be.onLoad();
    }

    @Nullable
    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** The client leaves this level: its block entities unload with their chunks, and Forge is told. */
    public void unload() {
        for (BlockEntity be : blockEntities.values()) be.onChunkUnloaded();
        blockEntities.clear();
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(this));
    }

    /** Every block entity this level holds. */
    public List<BlockEntity> blockEntities() {
        return List.copyOf(blockEntities.values());
    }

    /**
     * A block entity whose block is gone goes (as a block update removes it on the host); the others
     * run the client ticker their block hands out, if any.
     */
    private void tickBlockEntities() {
        blockEntities.values().removeIf(be -> {
            boolean stale = !(m_8055_(be.m_58899_()).m_60734_() instanceof EntityBlock);
            if (stale) be.m_7651_();
            return stale;
        });
        for (BlockEntity be : List.copyOf(blockEntities.values())) {
            BlockState state = m_8055_(be.m_58899_());
            tickBlockEntity((EntityBlock) state.m_60734_(), state, be);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(EntityBlock block, BlockState state, T be) {
        BlockEntityTicker<T> ticker = block.m_142354_(this, state, (BlockEntityType<T>) be.m_58903_());
        if (ticker != null) ticker.m_155252_(this, be.m_58899_(), state, be);
    }

    // ---- effects only a client shows

    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd) {
        Minecraft.m_91087_().f_91061_.m_107370_(particle, x, y, z, xd, yd, zd);
    }

    // playSound: a sound the local player made is played here.
    @Override
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
        if (except == Minecraft.m_91087_().f_91074_) m_7785_(x, y, z, sound, source, volume, pitch, false);
    }

    // playLocalSound
    @Override
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
                        float pitch, boolean distanceDelay) {
        Minecraft.m_91087_().m_91106_().m_120367_(new SimpleSoundInstance(sound, source, volume, pitch, f_46441_, x, y, z));
    }
}
