// Stand-in for blaze3d's com.mojang.blaze3d.vertex.DefaultVertexFormat (the host is not served here).
package com.mojang.blaze3d.vertex;

import java.util.List;

public class DefaultVertexFormat {
    /** POSITION_COLOR */
    public static final VertexFormat f_85815_ = new VertexFormat(List.of("Position", "Color"));
    /** NEW_ENTITY */
    public static final VertexFormat f_85812_ =
            new VertexFormat(List.of("Position", "Color", "UV0", "UV1", "UV2", "Normal", "Padding"));
    /** PARTICLE */
    public static final VertexFormat f_85813_ = new VertexFormat(List.of("Position", "UV0", "Color", "UV2"));
}
