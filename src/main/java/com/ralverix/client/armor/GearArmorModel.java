package com.ralverix.client.armor;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SpriteCoordinateExpander;
import net.minecraft.world.entity.LivingEntity;

/**
 * Armour rendered through a data-driven model tree built from the piece's
 * {@code models/armor/<piece>.json} sidecar: {@code glow} marks parts drawn
 * full-bright, an {@code anim} kind drives weightless motion, and {@code trim}
 * picks the shell drawn for the trim pass.
 */
public class GearArmorModel extends HumanoidModel<LivingEntity> {

    /** A glowing part plus the bones above it — the self-lit draw mirrors their transforms. */
    private record Glow(ModelPart part, ModelPart[] chain) {}

    /** An animated part with its effect kind, phase offset and rest rotation. */
    private static final class Anim {
        final ModelPart part;
        final String kind;
        final float phase;
        final float baseX;
        final float baseY;
        final float baseZ;

        Anim(ModelPart part, String kind, float phase) {
            this.part = part;
            this.kind = kind;
            this.phase = phase;
            // The rest rotation is captured once at bake time. prepare always writes base plus
            // offset, so motion never accumulates across frames.
            this.baseX = part.f_104203_;
            this.baseY = part.f_104204_;
            this.baseZ = part.f_104205_;
        }
    }

    private final List<Glow> glows = new ArrayList<>();
    private final List<Anim> anims = new ArrayList<>();
    @Nullable
    private final HumanoidModel<LivingEntity> trimShell;

    /** Animation clock: entity age plus partial tick. */
    private float time;
    /** Brightness pulse applied to the self-lit glow pass. */
    private float flicker = 1f;

    public GearArmorModel(ModelPart root, ArmorModels.Meta meta,
                         @Nullable HumanoidModel<LivingEntity> trimShell) {
        super(root);
        this.trimShell = trimShell;
        for (List<String> path : meta.glow) {
            ModelPart[] chain = resolve(root, path);
            if (chain != null) {
                // chain holds only the ancestors; the glow part itself is the last element of the
                // resolved path.
                glows.add(new Glow(chain[chain.length - 1], Arrays.copyOf(chain, chain.length - 1)));
            }
        }
        // Phases step by 1.618 (0, 1.618, 3.236, …) in map iteration order, not json order, so
        // parts of the same kind don't move in lockstep.
        int i = 0;
        for (var e : meta.anims.entrySet()) {
            ModelPart[] chain = resolve(root, e.getKey());
            if (chain != null) {
                anims.add(new Anim(chain[chain.length - 1], e.getValue(), (i++) * 1.618f));
            }
        }
    }

    /** The parts along a path below root, outermost first; null if any is missing. */
    private static ModelPart[] resolve(ModelPart root, List<String> path) {
        // out[0] is the humanoid root part, e.g. body, and the last element is the part itself.
        ModelPart[] out = new ModelPart[path.size()];
        ModelPart p = root;
        try {
            for (int i = 0; i < path.size(); i++) {
                p = p.m_171324_(path.get(i));
                out[i] = p;
            }
        } catch (java.util.NoSuchElementException e) {
            return null; // piece json and model disagree — skip, never crash
        }
        return out;
    }

