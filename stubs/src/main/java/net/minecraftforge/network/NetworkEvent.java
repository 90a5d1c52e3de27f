// Stand-in for Forge's net.minecraftforge.network.NetworkEvent (the host is not served here).
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {

    /** Where a message came from, and the thread of the side that received it. */
    public static class Context {
        private final NetworkDirection direction;
        @Nullable private final ServerPlayer sender;
        private final Executor receivingThread;
        private boolean packetHandled;

        public Context(NetworkDirection direction, @Nullable ServerPlayer sender, Executor receivingThread) {
            this.direction = direction;
            this.sender = sender;
            this.receivingThread = receivingThread;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        /** The player who sent a message to the server; null for messages to the client. */
        @Nullable
        public ServerPlayer getSender() {
            return sender;
        }

        /** Runs the work on the receiving side's main thread (at once when already on it). */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            return CompletableFuture.runAsync(work, receivingThread);
        }

        public void setPacketHandled(boolean handled) {
            this.packetHandled = handled;
        }

    }
}
