// Stand-in for Minecraft's net.minecraft.world.level.block.Block (the host is not served here).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

import javax.annotation.Nullable;

public class Block extends BlockBehaviour {
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState f_49786_;
    @Nullable
    private String f_49785_;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        this.m_7926_(builder);
        this.f_49792_ = builder.m_61101_(Block::m_49966_, BlockState::new);
        this.m_49959_(this.f_49792_.m_61090_());
    }

    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.m_83048_(x1 / 16.0D, y1 / 16.0D, z1 / 16.0D, x2 / 16.0D, y2 / 16.0D, z2 / 16.0D);
    }

    // True when the shape covers the whole unit cube (one of its boxes spans it).
    public static boolean m_49916_(VoxelShape shape) {
        // Unlike Minecraft, which compares the whole shape with the full cube, a cube filled only
        // by several boxes together counts as not full here.
        for (AABB b : shape.m_83299_()) {
            if (b.f_82288_ <= 0 && b.f_82289_ <= 0 && b.f_82290_ <= 0
                    && b.f_82291_ >= 1 && b.f_82292_ >= 1 && b.f_82293_ >= 1) return true;
        }
        return false;
    }

    public static BlockState m_49931_(BlockState state, LevelAccessor level, BlockPos pos) {
        // The host lets each neighbour reshape the state (updateShape); neighbour shapes are not modelled yet.
        return state;
    }

    // popResource: the stack as an item entity around the block's middle, picked up after 10 ticks.
    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        // The block-drops game rule is not checked here; Minecraft drops nothing when that rule is
        // off.
        if (level.f_46443_ || stack.m_41619_()) return;
        double x = pos.m_123341_() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 0.5;
        double y = pos.m_123342_() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 0.5 - 0.125;
        double z = pos.m_123343_() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 0.5;
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level, x, y, z, stack);
        item.m_32010_(10);
        level.m_7967_(item);
    }

    // getDrops: the block's loot table rolled with the tool (and the explosion, when one broke it).
    public static java.util.List<ItemStack> m_49869_(BlockState state, net.minecraft.server.level.ServerLevel level,
            BlockPos pos, @Nullable net.minecraft.world.level.block.entity.BlockEntity be,
            @Nullable net.minecraft.world.entity.Entity entity, ItemStack tool) {
        // The block entity is dropped at this step, so loot that reads it sees none; Minecraft
        // passes it into the loot context.
        return dropsOf(state, level, pos, entity, tool, null);
    }

    public static java.util.List<ItemStack> dropsOf(BlockState state, net.minecraft.server.level.ServerLevel level,
            BlockPos pos, @Nullable net.minecraft.world.entity.Entity entity, @Nullable ItemStack tool, @Nullable Float explosionRadius) {
        net.minecraft.world.level.storage.loot.LootTable table = level.m_7654_().m_278653_().m_278676_(state.m_60734_().m_60589_());
        return table.getRandomItems(new net.minecraft.world.level.storage.loot.LootParams(level,
                net.minecraft.world.phys.Vec3.m_82512_(pos), entity, state, tool, explosionRadius), level.f_46441_);
    }

    // dropResources
    public static void m_49881_(BlockState state, Level level, BlockPos pos,
            @Nullable net.minecraft.world.level.block.entity.BlockEntity be,
            @Nullable net.minecraft.world.entity.Entity entity, ItemStack tool) {
        if (level instanceof net.minecraft.server.level.ServerLevel server) {
            for (ItemStack stack : m_49869_(state, server, pos, be, entity, tool)) m_49840_(level, pos, stack);
        }
    }

    // playerDestroy: the block's drops for the tool it was broken with.
    public void m_6240_(Level level, net.minecraft.world.entity.player.Player player, BlockPos pos, BlockState state,
            @Nullable net.minecraft.world.level.block.entity.BlockEntity be, ItemStack tool) {
        // Only the drops: Minecraft's playerDestroy also counts the mined-block statistic and adds
        // food exhaustion to the player.
        m_49881_(state, level, pos, be, player, tool);
    }

    public String m_7705_() {
        if (this.f_49785_ == null) {
            // The host asks its block registry, which Forge's BLOCKS registry stands for here.
            ResourceLocation key = ForgeRegistries.BLOCKS.getKey(this);
            if (key == null) return "block.unregistered_sadface";
            this.f_49785_ = "block." + key.m_135827_() + "." + key.m_135815_().replace('/', '.');
        }
        return this.f_49785_;
    }

    @Override
    public String toString() {
        return "Block{" + ForgeRegistries.BLOCKS.getKey(this) + "}";
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void m_49959_(BlockState state) {
        this.f_49786_ = state;
    }

    public final BlockState m_49966_() {
        return this.f_49786_;
    }

    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        return this.m_49966_();
    }

    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
    }
}
