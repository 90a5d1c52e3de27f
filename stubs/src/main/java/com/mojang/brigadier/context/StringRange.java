// Stand-in for Brigadier's com.mojang.brigadier.context.StringRange (the host is not served here).
package com.mojang.brigadier.context;

public record StringRange(int start, int end) {
    public static StringRange between(int start, int end) {
        return new StringRange(start, end);
    }
}
