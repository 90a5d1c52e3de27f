// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity (the host is not served here).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;

public abstract class LivingEntity extends Entity {
    private static final int FLAG_FALL_FLYING = 7;
    private static final java.util.UUID SPRINT_ID = java.util.UUID.fromString("662A6B8D-DA3E-4C1C-8813-96EA6097278D");
    // Damage-type tags read here and nowhere in the mod.
    private static final TagKey<DamageType> BYPASSES_ARMOR = tag("bypasses_armor");
    private static final TagKey<DamageType> BYPASSES_SHIELD = tag("bypasses_shield");
    private static final TagKey<DamageType> BYPASSES_EFFECTS = tag("bypasses_effects");
    private static final TagKey<DamageType> BYPASSES_RESISTANCE = tag("bypasses_resistance");
    private static final TagKey<DamageType> BYPASSES_ENCHANTMENTS = tag("bypasses_enchantments");
    private static final TagKey<DamageType> IS_EXPLOSION = tag("is_explosion");
    private static final TagKey<DamageType> NO_IMPACT = tag("no_impact");
    private static final TagKey<DamageType> NO_ANGER = tag("no_anger");

    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    public final WalkAnimationState f_267362_ = new WalkAnimationState();
    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    public float f_20900_;
    public float f_20901_;
    public float f_20902_;
    public int f_20916_;
    public int f_20917_;
    public int f_20919_;
    protected boolean f_20899_;
    protected int f_20922_;
    private float health;
    private float absorptionAmount;
    private float speed;
    private float lastHurt;
    protected boolean f_20890_;
    private int noJumpDelay;
    private int fallFlyTicks;
    private int lastHurtByPlayerTime;
    @Nullable
    private Player lastHurtByPlayer;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    private LivingEntity lastHurtMob;
    @Nullable
    private DamageSource lastDamageSource;
    private long lastDamageStamp;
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
        this.m_274367_(0.6F);
    }

    private static TagKey<DamageType> tag(String name) {
        return TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", name));
    }

    public static AttributeSupplier.Builder m_21183_() {
        // Forge's extra living attributes (swim speed, name tag distance, gravity and step-height
        // addition) are not added here, unlike Forge's createLivingAttributes.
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
        // Only health and absorption are read and written here, unlike Minecraft, which also keeps
        // effects, attributes, and hurt and death times; the read health is also not capped at max
        // health, as Minecraft's setHealth would cap it.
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

    // --- ticking ---

    @Override
    public void m_8119_() {
        super.m_8119_();
        updatingUsingItem();
        m_21203_();
        if (!m_9236_().f_46443_) detectEquipmentUpdates();
        if (!m_213877_()) m_8107_();
        double dx = m_20185_() - f_19854_, dz = m_20189_() - f_19856_;
        float bodyTarget = f_20883_;
        if (dx * dx + dz * dz > 0.0025F) bodyTarget = (float) Mth.m_14136_(dz, dx) * (180F / (float) Math.PI) - 90.0F;
        if (swinging) bodyTarget = m_146908_();
        m_5632_(bodyTarget, 0.0F);
    }

    @Override
    public void m_6075_() {
        super.m_6075_();
        // No suffocation in walls or drowning happens here, unlike Minecraft's living base tick,
        // which hurts for both.
        if (f_20916_ > 0) f_20916_--;
        if (f_19802_ > 0 && !(this instanceof ServerPlayer)) f_19802_--;
        if (m_21224_()) m_6153_();
        if (lastHurtByPlayerTime > 0) lastHurtByPlayerTime--;
        else lastHurtByPlayer = null;
        if (lastHurtMob != null && !lastHurtMob.m_6084_()) lastHurtMob = null;
        if (lastHurtByMob != null && (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTimestamp > 100)) m_6703_(null);
        tickEffects();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
    }

    // handleEntityEvent: a hurt (2) starts the client's hurt time, as hurt does the server's.
    @Override
    public void m_7822_(byte id) {
        if (id == 2) {
            f_20917_ = 10;
            f_20916_ = f_20917_;
        } else super.m_7822_(id);
    }

    // tickDeath: a dead entity is taken away after 20 ticks.
    protected void m_6153_() {
        f_20919_++;
        if (f_20919_ >= 20 && !m_9236_().f_46443_ && !m_213877_()) {
            m_9236_().m_7605_(this, (byte) 60);
            m_142687_(RemovalReason.KILLED);
        }
    }

    @Override
    protected void onBelowWorld() {
        m_6469_(m_269291_().m_269341_(), 4.0F);
    }

    // isPickable: a living entity can be aimed at while it is there.
    @Override
    public boolean m_6087_() { return !m_213877_(); }

    // The server runs the AI and the physics of everything it owns.
    public boolean isEffectiveAi() {
        return !m_9236_().f_46443_;
    }

    // aiStep: AI, then the jump, then travel with this tick's inputs.
    public void m_8107_() {
        if (noJumpDelay > 0) noJumpDelay--;
        Vec3 v = m_20184_();
        m_20334_(Math.abs(v.f_82479_) < 0.003 ? 0.0 : v.f_82479_, Math.abs(v.f_82480_) < 0.003 ? 0.0 : v.f_82480_,
                Math.abs(v.f_82481_) < 0.003 ? 0.0 : v.f_82481_);
        if (m_21224_()) {
            f_20899_ = false;
            f_20900_ = 0.0F;
            f_20902_ = 0.0F;
        } else if (isEffectiveAi()) {
            m_6140_();
        }
        if (f_20899_) {
            if (m_20096_() && noJumpDelay == 0) {
                m_6135_();
                noJumpDelay = 10;
            }
        } else {
            noJumpDelay = 0;
        }
        f_20900_ *= 0.98F;
        f_20902_ *= 0.98F;
        updateFallFlying();
        m_7023_(new Vec3(f_20900_, f_20901_, f_20902_));
        m_6138_();
    }

    // serverAiStep
    protected void m_6140_() { }

    // travel: input along the yaw, the move, gravity and friction (every block's friction is the plain 0.6).
    public void m_7023_(Vec3 input) {
        if (!isEffectiveAi()) return;
        if (m_21255_()) {
            glide();
            return;
        }
        float friction = 0.6F;
        float keep = m_20096_() ? friction * 0.91F : 0.91F;
        m_19920_(m_20096_() ? m_6113_() * (0.21600002F / (friction * friction * friction)) : flyingSpeed(), input);
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 v = m_20184_();
        double dy = v.f_82480_;
        boolean slowFall = v.f_82480_ <= 0.0 && m_21023_(MobEffects.f_19591_);
        if (slowFall) m_183634_();
        // Levitation does nothing here and no fluid motion applies, unlike Minecraft's travel,
        // which lifts a levitating entity and moves it by other rules in water and lava.
        if (!m_20068_()) dy -= slowFall ? 0.01 : 0.08;
        m_20334_(v.f_82479_ * keep, dy * 0.98F, v.f_82481_ * keep);
    }

    protected float flyingSpeed() { return 0.02F; }

    // Gliding stays on while in the air with a chest item that can glide (Forge's elytra hooks).
    private void updateFallFlying() {
        boolean flying = m_21255_();
        if (flying && !m_20096_() && !m_20159_()) {
            ItemStack chest = m_6844_(EquipmentSlot.CHEST);
            flying = chest.m_41720_().canElytraFly(chest, this) && chest.m_41720_().elytraFlightTick(chest, this, ++fallFlyTicks);
        } else {
            flying = false;
        }
        if (!flying) fallFlyTicks = 0;
        if (!m_9236_().f_46443_) m_20115_(FLAG_FALL_FLYING, flying);
    }

    // The host's elytra flight: the look lifts and steers, a dive speeds up, walls hurt.
    private void glide() {
        if (m_20184_().f_82480_ > -0.5 && f_19789_ > 1.0F) f_19789_ = 1.0F;
        Vec3 look = m_20154_();
        float pitch = m_146909_() * ((float) Math.PI / 180F);
        double lookH = Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_);
        double speedH = m_20184_().m_165924_();
        double lift = Math.cos(pitch);
        lift = lift * lift * Math.min(1.0, look.m_82553_() / 0.4);
        Vec3 v = m_20184_().m_82520_(0.0, 0.08 * (-1.0 + lift * 0.75), 0.0);
        if (v.f_82480_ < 0.0 && lookH > 0.0) {
            double d = v.f_82480_ * -0.1 * lift;
            v = v.m_82520_(look.f_82479_ * d / lookH, d, look.f_82481_ * d / lookH);
        }
        if (pitch < 0.0F && lookH > 0.0) {
            double d = speedH * -Math.sin(pitch) * 0.04;
            v = v.m_82520_(-look.f_82479_ * d / lookH, d * 3.2, -look.f_82481_ * d / lookH);
        }
        if (lookH > 0.0) v = v.m_82520_((look.f_82479_ / lookH * speedH - v.f_82479_) * 0.1, 0.0, (look.f_82481_ / lookH * speedH - v.f_82481_) * 0.1);
        m_20334_(v.f_82479_ * 0.99F, v.f_82480_ * 0.98F, v.f_82481_ * 0.99F);
        m_6478_(MoverType.SELF, m_20184_());
        if (f_19862_ && !m_9236_().f_46443_) {
            float hurt = (float) ((speedH - m_20184_().m_165924_()) * 10.0 - 3.0);
            if (hurt > 0.0F) m_6469_(m_269291_().m_269515_(), hurt);
        }
        if (m_20096_() && !m_9236_().f_46443_) m_20115_(FLAG_FALL_FLYING, false);
    }

    // jumpFromGround
    protected void m_6135_() {
        MobEffectInstance boost = m_21124_(MobEffects.f_19603_);
        float power = 0.42F + (boost != null ? 0.1F * (boost.m_19564_() + 1) : 0.0F);
        Vec3 v = m_20184_();
        // A sprinting jump gets no forward push and no Forge jump event is posted, unlike
        // Minecraft, which adds 0.2 along the facing direction.
        m_20334_(v.f_82479_, power, v.f_82481_);
        f_19812_ = true;
    }

    public void m_6862_(boolean jumping) { this.f_20899_ = jumping; }

    // tickHeadTurn: the body turns toward where the entity goes, never more than 75 degrees from the head.
    protected float m_5632_(float bodyTarget, float walked) {
        f_20883_ += Mth.m_14177_(bodyTarget - f_20883_) * 0.3F;
        float off = Mth.m_14177_(m_146908_() - f_20883_);
        off = Math.max(-75.0F, Math.min(75.0F, off));
        f_20883_ = m_146908_() - off;
        if (off * off > 2500.0F) f_20883_ += off * 0.2F;
        return walked;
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
        // No heal event is posted here, unlike Forge, where LivingHealEvent may change or cancel
        // the amount.
        float current = m_21223_();
        if (current > 0.0F) m_21153_(current + amount);
    }

    public float m_6103_() { return absorptionAmount; }

    public void m_7911_(float amount) { this.absorptionAmount = Math.max(0.0F, amount); }

    public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); }

    public float m_6113_() { return speed; }

    public void m_7910_(float speed) { this.speed = speed; }

    // Equipment changes swap the items' attribute modifiers, as the host does each tick.
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack now = m_6844_(slot);
            ItemStack before = lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
            if (ItemStack.m_41728_(before, now)) continue;
            if (!before.m_41619_()) attributes.m_22178_(before.m_41638_(slot));
            // No equipment change event is posted and no equipment packet goes to watching
            // clients, unlike Forge and Minecraft.
            if (!now.m_41619_()) attributes.m_22161_(now.m_41638_(slot));
            lastEquipment.put(slot, now.m_41619_() ? ItemStack.f_41583_ : now.m_41777_());
        }
    }

    // --- effects ---

    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }

    @Nullable
    public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); }

    public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }

    public boolean m_7292_(MobEffectInstance effect) { return m_147207_(effect, null); }

    public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) {
        // No MobEffectEvent.Added is posted for a new or updated effect, unlike Forge.
        if (!m_7301_(effect)) return false;
        MobEffectInstance old = activeEffects.get(effect.m_19544_());
        if (old == null) {
            activeEffects.put(effect.m_19544_(), effect);
            if (!m_9236_().f_46443_) effect.m_19544_().m_6386_(this, attributes, effect.m_19564_());
            return true;
        }
        if (old.m_19558_(effect)) {
            effectUpdated(old);
            return true;
        }
        return false;
    }

    private void effectUpdated(MobEffectInstance effect) {
        if (m_9236_().f_46443_) return;
        MobEffect e = effect.m_19544_();
        e.m_6385_(this, attributes, effect.m_19564_());
        e.m_6386_(this, attributes, effect.m_19564_());
    }

    private void effectRemoved(MobEffectInstance effect) {
        if (!m_9236_().f_46443_) effect.m_19544_().m_6385_(this, attributes, effect.m_19564_());
    }

    public boolean m_21195_(MobEffect effect) {
        // No cancellable MobEffectEvent.Remove is posted here or in the clearing below, unlike
        // Forge, whose listeners can keep an effect.
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed == null) return false;
        effectRemoved(removed);
        return true;
    }

    public boolean m_21219_() {
        if (m_9236_().f_46443_) return false;
        List<MobEffectInstance> all = new ArrayList<>(activeEffects.values());
        activeEffects.clear();
        all.forEach(this::effectRemoved);
        return !all.isEmpty();
    }

    /**
     * Every effect is accepted here, unlike Minecraft, where undead mobs refuse regeneration and
     * poison and Forge's Applicable event can decide.
     */
    public boolean m_7301_(MobEffectInstance effect) { return true; }

    // Each effect applies itself on its cadence and counts down; an expired one fires Forge's
    // Expired event and is removed with its modifiers.
    private void tickEffects() {
        for (MobEffectInstance effect : new ArrayList<>(activeEffects.values())) {
            if (activeEffects.get(effect.m_19544_()) != effect) continue;
            if (!effect.m_19552_(this, () -> effectUpdated(effect))) {
                if (!m_9236_().f_46443_ && activeEffects.get(effect.m_19544_()) == effect) {
                    MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, effect));
                    if (activeEffects.remove(effect.m_19544_(), effect)) effectRemoved(effect);
                }
            }
        }
    }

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

    public boolean m_6117_() { return !useItem.m_41619_(); }

    // startUsingItem
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (!stack.m_41619_() && !m_6117_()) {
            // Forge's item-use Start event is not posted, so nothing can change this duration
            // here; the use Tick, Stop and Finish events are not posted below either.
            int duration = stack.m_41720_().m_8105_(stack);
            if (duration <= 0) return;
            this.useItem = stack;
            this.useItemRemaining = duration;
            this.usedItemHand = hand;
        }
    }

    // Per tick while the item is held up: the item's use tick, and finishing when the time is out.
    private void updatingUsingItem() {
        if (!m_6117_()) return;
        ItemStack inHand = m_21120_(usedItemHand);
        if (inHand.m_41619_() || inHand.m_41720_() != useItem.m_41720_()) {
            m_5810_();
            return;
        }
        useItem = inHand;
        if (useItemRemaining > 0) useItem.m_41720_().m_5929_(m_9236_(), this, useItem, useItemRemaining);
        if (--useItemRemaining == 0 && !m_9236_().f_46443_) m_8095_();
    }

    // completeUsingItem: finishUsingItem and its result in hand.
    protected void m_8095_() {
        if (!m_6117_()) return;
        InteractionHand hand = usedItemHand;
        if (m_21120_(hand) != useItem) {
            m_21253_();
            return;
        }
        ItemStack result = useItem.m_41720_().m_5922_(useItem, m_9236_(), this);
        if (result != useItem) m_21008_(hand, result);
        m_5810_();
    }

    // eat: the food's effects (each by its chance), and one is gone unless a creative player ate it.
    public ItemStack m_5584_(Level level, ItemStack stack) {
        net.minecraft.world.food.FoodProperties food = stack.m_41720_().m_41473_();
        if (food == null) return stack;
        if (!level.f_46443_) {
            for (net.minecraft.world.food.FoodProperties.Effect effect : food.effects()) {
                if (f_19796_.m_188501_() < effect.probability()) m_7292_(effect.effect().get());
            }
        }
        if (!(this instanceof Player player) || !player.m_150110_().f_35937_) stack.m_41774_(1);
        return stack;
    }

    // releaseUsingItem: letting go before the time is out.
    public void m_21253_() {
        if (!useItem.m_41619_()) useItem.m_41720_().m_5551_(useItem, m_9236_(), this, useItemRemaining);
        m_5810_();
    }

    public void m_5810_() {
        useItem = ItemStack.f_41583_;
        useItemRemaining = 0;
    }

    public int m_21252_() {
        return m_6117_() ? useItem.m_41720_().m_8105_(useItem) - useItemRemaining : 0;
    }

    // isBlocking: an item that can block (Forge's SHIELD_BLOCK action), raised for 5 ticks or more.
    public boolean m_21254_() {
        if (!m_6117_()) return false;
        Item item = useItem.m_41720_();
        return item.canPerformAction(useItem, net.minecraftforge.common.ToolActions.SHIELD_BLOCK)
                && item.m_8105_(useItem) - useItemRemaining >= 5;
    }

    // hurtCurrentlyUsedShield: the raised shield wears (players).
    protected void m_7909_(float amount) { }

    // blockUsingShield: the attacker who struck the shield is pushed back.
    protected void m_6728_(LivingEntity attacker) {
        attacker.m_6731_(this);
    }

    // blockedByShield
    protected void m_6731_(LivingEntity defender) {
        m_147240_(0.5, defender.m_20185_() - m_20185_(), defender.m_20189_() - m_20189_());
    }

    // Shields turn a blow from the front while raised, unless the damage type passes shields.
    private boolean isDamageSourceBlocked(DamageSource source) {
        // An arrow with a pierce level still meets the shield here, unlike Minecraft, which lets
        // piercing arrows pass a raised shield.
        if (!m_21254_() || source.m_269533_(BYPASSES_SHIELD)) return false;
        Vec3 from = source.m_7270_();
        if (from == null) return false;
        Vec3 look = m_20252_(1.0F);
        Vec3 to = from.m_82546_(m_20182_()).m_82490_(-1).m_82541_();
        return new Vec3(to.f_82479_, 0.0, to.f_82481_).m_82526_(look) < 0.0;
    }

    public void m_6674_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (!stack.m_41619_() && stack.m_41720_().onEntitySwing(stack, this)) return;
        // The swing always lasts 6 ticks and no swing packet goes out, unlike Minecraft, where
        // haste and mining fatigue change the length and the server shows the swing to others.
        if (!swinging || swingTime >= 3 || swingTime < 0) {
            swingTime = -1;
            swinging = true;
            swingingArm = hand;
        }
    }

    // updateSwingTime
    protected void m_21203_() {
        if (swinging) {
            if (++swingTime >= 6) {
                swingTime = 0;
                swinging = false;
            }
        } else {
            swingTime = 0;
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

    // setSprinting: sprinting adds 30% to the movement speed.
    @Override
    public void m_6858_(boolean sprinting) {
        super.m_6858_(sprinting);
        AttributeInstance speed = m_21051_(Attributes.f_22279_);
        if (speed == null) return;
        speed.m_22120_(SPRINT_ID);
        if (sprinting) speed.m_22118_(new AttributeModifier(SPRINT_ID, "Sprinting speed boost", 0.3F, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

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

    // getLastHurtByMobTimestamp
    public int m_21213_() { return lastHurtByMobTimestamp; }

    public void m_6703_(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = f_19797_;
    }

    public void m_21335_(Entity target) {
        this.lastHurtMob = target instanceof LivingEntity l ? l : null;
    }

    @Nullable
    public DamageSource m_21225_() { return lastDamageSource; }

    // hurt: Forge's attack event, invulnerability (20 ticks; in the first half only the excess of a
    // bigger blow lands), shields, then actuallyHurt; knockback from the causing entity; death.
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (!ForgeHooks.onLivingAttack(this, source, amount)) return false;
        if (m_6673_(source) || m_9236_().f_46443_ || m_21224_()) return false;
        if (source.m_269533_(DamageTypeTags.f_268745_) && m_21023_(MobEffects.f_19607_)) return false;
        // Nothing here wakes a sleeper, cuts a falling block's damage for a worn helmet or plays
        // hurt and death sounds, unlike Minecraft's hurt.
        boolean shielded = false;
        if (amount > 0.0F && isDamageSourceBlocked(source)) {
            m_7909_(amount);
            amount = 0.0F;
            if (!source.m_269533_(DamageTypeTags.f_268524_) && source.m_7640_() instanceof LivingEntity direct) m_6728_(direct);
            shielded = true;
        }
        boolean fresh = true;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            m_6475_(source, amount - lastHurt);
            lastHurt = amount;
            fresh = false;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            m_6475_(source, amount);
            f_20917_ = 10;
            f_20916_ = f_20917_;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living && !source.m_269533_(NO_ANGER)) m_6703_(living);
        // A tamed wolf's hit gives its owner no player credit here, unlike Minecraft, which sets
        // the 100-tick player time for it too.
        if (attacker instanceof Player player) {
            lastHurtByPlayerTime = 100;
            lastHurtByPlayer = player;
        }
        if (fresh) {
            m_9236_().m_7605_(this, shielded ? (byte) 29 : (byte) 2);
            if (!source.m_269533_(NO_IMPACT) && !shielded) f_19864_ = true;
            if (attacker != null && !source.m_269533_(IS_EXPLOSION)) {
                double dx = attacker.m_20185_() - m_20185_();
                double dz = attacker.m_20189_() - m_20189_();
                while (dx * dx + dz * dz < 1.0E-4) {
                    dx = (Math.random() - Math.random()) * 0.01;
                    dz = (Math.random() - Math.random()) * 0.01;
                }
                m_147240_(0.4F, dx, dz);
            }
        }
        if (m_21224_() && !checkTotemDeathProtection(source)) m_6667_(source);
        boolean landed = !shielded || amount > 0.0F;
        if (landed) {
            lastDamageSource = source;
            lastDamageStamp = m_9236_().m_46467_();
        }
        return landed;
    }

    // A totem of undying in either hand takes the killing blow (not one that passes invulnerability).
    private boolean checkTotemDeathProtection(DamageSource source) {
        if (source.m_269533_(DamageTypeTags.f_268738_)) return false;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = m_21120_(hand);
            // Forge's LivingUseTotemEvent is not posted, so no listener can refuse the totem here.
            if (stack.m_150930_(Items.f_42747_)) {
                stack.m_41774_(1);
                m_21153_(1.0F);
                m_21219_();
                m_7292_(new MobEffectInstance(MobEffects.f_19605_, 900, 1));
                m_7292_(new MobEffectInstance(MobEffects.f_19617_, 100, 1));
                m_7292_(new MobEffectInstance(MobEffects.f_19607_, 800, 0));
                m_9236_().m_7605_(this, (byte) 35);
                return true;
            }
        }
        return false;
    }

    // actuallyHurt: LivingHurtEvent, armour, resistance and protection, absorption, LivingDamageEvent.
    protected void m_6475_(DamageSource source, float amount) {
        if (m_6673_(source)) return;
        amount = ForgeHooks.onLivingHurt(this, source, amount);
        if (amount <= 0.0F) return;
        amount = m_21161_(source, amount);
        amount = m_6515_(source, amount);
        float left = Math.max(amount - m_6103_(), 0.0F);
        m_7911_(m_6103_() - (amount - left));
        left = ForgeHooks.onLivingDamage(this, source, left);
        if (left != 0.0F) m_21153_(m_21223_() - left);
    }

    // getDamageAfterArmorAbsorb
    protected float m_21161_(DamageSource source, float amount) {
        if (source.m_269533_(BYPASSES_ARMOR)) return amount;
        m_6472_(source, amount);
        return CombatRules.m_19272_(amount, (float) m_21230_(), (float) m_21133_(Attributes.f_22285_));
    }

    // getDamageAfterMagicAbsorb: the resistance effect, then protection enchantments.
    protected float m_6515_(DamageSource source, float amount) {
        if (source.m_269533_(BYPASSES_EFFECTS)) return amount;
        MobEffectInstance resistance = m_21124_(MobEffects.f_19606_);
        if (resistance != null && !source.m_269533_(BYPASSES_RESISTANCE)) {
            int cut = (resistance.m_19564_() + 1) * 5;
            amount = Math.max(amount * (25 - cut) / 25.0F, 0.0F);
        }
        if (amount <= 0.0F) return 0.0F;
        if (source.m_269533_(BYPASSES_ENCHANTMENTS)) return amount;
        int protection = EnchantmentHelper.m_44856_(m_6168_(), source);
        return protection > 0 ? CombatRules.m_19269_(amount, protection) : amount;
    }

    // hurtArmor: worn armour loses durability (players).
    protected void m_6472_(DamageSource source, float amount) { }

    // die: Forge's death event, then the death itself, and on a server the drops.
    public void m_6667_(DamageSource source) {
        if (ForgeHooks.onLivingDeath(this, source)) return;
        if (m_213877_() || f_20890_) return;
        f_20890_ = true;
        lastDamageSource = source;
        // The killer gets no kill score, its killedEntity hook is not asked, and no wither rose is
        // placed, unlike Minecraft's die.
        if (!m_9236_().f_46443_) {
            m_6668_(source);
            m_9236_().m_7605_(this, (byte) 3);
        }
        m_20124_(Pose.DYING);
    }

    // getKillCredit: the player who struck last, else the mob.
    @Nullable
    public LivingEntity m_21232_() {
        return lastHurtByPlayer != null ? lastHurtByPlayer : lastHurtByMob;
    }

    // dropAllDeathLoot: the loot table, the equipment, the experience.
    protected void m_6668_(DamageSource source) {
        // The doMobLoot game rule, looting and Forge's LivingDropsEvent play no part here, and no
        // custom death loot drops, unlike Minecraft and Forge, which gather the drops for that
        // event first.
        if (m_6125_()) m_7625_(source, lastHurtByPlayerTime > 0);
        m_5907_();
        m_21226_();
    }

    // dropFromLootTable: the entity's loot table (data/<ns>/loot_tables/entities/<id>.json), if one is loaded.
    protected void m_7625_(DamageSource source, boolean hitByPlayer) {
        net.minecraft.server.level.ServerLevel level = (net.minecraft.server.level.ServerLevel) m_9236_();
        net.minecraft.world.level.storage.loot.LootTable table = level.m_7654_().m_278653_().m_278676_(m_5743_());
        for (ItemStack stack : table.getRandomItems(new net.minecraft.world.level.storage.loot.LootParams(level, m_20182_(), this,
                null, null, null), f_19796_)) {
            m_19983_(stack);
        }
    }

    // getLootTable
    public ResourceLocation m_5743_() { return m_6095_().m_20677_(); }

    // dropEquipment: what the entity carries and drops on death (players: the inventory).
    protected void m_5907_() { }

    // dropExperience: to players who struck it (or always, for those that always drop).
    protected void m_21226_() {
        // Neither the doMobLoot game rule nor Forge's experience drop event is checked here,
        // unlike Minecraft and Forge.
        if (m_6124_() || lastHurtByPlayerTime > 0 && m_6149_()) {
            int reward = m_213860_();
            if (reward > 0) net.minecraft.world.entity.ExperienceOrb.m_147082_((net.minecraft.server.level.ServerLevel) m_9236_(), m_20182_(), reward);
        }
    }

    // getExperienceReward
    public int m_213860_() { return 0; }

    // shouldDropExperience
    protected boolean m_6149_() { return true; }

    // isAlwaysExperienceDropper
    protected boolean m_6124_() { return false; }

    public void m_147240_(double strength, double x, double z) {
        LivingKnockBackEvent event = ForgeHooks.onLivingKnockBack(this, (float) strength, x, z);
        if (event.isCanceled()) return;
        strength = event.getStrength() * (1.0 - m_21133_(Attributes.f_22278_));
        x = event.getRatioX();
        z = event.getRatioZ();
        if (strength <= 0.0) return;
        f_19812_ = true;
        double len = Math.sqrt(x * x + z * z);
        double nx = len < 1.0E-4 ? 0.0 : x / len * strength;
        double nz = len < 1.0E-4 ? 0.0 : z / len * strength;
        Vec3 v = m_20184_();
        m_20334_(v.f_82479_ / 2.0 - nx, m_20096_() ? Math.min(0.4, v.f_82480_ / 2.0 + strength) : v.f_82480_, v.f_82481_ / 2.0 - nz);
    }

    // causeFallDamage: three blocks are free, jump boost adds to them.
    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        // Forge's LivingFallEvent is not posted and fall-damage-immune entity types are not
        // exempt, unlike Minecraft and Forge.
        MobEffectInstance boost = m_21124_(MobEffects.f_19603_);
        float free = 3.0F + (boost == null ? 0.0F : boost.m_19564_() + 1);
        int damage = (int) Math.ceil((distance - free) * multiplier);
        if (damage <= 0) return false;
        m_6469_(source, (float) damage);
        return true;
    }

    /**
     * Empty here, unlike Minecraft, where this pushes the given entity away from this one.
     */
    protected void m_7324_(Entity entity) { }

    /**
     * Empty here, so living entities never push one another at the end of aiStep, unlike
     * Minecraft.
     */
    protected void m_6138_() { }

    protected boolean m_6125_() { return true; }

    /**
     * Null here and for the death sound below, unlike Minecraft, where a living entity falls back
     * to the generic hurt and death sounds.
     */
    @Nullable
    protected SoundEvent m_7975_(DamageSource source) { return null; }

    @Nullable
    protected SoundEvent m_5592_() { return null; }
}
