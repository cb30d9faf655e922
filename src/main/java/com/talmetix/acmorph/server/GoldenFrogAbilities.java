package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.block.ACBlockRegistry;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.GoldenFrogStateMessage;
import com.talmetix.acmorph.network.MorphNetwork;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * The Golden Frog's server-side abilities: a <b>tongue</b> that pulls in and eats nearby prey,
 * a <b>long hop</b> for distance, step sounds, and a croak.
 */
public final class GoldenFrogAbilities {

    /** The body poses the renderer plays, picked for the frog each tick and broadcast to viewers. */
    public static final int POSE_STANDING = 0,
            POSE_USING_TONGUE = 1,
            POSE_LONG_JUMPING = 2,
            POSE_CROAKING = 3;

    /** Tongue reach: distance from the player to the prey, less half the prey's width, must stay below this. */
    private static final float EATING_DISTANCE = 4.0F;

    /** The padding of the search box around the player, and the minimum dot product between the look
     * and the direction to the prey. */
    private static final double TONGUE_PICK_RANGE = 6D;
    /**
     * With unit vectors, a dot product of at least 0 keeps prey within 90 degrees of the look, so
     * anything in the front half-space qualifies.
     */
    private static final double TONGUE_AIM_DOT = 0;

    /** The speed at which a tongued prey is pulled toward the player. */
    private static final double EATING_MOVEMENT_FACTOR = 0.75;

    /** Tongue tick after which the prey is eaten. */
    private static final int CATCH_ANIMATION_DURATION = 6;

    /** The length of the tongue animation in ticks. */
    private static final int TONGUE_ANIMATION_DURATION = 10;

    /** Volume of the tongue and eating sounds. */
    private static final float TONGUE_VOLUME = 2.0F;

    /** Long-jump power, scaled down into the launch velocity. */
    private static final double JUMP_MAX_WIDTH = 4;
    private static final double JUMP_MAX_HEIGHT = 2;
    private static final double JUMP_VELOCITY_MULTIPLIER = 1.5;

    /** Long-hop cooldown in ticks: the minimum plus a random extra below the spread. */
    private static final int JUMP_COOLDOWN_MIN = 5 * 20;
    /**
     * nextInt(41) adds 0 to 40 ticks, so the cooldown falls between 100 and 140 ticks.
     */
    private static final int JUMP_COOLDOWN_SPREAD = 41;

    /** Steps feel light, like a frog padding rather than a player marching. */
    private static final float STEP_VOLUME = 0.15F;

    /** Frogs slip through the water pushing themselves, they may be slowed down a bit. */
    public static final double SWIM_DRAG = 0.9;


    /** How long the croak lasts, in ticks. */
    private static final int CROAK_TICKS = 60;

    /** The long-jump pose ends on landing after the minimum ticks, or at the latest after the maximum. */
    private static final int JUMP_POSE_MAX_TICKS = 60;

    /**
     * On the launch tick the player still stands on the ground, so landing only counts after this
     * many pose ticks.
     */
    private static final int JUMP_POSE_MIN_TICKS = 3;



    /**
     * Per-player ability state.
     *
     * <ul>
     *   <li>{@link #tongueTicks} counts up while the tongue animates; 0 means idle.</li>
     *   <li>{@link #eaten} guards so the hit lands once during the pull-back.</li>
     *   <li>{@link #jumpCooldown} counts down to 0 before a hop is allowed again.</li>
     *   <li>{@link #jumpTicks} counts up while the long-jump pose shows; 0 means idle.</li>
     *   <li>{@link #syncedPose} remembers the last pose broadcast so the packet fires only on change.</li>
     * </ul>
     */
    private static final class State {
        int tongueTicks;
        boolean eaten;
        int preyId = -1;
        int jumpCooldown;
        int jumpTicks;
        /** Ticks of croak left; 0 means not croaking. */
        int croakTicks;
        int syncedPose = -1;
    }

    /**
     * Entries are created lazily on first access and dropped only by clear; a fresh entry starts
     * idle with no cooldown.
     */
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    private GoldenFrogAbilities() {}

    private static State state(ServerPlayer player) {
        return STATES.computeIfAbsent(player.m_20148_(), id -> new State());
    }


    // region Keys

