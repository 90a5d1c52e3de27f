// Stand-in for Minecraft's net.minecraft.world.entity.ExperienceOrb (the host is not served here).
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    private int value;
    private int age;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.f_20570_, level);
        this.m_6034_(x, y, z);
        this.value = value;
    }

    public static void m_147082_(ServerLevel level, Vec3 pos, int amount) {
        while (amount > 0) {
            int value = experienceValue(amount);
            amount -= value;
            // Each part becomes a new orb, unlike Minecraft, which first tries to merge it into a
            // matching orb nearby.
            level.m_7967_(new ExperienceOrb(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, value));
        }
    }

    private static int experienceValue(int amount) {
        int[] steps = {2477, 1237, 617, 307, 149, 73, 37, 17, 7, 3};
        for (int step : steps) {
            if (amount >= step) return step;
        }
        return 1;
    }

    // tick: falls, drifts to the nearest player within 8 blocks, and is gone after 6000 ticks.
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0.0, -0.03, 0.0));
        Player nearest = null;
        for (Player p : m_9236_().m_6907_()) {
            if (!p.m_5833_() && p.m_6084_() && p.m_20280_(this) < 64.0 && (nearest == null || p.m_20280_(this) < nearest.m_20280_(this))) nearest = p;
        }
        if (nearest != null) {
            Vec3 to = new Vec3(nearest.m_20185_() - m_20185_(), nearest.m_20186_() + nearest.m_20192_() / 2.0 - m_20186_(), nearest.m_20189_() - m_20189_());
            double pull = 1.0 - Math.sqrt(to.m_82556_()) / 8.0;
            m_20256_(m_20184_().m_82549_(to.m_82541_().m_82490_(pull * pull * 0.1)));
        }
        m_6478_(MoverType.SELF, m_20184_());
        // Ground slip is a fixed 0.6 here, where Minecraft reads the friction of the block below.
        float keep = m_20096_() ? 0.6F * 0.98F : 0.98F;
        Vec3 v = m_20184_();
        m_20334_(v.f_82479_ * keep, v.f_82480_ * 0.98, v.f_82481_ * keep);
        if (m_20096_()) m_20334_(m_20184_().f_82479_, m_20184_().f_82480_ * -0.9, m_20184_().f_82481_);
        if (++age >= 6000) m_146870_();
    }

    // playerTouch: the player takes the experience.
    @Override
    public void m_6123_(Player player) {
        if (m_9236_().f_46443_ || m_213877_()) return;
        // The value is given at once, with no pickup delay, no Forge pickup event and no mending
        // repair, unlike Minecraft and Forge.
        player.m_6756_(value);
        m_146870_();
    }

    @Override
    protected void m_8097_() { }

    @Override
    protected void m_7378_(CompoundTag tag) { this.value = tag.m_128451_("Value"); }

    @Override
    protected void m_7380_(CompoundTag tag) { tag.m_128405_("Value", value); }

    // The host sends a dedicated orb packet; the plain add-entity packet stands in for it.
    @Override
    public Packet<ClientGamePacketListener> m_5654_() { return new ClientboundAddEntityPacket(this); }
}
