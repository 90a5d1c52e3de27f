// Stand-in for Minecraft's net.minecraft.client.particle.ParticleEngine (the host is not served here).
package net.minecraft.client.particle;

import java.util.ArrayList;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.util.RandomSource;

public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    @Nullable private ClientLevel level;

    public void m_107342_(@Nullable ClientLevel level) {
        this.level = level;
        this.particles.clear();
    }

    public <T extends ParticleOptions> void m_107378_(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        providers.put(type, registration.m_107419_(new MutableSpriteSet()));
    }

    /** Makes a particle through the provider registered for its type and adds it; null if none. */
    @Nullable
    public Particle m_107370_(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        Particle p = make(options, x, y, z, xd, yd, zd);
        if (p != null) m_107344_(p);
        return p;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    private <T extends ParticleOptions> Particle make(T options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.m_6012_());
        return provider == null || level == null ? null : provider.m_6966_(options, level, x, y, z, xd, yd, zd);
    }

    public String m_107403_() { return String.valueOf(particles.size()); }

    /** add: at most 16384 live particles, the oldest leave first, as the host's queue does. */
    public void m_107344_(Particle particle) {
        if (particles.size() >= 16384) particles.remove(0);
        particles.add(particle);
    }

    /** tick: each particle ages and moves; the removed ones go. */
    public void m_107388_() {
        for (Particle p : List.copyOf(particles)) p.m_5989_();
        particles.removeIf(p -> p.f_107220_);
    }

    /** render: the particles grouped by render type, each group begun and ended on the tesselator. */
    public void m_107336_(PoseStack pose, MultiBufferSource.BufferSource buffers, Camera camera, float partialTick) {
        Map<ParticleRenderType, List<Particle>> byType = new LinkedHashMap<>();
        for (Particle p : particles) byType.computeIfAbsent(p.m_7556_(), t -> new ArrayList<>()).add(p);
        Tesselator tesselator = Tesselator.m_85913_();
        byType.forEach((type, list) -> {
            BufferBuilder builder = tesselator.m_85915_();
            type.m_6505_(builder, null);
            for (Particle p : list) p.m_5744_(builder, camera, partialTick);
            if (builder.m_85732_()) type.m_6294_(tesselator);
        });
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> m_107419_(SpriteSet sprites);
    }

    /** Sprites loaded for one particle type; with no atlas loaded, a single whole-texture sprite. */
    static class MutableSpriteSet implements SpriteSet {
        private final List<TextureAtlasSprite> sprites = new ArrayList<>(List.of(new TextureAtlasSprite(0f, 1f, 0f, 1f)));

        @Override
        public TextureAtlasSprite m_5819_(int age, int lifetime) {
            return sprites.get(age * (sprites.size() - 1) / Math.max(1, lifetime));
        }

        @Override
        public TextureAtlasSprite m_213979_(RandomSource random) {
            return sprites.get(random.m_188503_(sprites.size()));
        }
    }
}
