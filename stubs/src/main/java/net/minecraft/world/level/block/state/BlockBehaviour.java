// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockBehaviour (the host is not served here).
package net.minecraft.world.level.block.state;

import com.google.common.collect.ImmutableMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import java.util.function.ToIntFunction;

public abstract class BlockBehaviour {
    protected final boolean f_60443_;
    protected final BlockBehaviour.Properties f_60439_;

    public BlockBehaviour(BlockBehaviour.Properties properties) {
        this.f_60443_ = properties.hasCollision;
        this.f_60439_ = properties;
    }

    public boolean m_6104_(BlockState state, BlockState adjacent, Direction side) {
        return false;
    }

    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state;
    }

    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state;
    }

    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        // The host asks the collision shape and the fluid; pathfinding is not modelled yet.
        return false;
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83144_();
    }

    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return this.f_60443_ ? state.m_60651_(level, pos, context) : Shapes.m_83040_();
    }

    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
        return state.m_60838_(level, pos) ? 0.2F : 1.0F;
    }

    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return !state.m_60838_(level, pos) && state.m_60819_().m_76178_();
    }

    // getExplosionResistance
    public float m_7325_() {
        return this.f_60439_.explosionResistance;
    }

    // getLootTable: blocks/<id>, or none for a block made without loot.
    public net.minecraft.resources.ResourceLocation m_60589_() {
        net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey((Block) this);
        if (this.f_60439_.noLootTable || id == null) return new net.minecraft.resources.ResourceLocation("empty");
        return new net.minecraft.resources.ResourceLocation(id.m_135827_(), "blocks/" + id.m_135815_());
    }

    public FluidState m_5888_(BlockState state) {
        return Fluids.f_76191_.m_76145_();
    }

    // onPlace: the block was just put here (server side).
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
    }

    // onRemove: the block is being replaced by another (server side).
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
    }

    // neighborChanged: a neighbour at fromPos changed (setBlock with flag 1).
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
    }

    // updateShape: the state this block takes now that its neighbour on that side is neighbourState.
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbourState, LevelAccessor level,
                              BlockPos pos, BlockPos neighbourPos) {
        return state;
    }

    // tick: a scheduled block tick has come.
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        private final int lightEmission;
        private final boolean isAir;

        protected BlockStateBase(Block owner, ImmutableMap<Property<?>, Comparable<?>> values) {
            super(owner, values);
            BlockBehaviour.Properties p = owner.f_60439_;
            this.isAir = p.isAir;
            // The light function may read this state's own values, so it runs once the fields above are set.
            this.lightEmission = p.lightEmission.applyAsInt(this.m_7160_());
        }

        public Block m_60734_() {
            return this.f_61112_;
        }

        public boolean m_60713_(Block block) {
            return this.m_60734_() == block;
        }

        public boolean m_60795_() {
            return isAir;
        }

        public int m_60791_() {
            return lightEmission;
        }

        public BlockState m_60717_(Rotation rotation) {
            return this.m_60734_().m_6843_(this.m_7160_(), rotation);
        }

        public FluidState m_60819_() {
            return this.m_60734_().m_5888_(this.m_7160_());
        }

        public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext context) {
            return this.m_60734_().m_5940_(this.m_7160_(), level, pos, context);
        }

        public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext context) {
            return this.m_60734_().m_5909_(this.m_7160_(), level, pos, context);
        }

        public boolean m_60838_(BlockGetter level, BlockPos pos) {
            // The stand-in has no CollisionContext.empty(); the shape methods get a null context.
            return Block.m_49916_(this.m_60742_(level, pos, null));
        }

        public boolean m_60783_(BlockGetter level, BlockPos pos, Direction side) {
            // The host tests the face of the support shape; here a full collision cube counts as sturdy.
            return m_60838_(level, pos);
        }

        // getDestroySpeed: the hardness; -1 for unbreakable.
        public float m_60800_(BlockGetter level, BlockPos pos) {
            return this.m_60734_().f_60439_.destroyTime;
        }

        // getPistonPushReaction
        public net.minecraft.world.level.material.PushReaction m_60811_() {
            return this.m_60734_().f_60439_.pushReaction;
        }

        // ignitedByLava
        public boolean m_278200_() {
            return this.m_60734_().f_60439_.ignitedByLava;
        }

        // requiresCorrectToolForDrops
        public boolean m_60834_() {
            return this.m_60734_().f_60439_.requiresCorrectToolForDrops;
        }

        public boolean m_155947_() {
            return this.m_60734_() instanceof EntityBlock;
        }

        public boolean m_247087_() {
            return this.m_60734_().f_60439_.replaceable;
        }

        public boolean m_280555_() {
            // The host derives this from the shape (or forceSolidOn/Off); here: not air and has collision.
            return !isAir && this.m_60734_().f_60443_;
        }

        public void m_60696_(Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
            this.m_60734_().m_6807_(this.m_7160_(), level, pos, oldState, isMoving);
        }

        public void m_60753_(Level level, BlockPos pos, BlockState newState, boolean isMoving) {
            this.m_60734_().m_6810_(this.m_7160_(), level, pos, newState, isMoving);
        }

        public void m_60690_(Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
            this.m_60734_().m_6861_(this.m_7160_(), level, pos, block, fromPos, isMoving);
        }

        public BlockState m_60728_(Direction direction, BlockState neighbourState, LevelAccessor level, BlockPos pos,
                                   BlockPos neighbourPos) {
            return this.m_60734_().m_7417_(this.m_7160_(), direction, neighbourState, level, pos, neighbourPos);
        }

        public void m_222963_(ServerLevel level, BlockPos pos, RandomSource random) {
            this.m_60734_().m_213897_(this.m_7160_(), level, pos, random);
        }

        public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
            return this.m_60734_().m_6227_(this.m_7160_(), level, hit.m_82425_(), player, hand, hit);
        }

        protected abstract BlockState m_7160_();
    }

    public static class Properties {
        MapColor mapColor = MapColor.f_283808_;
        boolean hasCollision = true;
        SoundType soundType = SoundType.f_56742_;
        ToIntFunction<BlockState> lightEmission = state -> 0;
        float explosionResistance;
        float destroyTime;
        boolean requiresCorrectToolForDrops;
        boolean canOcclude = true;
        boolean isAir;
        boolean replaceable;
        boolean ignitedByLava;
        boolean spawnParticlesOnBreak = true;
        boolean noLootTable;
        PushReaction pushReaction = PushReaction.NORMAL;
        /**
         * Always true here; the game's default needs a sturdy top face and light emission below
         * 14.
         */
        StateArgumentPredicate<EntityType<?>> isValidSpawn = (s, l, p, t) -> true;
        /**
         * Always true here; the game's default is whether the collision shape is a full block.
         */
        StatePredicate isRedstoneConductor = (s, l, p) -> true;
        /**
         * Always true here; the game's default also needs the block to block motion with a full
         * collision shape.
         */
        StatePredicate isSuffocating = (s, l, p) -> true;
        /**
         * Always true here; the game's default is the same as its default suffocation test.
         */
        StatePredicate isViewBlocking = (s, l, p) -> true;

        private Properties() {
        }

        public static Properties m_284310_() {
            return new Properties();
        }

        public Properties m_284180_(MapColor color) {
            this.mapColor = color;
            return this;
        }

        public Properties m_60910_() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties m_60955_() {
            this.canOcclude = false;
            return this;
        }

        public Properties m_60918_(SoundType sound) {
            this.soundType = sound;
            return this;
        }

        public Properties m_60953_(ToIntFunction<BlockState> light) {
            this.lightEmission = light;
            return this;
        }

        public Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties m_60978_(float strength) {
            return m_60913_(strength, strength);
        }

        public Properties m_222994_() {
            this.noLootTable = true;
            return this;
        }

        public Properties m_60922_(StateArgumentPredicate<EntityType<?>> predicate) {
            this.isValidSpawn = predicate;
            return this;
        }

        public Properties m_60924_(StatePredicate predicate) {
            this.isRedstoneConductor = predicate;
            return this;
        }

        public Properties m_60960_(StatePredicate predicate) {
            this.isSuffocating = predicate;
            return this;
        }

        public Properties m_60971_(StatePredicate predicate) {
            this.isViewBlocking = predicate;
            return this;
        }

        public Properties m_60999_() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties m_246721_() {
            this.spawnParticlesOnBreak = false;
            return this;
        }

        public Properties m_278166_(PushReaction reaction) {
            this.pushReaction = reaction;
            return this;
        }

        // Not called by the mod (only by the stand-in's Blocks.AIR), so it keeps its plain name.
        public Properties air() {
            this.isAir = true;
            return this;
        }

        // ignitedByLava
        public Properties m_278183_() {
            this.ignitedByLava = true;
            return this;
        }

        public Properties m_280170_() {
            this.replaceable = true;
            return this;
        }
    }

    @FunctionalInterface
    public interface StateArgumentPredicate<A> {
        boolean m_61030_(BlockState state, BlockGetter level, BlockPos pos, A arg);
    }

    @FunctionalInterface
    public interface StatePredicate {
        boolean m_61035_(BlockState state, BlockGetter level, BlockPos pos);
    }
}
