package com.ralverix.boss.aide;

import com.ralverix.arena.ArenaTransient;
import com.ralverix.boss.AbstractGodBoss;
import com.ralverix.registry.ModEntities;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * A charge orb / shield generator. In {@link #MODE_FUSE} it is a fused device with {@code health}
 * whose fuse counts down; in {@link #MODE_CHARGE} it is an inert object that gains charge when
 * players strike it and, once full, <em>opens</em> and shelters positions within its radius.
 *
 * <p>Use {@link #fuse} / {@link #charge} to create one; the owner is notified via {@link OrbOwner}.
 */
public class ChargeOrbEntity extends Entity implements ArenaTransient {

    /** Runs down a fuse; players must destroy it first. */
    public static final int MODE_FUSE = 0;
    /** Inert until struck; opens a safe-radius dome when charged. */
    public static final int MODE_CHARGE = 1;

    /**
     * Synced keys for the client. The factories set them after the entity is created, and m_8097_
     * gives each one its default.
     */
    private static final EntityDataAccessor<Integer> DATA_MODE =
            SynchedEntityData.m_135353_(ChargeOrbEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_STYLE =
            SynchedEntityData.m_135353_(ChargeOrbEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_FILL =
            SynchedEntityData.m_135353_(ChargeOrbEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(ChargeOrbEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_OPEN =
            SynchedEntityData.m_135353_(ChargeOrbEntity.class, EntityDataSerializers.f_135035_);

    /** Receives orb events. */
    public interface OrbOwner {
        void orbDestroyed(ChargeOrbEntity orb, @Nullable Player by);
        void orbExpired(ChargeOrbEntity orb);
        void orbCharged(ChargeOrbEntity orb);
    }

    /**
     * -1 until a factory sets it. owner() looks the boss up by this id on every call, so nothing
     * keeps a reference to the boss.
     */
    private int ownerId = -1;
    private float health = 30f;
    private float healthMax = 30f;
    private int fuse = 140;
    private int fuseTotal = 140;
    private float charge;
    private float chargeNeeded = 10f;

    /** Minimum/maximum charge each qualifying hit can add, and the divisor turning damage into charge. */
    public float chargeMin = 1f;
    /**
     * Example with chargeUnit 6, chargeMin 1 and chargeCap 3: a 12-damage hit adds 2 charge, a
     * 3-damage hit still adds 1, and a 30-damage hit adds only 3.
     */
    public float chargeCap = 3f;
    public float chargeUnit = 6f;

    /**
     * Default only. fuse sets fuseTicks + 40 and charge sets lifeTicks.
     */
    private int life = 1200;
    /** Caller tag. */
    public int slot;
    /** Hit-flash ticks, set on a hit and mirrored to clients via entity event 60. */
    public int hurtFlash;

    public ChargeOrbEntity(EntityType<? extends ChargeOrbEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true);
        this.f_19794_ = true;
    }

    // ==================================================================
    //  Spawning
    // ==================================================================

    /**
     * A device whose fuse runs out after {@code fuseTicks}, with a radius of {@code blastRadius}.
     * Players destroy it by dealing {@code health} damage before then. Its look is chosen by
     * {@code style}.
     */
    public static ChargeOrbEntity fuse(AbstractGodBoss owner, Vec3 at, int style,
                                       float health, int fuseTicks, float blastRadius) {
        ChargeOrbEntity o = ModEntities.CHARGE_ORB.get().m_20615_(owner.m_9236_());
        // m_20615_ can return null, and every later step needs the entity, so fail here.
        if (o == null) throw new IllegalStateException("charge orb type is not registered");
        o.ownerId = owner.m_19879_();
        o.f_19804_.m_135381_(DATA_MODE, MODE_FUSE);
        o.f_19804_.m_135381_(DATA_STYLE, style);
        o.f_19804_.m_135381_(DATA_RADIUS, blastRadius);
        // At least 1, so healthFraction never divides by zero.
        o.health = o.healthMax = Math.max(1f, health);
        // At least 1, so the fill division in m_8119_ never divides by zero.
        o.fuse = o.fuseTotal = Math.max(1, fuseTicks);
        // The extra 40 ticks mean the fuse reaches zero, and orbExpired fires, before the lifetime
        // removes the orb.
        o.life = fuseTicks + 40;
        o.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0f, 0f);
        owner.m_9236_().m_7967_(o);
        return o;
    }

    /**
     * A harmless device that opens a safe-radius dome once players have struck it enough to
     * charge it (see {@link #m_6469_}); {@link #chargeFor} gives a sane {@code needed}.
     */
    public static ChargeOrbEntity charge(AbstractGodBoss owner, Vec3 at, int style,
                                         float needed, int lifeTicks, float safeRadius) {
        ChargeOrbEntity o = ModEntities.CHARGE_ORB.get().m_20615_(owner.m_9236_());
        if (o == null) throw new IllegalStateException("charge orb type is not registered");
        o.ownerId = owner.m_19879_();
        o.f_19804_.m_135381_(DATA_MODE, MODE_CHARGE);
        o.f_19804_.m_135381_(DATA_STYLE, style);
        o.f_19804_.m_135381_(DATA_RADIUS, safeRadius);
        // At least 1, so charge / chargeNeeded stays finite.
        o.chargeNeeded = Math.max(1f, needed);
        // Not clamped. A lifeTicks of 1 or less removes the orb on its first server tick, without
        // any callback.
        o.life = lifeTicks;
        o.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0f, 0f);
        owner.m_9236_().m_7967_(o);
        return o;
    }

    /**
     * The {@code needed} total for a charge orb that scales with the whole party — {@code hitsEach}
     * strikes per player, scaled by {@code n^0.8} for {@code n} players and by the party's average
     * attack damage.
     *
     * @param hitsEach strikes per player at a typical mid-tier weapon
     */
    public static float chargeFor(List<ServerPlayer> players, float hitsEach) {
        int n = Math.max(1, players.size());
        double sum = 0;
        for (ServerPlayer p : players) {
            // Each player's value is clamped to 2..16, so one outlier can move the mean only so
            // far.
            sum += Mth.m_14008_(p.m_21133_(Attributes.f_22281_), 2.0, 16.0);
        }
        // An empty list acts as one player with mean 8, giving gear 1. The result is then exactly
        // hitsEach.
        double mean = players.isEmpty() ? 8.0 : sum / n;
        // higher average attack damage raises the total, weaker gear lowers it
        float gear = (float) Mth.m_14008_(mean / 8.0, 0.75, 1.5);
        // Example: 4 players at 10 attack each, hitsEach 3. That is 3 * 4^0.8 (about 3.03) * 1.25,
        // about 11.4. Gear saturates below a mean of 6 and above a mean of 12.
        return hitsEach * (float) Math.pow(n, 0.8) * gear;
    }

    // ==================================================================
    //  Synced state
    // ==================================================================

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_MODE, MODE_FUSE);
        f_19804_.m_135372_(DATA_STYLE, 0);
        f_19804_.m_135372_(DATA_FILL, 0f);
        f_19804_.m_135372_(DATA_RADIUS, 6f);
        f_19804_.m_135372_(DATA_OPEN, false);
    }

    public int mode() { return f_19804_.m_135370_(DATA_MODE); }
    public int style() { return f_19804_.m_135370_(DATA_STYLE); }
    /** 0→1: fuse burn-down for a fuse device, or charge gained for a charge device. */
    public float fill() { return f_19804_.m_135370_(DATA_FILL); }
    public float radius() { return f_19804_.m_135370_(DATA_RADIUS); }
    public boolean isOpen() { return f_19804_.m_135370_(DATA_OPEN); }
    /** Remaining durability, 0→1 — for destruction progress in mechanics. */
    public float healthFraction() { return Mth.m_14036_(health / healthMax, 0f, 1f); }

    @Nullable
    public AbstractGodBoss owner() {
        // Returns null when the id resolves to nothing or the boss is not alive. m_8119_ treats
        // that as a reason to remove the orb.
        Entity e = m_9236_().m_6815_(ownerId);
        return (e instanceof AbstractGodBoss b && b.m_6084_()) ? b : null;
    }

    /** Whether {@code p} is sheltered by this orb (only ever true once a charge orb has opened). */
    public boolean shelters(Vec3 p) {
        // The check is horizontal only, so Y is ignored. It compares squared values with no square
        // root, and the boundary counts as inside.
        if (!isOpen()) return false;
        double dx = p.f_82479_ - m_20185_();
        double dz = p.f_82481_ - m_20189_();
        double r = radius();
        return dx * dx + dz * dz <= r * r;
    }

    /** Charges a charge orb to full immediately. No-op on a fuse device. */
    public void forceCharge() {
        // This guard keeps orbCharged from firing a second time on an orb that is already open.
        if (mode() != MODE_CHARGE || isOpen()) return;
        charge = chargeNeeded;
        open();
    }

    private void open() {
        // Fill is forced to 1 even when charge overshot. The flags are set before the owner is
        // told, so orbCharged already sees isOpen() true.
        f_19804_.m_135381_(DATA_FILL, 1f);
        f_19804_.m_135381_(DATA_OPEN, true);
        if (owner() instanceof OrbOwner o) o.orbCharged(this);
    }

    // ==================================================================
    //  Lifecycle
    // ==================================================================

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Runs on both sides so the client's flash from event 60 also counts down.
        if (hurtFlash > 0) hurtFlash--;
        // Lifetime, fuse and callbacks run only on the server.
        if (m_9236_().f_46443_) return;

        AbstractGodBoss owner = owner();
        // Losing the owner, or running out of life, removes the orb with no OrbOwner callback.
        if (owner == null || --life <= 0) {
            m_146870_();
            return;
        }

        if (mode() == MODE_FUSE) {
            fuse--;
            // Example: fuseTotal 140 and fuse 105 after 35 ticks gives fill 0.25.
            f_19804_.m_135381_(DATA_FILL, 1f - fuse / (float) fuseTotal);
            if (fuse <= 0) {
                if (owner instanceof OrbOwner o) o.orbExpired(this);
                m_146870_();
            }
        }
    }

    // ==================================================================
    //  Damage
    // ==================================================================

    /**
     * Only hits from a player, or an entity owned by one, count, and only while the owner is alive
     * and the player takes part in its encounter. A fuse device loses health and is destroyed at
     * zero. A charge orb fills instead: each qualifying hit adds
     * {@code clamp(amount / chargeUnit, chargeMin, chargeCap)} to its charge, and opens once full.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Client calls, amounts of 0 or less, and orbs for which m_213877_ is true are all
        // ignored.
        if (m_9236_().f_46443_ || m_213877_() || amount <= 0) return false;
        Entity attacker = source.m_7639_();
        // Hits from an entity owned by a player are credited to that player.
        Player player = attacker instanceof Player p ? p
                : attacker instanceof OwnableEntity oe && oe.m_269323_() instanceof Player p2 ? p2 : null;
        AbstractGodBoss owner = owner();
        if (player == null || owner == null) return false;
        // non-participants can't affect the orb
        if (owner.host() != null && !owner.host().isParticipant(player)) return false;

        hurtFlash = 6;
        // Byte 60 must match m_7822_, which sets the same 6-tick flash on clients.
        m_9236_().m_7605_(this, (byte) 60);

        if (mode() == MODE_FUSE) {
            health -= amount;
            if (health <= 0f) {
                if (owner instanceof OrbOwner o) o.orbDestroyed(this, player);
                m_146870_();
            }
            // A hit that does not destroy the device still counts as handled.
            return true;
        }

        // CHARGE mode
        if (isOpen()) return false; // already open; further hits don't accumulate
        // Every qualifying hit adds at least chargeMin, however little damage it dealt.
        charge += Mth.m_14036_(amount / chargeUnit, chargeMin, chargeCap);
        // Clamped because the last hit can push charge past chargeNeeded.
        f_19804_.m_135381_(DATA_FILL, Mth.m_14036_(charge / chargeNeeded, 0f, 1f));
        if (charge >= chargeNeeded) open();
        return true;
    }

    @Override
    public void m_7822_(byte id) {
        // Only id 60 is handled here. Every other id goes to the default handling.
        if (id == (byte) 60) hurtFlash = 6;
        else super.m_7822_(id);
    }

    // ==================================================================
    //  Identity
    // ==================================================================

    @Override
    protected Component m_5677_() {
        // The key is the type's description id plus "." and the style, so each style needs its own
        // translation entry.
        return Component.m_237115_(m_6095_().m_20675_() + "." + style());
    }

    @Override public boolean m_6087_() { return !m_213877_(); }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_6097_() { return true; }
    @Override public ItemStack getPickedResult(HitResult target) { return ItemStack.f_41583_; }
    @Override public boolean m_142391_() { return false; }

    /**
     * Nothing is read or written. A loaded orb keeps its field defaults, including ownerId -1.
     */
    @Override protected void m_7378_(CompoundTag tag) { }
    @Override protected void m_7380_(CompoundTag tag) { }

    @Override
    public boolean m_6072_() { return false; }
    @Override
    public boolean m_6128_() { return true; }
    @Override
    public boolean m_6783_(double distance) { return distance < 160 * 160; }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // The Forge spawning packet lets the client create this custom entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
