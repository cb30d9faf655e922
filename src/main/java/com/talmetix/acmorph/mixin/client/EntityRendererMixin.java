package com.talmetix.acmorph.mixin.client;

import com.talmetix.acmorph.client.ClientMorphData;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps a morphed player drawn while what its form draws beyond its own box is in view
 * ({@link ClientMorphData#extendedCullVisible}), though its body is culled.
 */
@Mixin(EntityRenderer.class)
public abstract class EntityRendererMixin {

    @Inject(method = "shouldRender", at = @At("RETURN"), cancellable = true)
    private void acmorph$extendedCull(Entity entity, Frustum frustum, double camX, double camY, double camZ,
            CallbackInfoReturnable<Boolean> cir) {
        if (!cir.getReturnValueZ() && entity instanceof Player player
                && ClientMorphData.extendedCullVisible(player, frustum)) {
            cir.setReturnValue(true);
        }
    }
}
