package com.talmetix.acmorph.client;
import com.github.alexmodguy.alexscaves.client.particle.ACParticleRegistry;
import com.github.alexmodguy.alexscaves.server.block.ACBlockRegistry;
import com.github.alexmodguy.alexscaves.server.entity.living.CaniacEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.LicowitchEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.VesperEntity;
import com.github.alexmodguy.alexscaves.server.item.ACItemRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACMath;
import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import com.talmetix.acmorph.AlexsCavesMorph;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.util.Mth;

public final class ClientMorphData {

    // Players whose Vesper morph is hanging from the ceiling.
    private static final Set<UUID> VESPER_HANGING = ConcurrentHashMap.newKeySet();
    // Reflection handles for the captured-pose ramp, resolved in resolveCapturedFields().
    private static Field capturedProgressField;
    private static Field prevCapturedProgressField;
    // Reflection handles for the Vesper's fly/sleep/ground ramps and its flight pitch and roll.
    private static Field vesperFlyProgressField;
    private static Field vesperPrevFlyProgressField;
    private static Field vesperSleepProgressField;
    private static Field vesperPrevSleepProgressField;
    private static Field vesperGroundProgressField;
    private static Field vesperPrevGroundProgressField;
    private static Field vesperFlightPitchField;
    private static Field vesperPrevFlightPitchField;
    private static Field vesperFlightRollField;
    private static Field vesperPrevFlightRollField;
    private static boolean vesperFieldsResolved;

    public static void setVesperHanging(UUID player, boolean hanging) {
        if (hanging) VESPER_HANGING.add(player); else VESPER_HANGING.remove(player);
    }

    public static boolean isVesperHanging(UUID id) { return VESPER_HANGING.contains(id); }

    // -- Vesper pose: flying, ceiling-hang, grounded and captured ----------------------
    private static void resolveVesperFields() {
        if (vesperFieldsResolved) return;
        // The flag is set before the lookup, so resolution is tried once only. If a lookup throws,
        // it is not retried on later calls and the failure is logged only once.
        vesperFieldsResolved = true;
        try {
            vesperFlyProgressField = VesperEntity.class.getDeclaredField("flyProgress");
            vesperPrevFlyProgressField = VesperEntity.class.getDeclaredField("prevFlyProgress");
            vesperSleepProgressField = VesperEntity.class.getDeclaredField("sleepProgress");
            vesperPrevSleepProgressField = VesperEntity.class.getDeclaredField("prevSleepProgress");
            vesperGroundProgressField = VesperEntity.class.getDeclaredField("groundProgress");
            vesperPrevGroundProgressField = VesperEntity.class.getDeclaredField("prevGroundProgress");
            vesperFlightPitchField = VesperEntity.class.getDeclaredField("flightPitch");
            vesperPrevFlightPitchField = VesperEntity.class.getDeclaredField("prevFlightPitch");
            vesperFlightRollField = VesperEntity.class.getDeclaredField("flightRoll");
            vesperPrevFlightRollField = VesperEntity.class.getDeclaredField("prevFlightRoll");
            for (Field f : new Field[]{vesperFlyProgressField, vesperPrevFlyProgressField,
                    vesperSleepProgressField, vesperPrevSleepProgressField,
                    vesperGroundProgressField, vesperPrevGroundProgressField,
                    vesperFlightPitchField, vesperPrevFlightPitchField,
                    vesperFlightRollField, vesperPrevFlightRollField}) f.setAccessible(true);
        } catch (Throwable t) {
            AlexsCavesMorph.LOGGER.warn("Could not access Vesper pose fields; the fly/hang/captured pose blend is disabled.", t);
        }
    }

