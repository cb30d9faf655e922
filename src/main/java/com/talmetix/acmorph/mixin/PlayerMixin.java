/*
 * Adds behaviour that depends on a player's current morph. It answers Citadel's ICustomCollisions
 * block-passing and rider-sitting checks, and it hooks pose, hurt and death sounds, display name,
 * fluid push, riding offset and eating. Each hook asks MorphQuery about the player's morph and
 * changes the result only when that answer calls for it; otherwise the original result stands.
 */
package com.talmetix.acmorph.mixin;

import com.github.alexmodguy.alexscaves.server.item.ACItemRegistry;
import com.github.alexthe666.citadel.server.entity.collision.ICustomCollisions;
import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.server.CorrodentAbilities;
import com.talmetix.acmorph.server.GumWormAbilities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public class PlayerMixin implements ICustomCollisions {

    @Override
    public boolean canPassThrough(BlockPos pos, BlockState state, VoxelShape shape) {
        // The double cast lets this mixin class refer to the Player instance it is merged into.
        Player self = (Player) (Object) this;
        // Gum worm digging is checked first, so if both digging checks are true, the gum worm's
        // block rules decide.
        if (MorphQuery.isGumWormDigging(self)) {
            return GumWormAbilities.canDigThrough(state);
        }
        if (MorphQuery.isCorrodentDigging(self)) {
            return CorrodentAbilities.canDigThrough(state);
        }
        // A player who isn't digging can't pass through any block.
        return false;
    }

    @Override
    public boolean shouldRiderSit() {
        Player self = (Player) (Object) this;
        // Riders of a Subterranodon morph don't sit.
        return MorphQuery.getType(self) != MorphType.SUBTERRANODON;
    }

    // Morphs without a crouching pose don't switch to the crouching pose while sneaking.
    @Redirect(method = "updatePlayerPose", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/player/Player;isShiftKeyDown()Z"))
    private boolean acmorph$noCrouchPoseForMorphsWithoutOne(Player self) {
        // This replaces the call inside updatePlayerPose, so the crouching pose needs both the
        // player's own check and MorphQuery.posesCrouch to be true.
        return self.m_6144_() && MorphQuery.posesCrouch(self);
    }

    // Morphed players make no player hurt or death sounds.
    @Inject(method = "getHurtSound", at = @At("HEAD"), cancellable = true)
    private void acmorph$suppressMorphedHurtSound(DamageSource damageSource, CallbackInfoReturnable<SoundEvent> cir) {
        Player self = (Player) (Object) this;
        if (MorphQuery.isMorphed(self)) {
            // Setting a value at HEAD cancels the original method, so the original sound lookup
            // never runs for a morphed player.
            cir.setReturnValue(null);
        }
    }

    @Inject(method = "getDeathSound", at = @At("HEAD"), cancellable = true)
    private void acmorph$suppressMorphedDeathSound(CallbackInfoReturnable<SoundEvent> cir) {
        Player self = (Player) (Object) this;
        if (MorphQuery.isMorphed(self)) {
            cir.setReturnValue(null);
        }
    }

    // Prefixes the display name with the morph's name.
    @Inject(method = "getDisplayName", at = @At("RETURN"), cancellable = true)
    private void acmorph$morphNamesItsWearer(CallbackInfoReturnable<Component> cir) {
        Player self = (Player) (Object) this;
        MorphType type = MorphQuery.getType(self);
        // An unmorphed player has a null type and keeps the original name.
        if (type == null) {
            return;
        }
        // Builds a new component holding the morph's name, then a space, then the original name,
        // so the morph's name comes first.
        cir.setReturnValue(Component.m_237119_()
                .m_7220_(type.displayName())
                .m_130946_(" ")
                .m_7220_(cir.getReturnValue()));
    }

    // Some morphs aren't pushed by fluid currents.
    @Inject(method = "isPushedByFluid", at = @At("HEAD"), cancellable = true)
    private void acmorph$swimmersIgnoreCurrents(CallbackInfoReturnable<Boolean> cir) {
        Player self = (Player) (Object) this;
        // Only a true answer is forced; otherwise the original method decides whether currents
        // push the player.
        if (MorphQuery.ignoresFluidPush(self)) {
            cir.setReturnValue(false);
        }
    }

    // Gloomoth and Vesper morphs ride with no offset.
    @Inject(method = "getMyRidingOffset", at = @At("HEAD"), cancellable = true)
    private void acmorph$sacrificeVictimRidingOffset(CallbackInfoReturnable<Double> cir) {
        Player self = (Player) (Object) this;
        MorphType type = MorphQuery.getType(self);
        // Any other type, including null for an unmorphed player, keeps the original offset.
        if (type == MorphType.GLOOMOTH || type == MorphType.VESPER) {
            cir.setReturnValue(0.0D);
        }
    }

    // A Vallumraptor morph holding a dinosaur nugget can always eat, even when full.
    @Inject(method = "canEat", at = @At("HEAD"), cancellable = true)
    private void acmorph$raptorAlwaysEatsNuggets(boolean canAlwaysEat, CallbackInfoReturnable<Boolean> cir) {
        Player self = (Player) (Object) this;
        // This also returns for an unmorphed player, whose type is null; the original canEat, with
        // its canAlwaysEat flag, then decides.
        if (MorphQuery.getType(self) != MorphType.VALLUMRAPTOR) {
            return;
        }
        var nugget = ACItemRegistry.DINOSAUR_NUGGET.get();
        // Two of the player's item stacks are each tested against the nugget, and a match in
        // either one is enough.
        if (self.m_21205_().m_150930_(nugget) || self.m_21206_().m_150930_(nugget)) {
            cir.setReturnValue(true);
        }
    }
}
