// Stand-in for Minecraft's net.minecraft.world.entity.player.Player (the host is not served here).
package net.minecraft.world.entity.player;

import javax.annotation.Nullable;
import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stat;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    // Forge: the key under getPersistentData() whose tag survives death.
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile gameProfile;
    // The host keeps this ticker on LivingEntity and advances it every tick; ticking comes later.
    private int attackStrengthTicker;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        // The host passes EntityType.PLAYER, which the stand-in does not have.
        super(null, level);
        this.gameProfile = profile;
        this.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_() + 1, pos.m_123343_() + 0.5D, yRot, 0.0F);
    }

    @Override
    public abstract boolean m_5833_();

    public abstract boolean m_7500_();

    public Inventory m_150109_() {
        return inventory;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public FoodData m_36324_() {
        return foodData;
    }

    public ItemCooldowns m_36335_() {
        return cooldowns;
    }

    // --- equipment, kept in the inventory ---

    @Override
    public Iterable<ItemStack> m_6168_() {
        return inventory.f_35975_;
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.f_35977_ >= 0 && inventory.f_35977_ < 9 ? inventory.f_35974_.get(inventory.f_35977_) : ItemStack.f_41583_;
            case OFFHAND -> inventory.f_35976_.get(0);
            case FEET -> inventory.f_35975_.get(0);
            case LEGS -> inventory.f_35975_.get(1);
            case CHEST -> inventory.f_35975_.get(2);
            case HEAD -> inventory.f_35975_.get(3);
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            case FEET -> inventory.f_35975_.set(0, stack);
            case LEGS -> inventory.f_35975_.set(1, stack);
            case CHEST -> inventory.f_35975_.set(2, stack);
            case HEAD -> inventory.f_35975_.set(3, stack);
        }
    }

    @Override
    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    @Override
    public Component m_5446_() {
        return Component.m_237113_(gameProfile.getName());
    }

    /** Builds the thrown item entity in front of the eyes; adding it to the level is the server side's job. */
    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(this.m_9236_(), this.m_20185_(), this.m_20188_() - 0.3D, this.m_20189_(), stack);
        item.m_32010_(40);
        Vec3 look = this.m_20154_();
        item.m_20256_(new Vec3(look.f_82479_ * 0.3D, look.f_82480_ * 0.3D + 0.1D, look.f_82481_ * 0.3D));
        return item;
    }

    public void m_36246_(Stat<?> stat) {
        // Statistics are counted by the server's stats store, which comes later.
    }

    // --- messages ---

    public void m_5661_(Component message, boolean actionBar) {
    }

    // --- combat ---

    public boolean m_7099_(Player other) {
        // Without scoreboard teams, as here, the host always allows it.
        return true;
    }

    public float m_36333_() {
        return (float) (1.0D / this.m_21133_(Attributes.f_22283_) * 20.0D);
    }

    public float m_36403_(float adjust) {
        return Mth.m_14036_(((float) this.attackStrengthTicker + adjust) / this.m_36333_(), 0.0F, 1.0F);
    }

    public void m_36334_() {
        this.attackStrengthTicker = 0;
    }

    /** The plain melee blow: attack damage scaled by the charge, as a player attack. */
    public void m_5706_(Entity target) {
        float charge = this.m_36403_(0.5F);
        float damage = (float) this.m_21133_(Attributes.f_22281_) * (0.2F + charge * charge * 0.8F);
        this.m_36334_();
        if (damage > 0.0F) target.m_6469_(this.m_269291_().m_269075_(this), damage);
    }

    public void m_36384_(boolean becauseOfAxe) {
        float chance = 0.25F + (becauseOfAxe ? 0.75F : 0.0F);
        if (this.f_19796_.m_188501_() < chance) {
            this.cooldowns.m_41524_(Items.f_42740_, 100);
        }
    }

    public void m_36399_(float exhaustion) {
        if (!this.abilities.f_35934_ && !this.m_9236_().f_46443_) {
            this.foodData.m_38703_(exhaustion);
        }
    }

    public void m_36321_() {
        this.m_20115_(7, true);
        this.m_20115_(7, false);
    }
}
