// Stand-in for Minecraft's net.minecraft.network.Connection (the host is not served here).
package net.minecraft.network;

import io.netty.buffer.Unpooled;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import net.minecraft.network.protocol.Packet;

/**
 * One end of a connection inside the process (the host's local channel of the integrated server):
 * a packet sent on one end is written into a real buffer, then read back through its class's
 * buffer constructor and handled by the other end's listener on that end's thread.
 */
public class Connection {
    private static final Map<Class<?>, Constructor<?>> READERS = new ConcurrentHashMap<>();
    private final Executor thread;
    private Connection peer;
    private PacketListener listener;
    private volatile boolean connected = true;

    private Connection(Executor thread) {
        this.thread = thread;
    }

    /** connectToLocalServer: the client's end (index 0) and the server's end (index 1). */
    public static Connection[] connectLocal(Executor clientThread, Executor serverThread) {
        Connection client = new Connection(clientThread), server = new Connection(serverThread);
        client.peer = server;
        server.peer = client;
        return new Connection[]{client, server};
    }

    // setListener
    public void m_129505_(PacketListener listener) {
        this.listener = listener;
    }

    // send
    public void m_129512_(Packet<?> packet) {
        if (!connected) return;
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        packet.m_5779_(buf);
        Connection to = peer;
        to.thread.execute(() -> {
            if (to.connected) to.receive(packet.getClass(), buf);
        });
    }

    @SuppressWarnings("unchecked")
    private void receive(Class<?> type, FriendlyByteBuf buf) {
        Packet<PacketListener> packet;
        try {
            packet = (Packet<PacketListener>) READERS.computeIfAbsent(type, Connection::reader).newInstance(buf);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Cannot read the packet " + type.getSimpleName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read the packet " + type.getSimpleName(), e);
        }
        if (buf.readableBytes() != 0) {
            throw new IllegalStateException("Packet " + type.getSimpleName() + " was larger than I expected, found "
                    + buf.readableBytes() + " bytes extra");
        }
        packet.m_5797_(listener);
    }

    private static Constructor<?> reader(Class<?> type) {
        try {
            return type.getConstructor(FriendlyByteBuf.class);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(type.getName() + " has no constructor reading it from a buffer", e);
        }
    }

    // disconnect: both ends stop handling what is still on its way.
    public void m_129507_() {
        connected = false;
        peer.connected = false;
    }
}
