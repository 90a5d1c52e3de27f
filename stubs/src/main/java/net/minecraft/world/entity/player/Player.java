// Stand-in for Minecraft's net.minecraft.world.entity.player.Player (the host is not served here).
package net.minecraft.world.entity.player;

import javax.annotation.Nullable;
import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.stats.Stat;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;

public abstract class Player extends LivingEntity {
    // Forge: the key under getPersistentData() whose tag survives death.
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    private static final TagKey<DamageType> BYPASSES_INVULNERABILITY =
            TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", "bypasses_invulnerability"));

    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile gameProfile;
    private ItemStack lastItemInMainHand = ItemStack.f_41583_;
    public int f_36078_;
    public int f_36079_;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        // The player's UUID is its profile's, as the host's getOrCreatePlayerUUID gives it.
        if (profile.getId() != null) this.m_20084_(profile.getId());
        this.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_() + 1, pos.m_123343_() + 0.5D, yRot, 0.0F);
    }

    // getAddEntityPacket: a player comes into view by its own packet.
    @Override
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> m_5654_() {
        return new net.minecraft.network.protocol.game.ClientboundAddPlayerPacket(this);
    }

    @Override
    public abstract boolean m_5833_();

    public abstract boolean m_7500_();

    @Override
    protected float m_6380_(net.minecraft.world.entity.Pose pose, net.minecraft.world.entity.EntityDimensions dimensions) {
        return switch (pose) {
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> 0.4F;
            case CROUCHING -> 1.27F;
            default -> 1.62F;
        };
    }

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

    public GameProfile m_36316_() {
        return gameProfile;
    }

    // --- ticking ---

    // tick: Forge's player tick events around the living tick; food, attack strength and item
    // cooldowns count on.
    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        this.f_19794_ = this.m_5833_();
        if (this.m_5833_()) this.m_6853_(false);
        super.m_8119_();
        if (!this.m_9236_().f_46443_) this.foodData.m_38710_(this);
        this.f_20922_++;
        ItemStack main = this.m_21205_();
        if (!ItemStack.m_41728_(this.lastItemInMainHand, main)) {
            if (main.m_41720_() != this.lastItemInMainHand.m_41720_()) this.m_36334_();
            this.lastItemInMainHand = main.m_41619_() ? ItemStack.f_41583_ : main.m_41777_();
        }
        this.cooldowns.m_41518_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        this.m_7910_((float) this.m_21133_(Attributes.f_22279_));
        if (this.m_21223_() > 0.0F && !this.m_5833_()) {
            for (Entity e : this.m_9236_().m_6443_(Entity.class, this.m_20191_().m_82377_(1.0, 0.5, 1.0), e -> e != this)) {
                if (!e.m_213877_()) e.m_6123_(this);
            }
        }
    }

    @Override
    protected void m_6140_() {
        super.m_6140_();
        this.f_20885_ = this.m_146908_();
    }

    // A flying player keeps height: no gravity, and vertical speed fades.
    @Override
    public void m_7023_(Vec3 input) {
        // Unlike the host, which skips this for a passenger and adjusts a swimmer's vertical speed
        // first, any flying player keeps height here.
        if (this.abilities.f_35935_) {
            double dy = this.m_20184_().f_82480_;
            super.m_7023_(input);
            Vec3 v = this.m_20184_();
            this.m_20334_(v.f_82479_, dy * 0.6, v.f_82481_);
            this.m_183634_();
        } else {
            super.m_7023_(input);
        }
    }

    @Override
    protected float flyingSpeed() {
        if (this.abilities.f_35935_) return this.m_20142_() ? this.abilities.m_35942_() * 2.0F : this.abilities.m_35942_();
        return this.m_20142_() ? 0.025999999F : 0.02F;
    }

    // --- damage ---

    // hurt: Forge's attack event for players, abilities, the difficulty's scaling.
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (!ForgeHooks.onPlayerAttack(this, source, amount)) return false;
        if (this.m_6673_(source)) return false;
        if (this.abilities.f_35934_ && !source.m_269533_(BYPASSES_INVULNERABILITY)) return false;
        if (this.m_21224_()) return false;
        if (source.m_7986_()) {
            Difficulty difficulty = this.m_9236_().m_46791_();
            if (difficulty == Difficulty.PEACEFUL) amount = 0.0F;
            if (difficulty == Difficulty.EASY) amount = Math.min(amount / 2.0F + 1.0F, amount);
            if (difficulty == Difficulty.HARD) amount = amount * 3.0F / 2.0F;
        }
        return amount != 0.0F && super.m_6469_(source, amount);
    }

    @Override
    protected void m_6475_(DamageSource source, float amount) {
        float before = this.m_21223_();
        super.m_6475_(source, amount);
        if (this.m_21223_() != before) this.m_36399_(source.m_19377_());
    }

    @Override
    protected void m_6472_(DamageSource source, float amount) {
        this.inventory.m_150072_(source, amount, Inventory.f_150068_);
    }

    // hurtCurrentlyUsedShield: a blow of 3 or more takes 1 + its floor from the raised shield;
    // a shield worn through leaves the hand empty.
    @Override
    protected void m_7909_(float amount) {
        ItemStack shield = this.m_21211_();
        if (!shield.m_41720_().canPerformAction(shield, net.minecraftforge.common.ToolActions.SHIELD_BLOCK)) return;
        if (amount < 3.0F) return;
        InteractionHand hand = this.m_7655_();
        // Unlike the host, no Forge destroy-item event or shield-break sound follows a shield worn
        // through.
        shield.m_41622_(1 + Mth.m_14107_(amount), this, p -> p.m_21190_(hand));
        if (shield.m_41619_()) {
            this.m_21008_(hand, ItemStack.f_41583_);
            this.m_5810_();
        }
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

    /**
     * Unlike the host, no onEquipItem call (equip sound, game event) accompanies the change here.
     */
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

    /**
     * Fixed at RIGHT here; the host reads the player's synced main-arm option, which may be LEFT.
     */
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
        return this.m_7197_(stack, false, includeThrowerName);
    }

    // drop: thrown ahead along the look, or (dropping around, as on death) off in a random direction.
    @Nullable
    public ItemEntity m_7197_(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(this.m_9236_(), this.m_20185_(), this.m_20188_() - 0.3D, this.m_20189_(), stack);
        item.m_32010_(40);
        // Unlike the host, includeThrowerName sets no thrower here, and a forward throw gets no
        // random spread.
        if (dropAround) {
            float speed = this.f_19796_.m_188501_() * 0.5F, angle = this.f_19796_.m_188501_() * ((float) Math.PI * 2F);
            item.m_20334_(-Mth.m_14031_(angle) * speed, 0.2F, Mth.m_14089_(angle) * speed);
        } else {
            Vec3 look = this.m_20154_();
            item.m_20256_(new Vec3(look.f_82479_ * 0.3D, look.f_82480_ * 0.3D + 0.1D, look.f_82481_ * 0.3D));
        }
        return item;
    }

    // dropEquipment: the whole inventory falls (keepInventory is off, as by default).
    @Override
    protected void m_5907_() {
        // Unlike the host, items with Curse of Vanishing are dropped here rather than destroyed
        // first.
        if (!this.m_5833_()) this.inventory.m_36071_();
    }

    // A player always drops experience: 7 per level, at most 100.
    @Override
    protected boolean m_6124_() {
        return true;
    }

    @Override
    public int m_213860_() {
        return this.m_5833_() ? 0 : Math.min(this.f_36078_ * 7, 100);
    }

    // canEat: when hungry, or always for food that allows it (or a creative player).
    public boolean m_36391_(boolean ignoreHunger) {
        return this.abilities.f_35934_ || ignoreHunger || this.foodData.m_38721_();
    }

    // eat: the food fills the food bar, then the eating itself.
    @Override
    public ItemStack m_5584_(Level level, ItemStack stack) {
        this.foodData.eat(stack.m_41720_(), stack);
        if (this instanceof net.minecraft.server.level.ServerPlayer sp) net.minecraft.advancements.CriteriaTriggers.f_10592_.m_23682_(sp, stack);
        return super.m_5584_(level, stack);
    }

    // getProjectile: for a bow, arrows in either hand first, then the first in the inventory;
    // a creative player always has one.
    public ItemStack m_6298_(ItemStack weapon) {
        // Unlike the host, which serves any projectile weapon, a crossbow too, with its supported
        // ammo and Forge's projectile event, only a bow and arrows count here.
        if (!(weapon.m_41720_() instanceof net.minecraft.world.item.BowItem)) return ItemStack.f_41583_;
        if (this.m_21206_().m_41720_() instanceof net.minecraft.world.item.ArrowItem) return this.m_21206_();
        if (this.m_21205_().m_41720_() instanceof net.minecraft.world.item.ArrowItem) return this.m_21205_();
        for (int i = 0; i < this.inventory.m_6643_(); i++) {
            ItemStack stack = this.inventory.m_8020_(i);
            if (stack.m_41720_() instanceof net.minecraft.world.item.ArrowItem) return stack;
        }
        return this.abilities.f_35937_ ? new ItemStack(Items.f_42412_) : ItemStack.f_41583_;
    }

    public void m_36246_(Stat<?> stat) {
        // Statistics are counted by the server's stats store, which is not kept here.
    }

    // giveExperiencePoints: the total, and the level it reaches on the host's curve.
    public void m_6756_(int points) {
        // Unlike the host, which steps the level with a progress fraction and posts Forge's XP
        // change event, the level here is recomputed from the total alone.
        this.f_36079_ = Math.max(0, this.f_36079_ + points);
        int level = 0;
        for (int left = this.f_36079_; left >= xpNeededFor(level); level++) left -= xpNeededFor(level);
        this.f_36078_ = level;
    }

    // getXpNeededForNextLevel, at a given level
    private static int xpNeededFor(int level) {
        return level >= 30 ? 112 + (level - 30) * 9 : level >= 15 ? 37 + (level - 15) * 5 : 7 + level * 2;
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
        return Mth.m_14036_(((float) this.f_20922_ + adjust) / this.m_36333_(), 0.0F, 1.0F);
    }

    public void m_36334_() {
        this.f_20922_ = 0;
    }

    // attack: Forge's AttackEntityEvent, attack damage scaled by the charge (plus sharpness),
    // CriticalHitEvent, the hurt, knockback, the sword's sweep, the item's hurtEnemy.
    public void m_5706_(Entity target) {
        if (!ForgeHooks.onPlayerAttackTarget(this, target)) return;
        if (!target.m_6097_()) return;
        float damage = (float) this.m_21133_(Attributes.f_22281_);
        int sharpness = EnchantmentHelper.m_44843_(Enchantments.f_44977_, this.m_21205_());
        // Unlike the host, which also adds smite and bane of arthropods, and sharpness against
        // non-living targets, only sharpness on a living target counts here.
        float bonus = target instanceof LivingEntity && sharpness > 0 ? 0.5F * sharpness + 0.5F : 0.0F;
        float charge = this.m_36403_(0.5F);
        damage *= 0.2F + charge * charge * 0.8F;
        bonus *= charge;
        this.m_36334_();
        if (damage <= 0.0F && bonus <= 0.0F) return;
        boolean strong = charge > 0.9F;
        // Unlike the host, the Knockback enchantment adds nothing here; only a sprinting
        // full-charge hit knocks back.
        int knockback = 0;
        if (this.m_20142_() && strong) knockback++;
        // Unlike the host, climbing, being in water or being blind does not rule out a critical
        // here.
        boolean critical = strong && this.f_19789_ > 0.0F && !this.m_20096_() && !this.m_20159_()
                && target instanceof LivingEntity && !this.m_20142_();
        CriticalHitEvent hit = ForgeHooks.getCriticalHit(this, target, critical, critical ? 1.5F : 1.0F);
        if (hit != null) damage *= hit.getDamageModifier();
        damage += bonus;
        // Unlike the host, no check here that the player moved less than its speed this tick.
        boolean sweep = strong && hit == null && knockback == 0 && this.m_20096_()
                && this.m_21205_().m_41720_().canPerformAction(this.m_21205_(), net.minecraftforge.common.ToolActions.SWORD_SWEEP);
        if (target.m_6469_(this.m_269291_().m_269075_(this), damage)) {
            if (sweep) {
                // The sweep: 1 to each other living thing beside the target within reach, with a light knockback.
                double reach = this.m_21133_(net.minecraftforge.common.ForgeMod.ENTITY_REACH.get());
                float yaw = this.m_146908_() * ((float) Math.PI / 180F);
                // Unlike the host, where Sweeping Edge raises the 1 and only allies and marker
                // armour stands are spared, every armour stand is skipped here.
                for (LivingEntity other : this.m_9236_().m_6443_(LivingEntity.class, target.m_20191_().m_82377_(1.0, 0.25, 1.0),
                        e -> e != this && e != target && this.m_20280_(e) < reach * reach
                                && !(e instanceof net.minecraft.world.entity.decoration.ArmorStand))) {
                    other.m_147240_(0.4F, Mth.m_14031_(yaw), -Mth.m_14089_(yaw));
                    other.m_6469_(this.m_269291_().m_269075_(this), 1.0F);
                }
            }
            if (knockback > 0) {
                float yaw = this.m_146908_() * ((float) Math.PI / 180F);
                if (target instanceof LivingEntity living) {
                    living.m_147240_(knockback * 0.5F, Mth.m_14031_(yaw), -Mth.m_14089_(yaw));
                }
                Vec3 v = this.m_20184_();
                this.m_20334_(v.f_82479_ * 0.6, v.f_82480_, v.f_82481_ * 0.6);
                this.m_6858_(false);
            }
            this.m_21335_(target);
            ItemStack main = this.m_21205_();
            if (!this.m_9236_().f_46443_ && !main.m_41619_() && target instanceof LivingEntity living) {
                main.m_41720_().m_7579_(main, living, this);
                if (main.m_41619_()) this.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            }
            this.m_36399_(0.1F);
        }
    }

    public void m_36384_(boolean becauseOfAxe) {
        float chance = 0.25F + (becauseOfAxe ? 0.75F : 0.0F);
        if (this.f_19796_.m_188501_() < chance) {
            this.cooldowns.m_41524_(Items.f_42740_, 100);
            this.m_5810_();
            this.m_9236_().m_7605_(this, (byte) 30);
        }
    }

    public void m_36399_(float exhaustion) {
        if (!this.abilities.f_35934_ && !this.m_9236_().f_46443_) {
            this.foodData.m_38703_(exhaustion);
        }
    }

    // tryToStartFallFlying: in the air with a chest item that can glide.
    public boolean m_36319_() {
        // Unlike the host, water and Levitation do not prevent the glide here.
        if (this.m_20096_() || this.m_21255_() || this.m_20159_()) return false;
        ItemStack chest = this.m_6844_(EquipmentSlot.CHEST);
        if (!chest.m_41720_().canElytraFly(chest, this)) return false;
        this.m_36320_();
        return true;
    }

    public void m_36320_() {
        this.m_20115_(7, true);
    }

    public void m_36321_() {
        this.m_20115_(7, true);
        this.m_20115_(7, false);
    }
}
