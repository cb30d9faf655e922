package com.talmetix.acmorph.client;
import com.github.alexmodguy.alexscaves.client.particle.ACParticleRegistry;
import com.github.alexmodguy.alexscaves.server.entity.living.CaramelCubeEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GingerbreadManEntity;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import com.talmetix.acmorph.AlexsCavesMorph;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public final class ClientMorphData {
    // player uuid -> [currentTick, animIndex (1 left / 0 right)]
    private static final Map<UUID, int[]> GINGERBREAD_SWINGS = new ConcurrentHashMap<>();
    // player uuid -> bitmask of lost limbs (bits 0-3)
    private static final Map<UUID, Integer> GINGERBREAD_LIMBS = new ConcurrentHashMap<>();
    // players whose dummy should dance
    private static final Set<UUID> GINGERBREAD_DANCING = ConcurrentHashMap.newKeySet();
    // player uuid -> [currentTick] for the jump animation.
    // Started on a ground -> air transition while rising.
    private static final Map<UUID, int[]> GINGERBREAD_JUMPS = new ConcurrentHashMap<>();
    // player uuid -> [wasAirborne] for detecting the ground -> air edge.
    private static final Map<UUID, boolean[]> GINGERBREAD_AIR = new ConcurrentHashMap<>();

    /**
     * Advances and applies the gingerbread swing animation on the dummy.
     */
    public static void advanceGingerbreadSwing(UUID player,
            GingerbreadManEntity dummy) {
        int[] swing = GINGERBREAD_SWINGS.get(player);
        Animation left =
                GingerbreadManEntity.ANIMATION_SWING_LEFT;
        Animation right =
                GingerbreadManEntity.ANIMATION_SWING_RIGHT;
        // No entry means no swing is running.
        if (swing == null) {
            // swing ended: drop a lingering swing animation but leave other
            // animations to their owner.
            if (dummy != null && (dummy.getAnimation() == left || dummy.getAnimation() == right)) {
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
            return;
        }
        // Any value other than 1 selects the right swing.
        Animation anim = swing[1] == 1 ? left : right;
        if (dummy != null) {
            dummy.setAnimation(anim);
            dummy.setAnimationTick(swing[0]);
        }
        swing[0]++;
        // The counter advances even when dummy is null, so the swing still ends on time without a
        // dummy. As with the fidgets, ticks up to and including the duration are applied.
        if (swing[0] > anim.getDuration()) {
            GINGERBREAD_SWINGS.remove(player);
            if (dummy != null && dummy.getAnimation() == anim) {
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
        }
    }

    // player uuid -> [currentIdleAnim, tick] for one-shot idle fidgets.
    private static final Map<UUID, Object[]> IDLE_FIDGETS =
            new ConcurrentHashMap<>();

    /**
     * Plays one-shot idle fidget animations. While the player stands still on the
     * ground, each call rolls a 1-in-{@code chance} chance to start one chosen by
     * {@code picker}; it then plays to its end unless it stops being eligible.
     */
    private static void driveIdleFidget(Mob dummy, Player player, UUID id, boolean eligible,
            int chance, Function<Random, Animation> picker) {
        // The dummy must implement IAnimatedEntity, or this cast throws.
        IAnimatedEntity animated = (IAnimatedEntity) dummy;
        Object[] state = IDLE_FIDGETS.get(id);
        if (state == null) {
            // A fidget only starts when the dummy has no animation at all, so it never overrides a
            // swing, jump or other running animation.
            if (!eligible || animated.getAnimation() != IAnimatedEntity.NO_ANIMATION) {
                return;
            }
            double dx = player.m_20185_() - player.f_19790_;
            double dz = player.m_20189_() - player.f_19792_;
            boolean onGround = player.m_20096_();
            // A squared horizontal step of at most 0.0004 means at most 0.02 blocks of horizontal
            // movement between the two positions.
            boolean standingStill = onGround && dx * dx + dz * dz <= 0.0004D;
            if (!standingStill) {
                return;
            }
            // The seed depends only on the game time and the uuid's low bits, so a given player
            // gets the same roll for the same game time. Repeated calls within one tick therefore
            // agree instead of re-rolling. Long overflow in the products just wraps.
            Random rand = new Random(player.m_9236_().m_46467_() * 341873128712L
                    + id.getLeastSignificantBits() * 132897987541L);
            // Each eligible call has roughly a 1-in-chance hit, for example 1 in 150 for the
            // gingerbread. nextInt throws if chance is zero or negative.
            if (rand.nextInt(chance) != 0) {
                return;
            }
            Animation chosen = picker.apply(rand);
            if (chosen == null) {
                return;
            }
            // The state holds the Animation and a boxed Integer tick. The casts below depend on
            // this layout.
            state = new Object[]{chosen, 0};
            IDLE_FIDGETS.put(id, state);
        }

        Animation anim = (Animation) state[0];
        if (!eligible) {
            // interrupted by something: abandon the fidget so the dummy stops mid-anim.
            IDLE_FIDGETS.remove(id);
            if (animated.getAnimation() == anim) {
                animated.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
            return;
        }

        int tick = (Integer) state[1];
        animated.setAnimation(anim);
        animated.setAnimationTick(tick);
        state[1] = tick + 1;
        // The tick runs from 0 to the duration inclusive. For example, with a duration of 20,
        // ticks 0..20 are applied over 21 calls and the fidget is removed after tick 20.
        if (tick + 1 > anim.getDuration()) {
            IDLE_FIDGETS.remove(id);
            if (animated.getAnimation() == anim) {
                animated.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
        }
    }

    private static Field gingerbreadSitProgressField;
    private static Field gingerbreadPrevSitProgressField;
    private static boolean gingerbreadFieldsResolved;

    private static void resolveGingerbreadFields() {
        if (gingerbreadFieldsResolved) {
            return;
        }
        // The flag is set before the lookup so a failed lookup is not retried every tick and the
        // warning is logged only once.
        gingerbreadFieldsResolved = true;
        try {
            Class<?> c = GingerbreadManEntity.class;
            gingerbreadSitProgressField = c.getDeclaredField("sitProgress");
            gingerbreadPrevSitProgressField = c.getDeclaredField("prevSitProgress");
            gingerbreadSitProgressField.setAccessible(true);
            gingerbreadPrevSitProgressField.setAccessible(true);
        } catch (Throwable t) {
            AlexsCavesMorph.LOGGER.warn(
                    "Could not access Gingerbread Man animation fields; the sit pose is disabled.",
                    t);
        }
    }

    /**
     * Applies the per-tick gingerbread dummy state from one player's current data:
     * variant, jump animation, lost limbs, dancing, idle fidgets, sitting, and
     * clears the carry state.
     */
    public static void updateGingerbreadState(GingerbreadManEntity dummy, Player p,
            UUID id) {
        // stable cosmetic variant derived from the uuid
        dummy.setVariant(variantFor(id, 9));
        // This is the ground-to-air edge test. A jump starts only while airborne, not airborne
        // last call, rising, with no jump already running and no swing.
        boolean airborne = !p.m_20096_();
        boolean[] air = GINGERBREAD_AIR.computeIfAbsent(id, k -> new boolean[1]);
        int[] jump = GINGERBREAD_JUMPS.get(id);
        Animation jumpAnim =
                GingerbreadManEntity.ANIMATION_IDLE_JUMP;
        // Start the jump on a ground -> air transition while rising. Suppressed while a
        // swing or another jump is active.
        if (airborne && !air[0] && (p.m_20186_() - p.f_19791_) > 0.0D && jump == null
                && !GINGERBREAD_SWINGS.containsKey(id)) {
            // The jump begins at animation tick 5 rather than 0, so the first five ticks of
            // ANIMATION_IDLE_JUMP are skipped.
            jump = new int[]{5};
            GINGERBREAD_JUMPS.put(id, jump);
        }
        // Updated after the start check so a single takeoff starts at most one jump.
        air[0] = airborne;
        if (jump != null) {
            if (GINGERBREAD_SWINGS.containsKey(id)) {
                // a swing started: drop the jump entirely rather than letting it finish late.
                GINGERBREAD_JUMPS.remove(id);
                if (dummy.getAnimation() == jumpAnim) {
                    dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
                }
            } else {
                dummy.setAnimation(jumpAnim);
                dummy.setAnimationTick(jump[0]);
                jump[0]++;
                if (jump[0] > jumpAnim.getDuration()) {
                    GINGERBREAD_JUMPS.remove(id);
                    if (dummy.getAnimation() == jumpAnim) {
                        dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
                    }
                }
            }
        }
        // apply the lost-limb mask to the dummy so its model hides them.
        int limbs = GINGERBREAD_LIMBS.getOrDefault(id, 0);
        // Bit mapping: bit 0 is (true, true), bit 1 is (false, true), bit 2 is (true, false) and
        // bit 3 is (false, false). For example, a mask of 5 sets bits 0 and 2.
        dummy.setLostLimb(true, true, (limbs & 1) != 0);
        dummy.setLostLimb(false, true, (limbs & 2) != 0);
        dummy.setLostLimb(true, false, (limbs & 4) != 0);
        dummy.setLostLimb(false, false, (limbs & 8) != 0);
        boolean dancing = GINGERBREAD_DANCING.contains(id);
        // setDancing is called only when the value changes.
        if (dummy.isDancing() != dancing) {
            dummy.setDancing(dancing);
        }
        // ease danceProgress one step per tick toward 5 while dancing and 0 otherwise.
        dummy.prevDanceProgress = dummy.danceProgress;
        // danceProgress moves between 0 and 5, one step per tick, so a full transition takes five
        // ticks.
        if (dancing && dummy.danceProgress < 5f) {
            dummy.danceProgress = dummy.danceProgress + 1f;
        } else if (!dancing && dummy.danceProgress > 0f) {
            dummy.danceProgress = dummy.danceProgress - 1f;
        }
        // standing-still fidget. The fidget set adapts to sneaking: standing gets
        // fall-over / jump / waves, sneaking gets only the waves.
        driveIdleFidget(dummy, p, id,
                !GINGERBREAD_JUMPS.containsKey(id) && !GINGERBREAD_SWINGS.containsKey(id)
                        && !dancing,
                150, rand -> {
                    // Standing gives each of the four animations a 25% share. Sneaking splits
                    // 50/50 between the two waves.
                    float r = rand.nextFloat();
                    if (!p.m_6047_()) {
                        if (r < 0.25f) {
                            return GingerbreadManEntity.ANIMATION_IDLE_JUMP;
                        } else if (r < 0.5f) {
                            return GingerbreadManEntity.ANIMATION_IDLE_FALL_OVER;
                        } else if (r < 0.75f) {
                            return GingerbreadManEntity.ANIMATION_IDLE_WAVE_LEFT;
                        } else {
                            return GingerbreadManEntity.ANIMATION_IDLE_WAVE_RIGHT;
                        }
                    }
                    return r < 0.5f
                            ? GingerbreadManEntity.ANIMATION_IDLE_WAVE_LEFT
                            : GingerbreadManEntity.ANIMATION_IDLE_WAVE_RIGHT;
                });
        // the morph never carries items.
        dummy.prevCarryItemProgress = 0f;
        dummy.carryItemProgress = 0f;
        // sneaking drives the sit pose via sitProgress (0 stand -> 10 sit).
        boolean crouching = p.m_6047_();
        if (dummy.isSitting() != crouching) {
            dummy.setSitting(crouching);
        }
        resolveGingerbreadFields();
        // Only the sitProgress field is checked here. A null means the lookup failed and the sit
        // pose is skipped.
        if (gingerbreadSitProgressField == null) {
            return;
        }
        try {
            float sit = gingerbreadSitProgressField.getFloat(dummy);
            // The previous value is copied before stepping so the prev and current values differ
            // by at most one step. Sitting goes from 0 to 10 over ten ticks.
            gingerbreadPrevSitProgressField.setFloat(dummy, sit);
            if (crouching && sit < 10f) {
                sit = sit + 1f;
            } else if (!crouching && sit > 0f) {
                sit = sit - 1f;
            }
            gingerbreadSitProgressField.setFloat(dummy, sit);
        } catch (Throwable ignored) {
        }
    }

    // Caramel Cube
    private static final Set<UUID> CARAMEL_SQUISHING = ConcurrentHashMap.newKeySet();
    // player uuid -> [landingSquish, wasAirborne]
    private static final Map<UUID, boolean[]> CARAMEL_VISUALS = new ConcurrentHashMap<>();
    private static Field caramelSquishProgressField, caramelPrevSquishProgressField;
    private static Field caramelJumpProgressField, caramelPrevJumpProgressField;
    private static Field caramelJiggleTimeField, caramelPrevJiggleTimeField;
    private static boolean caramelFieldsResolved;

    /**
     * Sets whether a player's Caramel Cube is in its squished pose.
     */
    public static void setCaramelCubeSquishing(UUID id, boolean squishing) {
        if (squishing) {
            CARAMEL_SQUISHING.add(id);
        } else {
            CARAMEL_SQUISHING.remove(id);
        }
    }

    private static void resolveCaramelFields() {
        if (caramelFieldsResolved) {
            return;
        }
        caramelFieldsResolved = true;
        try {
            Class<?> c = CaramelCubeEntity.class;
            caramelSquishProgressField = c.getDeclaredField("squishProgress");
            caramelPrevSquishProgressField = c.getDeclaredField("prevSquishProgress");
            caramelJumpProgressField = c.getDeclaredField("jumpProgress");
            caramelPrevJumpProgressField = c.getDeclaredField("prevJumpProgress");
            caramelJiggleTimeField = c.getDeclaredField("jiggleTime");
            caramelPrevJiggleTimeField = c.getDeclaredField("prevJiggleTime");
            for (Field f : new Field[]{caramelSquishProgressField, caramelPrevSquishProgressField,
                    caramelJumpProgressField, caramelPrevJumpProgressField, caramelJiggleTimeField,
                    caramelPrevJiggleTimeField}) {
                f.setAccessible(true);
            }
        } catch (Throwable t) {
            // Nulling the field that gates the update means a partial lookup disables all six
            // fields instead of leaving some resolved.
            caramelSquishProgressField = null;
            AlexsCavesMorph.LOGGER.warn(
                    "Could not access Caramel Cube animation fields; the squish poses are disabled.",
                    t);
        }
    }

    /**
     * Drives the Caramel Cube dummy's jump, squish and jiggle progress from the
     * player's ground state; a landing triggers a squish, a jiggle, a sound and
     * particles.
     */
    public static void updateCaramelCubeState(CaramelCubeEntity dummy, Player p, UUID id) {
        // The size is rewritten only when it differs from 2.
        if (dummy.getSlimeSize() != 2) {
            dummy.setSlimeSize(2, true);
        }
        boolean[] visual = CARAMEL_VISUALS.computeIfAbsent(id, k -> new boolean[2]);
        boolean airborne = !p.m_20096_();
        // The landing latch in visual[0] is set only on the air-to-ground edge. Because visual[1]
        // is updated after this check, each landing latches once.
        if (!airborne && visual[1]) {
            // air -> ground transition: the cube just landed.
            visual[0] = true;
        }
        visual[1] = airborne;
        // The cube squishes only on the ground, either while held by setCaramelCubeSquishing or
        // while the landing latch is set.
        boolean squish = !airborne && (CARAMEL_SQUISHING.contains(id) || visual[0]);
        resolveCaramelFields();
        if (caramelSquishProgressField == null) {
            return;
        }
        try {
            float jp = caramelJumpProgressField.getFloat(dummy);
            caramelPrevJumpProgressField.setFloat(dummy, jp);
            // Jump progress rises to 3 while airborne and falls back to 0 on the ground, one step
            // per tick.
            if (airborne && jp < 3.0f) {
                jp = jp + 1.0f;
            } else if (!airborne && jp > 0.0f) {
                jp = jp - 1.0f;
            }
            caramelJumpProgressField.setFloat(dummy, jp);

            float sp = caramelSquishProgressField.getFloat(dummy);
            caramelPrevSquishProgressField.setFloat(dummy, sp);
            if (squish && sp < 5.0f) {
                sp = sp + 1.0f;
                // Clearing the landing latch here means a landing squish ramps up for five ticks
                // and then eases back down. It stays down only while CARAMEL_SQUISHING holds the
                // id.
                if (sp >= 5.0f) {
                    visual[0] = false;
                }
            } else if (!squish && sp > 0.0f) {
                sp = sp - 1.0f;
            }
            caramelSquishProgressField.setFloat(dummy, sp);

            float jt = caramelJiggleTimeField.getFloat(dummy);
            caramelPrevJiggleTimeField.setFloat(dummy, jt);
            // While the landing latch is set and the cube is grounded, jiggleTime is held at 5. It
            // only counts down after the latch clears at full squish. On that tick jt is 5, so
            // particles spawn once. On the next tick jt is 4, so the sound plays one tick after
            // the particles. Three more ticks then bring it to 0.
            if (visual[0] && !airborne) {
                jt = 5.0f;
            } else if (jt > 0.0f) {
                if (jt == 4f) {
                    // play the big caramel sound at the start of the jiggle
                    ClientLevel cl =
                            Minecraft.m_91087_().f_91073_;
                    // With no client level loaded, the sound is skipped but the countdown still
                    // runs.
                    if (cl != null) {
                        Random r2 = new Random();
                        // The pitch is ((a - b) * 0.2 + 1) / 0.8 with a and b in [0, 1). It lies
                        // between about 1.0 (0.8 / 0.8) and 1.5 (1.2 / 0.8), centred on 1.25.
                        cl.m_7785_(dummy.m_20185_(), dummy.m_20186_(), dummy.m_20189_(),
                                (SoundEvent) ACSoundRegistry.CARAMEL_CUBE_BIG
                                        .get(),
                                SoundSource.HOSTILE, 1.0f,
                                ((r2.nextFloat() - r2.nextFloat()) * 0.2f + 1.0f) / 0.8f, false);
                    }
                }
                if (jt > 4f) {
                    spawnCaramelLandParticles(dummy);
                }
                jt = jt - 1.0f;
            }
            caramelJiggleTimeField.setFloat(dummy, jt);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Spawns the landing caramel-drop burst around the dummy.
     */
    private static void spawnCaramelLandParticles(CaramelCubeEntity dummy) {
        ClientLevel cl =
                Minecraft.m_91087_().f_91073_;
        if (cl == null) {
            return;
        }
        Random random = new Random();
        int size = 3;
        // size * 6 gives 18 drops. Each horizontal offset is scaled by size * 0.5 * f2 = 1.5 * f2,
        // which ranges from 0.975 to 1.725.
        for (int i = 0; i < size * 6; i++) {
            float f1 = random.nextFloat() * ((float) Math.PI * 2F);
            float f2 = random.nextFloat() * 0.5F + 0.65F;
            float f3 = Mth.m_14031_(f1) * (float) size * 0.5F * f2;
            float f4 = Mth.m_14089_(f1) * (float) size * 0.5F * f2;
            // Drops spawn 0.15 above the dummy's y with zero velocity.
            cl.m_7106_((ParticleOptions) ACParticleRegistry.CARAMEL_DROP.get(), dummy.m_20185_() + f3,
                    dummy.m_20186_() + 0.15000000596046448D, dummy.m_20189_() + f4, 0.0D, 0.0D, 0.0D);
        }
    }

    // Candicorn
    // player uuid -> [tick, kind 0 stab / 1 buck]
    private static final Map<UUID, int[]> CANDICORN_STABS = new ConcurrentHashMap<>();
    // players currently charging
    private static final Set<UUID> CANDICORN_CHARGING = ConcurrentHashMap.newKeySet();
    // per-player particle cooldown
    private static final Map<UUID, int[]> CANDICORN_PARTICLE_CD =
            new ConcurrentHashMap<>();
    // players whose Candicorn is saddled
    private static final Set<UUID> CANDICORN_SADDLED = ConcurrentHashMap.newKeySet();
    // per-mount Candicorn meter; 1 when never set
    private static final Map<UUID, Float> CANDICORN_METERS = new ConcurrentHashMap<>();
    // per-mount Tremorsaurus ride meter; 0 when never set
    private static final Map<UUID, Float> TREMORSAURUS_RIDE_METERS = new ConcurrentHashMap<>();

    /** Starts a Candicorn stab. */
    public static void startCandicornStab(UUID id) {
        // Starting a stab or buck replaces any running one and restarts it at tick 0.
        CANDICORN_STABS.put(id, new int[]{0, 0}); // [tick, kind]
    }

    /**
     * Starts a Candicorn buck.
     */
    public static void startCandicornBuck(UUID id) {
        // Kind 1 marks a buck. It shares the CANDICORN_STABS entry, so a buck and a stab never run
        // at once.
        CANDICORN_STABS.put(id, new int[]{0, 1}); // [tick, kind]
    }

    /**
     * Sets whether the player is charging (see CANDICORN_CHARGING).
     */
    public static void setCandicornCharging(UUID id, boolean charging) {
        if (charging) {
            CANDICORN_CHARGING.add(id);
        } else {
            CANDICORN_CHARGING.remove(id);
        }
    }

    /**
     * True while the player is charging.
     */
    public static boolean isCandicornCharging(UUID id) {
        return CANDICORN_CHARGING.contains(id);
    }

    /**
     * Sets whether the player's Candicorn is saddled.
     */
    public static void setCandicornSaddled(UUID id, boolean saddled) {
        if (saddled) {
            CANDICORN_SADDLED.add(id);
        } else {
            CANDICORN_SADDLED.remove(id);
        }
    }

    /**
     * True when this player's Candicorn is saddled.
     */
    public static boolean isCandicornSaddled(UUID id) {
        return CANDICORN_SADDLED.contains(id);
    }

    /**
     * Stores a mount's Candicorn meter (see CANDICORN_METERS).
     */
    public static void setCandicornMeter(UUID id, float meter) {
        CANDICORN_METERS.put(id, meter);
    }

    /**
     * The last stored Candicorn meter for {@code id} (1 if never set).
     */
    public static float getCandicornMeter(UUID id) {
        // An unset Candicorn meter reads as 1, while an unset Tremorsaurus ride meter reads as 0.
        return CANDICORN_METERS.getOrDefault(id, 1f);
    }

    /**
     * Stores a mount's Tremorsaurus ride meter (see TREMORSAURUS_RIDE_METERS).
     */
    public static void setTremorsaurusRideMeter(UUID id, float meter) {
        TREMORSAURUS_RIDE_METERS.put(id, meter);
    }

    /**
     * The last stored Tremorsaurus ride meter for {@code id} (0 if never set).
     */
    public static float getTremorsaurusRideMeter(UUID id) {
        return TREMORSAURUS_RIDE_METERS.getOrDefault(id, 0f);
    }

    /**
     * Tremorsaurus ride state: steering yaw and strafe/forward drive.
     */
    public static final class TremorsaurusRide {
        public float driveYaw;
        public float strafe;
        public float forward;
    }

    private static final Map<UUID, TremorsaurusRide> TREMORSAURUS_RIDES =
            new ConcurrentHashMap<>();

    /**
     * Stores a mount's Tremorsaurus ride state; ridden=false clears it.
     */
    public static void setTremorsaurusRide(UUID id, boolean ridden, float driveYaw, float strafe,
            float forward) {
        // Removing on unridden is what makes a null from getTremorsaurusRide mean nobody rides.
        if (!ridden) {
            TREMORSAURUS_RIDES.remove(id);
            return;
        }
        // The same instance is reused and updated in place, so a reference returned by the getter
        // sees later values.
        TremorsaurusRide r =
                TREMORSAURUS_RIDES.computeIfAbsent(id, k -> new TremorsaurusRide());
        r.driveYaw = driveYaw;
        r.strafe = strafe;
        r.forward = forward;
    }

    /**
     * The Tremorsaurus ride for {@code id}, or null when nobody rides it.
     */
    @Nullable
    public static TremorsaurusRide getTremorsaurusRide(UUID id) {
        return TREMORSAURUS_RIDES.get(id);
    }

    /**
     * Atlatitan ride state: whether it is ridden, steering yaw, strafe/forward
     * drive, pitch and the rideable countdown.
     */
    public static final class AtlatitanRide {
        public boolean ridden;
        public float driveYaw;
        public float strafe;
        public float forward;
        public float pitch;
        /**
         * rideable countdown; rideable while > 0
         */
        public int rideableFor;
    }

    private static final Map<UUID, AtlatitanRide> ATLATITAN_RIDES = new ConcurrentHashMap<>();

    /**
     * Stores a mount's ride state; ridden=false with rideableFor<=0 clears.
     * While unridden the strafe/forward drive is zeroed.
     */
    public static void setAtlatitanRide(UUID id, boolean ridden, float driveYaw,
            float strafe, float forward, float pitch, int rideableFor) {
        // An unridden Atlatitan keeps its entry while rideableFor > 0, which isRideable relies on.
        if (!ridden && rideableFor <= 0) {
            ATLATITAN_RIDES.remove(id);
            return;
        }
        AtlatitanRide r = ATLATITAN_RIDES.computeIfAbsent(id, k -> new AtlatitanRide());
        r.ridden = ridden;
        r.driveYaw = driveYaw;
        r.strafe = strafe;
        r.forward = forward;
        r.pitch = pitch;
        r.rideableFor = rideableFor;
        // An unridden but rideable entry always reports zero strafe and forward, whatever was
        // passed in.
        if (!ridden) {
            r.strafe = 0f;
            r.forward = 0f;
        }
    }

    /**
     * The stored ride for {@code id}, or null if none.
     */
    @Nullable
    public static AtlatitanRide getAtlatitanRide(UUID id) {
        return ATLATITAN_RIDES.get(id);
    }

    /**
     * Subterranodon flight state: steering yaw and pitch, strafe/forward drive,
     * meter, climbing/descending and hovering flags.
     */
    public static final class SubterranodonRide {
        public float driveYaw;
        public float drivePitch;
        public float strafe;
        public float forward;
        public float meter;
        public boolean climbing;
        public boolean descending;
        public boolean hovering;
    }

    private static final Map<UUID, SubterranodonRide> SUBTERRANODON_RIDES =
            new ConcurrentHashMap<>();

    /**
     * Stores a mount's flight state; ridden=false clears.
     */
    public static void setSubterranodonRide(UUID id, boolean ridden, float driveYaw,
            float drivePitch, float strafe, float forward, float meter,
            boolean climbing, boolean descending, boolean hovering) {
        // Only the flags passed in are stored. Climbing, descending and hovering are not checked
        // against each other.
        if (!ridden) {
            SUBTERRANODON_RIDES.remove(id);
            return;
        }
        SubterranodonRide r =
                SUBTERRANODON_RIDES.computeIfAbsent(id, k -> new SubterranodonRide());
        r.driveYaw = driveYaw;
        r.drivePitch = drivePitch;
        r.strafe = strafe;
        r.forward = forward;
        r.meter = meter;
        r.climbing = climbing;
        r.descending = descending;
        r.hovering = hovering;
    }

    /**
     * The Subterranodon flight state for {@code id}, or null if unridden.
     */
    @Nullable
    public static SubterranodonRide getSubterranodonRide(UUID id) {
        return SUBTERRANODON_RIDES.get(id);
    }

    /**
     * Vallumraptor ride state: steering yaw and strafe/forward drive.
     */
    public static final class VallumraptorRide {
        public float driveYaw;
        public float strafe;
        public float forward;
    }

    private static final Map<UUID, VallumraptorRide> VALLUMRAPTOR_RIDES =
            new ConcurrentHashMap<>();

    /**
     * Stores a mount's Vallumraptor ride state; ridden=false clears.
     */
    public static void setVallumraptorRide(UUID id, boolean ridden, float driveYaw,
            float strafe, float forward) {
        if (!ridden) {
            VALLUMRAPTOR_RIDES.remove(id);
            return;
        }
        VallumraptorRide r = VALLUMRAPTOR_RIDES.computeIfAbsent(id, k -> new VallumraptorRide());
        r.driveYaw = driveYaw;
        r.strafe = strafe;
        r.forward = forward;
    }

    /**
     * The Vallumraptor ride for {@code id}, or null if unridden.
     */
    @Nullable
    public static VallumraptorRide getVallumraptorRide(UUID id) {
        return VALLUMRAPTOR_RIDES.get(id);
    }

    /**
     * True while the Atlatitan is rideable (rideableFor > 0).
     */
    public static boolean isAtlatitanRideable(UUID id) {
        // A missing entry counts as not rideable.
        AtlatitanRide r = ATLATITAN_RIDES.get(id);
        return r != null && r.rideableFor > 0;
    }

    /**
     * Tremorzilla ride state: steering yaw, strafe/forward drive and pitch.
     */
    public static final class TremorzillaRide {
        public float driveYaw;
        public float strafe;
        public float forward;
        public float pitch;
    }

    private static final Map<UUID, TremorzillaRide> TREMORZILLA_RIDES =
            new ConcurrentHashMap<>();
    // per-mount Tremorzilla ride meter
    private static final Map<UUID, Float> TREMORZILLA_RIDE_METERS = new ConcurrentHashMap<>();
    private static Field candicornRunProgressField;
    private static Field candicornPrevRunProgressField;
    private static Field candicornLeapProgressField;
    private static Field candicornPrevLeapProgressField;
    private static Field candicornChargeProgressField;
    private static Field candicornPrevChargeProgressField;
    private static Field candicornTailYawField;
    private static Field candicornPrevTailYawField;
    private static Field candicornLeapPitchField;
    private static Field candicornPrevLeapPitchField;
    private static Field candicornVehicleProgressField;
    private static Field candicornPrevVehicleProgressField;
    private static Field candicornManeAngleField;
    private static Field candicornPrevManeAngleField;
    private static Field candicornSitProgressField;
    private static Field candicornPrevSitProgressField;
    private static boolean candicornFieldsResolved;

    /**
     * Stores a mount's Tremorzilla ride state; ridden=false clears.
     */
    public static void setTremorzillaRide(UUID id, boolean ridden, float driveYaw, float strafe,
            float forward, float pitch) {
        if (!ridden) {
            TREMORZILLA_RIDES.remove(id);
            return;
        }
        TremorzillaRide r = TREMORZILLA_RIDES.computeIfAbsent(id, k -> new TremorzillaRide());
        r.driveYaw = driveYaw;
        r.strafe = strafe;
        r.forward = forward;
        r.pitch = pitch;
    }

    /**
     * The Tremorzilla ride for {@code id}, or null if unridden.
     */
    @Nullable
    public static TremorzillaRide getTremorzillaRide(UUID id) {
        return TREMORZILLA_RIDES.get(id);
    }

    /**
     * Stores a mount's Tremorzilla ride meter.
     */
    public static void setTremorzillaRideMeter(UUID id, float meter) {
        TREMORZILLA_RIDE_METERS.put(id, meter);
    }

}
