package com.talmetix.acmorph.client;

import com.github.alexmodguy.alexscaves.client.particle.ACParticleRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/**
 * Client state for a Watcher possession. Tracks the possessor, moves the camera onto them,
 * keeps the watcher shader applied each tick and eases the overlay in and out.
 *
 * <p>The overlay eases toward the server-driven strength while possessed and fades out
 * after the possession ends.
 */
public final class ClientPossession {

    /**
     * Compared by its string form against the active post chain's name, both to skip reloading and
     * to remove only this shader.
     */
    private static final ResourceLocation WATCHER_SHADER = new ResourceLocation("acmorph", "shaders/post/watcher_perspective.json");
    private static final ResourceLocation WATCHER_EFFECT = new ResourceLocation("alexscaves", "textures/misc/watcher_effect.png");
    /**
     * Game ticks without an update() before tick() ends the possession on its own.
     */
    private static final long STALE_AFTER_TICKS = 60L;
    /**
     * 0.2 per tick: the overlay goes from 0 to 1 in 5 ticks while possessed.
     */
    private static final float OVERLAY_EASE_STEP = 0.2F;
    /**
     * 0.05 per tick: a full overlay takes 20 ticks to fade after the possession ends.
     */
    private static final float OVERLAY_FADE_STEP = 0.05F;

    private static UUID possessor;
    private static float strength;
    private static float overlayAmount;
    private static float prevOverlayAmount;
    private static boolean breakable;
    private static long lastUpdateTime;
    private static CameraType lastPOV;

    private ClientPossession() {
    }

    public static boolean isPossessed() {
        return possessor != null;
    }

    public static boolean isBreakable() {
        return breakable;
    }