    /**
     * Ramps the dummy's fly, sleep and ground progress values (and the captured one, when available) up or down
     * by one per call, sets the flight pitch from the vertical speed and banks the flight roll into turns.
     */
    public static void updateVesperPose(VesperEntity dummy, UUID id, boolean flying, boolean hanging,
                                        boolean captured, boolean grounded, double dy, float yawDelta) {
        // The flying and hanging flags are pushed to the dummy before the reflection check. They
        // still apply when the pose ramps could not be resolved.
        dummy.setFlying(flying);
        dummy.setHanging(hanging);
        resolveVesperFields();
        resolveCapturedFields();
        // Only the fly handle is checked. Every other Vesper handle is used unchecked inside the
        // try, and any exception there is swallowed.
        if (vesperFlyProgressField == null) return;
        try {
            stepVesperRamp(vesperFlyProgressField, vesperPrevFlyProgressField, dummy, flying);
            stepVesperRamp(vesperSleepProgressField, vesperPrevSleepProgressField, dummy, hanging);
            stepVesperRamp(vesperGroundProgressField, vesperPrevGroundProgressField, dummy, grounded);
            // The captured ramp is stepped only when its handle resolved. The other ramps do not
            // depend on it.
            if (capturedProgressField != null) stepVesperRamp(capturedProgressField, prevCapturedProgressField, dummy, captured);

            // Flight pitch: nose pitched by the ascent/descent rate (degrees, negated).
            vesperPrevFlightPitchField.setFloat(dummy, vesperFlightPitchField.getFloat(dummy));
            // 57.2957763671875 is degrees per radian, so dy is scaled by 2.5 and turned into
            // degrees, with rising giving a negative pitch. For example, dy = 0.2 gives 0.5 rad,
            // about -28.6 degrees. The pitch drops straight to 0 as soon as flying stops, with no
            // easing.
            vesperFlightPitchField.setFloat(dummy, flying ? (float) (dy * 2.5 * -57.2957763671875) : 0F);
            // Flight roll: bank into the turn, ease back to level otherwise.
            float roll = vesperFlightRollField.getFloat(dummy);
            // The previous roll is saved before any change so the model can interpolate between
            // the two values.
            vesperPrevFlightRollField.setFloat(dummy, roll);
            boolean moved = false;
            // Yaw changes within ±1 degree per call count as straight flight. Each turning call
            // adds 10 degrees of bank, so 6 calls take a level Vesper to the 60 limit.
            if (flying && yawDelta > 1.0F) { roll += 10.0F; moved = true; }
            if (flying && yawDelta < -1.0F) { roll -= 10.0F; moved = true; }
            // Easing moves 5 degrees per call and never overshoots 0. Going from 60 back to level
            // takes 12 non-turning calls.
            if (!moved) {
                if (roll > 0.0F) roll = Math.max(roll - 5.0F, 0.0F);
                if (roll < 0.0F) roll = Math.min(roll + 5.0F, 0.0F);
            }
            // The bound is applied after stepping, so the stored roll never leaves -60..60. A held
            // turn therefore stays at 60.
            vesperFlightRollField.setFloat(dummy, Mth.m_14036_(roll, -60.0F, 60.0F));
        } catch (Throwable ignored) {}
    }

    /**
     * Keeps a ramp in 0..5, moving by one per call, so a full blend in either direction takes 5
     * calls. The prev field must be written before the step so render interpolation sees last
     * call's value.
     */
    private static void stepVesperRamp(Field f, Field prevF, VesperEntity dummy, boolean on) throws IllegalAccessException {
        float v = f.getFloat(dummy);
        prevF.setFloat(dummy, v);
        if (on && v < 5.0F) v++;
        else if (!on && v > 0.0F) v--;
        f.setFloat(dummy, v);
    }

    // ---- Licowitch cast + teleport animations ----
    // id -> {cast kind (0..4), animation tick}. Kind 4 is the eat animation.
    private static final Map<UUID, int[]> LICOWITCH_CASTS = new ConcurrentHashMap<>();
    // id -> destination of an active teleport.
    private static final Map<UUID, net.minecraft.world.phys.Vec3> LICOWITCH_TELEPORTS = new ConcurrentHashMap<>();
    // Reflection handles for the entity's teleport and arms ramp fields.
    private static Field licowitchTeleportProgressField;
    private static Field licowitchPrevTeleportProgressField;
    private static Field licowitchArmsProgressField;
    private static Field licowitchPrevArmsProgressField;
    private static boolean licowitchFieldsResolved;

