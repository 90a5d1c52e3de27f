// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence (the host is not served here).
package net.minecraft.util;

public interface FormattedCharSequence {
}
