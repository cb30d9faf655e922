package com.talmetix.acmorph.mixin.client;

import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;

import net.minecraft.client.Camera;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adapts the camera to morphed players: eases the eye height toward the morph's eye height and,
 * in detached view, raises the camera and pulls it further back for large morphs, Tremorzilla or
 * Atlatitan mounts, and digging Corrodent / Gum Worm morphs.
 */
@Mixin(Camera.class)
public abstract class CameraMixin {

    @Shadow
    private Entity f_90551_;
    @Shadow
    private float f_90562_;
    @Shadow
    private float f_90563_;

    @Shadow
    protected abstract void m_90584_(double x, double y, double z);

    @Shadow
    protected abstract void m_90568_(double forward, double up, double right);

    @Shadow
    protected abstract double m_90566_(double distance);

    @Inject(method = "tick", at = @At("TAIL"))
    private void acmorph$pinMorphedEyeHeight(CallbackInfo ci) {
        if (!(f_90551_ instanceof Player player)) return;
        MorphType type = MorphQuery.getType(player);
        if (type == null) return;
        // Eases halfway each tick, e.g. 1.62 and a target of 0.62 give 1.12.
        float vanilla = f_90563_;
        float target = MorphQuery.morphEyeHeight(type, player);
        // move the eye height halfway toward the morph's eye height each tick
        this.f_90562_ = vanilla + (target - vanilla) * 0.5F;
    }

    // detached camera is lifted by this fraction of its distance
    private static final double MORPH_CAMERA_RAISE_FACTOR = 0.1875;
    private static final double VANILLA_CAMERA_DISTANCE = 4.0;
    private static final double GUM_WORM_DIG_CAMERA_DISTANCE = 7.0;
    private static final double GUM_WORM_DIG_CAMERA_LIFT = 1.5;
    private static final double CORRODENT_DIG_CAMERA_DISTANCE = 4.0;
    private static final double CORRODENT_DIG_CAMERA_LIFT = 0.5;
    // Large morphs pull the detached camera further back.
    private static final double FORSAKEN_CAMERA_DISTANCE = 7.0;
    private static final double GUM_WORM_CAMERA_DISTANCE = 7.0;
    private static final double TREMORZILLA_CAMERA_DISTANCE = 14.0;
    private static final double TREMORZILLA_RIDE_CAMERA_DISTANCE = 14.0;
    private static final double MAGNETRON_FORMED_CAMERA_DISTANCE = 8.0;
    private static final double LUXTRUCTOSAURUS_CAMERA_DISTANCE = 18.0;
    private static final double ATLATITAN_CAMERA_DISTANCE = 15.0;
    private static final double RELICHEIRUS_CAMERA_DISTANCE = 10.0;
    private static final double TREMORSAURUS_CAMERA_DISTANCE = 6.5;
    private static final double HULLBREAKER_CAMERA_DISTANCE = 12.0;

    /**
     * Null types, unlisted types and an unformed Magnetron give 0, which later means the vanilla
     * distance of 4.
     */
    private static double acmorph$longArmFor(MorphType type, Player player) {
        if (type == null) return 0;
        switch (type) {
            case FORSAKEN -> {
                return FORSAKEN_CAMERA_DISTANCE;
            }
            case GUM_WORM -> {
                return GUM_WORM_CAMERA_DISTANCE;
            }
            case TREMORZILLA -> {
                return TREMORZILLA_CAMERA_DISTANCE;
            }
            case LUXTRUCTOSAURUS -> {
                return LUXTRUCTOSAURUS_CAMERA_DISTANCE;
            }
            case ATLATITAN -> {
                return ATLATITAN_CAMERA_DISTANCE;
            }
            case RELICHEIRUS -> {
                return RELICHEIRUS_CAMERA_DISTANCE;
            }
            case TREMORSAURUS -> {
                return TREMORSAURUS_CAMERA_DISTANCE;
            }
            case HULLBREAKER -> {
                return HULLBREAKER_CAMERA_DISTANCE;
            }
            case MAGNETRON -> {
                // only the formed Magnetron pulls the camera back
                return MorphQuery.isMagnetronFormed(player) ? MAGNETRON_FORMED_CAMERA_DISTANCE : 0;
            }
        }
        return 0;
    }

    @Inject(method = "setup", at = @At("TAIL"))
    private void acmorph$morphDetachedCamera(BlockGetter level, Entity cameraEntity, boolean detached,
                                             boolean mirrored, float partialTicks, CallbackInfo ci) {
        if (!detached || !(cameraEntity instanceof Player player)) return;
        MorphType type = MorphQuery.getType(player);
        // type may be null here; a player who is not morphed can still get a longer arm from a
        // mount below.
        double longArm = acmorph$longArmFor(type, player);
        // riding a Tremorzilla: use at least the Tremorzilla distance
        if (longArm < TREMORZILLA_RIDE_CAMERA_DISTANCE && MorphQuery.tremorzillaMountOf(player) != null) {
            longArm = TREMORZILLA_RIDE_CAMERA_DISTANCE;
        }
        // riding an Atlatitan: use at least the Atlatitan distance
        if (longArm < ATLATITAN_CAMERA_DISTANCE && MorphQuery.atlatitanMountOf(player) != null) {
            longArm = ATLATITAN_CAMERA_DISTANCE;
        }
        // Players who are neither morphed nor riding these mounts keep the camera left by the
        // original setup.
        if (type == null && longArm <= 0) return;

        double lastY = Mth.m_14139_(partialTicks, player.f_19855_, player.m_20186_());
        double lastX = Mth.m_14139_(partialTicks, player.f_19854_, player.m_20185_());
        double lastZ = Mth.m_14139_(partialTicks, player.f_19856_, player.m_20189_());

        // Digging Corrodent: pivot just above the morph's height.
        if (MorphQuery.isCorrodentDigging(player)) {
            lastY += MorphType.CORRODENT.height + CORRODENT_DIG_CAMERA_LIFT;
            this.m_90584_(lastX, lastY, lastZ);
            this.m_90568_(-CORRODENT_DIG_CAMERA_DISTANCE, 0, 0);
            return;
        }

        // Digging Gum Worm: pivot above the morph's height and pull further back.
        if (type == MorphType.GUM_WORM && MorphQuery.isGumWormDigging(player)) {
            // The pivot sits GUM_WORM.height + 1.5 above the interpolated feet Y.
            lastY += MorphType.GUM_WORM.height + GUM_WORM_DIG_CAMERA_LIFT;
            this.m_90584_(lastX, lastY, lastZ);
            this.m_90568_(-GUM_WORM_DIG_CAMERA_DISTANCE, 0, 0);
            return;
        }

        // Other morphs: vanilla distance unless a longer arm applies, raised in proportion to it.
        double arm = longArm > 0 ? longArm : VANILLA_CAMERA_DISTANCE;
        double eyeY = lastY + Mth.m_14179_(partialTicks,
                this.f_90563_, this.f_90562_);
        this.m_90584_(lastX, eyeY + arm * MORPH_CAMERA_RAISE_FACTOR, lastZ);
        // The arm passes through m_90566_ before the move, so the final distance can be shorter
        // than arm.
        this.m_90568_(-this.m_90566_(arm), 0, 0);
    }
}
