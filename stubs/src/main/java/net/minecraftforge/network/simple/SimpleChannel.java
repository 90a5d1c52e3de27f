// Stand-in for Forge's net.minecraftforge.network.simple.SimpleChannel (the host is not served here).
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import com.mojang.logging.LogUtils;
import org.slf4j.Logger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ServerboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * A mod's channel: each message is written into a real buffer (its index, then what its encoder
 * writes), carried as a custom payload over the player's connection, and on the other side decoded
 * and handed to its handler with a NetworkEvent.Context on that side's main thread.
 */
public class SimpleChannel {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final ResourceLocation name;
    private final String protocolVersion;
    private final Map<Class<?>, MessageBuilder<?>> byType = new ConcurrentHashMap<>();
    private final Map<Integer, MessageBuilder<?>> byIndex = new ConcurrentHashMap<>();

    public SimpleChannel(ResourceLocation name, String protocolVersion) {
        this.name = name;
        this.protocolVersion = protocolVersion;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    /** To the players the target names (encoded even when none of them has a connection). */
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        target.send(new ClientboundCustomPayloadPacket(name, encode(message, NetworkDirection.PLAY_TO_CLIENT)));
    }

    /** From the client to the server it is connected to. */
    public <MSG> void sendToServer(MSG message) {
        ServerboundCustomPayloadPacket packet = new ServerboundCustomPayloadPacket(name, encode(message, NetworkDirection.PLAY_TO_SERVER));
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
            if (connection != null) connection.m_104955_(packet);
        });
    }

    @SuppressWarnings("unchecked")
    private <MSG> FriendlyByteBuf encode(MSG message, NetworkDirection direction) {
        MessageBuilder<MSG> m = (MessageBuilder<MSG>) byType.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Message " + message.getClass().getName() + " is not registered on " + name);
        if (m.direction != direction) throw new IllegalStateException("Message " + m.type.getSimpleName() + " cannot go " + direction);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(m.id);
        m.encoder.accept(message, buf);
        return buf;
    }

    /** A payload of this channel arrived; it is read and handled on the receiving side's main thread. */
    public void receive(FriendlyByteBuf buf, NetworkEvent.Context context) {
        int id = buf.readUnsignedByte();
        MessageBuilder<?> m = byIndex.get(id);
        if (m == null || m.direction != context.getDirection()) {
            LOGGER.error("Received invalid message {} on channel {}", id, name);
            return;
        }
        handle(m, buf, context);
    }

    private static <MSG> void handle(MessageBuilder<MSG> m, FriendlyByteBuf buf, NetworkEvent.Context context) {
        MSG message = m.decoder.apply(buf);
        m.consumer.accept(message, () -> context);
    }

    public static final class MessageBuilder<MSG> {
        private final SimpleChannel channel;
        private final Class<MSG> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<MSG, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, MSG> decoder;
        private BiConsumer<MSG, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(SimpleChannel channel, Class<MSG> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<MSG> encoder(BiConsumer<MSG, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<MSG> decoder(Function<FriendlyByteBuf, MSG> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler runs on the main thread of the receiving side, and the packet counts as handled. */
        public MessageBuilder<MSG> consumerMainThread(BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = (msg, ctx) -> {
                ctx.get().enqueueWork(() -> handler.accept(msg, ctx));
                ctx.get().setPacketHandled(true);
            };
            return this;
        }

        public void add() {
            if (id < 0 || id > 255 || channel.byIndex.putIfAbsent(id, this) != null) {
                throw new IllegalStateException("Message index " + id + " is taken or out of range on " + channel.name);
            }
            if (channel.byType.putIfAbsent(type, this) != null) {
                throw new IllegalStateException("Message type " + type.getName() + " registered twice on " + channel.name);
            }
        }
    }
}
