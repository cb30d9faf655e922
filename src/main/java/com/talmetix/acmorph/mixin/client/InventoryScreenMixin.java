/*
 * Changes how the player inventory screen treats a morphed player. When the preview entity is a
 * player whose morph should render, the mouse-following preview is replaced by one drawn at fixed
 * zero angles. The entity preview render is bracketed by a flag in ClientEvents, set at its head
 * and cleared at its return. After the background is drawn, and outside creative, four squares cut
 * from the vanilla inventory texture are painted over the armour column.
 */
package com.talmetix.acmorph.mixin.client;

import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.client.ClientEvents;
import com.talmetix.acmorph.client.ClientMorphData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adjusts the inventory screen for morphed players: the preview faces the front and the
 * armour slot frames are painted over.
 */
@Mixin(InventoryScreen.class)
public class InventoryScreenMixin {

	private static final ResourceLocation ACMORPH$INVENTORY_TEXTURE = new ResourceLocation("textures/gui/container/inventory.png");
	/**
	 * PLAIN_U and PLAIN_V pick the texture region copied over each armour slot; the region is
	 * SLOT_SIZE pixels square.
	 */
	private static final int PLAIN_U = 76;
	private static final int PLAIN_V = 7;
	private static final int SLOT_SIZE = 18;
	/**
	 * Armour column origin relative to the GUI's left and top edges; slot i sits i * 18 pixels
	 * lower, so the four covered squares start at offsets 7, 25, 43 and 61.
	 */
	private static final int ARMOR_X = 7;
	private static final int ARMOR_Y = 7;
	private static final int ARMOR_SLOTS = 4;

	/** A morphed player's preview faces straight ahead instead of following the mouse. */
	@Inject(method = "renderEntityInInventoryFollowsMouse", at = @At("HEAD"), cancellable = true)
	private static void acmorph$morphPreviewFacesFront(GuiGraphics guiGraphics, int x, int y, int scale,
			float mouseX, float mouseY, LivingEntity entity, CallbackInfo ci) {
		// The original is cancelled before it runs, so only the fixed-angle call below draws the
		// preview; non-players and players whose morph isn't rendered keep the mouse-following
		// view.
		if (entity instanceof Player player && ClientMorphData.shouldRenderMorph(player.m_20148_())) {
			ci.cancel();
			// Both angle arguments are zero, so the entity faces front whatever mouseX and mouseY
			// are.
			InventoryScreen.renderEntityInInventoryFollowsAngle(guiGraphics, x, y, scale, 0.0F, 0.0F, entity);
		}
	}

	/** Flags the inventory preview render so other hooks can recognise it. */
	@Inject(method = "renderEntityInInventory", at = @At("HEAD"))
	private static void acmorph$menuPreviewStart(CallbackInfo ci) {
		ClientEvents.setMenuEntityRender(true);
	}

	/**
	 * Clearing at return keeps the flag limited to the preview render, so later entity renders
	 * don't see it set.
	 */
	@Inject(method = "renderEntityInInventory", at = @At("RETURN"))
	private static void acmorph$menuPreviewEnd(CallbackInfo ci) {
		ClientEvents.setMenuEntityRender(false);
	}

	/** Paint the neutral frame over every armour slot while morphed outside creative. */
	@Inject(method = "renderBg", at = @At("TAIL"))
	private void acmorph$coverArmorSlotFrames(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY,
	                                          CallbackInfo ci) {
		// Nothing is painted with no local player, in creative, or when the player is not morphed.
		Minecraft minecraft = Minecraft.m_91087_();
		if (minecraft.f_91074_ == null || minecraft.f_91074_.m_150110_().f_35937_
				|| !MorphQuery.isMorphed(minecraft.f_91074_)) {
			return;
		}
		// The cast through Object lets the mixin refer to itself as the InventoryScreen it is
		// merged into.
		InventoryScreen self = (InventoryScreen) (Object) this;
		int left = self.getGuiLeft();
		int top = self.getGuiTop();
		for (int i = 0; i < ARMOR_SLOTS; i++) {
			guiGraphics.m_280218_(ACMORPH$INVENTORY_TEXTURE,
					left + ARMOR_X, top + ARMOR_Y + i * SLOT_SIZE,
					PLAIN_U, PLAIN_V, SLOT_SIZE, SLOT_SIZE);
		}
	}
}
