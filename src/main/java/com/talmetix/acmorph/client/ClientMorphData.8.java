package com.talmetix.acmorph.client;

import com.github.alexmodguy.alexscaves.AlexsCaves;
import com.github.alexmodguy.alexscaves.client.particle.ACParticleRegistry;
import com.github.alexmodguy.alexscaves.server.block.fluid.ACFluidRegistry;
import com.github.alexmodguy.alexscaves.server.entity.living.GummyBearEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.RadgillEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SweetishFishEntity;
import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import com.talmetix.acmorph.AlexsCavesMorph;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.server.RadgillAbilities;
import com.talmetix.acmorph.server.SweetishFishAbilities;
import java.lang.reflect.Field;
import java.util.UUID;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

public final class ClientMorphData {

    // ----- Sweetish Fish -----

    // Reflective handles onto the dummy's land / pitch animation state.
    private static java.lang.reflect.Field sweetishFishLandProgressField;
    private static java.lang.reflect.Field sweetishFishPrevLandProgressField;
    private static java.lang.reflect.Field sweetishFishPitchField;
    private static java.lang.reflect.Field sweetishFishPrevPitchField;

    /** Players whose fish morph is currently flying; they never count as beached. */
    private static final java.util.Set<java.util.UUID> FISH_FLYING = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** Players whose fish morph is currently beached (flopping on dry land). */
    private static final java.util.Set<java.util.UUID> BEACHED = java.util.concurrent.ConcurrentHashMap.newKeySet();
    // Beach state reported by the server, used while the client does not yet see the player on the ground.
    private static final java.util.Set<java.util.UUID> SERVER_BEACHED = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private static final java.util.Set<java.util.UUID> BEACH_SNAP = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private static final java.util.Map<java.util.UUID, Long> BEACH_MORPH_ARM = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Updates and returns whether a fish morph counts as beached. Leaving dry land clears the
     * beach state; on dry land the player is beached once grounded, once the server reports it,
     * or once the ground below is close enough.
     */
    public static boolean updateBeached(net.minecraft.world.entity.player.Player player, java.util.UUID id, boolean dry) {
        // Leaving dry land clears the local beach, snap and arm entries. SERVER_BEACHED is not
        // touched here.
        if (!dry) {
            BEACHED.remove(id);
            BEACH_SNAP.remove(id);
            BEACH_MORPH_ARM.remove(id);
            return false;
        }
        // Once beached, the state sticks while dry, even if the player rises. Only a call with dry
        // false clears it.
        if (BEACHED.contains(id)) {
            return true;
        }
        if (player.m_20096_() || player.f_201939_) {
            markBeached(id);
            return true;
        }
        if (SERVER_BEACHED.contains(id)) {
            markBeached(id);
            return true;
        }
        // Airborne: still beached when the ground is only a short distance below.
        double groundY = fishGroundBelow(player);
        // Up to 0.35 blocks above the hit still counts as beached, so a short hop on land keeps
        // the flop pose.
        if (!Double.isNaN(groundY) && player.m_20186_() - groundY <= 0.35) {
            markBeached(id);
            return true;
        }
        return false;
    }

