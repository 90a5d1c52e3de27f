/*
 * Passes each server-to-client message on to the client system that handles it: effects, sprites,
 * telegraphs and props go to one handler each, and cine messages are split by their kind. Each
 * cine kind reads only some of the message's generic fields (s1, s2, x, y, z, f1, i1, i2), and
 * which fields mean what depends on the kind.
 */
package com.ralverix.client;

import com.ralverix.client.cine.ClientCutscene;
import com.ralverix.client.hud.CineOverlay;
import com.ralverix.client.input.ClientDodge;
import com.ralverix.client.prop.PropManager;
import com.ralverix.client.sound.BossMusic;
import com.ralverix.client.sprite.SpriteFx;
import com.ralverix.client.vfx.Telegraphs;
import com.ralverix.client.vfx.VfxSpawner;
import com.ralverix.network.S2CCine;
import com.ralverix.network.S2CFx;
import com.ralverix.network.S2CProp;
import com.ralverix.network.S2CSprite;
import com.ralverix.network.S2CTelegraph;

import net.minecraft.network.chat.Component;

/**
 * Client-side packet handlers. Rendering/animation code is reached only
 * through this class.
 */
public final class ClientPackets {
    private ClientPackets() {}

    public static void fx(S2CFx m) {
        VfxSpawner.spawn(m);
    }

    public static void sprite(S2CSprite m) {
        SpriteFx.play(m);
    }

    public static void telegraph(S2CTelegraph m) {
        Telegraphs.add(m);
    }

    public static void prop(S2CProp m) {
        PropManager.handle(m);
    }

    public static void cine(S2CCine m) {
        // Kinds with no case here fall through to the empty default and are ignored.
        switch (m.kind()) {
            case CUTSCENE_START -> ClientCutscene.start(m.s1(), m.x(), m.y(), m.z(),
                m.f1(), m.i1(), m.i2());
            case CUTSCENE_STOP -> ClientCutscene.stop();
            case TITLE -> CineOverlay.title(m.s1(), m.s2(), m.i1(), m.i2());
            case DIALOGUE -> CineOverlay.say(m.s1(), m.i1());
            case MUSIC -> BossMusic.play(m.s1(), m.i1());
            case DODGE_RULES -> ClientDodge.setRules(m.i1(), m.i2());
            case DODGE_FX -> ClientDodge.onDodgeFx(m.i1(), m.x(), m.z());
            // The vote counts are written straight into ClientCutscene's static fields, replacing
            // the previous pair.
            case SKIP_STATE -> {
                ClientCutscene.skipVotes = m.i1();
                ClientCutscene.skipNeeded = m.i2();
            }
            // s1 is used as a translation key and gets the dodge key mapping's text as its
            // argument, so the hint names whatever key the player has bound.
            case HINT -> CineOverlay.hint(
                Component.m_237110_(m.s1(), ClientDodge.KEY.m_90863_()),
                m.i1());
            default -> {
            }
        }
    }
}
