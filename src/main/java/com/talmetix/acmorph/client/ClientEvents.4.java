package com.talmetix.acmorph.client;

import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.AtlatitanBuckRequestMessage;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.PossessionEscapeMessage;
import com.talmetix.acmorph.network.SubterranodonBuckRequestMessage;
import com.talmetix.acmorph.network.TremorsaurusBuckRequestMessage;
import com.talmetix.acmorph.network.TremorzillaBuckRequestMessage;
import com.talmetix.acmorph.network.VallumraptorBuckRequestMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * All state here is static and lives on this client only. Each handler below reads and writes the
 * input of whichever player the event carries, so blocks that keep per-press or per-phase state
 * also check that this is the local player.
 */
public final class ClientEvents {
    /**
     * A value above zero makes the last block zero movement and jump and stop horizontal velocity
     * for a Forsaken player. Zero or below leaves input alone.
     */
    private static int leapCharge;

    // Local Corrodent dig phase: 1 and 3 lock all input, 2 blocks jump and sneak.
    private static int corrodentDigPhase = 0;

    // Local Gum Worm dig phase: 1 and 3 lock all input, 2 blocks jump and sneak.
    private static int gumWormDigPhase = 0;
    // Tremorsaurus buck: one request per key press while ridden.
    private static boolean tremorsaurusBuckHeld;
    // Tremorzilla buck: one request per key press while ridden.
    private static boolean tremorzillaBuckHeld;
    // Atlatitan and Subterranodon bucks: one request per key press while ridden.
    private static boolean atlatitanBuckHeld;
    private static boolean subterranodonBuckHeld;
    // Vallumraptor buck: one request per key press while ridden.
    private static boolean vallumraptorBuckHeld;

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        Player player = event.getEntity();
        // Possessed: zero all input locally. Any movement key counts as a struggle, which is
        // sent to the server while the possession is breakable.
        if (ClientPossession.isPossessed()) {
            Input input = event.getInput();
            // Read the keys before clearing them; once the clearing below has run, a struggle
            // could never be seen.
            boolean struggled = input.f_108568_ || input.f_108569_ || input.f_108570_ || input.f_108571_;
            input.f_108567_ = 0.0F;
            input.f_108566_ = 0.0F;
            input.f_108568_ = false;
            input.f_108569_ = false;
            input.f_108570_ = false;
            input.f_108571_ = false;
            input.f_108572_ = false;
            input.f_108573_ = false;
            // Every frame with a movement key held sends another escape message, not one per
            // press.
            if (struggled && ClientPossession.isBreakable()) {
                MorphNetwork.CHANNEL.sendToServer(new PossessionEscapeMessage());
            }
            // Returning here skips every block below, including the resets of the buck-held flags.
            return;
        }

        if (MorphQuery.isStunned(player)) {
            Input input = event.getInput();
            // This field is cleared separately here, as in other places that call
            // zeroMovementInput and also need it false.
            zeroMovementInput(input);
            input.f_108573_ = false;
            return;
        }

