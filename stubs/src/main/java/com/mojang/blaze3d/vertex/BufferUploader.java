// Stand-in for blaze3d's com.mojang.blaze3d.vertex.BufferUploader (the host is not served here).
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    /** Nothing is drawn. */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
    }
}
