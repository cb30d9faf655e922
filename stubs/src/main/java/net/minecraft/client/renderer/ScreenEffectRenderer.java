// Stand-in for the game's ScreenEffectRenderer (not available here): only what this project calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Full-screen overlays (the in-wall view). The mixin hooks {@code renderScreenEffect} through the
 * refmap and shadows {@code m_173296_}.
 */
public class ScreenEffectRenderer {
    private ScreenEffectRenderer() {}

    /**
     * renderScreenEffect: draws the overlay of the block the player's eyes are inside, if any (none
     * for a player with no physics, who passes through blocks). The frame calls it in first person.
     */
    public static void m_110718_(Minecraft minecraft, PoseStack poseStack) {
        Player player = minecraft.f_91074_;
        if (player == null || player.f_19794_) {
            return;
        }
        BlockPos eye = BlockPos.m_274446_(player.m_146892_());
        BlockState state = player.m_9236_().m_8055_(eye);
        if (state.m_60831_(player.m_9236_(), eye)) {
            m_173296_(minecraft.m_91289_().m_110907_().m_110882_(state), poseStack);
        }
    }

    /** renderTex: draws a sprite over the screen; nothing is drawn, the frame keeps the call and its scale. */
    private static void m_173296_(TextureAtlasSprite sprite, PoseStack poseStack) {
        Minecraft.m_91087_().f_91063_.drew(String.format(Locale.ROOT, "screen overlay %s, scale %.2f",
                sprite, poseStack.m_85850_().m_252922_().m00()));
    }
}
