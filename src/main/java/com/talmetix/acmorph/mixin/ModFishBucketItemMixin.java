/*
 * Cancels checkExtraContent at its head whenever SweetishFishAbilities identifies the stack as a
 * capture bucket. For any other bucket stack the original method runs unchanged.
 */
package com.talmetix.acmorph.mixin;

import com.github.alexmodguy.alexscaves.server.item.ModFishBucketItem;
import com.talmetix.acmorph.server.SweetishFishAbilities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Capture buckets never spawn a mob: their extra content handling is skipped.
 */
@Mixin(ModFishBucketItem.class)
public class ModFishBucketItemMixin {

    @Inject(method = "checkExtraContent", at = @At("HEAD"), cancellable = true)
    private void acmorph$noMobFromACapturedPlayer(Player player, Level level, ItemStack stack,
                                                  BlockPos pos, CallbackInfo ci) {
        // Only the stack decides. The player, level and position arguments are ignored, so the
        // same stack is handled identically wherever it is emptied.
        if (SweetishFishAbilities.isCaptureBucket(stack)) {
            ci.cancel();
        }
    }
}
