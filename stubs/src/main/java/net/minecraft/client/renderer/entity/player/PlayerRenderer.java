// Stand-in for the game's PlayerRenderer (not available here): only what this project calls.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;

/** Draws players: posts RenderPlayerEvent.Pre (a cancel skips the player), then the living render. */
public class PlayerRenderer extends LivingEntityRenderer<Player, HumanoidModel<Player>> {
    private static final ModelLayerLocation PLAYER_LAYER =
            new ModelLayerLocation(new ResourceLocation("minecraft", "player"), "main");

    public PlayerRenderer(EntityRendererProvider.Context context) {
        // Only the wide player layer, with a plain HumanoidModel, is used here; the game's
        // PlayerRenderer takes a slim flag and adds layers such as armour and held items.
        super(context, new HumanoidModel<>(context.m_174023_(PLAYER_LAYER)), 0.5F);
    }

    @Override
    public void m_7392_(Player player, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int packedLight) {
        if (MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, this, partialTick, poseStack, buffers,
                packedLight))) {
            return;
        }
        // Unlike Forge's PlayerRenderer, this stub posts no RenderPlayerEvent.Post after the
        // living render.
        super.m_7392_(player, entityYaw, partialTick, poseStack, buffers, packedLight);
    }
}
