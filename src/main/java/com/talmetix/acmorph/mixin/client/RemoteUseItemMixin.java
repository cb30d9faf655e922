package com.talmetix.acmorph.mixin.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * On the client, a remote entity that is using an item but has no use item recorded
 * adopts the stack in its used hand, with the remaining use time reset to that stack's
 * full use duration.
 */
@Mixin(LivingEntity.class)
public abstract class RemoteUseItemMixin {

	@Shadow
	protected ItemStack f_20935_;
	@Shadow
	protected int f_20936_;

	@Inject(method = "updatingUsingItem", at = @At("HEAD"))
	private void acmorph$adoptLateArrivingUseItem(CallbackInfo ci) {
		LivingEntity self = (LivingEntity) (Object) this;
		// Skip the local player and any entity that is not using an item or already has a use item
		// recorded.
		if (!self.m_9236_().m_5776_() || self == Minecraft.m_91087_().f_91074_ || !self.m_6117_()
				|| !f_20935_.m_41619_()) {
			return;
		}
		ItemStack inHand = self.m_21120_(self.m_7655_());
		if (inHand.m_41619_()) {
			return;
		}
		f_20935_ = inHand;
		// The remaining time starts over at the stack's full duration, whatever time had already
		// passed.
		f_20936_ = inHand.m_41779_();
	}
}
