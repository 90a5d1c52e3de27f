// Stand-in for Minecraft's net.minecraft.world.level.gameevent.GameEvent (the host is not served here).
package net.minecraft.world.level.gameevent;

public class GameEvent {
    /**
     * Built directly; the host registers each game event in its registry.
     */
    public static final GameEvent f_223705_ = new GameEvent("elytra_glide", 16);

    private final String name;
    private final int notificationRadius;

    public GameEvent(String name, int notificationRadius) {
        this.name = name;
        this.notificationRadius = notificationRadius;
    }

    @Override
    public String toString() {
        return "Game Event{ " + name + " , " + notificationRadius + "}";
    }
}
