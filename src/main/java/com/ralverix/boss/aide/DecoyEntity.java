package com.ralverix.boss.aide;

import com.ralverix.anim.Rig;
import com.ralverix.arena.ArenaTransient;
import com.ralverix.boss.AbstractGodBoss;
import com.ralverix.registry.ModEntities;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A boss-aligned double that wears the owner's rig. It has no goals of its own: each tick it turns
 * to face the nearest opponent and, every {@link #period} ticks, reports a strike to the owner via
 * {@link DecoyOwner}. Only participating players can damage it. The owner creates it with
 * {@link #spawn}; {@code life} caps how long it can exist.
 */
public class DecoyEntity extends Mob implements ArenaTransient {

    /**
     * Empty until spawn copies the owner's rig name.
     */
    private static final EntityDataAccessor<String> DATA_RIG =
            SynchedEntityData.m_135353_(DecoyEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> DATA_GROUPS =
            SynchedEntityData.m_135353_(DecoyEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_SCALE =
            SynchedEntityData.m_135353_(DecoyEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_CLIP =
            SynchedEntityData.m_135353_(DecoyEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Bumped on every playClip, so replaying the same clip id still changes synced state.
     */
    private static final EntityDataAccessor<Integer> DATA_CLIP_SEQ =
            SynchedEntityData.m_135353_(DecoyEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_IDLE =
            SynchedEntityData.m_135353_(DecoyEntity.class, EntityDataSerializers.f_135028_);

    /** Receives decoy events. */
    public interface DecoyOwner {
        void decoyStrike(DecoyEntity decoy, @Nullable LivingEntity target);
        void decoyDefeated(DecoyEntity decoy, @Nullable Player by);
    }

    private int ownerId = -1;
    private int clipSeq;
    /**
     * Starts at -firstStrikeIn and counts up to period. A strike fires when it reaches period, and
     * it then resets to 0.
     */
    private int timer;
    /** Hard lifetime cap, ticks. */
    private int life = 1200;
    /** Ticks between strikes; the attack animation leads the strike by {@link #windup}. */
    public int period = 56;
    /**
     * With the defaults, the attack clip fires at timer 40, 16 ticks before the strike at 56.
     */
    public int windup = 16;
    /** Clip id fired during the windup; {@code -1} = none. Set by {@link #spawn}. */
    public int attackClip = -1;
    /** Caller tag (e.g. a player slot). */
    public int slot;

    public DecoyEntity(EntityType<? extends DecoyEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 0;
        this.m_21530_(); // never despawns on its own
    }

    /** Default attributes for the decoy type. */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 40.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22279_, 0.0D) // a decoy never walks
                .m_22268_(Attributes.f_22277_, 48.0D);
    }

    /**
     * Spawns a decoy wearing {@code owner}'s rig.
     *
     * @param idleClip the owner-rig clip it idles on
     * @param attackClip a second owner-rig clip fired {@code windup} ticks before each strike
     * @param firstStrikeIn ticks until the first strike — desync a pair by offsetting these
     */
    public static DecoyEntity spawn(AbstractGodBoss owner, Vec3 at, float yaw, float health,
                                    int groups, String idleClip, String attackClip, int firstStrikeIn) {
        DecoyEntity d = ModEntities.DECOY.get().m_20615_(owner.m_9236_());
        if (d == null) throw new IllegalStateException("decoy type is not registered");
        Rig rig = owner.rig();
        d.ownerId = owner.m_19879_();
        d.f_19804_.m_135381_(DATA_RIG, rig.name);
        d.f_19804_.m_135381_(DATA_GROUPS, groups);
        d.f_19804_.m_135381_(DATA_SCALE, 1f);
        d.f_19804_.m_135381_(DATA_IDLE, rig.clipId(idleClip));
        d.attackClip = rig.clipId(attackClip);

        AttributeInstance max = d.m_21051_(Attributes.f_22276_);
        if (max != null) max.m_22100_(Math.max(1f, health));
        // Runs after the base value change so the value read back reflects it.
        d.m_21153_(d.m_21233_());

        d.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0f);
        d.f_20883_ = yaw;
        d.f_20885_ = yaw;
        // The first strike lands firstStrikeIn + period ticks after spawn. Example: 20 + 56 = 76.
        // Later strikes come every period ticks, so a pair keeps the offset between them.
        d.timer = -firstStrikeIn;
        owner.m_9236_().m_7967_(d);
        return d;
    }

    // ==================================================================
    //  Synced state
    // ==================================================================

    @Override
    protected void m_8097_() {
        // super first, because the Mob data must be defined before these keys.
        super.m_8097_();
        f_19804_.m_135372_(DATA_RIG, "");
        f_19804_.m_135372_(DATA_GROUPS, -1);
        f_19804_.m_135372_(DATA_SCALE, 1f);
        f_19804_.m_135372_(DATA_CLIP, -1);
        f_19804_.m_135372_(DATA_CLIP_SEQ, 0);
        f_19804_.m_135372_(DATA_IDLE, 0);
    }

    public String rigName() { return f_19804_.m_135370_(DATA_RIG); }
    public int groups() { return f_19804_.m_135370_(DATA_GROUPS); }
    public float modelScale() { return f_19804_.m_135370_(DATA_SCALE); }
    public int clipId() { return f_19804_.m_135370_(DATA_CLIP); }
    public int clipSeq() { return f_19804_.m_135370_(DATA_CLIP_SEQ); }
    public int idleClip() { return f_19804_.m_135370_(DATA_IDLE); }

    @Nullable
    public AbstractGodBoss owner() {
        Entity e = m_9236_().m_6815_(ownerId);
        return (e instanceof AbstractGodBoss b && b.m_6084_()) ? b : null;
    }

    /**
     * The sequence number changes even when the id repeats, so the same clip can be played twice
     * in a row.
     */
    private void playClip(int id) {
        f_19804_.m_135381_(DATA_CLIP, id);
        f_19804_.m_135381_(DATA_CLIP_SEQ, ++clipSeq);
    }

    // ==================================================================
    //  AI
    // ==================================================================

    // No goals: each tick the decoy faces the nearest opponent and reports a strike to the owner
    // every period ticks.

    @Override
    protected void m_8099_() {
        // deliberately empty
    }

    @Override
    protected void m_8024_() {
        AbstractGodBoss owner = owner();
        // Removed without any DecoyOwner callback when the owner is gone, life runs out, or the
        // owner is DYING or DORMANT.
        if (owner == null || --life <= 0
                || owner.getState() == AbstractGodBoss.State.DYING
                || owner.getState() == AbstractGodBoss.State.DORMANT) {
            m_146870_();
            return;
        }

        LivingEntity target = null;
        double best = Double.MAX_VALUE;
        // Picks the smallest m_20280_ value. On a tie, the first opponent in the list is kept.
        for (LivingEntity p : owner.opponents()) {
            double d = p.m_20280_(this);
            if (d < best) { best = d; target = p; }
        }
        if (target != null) {
            double dx = target.m_20185_() - m_20185_();
            double dz = target.m_20189_() - m_20189_();
            // 57.2957763671875 is 180/π, turning the angle into degrees. The -90 aligns it with
            // entity yaw.
            float want = (float) (Mth.m_14136_(dz, dx) * 57.2957763671875D) - 90f;
            // Steps toward want by at most 12 per tick instead of snapping.
            float yaw = Mth.m_14148_(m_146908_(), want, 12f);
            m_146922_(yaw);
            // Body and head yaw are set with the main yaw so the rig faces the same way.
            this.f_20883_ = yaw;
            this.f_20885_ = yaw;
        }

        timer++;
        // Equality makes the clip fire once per cycle. It is skipped when attackClip is negative.
        if (timer == period - windup && attackClip >= 0) {
            playClip(attackClip);
        }
        if (timer >= period) {
            timer = 0;
            // target is null when the owner has no opponents. The owner still gets the strike.
            if (owner instanceof DecoyOwner decoyOwner) decoyOwner.decoyStrike(this, target);
        }
    }

    // ==================================================================
    //  Damage
    // ==================================================================

    /**
     * Hits from participating players (or entities they own), and sources carrying the tag checked
     * below, reach the normal damage path. Anything else has no effect.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_) return false;
        // Sources with this tag skip the player and participant checks.
        if (source.m_269533_(DamageTypeTags.f_268738_)) {
            return super.m_6469_(source, amount);
        }
        Entity attacker = source.m_7639_();
        // Entities owned by a player count as that player.
        Player player = attacker instanceof Player p ? p
                : attacker instanceof OwnableEntity oe && oe.m_269323_() instanceof Player p2 ? p2 : null;
        AbstractGodBoss owner = owner();
        // With no host, any player may damage the decoy.
        if (player != null && owner != null
                && (owner.host() == null || owner.host().isParticipant(player))) {
            return super.m_6469_(source, amount);
        }
        return false;
    }

    /** On the server, a death notifies the owner and removes the decoy instead of the usual death handling. */
    @Override
    public void m_6667_(DamageSource source) {
        // Client-side deaths, and those where m_213877_ is already true, take the default path.
        if (m_9236_().f_46443_ || m_213877_()) {
            super.m_6667_(source);
            return;
        }
        AbstractGodBoss owner = owner();
        // Only a direct player attacker is credited. A player's owned entity yields null here,
        // although it could deal the damage.
        Player by = source.m_7639_() instanceof Player p ? p : null;
        if (owner instanceof DecoyOwner decoyOwner) decoyOwner.decoyDefeated(this, by);
        m_146870_();
    }

    @Override
    public void m_147240_(double strength, double x, double z) {
        // decoys are never shoved
    }

    // ==================================================================
    //  Lifecycle floor
    // ==================================================================

    @Override
    public boolean m_6094_() { return false; }
    @Override protected void m_7324_(Entity entity) { }
    @Override protected void m_6138_() { }
    @Override public boolean m_7301_(MobEffectInstance effect) { return false; }
    @Override public boolean m_142535_(float fall, float damageMultiplier, DamageSource source) { return false; }
    @Override public boolean m_6785_(double distance) { return false; }
    @Override public void m_6043_() { }
    @Override public boolean m_142391_() { return false; }
    @Override
    public boolean m_6072_() { return false; }
    @Override
    protected boolean m_6125_() { return false; }
    @Override
    @Nullable
    protected SoundEvent m_7515_() { return null; }
    @Override
    @Nullable
    protected SoundEvent m_5592_() { return null; }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Only the default data is written, and none of the decoy's own fields. A loaded decoy
        // keeps ownerId -1.
        super.m_7380_(tag);
    }
}
