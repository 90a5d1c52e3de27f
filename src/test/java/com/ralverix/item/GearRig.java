package com.ralverix.item;

import com.ralverix.Pilgrim;
import com.ralverix.TestServer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

/**
 * Gear tests' rig (x 400000..410000 of the overworld, whose ground is at y -60): its {@link Pilgrim}s and still
 * husks to strike.
 */
public final class GearRig {
    public static final TestServer S = TestServer.get();
    public static final double Y = -60;

    private GearRig() {}

    public static ServerLevel level() {
        return S.level();
    }

    /** A player joined at (x, z), facing +z, with no spawn shield and no natural regeneration to blur health reads. */
    public static Pilgrim join(double x, double z) {
        for (int cx = ((int) x >> 4) - 1; cx <= ((int) x >> 4) + 1; cx++)
            for (int cz = ((int) z >> 4) - 1; cz <= ((int) z >> 4) + 2; cz++) level().m_6325_(cx, cz);
        Pilgrim p = Pilgrim.join(level(), x, Y, z);
        ObfuscationReflectionHelper.setPrivateValue(ServerPlayer.class, p, 0, "f_8921_");
        p.m_36324_().m_38705_(17);
        return p;
    }

    /** Back to (x, z), still, facing +z. */
    public static void at(Pilgrim p, double x, double z) {
        p.m_8999_(level(), x, Y, z, 0, 0);
        p.m_20256_(Vec3.f_82478_);
    }

    /** A still husk with {@code health} to lose. */
    public static Husk husk(double x, double z, float health) {
        Husk h = EntityType.f_20458_.m_20615_(level());
        h.m_7678_(x, Y, z, 0, 0);
        h.m_21557_(true);
        h.m_21051_(Attributes.f_22276_).m_22100_(health);
        h.m_21153_(health);
        h.m_21051_(Attributes.f_22284_).m_22100_(0); // no armour: blows land whole
        level().m_7967_(h);
        return h;
    }

    public static float lost(Husk h) {
        return h.m_21233_() - h.m_21223_();
    }
}
