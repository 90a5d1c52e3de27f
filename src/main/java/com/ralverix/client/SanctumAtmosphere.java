/*
 * Gives the player a soft looping room tone and drifting particles while they stand inside the box
 * of a loaded sanctum heart. Each client tick, tick finds the heart around the player, starts or
 * retargets one shared sound instance held in a static field, and spawns particles. reset removes
 * that sound and clears the field; tick calls it when there is no level or player. The sound fades
 * itself in and out in its own tick instead of being cut off.
 */
package com.ralverix.client;

import com.ralverix.arena.SanctumHeartBlockEntity;
import com.ralverix.arena.SanctumZones;
import com.ralverix.config.GFConfig;
import com.ralverix.registry.ModParticles;
import com.ralverix.registry.ModSounds;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * CLIENT · Sanctum atmosphere — a soft room-tone and drifting particles around the player while
 * they are inside a sanctum.
 */
public final class SanctumAtmosphere {
    /**
     * Null when no tone is held; tick and reset both read and replace it.
     */
    @Nullable private static RoomTone tone;

    private SanctumAtmosphere() {}

    private static final class RoomTone extends AbstractTickableSoundInstance {
        boolean inside = true;
        RoomTone() {
            super((SoundEvent) ModSounds.SANCTUM_AMBIENCE.get(), SoundSource.AMBIENT, SoundInstance.m_235150_());
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119573_ = 0.01f;
            this.f_119582_ = true;
            this.f_119580_ = SoundInstance.Attenuation.NONE;
        }

        /** Fades towards the target volume; stops once faded out after leaving. */
        @Override
        public void m_7788_() {
            // Volume rises 0.01 per tick, so it reaches 0.55 after 55 ticks. It falls 0.012 per
            // tick, so it reaches zero about 46 ticks after leaving.
            float target = inside ? 0.55f : 0f;
            if (this.f_119573_ < target) this.f_119573_ = Math.min(target, this.f_119573_ + 0.01f);
            else if (this.f_119573_ > target) this.f_119573_ = Math.max(target, this.f_119573_ - 0.012f);
            if (!this.inside && this.f_119573_ <= 0.001f) m_119609_();
        }
    }

    @Nullable private static SanctumHeartBlockEntity sanctumAt(ClientLevel level, BlockPos pos) {
        List<SanctumHeartBlockEntity> list = SanctumZones.loaded(level);
        for (int i = 0; i < list.size(); i++) {
            SanctumHeartBlockEntity h = list.get(i);
            // Returns the first matching heart in list order, so overlapping sanctums resolve to
            // the earliest loaded one.
            if (!h.m_58901_() && h.frame().worldBox().m_71051_(pos)) return h;
        }
        return null;
    }

    public static void reset() {
        if (tone != null) {
            Minecraft.m_91087_().m_91106_().m_120399_(tone);
            tone = null;
        }
    }

    public static void tick(Minecraft mc) {
        ClientLevel level = mc.f_91073_;
        if (level == null || mc.f_91074_ == null) { reset(); return; }

        // With the config option off, heart stays null, so a playing tone fades out as if the
        // player had left.
        SanctumHeartBlockEntity heart = GFConfig.CLIENT.sanctumAtmosphere.get()
                ? sanctumAt(level, mc.f_91074_.m_20183_()) : null;
        boolean inside = heart != null;

        if (inside && (tone == null || tone.m_7801_())) {
            tone = new RoomTone();
            mc.m_91106_().m_120367_(tone);
        }
        if (tone != null) {
            tone.inside = inside;
            // Dropping the finished tone lets the next entry create a fresh instance instead of
            // reusing an ended one.
            if (tone.m_7801_()) tone = null;
        }
        // Past this point heart is non-null, and particles spawn on only one game tick in three.
        if (!inside || mc.m_91104_() || level.m_46467_() % 3 != 0) return;

        RandomSource r = level.f_46441_;
        final boolean blight = heart.isBlighted();
        final BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int i = 0; i < 2; i++) {
            // The candidate point lies within 14 blocks either side horizontally and from 1 below
            // to 8 above the player's feet. A point that fails the block check is skipped, not
            // retried, so a tick may spawn zero to two particles.
            final double x = mc.f_91074_.m_20185_() + (r.m_188500_() - 0.5) * 28, y = mc.f_91074_.m_20186_() + r.m_188500_() * 9 - 1, z = mc.f_91074_.m_20189_() + (r.m_188500_() - 0.5) * 28;
            p.m_122169_(x, y, z);
            if (!level.m_8055_(p).m_60795_()) continue;
            final net.minecraft.core.particles.SimpleParticleType type;
            if (blight) {
                type = r.m_188499_() ? ModParticles.PETAL.get() : ModParticles.SPORE.get();
            } else {
                type = r.m_188503_(3) == 0 ? ModParticles.EMBER.get() : ModParticles.ASH.get();
            }
            // Horizontal drift stays within ±0.005 and upward speed within 0.004–0.016.
            level.m_7106_(type, x, y, z, (r.m_188500_() - 0.5) * 0.01, 0.004 + r.m_188500_() * 0.012, (r.m_188500_() - 0.5) * 0.01);
        }
    }
}
