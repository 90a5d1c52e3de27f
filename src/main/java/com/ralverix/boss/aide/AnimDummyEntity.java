package com.ralverix.boss.aide;

import com.ralverix.anim.Clip;
import com.ralverix.anim.Rig;
import com.ralverix.registry.ModEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * A {@link Rig}-animated body with no behaviour of its own. Rig, clip, speed and hold state are
 * synced data; the client advances the clip clock.
 */
public class AnimDummyEntity extends Entity {
    private static final EntityDataAccessor<String> RIG =
            SynchedEntityData.m_135353_(AnimDummyEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> CLIP =
            SynchedEntityData.m_135353_(AnimDummyEntity.class, EntityDataSerializers.f_135028_);
    /** Bumped by {@link #play} so the client restarts the clock even when the name repeats. */
    private static final EntityDataAccessor<Integer> SEQ =
            SynchedEntityData.m_135353_(AnimDummyEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> SPEED =
            SynchedEntityData.m_135353_(AnimDummyEntity.class, EntityDataSerializers.f_135029_);
    /** Hold clock at this many seconds ({@code >= 0}); {@code < 0} plays. */
    private static final EntityDataAccessor<Float> FREEZE =
            SynchedEntityData.m_135353_(AnimDummyEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> SCALE =
            SynchedEntityData.m_135353_(AnimDummyEntity.class, EntityDataSerializers.f_135029_);
    /** Bitmask of rig groups to draw ({@link #groups()}). */
    private static final EntityDataAccessor<Integer> GROUPS =
            SynchedEntityData.m_135353_(AnimDummyEntity.class, EntityDataSerializers.f_135028_);
    /** {@link #FLAG_OVERLAY} / {@link #FLAG_ALT}. */
    private static final EntityDataAccessor<Integer> FLAGS =
            SynchedEntityData.m_135353_(AnimDummyEntity.class, EntityDataSerializers.f_135028_);

    /** Render flag: draw as an overlay. */
    public static final int FLAG_OVERLAY = 1;
    /** Render flag: use the alternate variant. */
    public static final int FLAG_ALT = 2;

    /** Ticks a finished one-shot holds its last frame before restarting. */
    private static final int REST = 14;

    public float clock, clockO;
    private int seenSeq = -1;
    private int rest;

    public AnimDummyEntity(EntityType<? extends AnimDummyEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    /** Spawns a dummy playing {@code clip} on {@code rig}. */
    public static AnimDummyEntity spawn(ServerLevel level, Vec3 at, float yaw, String rig, String clip,
                                        float speed, float scale, int flags) {
        AnimDummyEntity e = new AnimDummyEntity(ModEntities.ANIM_DUMMY.get(), level);
        e.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0.0F);
        Rig r = Rig.get(rig);
        e.f_19804_.m_135381_(RIG, rig);
        // The clip name is turned into an id here through the rig, and only the id is synced.
        e.f_19804_.m_135381_(CLIP, r.clipId(clip));
        e.f_19804_.m_135381_(SPEED, speed);
        e.f_19804_.m_135381_(SCALE, scale);
        e.f_19804_.m_135381_(FLAGS, flags);
        level.m_7967_(e);
        return e;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(RIG, "");
        this.f_19804_.m_135372_(CLIP, 0);
        this.f_19804_.m_135372_(SEQ, 0);
        this.f_19804_.m_135372_(SPEED, 1.0F);
        // -1 means playing, not holding.
        this.f_19804_.m_135372_(FREEZE, -1.0F);
        this.f_19804_.m_135372_(SCALE, 1.0F);
        // -1 has every bit set, so all rig groups are drawn by default.
        this.f_19804_.m_135372_(GROUPS, -1);
        this.f_19804_.m_135372_(FLAGS, 0);
    }

    public String rigName() { return this.f_19804_.m_135370_(RIG); }
    public int clipId() { return this.f_19804_.m_135370_(CLIP); }
    public float speed() { return this.f_19804_.m_135370_(SPEED); }
    public float freeze() { return this.f_19804_.m_135370_(FREEZE); }
    public float modelScale() { return this.f_19804_.m_135370_(SCALE); }
    public int groups() { return this.f_19804_.m_135370_(GROUPS); }
    public int flags() { return this.f_19804_.m_135370_(FLAGS); }

    /** Swap the clip (restarts the clock, even for the same name). Server-side; syncs to tracking. */
    public void play(String clip, float speed) {
        // Looks the clip up on the current rig, so the rig must already be set.
        this.f_19804_.m_135381_(CLIP, Rig.get(rigName()).clipId(clip));
        this.f_19804_.m_135381_(SPEED, speed);
        this.f_19804_.m_135381_(FREEZE, -1.0F);
        // Only a change matters to the client. The counter may wrap on overflow and still differ.
        this.f_19804_.m_135381_(SEQ, this.f_19804_.m_135370_(SEQ) + 1);
    }

    /** Pin the clock at {@code seconds} (clamped to the clip) — a still frame. */
    public void hold(float seconds) { this.f_19804_.m_135381_(FREEZE, Math.max(0.0F, seconds)); }

    public void setSpeed(float speed) {
        this.f_19804_.m_135381_(SPEED, speed);
        // Changing speed also releases any hold.
        this.f_19804_.m_135381_(FREEZE, -1.0F);
    }

    public void setFlag(int flag, boolean on) {
        int f = flags();
        this.f_19804_.m_135381_(FLAGS, on ? f | flag : f & ~flag);
    }

    public void setGroups(int mask) { this.f_19804_.m_135381_(GROUPS, mask); }

    public void setModelScale(float scale) { this.f_19804_.m_135381_(SCALE, scale); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_) {
            // Server side: discard after 10 minutes.
            if (this.f_19797_ > 12000) m_146870_();
            return;
        }
        String rig = rigName();
        // The rig stays at its default until spawn sets it. A dummy without one never advances a
        // clock.
        if (rig.isEmpty()) return;
        Clip c = Rig.get(rig).clip(clipId());

        int seq = this.f_19804_.m_135370_(SEQ);
        // seenSeq starts at -1 while SEQ starts at 0, so the first client tick always resets the
        // clock.
        if (seq != this.seenSeq) { this.seenSeq = seq; this.clock = 0.0F; this.rest = 0; }

        float freeze = freeze();
        if (freeze >= 0.0F) {
            // Still frame, clamped to the clip length.
            this.clock = this.clockO = Math.min(freeze, c.length);
            return;
        }
        // The previous value is saved before advancing, so rendering can blend between the two.
        this.clockO = this.clock;
        if (this.rest > 0) {
            // Hold the last frame, then restart from zero.
            if (--this.rest == 0) this.clockO = this.clock = 0.0F;
            return;
        }
        // The clock is in seconds. Speed 1 adds 0.05 s per tick at 20 ticks per second.
        this.clock += speed() / 20.0F;
        if (this.clock >= c.length) {
            if (c.loop) {
                // Subtracting the length keeps the overshoot, so looping does not drift.
                this.clock -= c.length;
                // clockO is set one step behind the wrapped clock so the blend does not sweep back
                // through the whole clip.
                this.clockO = this.clock - speed() / 20.0F;
            } else {
                this.clock = c.length;
                // A one-shot clip clamps to its end and then holds for 14 ticks (0.7 s) before the
                // rest branch restarts it.
                this.rest = REST;
            }
        }
    }

    @Override
    public boolean m_6087_() { return false; }

    @Override
    public boolean m_6783_(double d) { return d < 96 * 96; }

    /**
     * No state is read from the tag, and none is written below, so rig, clip and flags only last
     * as synced data.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}

    @Override
    public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
