/*
 * Draws a morphed player's name tag. render posts RenderNameTagEvent and uses the event's result
 * together with shouldShowName to decide whether anything is drawn. It then draws an optional
 * score line and the event's content through drawNamePlate, which handles each text line. The
 * early return happens before any pose stack change, and the stack calls at the start and end of
 * render are paired, so the caller's pose stack is left as it came in.
 */
package com.talmetix.acmorph.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.talmetix.acmorph.MorphQuery;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;

import org.joml.Matrix4f;

/**
 * Renders a morphed player's nametag the way vanilla draws a player's: the below-name score line
 * (when close enough) followed by the name itself, honouring Forge's {@link RenderNameTagEvent}.
 */
public final class MorphNameTags {

    /** Vertical advance from the score line to the name line. */
    private static final float SCORE_LINE_HEIGHT = 0.25875F;

    private MorphNameTags() {}

    /** Draws the name tag (and below-name score, if any) for a morphed player. */
    public static void render(Player player, float offsetY, EntityRenderer<?> renderer,
                              PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                              float partialTick, double ox, double oy, double oz) {
        Component name = player.m_5446_();
        RenderNameTagEvent event = new RenderNameTagEvent(player, name, renderer, poseStack, buffer,
                packedLight, partialTick);
        MinecraftForge.EVENT_BUS.post(event);
        // DENY always hides the tag, and ALLOW forces it to show whatever shouldShowName returns.
        // Any other result falls back to shouldShowName.
        if (event.getResult() == Event.Result.DENY
                || event.getResult() != Event.Result.ALLOW && !shouldShowName(player)) {
            return;
        }

        poseStack.m_85836_();
        poseStack.m_85837_(ox, oy, oz);
        EntityRenderDispatcher dispatcher = Minecraft.m_91087_().m_91290_();
        // The score line is only considered while the dispatcher's distance value is under 100.0.
        // Farther players get just the name line.
        if (dispatcher.m_114471_(player) < 100.0) {
            Scoreboard scoreboard = player.m_36329_();
            // Display slot 2: below name.
            Objective objective = scoreboard.m_83416_(2);
            // If no objective is set in display slot 2, no score line is drawn and the stack is
            // not shifted, so the name is drawn at offsetY alone.
            if (objective != null) {
                Score score = scoreboard.m_83471_(player.m_6302_(), objective);
                drawNamePlate(player, Component.m_237113_(Integer.toString(score.m_83400_())).m_7220_(CommonComponents.f_263701_)
                        .m_7220_(objective.m_83322_()), offsetY, poseStack, buffer, packedLight);
                // Shifts the stack between the two draws. Since each draw adds offsetY on top of
                // the current stack, the name lands 0.25875 units away from the score line.
                poseStack.m_252880_(0.0F, SCORE_LINE_HEIGHT, 0.0F);
            }
        }
        // Uses the event's content, so a listener that replaced the text changes the name line,
        // while the score line stays as built above.
        drawNamePlate(player, event.getContent(), offsetY, poseStack, buffer, packedLight);
        poseStack.m_85849_();
    }

    /** The text-plate draw shared by the score line and the name. */
    private static void drawNamePlate(Player player, Component text, float offsetY, PoseStack poseStack,
                                      MultiBufferSource buffer, int packedLight) {
        EntityRenderDispatcher dispatcher = Minecraft.m_91087_().m_91290_();
        double distSqr = dispatcher.m_114471_(player);
        // Each line checks Forge's nameplate render distance separately, so the score line and the
        // name are skipped independently.
        if (!ForgeHooksClient.isNameplateInRenderDistance(player, distSqr)) {
            return;
        }
        boolean seeThrough = !player.m_20163_();
        // Only text whose plain string is exactly "deadmau5" gets the -10 vertical offset, and
        // styling on the component does not affect the match.
        int deadmau5 = "deadmau5".equals(text.getString()) ? -10 : 0;

        poseStack.m_85836_();
        poseStack.m_252880_(0.0F, offsetY, 0.0F);
        poseStack.m_252781_(dispatcher.m_253208_());
        poseStack.m_85841_(-0.025F, -0.025F, 0.025F);
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        float opacity = Minecraft.m_91087_().f_91066_.m_92141_(0.25F);
        // Background opacity in the alpha byte of an ARGB colour.
        int background = (int) (opacity * 255.0F) << 24;
        Font font = Minecraft.m_91087_().f_91062_;
        float x = -font.m_92852_(text) / 2.0F;
        font.m_272077_(text, x, deadmau5, 553648127, false, pose, buffer,
                seeThrough ? Font.DisplayMode.SEE_THROUGH : Font.DisplayMode.NORMAL, background, packedLight);
        // In the see-through case the text is drawn twice: first with the background in
        // see-through mode, then again in normal mode with colour -1, which sets every ARGB bit,
        // and no background.
        if (seeThrough) {
            font.m_272077_(text, x, deadmau5, -1, false, pose, buffer, Font.DisplayMode.NORMAL, 0, packedLight);
        }
        poseStack.m_85849_();
    }

    /**
     * Vanilla-style name visibility (distance, team rules, invisibility, camera), except that a
     * player carrying passengers still shows its name when {@link MorphQuery#candicornSteedOf}
     * finds one.
     */
    private static boolean shouldShowName(Player player) {
        Minecraft mc = Minecraft.m_91087_();
        EntityRenderDispatcher dispatcher = mc.m_91290_();
        double distSqr = dispatcher.m_114471_(player);
        // The range is compared in squared form, so a range of 64 becomes a cutoff of 4096 and a
        // range of 32 becomes 1024.
        float range = player.m_20163_() ? 32.0F : 64.0F;
        if (distSqr >= range * range) {
            return false;
        }
        LocalPlayer self = mc.f_91074_;
        // Without a local player, every tag that reaches this check is hidden.
        if (self == null) {
            return false;
        }
        boolean visible = !player.m_20177_(self);
        // Team rules are only checked for other players. The local player's own tag goes straight
        // to the final check.
        if (player != self) {
            Team team = player.m_5647_();
            Team ownTeam = self.m_5647_();
            if (team != null) {
                switch (team.m_7470_()) {
                    case ALWAYS: return visible;
                    case NEVER: return false;
                    case HIDE_FOR_OTHER_TEAMS: return ownTeam == null ? visible : team.m_83536_(ownTeam) && (team.m_6259_() || visible);
                    case HIDE_FOR_OWN_TEAM: return ownTeam == null ? visible : !team.m_83536_(ownTeam) && visible;
                    // Any other team visibility value returns true, which skips the visibility,
                    // passenger and camera checks below.
                    default: return true;
                }
            }
        }
        boolean ridden = player.m_20160_() && MorphQuery.candicornSteedOf(player) == null;
        return Minecraft.m_91404_() && player != mc.m_91288_() && visible && !ridden;
    }
}
