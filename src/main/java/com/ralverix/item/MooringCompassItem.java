/*
 * Item that, on server-side use in one dimension, finds the nearest structure in
 * ModWorldgen.CITADEL_TAG, writes its position and dimension into the stack's tag and tells the
 * player the horizontal distance. target() reads that tag back and drives both the foil and the
 * tooltip, so both change once a use succeeds. Each server-side use by a ServerPlayer starts the
 * cooldown before the dimension check or search runs.
 */
package com.ralverix.item;

import com.ralverix.advancement.GFCriteria;
import com.ralverix.config.GFConfig;
import com.ralverix.registry.ModSounds;
import com.ralverix.registry.ModWorldgen;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The Mooring Compass. Used in the End, it searches for the nearest citadel,
 * stores its position on the stack and reports the distance to it.
 */
public class MooringCompassItem extends Item {
    /**
     * target() returns a position only when both keys are present; the dimension is stored as its
     * id string.
     */
    public static final String TAG_POS = "CitadelPos";
    public static final String TAG_DIM = "CitadelDim";
    /**
     * Passed to m_41524_ on every use by a ServerPlayer on the server, failed searches included.
     */
    public static final int COOLDOWN = 100;
    /** Search radius, in chunks, for the citadel lookup. */
    public static final int SEARCH_CHUNKS = 100;

    public MooringCompassItem(Item.Properties props) {
        super(props);
    }

    /** The remembered citadel, if the compass has been set. */
    @Nullable
    public static GlobalPos target(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(TAG_POS) || !tag.m_128441_(TAG_DIM)) return null;
        // A stored string that yields no location makes the compass read as unset rather than
        // failing.
        ResourceLocation dim = ResourceLocation.m_135820_(tag.m_128461_(TAG_DIM));
        if (dim == null) return null;
        return GlobalPos.m_122643_(
                ResourceKey.m_135785_(Registries.f_256858_, dim),
                NbtUtils.m_129239_(tag.m_128469_(TAG_POS)));
    }

    /**
     * The nearest citadel to {@code from}. The search never starts closer to the
     * world origin than the configured minimum distance.
     */
    @Nullable
    public static BlockPos find(ServerLevel end, BlockPos from) {
        int min = GFConfig.COMMON.citadelMinDistance.get();
        // Push the search start outward to the minimum distance from the origin.
        double d = Math.sqrt((double) from.m_123341_() * from.m_123341_()
                + (double) from.m_123343_() * from.m_123343_());
        BlockPos start = from;
        // Example with a minimum of 1000: from (300, 64, 400) gives d 500 and k 2, so the search
        // starts at (600, 64, 800) on the same bearing. Within one block of the axis there is no
        // bearing to scale, so the start becomes (min, y, 0). At or beyond the minimum, from is
        // used unchanged.
        if (d < min) {
            double k = d < 1 ? 0.0 : min / d;
            start = d < 1 ? new BlockPos(min, from.m_123342_(), 0)
                    : BlockPos.m_274561_(from.m_123341_() * k, from.m_123342_(), from.m_123343_() * k);
        }
        // A null result here reaches the player as the nothing message.
        return end.m_215011_(ModWorldgen.CITADEL_TAG, start, SEARCH_CHUNKS, false);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Already cooling down: returns at once on both sides without searching.
        if (player.m_36335_().m_41519_(this)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        // The client stops here; search, messages and tag writes happen only on the server.
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResultHolder.m_19090_(stack);
        }
        if (player instanceof ServerPlayer sp) {
            // The cooldown applies whether or not the search succeeds.
            player.m_36335_().m_41524_(this, COOLDOWN);
            // Any other dimension gets the wrong_world message, with the cooldown already set.
            if (level.m_46472_() != Level.f_46430_) {
                sp.m_5661_(Component.m_237115_("message.ralverix.mooring_compass.wrong_world")
                        .m_130940_(ChatFormatting.GRAY), true);
                return InteractionResultHolder.m_19096_(stack);
            }
            BlockPos found = find(serverLevel, player.m_20183_());
            if (found == null) {
                sp.m_5661_(Component.m_237115_("message.ralverix.mooring_compass.nothing")
                        .m_130940_(ChatFormatting.GRAY), true);
                return InteractionResultHolder.m_19096_(stack);
            }
            // A new search overwrites both keys; target() is the reader that tolerates a stack
            // with no tag.
            CompoundTag tag = stack.m_41784_();
            tag.m_128365_(TAG_POS, NbtUtils.m_129224_(found));
            tag.m_128359_(TAG_DIM, level.m_46472_().m_135782_().toString());
            int dx = found.m_123341_() - player.m_146903_(), dz = found.m_123343_() - player.m_146907_();
            // Horizontal distance only, rounded to whole blocks: a citadel 300 along x and 400
            // along z reads 500 whatever the height difference. The casts to double keep dx * dx
            // from overflowing int.
            int dist = (int) Math.round(Math.sqrt((double) dx * dx + (double) dz * dz));
            sp.m_5661_(Component.m_237110_("message.ralverix.mooring_compass.found", dist)
                    .m_130940_(ChatFormatting.GOLD), true);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ModSounds.COMPASS_FIND.get(), SoundSource.PLAYERS, 0.8F, 1.25F);
            player.m_36246_(Stats.f_12982_.m_12902_(this));   // STATS: compasses used
            GFCriteria.trigger(sp, "mooring_found");
            return InteractionResultHolder.m_19096_(stack);
        }
        // A non-ServerPlayer on a server level gets no cooldown and no search.
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {   // classic foil for "has a target"
        // Glint shows once target() can rebuild a position, so removing either tag key turns it
        // off.
        return target(stack) != null;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237115_("item.ralverix.mooring_compass.lore")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        // Only x and z of the stored target are shown; the dimension is not.
        GlobalPos t = target(stack);
        if (t != null) {
            lines.add(Component.m_237110_("item.ralverix.mooring_compass.set",
                    t.m_122646_().m_123341_(), t.m_122646_().m_123343_()).m_130940_(ChatFormatting.GOLD));
        } else {
            lines.add(Component.m_237115_("item.ralverix.mooring_compass.use").m_130940_(ChatFormatting.GOLD));
        }
    }
}
