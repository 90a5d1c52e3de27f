// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageScaling (the host is not served here).
package net.minecraft.world.damagesource;

// How a damage type scales with the difficulty when it hits a player.
public enum DamageScaling {
    NEVER("never"), WHEN_CAUSED_BY_LIVING_NON_PLAYER("when_caused_by_living_non_player"), ALWAYS("always");

    private final String id;

    DamageScaling(String id) {
        this.id = id;
    }

    public static DamageScaling byName(String id) {
        for (DamageScaling s : values()) if (s.id.equals(id)) return s;
        throw new IllegalArgumentException("Unknown damage scaling " + id);
    }
}
