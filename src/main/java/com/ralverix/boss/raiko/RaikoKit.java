package com.ralverix.boss.raiko;

import com.ralverix.anim.Clip;
import com.ralverix.anim.Rig;

/**
 * The three weapon kits Raiko uses, and the rig groups each one needs.
 */
public final class RaikoKit {

    private RaikoKit() {
    }

    /** The blade with its saya; the glaive rides on his back. */
    public static final int BLADE = 0;
    /** The glaive; the sword rides on his back. */
    public static final int GLAIVE = 1;
    /** The second-form blade. */
    public static final int SECOND = 2;

    /** Scale applied for the second-form blade. */
    public static final float SECOND_SCALE = 1.45f;

    /**
     * The rig groups that should be visible for a kit.
     *
     * @param drawn whether the blade is out of the saya
     */
    public static int groups(Rig rig, int kit, boolean drawn) {
        // Every kit shows base. The result is a bitmask of group bits.
        int base = rig.groupBit("base");
        if (kit == SECOND) return base | rig.groupBit("f2");
        if (kit == GLAIVE) {
            return base | rig.groupBit("f1") | rig.groupBit("glaive") | rig.groupBit("sword_back");
        }
        // Any kit other than GLAIVE or SECOND gets the blade set. drawn only matters here.
        return base | rig.groupBit("f1") | rig.groupBit("saya")
                | rig.groupBit(drawn ? "drawn" : "sheathed") | rig.groupBit("glaive_back");
    }

    /**
     * Which kit a clip says is in his hand. If the clip has a {@code form} track, a form of 0.5 or
     * more means the second form; otherwise the {@code kit} track is used, with the second-form
     * kit mapped back to the blade.
     */
    public static int kitAt(Clip clip, float time, int fallback) {
        // A form below 0, as with the -1 default, skips the form rule and returns the kit track as
        // is. For example, form 0.3 with kit 2 gives BLADE.
        float form = clip.scalar("form", time, -1f);
        int kit = Math.round(clip.scalar("kit", time, fallback));
        if (form >= 0f) return form >= 0.5f ? SECOND : (kit == SECOND ? BLADE : kit);
        return kit;
    }

    public static boolean drawnAt(Clip clip, float time) {
        // The blade counts as sheathed when the clip has no drawn track.
        return clip.scalar("drawn", time, 0f) > 0.5f;
    }

    /** The base and tip bone names of a kit's weapon. */
    public static String[] weapon(int kit) {
        // This returns a shared array, so callers must not change it.
        return kit == SECOND ? WEAPON_SECOND : kit == GLAIVE ? WEAPON_GLAIVE : WEAPON_BLADE;
    }

    private static final String[] WEAPON_BLADE = {"blade_base", "blade_tip"};
    private static final String[] WEAPON_GLAIVE = {"glaive_base", "glaive_tip"};
    private static final String[] WEAPON_SECOND = {"gblade_base", "gblade_tip"};
}
