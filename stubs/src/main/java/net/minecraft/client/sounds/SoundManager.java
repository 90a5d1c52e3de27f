// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager (the host is not served here).
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

/**
 * Keeps the instances that are playing and ticks the tickable ones; no audio is produced. With no
 * sound lengths here, a one-shot sound ends after the tick it started in; a tickable one plays until
 * it stops itself or is stopped.
 */
public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    // play
    public void m_120367_(SoundInstance sound) {
        if (!playing.contains(sound)) playing.add(sound);
    }

    // stop
    public void m_120399_(SoundInstance sound) {
        playing.remove(sound);
    }

    // isActive
    public boolean m_120403_(SoundInstance sound) {
        return playing.contains(sound);
    }

    // tick: while paused nothing moves on.
    public void m_120389_(boolean paused) {
        if (paused) return;
        for (SoundInstance s : List.copyOf(playing)) {
            if (s instanceof TickableSoundInstance t) {
                if (!t.m_7801_()) t.m_7788_();
                if (t.m_7801_()) playing.remove(s);
            } else {
                playing.remove(s);
            }
        }
    }

    // stop (all)
    public void m_120407_() {
        playing.clear();
    }
}
