// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity (the host is not served here).
package net.minecraft.world.entity.item;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int age;
    private int pickupDelay;
    @Nullable
    private UUID target;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.f_46441_.m_188500_() * 0.2 - 0.1, 0.2, level.f_46441_.m_188500_() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.f_20461_, level);
        this.m_6034_(x, y, z);
        this.m_20334_(dx, dy, dz);
        this.item = stack;
    }

    public ItemStack m_32055_() { return item; }

    public void m_32010_(int ticks) { this.pickupDelay = ticks; }

    public void m_32061_() { this.pickupDelay = 0; }

    public void m_149678_() { this.age = -32768; }

    public void m_266426_(@Nullable UUID target) { this.target = target; }

    // tick: falls, slides to a stop, and is gone after five minutes (6000 ticks).
    @Override
    public void m_8119_() {
        if (item.m_41619_()) {
            m_146870_();
            return;
        }
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        // Unlike the host, water and lava do not float the item here.
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0.0, -0.04, 0.0));
        if (!m_20096_() || m_20184_().m_165925_() > 1.0E-5F || (f_19797_ + m_19879_()) % 4 == 0) {
            m_6478_(MoverType.SELF, m_20184_());
            // Unlike the host, which uses the block below's friction, grounded slowing is always
            // 0.6 here.
            float keep = m_20096_() ? 0.6F * 0.98F : 0.98F;
            Vec3 v = m_20184_();
            m_20334_(v.f_82479_ * keep, v.f_82480_ * 0.98, v.f_82481_ * keep);
            if (m_20096_() && m_20184_().f_82480_ < 0.0) m_20334_(m_20184_().f_82479_, m_20184_().f_82480_ * -0.5, m_20184_().f_82481_);
        }
        if (age != -32768) age++;
        // The host ends at the stack's Forge lifespan and posts an expire event that may extend
        // it; here a fixed 6000 applies.
        if (!m_9236_().f_46443_ && age >= 6000) m_146870_();
    }

    // playerTouch: picked up into the inventory once the delay is over (and by its owner, if it has one).
    @Override
    public void m_6123_(Player player) {
        if (m_9236_().f_46443_ || pickupDelay > 0) return;
        if (target != null && 6000 - age > 200 && !target.equals(player.m_20148_())) return;
        int count = item.m_41613_();
        if (count <= 0 || player.m_150109_().m_36054_(item)) {
            if (item.m_41619_()) {
                m_146870_();
                item.m_41764_(count);
            }
        }
    }

    @Override
    protected void m_8097_() { }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Unlike the host, the stack is neither saved nor loaded here.
        tag.m_128376_("Age", (short) age);
        tag.m_128376_("PickupDelay", (short) pickupDelay);
        if (target != null) tag.m_128362_("Owner", target);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        this.age = tag.m_128448_("Age");
        if (tag.m_128441_("PickupDelay")) this.pickupDelay = tag.m_128448_("PickupDelay");
        if (tag.m_128403_("Owner")) this.target = tag.m_128342_("Owner");
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() { return new ClientboundAddEntityPacket(this); }
}
