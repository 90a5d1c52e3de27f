// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageType (the host is not served here).
package net.minecraft.world.damagesource;

// The host's record also carries scaling, exhaustion, effects and death-message kind; the mod reads none of them.
public record DamageType(String msgId) {
}
