/*
 * Searches the Overworld for the nearest sanctum structure on use, writes its position and
 * dimension into the stack's tag, and reports the horizontal distance in the action bar. target
 * reads those two tag entries back into a global position, which then drives both the foil glint
 * and the tooltip line. A stack with no stored target shows the usage hint instead. The search
 * runs only on the server, and the cooldown is spent before the dimension check, so a wasted use
 * still costs 100 ticks.
 */
package com.ralverix.item;

import com.ralverix.advancement.GFCriteria;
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
 * Emberward Compass — on use in the Overworld, searches for the nearest
 * sanctum, stores its position in the stack and reports the distance.
 */
public class EmberwardCompassItem extends Item {
    /**
     * Both this key and the dimension key must be present for target to return a position.
     */
    public static final String TAG_POS = "SanctumPos";
    public static final String TAG_DIM = "SanctumDim";
    /** Cooldown in ticks between searches. */
    public static final int COOLDOWN = 100;
    /** Search radius, in chunks, for the structure lookup. */
    public static final int SEARCH_CHUNKS = 100;

    public EmberwardCompassItem(Properties props) { super(props); }

    /** @return the stored sanctum target, or null if none is stored. */
    @Nullable
    public static GlobalPos target(ItemStack stack) {
        // The tag is read without creating one, so looking at a fresh stack leaves it unchanged.
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(TAG_POS) || !tag.m_128441_(TAG_DIM)) return null;
        // A malformed dimension string parses to null, and the stack then counts as having no
        // target.
        ResourceLocation dim = ResourceLocation.m_135820_(tag.m_128461_(TAG_DIM));
        if (dim == null) return null;
        return GlobalPos.m_122643_(
                ResourceKey.m_135785_(Registries.f_256858_, dim),
                NbtUtils.m_129239_(tag.m_128469_(TAG_POS)));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player.m_36335_().m_41519_(this)) return InteractionResultHolder.m_19100_(stack);
        // On the client the use passes without searching, and the server alone runs the lookup.
        if (!(level instanceof ServerLevel sl) || !(player instanceof ServerPlayer sp))
            return InteractionResultHolder.m_19090_(stack);
        // The cooldown applies whether or not a sanctum is found.
        player.m_36335_().m_41524_(this, COOLDOWN);
        // Outside the Overworld the player gets a gray message, the cooldown still stands and no
        // search is made.
        if (level.m_46472_() != Level.f_46429_) {
            sp.m_5661_(Component.m_237115_("message.ralverix.compass.wrong_world").m_130940_(ChatFormatting.GRAY), true);
            return InteractionResultHolder.m_19096_(stack);
        }
        // The radius is given in chunks, and the final false means already-found structures are
        // not skipped.
        BlockPos found = sl.m_215011_(ModWorldgen.SANCTUM_TAG, player.m_20183_(), SEARCH_CHUNKS, false);
        // When nothing lies within range the stack is left as it was, so an earlier stored target
        // remains.
        if (found == null) {
            sp.m_5661_(Component.m_237115_("message.ralverix.compass.nothing").m_130940_(ChatFormatting.GRAY), true);
            return InteractionResultHolder.m_19096_(stack);
        }
        // A successful search overwrites any previous target in place.
        CompoundTag tag = stack.m_41784_();
        tag.m_128365_(TAG_POS, NbtUtils.m_129224_(found));
        tag.m_128359_(TAG_DIM, level.m_46472_().m_135782_().toString());
        // Only X and Z enter the distance: dx = 30 and dz = 40 give sqrt(900 + 1600) = 50 blocks,
        // whatever the height gap.
        int dx = found.m_123341_() - player.m_146903_(), dz = found.m_123343_() - player.m_146907_();
        // Each factor is widened to double before squaring, so large offsets cannot overflow int
        // arithmetic.
        int dist = (int) Math.round(Math.sqrt((double) dx * dx + (double) dz * dz));
        sp.m_5661_(Component.m_237110_("message.ralverix.compass.found", dist).m_130940_(ChatFormatting.GOLD), true);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ModSounds.COMPASS_FIND.get(), SoundSource.PLAYERS, 0.8f, 1.0f);
        player.m_36246_(Stats.f_12982_.m_12902_(this));
        GFCriteria.trigger(sp, "compass_found");
        return InteractionResultHolder.m_19096_(stack);
    }

    /**
     * The glint appears exactly when target parses a stored position, so a malformed tag shows no
     * glint.
     */
    @Override public boolean m_5812_(ItemStack stack) { return target(stack) != null; }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237115_("item.ralverix.emberward_compass.lore").m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        // The tooltip shows only the stored X and Z, while the stored Y stays hidden.
        GlobalPos t = target(stack);
        if (t != null)
            lines.add(Component.m_237110_("item.ralverix.emberward_compass.set",
                    t.m_122646_().m_123341_(), t.m_122646_().m_123343_()).m_130940_(ChatFormatting.GOLD));
        else
            lines.add(Component.m_237115_("item.ralverix.emberward_compass.use").m_130940_(ChatFormatting.GOLD));
    }
}
