// Stand-in for Mojang's com.mojang.math.Axis (the host is not served here).
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis f_252436_ = r -> new Quaternionf().rotationY(r);   // YP
    Axis f_252403_ = r -> new Quaternionf().rotationZ(r);   // ZP
    Axis f_252529_ = r -> new Quaternionf().rotationX(r);   // XP
    Axis YP = f_252436_;

    Quaternionf m_252961_(float radians);

    default Quaternionf m_252977_(float degrees) { return m_252961_(degrees * ((float) Math.PI / 180f)); }
    default Quaternionf rotationDegrees(float degrees) { return m_252977_(degrees); }
}
