// Stand-in for Minecraft's net.minecraft.world.item.FlintAndSteelItem (the host is not served here).
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

// Sets fire in the air against the clicked face (flags 11), as the host's; lighting candles and
// campfires and the item's wear are not modelled.
public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Item.Properties props) {
        super(props);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_().m_121945_(context.m_43719_());
        if (!level.m_8055_(pos).m_60795_()) return InteractionResult.FAIL;
        level.m_7731_(pos, Blocks.f_50083_.m_49966_(), 11);
        return level.f_46443_ ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
    }
}
