/*
 * Sets the difficulty preset and the cinematics switch by command, then checks both the saved
 * config file and the code that reads them: Maelthia's maximum health, her second-phase bar, and
 * the camera flag of a cutscene's start packet. The options are shared by the whole server, so
 * their old values are captured first and then written back and saved in finally. A boss spawned
 * here is discarded in its own finally.
 */
package com.ralverix.config;

import com.ralverix.Pilgrim;
import com.ralverix.TestServer;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import com.ralverix.boss.maelthia.MaelthiaEntity;
import com.ralverix.cinematic.CutsceneDirector;
import com.ralverix.network.S2CCine;

import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** J26: the common options set by {@code preset} and {@code cinematics} are saved and read where the code reads them. */
class ConfigTest {
    private static final TestServer S = TestServer.get();
    /**
     * The common config file, relative to the server's working directory, read back as text to
     * check what was saved.
     */
    private static final Path FILE = Path.of("config", "ralverix-common.toml");

    @Test
    void presetAndCinematicsAreSavedAndTakeHoldAtOnce() throws Exception {
        GFConfig.Preset preset = GFConfig.preset();
        boolean cinematics = GFConfig.COMMON.cinematics.get();
        // Read before the preset changes. The assertion below expects her health at 1500 times
        // this value.
        float mult = GFConfig.COMMON.healthMultiplier.get().floatValue();
        try (Pilgrim p = Pilgrim.join(S.level(), 109000.5, -60, 0.5).op()) {
            assertTrue(p.run("ralverix preset legendary").startsWith("Difficulty preset set to LEGENDARY."));
            assertEquals("Difficulty preset: LEGENDARY", p.run("ralverix preset"));
            assertTrue(Files.readString(FILE).contains("preset = \"LEGENDARY\""), "the choice is saved");
            p.run("ralverix boss spawn");
            MaelthiaEntity b = p.m_284548_().m_45976_(MaelthiaEntity.class,
                    new AABB(p.m_20183_()).m_82400_(20)).get(0);
            try {
                p.run("ralverix boss engage");
                // Read after engage, once her maximum health has been set from the options.
                assertEquals(1500f * mult, b.effectiveMaxHealth(), 0.01f, "her health follows the preset");
                p.run("ralverix boss phase 2");
                // Under LEGENDARY the second phase starts on a full bar, and under NORMAL at 0.8.
                assertEquals(1f, b.getHealthFraction(), 0.001f, "LEGENDARY: a full second bar");
                // The same boss, with no respawn, so the 0.8 that follows shows the new preset
                // takes hold at once.
                p.run("ralverix preset normal");
                p.run("ralverix boss phase 2");
                assertEquals(0.8f, b.getHealthFraction(), 0.001f, "NORMAL: the second bar starts at 80%");
            } finally {
                b.m_146870_();
            }

            assertTrue(p.run("ralverix cinematics off").startsWith("Cinematics off:"));
            assertEquals("Cinematics are off.", p.run("ralverix cinematics"));
            assertTrue(Files.readString(FILE).contains("enabled = false"));
            // Cleared so that the first S2CCine found is the one the test cutscene sends.
            p.received.clear();
            p.run("ralverix cutscene test");
            S2CCine start = p.got(S2CCine.class).get(0);
            assertEquals(S2CCine.Kind.CUTSCENE_START, start.kind());
            // Only that one bit of i2 is compared, so other flags set in it do not affect the
            // check.
            assertEquals(CutsceneDirector.FLAG_NO_CAMERA, start.i2() & CutsceneDirector.FLAG_NO_CAMERA,
                    "with cinematics off the scene does not take the camera");
            // Ends the scene so it does not run into later tests.
            CutsceneDirector.forceSkip(p);
        } finally {
            GFConfig.COMMON.preset.set(preset);
            GFConfig.COMMON.cinematics.set(cinematics);
            GFConfig.COMMON_SPEC.save();
        }
    }
}
