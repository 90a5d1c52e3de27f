package com.ralverix.item;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.ralverix.Ralverix;
import com.ralverix.TestServer;
import com.ralverix.network.C2SAction;
import com.ralverix.network.S2CCine;

import io.netty.buffer.Unpooled;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

/**
 * Gear tests' rig (x 400000..410000 of the overworld, whose ground is at y -60): a player joined
 * as the host joins one (a local connection, placeNewPlayer; the level ticks it) who acts by
 * the packets its client would send, and still husks to strike.
 */
public final class GearRig {
    public static final TestServer S = TestServer.get();
    public static final double Y = -60;

    private GearRig() {}

    public static ServerLevel level() {
        return S.level();
    }

    /** One connected player; what the server sends its client on the mod's channel is kept in {@link #cine}. */
    public static final class Client {
        public final ServerPlayer p;
        public final List<S2CCine> cine = new ArrayList<>();
        private final Connection toServer;

        Client(double x, double z) {
            Connection[] ends = Connection.connectLocal(Runnable::run, S);
            toServer = ends[0];
            ends[0].m_129505_(new ClientGamePacketListener() {
                @Override
                public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
                    FriendlyByteBuf b = packet.data();
                    if (b.readUnsignedByte() == 1) cine.add(S2CCine.decode(b)); // S2CCine is the channel's 2nd message
                }
            });
            p = new ServerPlayer(S, level(), new GameProfile(UUID.randomUUID(), "gear"));
            p.m_7678_(x, Y, z, 0, 0); // facing +z
            for (int cx = ((int) x >> 4) - 1; cx <= ((int) x >> 4) + 1; cx++)
                for (int cz = ((int) z >> 4) - 1; cz <= ((int) z >> 4) + 2; cz++) level().m_6325_(cx, cz);
            S.m_6846_().m_11261_(ends[1], p);
            ObfuscationReflectionHelper.setPrivateValue(ServerPlayer.class, p, 0, "f_8921_"); // no spawn shield
            p.m_36324_().m_38705_(17); // no natural regeneration to blur the health read
        }

        public Client hold(Item item, Item offhand) {
            p.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(item));
            if (offhand != null) p.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(offhand));
            S.tick(1); // the equipment's modifiers go on with the player's tick
            return this;
        }

        /** Back to (x, z), still, facing +z. */
        public void at(double x, double z) {
            p.m_8999_(level(), x, Y, z, 0, 0);
            p.m_20256_(Vec3.f_82478_);
        }

        public void send(Packet<?> packet) {
            toServer.m_129512_(packet);
        }

        /** A full-strength blow through the player's client, handled on the next tick. */
        public void attack(Entity target) {
            S.tick((int) Math.ceil(p.m_36333_()));
            strike(target);
        }

        /** A blow at once, however charged. */
        public void strike(Entity target) {
            send(ServerboundInteractPacket.m_179605_(target.m_19879_(), false));
            S.tick(1);
        }

        /** Right click with the main hand, held for {@code held} ticks (0: no release sent). */
        public void use(int held) {
            send(new ServerboundUseItemPacket(InteractionHand.MAIN_HAND));
            S.tick(Math.max(1, held));
            if (held > 0) {
                send(new ServerboundPlayerActionPacket(ServerboundPlayerActionPacket.Action.RELEASE_USE_ITEM));
                S.tick(1);
            }
        }

        /** The dodge key: a C2SAction on the mod's channel, as the client writes it. */
        public void dodge(float dx, float dz) {
            FriendlyByteBuf b = new FriendlyByteBuf(Unpooled.buffer());
            b.writeByte(2); // C2SAction is the channel's 3rd message
            C2SAction.encode(new C2SAction(C2SAction.Kind.DODGE, dx, dz), b);
            send(new ServerboundCustomPayloadPacket(Ralverix.id("main"), b));
            S.tick(1);
        }

        /** The dodges the server told this client it made (not those of players it sees). */
        public List<S2CCine> dodges() {
            return cine.stream().filter(m -> m.kind() == S2CCine.Kind.DODGE_FX && m.i1() == p.m_19879_()).toList();
        }

        public boolean granted(String advancement) {
            return p.m_8960_().m_135996_(S.m_129889_().m_136041_(Ralverix.id(advancement))).m_8193_();
        }

        public void leave() {
            S.m_6846_().m_11286_(p);
        }
    }

    public static Client join(double x, double z) {
        return new Client(x, z);
    }

    /** A still husk with {@code health} to lose. */
    public static Husk husk(double x, double z, float health) {
        Husk h = EntityType.f_20458_.m_20615_(level());
        h.m_7678_(x, Y, z, 0, 0);
        h.m_21557_(true);
        h.m_21051_(Attributes.f_22276_).m_22100_(health);
        h.m_21153_(health);
        h.m_21051_(Attributes.f_22284_).m_22100_(0); // no armour: blows land whole
        level().m_7967_(h);
        return h;
    }

    public static float lost(Husk h) {
        return h.m_21233_() - h.m_21223_();
    }
}
