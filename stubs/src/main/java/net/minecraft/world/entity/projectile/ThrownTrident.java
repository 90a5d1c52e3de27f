// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ThrownTrident (the host is not served here).
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

// A thrown trident strikes once for 8, then drops; with Loyalty it flies back to its owner after
// the strike (or 4 ticks in the ground), faster per level, and only its owner picks it up.
public class ThrownTrident extends AbstractArrow {
    private ItemStack tridentItem = new ItemStack(Items.f_42713_);
    private boolean dealtDamage;
    private int loyalty;

    public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) {
        super(type, level);
    }

    public ThrownTrident(Level level, LivingEntity shooter, ItemStack stack) {
        super(EntityType.f_20487_, shooter, level);
        this.tridentItem = stack.m_41777_();
        this.loyalty = EnchantmentHelper.m_44843_(Enchantments.f_44955_, stack);
    }

    @Override
    public void m_8119_() {
        if (f_36704_ > 4) dealtDamage = true;
        Entity owner = m_19749_();
        if ((dealtDamage || m_36797_()) && owner != null && loyalty > 0) {
            if (!owner.m_6084_() || owner instanceof ServerPlayer p && p.m_5833_()) {
                if (!m_9236_().f_46443_ && f_36705_ == AbstractArrow.Pickup.ALLOWED) m_19983_(m_7941_());
                m_146870_();
                return;
            }
            m_36790_(true);
            Vec3 to = owner.m_146892_().m_82546_(m_20182_());
            m_6034_(m_20185_(), m_20186_() + to.f_82480_ * 0.015 * loyalty, m_20189_());
            // Minecraft plays the trident's return sound on the first tick it turns back toward
            // its owner, but this stub makes no sound.
            m_20256_(m_20184_().m_82490_(0.95).m_82549_(to.m_82541_().m_82490_(0.05 * loyalty)));
        }
        super.m_8119_();
    }

    @Nullable
    @Override
    protected EntityHitResult m_6351_(Vec3 from, Vec3 to) {
        return dealtDamage ? null : super.m_6351_(from, to);
    }

    // onHitEntity: 8 as a trident of its owner, then it falls away.
    @Override
    protected void m_5790_(EntityHitResult hit) {
        Entity target = hit.m_82443_();
        Entity owner = m_19749_();
        dealtDamage = true;
        // The damage is a fixed 8 in this stub. Minecraft adds the trident's Impaling bonus
        // against water mobs, and in a thunderstorm a Channeling trident also calls lightning on
        // the target.
        if (target.m_6469_(m_269291_().m_269525_(this, owner == null ? this : owner), 8.0F) && target instanceof LivingEntity living) {
            if (owner instanceof LivingEntity l) l.m_21335_(living);
            m_7761_(living);
        }
        Vec3 v = m_20184_();
        m_20334_(v.f_82479_ * -0.01, v.f_82480_ * -0.1, v.f_82481_ * -0.01);
    }

    @Override
    public void m_6123_(Player player) {
        Entity owner = m_19749_();
        if (owner == null || owner == player) super.m_6123_(player);
    }

    @Override
    protected ItemStack m_7941_() {
        return tridentItem.m_41777_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("Trident", tridentItem.m_41739_(new CompoundTag()));
        tag.m_128379_("DealtDamage", dealtDamage);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Trident")) tridentItem = ItemStack.m_41712_(tag.m_128469_("Trident"));
        dealtDamage = tag.m_128471_("DealtDamage");
        loyalty = EnchantmentHelper.m_44843_(Enchantments.f_44955_, tridentItem);
    }
}
