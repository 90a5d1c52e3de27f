// Stand-in for Minecraft's net.minecraft.world.item.BucketItem (the host is not served here).
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

// A bucket of a fluid pours it, as the host's, on the block face the player looks at within 5
// blocks: into the block when it is air or replaceable, else against it; the empty bucket comes
// back unless the player is creative. Scooping a fluid up is not modelled.
public class BucketItem extends Item {
    private final Fluid content;

    public BucketItem(Item.Properties props) {
        this(Fluids.f_76191_, props);
    }

    public BucketItem(Fluid content, Item.Properties props) {
        super(props);
        this.content = content;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (content == Fluids.f_76191_) return InteractionResultHolder.m_19098_(stack);
        Vec3 eye = player.m_146892_();
        BlockHitResult hit = level.m_45547_(new ClipContext(eye, eye.m_82549_(player.m_20154_().m_82490_(5.0)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        if (hit.m_6662_() != HitResult.Type.BLOCK) return InteractionResultHolder.m_19098_(stack);
        BlockPos pos = hit.m_82425_();
        BlockState state = level.m_8055_(pos);
        BlockPos target = state.m_60734_() instanceof LiquidBlockContainer c && c.m_6044_(level, pos, state, content)
                ? pos : pos.m_121945_(hit.m_82434_());
        if (!m_142073_(player, level, target, hit)) return InteractionResultHolder.m_19100_(stack);
        ItemStack back = player.m_150110_().f_35937_ ? stack : new ItemStack(Items.f_42446_);
        return InteractionResultHolder.m_19092_(back, level.f_46443_);
    }

    // emptyContents: the fluid into the block at pos, or against the hit block's face.
    public boolean m_142073_(Player player, Level level, BlockPos pos, BlockHitResult hit) {
        BlockState state = level.m_8055_(pos);
        boolean replaceable = state.m_247087_();
        if (state.m_60795_() || replaceable) {
            level.m_7731_(pos, content.m_76145_().m_76188_(), 11);
            return true;
        }
        if (state.m_60734_() instanceof LiquidBlockContainer c && c.m_6044_(level, pos, state, content)) {
            return c.m_7361_(level, pos, state, content.m_76145_());
        }
        return hit != null && m_142073_(player, level, hit.m_82425_().m_121945_(hit.m_82434_()), null);
    }
}