    /**
     * Starting a cast replaces any running cast for this id and restarts it at tick 0.
     */
    public static void startLicowitchCast(UUID id, int kind) { LICOWITCH_CASTS.put(id, new int[]{kind, 0}); }
    public static boolean hasLicowitchCast(UUID id) { return LICOWITCH_CASTS.containsKey(id); }
    public static void stopLicowitchCast(UUID id) { LICOWITCH_CASTS.remove(id); }
    /** The current animation tick of the eat cast (0 = just started), or -1 when not eating. */
    public static int licowitchEatTick(UUID id) {
        int[] s = LICOWITCH_CASTS.get(id);
        // Returns -1 for no cast and also for any non-eat cast.
        return (s != null && s[0] == 4) ? s[1] : -1;
    }
    /** True during the first 36 ticks of a kind 3 cast. */
    public static boolean isLicowitchCastFloating(UUID id) {
        int[] s = LICOWITCH_CASTS.get(id);
        // The check is inclusive, so this holds for ticks 0 through 36.
        return s != null && (s[0] == 3) && s[1] <= 36;
    }

    // Cast kinds -> the entity's Animation; anything unknown falls back to the right swing.
    private static Animation licowitchAnimFor(int kind) {
        switch (kind) {
            case 1: return LicowitchEntity.ANIMATION_SWING_LEFT;
            case 2: return LicowitchEntity.ANIMATION_SPELL_0;
            case 3: return LicowitchEntity.ANIMATION_SPELL_1;
            case 4: return LicowitchEntity.ANIMATION_EAT;
            case 0:
            default: return LicowitchEntity.ANIMATION_SWING_RIGHT;
        }
    }

    private static boolean isLicowitchCastAnim(Animation a) {
        return a == LicowitchEntity.ANIMATION_SWING_RIGHT || a == LicowitchEntity.ANIMATION_SWING_LEFT
                || a == LicowitchEntity.ANIMATION_SPELL_0 || a == LicowitchEntity.ANIMATION_SPELL_1
                || a == LicowitchEntity.ANIMATION_EAT;
    }

    /** Drives the dummy's animation to the current cast (or stops it). */
    public static void applyLicowitchCast(UUID id, LicowitchEntity dummy) {
        if (dummy == null) return;
        int[] s = LICOWITCH_CASTS.get(id);
        if (s == null) {
            // Only cast animations are cleared. Any other animation the dummy is playing is left
            // running.
            if (isLicowitchCastAnim(dummy.getAnimation())) dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            return;
        }
        dummy.setAnimation(licowitchAnimFor(s[0]));
        dummy.setAnimationTick(s[1]);
    }

    /** Re-syncs the dummy's cast animation and advances it, ending the cast once the animation has run out. */
    public static void advanceLicowitchCast(UUID id, LicowitchEntity dummy) {
        int[] s = LICOWITCH_CASTS.get(id);
        if (s == null) return;
        // The current tick is applied before incrementing. For a duration of 20, ticks 0..20 are
        // shown over 21 calls, and the entry is removed on the call that raises the tick to 21.
        applyLicowitchCast(id, dummy);
        s[1]++;
        // The int[] is changed in place, so the map entry needs no re-put. An unknown kind runs
        // for the right swing's duration, matching licowitchAnimFor's fallback.
        if (s[1] > licowitchAnimFor(s[0]).getDuration()) {
            LICOWITCH_CASTS.remove(id);
            if (dummy != null && isLicowitchCastAnim(dummy.getAnimation())) dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
        }
    }

