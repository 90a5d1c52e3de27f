// Stand-in for Minecraft's net.minecraft.client.KeyMapping (the host is not served here).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<InputConstants.Key, KeyMapping> MAP = new HashMap<>();
    private final String name;
    private final String category;
    private final InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.key = type.m_84895_(keyCode);
        MAP.put(key, this);
    }

    /** A press of the key: counts one click on the mapping bound to it. */
    public static void m_90835_(InputConstants.Key key) {
        KeyMapping mapping = MAP.get(key);
        if (mapping != null) ++mapping.clickCount;
    }

    public boolean m_90857_() { return isDown; }

    public boolean isDown() { return m_90857_(); }

    public void m_7249_(boolean down) { this.isDown = down; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        --clickCount;
        return true;
    }

    public InputConstants.Key getKey() { return key; }

    public Component m_90863_() { return Component.m_237115_(key.m_84874_()); }

    @Override
    public int compareTo(KeyMapping o) {
        // Raw name and category strings are compared here; the host compares translated names and
        // orders categories by its fixed category order.
        return category.equals(o.category) ? name.compareTo(o.name) : category.compareTo(o.category);
    }
}
