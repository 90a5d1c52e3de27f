// Stand-in for Minecraft's net.minecraft.gametest.framework.GameTest (the host is not served here).
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface GameTest {
    // timeoutTicks
    int m_177042_() default 100;

    // batch
    String m_177043_() default "defaultBatch";

    // template
    String m_177046_() default "";
}
