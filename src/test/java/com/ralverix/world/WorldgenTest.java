package com.ralverix.world;

import static com.ralverix.world.Sites.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ralverix.Pilgrim;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.ralverix.item.EmberwardCompassItem;
import com.ralverix.item.MooringCompassItem;
import com.ralverix.registry.ModItems;
import com.ralverix.world.sanctum.SanctumLayout;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/**
 * J21, J22 and J15: the Dawnless Sanctum generates in the Nether and the Kuon Citadel in the End, where
 * the mod's own tp commands find them; chunks there hold their blocks, and each world's compass, used
 * as a player uses it, finds its structure and answers elsewhere that it does not stir.
 */
class WorldgenTest {
    private static final ServerLevel OW = S.level();

    /** The mod's blocks in the 3 x 3 chunks around the point (generated as the host generates them). */
    private static int modBlocksAround(ServerLevel level, BlockPos at, int y0, int y1) {
        int n = 0;
        for (int x = at.m_123341_() - 16; x < at.m_123341_() + 16; x++)
            for (int z = at.m_123343_() - 16; z < at.m_123343_() + 16; z++)
                for (int y = y0; y < y1; y++) {
                    var key = ForgeRegistries.BLOCKS.getKey(level.m_8055_(new BlockPos(x, y, z)).m_60734_());
                    if (key != null && key.m_135827_().equals("ralverix")) n++;
                }
        return n;
    }

    /**
     * Goes to the structure by the tp command and checks it stands there; then uses the world's
     * compass, which keeps the corner of the start chunk it found and tells its distance.
     */
    private static BlockPos findsItsStructure(Pilgrim p, String command, Item compass, String foundText, int y0, int y1) {
        assertTrue(p.run("ralverix " + command + "tp").startsWith("Teleported to the "), p.last());
        S.tick(1);
        ServerLevel there = p.m_284548_();
        assertTrue(modBlocksAround(there, p.m_20183_(), y0, y1) > 0, "the structure's blocks stand where it was found");
        assertFalse(there.m_8055_(p.m_20183_().m_7495_()).m_60795_(), "its floor is under the player");

        ItemStack stack = new ItemStack(compass);
        p.m_21008_(InteractionHand.MAIN_HAND, stack);
        useItem(p);
        Matcher found = Pattern.compile(foundText).matcher(p.last());
        assertTrue(found.matches(), p.last());
        GlobalPos target = compass instanceof MooringCompassItem ? MooringCompassItem.target(stack) : EmberwardCompassItem.target(stack);
        assertEquals(there.m_46472_(), target.m_122640_());
        BlockPos t = target.m_122646_();
        assertEquals(Math.round(Math.hypot(t.m_123341_() - p.m_146903_(), t.m_123343_() - p.m_146907_())), Integer.parseInt(found.group(1)));
        return t;
    }

    @Test
    void theSanctumGeneratesInTheNetherAndTheEmberwardFindsIt() {
        Pilgrim p = Pilgrim.join(OW, 201000.5, 64, 3000.5).op();
        try {
            BlockPos t = findsItsStructure(p, "", ModItems.EMBERWARD_COMPASS.get(), "A sanctum lies (\\d+) blocks away\\.", 36, 100);
            // Locate searches from the same spot: it shows local (0, 0, 60) of the start the compass found,
            // whose centre is the middle of that chunk, local z 96.
            Matcher shown = Pattern.compile("Nearest .*: (-?\\d+), 50, (-?\\d+), \\d+ blocks away\\.").matcher(p.run("ralverix locate"));
            assertTrue(shown.matches(), p.last());
            assertEquals(SanctumLayout.CENTER_Z - 60, Math.hypot(Integer.parseInt(shown.group(1)) - t.m_123341_() - 8,
                    Integer.parseInt(shown.group(2)) - t.m_123343_() - 8), 0.01);
        } finally {
            p.close();
        }
    }

    @Test
    void theCitadelGeneratesInTheEndAndTheMooringFindsIt() {
        Pilgrim p = Pilgrim.join(OW, 201000.5, 64, 6000.5).op();
        try {
            BlockPos t = findsItsStructure(p, "citadel ", ModItems.MOORING_COMPASS.get(), "A citadel lies (\\d+) blocks away\\.", 20, 140);
            // A citadel stands only over the void: the centre column of the chunk the compass found holds its island.
            ServerLevel end = p.m_284548_();
            int solid = 0;
            for (int y = 0; y < 140; y++) if (!end.m_8055_(t.m_7918_(8, y, 8)).m_60795_()) solid++;
            assertTrue(solid > 0, "the compass's chunk holds the citadel");
        } finally {
            p.close();
        }
    }

    @Test
    void outsideTheirWorldsTheCompassesOnlySayTheyDoNotStir() {
        Pilgrim p = Pilgrim.join(OW, 202000.5, 64, 0.5).op();
        try {
            ItemStack ember = new ItemStack(ModItems.EMBERWARD_COMPASS.get()), mooring = new ItemStack(ModItems.MOORING_COMPASS.get());
            p.m_21008_(InteractionHand.MAIN_HAND, ember);
            useItem(p);
            assertEquals("The compass only stirs in the Nether.", p.last());
            p.m_21008_(InteractionHand.MAIN_HAND, mooring);
            useItem(p);
            assertEquals("The compass only stirs in the End.", p.last());
            // A wrong-world use still costs the cooldown: at once again, the compass is silent.
            int heard = p.heard.size();
            useItem(p);
            assertEquals(heard, p.heard.size());
            assertNull(EmberwardCompassItem.target(ember));
            assertNull(MooringCompassItem.target(mooring));
        } finally {
            p.close();
        }
    }
}
