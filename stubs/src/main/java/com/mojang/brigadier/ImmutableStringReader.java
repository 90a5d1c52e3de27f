// Stand-in for Brigadier's com.mojang.brigadier.ImmutableStringReader (the host is not served here).
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();

    int getCursor();

    String getRemaining();

    boolean canRead();

    char peek();
}
