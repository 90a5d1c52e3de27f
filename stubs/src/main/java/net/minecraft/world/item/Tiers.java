// Stand-in for Minecraft's net.minecraft.world.item.Tiers (the host is not served here).
package net.minecraft.world.item;

// Only the uses and the attack damage bonus are kept; mining level, speed and repair are left out.
public enum Tiers implements Tier {
    IRON(250, 2.0F),
    NETHERITE(2031, 4.0F);

    private final int uses;
    private final float damage;

    Tiers(int uses, float damage) {
        this.uses = uses;
        this.damage = damage;
    }

    @Override
    public int m_6609_() {
        return uses;
    }

    @Override
    public float m_6631_() {
        return damage;
    }
}