        // The type is compared by identity, so a null type matches none of the morph checks, and
        // only the type-free blocks below still apply.
        MorphType type = ClientMorphData.getType(player.m_20148_());
        // Captured Gloomoth / Vesper victims can't move, jump or sneak.
        if ((type == MorphType.GLOOMOTH || type == MorphType.VESPER)
                && isCapturedVictimClient(player)) {
            Input input = event.getInput();
            input.f_108567_ = 0.0F;
            input.f_108566_ = 0.0F;
            input.f_108568_ = false;
            input.f_108569_ = false;
            input.f_108570_ = false;
            input.f_108571_ = false;
            input.f_108572_ = false;
            input.f_108573_ = false;
        }
        // A burrowed Underzealot keeps walking but cannot set this flag.
        if (type == MorphType.UNDERZEALOT && ClientMorphData.isBurrowed(player.m_20148_())) event.getInput().f_108572_ = false;
        // Lock all movement while burrowing in or out.
        if (type == MorphType.UNDERZEALOT && ClientMorphData.isBurrowTransitioning(player.m_20148_())) {
            zeroMovementInput(event.getInput());
        }
        // Rising Forsaken: no walking or sneaking.
        if (type == MorphType.FORSAKEN && ClientMorphData.isForsakenRising(player.m_20148_())) {
            Input input = event.getInput();
            zeroMovementInput(input);
            input.f_108573_ = false;
        }
        // Bucketed players are stuck: can't steer, jump or sneak.
        if (ClientMorphData.isCarriedInBucket(player.m_20148_())) {
            Input input = event.getInput();
            input.f_108567_ = 0.0F;
            input.f_108566_ = 0.0F;
            input.f_108568_ = false;
            input.f_108569_ = false;
            input.f_108570_ = false;
            input.f_108571_ = false;
            input.f_108572_ = false;
            input.f_108573_ = false;
        }
        // Sleeping, backscratching or holding Gummy Bear doesn't steer.
        if (type == MorphType.GUMMY_BEAR
                && (ClientMorphData.isGummyBearSleeping(player.m_20148_())
                || ClientMorphData.isGummyBearBackscratching(player.m_20148_())
                || ClientMorphData.isGummyBearHolding(player.m_20148_()))) {
            Input input = event.getInput();
            input.f_108567_ = 0.0F;
            input.f_108566_ = 0.0F;
            input.f_108568_ = false;
            input.f_108569_ = false;
            input.f_108570_ = false;
            input.f_108571_ = false;
            input.f_108572_ = false;
            input.f_108573_ = false;
        }
        // Sneaking Gummy Bear: movement and jump blocked, sneak stays live.
        // Skipped while holding.
        if (type == MorphType.GUMMY_BEAR && player.m_6047_() && !ClientMorphData.isGummyBearHolding(player.m_20148_())) {
            Input input = event.getInput();
            input.f_108567_ = 0.0F;
            input.f_108566_ = 0.0F;
            input.f_108568_ = false;
            input.f_108569_ = false;
            input.f_108570_ = false;
            input.f_108571_ = false;
            input.f_108572_ = false;
        }
        // Licowitch teleporting or cast-floating: all input locked.
        if (type == MorphType.LICOWITCH
                && (ClientMorphData.isLicowitchTeleporting(player.m_20148_())
                || ClientMorphData.isLicowitchCastFloating(player.m_20148_()))) {
            Input input = event.getInput();
            input.f_108567_ = 0.0F;
            input.f_108566_ = 0.0F;
            input.f_108568_ = false;
            input.f_108569_ = false;
            input.f_108570_ = false;
            input.f_108571_ = false;
            input.f_108572_ = false;
            input.f_108573_ = false;
        }
        // Hanging Vesper doesn't steer either.
        if (type == MorphType.VESPER && ClientMorphData.isVesperHanging(player.m_20148_())) {
            Input input = event.getInput();
            input.f_108567_ = 0.0F;
            input.f_108566_ = 0.0F;
            input.f_108568_ = false;
            input.f_108569_ = false;
            input.f_108570_ = false;
            input.f_108571_ = false;
            input.f_108572_ = false;
            input.f_108573_ = false;
        }
        // Standing Tripodfish: no movement and no sneaking.
        if (type == MorphType.TRIPODFISH && ClientMorphData.isTripodfishStanding(player.m_20148_())) {
            Input input = event.getInput();
            zeroMovementInput(input);
            input.f_108573_ = false;
        }
        // Local Gum Worm: input depends on being ridden and on the dig phase.
        if (type == MorphType.GUM_WORM && player == Minecraft.m_91087_().f_91074_) {
            Input input = event.getInput();
            // Being ridden: no worm input.
            if (ClientMorphData.isGumWormRidden(player.m_20148_())) {
                zeroMovementInput(input);
                input.f_108572_ = false;
                input.f_108573_ = false;
            } else if (gumWormDigPhase == 1 || gumWormDigPhase == 3) {
                input.f_108567_ = 0.0F;
                input.f_108566_ = 0.0F;
                input.f_108568_ = false;
                input.f_108569_ = false;
                input.f_108570_ = false;
                input.f_108571_ = false;
                input.f_108572_ = false;
                input.f_108573_ = false;
            } else if (gumWormDigPhase == 2) {
                // Horizontal movement stays live, jump and sneak are blocked.
                input.f_108572_ = false;
                input.f_108573_ = false;
            }
        }
        // Ridden Tremorsaurus: the drive input comes from the ride state, rotated from the
        // ride's yaw into the player's frame. A key press sends one buck request.
        if (type == MorphType.TREMORSAURUS && player == Minecraft.m_91087_().f_91074_) {
            ClientMorphData.TremorsaurusRide ride = ClientMorphData.getTremorsaurusRide(player.m_20148_());
            if (ride != null) {
                Input input = event.getInput();
                // Reverse halved.
                float f = ride.forward * (ride.forward < 0.0F ? 0.5F : 1.0F);
                float s = ride.strafe * 0.35F;
                // The ride's drive direction is expressed relative to where the player is facing,
                // so the resulting impulse follows the ride heading, not the camera.
                float rad = (float) Math.toRadians(Mth.m_14177_(ride.driveYaw - player.m_146908_()));
                float sin = Mth.m_14031_(rad);
                float cos = Mth.m_14089_(rad);
                // Both axes are built from the scaled f and s, never from the input being
                // overwritten, so the order of these two writes does not matter.
                input.f_108566_ = s * cos - f * sin;
                input.f_108567_ = f * cos + s * sin;
                // The key flags are set from the sign of the new impulses so they agree with them.
                // An impulse of exactly zero leaves both flags of that axis false.
                input.f_108568_ = input.f_108567_ > 0.0F;
                input.f_108569_ = input.f_108567_ < 0.0F;
                input.f_108570_ = input.f_108566_ > 0.0F;
                input.f_108571_ = input.f_108566_ < 0.0F;
                // No jumping or sneaking while ridden.
                input.f_108572_ = false;
                input.f_108573_ = false;
                // Rising edge of the key sends the buck request.
                if (Minecraft.m_91087_().f_91066_.f_92090_.m_90857_()) {
                    // The flag stays true until the key is released, so holding it sends only one
                    // request.
                    if (!tremorsaurusBuckHeld) {
                        tremorsaurusBuckHeld = true;
                        MorphNetwork.CHANNEL.sendToServer(new TremorsaurusBuckRequestMessage());
                    }
                } else {
                    tremorsaurusBuckHeld = false;
                }
            } else {
                // Cleared when there is no ride, so the first press on the next ride always sends.
                tremorsaurusBuckHeld = false;
            }
        }
        // Sitting (sneaking, not riding) Gingerbread Man or Candicorn: movement and jump zeroed.
        if ((type == MorphType.GINGERBREAD_MAN || type == MorphType.CANDICORN)
                && player.m_6047_() && !player.m_20159_()) {
            Input input = event.getInput();
            input.f_108567_ = 0.0F;
            input.f_108566_ = 0.0F;
            input.f_108568_ = false;
            input.f_108569_ = false;
            input.f_108570_ = false;
            input.f_108571_ = false;
            input.f_108572_ = false;
        }
        // Ridden Tremorzilla: the drive input comes from the ride state, with slower strafing
        // in water or lava. A key press sends one buck request.
        if (type == MorphType.TREMORZILLA && player == Minecraft.m_91087_().f_91074_) {
            ClientMorphData.TremorzillaRide ride = ClientMorphData.getTremorzillaRide(player.m_20148_());
            if (ride != null) {
                Input input = event.getInput();
                // Lava counts as water here for the slower strafe.
                boolean inWater = player.m_20069_() || player.m_20077_();
                // Reverse halved.
                float f = ride.forward * 0.8F * (ride.forward < 0.0F ? 0.5F : 1.0F);
                float s = ride.strafe * (inWater ? 0.25F : 0.35F);
                float rad = (float) Math.toRadians(Mth.m_14177_(ride.driveYaw - player.m_146908_()));
                float sin = Mth.m_14031_(rad);
                float cos = Mth.m_14089_(rad);
                input.f_108566_ = s * cos - f * sin;
                input.f_108567_ = f * cos + s * sin;
                input.f_108568_ = input.f_108567_ > 0.0F;
                input.f_108569_ = input.f_108567_ < 0.0F;
                input.f_108570_ = input.f_108566_ > 0.0F;
                input.f_108571_ = input.f_108566_ < 0.0F;
                // No jumping or sneaking while ridden.
                input.f_108572_ = false;
                input.f_108573_ = false;
                if (Minecraft.m_91087_().f_91066_.f_92090_.m_90857_()) {
                    if (!tremorzillaBuckHeld) {
                        tremorzillaBuckHeld = true;
                        MorphNetwork.CHANNEL.sendToServer(new TremorzillaBuckRequestMessage());
                    }
                } else {
                    tremorzillaBuckHeld = false;
                }
            } else {
                tremorzillaBuckHeld = false;
            }
        }
        // Rooted Tremorzilla: movement and jump zeroed, look stays live.
        if (type == MorphType.TREMORZILLA && ClientMorphData.isTremorzillaRooted(player.m_20148_())) {
            Input input = event.getInput();
            input.f_108567_ = 0.0F;
            input.f_108566_ = 0.0F;
            input.f_108568_ = false;
            input.f_108569_ = false;
            input.f_108570_ = false;
            input.f_108571_ = false;
            input.f_108572_ = false;
        }
        // Attacking Magnetron: movement zeroed for the swing.
        if (type == MorphType.MAGNETRON && ClientMorphData.isMagnetronAttacking(player.m_20148_())) {
            zeroMovementInput(event.getInput());
        }
        // Rooted Tremorsaurus: movement and jump zeroed, look stays live.
        if (type == MorphType.TREMORSAURUS && ClientMorphData.isTremorsaurusRooted(player.m_20148_())) {
            Input input = event.getInput();
            input.f_108567_ = 0.0F;
            input.f_108566_ = 0.0F;
            input.f_108568_ = false;
            input.f_108569_ = false;
            input.f_108570_ = false;
            input.f_108571_ = false;
            input.f_108572_ = false;
        }
        // Rooted Luxtructosaurus: movement and jump zeroed, look stays live.
        if (type == MorphType.LUXTRUCTOSAURUS && ClientMorphData.isLuxtructosaurusRooted(player.m_20148_())) {
            Input input = event.getInput();
            input.f_108567_ = 0.0F;
            input.f_108566_ = 0.0F;
            input.f_108568_ = false;
            input.f_108569_ = false;
            input.f_108570_ = false;
            input.f_108571_ = false;
            input.f_108572_ = false;
        }
        // Jumping Luxtructosaurus: movement zeroed.
        if (type == MorphType.LUXTRUCTOSAURUS && ClientMorphData.isLuxtructosaurusJumping(player.m_20148_())) {
            zeroMovementInput(event.getInput());
        }
        // Ridden Atlatitan: the drive input comes from the ride state. A key press sends one
        // buck request.
        if (type == MorphType.ATLATITAN && player == Minecraft.m_91087_().f_91074_) {
            ClientMorphData.AtlatitanRide ride = ClientMorphData.getAtlatitanRide(player.m_20148_());
            // Unlike the other rides, a present ride state is not enough here: it must also be
            // flagged as ridden.
            if (ride != null && ride.ridden) {
                Input input = event.getInput();
                // Reverse halved.
                float f = ride.forward * 0.8F * (ride.forward < 0.0F ? 0.5F : 1.0F);
                float s = ride.strafe * 0.35F;
                float rad = (float) Math.toRadians(Mth.m_14177_(ride.driveYaw - player.m_146908_()));
                float sin = Mth.m_14031_(rad);
                float cos = Mth.m_14089_(rad);
                input.f_108566_ = s * cos - f * sin;
                input.f_108567_ = f * cos + s * sin;
                input.f_108568_ = input.f_108567_ > 0.0F;
                input.f_108569_ = input.f_108567_ < 0.0F;
                input.f_108570_ = input.f_108566_ > 0.0F;
                input.f_108571_ = input.f_108566_ < 0.0F;
                // No jumping or sneaking while ridden.
                input.f_108572_ = false;
                input.f_108573_ = false;
                // Key press → buck request (one per press).
                if (Minecraft.m_91087_().f_91066_.f_92090_.m_90857_()) {
                    if (!atlatitanBuckHeld) {
                        atlatitanBuckHeld = true;
                        MorphNetwork.CHANNEL.sendToServer(new AtlatitanBuckRequestMessage());
                    }
                } else {
                    atlatitanBuckHeld = false;
                }
            } else {
                atlatitanBuckHeld = false;
            }
        }
        // Rooted Atlatitan: movement zeroed.
        if (type == MorphType.ATLATITAN && ClientMorphData.isAtlatitanRooted(player.m_20148_())) {
            zeroMovementInput(event.getInput());
        }
        // Sauropod stride: the local player's movement input is scaled by the stride factor.
        if ((type == MorphType.ATLATITAN || type == MorphType.LUXTRUCTOSAURUS)
                && player == Minecraft.m_91087_().f_91074_) {
            Input input = event.getInput();
            // This is measured after the rooting, jumping and ride blocks above, so a locked
            // sauropod reports no movement to the stride tick.
            boolean wantsToMove = input.f_108567_ != 0.0F || input.f_108566_ != 0.0F;
            float stride = tickLocalSauropodStride(player, type, wantsToMove);
            // The stride factor scales only the analog impulses. The key flags are left as the
            // earlier blocks set them.
            input.f_108567_ *= stride;
            input.f_108566_ *= stride;
        }
        // Ridden Subterranodon: the drive input, climbing and descending come from the ride
        // state. A key press sends one buck request.
        if (type == MorphType.SUBTERRANODON && player == Minecraft.m_91087_().f_91074_) {
            ClientMorphData.SubterranodonRide ride = ClientMorphData.getSubterranodonRide(player.m_20148_());
            if (ride != null) {
                Input input = event.getInput();
                // Reverse halved.
                float f = ride.forward * 0.5F * (ride.forward < 0.0F ? 0.5F : 1.0F);
                float s = ride.strafe * 0.25F;
                float rad = (float) Math.toRadians(Mth.m_14177_(ride.driveYaw - player.m_146908_()));
                float sin = Mth.m_14031_(rad);
                float cos = Mth.m_14089_(rad);
                input.f_108566_ = s * cos - f * sin;
                input.f_108567_ = f * cos + s * sin;
                input.f_108568_ = input.f_108567_ > 0.0F;
                input.f_108569_ = input.f_108567_ < 0.0F;
                input.f_108570_ = input.f_108566_ > 0.0F;
                input.f_108571_ = input.f_108566_ < 0.0F;
                // Jump and sneak follow the ride's climb and descent.
                input.f_108572_ = ride.climbing;
                input.f_108573_ = ride.descending;
                if (Minecraft.m_91087_().f_91066_.f_92090_.m_90857_()) {
                    if (!subterranodonBuckHeld) {
                        subterranodonBuckHeld = true;
                        MorphNetwork.CHANNEL.sendToServer(new SubterranodonBuckRequestMessage());
                    }
                } else {
                    subterranodonBuckHeld = false;
                }
            } else {
                subterranodonBuckHeld = false;
            }
        }
        // Ridden Vallumraptor: the drive input comes from the ride state. A key press sends one
        // buck request.
        if (type == MorphType.VALLUMRAPTOR && player == Minecraft.m_91087_().f_91074_) {
            ClientMorphData.VallumraptorRide ride = ClientMorphData.getVallumraptorRide(player.m_20148_());
            if (ride != null) {
                Input input = event.getInput();
                // Reverse halved.
                float f = ride.forward * (ride.forward < 0.0F ? 0.5F : 1.0F);
                float s = ride.strafe * 0.35F;
                float rad = (float) Math.toRadians(Mth.m_14177_(ride.driveYaw - player.m_146908_()));
                float sin = Mth.m_14031_(rad);
                float cos = Mth.m_14089_(rad);
                input.f_108566_ = s * cos - f * sin;
                input.f_108567_ = f * cos + s * sin;
                input.f_108568_ = input.f_108567_ > 0.0F;
                input.f_108569_ = input.f_108567_ < 0.0F;
                input.f_108570_ = input.f_108566_ > 0.0F;
                input.f_108571_ = input.f_108566_ < 0.0F;
                // No jumping or sneaking while ridden.
                input.f_108572_ = false;
                input.f_108573_ = false;
                if (Minecraft.m_91087_().f_91066_.f_92090_.m_90857_()) {
                    if (!vallumraptorBuckHeld) {
                        vallumraptorBuckHeld = true;
                        MorphNetwork.CHANNEL.sendToServer(new VallumraptorBuckRequestMessage());
                    }
                } else {
                    vallumraptorBuckHeld = false;
                }
            } else {
                vallumraptorBuckHeld = false;
            }
        }
        // Rooted Relicheirus: movement zeroed.
        if (type == MorphType.RELICHEIRUS && ClientMorphData.isRelicheirusRooted(player.m_20148_())) {
            zeroMovementInput(event.getInput());
        }
        // Rooted or sneaking Vallumraptor: movement zeroed.
        if (type == MorphType.VALLUMRAPTOR
                && (ClientMorphData.isVallumraptorRooted(player.m_20148_()) || player.m_6144_())) {
            zeroMovementInput(event.getInput());
        }
        // Leaping Vallumraptor: horizontal velocity boosted by 10% each tick on the local player.
        if (type == MorphType.VALLUMRAPTOR
                && player == Minecraft.m_91087_().f_91074_
                && ClientMorphData.isVallumraptorLeaping(player.m_20148_())) {
            // The boost compounds on every input update while leaping. For example, 0.3 becomes
            // 0.33, then 0.363, and so on. Vertical velocity is kept.
            player.m_20256_(player.m_20184_().m_82542_(1.10D, 1.0D, 1.10D));
        }
        if (type == MorphType.LUXTRUCTOSAURUS && player == Minecraft.m_91087_().f_91074_) {
            tickLocalLuxtructosaurusJump(player);
        }
        if (type == MorphType.CARAMEL_CUBE && player == Minecraft.m_91087_().f_91074_) {
            tickLocalCaramelHop(player, event.getInput());
        }
        // Charging Candicorn (not riding): all input locked, horizontal velocity set along the
        // head yaw.
        if (type == MorphType.CANDICORN && player == Minecraft.m_91087_().f_91074_
                && !player.m_20159_() && ClientMorphData.isCandicornCharging(player.m_20148_())) {
            Input input = event.getInput();
            input.f_108567_ = 0.0F;
            input.f_108566_ = 0.0F;
            input.f_108568_ = false;
            input.f_108569_ = false;
            input.f_108570_ = false;
            input.f_108571_ = false;
            input.f_108572_ = false;
            input.f_108573_ = false;
            // Only the horizontal components are replaced, so gravity and any jump still act on
            // vertical velocity. The factor 1.0 sets the charge speed.
            Vec3 look = Vec3.m_82498_(0.0F, player.m_6080_());
            // The velocity is set outright each update, not added, so the charge speed stays
            // constant.
            player.m_20334_(look.f_82479_ * 1.0, player.m_20184_().f_82480_, look.f_82481_ * 1.0);
        }
        // Not gated on the morph type, so it runs for every local player whatever they are morphed
        // into.
        if (player == Minecraft.m_91087_().f_91074_) {
            tickLocalCandicornRiderDrive(player, event.getInput());
        }
        // Also not gated on the morph type.
        if (player == Minecraft.m_91087_().f_91074_) {
            tickLocalTremorsaurusPrey(player, event.getInput());
        }
        // Local Corrodent: dig phases 1 and 3 or being afraid lock all input; phase 2 blocks
        // jump and sneak.
        if (type == MorphType.CORRODENT && player == Minecraft.m_91087_().f_91074_) {
            Input input = event.getInput();
            boolean afraid = isLocalCorrodentAfraid(player);
            // Being afraid locks input whatever the dig phase is.
            if (corrodentDigPhase == 1 || corrodentDigPhase == 3 || afraid) {
                input.f_108567_ = 0.0F;
                input.f_108566_ = 0.0F;
                input.f_108568_ = false;
                input.f_108569_ = false;
                input.f_108570_ = false;
                input.f_108571_ = false;
                input.f_108572_ = false;
                input.f_108573_ = false;
            } else if (corrodentDigPhase == 2) {
                // Horizontal movement stays live, jump and sneak are blocked.
                input.f_108572_ = false;   // jump
                input.f_108573_ = false;   // sneak
            }
        }
        // Forsaken charging a leap: movement and jump zeroed, horizontal velocity stopped.
        if (leapCharge > 0 && ClientMorphData.isForsaken(player.m_20148_())) {
            Input input = event.getInput();
            input.f_108567_ = 0.0F;
            input.f_108566_ = 0.0F;
            input.f_108568_ = false;
            input.f_108569_ = false;
            input.f_108570_ = false;
            input.f_108571_ = false;
            input.f_108572_ = false;
            Vec3 velocity = player.m_20184_();
            // Vertical velocity is kept, so a charging Forsaken still falls.
            player.m_20334_(0.0D, velocity.f_82480_, 0.0D);
            return;
        }
    }

}
