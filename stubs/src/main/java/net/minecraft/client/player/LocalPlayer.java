// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer (the host is not served here).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.minecraft.network.protocol.game.ServerboundSwingPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * The client's own player. Each tick it reads its input (with Forge's MovementInputUpdateEvent) and
 * sends it to the server, which moves the player; the server's position comes back. A velocity the
 * client's code gives the player outside its own tick (a dodge burst) is sent along with the input.
 */
public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft f_108619_;
    // The input under both its names: one object.
    public final Input input;
    public final Input f_108618_;
    private boolean ticking;
    private boolean fromServer;
    @Nullable private Vec3 clientMotion;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.f_108619_ = minecraft;
        this.input = this.f_108618_ = new KeyboardInput(minecraft.f_91066_);
    }

    @Override
    public void m_8119_() {
        input.m_214106_(false, 0.3F);
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, input));
        input.leftImpulse = input.f_108566_;
        input.forwardImpulse = input.f_108567_;
        f_20900_ = input.leftImpulse;
        f_20902_ = input.forwardImpulse;
        m_6862_(input.f_108572_);
        m_6858_(f_108619_.f_91066_.keySprint.m_90857_() && input.forwardImpulse >= 0.8F);
        ticking = true;
        try {
            super.m_8119_();
        } finally {
            ticking = false;
        }
        f_108619_.m_91403_().m_104955_(new ServerboundPlayerInputPacket(input.leftImpulse, input.forwardImpulse, input.f_108572_,
                input.f_108573_, m_20142_(), m_150110_().f_35935_, m_146908_(), m_146909_(), clientMotion));
        clientMotion = null;
    }

    @Override
    public void m_20256_(Vec3 motion) {
        super.m_20256_(motion);
        if (!ticking && !fromServer) clientMotion = motion;
    }

    /** The motion the server reports for this player. */
    public void setMotionFromServer(Vec3 motion) {
        fromServer = true;
        try {
            m_20256_(motion);
        } finally {
            fromServer = false;
        }
    }

    /** swing: the arm swings here, and the server is told. */
    @Override
    public void m_6674_(InteractionHand hand) {
        super.m_6674_(hand);
        f_108619_.m_91403_().m_104955_(new ServerboundSwingPacket(hand));
    }
}
