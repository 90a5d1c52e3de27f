// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode (the host is not served here).
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/** A server player's game mode, and what a right click with an item does on the server. */
public class ServerPlayerGameMode {
    protected final ServerPlayer f_9245_;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.f_9245_ = player;
    }

    public GameType m_9290_() {
        return gameModeForPlayer;
    }

    public boolean m_9295_() {
        return gameModeForPlayer == GameType.CREATIVE;
    }

    // changeGameModeForPlayer: false when it is the mode already.
    public boolean m_143473_(GameType type) {
        if (type == gameModeForPlayer) return false;
        gameModeForPlayer = type;
        Abilities a = f_9245_.m_150110_();
        boolean creative = type == GameType.CREATIVE, spectator = type == GameType.SPECTATOR;
        a.f_35936_ = creative || spectator;
        a.f_35937_ = creative;
        a.f_35934_ = creative || spectator;
        a.f_35935_ = spectator || creative && a.f_35935_;
        a.f_35938_ = type == GameType.SURVIVAL || creative;
        return true;
    }

    // useItem: cooldowns, Forge's RightClickItem event, then the item's use and its result in hand.
    public InteractionResult m_6261_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameModeForPlayer == GameType.SPECTATOR || stack.m_41619_()) return InteractionResult.PASS;
        if (player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand))) return InteractionResult.PASS;
        int count = stack.m_41613_();
        int damage = stack.m_41773_();
        InteractionResultHolder<ItemStack> holder = stack.m_41720_().m_7203_(level, player, hand);
        ItemStack result = holder.m_19095_();
        if (result == stack && result.m_41613_() == count && result.m_41720_().m_8105_(result) <= 0 && result.m_41773_() == damage) {
            return holder.m_19089_();
        }
        if (holder.m_19089_() == InteractionResult.FAIL && result.m_41720_().m_8105_(result) > 0 && !player.m_6117_()) {
            return holder.m_19089_();
        }
        if (stack != result) player.m_21008_(hand, result);
        if (result.m_41619_()) player.m_21008_(hand, ItemStack.f_41583_);
        return holder.m_19089_();
    }

    // useItemOn: a right click on a block with the hand's item. Forge's RightClickBlock event may
    // cancel it or deny the block's or the item's part; the block's use comes first (not when the
    // player sneaks holding something), then, when the block did not take it, the item's useOn
    // (BlockItem places, others as they say; through Forge's hook, which posts the place events).
    public InteractionResult m_7179_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand,
                                     net.minecraft.world.phys.BlockHitResult hit) {
        net.minecraft.core.BlockPos pos = hit.m_82425_();
        net.minecraft.world.level.block.state.BlockState state = level.m_8055_(pos);
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit);
        if (MinecraftForge.EVENT_BUS.post(event)) return InteractionResult.PASS;
        boolean holding = !player.m_21205_().m_41619_() || !player.m_21206_().m_41619_();
        boolean bypass = player.m_6047_() && holding;
        if (event.getUseBlock() == net.minecraftforge.eventbus.api.Event.Result.ALLOW
                || event.getUseBlock() != net.minecraftforge.eventbus.api.Event.Result.DENY && !bypass) {
            InteractionResult r = state.m_60664_(level, player, hand, hit);
            if (r.m_19077_()) return r;
        }
        if (event.getUseItem() == net.minecraftforge.eventbus.api.Event.Result.ALLOW
                || !stack.m_41619_() && event.getUseItem() != net.minecraftforge.eventbus.api.Event.Result.DENY) {
            if (player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
            net.minecraft.world.item.context.UseOnContext ctx = new net.minecraft.world.item.context.UseOnContext(player, hand, hit);
            if (m_9295_()) {
                int count = stack.m_41613_();
                InteractionResult r = stack.m_41661_(ctx);
                stack.m_41764_(count);
                return r;
            }
            return stack.m_41661_(ctx);
        }
        return InteractionResult.PASS;
    }

    // destroyBlock: Forge's BreakEvent first (cancelled: the block stays); in creative the block
    // is simply removed, otherwise it is removed and, when the held tool may harvest it, drops
    // its loot table's items.
    public boolean m_9280_(net.minecraft.core.BlockPos pos) {
        Level level = f_9245_.m_9236_();
        net.minecraft.world.level.block.state.BlockState state = level.m_8055_(pos);
        if (net.minecraftforge.common.ForgeHooks.onBlockBreakEvent(level, gameModeForPlayer, f_9245_, pos) == -1) return false;
        if (state.m_60800_(level, pos) < 0 && !m_9295_()) return false;
        net.minecraft.world.level.block.entity.BlockEntity be = level.m_7702_(pos);
        if (m_9295_()) return level.m_7471_(pos, false);
        ItemStack tool = f_9245_.m_21205_().m_41777_();
        boolean harvest = !state.m_60834_() || tool.m_41720_() instanceof net.minecraft.world.item.TieredItem;
        boolean removed = level.m_7471_(pos, false);
        if (removed && harvest) state.m_60734_().m_6240_(level, f_9245_, pos, state, be, tool);
        return removed;
    }
}
