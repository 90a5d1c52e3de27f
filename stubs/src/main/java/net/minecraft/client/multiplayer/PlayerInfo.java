// Stand-in for Minecraft's net.minecraft.client.multiplayer.PlayerInfo (the host is not served here).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.level.GameType;

/** What the server told this client about one player. */
public class PlayerInfo {
    private final GameProfile profile;
    private GameType gameMode = GameType.SURVIVAL;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile m_105312_() { return profile; }

    public GameType m_105325_() { return gameMode; }

    protected void m_105317_(GameType gameMode) { this.gameMode = gameMode; }
}
