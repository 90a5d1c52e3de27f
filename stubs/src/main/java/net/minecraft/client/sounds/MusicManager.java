// Stand-in for Minecraft's net.minecraft.client.sounds.MusicManager (the host is not served here).
package net.minecraft.client.sounds;

import javax.annotation.Nullable;

import net.minecraft.client.resources.sounds.SoundInstance;

/** The game's own background music; the situational choice of tracks is not modelled, so none starts. */
public class MusicManager {
    private final SoundManager soundManager;
    @Nullable private SoundInstance currentMusic;

    public MusicManager(SoundManager soundManager) {
        this.soundManager = soundManager;
    }

    // tick: the current track is forgotten once it has ended.
    public void m_120183_() {
        if (currentMusic != null && !soundManager.m_120403_(currentMusic)) currentMusic = null;
    }

    /** stopPlaying */
    public void m_120186_() {
        if (currentMusic != null) {
            soundManager.m_120399_(currentMusic);
            currentMusic = null;
        }
    }
}