    /** Marks/clears a teleport and, when an active one ends, spawns PURPLE_WITCH_EXPLOSION particles at the destination. */
    public static void setLicowitchTeleport(UUID id, boolean active, net.minecraft.world.phys.Vec3 pos) {
        // ConcurrentHashMap rejects null values, so pos must be non-null when active is true.
        if (active) { LICOWITCH_TELEPORTS.put(id, pos); return; }
        // Particles need an entry that was actually removed. Repeated "inactive" calls, or one
        // with no prior teleport, spawn nothing. The burst is placed at the pos passed here, not
        // at the stored destination.
        boolean had = LICOWITCH_TELEPORTS.remove(id) != null;
        net.minecraft.client.multiplayer.ClientLevel level = net.minecraft.client.Minecraft.m_91087_().f_91073_;
        if (had && level != null) {
            java.util.Random rng = new java.util.Random();
            int count = 8 + rng.nextInt(8); // 8..15 particles
            for (int i = 0; i < count; i++) {
                // The burst spreads ±0.3 blocks on x and z, and ±1.5 blocks on y around one block
                // above pos.
                level.m_7106_(ACParticleRegistry.PURPLE_WITCH_EXPLOSION.get(),
                        pos.f_82479_ + (rng.nextFloat() - 0.5F) * 0.6F,
                        (pos.f_82480_ + 1.0D) + (rng.nextFloat() - 0.5F) * 3.0F,
                        pos.f_82481_ + (rng.nextFloat() - 0.5F) * 0.6F,
                        0.0D, 0.0D, 0.0D);
            }
        }
    }
    public static net.minecraft.world.phys.Vec3 getLicowitchTeleport(UUID id) { return LICOWITCH_TELEPORTS.get(id); }
    public static boolean isLicowitchTeleporting(UUID id) { return LICOWITCH_TELEPORTS.containsKey(id); }

    // Cached reflection handles for the entity's model ramp fields.
    private static void resolveLicowitchFields() {
        if (licowitchFieldsResolved) return;
        licowitchFieldsResolved = true;
        try {
            licowitchTeleportProgressField = LicowitchEntity.class.getDeclaredField("teleportingProgress");
            licowitchPrevTeleportProgressField = LicowitchEntity.class.getDeclaredField("prevTeleportingProgress");
            licowitchArmsProgressField = LicowitchEntity.class.getDeclaredField("uncrossedArmsProgress");
            licowitchPrevArmsProgressField = LicowitchEntity.class.getDeclaredField("prevUncrossedArmsProgress");
            for (Field f : new Field[]{licowitchTeleportProgressField, licowitchPrevTeleportProgressField,
                    licowitchArmsProgressField, licowitchPrevArmsProgressField}) f.setAccessible(true);
        } catch (Throwable t) {
            AlexsCavesMorph.LOGGER.warn("Could not access Licowitch ramp fields; the teleport double and arm fold are disabled.", t);
        }
    }

    /**
     * Keeps the dummy's state synced: the teleport destination, arms crossed while idle and uncrossed while busy
     * (teleporting or casting anything but the eat cast), the held item, and the teleport and arms ramps.
     */
    public static void updateLicowitchState(LicowitchEntity dummy, UUID id) {
        net.minecraft.world.phys.Vec3 teleport = LICOWITCH_TELEPORTS.get(id);
        dummy.setTeleportingToPos(teleport);
        int[] s = LICOWITCH_CASTS.get(id);
        boolean nonEatCasting = s != null && s[0] != 4; // kind 4 is the eat cast
        boolean busy = teleport != null || nonEatCasting;
        dummy.setArmsCrossed(!busy);
        // Held item: the sugar staff during kinds 2/3 and the candy cane for the first 90 ticks of eating.
        // Only replaced when it changes.
        net.minecraft.world.item.ItemStack held = net.minecraft.world.item.ItemStack.f_41583_;
        if (s != null && (s[0] == 2 || s[0] == 3))
            held = new net.minecraft.world.item.ItemStack(ACItemRegistry.SUGAR_STAFF.get());
        else if (s != null && s[0] == 4 && s[1] < 90)
            held = new net.minecraft.world.item.ItemStack(ACBlockRegistry.CANDY_CANE.get());
        // The main-hand stack is replaced only when it differs, not rewritten every update.
        if (!net.minecraft.world.item.ItemStack.m_41728_(dummy.m_21205_(), held)) {
            dummy.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, held);
        }

