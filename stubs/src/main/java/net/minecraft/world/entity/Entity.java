// Stand-in for Minecraft's net.minecraft.world.entity.Entity (the host is not served here).
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static final EntityDimensions FALLBACK_DIMENSIONS = EntityDimensions.m_20395_(0.6F, 1.8F);
    // Shared flag bits, as the host numbers them.
    private static final int FLAG_ONFIRE = 0;
    private static final int FLAG_SHIFT_KEY_DOWN = 1;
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

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type != null ? type.m_20680_() : FALLBACK_DIMENSIONS;
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.m_6034_(0.0, 0.0, 0.0);
        this.eyeHeight = dimensions.f_20378_ * 0.85F;
    }

    protected abstract void m_8097_();

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    public abstract Packet<ClientGamePacketListener> m_5654_();

    // --- identity ---

    public int m_19879_() { return id; }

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
        this.position = new Vec3(x, y, z);
        this.bb = makeBoundingBox();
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

    // Collision is not resolved yet: the entity is moved by the full vector.
    public void m_6478_(MoverType type, Vec3 motion) {
        this.m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
    }

    public boolean m_20096_() { return onGround; }

    public boolean onGround() { return m_20096_(); }

    public void m_183634_() { this.f_19789_ = 0.0F; }

    public boolean m_20068_() { return noGravity; }

    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }

    public void m_274367_(float maxUpStep) { this.maxUpStep = maxUpStep; }

    // --- size ---

    public AABB m_20191_() { return bb; }

    public AABB m_6921_() { return m_20191_(); }

    public float m_20205_() { return dimensions.f_20377_; }

    public float m_20206_() { return dimensions.f_20378_; }

    public EntityDimensions m_6972_(Pose pose) {
        return type != null ? type.m_20680_() : FALLBACK_DIMENSIONS;
    }

    public void m_6210_() {
        this.dimensions = m_6972_(pose);
        this.eyeHeight = dimensions.f_20378_ * 0.85F;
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
        size *= 64.0;
        return distanceSqr < size * size;
    }

    // --- ticking ---

    public void m_8119_() {
        if (remainingFireTicks > 0) remainingFireTicks--;
    }

    // --- state flags ---

    protected boolean m_20291_(int flag) { return (sharedFlags & (1 << flag)) != 0; }

    protected void m_20115_(int flag, boolean set) {
        sharedFlags = (byte) (set ? sharedFlags | (1 << flag) : sharedFlags & ~(1 << flag));
    }

    public boolean m_20145_() { return m_20291_(FLAG_INVISIBLE); }

    public boolean m_6144_() { return m_20291_(FLAG_SHIFT_KEY_DOWN); }

    public boolean m_6047_() { return pose == Pose.CROUCHING; }

    public boolean m_6069_() { return m_20291_(FLAG_SWIMMING); }

    public boolean isSwimming() { return m_6069_(); }

    public void m_146915_(boolean glowing) {
        this.hasGlowingTag = glowing;
        m_20115_(FLAG_GLOWING, glowing);
    }

    public boolean m_5833_() { return false; }

    public boolean isSpectator() { return m_5833_(); }

    public boolean m_20159_() { return vehicle != null; }

    public boolean isPassenger() { return m_20159_(); }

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

    public boolean m_6060_() { return !m_5825_() && remainingFireTicks > 0; }

    // --- damage ---

    public boolean m_6673_(DamageSource source) {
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

    public boolean m_20310_(int permissionLevel) { return permissionLevel <= 0; }

    // Needs a running server to build a command source; none exists yet.
    @Nullable
    public CommandSourceStack m_20203_() { return null; }

    // --- sound and events ---

    public SoundSource m_5720_() { return SoundSource.NEUTRAL; }

    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        if (!silent) {
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, m_5720_(), volume, pitch);
        }
    }

    protected void m_7355_(BlockPos pos, BlockState state) { }

    public void m_146850_(GameEvent event) { }

    public void m_7822_(byte id) { }

    public void m_6452_(ServerPlayer player) { }

    public void m_6043_() { }

    // --- removal and saving ---

    public boolean m_6084_() { return !m_213877_(); }

    public boolean isAlive() { return m_6084_(); }

    public boolean m_213877_() { return removalReason != null; }

    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }

    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }

    public boolean m_142391_() {
        if (removalReason != null && !removalReason.m_146966_()) return false;
        return !m_20159_();
    }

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
