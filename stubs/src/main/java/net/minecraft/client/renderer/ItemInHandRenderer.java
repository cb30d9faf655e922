// Stand-in for the game's ItemInHandRenderer (not available here): only what this project calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** First-person item drawing; draws nothing. */
public class ItemInHandRenderer {
    /** renderItem: nothing is drawn in the stand-in, the call is kept. */
    public void m_269530_(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
                          PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        Minecraft.m_91087_().f_91063_.drew("item " + stack.m_41720_() + " (" + context + ")");
    }
}