    /**
     * Ignored until both the client level and player exist. possessorId must not be null. A
     * strength of zero or below latches breakable until the possessor changes or the possession
     * ends.
     */
    public static void update(UUID possessorId, float newStrength) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }
        // Only a different possessor resets breakable; repeat updates for the same one keep it.
        if (!possessorId.equals(possessor)) {
            possessor = possessorId;
            breakable = false;
        }
        strength = newStrength;
        if (strength <= 0.0F) {
            breakable = true;
        }
        lastUpdateTime = mc.f_91073_.m_46467_();
    }

    /**
     * No-op when not possessed, so the jumpscare particle and sound play at most once per
     * possession. The overlay is left as is so tick() can fade it out.
     */
    public static void end(boolean jumpscare) {
        if (possessor == null) {
            return;
        }
        possessor = null;
        strength = 0.0F;
        breakable = false;
        Minecraft mc = Minecraft.m_91087_();
        restoreView(mc);
        Player self = mc.f_91074_;
        if (jumpscare && self != null && mc.f_91073_ != null) {
            mc.f_91073_.m_7106_(ACParticleRegistry.WATCHER_APPEARANCE.get(), self.m_20185_(), self.m_20188_(), self.m_20189_(), 0.0D, 0.0D, 0.0D);
            mc.f_91073_.m_7785_(self.m_20185_(), self.m_20186_(), self.m_20189_(), ACSoundRegistry.WATCHER_SCARE.get(), SoundSource.HOSTILE, 1.0F, 1.0F, false);
        }
    }

    /**
     * Unlike end(), this also zeroes both overlay amounts, so nothing fades out afterwards.
     */
    public static void clear() {
        end(false);
        overlayAmount = 0.0F;
        prevOverlayAmount = 0.0F;
    }

    /** Per-tick: ease the overlay amount and keep the camera + shader pointed at the possessor. */
    public static void tick(Minecraft mc) {
        // Saved before stepping so renderOverlay can interpolate between the last two ticks.
        prevOverlayAmount = overlayAmount;

        // Eased spring toward strength (up while building, down after break).
        if (possessor != null) {
            if (overlayAmount < strength) {
                overlayAmount = Math.min(overlayAmount + OVERLAY_EASE_STEP, strength);
            } else {
                overlayAmount = Math.max(overlayAmount - OVERLAY_EASE_STEP, strength);
            }
        } else if (overlayAmount > 0.0F) {
            overlayAmount = Math.max(overlayAmount - OVERLAY_FADE_STEP, 0.0F);
        }

        // The easing above runs even when not possessed, so the fade-out continues after end().
        if (possessor == null) {
            return;
        }
        ClientLevel level = mc.f_91073_;
        if (mc.f_91074_ == null || level == null) {
            // No level or player: drop everything at once, overlay included.
            clear();
            return;
        }
        // Fail-safe: the server stopped sending updates.
        if (level.m_46467_() - lastUpdateTime > STALE_AFTER_TICKS) {
            end(false);
            return;
        }
        Player target = level.m_46003_(possessor);
        // A possessor that isn't loaded leaves the camera where it is. The POV is saved only while
        // the camera is still on the local player and none is saved yet, so switching between
        // possessors keeps the original view.
        if (target != null && mc.m_91288_() != target) {
            if (mc.m_91288_() == mc.f_91074_ && lastPOV == null) {
                lastPOV = mc.f_91066_.m_92176_();
            }
            mc.m_91118_(target);
            mc.f_91060_.m_109818_();
        }
        // Forced back every tick, so the player can't change perspective while possessed.
        if (mc.f_91066_.m_92176_() != CameraType.FIRST_PERSON) {
            if (lastPOV == null) {
                lastPOV = mc.f_91066_.m_92176_();
            }
            mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        }
        GameRenderer renderer = mc.f_91063_;
        PostChain effect = renderer.m_109149_();
        // Reapplied whenever another or no post chain is active; the name check keeps it from
        // reloading every tick.
        if (effect == null || !WATCHER_SHADER.toString().equals(effect.m_110022_())) {
            renderer.m_109128_(WATCHER_SHADER);
        }
    }

    private static void restoreView(Minecraft mc) {
        // The camera is restored only when it is not already on the local player; a saved POV is
        // restored and lastPOV cleared either way.
        if (mc.f_91074_ != null && mc.m_91288_() != mc.f_91074_) {
            mc.m_91118_(mc.f_91074_);
            mc.f_91060_.m_109818_();
        }
        if (lastPOV != null) {
            mc.f_91066_.m_92157_(lastPOV);
        }
        lastPOV = null;
        GameRenderer renderer = mc.f_91063_;
        PostChain effect = renderer.m_109149_();
        // Only the watcher shader is removed; another active post chain is left in place.
        if (effect != null && WATCHER_SHADER.toString().equals(effect.m_110022_())) {
            renderer.m_109086_();
        }
    }

    /** Watcher overlay; reads the interpolated amount each frame, animated by {@link #tick}. */
    public static void renderOverlay(GuiGraphics graphics, float partialTick) {
        // Skipped only once both the current and the previous amount reach zero, so the last
        // fading frame still draws.
        if (overlayAmount <= 0.0F && prevOverlayAmount <= 0.0F) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // The interpolated overlay amount is scaled by a client option value.
        float alpha = Mth.m_14179_(partialTick, prevOverlayAmount, overlayAmount) * mc.f_91066_.m_231924_().m_231551_().floatValue();
        if (alpha <= 0.0F) {
            return;
        }
        int width = mc.m_91268_().m_85445_();
        int height = mc.m_91268_().m_85446_();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Capped at 1 because the product above is not clamped.
        graphics.m_280246_(1.0F, 1.0F, 1.0F, Math.min(1.0F, alpha));
        // Stretched over the whole window, drawn once with the texture size set to the window
        // size.
        graphics.m_280398_(WATCHER_EFFECT, 0, 0, -90, 0.0F, 0.0F, width, height, width, height);
        // Colour reset to opaque white so later GUI draws aren't tinted or faded.
        graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }
}