    /** Shoots the tongue at the closest edible prey in front of the player, if there is one. */
    public static void requestTongue(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.GOLDEN_FROG) {
            return;
        }
        State state = state(player);
        // A running tongue or croak blocks a new tongue, but a hop in progress does not.
        if (state.tongueTicks > 0 || state.croakTicks > 0) {
            return;
        }
        LivingEntity prey = findPrey(player);
        if (prey == null) {
            return;
        }
        // Starting at 1 marks the tongue as active; tickTongue raises it from there.
        state.tongueTicks = 1;
        state.eaten = false;
        // Only the entity id is kept, and the prey is looked up again at eating time.
        state.preyId = prey.m_19879_();
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_215697_, SoundSource.NEUTRAL, TONGUE_VOLUME, 1.0F);

        // Pull the prey toward the player.
        prey.m_20256_(prey.m_20182_().m_82505_(player.m_20182_()).m_82541_().m_82490_(EATING_MOVEMENT_FACTOR));
        // Flags the prey so the changed velocity reaches clients.
        prey.f_19864_ = true;
    }

    /** The closest edible prey within tongue reach and not behind the player's look, or {@code null}. */
    private static LivingEntity findPrey(ServerPlayer player) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity prey : MorphTargets.livingTargets(player.m_9236_(),
                player.m_20191_().m_82400_(TONGUE_PICK_RANGE), null)) {
            if (prey == player || !prey.m_6084_() || !canEat(prey)) {
                continue;
            }
            // Half the width is subtracted so that large prey count from near their edge. For
            // example, a distance of 4.5 and a width of 2 give 3.5, which is in reach.
            double reach = player.m_20270_(prey) - prey.m_20205_() * 0.5;
            if (reach >= EATING_DISTANCE) {
                continue;
            }
            Vec3 toPrey = prey.m_20191_().m_82399_().m_82546_(eye);
            // When the prey's center sits on the eye, it cannot be normalized, so the aim check is
            // skipped and the prey is accepted.
            if (toPrey.m_82556_() > 1.0E-6 && look.m_82526_(toPrey.m_82541_()) < TONGUE_AIM_DOT) {
                continue;
            }
            // The strictly smaller reach wins, so on a tie the first prey found is kept.
            if (reach < bestDist) {
                bestDist = reach;
                best = prey;
            }
        }
        return best;
    }

    /** Prey must be in the frog food tag; slimes and magma cubes only at the smallest size. */
    private static boolean canEat(LivingEntity target) {
        // Any Slime subclass larger than size 1 is refused before the tag check.
        if (target instanceof Slime slime && slime.m_33632_() != 1) {
            return false;
        }
        return target.m_6095_().m_204039_(EntityTypeTags.f_215847_);
    }

    /** Launches the player forward and up in a long hop, when on the ground and off cooldown. */
    public static void requestLongJump(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.GOLDEN_FROG) {
            return;
        }
        State state = state(player);
        // The cooldown counts down in tick; the hop also needs the player on the ground.
        if (state.jumpCooldown > 0 || !player.m_20096_()) {
            return;
        }
        // The cooldown is set as soon as the hop is accepted.
        state.jumpCooldown = JUMP_COOLDOWN_MIN + player.m_217043_().m_188503_(JUMP_COOLDOWN_SPREAD);
        state.jumpTicks = 1;
        // A hop cancels a running croak.
        state.croakTicks = 0;
        // Hop along the horizontal part of the look direction.
        Vec3 look = player.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
        // When looking straight up or down there is no horizontal heading, so the hop is purely
        // vertical.
        Vec3 heading = flat.m_82556_() < 1.0E-4 ? Vec3.f_82478_ : flat.m_82541_();
        // 4 * 1.5 * 0.1 gives 0.6 horizontal and 2 * 1.5 * 0.25 gives 0.75 vertical, in blocks per
        // tick.
        double horizontal = JUMP_MAX_WIDTH * JUMP_VELOCITY_MULTIPLIER * 0.1;
        double vertical = JUMP_MAX_HEIGHT * JUMP_VELOCITY_MULTIPLIER * 0.25;
        player.m_20334_(heading.f_82479_ * horizontal, vertical, heading.f_82481_ * horizontal);
        // Flags the player so the new velocity is sent to the client.
        player.f_19864_ = true;
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_215695_, SoundSource.NEUTRAL, 1.0F, 1.0F);
    }

    /** Starts a croak when no other action runs and the player is out of water and lava. */
    public static void croak(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.GOLDEN_FROG) {
            return;
        }
        State state = state(player);
        // Any other running action blocks a croak, and so does standing in water or lava.
        if (state.tongueTicks > 0 || state.jumpTicks > 0 || state.croakTicks > 0 || player.m_20072_() || player.m_20077_()) {
            return;
        }
        state.croakTicks = CROAK_TICKS;
    }

    // endregion Keys


    // region Tick

    /** Per-tick upkeep; broadcasts the player's pose to viewers only when it changes. */
    public static void tick(ServerPlayer player) {
        State state = state(player);
        // The cooldown is counted down before the actions run, every tick this is called.
        if (state.jumpCooldown > 0) {
            state.jumpCooldown--;
        }
        tickTongue(player, state);
        tickJumpPose(player, state);
        tickCroak(player, state);
        tickStep(player);
        // When several actions run, the pose priority is tongue, then jump, then croak.
        int pose = pose(state);
        // syncedPose starts at -1, so the first tick always broadcasts.
        if (pose != state.syncedPose) {
            state.syncedPose = pose;
            broadcast(player, pose);
        }
    }

    private static void tickJumpPose(ServerPlayer player, State state) {
        if (state.jumpTicks <= 0) {
            return;
        }
        state.jumpTicks++;
        // && binds tighter than ||. The pose ends on landing after tick 3, or in any case at tick
        // 60.
        if (state.jumpTicks > JUMP_POSE_MIN_TICKS && player.m_20096_() || state.jumpTicks >= JUMP_POSE_MAX_TICKS) {
            state.jumpTicks = 0;
        }
    }

    private static void tickCroak(ServerPlayer player, State state) {
        if (state.croakTicks <= 0) {
            return;
        }
        // Entering water or lava cuts the croak short at once.
        if (player.m_20072_() || player.m_20077_()) {
            state.croakTicks = 0;
        } else {
            state.croakTicks--;
        }
    }

    private static int pose(State state) {
        if (state.tongueTicks > 0) {
            return POSE_USING_TONGUE;
        }
        if (state.jumpTicks > 0) {
            return POSE_LONG_JUMPING;
        }
        if (state.croakTicks > 0) {
            return POSE_CROAKING;
        }
        return POSE_STANDING;
    }

    /** Counts the tongue up, eats the prey once past the catch tick, and resets at the end. The prey is
     * looked up fresh by id, so a prey that is gone or dead is not eaten. */
    private static void tickTongue(ServerPlayer player, State state) {
        if (state.tongueTicks <= 0) {
            return;
        }
        state.tongueTicks++;
        // The tongue starts at 1 and rises by 1 per tick, so eating happens at tick 7. The eaten
        // flag keeps it to once.
        if (state.tongueTicks > CATCH_ANIMATION_DURATION && !state.eaten) {
            state.eaten = true;
            eatPrey(player, state);
        }
        // The tongue resets at tick 10 and clears its prey id.
        if (state.tongueTicks >= TONGUE_ANIMATION_DURATION) {
            state.tongueTicks = 0;
            state.eaten = false;
            state.preyId = -1;
        }
    }

    /** Plays the eating sound and hits the prey with the player's attack damage; prey killed by the hit
     * is removed, and a magma cube drops a carmine froglight. */
    private static void eatPrey(ServerPlayer player, State state) {
        // The eating sound plays even when the prey is gone.
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_215692_, SoundSource.NEUTRAL, TONGUE_VOLUME, 1.0F);
        // Missing, non-living or dead prey is not hit.
        if (!(player.m_9236_().m_6815_(state.preyId) instanceof LivingEntity prey) || !prey.m_6084_()) {
            return;
        }
        // The type is read before the hit, while the prey is still present.
        boolean magmaCube = prey.m_6095_() == EntityType.f_20468_;


        // Damage is attributed to the player; the prey is only removed if the hit kills it.
        prey.m_6469_(player.m_269291_().m_269075_(player), (float) player.m_21133_(Attributes.f_22281_));
        if (!prey.m_6084_()) {
            if (magmaCube) {
                // The drop is spawned before the prey is removed.
                prey.m_19983_(new ItemStack(ACBlockRegistry.CARMINE_FROGLIGHT.get()));
            }
            prey.m_142687_(Entity.RemovalReason.KILLED);
        }

    }

    /** Replays the walking sound every sixth tick while the frog actually covers ground. */
    private static void tickStep(ServerPlayer player) {
        if (!player.m_20096_() || player.m_20069_()) {
            return;
        }
        Vec3 moved = MorphMotion.delta(player);
        // 0.0025 is 0.05 squared, so horizontal motion below 0.05 blocks per tick plays no step.
        if (moved.f_82479_ * moved.f_82479_ + moved.f_82481_ * moved.f_82481_ < 0.0025) {
            return;
        }
        // Steps sound every sixth tick of the player's tick count.
        if (player.f_19797_ % 6 == 0) {
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_215696_, SoundSource.NEUTRAL, STEP_VOLUME, 1.0F);
        }
    }

    // endregion Tick


    // region Read side

    /** @return whether the player's tongue is out. */
    public static boolean isTongueOut(UUID player) {
        State state = STATES.get(player);
        // A player with no state reads as tongue not out.
        return state != null && state.tongueTicks > 0;
    }

    /** @return the player's current pose for the renderer, one of the {@code POSE_*} keys. */
    public static int pose(UUID player) {
        State state = STATES.get(player);
        return state == null ? POSE_STANDING : pose(state);
    }

    private static void broadcast(ServerPlayer player, int pose) {
        // The message goes to everyone tracking the player and to the player too.
        MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new GoldenFrogStateMessage(player.m_20148_(), pose));
    }

    /** Sends {@code viewer} the current pose of {@code about}, for a viewer that would otherwise have
     * missed the last change. */
    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        // The message goes to this one viewer only.
        MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new GoldenFrogStateMessage(about.m_20148_(), pose(about.m_20148_())));
    }

    /**
     * State is recreated fresh on next access.
     */
    public static void clear(UUID player) {
        STATES.remove(player);
    }

    // endregion Read side
}
