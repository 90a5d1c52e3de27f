// Stand-in for Minecraft's net.minecraft.commands.CommandSource (the host is not served here).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void m_213846_(Component message);
}
