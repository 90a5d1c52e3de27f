package com.ralverix.cinematic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * A scripted cinematic: a timeline of {@link Shot}s plus timed server-side {@link Beat}s.
 * Cutscenes are plain data plus a small API; {@link Cutscenes} registers them.
 *
 * <p>The server drives the timeline (see {@code CutsceneDirector}); a scene runs for
 * {@code length} ticks.</p>
 */
public final class Cutscene {

    /** A timed server-side event fired at a specific cutscene tick. */
    public record Beat(int tick, Consumer<CutsceneDirector.Running> action) {}

    /**
     * Keyed by id; registering a second cutscene with the same id replaces the first.
     */
    private static final Map<String, Cutscene> ALL = new HashMap<>();

    public final String id;
    /**
     * Read by the director on every tick, so changing it affects scenes already running. Beats at
     * or past this tick never fire.
     */
    public int length;
    public final List<Shot> shots = new ArrayList<>();
    public final List<Beat> beats = new ArrayList<>();

    public Cutscene(String id, int length) {
        this.id = id;
        this.length = length;
    }

    public Cutscene shot(Shot s) { shots.add(s); return this; }

    /** Schedule a server action at {@code tick}. */
    public Cutscene beat(int tick, Consumer<CutsceneDirector.Running> fire) {
        beats.add(new Beat(tick, fire));
        return this;
    }

    public Cutscene register() {
        ALL.put(id, this);
        return this;
    }

    /**
     * Returns null for an id that was never registered.
     */
    public static Cutscene get(String id) {
        return ALL.get(id);
    }

    public static boolean exists(String id) {
        return ALL.containsKey(id);
    }

    /** Ids of every registered cutscene. */
    public static Iterable<String> ids() {
        return ALL.keySet();
    }
}
