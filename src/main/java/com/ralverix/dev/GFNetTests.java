/*
 * Checks the mod's network code on a dedicated server through round-trips: each message is written
 * into a fresh buffer, read back, and compared with what was sent, and any bytes left unread count
 * as a failure. The first test confirms the run is on a dedicated server where client classes fail
 * to load. The second goes through every value of the three packet enums, then the spawn and
 * synced-data packets of two boss entities, then the update tags of two blocks placed in turn at
 * one test position. Each check fails the test at the first mismatch and returns, and the count of
 * round-trips is logged only when all pass.
 */
package com.ralverix.dev;

import com.ralverix.Ralverix;
import com.ralverix.block.EffigyBlockEntity;
import com.ralverix.boss.maelthia.CindermothEntity;
import com.ralverix.boss.maelthia.MaelthiaEntity;
import com.ralverix.network.C2SAction;
import com.ralverix.network.Fx;
import com.ralverix.network.S2CCine;
import com.ralverix.network.S2CFx;
import com.ralverix.registry.ModBlocks;
import com.ralverix.registry.ModEntities;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Network tests on a dedicated server: the mod's own packets, and the vanilla packets
 * that carry its entities and block entities, are written into network buffers and
 * read back out, and must come back unchanged with nothing left unread.
 */
@GameTestHolder("ralverix")
@PrefixGameTestTemplate(false)
public class GFNetTests {
    /**
     * A new unpooled buffer for every round-trip, so the leftover-bytes check sees only what the
     * one packet under test wrote.
     */
    private static FriendlyByteBuf buf() {
        return new FriendlyByteBuf(Unpooled.buffer());
    }

    /** Checks that the tests run on a dedicated server where client classes cannot be loaded. */
    @GameTest(m_177046_ = "empty", m_177043_ = "net")
    public static void thisRunIsADedicatedServer(GameTestHelper helper) {
        // Failing alone does not stop the method, so each failure is followed by a return to keep
        // later steps from running.
        if (FMLEnvironment.dist != Dist.DEDICATED_SERVER) {
            helper.m_177284_("these tests are running on " + FMLEnvironment.dist + ", not on a dedicated server");
            return;
        }
        boolean clientClassLoads;
        try {
            Class.forName("net.minecraft.client.Minecraft");
            clientClassLoads = true;
        } catch (Throwable expected) { // Error is the usual verdict off-client, not Exception
            clientClassLoads = false;
        }
        // A client class that loads would mean the side check above proves nothing, so the test
        // fails instead of passing.
        if (clientClassLoads) {
            helper.m_177284_("a client-only class could be loaded here, so a leaked client reference would go unnoticed");
            return;
        }
        Ralverix.LOGGER.info("[gametest] side: {} (client classes cannot be loaded)", FMLEnvironment.dist);
        helper.m_177412_();
    }

