package com.talmetix.acmorph.mixin.client;

import com.talmetix.acmorph.MorphQuery;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hides the armour slots of a morphed player's inventory outside creative.
 */
@Mixin(Slot.class)
public class SlotMixin {

	/**
	 * Player inventory indices 36 to 39 hold armour. The end bound is exclusive.
	 */
	private static final int ARMOR_SLOT_START = 36;
	private static final int ARMOR_SLOT_END = 40;

	/** Reports the four armour slots as inactive while the inventory's player is morphed. */
	@Inject(method = "isActive", at = @At("HEAD"), cancellable = true)
	private void acmorph$hideMorphedArmorSlots(CallbackInfoReturnable<Boolean> cir) {
		Slot self = (Slot) (Object) this;
		// Other containers, a missing owner, a set ability flag or an unmorphed owner keep the
		// normal answer.
		if (!(self.f_40218_ instanceof Inventory inventory)
				|| inventory.f_35978_ == null
				|| inventory.f_35978_.m_150110_().f_35937_
				|| !MorphQuery.isMorphed(inventory.f_35978_)) {
			return;
		}
		int slot = self.m_150661_();
		if (slot >= ARMOR_SLOT_START && slot < ARMOR_SLOT_END) {
			// The result is forced false only for armour indices. Other slots fall through to the
			// original result.
			cir.setReturnValue(false);
		}
	}
}
