// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener (the host is not served here).
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

/** The client's end of the connection: here it only keeps the player list the server sent. */
public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> playerInfoMap = new HashMap<>();

    @Nullable
    public PlayerInfo m_104949_(UUID id) { return playerInfoMap.get(id); }
}
