/*
 * Drives the mod's blocks, mostly through a joined operator player on the shared server's
 * overworld. It covers altars with no heart, the hearth and lantern that set the respawn point,
 * tablets and a mural that send dialogue or cycle for a creative sneak, effigy and brazier
 * placement, the ember ward against flowing lava, and the ward of each site's arena. Blocks are
 * built at far-off coordinates or read from a site's frame, and what a test builds is set back to
 * air afterwards.
 */
package com.ralverix.block;

import static com.ralverix.world.Sites.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ralverix.Pilgrim;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.ralverix.network.S2CCine;
import com.ralverix.registry.ModBlocks;
import com.ralverix.registry.ModItems;
import com.ralverix.world.citadel.CitadelLayout;
import com.ralverix.world.sanctum.SanctumLayout;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** J20: the mod's blocks answer a player's use, and an arena's ward refuses what would harm it. */
class BlocksTest {
    private static final ServerLevel OW = S.level();

    private static BlockState at(BlockPos pos) {
        return OW.m_8055_(pos);
    }

    /**
     * Sets the main hand directly, without the extra tick that Pilgrim.hold spends.
     */
    private static void hold(Pilgrim p, ItemStack stack) {
        p.m_21008_(InteractionHand.MAIN_HAND, stack);
    }

    @Test
    void anAltarWithoutItsHeartSaysSo() {
        BlockPos lone = new BlockPos(209000, 120, 0);
        // The player stands 2.5 blocks to the negative z side of the first altar.
        Pilgrim p = Pilgrim.join(OW, lone.m_123341_() + 0.5, lone.m_123342_(), lone.m_123343_() - 2.5).op();
        try {
            OW.m_46597_(lone, ModBlocks.SANCTUM_ALTAR.get().m_49966_());
            OW.m_46597_(lone.m_122030_(2), ModBlocks.HOUR_ALTAR.get().m_49966_());
            // Both altar kinds are tried alone. heard is cleared first, so each must give exactly
            // that one line and nothing more.
            for (BlockPos orphan : List.of(lone, lone.m_122030_(2))) {
                p.heard.clear();
                use(p, orphan, Direction.UP);
                assertEquals(List.of("This altar has no heart to answer it."), p.heard);
                OW.m_46597_(orphan, Blocks.f_50016_.m_49966_());
            }
        } finally {
            p.close();
        }
    }

    @Test
    void theHearthAndTheLanternMakeTheRespawnPointAndHeal() {
        // The hearth and its spawn spot come from the sanctum's frame and the lantern from the
        // citadel's, so the blocks tried are the ones the sites hold.
        BlockPos hearth = sanctumFrame().toWorld(SanctumLayout.HEARTH), lantern = citadelFrame().toWorld(CitadelLayout.STILL_LANTERN);
        BlockPos spawn = sanctumFrame().toWorld(SanctumLayout.HEARTH_SPAWN);
        Pilgrim p = Pilgrim.join(OW, spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5).op();
        try {
            // Health starts at 10, so the heal shows: after resting it reads 16.
            p.m_21153_(10f);
            use(p, hearth, Direction.UP);
            assertEquals("You rest by the hearth. You will wake here.", p.last());
            assertEquals(spawn, p.m_8961_(), "the nearest free spot beside the hearth");
            assertEquals(Level.f_46428_, p.m_8963_());
            assertEquals(16f, p.m_21223_());

            // The player is moved to 3.5 blocks along x from the lantern, and the point expected
            // is the free spot two blocks along, the one nearest the player.
            p.m_6021_(lantern.m_123341_() + 3.5, lantern.m_123342_(), lantern.m_123343_() + 0.5);
            use(p, lantern, Direction.UP);
            assertEquals("You rest by the lantern. You will wake here.", p.last());
            assertEquals(lantern.m_122030_(2), p.m_8961_(), "the free spot beside the lantern nearest the player");

            // A hearth in open air has no floor beside it to rest on: the point stays where it was.
            BlockPos lone = new BlockPos(209004, 150, 0);
            OW.m_46597_(lone, ModBlocks.VIGIL_HEARTH.get().m_49966_());
            // before keeps the lantern's point, so the failed rest must leave it unchanged.
            BlockPos before = p.m_8961_();
            use(p, lone, Direction.UP);
            assertEquals("There is no room to rest by the hearth.", p.last());
            assertEquals(before, p.m_8961_());
            OW.m_46597_(lone, Blocks.f_50016_.m_49966_());
        } finally {
            p.close();
        }
    }

