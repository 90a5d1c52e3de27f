// Stand-in for Forge's net.minecraftforge.common.ToolActions (the host is not served here).
package net.minecraftforge.common;

/** The tool actions the host's own code asks about. */
public final class ToolActions {
    /** Blocking with a raised item (shields): what LivingEntity.isBlocking asks of the item in use. */
    public static final ToolAction SHIELD_BLOCK = ToolAction.get("shield_block");
    /** A full-strength grounded blow also sweeps those beside the target (Player.attack). */
    public static final ToolAction SWORD_SWEEP = ToolAction.get("sword_sweep");

    private ToolActions() {
    }
}
