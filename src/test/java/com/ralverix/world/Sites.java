package com.ralverix.world;

import com.ralverix.Pilgrim;
import com.ralverix.TestServer;
import com.ralverix.world.citadel.CitadelLayout;
import com.ralverix.world.sanctum.SanctumLayout;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The world group's ground (x 200000..210000 of the overworld): one sanctum and one citadel, each
 * placed once by the mod's own place command.
 */
public final class Sites {
    private Sites() {}

    public static final TestServer S = TestServer.get();
    /** Where the placing player stands, facing south: the frames' origins (the citadel's 12 higher). */
    private static final BlockPos SANCTUM_AT = new BlockPos(200000, 64, 0), CITADEL_AT = new BlockPos(205000, 64, 0);
    private static String sanctumAnswer, citadelAnswer;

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
        String answer;
        try (Pilgrim p = Pilgrim.join(S.level(), at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5).op()) {
            answer = p.run(command);
        }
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