    /**
     * Drives the Sweetish Fish dummy's colour, land flop and pitch from the morphed player's state.
     */
    public static void updateSweetishFishState(SweetishFishEntity dummy, Player player, UUID id) {
        dummy.setGummyColor(gummyColorFor(id));
        resolveSweetishFishFields();
        // The land progress field is the only handle checked, so it gates all the reflective
        // writes below.
        if (sweetishFishLandProgressField == null) return;
        
        try {
            // Dry means on land without being bucketed or flying.
            boolean flying = FISH_FLYING.contains(id) || player.m_150110_().f_35935_ || player.m_21255_();
            boolean dry = !isFishBucketed(id) && !flying && SweetishFishAbilities.isDry(player);
            boolean beached = updateBeached(player, id, dry);

            stepBeachRamp(sweetishFishLandProgressField, sweetishFishPrevLandProgressField, dummy, id, beached, 5.0F);

            // Pitch follows vertical motion in water and levels out on dry land.
            float pitch = sweetishFishPitchField.getFloat(dummy);
            // The previous pitch is stored before the new one is written, so the render pose
            // interpolates across exactly one update.
            sweetishFishPrevPitchField.setFloat(dummy, pitch);
            // On dry land the target is level. Otherwise it is the dummy's vertical velocity times
            // 3, so 0.2 gives 0.6.
            float pitchTarget = dry ? 0.0F : (float)dummy.m_20184_().f_82480_ * 3.0F;
            // The target is clamped to ±1.4 and turned into degrees with the sign flipped. 0.6
            // becomes about -34.4, and the pitch moves toward it with a step of 5.
            pitch = Mth.m_14148_(pitch, Mth.m_14036_(pitchTarget, -1.4F, 1.4F) * -(180F / (float)Math.PI), 5.0F);
            sweetishFishPitchField.setFloat(dummy, pitch);

            // A kick chance of 1.0 means every landing kicks back up with 0.5.
            advanceFishBounce(player, id, beached, 1.0F, 0.5);
        } catch (Throwable ignored) {}
    }

    /**
     * Client-side flop bounce of a beached fish morph: a render Y that falls under gravity onto
     * the ground below and is kicked back up with {@code kickPower}, with probability
     * {@code kickChance}. When the bounce ends, the render Y eases back to the player's position.
     */
    private static final class FishBounce {
        boolean active;
        double y, yO, vy;
        int lastTick;        // player.f_19797_ at the last step; a longer gap re-anchors
        int driftTicks;
    }
    private static final java.util.Map<java.util.UUID, FishBounce> FISH_BOUNCES = new java.util.concurrent.ConcurrentHashMap<>();
    // Flop-bounce kick powers.
    public static final double FLOP_KICK = 0.5D;
    public static final double FLOP_KICK_MINE = 0.6D;
    public static final double FLOP_KICK_WORM = 0.25D;
    private static boolean radgillFieldsResolved;
    private static java.lang.reflect.Field radgillLandProgressField;
    private static java.lang.reflect.Field radgillPrevLandProgressField;
    private static java.lang.reflect.Field radgillFishPitchField;
    private static java.lang.reflect.Field radgillPrevFishPitchField;

