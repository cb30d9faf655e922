package com.talmetix.acmorph.mixin.client;

import com.talmetix.acmorph.client.ClientMorphData;
import com.talmetix.acmorph.client.MorphHighlights;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Draws the client's sense and scan marks ({@link MorphHighlights}) and a highlighted Notor
 * hologram with the game's glowing outline, in the mark's colour where it has one.
 */
@Mixin(Entity.class)
public abstract class EntityGlowMixin {

    /** A marked entity or highlighted hologram appears glowing on the client. */
    @Inject(method = "isCurrentlyGlowing", at = @At("HEAD"), cancellable = true)
    private void acmorph$glowWhileMarked(CallbackInfoReturnable<Boolean> cir) {
        Entity self = (Entity) (Object) this;
        if (self.m_9236_().f_46443_
                && (MorphHighlights.isHighlighted(self) || ClientMorphData.isHologramHighlighted(self))) {
            cir.setReturnValue(true);
        }
    }

    /** The outline takes the live mark's colour; unmarked entities keep their team colour. */
    @Inject(method = "getTeamColor", at = @At("HEAD"), cancellable = true)
    private void acmorph$markColor(CallbackInfoReturnable<Integer> cir) {
        Entity self = (Entity) (Object) this;
        int color = self.m_9236_().f_46443_ ? MorphHighlights.colorOf(self) : -1;
        if (color != -1) {
            cir.setReturnValue(color);
        }
    }
}
