// Stand-in for Minecraft's net.minecraft.advancements.critereon.SerializationContext (the host is not served here).
package net.minecraft.advancements.critereon;

public class SerializationContext {
}