    private static void advanceFishBounce(net.minecraft.world.entity.player.Player player, java.util.UUID id, boolean beached, float kickChance, double kickPower) {
        FishBounce b = FISH_BOUNCES.computeIfAbsent(id, k -> new FishBounce());
        // Only other players bounce, and only while beached and not flying, riding or spectating.
        boolean active = player != net.minecraft.client.Minecraft.m_91087_().f_91074_
                && beached && !FISH_FLYING.contains(player.m_20148_())
                && !player.m_150110_().f_35935_ && !player.m_21255_()
                && !player.m_20159_() && !player.m_5833_();
        double ground = active ? fishGroundBelow(player) : Double.NaN;
        if (!active || Double.isNaN(ground)) {
            // A bounce that is not running does nothing here. A player who was never beached gets
            // no easing step.
            if (!b.active) return;
            // lastTick keeps advancing while easing out. A bounce that restarts before it settles
            // continues from the eased Y without re-anchoring.
            b.lastTick = player.f_19797_;
            b.yO = b.y;
            b.vy = 0;
            b.driftTicks = 0;
            // Eases a quarter of the remaining distance per tick. A 1.0 gap becomes 0.75, then
            // 0.5625, and is below the 0.02 cutoff after about 14 ticks.
            b.y += (player.m_20186_() - b.y) * 0.25;
            // Settled once close enough to the real position.
            if (Math.abs(player.m_20186_() - b.y) <= 0.02) b.active = false;
            return;
        }
        // Re-anchor on start, after a lapse of more than 3 ticks or on a large gap; ease back
        // when a moderate gap persists for more than 5 ticks.
        double gap = Math.abs(b.y - player.m_20186_());
        // Re-anchor when the bounce starts, when this method has not run for more than 3 ticks of
        // player.f_19797_, or when the render Y is more than 6 blocks from the player. Otherwise a
        // stale bounce resumes from a position the player has long left.
        boolean anchor = !b.active || player.f_19797_ - b.lastTick > 3 || gap > 6.0;
        boolean driftEase = false;
        if (!anchor) {
            // A gap above 2 blocks that lasts more than 5 consecutive ticks turns on easing. Any
            // tick with a gap of 2 or less resets the count.
            if (gap > 2.0) driftEase = ++b.driftTicks > 5;
            else b.driftTicks = 0;
        }
        if (anchor) {
            b.active = true;
            b.y = player.m_20186_();
            b.yO = b.y;
            // On re-anchor, vy takes only downward motion from the Y change since player.f_19791_,
            // and any upward change becomes 0. So the bounce never starts by shooting up. A fall
            // of 0.3 starts it at -0.3.
            b.vy = Math.min(0, player.m_20186_() - player.f_19791_);
            b.driftTicks = 0;
        }
        b.lastTick = player.f_19797_;
        b.yO = b.y;
        // Easing pulls the render Y a quarter of the way toward the player before the gravity
        // step. The bounce keeps running, but it cannot drift away indefinitely.
        if (driftEase) b.y += (player.m_20186_() - b.y) * 0.25;
        // Gravity comes first, then drag. After a 0.5 kick, vy goes 0.5 -> 0.4116 -> 0.3250 and
        // then turns negative within a few more ticks.
        b.vy = (b.vy - 0.08) * 0.98;
        b.y += b.vy;
        // Clamp to the ground so the render Y never sinks below the collider top. Each landing
        // rolls a new kick, and a failed roll leaves vy at 0 until gravity pulls again.
        if (b.y <= ground) {
            b.y = ground;
            // A chance of 1 or more skips the random draw, so the player's random source is not
            // consumed.
            b.vy = kickChance >= 1.0F || player.m_217043_().m_188501_() < kickChance ? kickPower : 0;
        }
    }

