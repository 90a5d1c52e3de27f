// Stand-in for Forge's net.minecraftforge.common.util.FakePlayer (the host is not served here).
package net.minecraftforge.common.util;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stat;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

/** A server player with no client behind it: it does not tick, cannot be hurt or die, harms no player, and hears nothing. */
public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile name) {
        super(level.m_7654_(), level, name);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) { }

    @Override
    public void m_213846_(Component message) { }

    @Override
    public void m_36246_(Stat<?> stat) { }

    @Override
    public boolean m_6673_(DamageSource source) { return true; }

    @Override
    public boolean m_7099_(Player player) { return false; }

    @Override
    public void m_6667_(DamageSource source) { }

    @Override
    public void m_8119_() { }
}
