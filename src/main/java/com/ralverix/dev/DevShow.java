/*
 * Runs the galleries one step at a time from the server tick. Each viewer has one Show record in a
 * shared list, holding the anchor point, the kind, the step and a tick countdown. The start method
 * fixes the anchor in front of the player and adds the record, first removing any show that player
 * already has. Each END tick counts down every show's wait; when a wait runs out, advance sends
 * the next sprite, telegraph or prop, sets a new wait, and removes the show once it runs past the
 * end. A show is also dropped when its viewer leaves or changes level, and all shows are dropped
 * when the server stops.
 */
package com.ralverix.dev;

import com.ralverix.network.Props;
import com.ralverix.network.SpriteId;
import com.ralverix.network.Sprites;
import com.ralverix.network.Telegraph;
import com.ralverix.network.Vfx;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The sprite, telegraph, and prop gallery. Runs in front of the player who asked: every sprite, every
 * telegraph primitive with its label, every prop rig played through its clip, one after another.
 */
@Mod.EventBusSubscriber(modid = "ralverix",
        bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DevShow {
    private DevShow() {}

    public static final int KIND_SPRITES = 0;
    public static final int KIND_TELEGRAPHS = 1;
    public static final int KIND_PROPS = 2;

    /** How to stage the demo for a sprite: render mode, scale, height above the ground, pitch and roll. */
    private record Staging(int mode, float scale, float height, float pitch, float roll) {}

    /**
     * Any sprite not named below falls to the default: mode 0, scale 1, raised 1.8 blocks. The
     * flat ground entries sit at 0 or 0.03.
     */
    private static Staging staging(SpriteId id) {
        return switch (id) {
            case SLASH_ARC, SLASH_SMEAR -> new Staging(2, 1f, 1.5f, 0, 0);
            case SLASH_CROSS -> new Staging(0, 1f, 2.0f, 0, 0);
            case SLASH_VERTICAL -> new Staging(2, 1f, 3.2f, 90, 0);
            case CRESCENT_WAVE -> new Staging(2, 1f, 1.2f, 0, 0);
            case BOLT_COLUMN, BOLT_SMALL, SEED_FALL, RAIN_LIGHT, WARD_FLASH,
                    DOME_CELL, HAND_DUST -> new Staging(1, 1f, 0f, 0, 0);
            case SHOCK_RING, EYE_SIGIL, REFUGE_RING, INK_PORTAL, DIAL_SIGIL,
                    VERDICT_WAVE -> new Staging(3, 1f, 0.03f, 0, 0);
            default -> new Staging(0, 1f, 1.8f, 0, 0);
        };
    }

    /**
     * Index i is the label for telegraph step i in advance, so this order has to match the switch
     * there. Its length also sets the range of the telegraph number argument.
     */
    private static final String[] TELE_NAMES = {"circle", "ring", "cone", "lane", "widening lane",
            "marked spots", "haven (safe)", "circle, thunder style", "cone, ink style"};

    /**
     * The wait field starts at 0, so the first END tick brings it to -1 and the first step runs
     * right away. The props list is not used by the code shown.
     */
    private static final class Show {
        ServerLevel level;
        UUID viewer;
        Vec3 at;
        float yaw;
        int kind;
        boolean alt;
        int step;
        int wait;
        int only = -1;
        final List<int[]> props = new ArrayList<>();
    }

    private static final List<Show> SHOWS = new ArrayList<>();

    public static int telegraphCount() {
        return TELE_NAMES.length;
    }

    /**
     * Start a gallery in front of the viewer: nine blocks out for sprites, twelve for
     * telegraphs and props. Replaces any gallery already running for that player.
     */
    public static void start(ServerPlayer p, int kind, boolean alt, int only) {
        // Clearing first keeps each viewer to a single entry in SHOWS.
        stop(p);
        Show s = new Show();
        s.level = p.m_284548_();
        s.viewer = p.m_20148_();
        float yr = p.m_146908_() * ((float) Math.PI / 180f);
        Vec3 fwd = new Vec3(-Mth.m_14031_(yr), 0, Mth.m_14089_(yr));
        // Ground level of the player's block, pushed forward along the look direction.
        s.at = new Vec3(p.m_20185_(), Math.floor(p.m_20186_() + 0.01), p.m_20189_())
                .m_82549_(fwd.m_82490_(kind == KIND_SPRITES ? 9 : 12));
        s.yaw = p.m_146908_();
        s.kind = kind;
        s.alt = alt;
        s.only = only;
        SHOWS.add(s);
    }

    public static boolean stop(ServerPlayer p) {
        return SHOWS.removeIf(s -> s.viewer.equals(p.m_20148_()));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || SHOWS.isEmpty()) {
            return;
        }
        // The loop runs backwards so that remove(i) does not skip the entry that would slide into
        // slot i.
        for (int i = SHOWS.size() - 1; i >= 0; i--) {
            Show s = SHOWS.get(i);
            // The viewer is looked up by UUID on each tick, so a player who logs out ends the
            // show, and so does one who is in a different level from the one the show started in.
            ServerPlayer p = s.level.m_7654_().m_6846_().m_11259_(s.viewer);
            if (p == null || p.m_9236_() != s.level) {
                SHOWS.remove(i);
                continue;
            }
            // Counts down from the wait set by the last step. A wait of 34 brings advance back on
            // the 34th tick after it.
            if (--s.wait > 0) {
                continue;
            }
            if (!advance(s, p)) {
                SHOWS.remove(i);
            }
        }
    }

    /** Drops every running gallery when the server stops. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        SHOWS.clear();
    }

    /** Present the next step. Returns false when the gallery is done. */
    private static boolean advance(Show s, ServerPlayer viewer) {
        // Each branch shows one item, puts a 1-based counter in the viewer's message, moves step
        // on and sets the delay before the next item: 34 ticks for sprites, 64 for telegraphs, 80
        // for props.
        switch (s.kind) {
            case KIND_SPRITES -> {
                // A single sprite uses steps 0 to 2 and sends the same id each time.
                int total = s.only >= 0 ? 3 : SpriteId.VALUES.length; // a single sprite is shown three times
                if (s.step >= total) {
                    viewer.m_5661_(Component.m_237113_("Sprite gallery finished."), true);
                    return false;
                }
                SpriteId id = s.only >= 0 ? SpriteId.VALUES[s.only] : SpriteId.VALUES[s.step];
                Staging st = staging(id);
                Vec3 p = s.at.m_82520_(0, st.height, 0);
                // Alt adds bit 4 on top of the staging mode bits.
                int flags = st.mode | (s.alt ? 4 : 0);
                Sprites.send(s.level, id, p, s.yaw, st.pitch, st.roll, st.scale, flags, 0, 0, 0);
                viewer.m_5661_(Component.m_237113_((s.only >= 0 ? "" : (s.step + 1) + "/" + total + "  ")
                        + id.file + (s.alt ? "  (second palette)" : "")), true);
                s.step++;
                s.wait = 34;
                return true;
            }
            case KIND_TELEGRAPHS -> {
                // For a single telegraph, the first pass sets step to only and shows it. For
                // example, with only = 2 it shows the cone, step becomes 3, and on the next pass 3
                // > 2 ends the gallery.
                if (s.step >= TELE_NAMES.length || s.only >= 0 && s.step > s.only) {
                    viewer.m_5661_(Component.m_237113_("Telegraph gallery finished."), true);
                    return false;
                }
                if (s.only >= 0) {
                    s.step = Math.min(s.only, TELE_NAMES.length - 1);
                }
                Vec3 p = s.at.m_82520_(0, 0.02, 0);
                int fill = 40;
                switch (s.step) {
                    case 0 -> Telegraph.circle(s.level, p, 5, fill, 0);
                    case 1 -> Telegraph.ring(s.level, p, 3, 7, fill, 0);
                    case 2 -> Telegraph.cone(s.level, p, 8, 35, s.yaw + 180, fill, 0);
                    case 3 -> Telegraph.lane(s.level, p.m_82520_(0, 0, 0), 12, 1.5f, s.yaw + 90, fill, 0);
                    case 4 -> Telegraph.widenLane(s.level, p, 14, 0.6f, 3.5f, s.yaw + 90, fill + 20, 2);
                    case 5 -> {
                        // Six spots 60 degrees apart on a 4.5-block ring. Their fill values step
                        // from 30 up to 50 in fours, so the spots fill one after another.
                        for (int k = 0; k < 6; k++) {
                            double ang = (float) Math.PI * 2 * k / 6;
                            Telegraph.spot(s.level, p.m_82520_(Math.sin(ang) * 4.5, 0, Math.cos(ang) * 4.5),
                                    1.6f, fill - 10 + k * 4, 1);
                        }
                    }
                    case 6 -> Telegraph.haven(s.level, p, 5.5f, 50);
                    case 7 -> Telegraph.circle(s.level, p, 6, fill, 1); // thunder style
                    default -> Telegraph.cone(s.level, p, 9, 60, s.yaw + 180, fill, 2); // ink style
                }
                viewer.m_5661_(Component.m_237113_((s.step + 1) + "/" + TELE_NAMES.length
                        + "  " + TELE_NAMES[s.step]), true);
                s.step++;
                s.wait = 64;
                return true;
            }
            default -> {
                // The list is rebuilt on each step, so step indexes whatever props are present at
                // that moment. If none are, the first pass reports that and ends.
                String[][] list = DevCommands.propList();
                if (s.step >= list.length) {
                        viewer.m_5661_(Component.m_237113_(list.length == 0
                                ? "No prop rigs are present."
                                : "Prop gallery finished."), true);
                        return false;
                }
                String[] def = list[s.step];
                // Bit 8 is always set, and alt adds bit 1. These differ from the sprite flags.
                int flags = 8 | (s.alt ? 1 : 0);
                Props.spawn(s.level, def[0], def[1], s.at, s.yaw + 180, Float.parseFloat(def[2]), 70, flags);
                Vfx.shake(s.level, s.at, 0.4f, 24);
                viewer.m_5661_(Component.m_237113_((s.step + 1) + "/" + list.length
                        + "  " + def[0] + " : " + def[1]), true);
                s.step++;
                s.wait = 80;
                return true;
            }
        }
    }

}
