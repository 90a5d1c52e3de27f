// Stand-in for Minecraft's net.minecraft.world.entity.Mob (the host is not served here).
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Keeps a mob's target, equipment and three saved flags in plain fields, and runs the move and
 * look controls after the mod's own AI step.
 */
public abstract class Mob extends LivingEntity {
    protected int f_21364_;
    protected LookControl f_21365_;
    protected MoveControl f_21342_;
    private final BodyRotationControl bodyRotationControl;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    @Nullable
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;
    private boolean leftHanded;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21365_ = new LookControl(this);
        this.f_21342_ = new MoveControl(this);
        this.bodyRotationControl = this.m_7560_();
        if (level != null && !level.f_46443_) this.m_8099_();
    }

    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0).m_22266_(Attributes.f_22282_);
    }

    protected void m_8099_() { }

    protected BodyRotationControl m_7560_() { return new BodyRotationControl(this); }

    // setSpeed: a mob's speed is also its forward input, as the host has it.
    @Override
    public void m_7910_(float speed) {
        super.m_7910_(speed);
        this.f_20902_ = speed;
    }

    // A mob with NoAI neither thinks nor moves.
    @Override
    public boolean isEffectiveAi() { return super.isEffectiveAi() && !noAi; }

    // serverAiStep: the mod's own AI step, then the move and look controls.
    @Override
    protected final void m_6140_() {
        m_8024_();
        f_21342_.m_8126_();
        f_21365_.m_8128_();
    }

    // customServerAiStep
    protected void m_8024_() { }

    // tickHeadTurn: the body rotation control turns the body.
    @Override
    protected float m_5632_(float bodyTarget, float walked) {
        bodyRotationControl.m_8121_();
        return walked;
    }

    // doHurtTarget: the attack damage as a mob attack, then the attack knockback along the facing.
    public boolean m_7327_(Entity target) {
        // Damage is the bare attack attribute here, whereas Minecraft also adds enchantment damage
        // and sets the target alight for Fire Aspect.
        float damage = (float) m_21133_(Attributes.f_22281_);
        float knockback = (float) m_21133_(Attributes.f_22282_);
        boolean hit = target.m_6469_(m_269291_().m_269333_(this), damage);
        if (hit) {
            if (knockback > 0.0F && target instanceof LivingEntity living) {
                float yaw = m_146908_() * ((float) Math.PI / 180F);
                living.m_147240_(knockback * 0.5F, net.minecraft.util.Mth.m_14031_(yaw), -net.minecraft.util.Mth.m_14089_(yaw));
                m_20334_(m_20184_().f_82479_ * 0.6, m_20184_().f_82480_, m_20184_().f_82481_ * 0.6);
            }
            m_21335_(target);
        }
        return hit;
    }

    @Nullable
    public LivingEntity m_5448_() { return target; }

    public void m_6710_(@Nullable LivingEntity target) { this.target = target; }

    public void m_21530_() { this.persistenceRequired = true; }

    public boolean m_21532_() { return persistenceRequired; }

    public void m_21557_(boolean noAi) { this.noAi = noAi; }

    public boolean m_6785_(double distanceSqr) { return true; }

    public boolean m_6573_(Player player) { return !(this instanceof Enemy); }

    @Nullable
    protected SoundEvent m_7515_() { return null; }

    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  @Nullable SpawnGroupData spawnData, @Nullable CompoundTag dataTag) {
        // Only the 5% left-handed roll happens here, whereas Minecraft also gives the follow range
        // a random spawn bonus.
        this.leftHanded = m_217043_().m_188501_() < 0.05F;
        return spawnData;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only these three flags are written, whereas Minecraft also saves armor, hand items and
        // drop chances.
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        tag.m_128379_("LeftHanded", leftHanded);
        if (noAi) tag.m_128379_("NoAI", true);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.persistenceRequired = tag.m_128471_("PersistenceRequired");
        this.leftHanded = tag.m_128471_("LeftHanded");
        this.noAi = tag.m_128471_("NoAI");
    }

    // getExperienceReward: the mob's xpReward.
    @Override
    public int m_213860_() {
        return f_21364_;
    }

    @Override
    public Iterable<ItemStack> m_6168_() {
        return List.of(m_6844_(EquipmentSlot.FEET), m_6844_(EquipmentSlot.LEGS), m_6844_(EquipmentSlot.CHEST), m_6844_(EquipmentSlot.HEAD));
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    @Override
    public HumanoidArm m_5737_() { return leftHanded ? HumanoidArm.LEFT : HumanoidArm.RIGHT; }
}
