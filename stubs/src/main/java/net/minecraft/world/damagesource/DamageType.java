// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageType (the host is not served here).
package net.minecraft.world.damagesource;

// The host's record also carries the sound effects and death-message kind; nothing here reads them.
public record DamageType(String msgId, DamageScaling scaling, float exhaustion) {
    public DamageType(String msgId, float exhaustion) {
        this(msgId, DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, exhaustion);
    }

    public DamageType(String msgId) {
        this(msgId, 0.0F);
    }
}
