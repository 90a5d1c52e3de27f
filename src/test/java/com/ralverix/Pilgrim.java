package com.ralverix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import com.mojang.authlib.GameProfile;
import com.ralverix.network.C2SAction;
import com.ralverix.network.S2CCine;
import com.ralverix.network.S2CFx;
import com.ralverix.network.S2CProp;
import com.ralverix.network.S2CSprite;
import com.ralverix.network.S2CTelegraph;

import io.netty.buffer.Unpooled;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * A survival player joined as the host joins one (a local connection, placeNewPlayer). Its client
 * end keeps the chat and action-bar text it is shown ({@link #heard}) and the mod's messages, read
 * with the mod's own decoders in GFNet's registration order ({@link #received}); it acts by the
 * packets its client would send. Closing logs it out.
 */
public final class Pilgrim extends ServerPlayer implements AutoCloseable, ClientGamePacketListener {
    private static final TestServer S = TestServer.get();
    /** GFNet.init's index of the one server-bound message. */
    private static final int C2S_ACTION = 2;
    private static final Pattern ANNOUNCED = Pattern.compile(".+ has (made the advancement|reached the goal|completed the challenge) \\[.+]");

    public final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    public final List<Record> received = Collections.synchronizedList(new ArrayList<>());
    /** Whether the player holds sneak (the stand-in's input packet does not carry it to the server). */
    public boolean sneaking;
    private final Connection client;

    private Pilgrim(ServerLevel level, double x, double y, double z) {
        super(S, level, new GameProfile(UUID.randomUUID(), "Pilgrim"));
        m_7678_(x, y, z, 0f, 0f); // facing +Z
        Connection[] ends = Connection.connectLocal(Runnable::run, S);
        client = ends[0];
        client.m_129505_(this);
        S.m_6846_().m_11261_(ends[1], this);
    }

    public static Pilgrim join(ServerLevel level, double x, double y, double z) {
        return new Pilgrim(level, x, y, z);
    }

    /** Makes the player an operator (permission 4). */
    public Pilgrim op() {
        S.m_6846_().m_5749_(m_36316_());
        return this;
    }

    /** Runs a command as the player; returns what it was told meanwhile. */
    public String run(String command) {
        int from = heard.size();
        S.m_129892_().m_230957_(m_20203_(), command);
        return String.join("\n", heard.subList(from, heard.size()));
    }

    /** The last line said to this player, not counting the advancement announcements shown to everyone. */
    public String last() {
        synchronized (heard) {
            for (int i = heard.size() - 1; i >= 0; i--) if (!ANNOUNCED.matcher(heard.get(i)).matches()) return heard.get(i);
        }
        return "";
    }

    /** How many of the item the player's inventory holds. */
    public int count(Item item) {
        return m_150109_().f_35974_.stream().filter(i -> i.m_150930_(item)).mapToInt(ItemStack::m_41613_).sum();
    }

    /** Fills the inventory: the first slot with the stack, every other with a sword. */
    public void pack(ItemStack first) {
        List<ItemStack> slots = m_150109_().f_35974_;
        for (int i = 0; i < slots.size(); i++) slots.set(i, i == 0 ? first : new ItemStack(Items.f_42393_));
    }

    /** How many of the item lie on the ground within 3 blocks. */
    public int dropped(Item item) {
        return near(ItemEntity.class, this, 3).stream().map(ItemEntity::m_32055_)
                .filter(i -> i.m_150930_(item)).mapToInt(ItemStack::m_41613_).sum();
    }

    public <T> List<T> got(Class<T> type) {
        synchronized (received) {
            return received.stream().filter(type::isInstance).map(type::cast).toList();
        }
    }

    public List<S2CCine> of(S2CCine.Kind kind) {
        return got(S2CCine.class).stream().filter(m -> m.kind() == kind).toList();
    }

    /** The dodges the server told this client it made (not those of players it sees). */
    public List<S2CCine> dodges() {
        return of(S2CCine.Kind.DODGE_FX).stream().filter(m -> m.i1() == m_19879_()).toList();
    }

    public boolean granted(String advancement) {
        return m_8960_().m_135996_(S.m_129889_().m_136041_(Ralverix.id(advancement))).m_8193_();
    }

    public void send(Packet<?> packet) {
        client.m_129512_(packet);
    }

    /** A C2SAction on the mod's channel, as the client's channel writes it; handled on the server's next tick. */
    public void send(C2SAction action) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(C2S_ACTION);
        C2SAction.encode(action, buf);
        send(new ServerboundCustomPayloadPacket(Ralverix.id("main"), buf));
    }

    /** The dodge key, then a tick. */
    public void dodge(float dx, float dz) {
        send(new C2SAction(C2SAction.Kind.DODGE, dx, dz));
        S.tick(1);
    }

    /** Puts the items in hand (offhand may be null); their modifiers go on with the player's tick. */
    public Pilgrim hold(Item item, Item offhand) {
        m_8061_(EquipmentSlot.MAINHAND, new ItemStack(item));
        if (offhand != null) m_8061_(EquipmentSlot.OFFHAND, new ItemStack(offhand));
        S.tick(1);
        return this;
    }

    /** A full-strength blow through the player's client, handled on the next tick. */
    public void attack(Entity target) {
        S.tick((int) Math.ceil(m_36333_()));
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

    /** The entities of the type within r blocks of the entity. */
    public static <T extends Entity> List<T> near(Class<T> type, Entity e, double r) {
        return S.level().m_45976_(type, e.m_20191_().m_82400_(r));
    }

    @Override
    public boolean m_6144_() {
        return sneaking;
    }

    @Override
    public void handleSystemChat(ClientboundSystemChatPacket packet) {
        heard.add(packet.text());
    }

    @Override
    public void handleEntityEvent(ClientboundEntityEventPacket packet) {
        received.add(packet);
    }

    @Override
    public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
        if (!packet.identifier().equals(Ralverix.id("main"))) return;
        FriendlyByteBuf buf = packet.data();
        Record msg = switch (buf.readUnsignedByte()) {
            case 0 -> S2CFx.decode(buf);
            case 1 -> S2CCine.decode(buf);
            case 3 -> S2CSprite.decode(buf);
            case 4 -> S2CTelegraph.decode(buf);
            case 5 -> S2CProp.decode(buf);
            default -> throw new AssertionError("not a client-bound index");
        };
        if (buf.readableBytes() != 0) throw new AssertionError(msg + " left bytes unread");
        received.add(msg);
    }

    /** Logs the player out (no longer an operator) and closes the connection. */
    @Override
    public void close() {
        S.m_6846_().m_5750_(m_36316_());
        S.m_6846_().m_11286_(this);
        client.m_129507_();
    }
}