        resolveLicowitchFields();
        // Teleport destination, arm crossing and held item are already synced above. Only the two
        // ramps depend on reflection.
        if (licowitchTeleportProgressField == null || licowitchArmsProgressField == null) return;
        try {
            // Teleport ramp up to 40 while teleporting, and back down quickly once the teleport has ended.
            float progress = licowitchTeleportProgressField.getFloat(dummy);
            licowitchPrevTeleportProgressField.setFloat(dummy, progress);
            // The teleport ramp rises by 1 up to 40, taking 40 calls, and falls by 10 clamped at
            // 0. From 40 it goes 30, 20, 10, 0, taking 4 calls.
            if (teleport != null && progress < 40.0F) progress++;
            else if (teleport == null && progress > 0.0F) progress = Math.max(0F, progress - 10F);
            licowitchTeleportProgressField.setFloat(dummy, progress);

            float arms = licowitchArmsProgressField.getFloat(dummy);
            licowitchPrevArmsProgressField.setFloat(dummy, arms);
            // The arms ramp runs 0..5 one step per call. The eat cast does not count as busy, so
            // the arms stay crossed while eating.
            if (busy && arms < 5.0F) arms++;
            else if (!busy && arms > 0.0F) arms--;
            licowitchArmsProgressField.setFloat(dummy, arms);
        } catch (Throwable ignored) {}
    }

    // ---- Caniac lunge, whirl spin and run bend ----
    // Caniac: the lunge animation and the held "whirl" spin of the arms.
    private static final Map<UUID, int[]> CANIAC_LUNGES = new ConcurrentHashMap<>();
    private static final Set<UUID> CANIAC_SPINNING = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, CaniacSpin> CANIAC_SPINS = new ConcurrentHashMap<>();
    // Caniac per-player spin state (arm rotations + the spin tick counter).
    private static final class CaniacSpin {
        int ticks; float leftArmRot; float rightArmRot; boolean spinSecondArm;
    }

    /**
     * A new lunge restarts at tick 0 even if one is already running.
     */
    public static void startCaniacLunge(UUID id) { CANIAC_LUNGES.put(id, new int[]{0}); }
    public static void setCaniacSpinning(UUID id, boolean spinning) {
        if (spinning) CANIAC_SPINNING.add(id); else CANIAC_SPINNING.remove(id);
    }
    public static boolean isCaniacSpinning(UUID id) { return CANIAC_SPINNING.contains(id); }

    // Reflection handles for the Caniac's arm-spin and run-bend fields.
    private static Field caniacLeftArmRotField;
    private static Field caniacPrevLeftArmRotField;
    private static Field caniacRightArmRotField;
    private static Field caniacPrevRightArmRotField;
    private static Field caniacRunProgressField;
    private static Field caniacPrevRunProgressField;
    private static boolean caniacFieldsResolved;

    // -- Caniac animation: lunge ----
    public static void advanceCaniacLunge(UUID id, CaniacEntity dummy) {
        int[] s = CANIAC_LUNGES.get(id);
        if (s == null) {
            if (dummy != null && dummy.getAnimation() == CaniacEntity.ANIMATION_LUNGE) dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            return;
        }
        if (dummy != null) {
            dummy.setAnimation(CaniacEntity.ANIMATION_LUNGE);
            dummy.setAnimationTick(s[0]);
        }
        s[0]++;
        if (s[0] > CaniacEntity.ANIMATION_LUNGE.getDuration()) {
            CANIAC_LUNGES.remove(id);
            if (dummy != null && dummy.getAnimation() == CaniacEntity.ANIMATION_LUNGE) dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
        }
    }

    private static void resolveCaniacFields() {
        if (caniacFieldsResolved) return;
        caniacFieldsResolved = true;
        try {
            caniacLeftArmRotField = CaniacEntity.class.getDeclaredField("leftArmRot");
            caniacPrevLeftArmRotField = CaniacEntity.class.getDeclaredField("prevLeftArmRot");
            caniacRightArmRotField = CaniacEntity.class.getDeclaredField("rightArmRot");
            caniacPrevRightArmRotField = CaniacEntity.class.getDeclaredField("prevRightArmRot");
            caniacRunProgressField = CaniacEntity.class.getDeclaredField("runProgress");
            caniacPrevRunProgressField = CaniacEntity.class.getDeclaredField("prevRunProgress");
            for (Field f : new Field[]{caniacLeftArmRotField, caniacPrevLeftArmRotField,
                    caniacRightArmRotField, caniacPrevRightArmRotField,
                    caniacRunProgressField, caniacPrevRunProgressField}) f.setAccessible(true);
        } catch (Throwable t) {
            AlexsCavesMorph.LOGGER.warn("Could not access Caniac animation fields; the whirl and run lean are disabled.", t);
        }
    }

    /**
     * Keeps the dummy's arm spin and run bend in sync. While whirl-spinning (and not lunging), spins the arms up to
     * 30 degrees per tick, the off arm joining after half a turn, and spawns dust under the arms; otherwise eases
     * the arms back to 0. Steps {@code runProgress} by the player's sprint flag.
     */
    public static void updateCaniacState(CaniacEntity dummy, net.minecraft.world.entity.player.Player player, UUID id) {
        boolean lunging = CANIAC_LUNGES.containsKey(id);
        // Mirror the player's sprint state onto the dummy.
        boolean sprinting = player.m_20142_();
        if (dummy.isRunning() != sprinting) {
            dummy.setRunning(sprinting);
        }
        // A lunge suppresses the whirl. The spin set entry is kept, so spinning resumes once the
        // lunge ends.
        boolean spinning = CANIAC_SPINNING.contains(id) && !lunging;
        // Spin state lives here, not on the dummy. The dummy's arm fields are overwritten from it
        // on every call.
        CaniacSpin s = CANIAC_SPINS.computeIfAbsent(id, k -> new CaniacSpin());
        // The values are captured before this call's change so the dummy's prev fields get last
        // call's rotation.
        float prevL = s.leftArmRot, prevR = s.rightArmRot;
        if (spinning) {
            s.ticks++;
            // Spin speed grows by 5 per tick and caps at 30 from tick 6. The leading arm reaches
            // 105 at tick 6 and 195 at tick 9.
            float spin = Math.min(30, s.ticks * 5F);
            boolean leftHanded = player.m_5737_() == net.minecraft.world.entity.HumanoidArm.LEFT;
            if (leftHanded) {
                s.leftArmRot += spin;
                // The off arm joins once the leading arm's rotation mod 360 passes 180, which is
                // tick 9 from rest, and it spins that same tick. spinSecondArm stays set until
                // spinning stops.
                if (s.leftArmRot % 360F > 180F) s.spinSecondArm = true;
                if (s.spinSecondArm) s.rightArmRot += spin;
            } else {
                s.rightArmRot += spin;
                if (s.rightArmRot % 360F > 180F) s.spinSecondArm = true;
                if (s.spinSecondArm) s.leftArmRot += spin;
            }
            if (Mth.m_14177_(s.leftArmRot) % 180F > 70F)  spawnCaniacArmParticles(dummy, true);
            if (Mth.m_14177_(s.rightArmRot) % 180F > 70F) spawnCaniacArmParticles(dummy, false);
        } else {
            s.ticks = 0;
            s.spinSecondArm = false;
            // Arms return faster when a lunge interrupts the whirl: 40 degrees per call against
            // 15.
            float rate = lunging ? 40F : 15F;
            if (Mth.m_14177_(s.leftArmRot) != 0F)  s.leftArmRot = Mth.m_14148_(s.leftArmRot, 0F, rate);
            if (Mth.m_14177_(s.rightArmRot) != 0F) s.rightArmRot = Mth.m_14148_(s.rightArmRot, 0F, rate);
        }
        // Sprint mirroring and spin state still update when the reflection handles are
        // unavailable.
        resolveCaniacFields();
        if (caniacLeftArmRotField == null) return;
        try {
            caniacPrevLeftArmRotField.setFloat(dummy, prevL);
            caniacLeftArmRotField.setFloat(dummy, s.leftArmRot);
            caniacPrevRightArmRotField.setFloat(dummy, prevR);
            caniacRightArmRotField.setFloat(dummy, s.rightArmRot);
            // Run bend ramps up while sprinting, back down otherwise.
            float run = caniacRunProgressField.getFloat(dummy);
            caniacPrevRunProgressField.setFloat(dummy, run);
            // The run bend runs 0..5, one step per call.
            if (sprinting && run < 5.0F) run++;
            else if (!sprinting && run > 0.0F) run--;
            caniacRunProgressField.setFloat(dummy, run);
        } catch (Throwable ignored) {}
    }

    // Dust particle of the ground block under the spinning arm.
    private static void spawnCaniacArmParticles(CaniacEntity dummy, boolean left) {
        net.minecraft.client.multiplayer.ClientLevel level = net.minecraft.client.Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        java.util.Random rng = new java.util.Random();
        // Both offsets are rotated by the dummy's f_20883_ in radians, so left and right follow
        // its facing. The left arm is at +0.75 on x, the right at -0.75.
        net.minecraft.world.phys.Vec3 sideOffset = new net.minecraft.world.phys.Vec3(0, 0.2D, rng.nextFloat() * 0.5D - 0.25D).m_82524_(-dummy.f_20883_ * ((float)Math.PI / 180F));
        net.minecraft.world.phys.Vec3 spawnAt = dummy.m_20182_().m_82549_(new net.minecraft.world.phys.Vec3(left ? 0.75D : -0.75D, 1D, rng.nextFloat() * -0.5D + 0.5D).m_82524_(-dummy.f_20883_ * ((float)Math.PI / 180F)));
        // The particle is placed one block above the found ground block, at the spawn point's x
        // and z.
        net.minecraft.core.BlockPos ground = net.minecraft.core.BlockPos.m_274446_(ACMath.getGroundBelowPosition(level, spawnAt)).m_7495_();
        net.minecraft.world.level.block.state.BlockState blockState = level.m_8055_(ground);
        if (blockState.m_280296_()) {
            level.m_6493_(new net.minecraft.core.particles.BlockParticleOption(net.minecraft.core.particles.ParticleTypes.f_123794_, blockState), true,
                    spawnAt.f_82479_, ground.m_123342_() + 1, spawnAt.f_82481_,
                    sideOffset.f_82479_, sideOffset.f_82480_, sideOffset.f_82481_);
        }
    }

    // ---- Gingerbread animations (swing, limbs, dance, jump) ----
    // id -> {animation tick, hand (0 = right-hand swing, 1 = left-hand swing)}.
    private static final Map<UUID, int[]> GINGERBREAD_SWINGS = new ConcurrentHashMap<>();
    // id -> active limb-animation bit mask.
    private static final Map<UUID, Integer> GINGERBREAD_LIMBS = new ConcurrentHashMap<>();
    private static final Set<UUID> GINGERBREAD_DANCING = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, int[]> GINGERBREAD_JUMPS = new ConcurrentHashMap<>();
    private static final Map<UUID, boolean[]> GINGERBREAD_AIR = new ConcurrentHashMap<>();

    public static void startGingerbreadSwing(UUID id, boolean leftHand) {
        // Restarts the swing at tick 0. The hand is stored as 1 for left and 0 for right.
        GINGERBREAD_SWINGS.put(id, new int[]{0, leftHand ? 1 : 0});
    }

    // A mask of 0 clears the entry.
    public static void setGingerbreadLimbs(UUID id, int mask) {
        if (mask == 0) GINGERBREAD_LIMBS.remove(id); else GINGERBREAD_LIMBS.put(id, mask);
    }

    public static void setGingerbreadDancing(UUID id, boolean dancing) {
        if (dancing) GINGERBREAD_DANCING.add(id); else GINGERBREAD_DANCING.remove(id);
    }
}
