// Stand-in for Minecraft's net.minecraft.world.entity.Entity (the host is not served here).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Entity implements CommandSource {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static final EntityDimensions FALLBACK_DIMENSIONS = EntityDimensions.m_20395_(0.6F, 1.8F);
    // Shared flag bits, as the host numbers them.
    private static final int FLAG_ONFIRE = 0;
    private static final int FLAG_SHIFT_KEY_DOWN = 1;
    private static final int FLAG_SPRINTING = 3;
    private static final int FLAG_SWIMMING = 4;
    private static final int FLAG_INVISIBLE = 5;
    private static final int FLAG_GLOWING = 6;

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;

    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    public double f_19790_;
    public double f_19791_;
    public double f_19792_;
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    public float f_19859_;
    public float f_19860_;
    private AABB bb;
    private EntityDimensions dimensions;
    private float eyeHeight;
    private Pose pose = Pose.STANDING;

    public boolean f_19862_;
    public boolean f_19863_;
    public boolean f_19864_;
    public boolean f_19794_;
    public boolean f_19811_;
    public boolean f_19812_;
    public float f_19789_;
    public int f_19797_;
    public int f_19802_;
    private boolean onGround;
    public boolean f_201939_;
    public boolean f_19803_ = true;
    private float maxUpStep;
    private int remainingFireTicks = -1;
    private byte sharedFlags;
    private boolean hasGlowingTag;
    private boolean invulnerable;
    private boolean noGravity;
    private boolean silent;
    @Nullable
    private Component customName;
    private boolean customNameVisible;
    @Nullable
    private Entity vehicle;
    @Nullable
    private RemovalReason removalReason;
    @Nullable
    private CompoundTag persistentData;

    /**
     * This stub fires no Forge EntityConstructing event and gathers no capabilities, both of which
     * Forge's Entity constructor does.
     */
    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type != null ? type.m_20680_() : FALLBACK_DIMENSIONS;
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.m_6034_(0.0, 0.0, 0.0);
        this.eyeHeight = m_6380_(pose, dimensions);
    }

    protected abstract void m_8097_();

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    public abstract Packet<ClientGamePacketListener> m_5654_();

    // --- identity ---

    public int m_19879_() { return id; }

    // setId: a client's copy takes the id the server gave the entity.
    public void m_20234_(int id) { this.id = id; }

    // setUUID
    public void m_20084_(UUID uuid) { this.uuid = uuid; }

    public UUID m_20148_() { return uuid; }

    public EntityType<?> m_6095_() { return type; }

    public Level m_9236_() { return level; }

    public Level level() { return m_9236_(); }

    public SynchedEntityData m_20088_() { return f_19804_; }

    public RandomSource m_217043_() { return f_19796_; }

    public DamageSources m_269291_() { return level.m_269111_(); }

    // Forge's per-entity data, saved under "ForgeData".
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // Forge's pick-block hook; there are no spawn eggs to offer here.
    public ItemStack getPickedResult(HitResult target) { return ItemStack.f_41583_; }

    // --- position and rotation ---

    public Vec3 m_20182_() { return position; }

    public Vec3 position() { return m_20182_(); }

    public double m_20185_() { return position.f_82479_; }

    public double m_20186_() { return position.f_82480_; }

    public double m_20189_() { return position.f_82481_; }

    public double getX() { return m_20185_(); }

    public double getY() { return m_20186_(); }

    public double getZ() { return m_20189_(); }

    public int m_146903_() { return (int) Math.floor(m_20185_()); }

    public int m_146904_() { return (int) Math.floor(m_20186_()); }

    public int m_146907_() { return (int) Math.floor(m_20189_()); }

    public BlockPos m_20183_() { return new BlockPos(m_146903_(), m_146904_(), m_146907_()); }

    public double m_20188_() { return position.f_82480_ + eyeHeight; }

    public float m_20192_() { return eyeHeight; }

    public Vec3 m_146892_() { return new Vec3(m_20185_(), m_20188_(), m_20189_()); }

    public void m_6034_(double x, double y, double z) {
        this.m_20343_(x, y, z);
        this.bb = makeBoundingBox();
    }

    // setPosRaw: a new Vec3 only when the entity really moved, so callers may compare by identity.
    public final void m_20343_(double x, double y, double z) {
        // Only the Vec3 changes. Minecraft's setPosRaw also refreshes the cached block and chunk
        // position and reports the move to the level's entity storage.
        if (position.f_82479_ != x || position.f_82480_ != y || position.f_82481_ != z) {
            this.position = new Vec3(x, y, z);
        }
    }

    // setOldPosAndRot: the level calls it before each tick.
    public void m_146867_() {
        this.f_19854_ = this.f_19790_ = m_20185_();
        this.f_19855_ = this.f_19791_ = m_20186_();
        this.f_19856_ = this.f_19792_ = m_20189_();
        this.f_19859_ = this.yRot;
        this.f_19860_ = this.xRot;
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        this.f_19854_ = x;
        this.f_19855_ = y;
        this.f_19856_ = z;
        this.f_19790_ = x;
        this.f_19791_ = y;
        this.f_19792_ = z;
        this.m_146922_(yRot);
        this.m_146926_(xRot);
        this.f_19859_ = this.yRot;
        this.f_19860_ = this.xRot;
        this.m_6034_(x, y, z);
    }

    /**
     * This moves the entity on a client level too and takes no passengers along. Minecraft's
     * teleportTo does nothing off a server level and moves passengers with the entity.
     */
    public void m_6021_(double x, double y, double z) {
        this.m_7678_(x, y, z, yRot, xRot);
    }

    public void m_6027_(double x, double y, double z) {
        this.m_6021_(x, y, z);
    }

    public float m_146908_() { return yRot; }

    public float getYRot() { return m_146908_(); }

    public float m_146909_() { return xRot; }

    public void m_146922_(float yRot) {
        if (Float.isFinite(yRot)) this.yRot = yRot;
    }

    public void m_146926_(float xRot) {
        if (Float.isFinite(xRot)) this.xRot = xRot;
    }

    public Direction m_6350_() {
        int quarter = (int) Math.floor(m_146908_() / 90.0 + 0.5) & 3;
        return switch (quarter) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    public void m_5618_(float yBodyRot) { }

    public void m_5616_(float yHeadRot) { }

    public Vec3 m_20154_() { return viewVector(m_146909_(), m_146908_()); }

    public Vec3 m_20252_(float partialTick) {
        float x = partialTick == 1.0F ? xRot : f_19860_ + (xRot - f_19860_) * partialTick;
        float y = partialTick == 1.0F ? yRot : f_19859_ + (yRot - f_19859_) * partialTick;
        return viewVector(x, y);
    }

    private static Vec3 viewVector(float xRot, float yRot) {
        float pitch = xRot * ((float) Math.PI / 180F);
        float yaw = -yRot * ((float) Math.PI / 180F);
        float cosYaw = (float) Math.cos(yaw);
        float sinYaw = (float) Math.sin(yaw);
        float cosPitch = (float) Math.cos(pitch);
        float sinPitch = (float) Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public double m_20280_(Entity other) {
        return m_20275_(other.m_20185_(), other.m_20186_(), other.m_20189_());
    }

    public double m_20238_(Vec3 at) {
        return m_20275_(at.f_82479_, at.f_82480_, at.f_82481_);
    }

    public double m_20275_(double x, double y, double z) {
        double dx = m_20185_() - x;
        double dy = m_20186_() - y;
        double dz = m_20189_() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // --- motion ---

    public Vec3 m_20184_() { return deltaMovement; }

    public Vec3 getDeltaMovement() { return m_20184_(); }

    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }

    public void m_20334_(double x, double y, double z) { this.m_20256_(new Vec3(x, y, z)); }

    public void setDeltaMovement(double x, double y, double z) { this.m_20334_(x, y, z); }

    // moveRelative: adds the input, turned by the yaw and scaled by the speed, to the motion.
    public void m_19920_(float speed, Vec3 input) {
        double len = input.m_82556_();
        if (len < 1.0E-7) return;
        Vec3 v = (len > 1.0 ? input.m_82541_() : input).m_82490_(speed);
        float sin = (float) Math.sin(yRot * ((float) Math.PI / 180F));
        float cos = (float) Math.cos(yRot * ((float) Math.PI / 180F));
        m_20256_(m_20184_().m_82520_(v.f_82479_ * cos - v.f_82481_ * sin, v.f_82480_, v.f_82481_ * cos + v.f_82479_ * sin));
    }

    // move: against the level's block collision shapes, with step-up; sets the collision flags,
    // onGround and the fall distance.
    public void m_6478_(MoverType type, Vec3 motion) {
        // The mover type is ignored. Unlike Minecraft's move, there is no piston or stuck-in-block
        // handling, no backing off edges while crouching, no step sounds or block stepOn, and no
        // inside-block checks or block speed factor. A landing always zeroes the vertical motion,
        // so slime blocks and beds never bounce.
        if (f_19794_) {
            this.m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
            return;
        }
        Vec3 moved = collide(motion);
        if (moved.m_82556_() > 1.0E-7) {
            this.m_6034_(m_20185_() + moved.f_82479_, m_20186_() + moved.f_82480_, m_20189_() + moved.f_82481_);
        }
        boolean blockedX = Math.abs(motion.f_82479_ - moved.f_82479_) >= 1.0E-5;
        boolean blockedZ = Math.abs(motion.f_82481_ - moved.f_82481_) >= 1.0E-5;
        this.f_19862_ = blockedX || blockedZ;
        this.f_19863_ = motion.f_82480_ != moved.f_82480_;
        this.f_201939_ = f_19863_ && motion.f_82480_ < 0.0;
        this.onGround = f_201939_;
        checkFallDamage(moved.f_82480_, onGround);
        if (m_213877_()) return;
        Vec3 v = m_20184_();
        if (f_19862_) m_20334_(blockedX ? 0.0 : v.f_82479_, v.f_82480_, blockedZ ? 0.0 : v.f_82481_);
        // Landing on a block stops the fall (Block.updateEntityAfterFallOn).
        if (f_19863_) m_20256_(new Vec3(m_20184_().f_82479_, 0.0, m_20184_().f_82481_));
    }

    protected void checkFallDamage(double dy, boolean onGround) {
        if (onGround) {
            // Fall damage is taken straight from the distance with multiplier 1. Minecraft passes
            // it through the block landed on, so hay bales, beds and slime change nothing here,
            // and no hit-ground game event is sent.
            if (f_19789_ > 0.0F) m_142535_(f_19789_, 1.0F, m_269291_().fall());
            m_183634_();
        } else if (dy < 0.0) {
            f_19789_ -= (float) dy;
        }
    }

    private Vec3 collide(Vec3 motion) {
        AABB box = m_20191_();
        // Only block shapes are gathered. Minecraft's collide also stops at the world border and
        // against entities that act as solid, such as boats and shulkers.
        List<AABB> shapes = blockShapes(expandTowards(box, motion.f_82479_, motion.f_82480_, motion.f_82481_));
        Vec3 moved = motion.m_82556_() == 0.0 ? motion : collideWith(motion, box, shapes);
        boolean blockedX = motion.f_82479_ != moved.f_82479_;
        boolean blockedY = motion.f_82480_ != moved.f_82480_;
        boolean blockedZ = motion.f_82481_ != moved.f_82481_;
        boolean landing = onGround || blockedY && motion.f_82480_ < 0.0;
        if (maxUpStep > 0.0F && landing && (blockedX || blockedZ)) {
            List<AABB> stepShapes = blockShapes(expandTowards(box, motion.f_82479_, maxUpStep, motion.f_82481_));
            Vec3 stepped = collideWith(new Vec3(motion.f_82479_, maxUpStep, motion.f_82481_), box, stepShapes);
            Vec3 up = collideWith(new Vec3(0.0, maxUpStep, 0.0),
                    expandTowards(box, motion.f_82479_, 0.0, motion.f_82481_), stepShapes);
            if (up.f_82480_ < maxUpStep) {
                Vec3 across = collideWith(new Vec3(motion.f_82479_, 0.0, motion.f_82481_), offset(box, up), stepShapes).m_82549_(up);
                if (across.m_165925_() > stepped.m_165925_()) stepped = across;
            }
            if (stepped.m_165925_() > moved.m_165925_()) {
                return stepped.m_82549_(collideWith(new Vec3(0.0, -stepped.f_82480_ + motion.f_82480_, 0.0),
                        offset(box, stepped), stepShapes));
            }
        }
        return moved;
    }

    // Y first, then the larger horizontal axis last, as the host resolves them.
    private static Vec3 collideWith(Vec3 motion, AABB box, List<AABB> shapes) {
        double dx = motion.f_82479_, dy = motion.f_82480_, dz = motion.f_82481_;
        if (dy != 0.0) {
            dy = clip(1, box, shapes, dy);
            if (dy != 0.0) box = offset(box, 0.0, dy, 0.0);
        }
        boolean zFirst = Math.abs(dx) < Math.abs(dz);
        if (zFirst && dz != 0.0) {
            dz = clip(2, box, shapes, dz);
            if (dz != 0.0) box = offset(box, 0.0, 0.0, dz);
        }
        if (dx != 0.0) {
            dx = clip(0, box, shapes, dx);
            if (!zFirst && dx != 0.0) box = offset(box, dx, 0.0, 0.0);
        }
        if (!zFirst && dz != 0.0) dz = clip(2, box, shapes, dz);
        return new Vec3(dx, dy, dz);
    }

    // How far box may travel along one axis (0 x, 1 y, 2 z) before it meets a shape.
    private static double clip(int axis, AABB box, List<AABB> shapes, double d) {
        final double eps = 1.0E-7;
        for (AABB s : shapes) {
            if (Math.abs(d) < eps) return 0.0;
            double[] bMin = {box.f_82288_, box.f_82289_, box.f_82290_};
            double[] bMax = {box.f_82291_, box.f_82292_, box.f_82293_};
            double[] sMin = {s.f_82288_, s.f_82289_, s.f_82290_};
            double[] sMax = {s.f_82291_, s.f_82292_, s.f_82293_};
            boolean overlaps = true;
            for (int a = 0; a < 3 && overlaps; a++) {
                if (a != axis) overlaps = sMax[a] - eps > bMin[a] && sMin[a] + eps < bMax[a];
            }
            if (!overlaps) continue;
            if (d > 0.0 && sMin[axis] >= bMax[axis] - eps) d = Math.min(d, sMin[axis] - bMax[axis]);
            else if (d < 0.0 && sMax[axis] <= bMin[axis] + eps) d = Math.max(d, sMax[axis] - bMin[axis]);
        }
        return Math.abs(d) < eps ? 0.0 : d;
    }

    // The collision boxes of the blocks around the swept box (air and blocks without collision have none).
    private List<AABB> blockShapes(AABB area) {
        List<AABB> out = new ArrayList<>();
        int x0 = (int) Math.floor(area.f_82288_ - 1.0E-7) - 1, x1 = (int) Math.floor(area.f_82291_ + 1.0E-7) + 1;
        int y0 = (int) Math.floor(area.f_82289_ - 1.0E-7) - 1, y1 = (int) Math.floor(area.f_82292_ + 1.0E-7) + 1;
        int z0 = (int) Math.floor(area.f_82290_ - 1.0E-7) - 1, z1 = (int) Math.floor(area.f_82293_ + 1.0E-7) + 1;
        y0 = Math.max(y0, level.m_141937_());
        y1 = Math.min(y1, level.m_151558_() - 1);
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                for (int y = y0; y <= y1; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60795_()) continue;
                    VoxelShape shape = state.m_60742_(level, pos, null);
                    for (AABB b : shape.m_83299_()) {
                        AABB at = new AABB(b.f_82288_ + x, b.f_82289_ + y, b.f_82290_ + z, b.f_82291_ + x, b.f_82292_ + y, b.f_82293_ + z);
                        if (at.m_82381_(area)) out.add(at);
                    }
                }
            }
        }
        return out;
    }

    private static AABB expandTowards(AABB b, double dx, double dy, double dz) {
        return new AABB(Math.min(b.f_82288_, b.f_82288_ + dx), Math.min(b.f_82289_, b.f_82289_ + dy), Math.min(b.f_82290_, b.f_82290_ + dz),
                Math.max(b.f_82291_, b.f_82291_ + dx), Math.max(b.f_82292_, b.f_82292_ + dy), Math.max(b.f_82293_, b.f_82293_ + dz));
    }

    private static AABB offset(AABB b, Vec3 v) {
        return offset(b, v.f_82479_, v.f_82480_, v.f_82481_);
    }

    private static AABB offset(AABB b, double dx, double dy, double dz) {
        return new AABB(b.f_82288_ + dx, b.f_82289_ + dy, b.f_82290_ + dz, b.f_82291_ + dx, b.f_82292_ + dy, b.f_82293_ + dz);
    }

    public boolean m_20096_() { return onGround; }

    public boolean onGround() { return m_20096_(); }

    public void m_6853_(boolean onGround) { this.onGround = onGround; }

    public void m_183634_() { this.f_19789_ = 0.0F; }

    public boolean m_20068_() { return noGravity; }

    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }

    public void m_274367_(float maxUpStep) { this.maxUpStep = maxUpStep; }

    // maxUpStep
    public float m_274421_() { return maxUpStep; }

    // --- size ---

    public AABB m_20191_() { return bb; }

    public AABB m_6921_() { return m_20191_(); }

    public float m_20205_() { return dimensions.f_20377_; }

    public float m_20206_() { return dimensions.f_20378_; }

    // getStandingEyeHeight
    protected float m_6380_(Pose pose, EntityDimensions dimensions) { return dimensions.f_20378_ * 0.85F; }

    public void m_20124_(Pose pose) {
        this.pose = pose;
        m_6210_();
    }

    public EntityDimensions m_6972_(Pose pose) {
        return type != null ? type.m_20680_() : FALLBACK_DIMENSIONS;
    }

    /**
     * No Forge size event is fired, and a grown box is not pushed clear of nearby blocks as
     * Minecraft may do for a server entity after its first tick.
     */
    public void m_6210_() {
        this.dimensions = m_6972_(pose);
        this.eyeHeight = m_6380_(pose, dimensions);
        this.bb = makeBoundingBox();
    }

    private AABB makeBoundingBox() {
        double half = dimensions.f_20377_ / 2.0;
        double x = m_20185_(), y = m_20186_(), z = m_20189_();
        return new AABB(x - half, y, z - half, x + half, y + dimensions.f_20378_, z + half);
    }

    public boolean m_6783_(double distanceSqr) {
        double size = (dimensions.f_20377_ * 2.0 + dimensions.f_20378_) / 3.0;
        if (Double.isNaN(size)) size = 1.0;
        // No view scale is applied, whereas Minecraft also multiplies by the client's entity
        // render distance setting.
        size *= 64.0;
        return distanceSqr < size * size;
    }

    // --- ticking ---

    public void m_8119_() {
        m_6075_();
    }

    // baseTick: burning, the void below the world.
    public void m_6075_() {
        // The level's setOldPosAndRot, taken here as the tick's first step: last tick's end.
        m_146867_();
        // No fluid, portal, freezing or lava handling happens here, and burn damage is dealt where
        // Minecraft's baseTick skips it while in lava.
        if (level.f_46443_) {
            m_20095_();
        } else if (remainingFireTicks > 0) {
            if (m_5825_()) {
                m_7311_(Math.max(0, remainingFireTicks - 4));
            } else {
                if (remainingFireTicks % 20 == 0) m_6469_(m_269291_().onFire(), 1.0F);
                m_7311_(remainingFireTicks - 1);
            }
        }
        if (m_20186_() < level.m_141937_() - 64) onBelowWorld();
        if (!level.f_46443_) m_20115_(FLAG_ONFIRE, remainingFireTicks > 0);
        f_19803_ = false;
    }

    // onBelowWorld
    protected void onBelowWorld() {
        m_146870_();
    }

    // --- state flags ---

    protected boolean m_20291_(int flag) { return (sharedFlags & (1 << flag)) != 0; }

    /**
     * The flags sit in a private byte here, not in the synched entity data where Minecraft keeps
     * them.
     */
    protected void m_20115_(int flag, boolean set) {
        sharedFlags = (byte) (set ? sharedFlags | (1 << flag) : sharedFlags & ~(1 << flag));
    }

    public boolean m_20145_() { return m_20291_(FLAG_INVISIBLE); }

    public boolean m_6144_() { return m_20291_(FLAG_SHIFT_KEY_DOWN); }

    public boolean m_6047_() { return pose == Pose.CROUCHING; }

    public boolean m_6069_() { return m_20291_(FLAG_SWIMMING); }

    public boolean m_20142_() { return m_20291_(FLAG_SPRINTING); }

    public void m_6858_(boolean sprinting) { m_20115_(FLAG_SPRINTING, sprinting); }

    // playerTouch: what a player's box meets each tick (items and orbs are picked up).
    public void m_6123_(Player player) { }

    public boolean isSwimming() { return m_6069_(); }

    public void m_146915_(boolean glowing) {
        this.hasGlowingTag = glowing;
        m_20115_(FLAG_GLOWING, glowing);
    }

    public boolean m_5833_() { return false; }

    public boolean isSpectator() { return m_5833_(); }

    public boolean m_20159_() { return vehicle != null; }

    public boolean isPassenger() { return m_20159_(); }

    /**
     * Only the shift key is checked. Minecraft also waits for the boarding cooldown and asks the
     * vehicle whether it accepts passengers.
     */
    protected boolean m_7341_(Entity vehicle) { return !m_6144_(); }

    public boolean m_5830_() { return false; }

    public boolean m_6087_() { return false; }

    public boolean m_6094_() { return false; }

    public boolean m_6097_() { return true; }

    public boolean m_6128_() { return false; }

    public boolean m_6072_() { return true; }

    public boolean m_20147_() { return invulnerable; }

    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }

    // --- fire ---

    public boolean m_5825_() { return type != null && type.m_20672_(); }

    public int m_20094_() { return remainingFireTicks; }

    public void m_7311_(int ticks) { this.remainingFireTicks = ticks; }

    public void m_20254_(int seconds) {
        int ticks = seconds * 20;
        if (remainingFireTicks < ticks) m_7311_(ticks);
    }

    public void m_20095_() { m_7311_(0); }

    /**
     * Only the fire ticks are read. Minecraft on a client also honours the shared on-fire flag.
     * Since baseTick clears the ticks on a client every tick, a client-side entity here stops
     * reporting burning once it has ticked.
     */
    public boolean m_6060_() { return !m_5825_() && remainingFireTicks > 0; }

    // --- damage ---

    public boolean m_6673_(DamageSource source) {
        // Unlike in Minecraft, damage from a creative player does not get past invulnerability
        // here.
        return m_213877_()
                || invulnerable && !source.m_269533_(DamageTypeTags.f_268738_)
                || source.m_269533_(DamageTypeTags.f_268745_) && m_5825_();
    }

    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) return false;
        this.f_19864_ = true;
        return false;
    }

    public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }

    // --- naming ---

    protected Component m_5677_() {
        return Component.m_237115_(type != null ? type.m_20675_() : "entity.unknown");
    }

    public Component m_5446_() { return customName != null ? customName : m_5677_(); }

    public void m_6593_(@Nullable Component name) { this.customName = name; }

    public boolean m_8077_() { return customName != null; }

    public void m_20340_(boolean visible) { this.customNameVisible = visible; }

    // getPermissionLevel: plain entities have none.
    protected int m_8088_() { return 0; }

    public boolean m_20310_(int permissionLevel) { return m_8088_() >= permissionLevel; }

    // createCommandSourceStack: the entity as a command source, where it stands, with its permission.
    @Nullable
    public CommandSourceStack m_20203_() {
        // This gives null on a client level, and the stack carries no rotation and uses the plain
        // name as display name. Minecraft builds it on any level with the entity's rotation and
        // display name.
        if (!(level instanceof net.minecraft.server.level.ServerLevel server)) return null;
        return new CommandSourceStack(this, m_20182_(), server, m_8088_(), m_5446_().getString(), m_5446_(),
                server.m_7654_(), this);
    }

    // sendSystemMessage: only players hear it.
    @Override
    public void m_213846_(Component message) { }

    // --- sound and events ---

    public SoundSource m_5720_() { return SoundSource.NEUTRAL; }

    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        if (!silent) {
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, m_5720_(), volume, pitch);
        }
    }

    /**
     * Empty, where Minecraft plays the block's step sound.
     */
    protected void m_7355_(BlockPos pos, BlockState state) { }

    /**
     * Empty, where Minecraft posts the event to the level at this entity's position for listeners
     * such as sculk sensors.
     */
    public void m_146850_(GameEvent event) { }

    public void m_7822_(byte id) { }

    public void m_6452_(ServerPlayer player) { }

    public void m_6043_() { }

    // --- removal and saving ---

    public boolean m_6084_() { return !m_213877_(); }

    // spawnAtLocation: the stack as an item entity where this entity is, after the usual pickup delay.
    @Nullable
    public net.minecraft.world.entity.item.ItemEntity m_19983_(ItemStack stack) {
        if (stack.m_41619_() || level.f_46443_) return null;
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level, m_20185_(), m_20186_(), m_20189_(), stack);
        item.m_32010_(10);
        level.m_7967_(item);
        return item;
    }

    public boolean isAlive() { return m_6084_(); }

    public boolean m_213877_() { return removalReason != null; }

    public void m_142687_(RemovalReason reason) {
        // Only the first reason is kept. Minecraft also dismounts the entity and its passengers
        // and informs the level's entity storage.
        if (removalReason == null) removalReason = reason;
    }

    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }

    // unsetRemoved: an entity taken out of one level to go into another.
    public void m_146912_() { removalReason = null; }

    // setLevel: the level it is in now (a change of dimension).
    protected void m_284535_(Level level) { this.level = level; }

    public boolean m_142391_() {
        if (removalReason != null && !removalReason.m_146966_()) return false;
        return !m_20159_();
    }

    /**
     * This writes far fewer keys than Minecraft: position, motion, rotation, fall distance, fire,
     * custom name, silence, tags and passengers are not written.
     */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128362_("UUID", uuid);
        tag.m_128379_("Invulnerable", invulnerable);
        if (noGravity) tag.m_128379_("NoGravity", true);
        if (hasGlowingTag) tag.m_128379_("Glowing", true);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    public enum RemovalReason {
        KILLED(false), DISCARDED(false), UNLOADED_TO_CHUNK(true), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean save;

        RemovalReason(boolean save) {
            this.save = save;
        }

        public boolean m_146966_() { return save; }
    }
}
