// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity (the host is not served here).
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private static final int FLAG_FALL_FLYING = 7;

    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();
    public final WalkAnimationState f_267362_ = new WalkAnimationState();
    public float f_20883_;
    public float f_20885_;
    public float f_20900_;
    public float f_20902_;
    public int f_20916_;
    public int f_20919_;
    private float health;
    private float absorptionAmount;
    private float speed;
    private float lastHurt;
    private boolean dead;
    @Nullable
    private LivingEntity lastHurtByMob;
    @Nullable
    private DamageSource lastDamageSource;
    @Nullable
    private BlockPos sleepingPos;
    private ItemStack useItem = ItemStack.f_41583_;
    private int useItemRemaining;
    private InteractionHand usedItemHand = InteractionHand.MAIN_HAND;
    private boolean swinging;
    private int swingTime;
    private InteractionHand swingingArm = InteractionHand.MAIN_HAND;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        this.health = m_21233_();
        this.f_20885_ = m_146908_();
        this.f_20883_ = m_146908_();
    }

    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_()
                .m_22266_(Attributes.f_22276_)
                .m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_)
                .m_22266_(Attributes.f_22284_)
                .m_22266_(Attributes.f_22285_);
    }

    @Override
    protected void m_8097_() { }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) this.health = tag.m_128457_("Health");
        this.absorptionAmount = Math.max(0.0F, tag.m_128457_("AbsorptionAmount"));
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", m_21223_());
        tag.m_128350_("AbsorptionAmount", m_6103_());
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_20916_ > 0) f_20916_--;
        if (f_19802_ > 0) f_19802_--;
        if (swinging && ++swingTime >= 6) {
            swingTime = 0;
            swinging = false;
        }
        updateUsingItem();
        if (m_21224_()) {
            f_20919_++;
            if (f_20919_ >= 20 && !m_9236_().f_46443_ && !m_213877_()) {
                m_9236_().m_7605_(this, (byte) 60);
                m_142687_(RemovalReason.KILLED);
            }
        }
    }

    // --- attributes and health ---

    public AttributeMap m_21204_() { return attributes; }

    @Nullable
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.m_22146_(attribute); }

    public double m_21133_(Attribute attribute) { return attributes.m_22181_(attribute); }

    public float m_21223_() { return health; }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, m_21233_()));
    }

    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }

    public boolean m_21224_() { return m_21223_() <= 0.0F; }

    @Override
    public boolean m_6084_() { return !m_213877_() && m_21223_() > 0.0F; }

    public void m_5634_(float amount) {
        float current = m_21223_();
        if (current > 0.0F) m_21153_(current + amount);
    }

    public float m_6103_() { return absorptionAmount; }

    public void m_7911_(float amount) { this.absorptionAmount = Math.max(0.0F, amount); }

    public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); }

    public void m_7910_(float speed) { this.speed = speed; }

    // --- effects ---

    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }

    @Nullable
    public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); }

    public boolean m_7292_(MobEffectInstance effect) {
        if (!m_7301_(effect)) return false;
        activeEffects.put(effect.m_19544_(), effect);
        return true;
    }

    public boolean m_21195_(MobEffect effect) { return activeEffects.remove(effect) != null; }

    public boolean m_21219_() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }

    public boolean m_7301_(MobEffectInstance effect) { return true; }

    // --- equipment and item use ---

    public abstract Iterable<ItemStack> m_6168_();

    public abstract ItemStack m_6844_(EquipmentSlot slot);

    public abstract void m_8061_(EquipmentSlot slot, ItemStack stack);

    public abstract HumanoidArm m_5737_();

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }

    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }

    public ItemStack m_21211_() { return useItem; }

    public InteractionHand m_7655_() { return usedItemHand; }

    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (!stack.m_41619_() && useItem.m_41619_()) {
            int duration = stack.m_41720_().m_8105_(stack);
            if (duration <= 0) return;
            this.useItem = stack;
            this.useItemRemaining = duration;
            this.usedItemHand = hand;
        }
    }

    private void updateUsingItem() {
        if (useItem.m_41619_()) return;
        if (m_21120_(usedItemHand) != useItem) {
            useItem = ItemStack.f_41583_;
            useItemRemaining = 0;
        } else if (--useItemRemaining <= 0 && !m_9236_().f_46443_) {
            ItemStack result = useItem.m_41720_().m_5922_(useItem, m_9236_(), this);
            if (result != useItem) m_21008_(usedItemHand, result);
            useItem = ItemStack.f_41583_;
            useItemRemaining = 0;
        }
    }

    public int m_21252_() {
        return useItem.m_41619_() ? 0 : useItem.m_41720_().m_8105_(useItem) - useItemRemaining;
    }

    public boolean m_21254_() {
        if (useItem.m_41619_()) return false;
        Item item = useItem.m_41720_();
        return item.m_6164_(useItem) == UseAnim.BLOCK && item.m_8105_(useItem) - useItemRemaining >= 5;
    }

    public void m_6674_(InteractionHand hand) {
        if (!swinging || swingTime < 0) {
            swingTime = -1;
            swinging = true;
            swingingArm = hand;
        }
    }

    public void m_21166_(EquipmentSlot slot) {
        byte event = switch (slot) {
            case MAINHAND -> 47;
            case OFFHAND -> 48;
            case HEAD -> 49;
            case CHEST -> 50;
            case FEET -> 52;
            case LEGS -> 51;
        };
        m_9236_().m_7605_(this, event);
    }

    public void m_21190_(InteractionHand hand) {
        m_21166_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    // --- posture ---

    @Override
    public void m_5618_(float yBodyRot) { this.f_20883_ = yBodyRot; }

    @Override
    public void m_5616_(float yHeadRot) { this.f_20885_ = yHeadRot; }

    public boolean m_21255_() { return m_20291_(FLAG_FALL_FLYING); }

    public boolean isFallFlying() { return m_21255_(); }

    public boolean m_5803_() { return sleepingPos != null; }

    public boolean isSleeping() { return m_5803_(); }

    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        Vec3 from = new Vec3(m_20185_(), m_20188_(), m_20189_());
        Vec3 to = new Vec3(other.m_20185_(), other.m_20188_(), other.m_20189_());
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        if (dx * dx + dy * dy + dz * dz > 128.0 * 128.0) return false;
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .m_6662_() == HitResult.Type.MISS;
    }

    // --- combat ---

    @Nullable
    public LivingEntity m_21188_() { return lastHurtByMob; }

    @Nullable
    public DamageSource m_21225_() { return lastDamageSource; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source) || m_9236_().f_46443_ || m_21224_()) return false;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            actuallyHurt(source, amount);
            f_20916_ = 10;
        }
        if (source.m_7639_() instanceof LivingEntity attacker) lastHurtByMob = attacker;
        f_19864_ = true;
        lastDamageSource = source;
        if (m_21224_()) m_6667_(source);
        return true;
    }

    // Armor and enchantment reductions are not applied yet; absorption is.
    private void actuallyHurt(DamageSource source, float amount) {
        if (m_6673_(source)) return;
        float left = Math.max(amount - m_6103_(), 0.0F);
        m_7911_(m_6103_() - (amount - left));
        if (left != 0.0F) m_21153_(m_21223_() - left);
    }

    public void m_6667_(DamageSource source) {
        if (m_213877_() || dead) return;
        dead = true;
        lastDamageSource = source;
        m_9236_().m_7605_(this, (byte) 3);
    }

    public void m_147240_(double strength, double x, double z) {
        strength *= 1.0 - m_21133_(Attributes.f_22278_);
        if (strength <= 0.0) return;
        f_19812_ = true;
        double len = Math.sqrt(x * x + z * z);
        double nx = len < 1.0E-4 ? 0.0 : x / len * strength;
        double nz = len < 1.0E-4 ? 0.0 : z / len * strength;
        Vec3 v = m_20184_();
        m_20334_(v.f_82479_ / 2.0 - nx, m_20096_() ? Math.min(0.4, v.f_82480_ / 2.0 + strength) : v.f_82480_, v.f_82481_ / 2.0 - nz);
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        int damage = (int) Math.ceil((distance - 3.0F) * multiplier);
        if (damage <= 0) return false;
        m_6469_(source, (float) damage);
        return true;
    }

    protected void m_7324_(Entity entity) { }

    protected void m_6138_() { }

    protected boolean m_6125_() { return true; }

    @Nullable
    protected SoundEvent m_7975_(DamageSource source) { return null; }

    @Nullable
    protected SoundEvent m_5592_() { return null; }
}