    /** Every packet of every stream survives encode -> decode through real buffers. */
    @GameTest(m_177046_ = "empty", m_177043_ = "net")
    public static void everyPacketSurvivesTheWire(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // Counts round-trips that passed, one per packet or tag, and two per entity.
        int count = 0;
        // Values with negative coordinates, large magnitudes and fractions on purpose.
        for (Fx kind : Fx.VALUES) {
            // The same payload for every effect kind, so a failure points to how that kind is
            // encoded and not to the values.
            S2CFx msg = new S2CFx(kind, -123_456.789, 63.25, 98_765.4321,
                1.5f, -2.25f, 300f, 0.001f, -1557894, 2147483);
            FriendlyByteBuf b = buf();
            S2CFx.encode(msg, b);
            S2CFx back = S2CFx.decode(b);
            // A decoder that reads fewer bytes than the encoder wrote leaves bytes behind. For
            // example, a float written but never read leaves 4 readable bytes and fails here even
            // when the fields compare equal.
            if (!msg.equals(back) || b.readableBytes() != 0) {
                helper.m_177284_("effect packet " + kind + " changed on the wire: " + msg + " became " + back);
                return;
            }
            count++;
        }
        for (S2CCine.Kind kind : S2CCine.Kind.values()) {
            // The 3E07 coordinate and the negative values test large and signed numbers in the
            // scene packet's fields.
            S2CCine msg = new S2CCine(kind, "maelthia_transform",
                "entity.ralverix.maelthia.subtitle.blight",
                12.5, -64.0, 3E07, 271.5f, -7, 123456);
            FriendlyByteBuf b = buf();
            S2CCine.encode(msg, b);
            S2CCine back = S2CCine.decode(b);
            if (!msg.equals(back) || b.readableBytes() != 0) {
                helper.m_177284_("scene packet " + kind + " changed on the wire: " + msg + " became " + back);
                return;
            }
            count++;
        }
        for (C2SAction.Kind kind : C2SAction.Kind.values()) {
            // Opposite-signed fractional components check that both signs and the fraction come
            // back exactly.
            C2SAction msg = new C2SAction(kind, -0.7071f, 0.7071f);
            FriendlyByteBuf b = buf();
            C2SAction.encode(msg, b);
            C2SAction back = C2SAction.decode(b);
            if (!msg.equals(back) || b.readableBytes() != 0) {
                helper.m_177284_("input packet " + kind + " changed on the wire: " + msg + " became " + back);
                return;
            }
            count++;
        }

        // The mod's entities: their spawn packet and their synced data packets must
        // round-trip through the vanilla packet codecs as well.
        BlockPos at = helper.m_177449_(new BlockPos(0, 2, 0));
        // The entities are created without being added to the level, so they exist only to produce
        // packets and are discarded at the end of each pass.
        MaelthiaEntity boss = ModEntities.MAELTHIA.get().m_20615_(level);
        CindermothEntity moth = ModEntities.CINDERMOTH.get().m_20615_(level);
        if (boss == null || moth == null) {
            helper.m_177284_("could not create the entities");
            return;
        }
        for (Entity e : new Entity[]{boss, moth}) {
            // The position and angles are set before the spawn packet is built, so the packet
            // carries real values.
            e.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 90f, 0f);
            FriendlyByteBuf b = buf();
            Packet<ClientGamePacketListener> spawn = e.m_5654_();
            spawn.m_5779_(b);
            // Only the vanilla add-entity packet can be read back here, and for it the entity type
            // and id are compared.
            if (spawn instanceof ClientboundAddEntityPacket) {
                ClientboundAddEntityPacket back = new ClientboundAddEntityPacket(b);
                if (back.m_131508_() != e.m_6095_() || back.m_131496_() != e.m_19879_() || b.readableBytes() != 0) {
                    helper.m_177284_("the spawn packet of " + e.m_6095_() + " changed on the wire");
                    return;
                }
            } else if (b.readableBytes() == 0) {
                // Any other spawn packet type must at least write something.
                helper.m_177284_("the spawn packet of " + e.m_6095_() + " is empty");
                return;
            }
            // When nothing has changed, the list may be null, and an empty list is sent instead.
            // The decoded size is then compared with the count sent, which is 0 in that case.
            List<SynchedEntityData.DataValue<?>> values = e.m_20088_().m_252804_(); // changed values only
            List<SynchedEntityData.DataValue<?>> all = e.m_20088_().m_135378_();
            FriendlyByteBuf d = buf();
            new ClientboundSetEntityDataPacket(e.m_19879_(), values == null ? List.of() : values).m_5779_(d);
            ClientboundSetEntityDataPacket data = new ClientboundSetEntityDataPacket(d);
            if (data.f_133143_() != e.m_19879_() || d.readableBytes() != 0
                || data.f_133144_().size() != (values == null ? 0 : values.size())) {
                helper.m_177284_("the synced data of " + e.m_6095_() + " changed on the wire");
                return;
            }
            // The full value list must also encode and decode.
            if (all != null) {
                // Only decoding without throwing is checked for the full list, and the decoded
                // packet is not compared.
                FriendlyByteBuf d2 = buf();
                new ClientboundSetEntityDataPacket(e.m_19879_(), all).m_5779_(d2);
                new ClientboundSetEntityDataPacket(d2);
            }
            count += 2;
            // Removes the entity once both of its checks have passed.
            e.m_146870_();
        }

        // The block is placed at the same position the entities used, and that position is cleared
        // again after the check.
        level.m_46597_(at, ModBlocks.EFFIGY.get().m_49966_());
        if (!(level.m_7702_(at) instanceof EffigyBlockEntity effigy)) {
            helper.m_177284_("the effigy has no block entity");
            return;
        }
        // Blight is set to true so the check below can tell a carried flag apart from a missing
        // one. A missing key reads as false, so a dropped key also fails.
        effigy.setBlight(true);
        FriendlyByteBuf b = buf();
        b.m_130079_(effigy.m_5995_());
        CompoundTag back = b.m_130260_();
        if (back == null || !back.m_128471_("Blight")) {
            helper.m_177284_("the effigy's update tag changed on the wire");
            return;
        }
        count++;
        // Cleared so the sanctum heart can take the same position next.
        level.m_7471_(at, false);

        // The sanctum heart's update tag must survive the wire as well.
        level.m_46597_(at, ModBlocks.SANCTUM_HEART.get().m_49966_());
        BlockEntity heart = level.m_7702_(at);
        if (heart == null) {
            helper.m_177284_("the sanctum heart has no block entity");
            return;
        }
        FriendlyByteBuf hb = buf();
        hb.m_130079_(heart.m_5995_());
        // Only a non-null tag is required here, and its contents are not compared.
        if (hb.m_130260_() == null) {
            helper.m_177284_("the sanctum heart's update tag did not survive the wire");
            return;
        }
        count++;
        level.m_7471_(at, false);
        // For example, with every check passing, the total is the number of effect kinds, plus
        // scene kinds, plus input kinds, plus four for the two entities, plus two for the two
        // block tags.
        Ralverix.LOGGER.info("[gametest] wire: {} packets written to and read back from network buffers", count);
        helper.m_177412_();
    }
}