    /**
     * Y of the nearest collider top within 4 blocks below the player (fluids ignored), or NaN.
     */
    private static double fishGroundBelow(net.minecraft.world.entity.player.Player player) {
        // The ray starts 0.05 above the player's Y, so a block top level with the player's feet is
        // still hit. It reaches 4 blocks down and passes through fluids.
        net.minecraft.world.phys.Vec3 from = new net.minecraft.world.phys.Vec3(player.m_20185_(), player.m_20186_() + 0.05, player.m_20189_());
        net.minecraft.world.phys.BlockHitResult hit = player.m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(
                from, from.m_82520_(0, -4, 0), net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, player));
        // Returns the hit point's Y, which is the top surface of the collider. NaN means no block
        // within range, and callers must check for it.
        return hit.m_6662_() == net.minecraft.world.phys.HitResult.Type.BLOCK ? hit.m_82450_().f_82480_ : Double.NaN;
    }

    /** Interpolated bounce render Y, or null when no bounce is active. */
    public static Double getFishBounceY(UUID id, float partialTick) {
        FishBounce b = FISH_BOUNCES.get(id);
        return b != null && b.active ? Mth.m_14139_(partialTick, b.yO, b.y) : null;
    }

    // ----- Radgill -----

    private static void resolveRadgillFields() {
        // The flag is set before the lookup, so a failed lookup is not retried on every update.
        if (radgillFieldsResolved) return;
        radgillFieldsResolved = true;
        try {
            Class<?> c = RadgillEntity.class;
            radgillLandProgressField = c.getDeclaredField("landProgress");
            radgillPrevLandProgressField = c.getDeclaredField("prevLandProgress");
            radgillFishPitchField = c.getDeclaredField("fishPitch");
            radgillPrevFishPitchField = c.getDeclaredField("prevFishPitch");
            for (Field f : new Field[]{
                    radgillLandProgressField, radgillPrevLandProgressField,
                    radgillFishPitchField, radgillPrevFishPitchField}) {
                f.setAccessible(true);
            }
        } catch (Throwable t) {
            // Only this handle is cleared on failure. It is the one checked before any reflective
            // access, so the other handles are never used.
            radgillLandProgressField = null;
            AlexsCavesMorph.LOGGER.warn("Could not access Radgill animation fields; the flop/pitch poses are disabled.", t);
        }
    }

    private static final java.util.Set<java.util.UUID> RADGILL_IN_ACID = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** Length of the Radgill bite head-jerk, in ticks. */
    private static final int RADGILL_BITE_TIME = 6;
    private static final java.util.Map<java.util.UUID, Integer> RADGILL_BITES = new java.util.concurrent.ConcurrentHashMap<>();

    /** Starts the Radgill bite head-jerk for a player. */
    public static void setRadgillBite(java.util.UUID player) {
        // Restarts the jerk from 0, even while a bite is already playing.
        RADGILL_BITES.put(player, 0);
    }

    /**
     * Drives the Radgill dummy's land flop, pitch and bite head-jerk, and spawns splash
     * particles when the player enters or leaves acid.
     */
    public static void updateRadgillState(RadgillEntity dummy, Player player, UUID id) {
        resolveRadgillFields();
        if (radgillLandProgressField == null) return;
        try {
            boolean flying = FISH_FLYING.contains(id) || player.m_150110_().f_35935_ || player.m_21255_();
            boolean dry = !isFishBucketed(id) && !flying && RadgillAbilities.isDry(player);
            boolean beached = updateBeached(player, id, dry);

            stepBeachRamp(radgillLandProgressField, radgillPrevLandProgressField, dummy, id, beached, 5.0F);

            // Pitch follows vertical motion, clamped.
            float pitch = radgillFishPitchField.getFloat(dummy);
            radgillPrevFishPitchField.setFloat(dummy, pitch);
            // The Radgill uses a factor of 1.8 and a clamp of ±1.0, so its pitch tops out at about
            // 57 degrees.
            float pitchTarget = Mth.m_14036_((float)dummy.m_20184_().f_82480_ * 1.8F, -1.0F, 1.0F);
            float fishPitch = pitchTarget * -(180F / (float)Math.PI);

            // Bite: a half-sine jerk of up to 35 degrees over the bite time.
            Integer bite = RADGILL_BITES.get(id);
            if (bite != null) {
                // The added pitch is sin(pi * bite / 6) * 35. Bite 0 adds 0, bite 3 adds 35, and
                // bite 5 adds about 17.5.
                fishPitch += Mth.m_14031_(3.1415927F * bite / RADGILL_BITE_TIME) * 35F;
                // The bite counter runs 0..5, one step per update, and the entry is dropped after
                // the sixth.
                if (bite + 1 >= RADGILL_BITE_TIME) {
                    RADGILL_BITES.remove(id);
                } else {
                    RADGILL_BITES.put(id, bite + 1);
                }
            }

            radgillFishPitchField.setFloat(dummy, fishPitch);
            boolean inAcid = player.getFluidTypeHeight(ACFluidRegistry.ACID_FLUID_TYPE.get()) > 0;
            // Particles spawn only on the update where acid contact changes, not on every tick
            // spent in acid.
            if (inAcid != RADGILL_IN_ACID.contains(id)) {
                net.minecraft.util.RandomSource random = player.m_217043_();
                // The loop bound is evaluated again on every pass, so a new random value is drawn
                // each time.
                for (int i = 0; i < 5 + random.m_188503_(5); i++) {
                    player.m_9236_().m_7106_(ACParticleRegistry.RADGILL_SPLASH.get(),
                            player.m_20208_(0.8F),
                            player.m_20191_().f_82289_ + 0.1F,
                            player.m_20262_(0.8F),
                            (random.m_188500_() - 0.5F) * 0.3F,
                            0.1F + random.m_188501_() * 0.3F,
                            (random.m_188500_() - 0.5F) * 0.3F);
                }
                if (inAcid) {
                    RADGILL_IN_ACID.add(id);
                } else {
                    RADGILL_IN_ACID.remove(id);
                }
            }

            advanceFishBounce(player, id, beached, 1.0F, 0.5D);
        } catch (Throwable ignored) {}
    }

    // ----- Gummy Bear -----

    /** Running one-shot bear animation per player: {animation code, tick}. */
    private static final java.util.Map<java.util.UUID, int[]> GUMMY_BEAR_ANIMS = new java.util.concurrent.ConcurrentHashMap<>();
    /** Entity id held by the bear (absent = nothing held). */
    private static final java.util.Map<java.util.UUID, Integer> GUMMY_BEAR_HELD = new java.util.concurrent.ConcurrentHashMap<>();
    
    /** Stomach colour (RGB) of a digesting bear; absent when not digesting. */
    private static final java.util.Map<java.util.UUID, Integer> GUMMY_BEAR_DIGESTING = new java.util.concurrent.ConcurrentHashMap<>();
    /** Players whose bear is sleeping. */
    private static final java.util.Set<java.util.UUID> GUMMY_BEAR_SLEEPING = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private static final java.util.Set<java.util.UUID> GUMMY_BEAR_DANCING = java.util.concurrent.ConcurrentHashMap.newKeySet();
    // Held entity id from the last update, to release the previously rendered entity when it changes.
    private static final java.util.Map<java.util.UUID, Integer> GUMMY_BEAR_PREV_HELD = new java.util.concurrent.ConcurrentHashMap<>();

    // Reflective handles onto the bear's sit / stand animation state.
    private static java.lang.reflect.Field gummyBearSitProgressField;
    private static java.lang.reflect.Field gummyBearPrevSitProgressField;
    private static java.lang.reflect.Field gummyBearStandProgressField;
    private static java.lang.reflect.Field gummyBearPrevStandProgressField;
    private static boolean gummyBearFieldsResolved;

    /**
     * EAT has no code in setGummyBearState. It starts only from advanceGummyBearAnim while an
     * entity is held.
     */
    private static final int BEAR_ANIM_MAUL = 0, BEAR_ANIM_SWIPE = 1, BEAR_ANIM_POUNCE = 2, BEAR_ANIM_BACKSCRATCH = 3, BEAR_ANIM_EAT = 4;

    /** Applies a bear state change: codes 0-3 start an animation, 4 sets the held entity, 5 the
     *  digestion colour, 6 sleeping and 7 dancing. */
    public static void setGummyBearState(java.util.UUID player, int code, int extra) {
        switch (code) {
            case 0 -> GUMMY_BEAR_ANIMS.put(player, new int[]{BEAR_ANIM_MAUL, 0});
            case 1 -> GUMMY_BEAR_ANIMS.put(player, new int[]{BEAR_ANIM_SWIPE, 0});
            case 2 -> GUMMY_BEAR_ANIMS.put(player, new int[]{BEAR_ANIM_POUNCE, 0});
            case 3 -> GUMMY_BEAR_ANIMS.put(player, new int[]{BEAR_ANIM_BACKSCRATCH, 0});
            case 4 -> {
                // held entity: set it, or clear it when negative
                Integer prev = (extra >= 0) ? GUMMY_BEAR_HELD.put(player, extra) : GUMMY_BEAR_HELD.remove(player);
                // Release the previously held entity when it changed.
                if (prev != null && prev >= 0 && (extra < 0 || !prev.equals(extra))) {
                    // The client world can be absent, for example while no level is loaded. Then
                    // there is nothing to release.
                    net.minecraft.world.entity.Entity old = net.minecraft.client.Minecraft.m_91087_().f_91073_ == null ? null : net.minecraft.client.Minecraft.m_91087_().f_91073_.m_6815_(prev);
                    if (old != null) AlexsCaves.PROXY.releaseRenderingEntity(old.m_20148_());
                }
            }
            // digestion: stomach colour, or clear when negative
            case 5 -> { if (extra >= 0) GUMMY_BEAR_DIGESTING.put(player, extra); else GUMMY_BEAR_DIGESTING.remove(player); }
            // sleep flag
            case 6 -> { if (extra != 0) GUMMY_BEAR_SLEEPING.add(player); else GUMMY_BEAR_SLEEPING.remove(player); }
            // dance flag
            case 7 -> { if (extra != 0) GUMMY_BEAR_DANCING.add(player); else GUMMY_BEAR_DANCING.remove(player); }
            default -> {}
        }
    }

    public static boolean isGummyBearSleeping(java.util.UUID player) {
        return GUMMY_BEAR_SLEEPING.contains(player);
    }

    public static boolean isGummyBearBackscratching(java.util.UUID player) {
        int[] anim = GUMMY_BEAR_ANIMS.get(player);
        return anim != null && anim[0] == BEAR_ANIM_BACKSCRATCH;
    }

    public static boolean isGummyBearHolding(java.util.UUID player) {
        return GUMMY_BEAR_HELD.containsKey(player);
    }

    /** Whether any bear currently holds the entity with the given id. */
    public static boolean isHeldByGummyBear(int entityId) {
        return GUMMY_BEAR_HELD.containsValue(entityId);
    }
    
    public static boolean isGummyBearDigesting(java.util.UUID player) {
        return GUMMY_BEAR_DIGESTING.containsKey(player);
    }

    private static void resolveGummyBearFields() {
        if (gummyBearFieldsResolved) return;
        gummyBearFieldsResolved = true;
        try {
            Class<?> c = GummyBearEntity.class;
            gummyBearSitProgressField = c.getDeclaredField("sitProgress");
            gummyBearPrevSitProgressField = c.getDeclaredField("prevSitProgress");
            gummyBearStandProgressField = c.getDeclaredField("standProgress");
            gummyBearPrevStandProgressField = c.getDeclaredField("prevStandProgress");
            for (Field f : new Field[]{
                    gummyBearSitProgressField, gummyBearPrevSitProgressField,
                    gummyBearStandProgressField, gummyBearPrevStandProgressField}) {
                f.setAccessible(true);
            }
        } catch (Throwable t) {
            // Clearing the sit handle disables all four pose writes, since only it is checked
            // before the try block.
            gummyBearSitProgressField = null;
            AlexsCavesMorph.LOGGER.warn("Could not access Gummy Bear pose fields; the sit/stand poses are disabled.", t);
        }
    }

    /** Advances the running one-shot bear animation and applies it to the dummy; holding an
     *  entity starts the eat animation, and the animation is removed once it has played out. */
    public static void advanceGummyBearAnim(java.util.UUID player, GummyBearEntity dummy) {
        int[] anim = GUMMY_BEAR_ANIMS.get(player);
        // While an entity is held and no other animation runs, the eat animation starts. Once it
        // finishes, the next call starts it again, so it loops for as long as the hold lasts.
        if (anim == null && GUMMY_BEAR_HELD.containsKey(player)) {
            anim = new int[]{BEAR_ANIM_EAT, 0};
            GUMMY_BEAR_ANIMS.put(player, anim);
        }
        if (anim == null) {
            // No animation running: clear any leftover one on the dummy.
            if (dummy != null && dummy.getAnimation() != IAnimatedEntity.NO_ANIMATION) {
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
            return;
        }
        Animation citadel = gummyBearAnimationFor(anim[0]);
        // drive the dummy's Citadel animation directly
        if (dummy != null) {
            dummy.setAnimation(citadel);
            dummy.setAnimationTick(anim[1]);
        }
        // The tick advances after it is applied, so ticks 0 through the duration are each shown
        // once before removal.
        anim[1]++;
        // The dummy's animation is cleared only when it is still the one this entry set.
        if (anim[1] > citadel.getDuration()) {
            GUMMY_BEAR_ANIMS.remove(player);
            if (dummy != null && dummy.getAnimation() == citadel)
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
        }
    }

    private static Animation gummyBearAnimationFor(int animationId) {
        return switch (animationId) {
            case BEAR_ANIM_MAUL -> GummyBearEntity.ANIMATION_MAUL;
            case BEAR_ANIM_SWIPE -> GummyBearEntity.ANIMATION_SWIPE;
            // The pounce code plays the bear's ANIMATION_FISH.
            case BEAR_ANIM_POUNCE -> GummyBearEntity.ANIMATION_FISH;
            case BEAR_ANIM_BACKSCRATCH -> GummyBearEntity.ANIMATION_BACKSCRATCH;
            default -> GummyBearEntity.ANIMATION_EAT;
        };
    }

    /** Drives the bear dummy's colour, held fish, stomach tint, sleep, dance, sit and stand poses. */
    public static void updateGummyBearState(GummyBearEntity dummy, net.minecraft.world.entity.player.Player player, java.util.UUID id) {
        dummy.setGummyColor(gummyColorFor(id));
        int[] anim = GUMMY_BEAR_ANIMS.get(id);
        boolean sleeping = GUMMY_BEAR_SLEEPING.contains(id), dancing = GUMMY_BEAR_DANCING.contains(id);

        // Sleeping overrides both sitting and standing.
        boolean sitting = !sleeping && (player.m_6047_() || (anim != null && anim[0] == BEAR_ANIM_EAT));
        boolean standing = !sleeping && anim != null && (anim[0] == BEAR_ANIM_MAUL || anim[0] == BEAR_ANIM_BACKSCRATCH);
        // Only a Sweetish Fish, or a player morphed into one, is shown as held by the dummy.
        Integer heldId = GUMMY_BEAR_HELD.get(id);
        // -1 stands for nothing held. An entity of any other type is not shown as held by the
        // dummy.
        Integer pushHeld = -1;
        if (heldId != null) {
            net.minecraft.world.entity.Entity held = player.m_9236_().m_6815_(heldId);
            if (held instanceof SweetishFishEntity
                    || (held instanceof Player p
                    && getType(p.m_20148_()) == MorphType.SWEETISH_FISH)) {
                pushHeld = heldId;
            }
        }
        // only write when the held mob actually changed
        if (dummy.getHeldMobId() != pushHeld) {
            dummy.setHeldMobId(pushHeld);
        }
        // Release the previously held entity when it is no longer held.
        Integer prevHeld = GUMMY_BEAR_PREV_HELD.put(id, heldId == null ? -1 : heldId);
        if (prevHeld != null && prevHeld >= 0 && (heldId == null || !heldId.equals(prevHeld))
                && player.m_9236_().m_6815_(prevHeld) != null) {
            AlexsCaves.PROXY.releaseRenderingEntity(player.m_9236_().m_6815_(prevHeld).m_20148_());
        }

        // digestion tint: stomach colour while digesting, alpha fades in and out
        Integer stomach = GUMMY_BEAR_DIGESTING.get(id);
        if (stomach != null) {
            // The colour is packed as 0xRRGGBB. 0xFF8000 gives red 1.0, green about 0.502 and blue
            // 0.
            dummy.setStomachRed(((stomach >> 16) & 0xFF) / 255.0F);
            dummy.setStomachGreen(((stomach >> 8) & 0xFF) / 255.0F);
            dummy.setStomachBlue((stomach & 0xFF) / 255.0F);
        }
        dummy.prevStomachAlpha = dummy.stomachAlpha;
        // A step of 0.05 means a full fade in or out takes 20 updates.
        dummy.stomachAlpha = Mth.m_14121_(dummy.stomachAlpha, stomach != null ? 1.0F : 0.0F, 0.05F);

        // sleep progress 0..10
        dummy.prevSleepProgress = dummy.sleepProgress;
        // Sleep and the sit and stand progress move 1 per update toward 0 or 10, so each pose
        // takes 10 updates to blend fully. Dance moves toward 5.
        if (sleeping && dummy.sleepProgress < 10.0F) dummy.sleepProgress += 1.0F;
        else if (!sleeping && dummy.sleepProgress > 0.0F) dummy.sleepProgress -= 1.0F;

        // dance progress 0..5
        dummy.prevDanceProgress = dummy.danceProgress;
        if (dancing && dummy.danceProgress < 5.0F) dummy.danceProgress += 1.0F;
        else if (!dancing && dummy.danceProgress > 0.0F) dummy.danceProgress -= 1.0F;

        resolveGummyBearFields();
        if (gummyBearSitProgressField != null) {
            try {
                // sit and stand progress 0..10
                float sit = gummyBearSitProgressField.getFloat(dummy);
                gummyBearPrevSitProgressField.setFloat(dummy, sit);
                if (sitting && sit < 10.0F) sit += 1.0F;
                else if (!sitting && sit > 0.0F) sit -= 1.0F;
                gummyBearSitProgressField.setFloat(dummy, sit);

                float stand = gummyBearStandProgressField.getFloat(dummy);
                gummyBearPrevStandProgressField.setFloat(dummy, stand);
                if (standing && stand < 10.0F) stand += 1.0F;
                else if (!standing && stand > 0.0F) stand -= 1.0F;
                gummyBearStandProgressField.setFloat(dummy, stand);
            } catch (Throwable ignored) {}
        }

        // sleep particles in front of the head, three per 50-tick cycle
        if (sleeping) {
            // Particles spawn at ticks 2, 10 and 18 of every 50-tick cycle of player.f_19797_.
            int sleepTicks = player.f_19797_ % 50;
            if (sleepTicks == 2 || sleepTicks == 10 || sleepTicks == 18) {
                net.minecraft.world.phys.Vec3 head = dummy.m_146892_()
                        .m_82549_(new net.minecraft.world.phys.Vec3(0.2F, -0.4F, 1.2F)
                                .m_82524_(-dummy.f_20883_ * 0.017453292F));
                player.m_9236_().m_7106_(ACParticleRegistry.SLEEP.get(),
                        head.f_82479_, head.f_82480_, head.f_82481_, 0.0D, 0.1D, 0.0D);
            }
        }
    }

    // ----- Gumbeeper -----

    /** Per-player Gumbeeper state. */
    public static final class GumbeeperState {
        public float attackCharge;
        /**
         * Each new state starts with 6 gumballs.
         */
        public int gumballs = 6;
        public boolean exploding, shooting, charged;
    }
    
    private static final java.util.Map<java.util.UUID, GumbeeperState> GUMBEEPER_STATES = new java.util.concurrent.ConcurrentHashMap<>();

    private static boolean gumbeeperFieldsResolved;
    private static java.lang.reflect.Field gumbeeperExplodeProgressField, gumbeeperPrevExplodeProgressField;
    private static java.lang.reflect.Field gumbeeperDialRotField, gumbeeperPrevDialRotField;
    private static java.lang.reflect.Field gumbeeperShootProgressField, gumbeeperPrevShootProgressField;

    // ----- Gum Worm -----

    private static boolean gumWormFieldsResolved;
    private static java.lang.reflect.Field gumWormDigPitchField;
    private static java.lang.reflect.Field gumWormPrevDigPitchField;
    private static java.lang.reflect.Field gumWormZRotField;
    private static java.lang.reflect.Field gumWormPrevZRotField;
    private static java.lang.reflect.Field gumWormMouthOpenField;
    private static java.lang.reflect.Field gumWormPrevMouthOpenField;
}
