// Stand-in for Minecraft's net.minecraft.client.sounds.MusicManager (the host is not served here).
package net.minecraft.client.sounds;

import javax.annotation.Nullable;

import net.minecraft.client.resources.sounds.SoundInstance;

public class MusicManager {
    private final SoundManager soundManager;
    @Nullable private SoundInstance currentMusic;

    public MusicManager(SoundManager soundManager) {
        this.soundManager = soundManager;
    }

    /** stopPlaying */
    public void m_120186_() {
        if (currentMusic != null) {
            soundManager.m_120399_(currentMusic);
            currentMusic = null;
        }
    }
}
