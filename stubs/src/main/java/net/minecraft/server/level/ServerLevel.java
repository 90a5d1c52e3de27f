// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel (the host is not served here).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Ties a level to its server, chunk cache and structure manager: each tick reads the server's
 * clock, ticks chunks and blocks, then the entities, and drops the removed ones; an entity that
 * throws is removed and logged when the server's removeErroringEntities flag is set, and otherwise
 * the error is rethrown.
 */
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final StructureManager structureManager;
    private final long seed;
    private final Set<Long> forcedChunks = new HashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ChunkGenerator generator,
                       RandomState randomState, long seed, int minBuildHeight, int height) {
        super(dimension, server.m_206579_(), false, minBuildHeight, height);
        this.server = server;
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(this, generator, randomState);
        this.structureManager = new StructureManager(this);
    }

    // tick: the level reads the server's one game clock, ticks its entities (tickCount, then
    // tick), drops the removed ones, then ticks its block entities, in the host's order.
    public void m_8793_(BooleanSupplier haveTime) {
        gameTime = server.m_129921_();
        chunkSource.m_201698_(haveTime, true);
        tickBlocks();
        for (Entity e : List.copyOf(entities)) {
            if (e.m_213877_()) continue;
            try {
                e.f_19797_++;
                e.m_8119_();
            } catch (RuntimeException | LinkageError | StackOverflowError ex) {
                if (!server.removeErroringEntities) throw ex;
                com.mojang.logging.LogUtils.getLogger().error("Removing the entity {} that threw while ticking", e, ex);
                e.m_146870_();
            }
        }
        entities.removeIf(Entity::m_213877_);
        m_46463_();
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public ServerLevel m_6018_() {
        return this;
    }

    @Override
    public long m_7328_() {
        return seed;
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    // structureManager
    public StructureManager m_215010_() {
        return structureManager;
    }

    // getStructureManager
    public StructureTemplateManager m_215082_() {
        return server.m_236738_();
    }

    @Override
    public Holder<Biome> m_203675_(int quartX, int quartY, int quartZ) {
        return chunkSource.m_8481_().m_62218_().m_203407_(quartX, quartY, quartZ,
                chunkSource.m_214994_().m_224579_());
    }

    // setChunkForced: the chunk is loaded and the change reported.
    public boolean m_8602_(int chunkX, int chunkZ, boolean forced) {
        long key = (long) chunkX & 0xFFFFFFFFL | ((long) chunkZ & 0xFFFFFFFFL) << 32;
        if (forced) {
            m_6325_(chunkX, chunkZ);
            return forcedChunks.add(key);
        }
        return forcedChunks.remove(key);
    }

    // findNearestMapStructure: the nearest start of the tag's structures, by the generator's
    // placement search (radius in placement cells); null when none.
    @Nullable
    public BlockPos m_215011_(TagKey<Structure> structures, BlockPos from, int radius, boolean skipKnown) {
        // This stub searches even when structure generation is off, whereas Minecraft returns null
        // in that case.
        var registry = (net.minecraft.core.MappedRegistry<Structure>) m_9598_()
                .m_175515_(net.minecraft.core.registries.Registries.f_256944_);
        var tag = registry.m_203431_(structures);
        if (tag.isEmpty()) return null;
        return chunkSource.m_8481_().findNearestMapStructure(this, tag.get(), from, radius, skipKnown);
    }

    // A new chunk's terrain, and its structures when it is finished (ServerChunkCache's generation).
    @Override
    protected void fillTerrain(net.minecraft.world.level.chunk.LevelChunk chunk) {
        chunkSource.fillTerrain(chunk);
    }

    @Override
    protected void finish(net.minecraft.world.level.chunk.LevelChunk chunk) {
        chunkSource.finish(chunk);
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof ServerPlayer p && !p.m_213877_()) out.add(p);
        }
        return out;
    }

    // broadcastEntityEvent: to the players tracking the entity.
    @Override
    public void m_7605_(Entity entity, byte event) {
        // A player never gets its own events in this stub, since isTrackedBy excludes the entity
        // itself, whereas Minecraft also sends the event to the player it concerns.
        for (ServerPlayer p : m_6907_()) {
            if (p.f_8906_ != null && ChunkMap.isTrackedBy(entity, p)) {
                p.f_8906_.m_9829_(new ClientboundEntityEventPacket(entity.m_19879_(), event));
            }
        }
    }

    // getEntity(UUID)
    @Nullable
    public Entity m_8791_(UUID id) {
        for (Entity e : entities) {
            if (id.equals(e.m_20148_())) return e;
        }
        return null;
    }

    // addNewPlayer
    public void m_8834_(ServerPlayer player) {
        m_7967_(player);
    }
}
