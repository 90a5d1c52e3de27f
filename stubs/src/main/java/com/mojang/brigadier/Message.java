// Stand-in for Brigadier's com.mojang.brigadier.Message (the host is not served here).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
