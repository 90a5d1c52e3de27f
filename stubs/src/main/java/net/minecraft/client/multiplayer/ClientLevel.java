// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel (the host is not served here).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public class ClientLevel extends Level {
    /** The level's random under its official name: the same object as f_46441_. */
    public final RandomSource random = f_46441_;
    private static final ResourceKey<Biome> PLAINS =
            ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("plains"));

    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess, int minBuildHeight, int height) {
        super(dimension, registryAccess, true, minBuildHeight, height);
    }

    /** A client level has no server. */
    @Nullable
    @Override
    public MinecraftServer m_7654_() { return null; }

    /**
     * The biome a received chunk would carry: the integrated server's level of this dimension knows it;
     * without one, plains, as the host answers for chunks it has no data for.
     */
    @Override
    public Holder<Biome> m_203675_(int quartX, int quartY, int quartZ) {
        IntegratedServer server = Minecraft.m_91087_().m_91092_();
        ServerLevel serverLevel = server == null ? null : server.m_129880_(m_46472_());
        if (serverLevel != null) return serverLevel.m_203675_(quartX, quartY, quartZ);
        return m_9598_().m_175515_(Registries.f_256952_).m_246971_(PLAINS);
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

    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd) {
        Minecraft.m_91087_().f_91061_.m_107370_(particle, x, y, z, xd, yd, zd);
    }
}
