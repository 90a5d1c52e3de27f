package com.ralverix.client.sound;

import com.ralverix.client.anim.ClientBossAnimators;
import com.ralverix.registry.ModSounds;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * Client-side boss music director. Plays one piece at a time and cross-fades
 * when the piece changes.
 *
 * <p>Tracks loop under the fight and <em>end by fading out</em> when theirs is
 * replaced — by the next piece, or by silence.
 */
public final class BossMusic {
    private BossMusic() {}

    /**
     * A non-positional track on {@link SoundSource#RECORDS} that eases its volume
     * toward a target each tick and stops itself once faded out.
     */
    private static final class Track extends AbstractTickableSoundInstance {
        /**
         * Volume the track eases toward each tick; fadeOut lowers it to zero.
         */
        private float target = 1f;
        private float step = 0.05f;
        private boolean ending;

        Track(SoundEvent sound, boolean loop, int fadeInTicks) {
            super(sound, SoundSource.RECORDS, SoundInstance.m_235150_());
            this.f_119578_ = loop;
            this.f_119579_ = 0;
            // Start near silent and fade in, unless no fade was asked for.
            this.f_119573_ = fadeInTicks <= 0 ? 1f : 0.01f;
            this.f_119582_ = true;
            this.f_119580_ = Attenuation.NONE;
            // Volume change per tick. For example, fadeInTicks 40 gives 0.025, so starting from
            // 0.01 the track reaches full volume in about 40 ticks.
            this.step = fadeInTicks <= 0 ? 1f : 1f / fadeInTicks;
        }

        /** Ease out over {@code ticks} and stop. */
        void fadeOut(int ticks) {
            ending = true;
            target = 0f;
            // For example, 10 ticks gives a step of 0.1, so a track at full volume reaches zero in
            // ten ticks.
            step = ticks <= 0 ? 1f : 1f / ticks;
        }

        @Override
        public void m_7788_() {
            if (f_119573_ < target) f_119573_ = Math.min(target, f_119573_ + step);
            else if (f_119573_ > target) f_119573_ = Math.max(target, f_119573_ - step);
            // Only a track told to end stops itself. A track easing in never stops here, however
            // low its volume.
            if (ending && f_119573_ <= 0.001f) m_119609_();
        }
    }

    /**
     * Empty while nothing plays. play, reset and tick keep it in step with track.
     */
    private static String current = "";
    @Nullable private static Track track;
    /** Client ticks a fight track has been playing with no live animator to follow. */
    private static int orphanTicks;

    /** The piece now playing, or "" for none. */
    public static String current() { return current; }

    /**
     * Switch to {@code id}. The outgoing piece is left to fade out rather than
     * cut, over {@code fadeTicks} (at least ten ticks).
     */
    public static void play(String id, int fadeTicks) {
        Minecraft mc = Minecraft.m_91087_();
        // Never restart a piece that is already playing.
        if (id.equals(current) && track != null && !track.m_7801_()) return;

        if (track != null) {
            track.fadeOut(Math.max(10, fadeTicks));   // let it fade beneath the new piece
            track = null;                             // forget it — it dies on its own
        }
        current = id;
        orphanTicks = 0;
        SoundEvent event = switch (id) {
            case "vigil" -> ModSounds.MUSIC_VIGIL.get();
            case "requiem" -> ModSounds.MUSIC_REQUIEM.get();
            case "dawn" -> ModSounds.MUSIC_DAWN.get();
            case "still_hour" -> ModSounds.MUSIC_STILL_HOUR.get();
            case "withheld_rain" -> ModSounds.MUSIC_WITHHELD_RAIN.get();
            case "after_rain" -> ModSounds.MUSIC_AFTER_RAIN.get();
            default -> null;                          // "" or unknown = silence
        };
        // An unknown id also ends as silence, so current() never names a piece that has no track.
        if (event == null) { current = ""; return; }
        // The epilogue pieces play once; the others loop.
        track = new Track(event, !(id.equals("dawn") || id.equals("after_rain")), fadeTicks);
        mc.m_91106_().m_120367_(track);
    }

    /** Let the current music die away. */
    public static void stop(int fadeTicks) { play("", fadeTicks); }

    /** Abandon everything at once, without a fade. */
    public static void reset() {
        // Only the current track is stopped at once. Tracks already handed to fadeOut are no
        // longer referenced and keep fading.
        if (track != null) Minecraft.m_91087_().m_91106_().m_120399_(track);
        track = null;
        current = "";
    }

    /** Per-tick update. */
    public static void tick() {
        if (track == null) return;
        Minecraft mc = Minecraft.m_91087_();
        // The playing track has ended by itself, as the one-shot epilogue pieces do. Clear the
        // state so current() reads empty.
        if (track.m_7801_() || !mc.m_91106_().m_120403_(track)) {
            track = null;
            current = "";
            return;
        }
        // Keep the vanilla background music from playing over the boss piece.
        mc.m_91397_().m_120186_();

        // Fight music with no boss animating here: after a while, let it fade out.
        boolean fighting = current.equals("vigil") || current.equals("requiem")
                || current.equals("still_hour") || current.equals("withheld_rain");
        if (fighting && ClientBossAnimators.active().isEmpty()) {
            // 300 ticks is 15 seconds at 20 ticks a second. stop() clears track, so this fires
            // once, and play() resets the counter.
            if (++orphanTicks > 300) stop(60);   // then a long fade — not a snap
        } else {
            orphanTicks = 0;
        }
    }
}
