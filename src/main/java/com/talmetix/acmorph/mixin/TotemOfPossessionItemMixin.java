/*
 * Blocks the totem of possession for any entity that MorphQuery says resists possession. Hitting
 * such a target sends the attacking player the totem's invalid message and returns true before the
 * original hurtEnemy runs. The controlled-entity lookup is filtered after it returns, and a
 * resistant entity is replaced by null.
 */
package com.talmetix.acmorph.mixin;

import com.github.alexmodguy.alexscaves.server.item.TotemOfPossessionItem;
import com.talmetix.acmorph.MorphQuery;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The totem can neither bind nor control a target that resists possession; a player hitting
 * such a target gets the totem's "invalid" message.
 */
@Mixin(TotemOfPossessionItem.class)
public class TotemOfPossessionItemMixin {
    @Inject(method = "hurtEnemy", at = @At("HEAD"), cancellable = true)
    private void acmorph$morphsResistPossession(ItemStack stack, LivingEntity hurtMob,
                                                LivingEntity attacker, CallbackInfoReturnable<Boolean> cir) {
        // Targets that don't resist go on to the original method unchanged.
        if (!MorphQuery.resistsPossession(hurtMob)) {
            return;
        }
        if (attacker instanceof Player player) {
            // Only a player attacker gets the message; any other attacker still gets the cancelled
            // result below.
            player.m_5661_(Component.m_237115_("item.alexscaves.totem_of_possession.invalid"), true);
        }
        // Setting the return value cancels the method, so none of the original hurtEnemy code runs
        // for a resistant target.
        cir.setReturnValue(true);
    }

    @Inject(method = "getControlledEntity", at = @At("RETURN"), cancellable = true, remap = false)
    private void acmorph$resistantMorphIsNeverControlled(Level level, ItemStack stack, CallbackInfoReturnable<Entity> cir) {
        // The original result, which may be null, is passed to resistsPossession as it is.
        if (MorphQuery.resistsPossession(cir.getReturnValue())) {
            cir.setReturnValue(null);
        }
    }
}
