package com.ralverix.world;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.ralverix.TestServer;
import com.ralverix.world.citadel.CitadelLayout;
import com.ralverix.world.sanctum.SanctumLayout;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The world group's ground (x 200000..210000 of the overworld): one sanctum and one citadel, each
 * placed once by the mod's own place command, and operator players who keep all they are told, the
 * action bar too (the harness's fake player drops action-bar lines).
 */
public final class Sites {
    private Sites() {}

    public static final TestServer S = TestServer.get();
    /** Where the placing player stands, facing south: the frames' origins (the citadel's 12 higher). */
    private static final BlockPos SANCTUM_AT = new BlockPos(200000, 64, 0), CITADEL_AT = new BlockPos(205000, 64, 0);
    private static String sanctumAnswer, citadelAnswer;

    public static final class Pilgrim extends ServerPlayer {
        public final List<String> heard = Collections.synchronizedList(new ArrayList<>());
        /** Whether the player holds sneak (the client's input; no client is here). */
        public boolean sneaking;

        Pilgrim(ServerLevel level) {
            super(S, level, new GameProfile(UUID.randomUUID(), "Pilgrim"));
        }

        @Override public void m_5661_(Component message, boolean actionBar) {
            heard.add(message.getString());
            super.m_5661_(message, actionBar);
        }

        @Override public void m_213846_(Component message) {
            heard.add(message.getString());
            super.m_213846_(message);
        }

        @Override public boolean m_6144_() {
            return sneaking;
        }

        public String last() {
            return heard.isEmpty() ? "" : heard.get(heard.size() - 1);
        }
    }

    /** An operator survival player standing at the point; discard it at the end. */
    public static Pilgrim pilgrim(ServerLevel level, double x, double y, double z) {
        Pilgrim p = new Pilgrim(level);
        p.m_6034_(x, y, z);
        level.m_8834_(p);
        S.m_6846_().m_5749_(p.m_36316_());
        return p;
    }

    /** Runs the command as the player; what the player was told by it. */
    public static String run(Pilgrim p, String command) {
        int from = p.heard.size();
        S.m_129892_().m_230957_(p.m_20203_(), command);
        return String.join("\n", p.heard.subList(from, p.heard.size()));
    }

    /** A right click on the block's face with what the player holds, as the server gets it. */
    public static InteractionResult use(Pilgrim p, BlockPos pos, Direction face) {
        return p.f_8941_.m_7179_(p, p.m_284548_(), p.m_21205_(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), face, pos, false));
    }

    /** A right click with the held item, as the server gets it. */
    public static InteractionResult useItem(Pilgrim p) {
        return p.f_8941_.m_6261_(p, p.m_284548_(), p.m_21205_(), InteractionHand.MAIN_HAND);
    }

    private static String place(BlockPos at, String command) {
        Pilgrim p = pilgrim(S.level(), at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
        String answer = run(p, command);
        p.m_146870_();
        S.tick(1); // the heart joins its level's arenas on the next tick
        return answer;
    }

    /** The answer of `ralverix place` that stamped the group's sanctum. */
    public static synchronized String sanctum() {
        if (sanctumAnswer == null) sanctumAnswer = place(SANCTUM_AT, "ralverix place");
        return sanctumAnswer;
    }

    public static SanctumLayout.Frame sanctumFrame() {
        sanctum();
        return new SanctumLayout.Frame(SANCTUM_AT, Rotation.NONE);
    }

    /** The answer of `ralverix citadel place` that stamped the group's citadel. */
    public static synchronized String citadel() {
        if (citadelAnswer == null) citadelAnswer = place(CITADEL_AT, "ralverix citadel place");
        return citadelAnswer;
    }

    public static CitadelLayout.Frame citadelFrame() {
        citadel();
        return new CitadelLayout.Frame(CITADEL_AT.m_6630_(12), Rotation.NONE);
    }
}