    /** Updates the animated parts and the glow pulse for this wearer before rendering. */
    void prepare(LivingEntity entity, float partialTick) {
        this.time = (entity.f_19797_ + partialTick);
        float speed = (float) entity.m_20184_().m_165924_(); // horizontal blocks/tick
        float limb = entity.f_267362_.m_267590_(partialTick); // limb swing phase
        float amount = Math.min(1f, entity.f_267362_.m_267711_(partialTick)); // swing amount
        boolean crouch = entity.m_6047_();

        for (Anim a : anims) {
            switch (a.kind) {
                // At 0.022 rad per tick, a full turn takes about 286 ticks.
                case "halo" ->
                    // Steady spin about Z.
                    a.part.f_104205_ = a.baseZ + time * 0.022f;
                // The speed term saturates at 1.05 rad once speed reaches about 0.33 blocks per
                // tick. The 0.06 is a fixed rest tilt.
                case "cape" ->
                    // Trails backward with speed, flutters with steps and
                    // lifts further when crouching — no simulation state.
                    a.part.f_104203_ = a.baseX + 0.06f
                            + Math.min(1.05f, speed * 3.2f)
                            + net.minecraft.util.Mth.m_14031_(limb * 0.6662f) * 0.07f * amount
                            + (crouch ? 0.32f : 0f)
                            + net.minecraft.util.Mth.m_14031_(time * 0.045f + a.phase) * 0.025f;
                // The tilt caps at 0.55 rad from about 0.23 blocks per tick.
                case "sway" ->
                    a.part.f_104203_ = a.baseX
                            + Math.min(0.55f, speed * 2.4f)
                            + net.minecraft.util.Mth.m_14031_(limb * 0.6662f + a.phase) * 0.10f * amount
                            + net.minecraft.util.Mth.m_14031_(time * 0.06f + a.phase) * 0.03f;
                case "dangle" -> {
                    // Lags behind the moving body (backward tilt ∝ speed), swings with gait.
                    a.part.f_104205_ = a.baseZ
                            + net.minecraft.util.Mth.m_14031_(time * 0.09f + a.phase) * 0.07f
                            + net.minecraft.util.Mth.m_14031_(limb * 0.6662f) * 0.16f * amount;
                    // The tilt caps at 0.6 rad from 0.3 blocks per tick.
                    a.part.f_104203_ = a.baseX + Math.min(0.6f, speed * 2.0f);
                }
                case "flame" -> {
                    // A flame pulses in place: it stretches vertically while thinning
                    // across, with a slow swell plus a quick flutter.
                    float s = 0.86f
                            + 0.22f * net.minecraft.util.Mth.m_14031_(time * 0.55f + a.phase)
                            + 0.10f * net.minecraft.util.Mth.m_14031_(time * 1.63f + a.phase * 2.3f);
                    // s ranges from about 0.54 to 1.18. The other two scales get 1/√s, so their
                    // product with s stays 1 while s ≥ 0.6; s = 1.18 gives about 0.92. Below 0.6
                    // the clamp caps the cross scale at about 1.29.
                    a.part.f_233554_ = s;
                    a.part.f_233553_ = a.part.f_233555_ = 1f / net.minecraft.util.Mth.m_14116_(Math.max(0.6f, s));
                }
                // Unknown kinds leave the part at its baked pose.
                default -> {
                }
            }
        }
        // Flicker stays between 0.72 and 1.00, so the glow tint only ever dims the colour.
        this.flicker = 0.86f + 0.09f * net.minecraft.util.Mth.m_14031_(time * 0.37f)
                + 0.05f * net.minecraft.util.Mth.m_14031_(time * 1.13f + 0.7f);
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay,
                       float r, float g, float b, float a) {
        // The trim pass renders through a sprite wrapper — draw the shell
        // there instead of our tree.
        if (buffer instanceof SpriteCoordinateExpander) {
            // With trim "none", the trim pass draws nothing for this piece.
            if (trimShell != null) {
                m_102872_(trimShell);
                // Mirror this model's part visibility onto the shell.
                trimShell.f_102808_.f_104207_ = f_102808_.f_104207_;
                trimShell.f_102809_.f_104207_ = f_102809_.f_104207_;
                trimShell.f_102810_.f_104207_ = f_102810_.f_104207_;
                trimShell.f_102811_.f_104207_ = f_102811_.f_104207_;
                trimShell.f_102812_.f_104207_ = f_102812_.f_104207_;
                trimShell.f_102813_.f_104207_ = f_102813_.f_104207_;
                trimShell.f_102814_.f_104207_ = f_102814_.f_104207_;
                // The shell is drawn with the caller's light, not full-bright.
                trimShell.m_7695_(pose, buffer, light, overlay, r, g, b, a);
            }
            return;
        }
        // Baby models and pieces without glow parts render in a single pass.
        if (f_102610_ || glows.isEmpty()) {
            super.m_7695_(pose, buffer, light, overlay, r, g, b, a);
            return;
        }

        // Draw once hiding the glow parts, then draw only those parts at full
        // bright with the flicker tint — they share the tree, so they keep
        // every animation transform.
        for (Glow g2 : glows) {
            // The order is hide, draw, restore, because the visibility check below reads these
            // flags. Glow parts end visible whatever their flag was before this call.
            g2.part.f_104207_ = false;
        }
        super.m_7695_(pose, buffer, light, overlay, r, g, b, a);
        for (Glow g2 : glows) {
            g2.part.f_104207_ = true;
        }
        float f = flicker;
        for (Glow g2 : glows) {
            // A glow part draws only when it and every bone above it are visible.
            boolean visible = true;
            for (ModelPart ancestor : g2.chain) {
                if (!ancestor.f_104207_) {
                    visible = false;
                    break;
                }
            }
            if (visible && g2.part.f_104207_) {
                // Push and pop keep the ancestor transforms from leaking into later draws.
                // Applying each ancestor in order puts the part where the tree would.
                pose.m_85836_();
                for (ModelPart ancestor : g2.chain) {
                    ancestor.m_104299_(pose);
                }
                // 0xF000F0 is packed light with block and sky both at 15, so the glow ignores
                // world light.
                g2.part.m_104306_(pose, buffer, 0xF000F0, overlay, r * f, g * f, b * f, a);
                pose.m_85849_();
            }
        }
    }
}