    @Test
    void tabletsAndTheMuralSendTheirDialogueAndCycleForACreativeSneak() {
        // A second local link is built for this player. Its client end keeps only the dialogue
        // lines of S2CCine messages, in arrival order.
        Pilgrim p = Pilgrim.join(OW, 209010.5, 100, -2.5).op();
        List<String> lines = new ArrayList<>();
        Connection[] ends = Connection.connectLocal(Runnable::run, Runnable::run);
        ends[0].m_129505_(new ClientGamePacketListener() {
            @Override
            public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
                // Messages with any other index are skipped unread.
                if (packet.data().readUnsignedByte() == 1) { // the channel's S2CCine index
                    S2CCine cine = S2CCine.decode(packet.data());
                    if (cine.kind() == S2CCine.Kind.DIALOGUE) lines.add(cine.s1());
                }
            }
        });
        new ServerGamePacketListenerImpl(S, ends[1], p);
        BlockPos vigil = new BlockPos(209010, 100, 0), kuon = vigil.m_122030_(2), mural = vigil.m_122030_(4);
        try {
            // The set numbers show up in the keys checked below: TEXT 3 gives
            // inscription.ralverix.3, TEXT 5 gives inscription.ralverix.kuon.5, and the mural's
            // PICTURE 2 gives mural.ralverix.kuon.2, with PART not in the key.
            OW.m_46597_(vigil, ModBlocks.VIGIL_TABLET.get().m_49966_().m_61124_(SanctumBlocks.Tablet.TEXT, 3));
            OW.m_46597_(kuon, ModBlocks.KUON_TABLET.get().m_49966_().m_61124_(CitadelBlocks.Tablet.TEXT, 5));
            OW.m_46597_(mural, ModBlocks.KUON_MURAL.get().m_49966_().m_61124_(CitadelBlocks.Mural.PICTURE, 2)
                    .m_61124_(CitadelBlocks.Mural.PART, 3));
            for (BlockPos pos : List.of(vigil, kuon, mural)) use(p, pos, Direction.NORTH);
            assertEquals(List.of("inscription.ralverix.3", "inscription.ralverix.kuon.5", "mural.ralverix.kuon.2"), lines);

            // In creative and sneaking, a use advances the block instead of reading it. The
            // tablet's TEXT goes from 3 to 4, and the mural at PART 3 moves on to PICTURE 3 with
            // PART 0. No dialogue is sent, so lines stays at 3.
            p.m_143403_(GameType.CREATIVE);
            p.sneaking = true;
            use(p, vigil, Direction.NORTH);
            use(p, mural, Direction.NORTH);
            assertEquals(4, at(vigil).m_61143_(SanctumBlocks.Tablet.TEXT));
            assertEquals(3, at(mural).m_61143_(CitadelBlocks.Mural.PICTURE), "the last part turns to the next picture");
            assertEquals(0, at(mural).m_61143_(CitadelBlocks.Mural.PART));
            assertEquals(3, lines.size(), "a creative sneak cycles instead of reading");
        } finally {
            p.close();
            for (BlockPos pos : List.of(vigil, kuon, mural)) OW.m_46597_(pos, Blocks.f_50016_.m_49966_());
        }
    }

    @Test
    void theEffigyTogglesItsBlightAndTheBrazierHangsUnderACeiling() {
        BlockPos base = new BlockPos(209020, 100, 0), effigy = base.m_7494_(), ceiling = base.m_122030_(3);
        Pilgrim p = Pilgrim.join(OW, 209020.5, 101, -2.5).op();
        try {
            OW.m_46597_(base, Blocks.f_50069_.m_49966_());
            OW.m_46597_(ceiling, Blocks.f_50069_.m_49966_());
            hold(p, new ItemStack(ModItems.EFFIGY.get()));
            // The player stands on the negative z side looking along +z, so an effigy facing back
            // toward it reads NORTH.
            use(p, base, Direction.UP);
            assertEquals(Direction.NORTH, at(effigy).m_61143_(EffigyBlock.f_54117_), "it faces back toward the placer");
            hold(p, ItemStack.f_41583_);
            // With an empty hand, each use flips the block entity's blight flag: on after the
            // first use, off after the second.
            use(p, effigy, Direction.UP);
            EffigyBlockEntity be = (EffigyBlockEntity) OW.m_7702_(effigy);
            assertTrue(be.isBlight());
            use(p, effigy, Direction.UP);
            assertFalse(be.isBlight());

            // Two braziers: the one placed on the stone's lower face must hang, the one on its
            // upper face must stand.
            hold(p, new ItemStack(ModItems.VIGIL_BRAZIER.get(), 2));
            use(p, ceiling, Direction.DOWN);
            use(p, ceiling, Direction.UP);
            BlockState hanging = at(ceiling.m_7495_()), standing = at(ceiling.m_7494_());
            assertTrue(hanging.m_61143_(SanctumBlocks.Brazier.HANGING));
            assertFalse(standing.m_61143_(SanctumBlocks.Brazier.HANGING));
            assertEquals(1, standing.m_61143_(SanctumBlocks.Brazier.STATE), "a placed brazier is lit");
        } finally {
            p.close();
            for (BlockPos pos : List.of(base, effigy, ceiling, ceiling.m_7495_(), ceiling.m_7494_()))
                OW.m_46597_(pos, Blocks.f_50016_.m_49966_());
        }
    }

    @Test
    void theEmberWardKeepsFlowingLavaOut() {
        // Lava and ward sit side by side, each on its own stone, so the lava spreads sideways into
        // the ward's spot.
        BlockPos source = new BlockPos(209032, 101, 0), ward = source.m_122030_(1);
        List<BlockPos> built = List.of(source.m_7495_(), ward.m_7495_(), ward, source);
        try {
            OW.m_46597_(source.m_7495_(), Blocks.f_50069_.m_49966_());
            OW.m_46597_(ward.m_7495_(), Blocks.f_50069_.m_49966_());
            OW.m_46597_(ward, ModBlocks.EMBER_WARD.get().m_49966_());
            OW.m_46597_(source, Blocks.f_49991_.m_49966_());
            // After forty ticks both must hold: the ward block is still there, and its fluid state
            // is empty.
            S.tick(40);
            assertTrue(at(ward).m_60713_(ModBlocks.EMBER_WARD.get()) && at(ward).m_60819_().m_76178_(), "no lava flows into the ward");
        } finally {
            for (BlockPos pos : built) OW.m_46597_(pos, Blocks.f_50016_.m_49966_());
        }
    }

    /** In each arena's core a survival player may not break, build or pour, and blasts spare it. */
    @Test
    void anArenaWardRefusesBreakingPlacingPouringAndBlasts() {
        Predicate<BlockState> rayTile = s -> s.m_60713_(ModBlocks.SUNRAY_TILE.get());
        Predicate<BlockState> dialTile = s -> s.m_60713_(ModBlocks.DIAL_TILE.get());
        // Each site's arena floor is searched for its own tile kind, which then gets the same
        // break, build, pour and blast checks.
        wardHolds(sanctumFrame().arenaCenter(), rayTile);     // the sanctum's ward (CommonEvents)
        wardHolds(citadelFrame().arenaCenter(), dialTile);    // the citadel's (ArenaEvents)

        // The same tile outside any arena breaks in the same blast.
        BlockPos lone = new BlockPos(209050, 100, 0);
        OW.m_46597_(lone, ModBlocks.DIAL_TILE.get().m_49966_());
        // The blast is centred in the block above the lone tile with power 4, as in wardHolds, so
        // the only difference is the ward.
        OW.m_254849_(null, lone.m_123341_() + 0.5, lone.m_123342_() + 1.5, lone.m_123343_() + 0.5, 4f, Level.ExplosionInteraction.TNT);
        assertTrue(at(lone).m_60795_(), "an unwarded tile is blown away");
    }

    private static void wardHolds(Vec3 centre, Predicate<BlockState> kind) {
        BlockPos tile = null;
        // The floor row one block below the centre is searched along +x, from 4 to 23 blocks out,
        // stopping at the first tile of the kind.
        BlockPos c = BlockPos.m_274446_(centre);
        for (int r = 4; tile == null && r < 24; r++)
            if (kind.test(at(c.m_7918_(r, -1, 0)))) tile = c.m_7918_(r, -1, 0);
        assertNotNull(tile, "a floor tile in the arena");
        BlockState was = at(tile);
        BlockPos above = tile.m_7494_();
        Pilgrim p = Pilgrim.join(OW, above.m_123341_() + 0.5, above.m_123342_(), above.m_123343_() - 1.5).op();
        try {
            // Each refusal is checked both by the warning line and in the world: the tile keeps
            // its state and nothing appears above it.
            assertFalse(p.f_8941_.m_9280_(tile));
            assertEquals("This place is warded.", p.last());
            assertEquals(was, at(tile));

            p.heard.clear();
            hold(p, new ItemStack(ModItems.EMBERGLASS.get()));
            use(p, tile, Direction.UP);
            assertEquals("This place is warded.", p.last());
            assertTrue(at(above).m_60795_(), "nothing is built");

            // A bucket pours from the item's own use, which the client sends after the click on the block.
            hold(p, new ItemStack(Items.f_42448_));
            p.m_146926_(90f);
            use(p, tile, Direction.UP);
            useItem(p);
            // Both the spot above the tile and the player's own block are checked, since a pour
            // could land in either.
            assertTrue(at(above).m_60819_().m_76178_() && at(p.m_20183_()).m_60819_().m_76178_(), "no lava is poured");
            // The hand still holding the same item shows the pour was refused and did not just
            // land elsewhere.
            assertTrue(p.m_21205_().m_150930_(Items.f_42448_));
        } finally {
            p.close();
        }
        // The blast comes after the player has left, centred in the block above the tile with
        // power 4, so only the ward can keep the tile as it was.
        OW.m_254849_(null, above.m_123341_() + 0.5, above.m_123342_() + 0.5, above.m_123343_() + 0.5, 4f, Level.ExplosionInteraction.TNT);
        assertEquals(was, at(tile), "the blast spares the warded tile");
    }
}
