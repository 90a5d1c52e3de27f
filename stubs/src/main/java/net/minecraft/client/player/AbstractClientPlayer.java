// Stand-in for Minecraft's net.minecraft.client.player.AbstractClientPlayer (the host is not served here).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public abstract class AbstractClientPlayer extends Player {
    @Nullable private PlayerInfo playerInfo;

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        // The game starts the player at the level's shared spawn position and angle; this stub
        // passes a fixed position and a yaw of 0.
        super(level, BlockPos.f_121853_, 0f, profile);
    }

    @Override
    public boolean m_5833_() {
        PlayerInfo info = m_108558_();
        return info != null && info.m_105325_() == GameType.SPECTATOR;
    }

    @Override
    public boolean m_7500_() {
        PlayerInfo info = m_108558_();
        return info != null && info.m_105325_() == GameType.CREATIVE;
    }

    @Nullable
    protected PlayerInfo m_108558_() {
        if (playerInfo == null) {
            ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
            if (connection != null) playerInfo = connection.m_104949_(m_20148_());
        }
        return playerInfo;
    }
}
