package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.AlexsCaves;
import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.item.SpinningPeppermintEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.SugarStaffHexEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.LicowitchEntity;
import com.github.alexmodguy.alexscaves.server.entity.util.PossessedByLicowitch;
import com.github.alexmodguy.alexscaves.server.message.WorldEventMessage;
import com.github.alexmodguy.alexscaves.server.misc.ACMath;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.LicowitchCastAnimationMessage;
import com.talmetix.acmorph.network.LicowitchTeleportMessage;
import com.talmetix.acmorph.network.MorphNetwork;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side spell casting for a player morphed as the Licowitch: hunger potion, spinning
 * peppermints, sugar staff hex, possessed candy summons, eating and a channelled teleport.
 * Each cast starts an animation that is broadcast to tracking clients, and its effect fires
 * on a fixed tick of that animation.
 */
public final class LicowitchAbilities {

    /** Animation codes sent to clients with the cast animation message. */
    public static final int ANIM_SWING_RIGHT = 0;
    public static final int ANIM_SWING_LEFT = 1;
    public static final int ANIM_SPELL_0 = 2;
    public static final int ANIM_SPELL_1 = 3;
    public static final int ANIM_EAT = 4;

    private static final int SWING_LENGTH = 20;
    private static final int SPELL_0_LENGTH = 45;
    private static final int SPELL_1_LENGTH = 50;
    private static final int EAT_LENGTH = 100;

    private static final int POTION_TICK = 6;
    private static final int PEPPERMINT_TICK = 18;
    private static final int HEX_TICK = 36;
    private static final int EAT_HEAL_TICK = 90;
    private static final float EAT_HEAL_AMOUNT = 5.0F;

    private static final int PEPPERMINT_COOLDOWN = 80;
    private static final int HEX_COOLDOWN = 200;
    private static final int SUMMON_COOLDOWN = 200;
    private static final int POTION_COOLDOWN = 100;
    private static final int EAT_COOLDOWN = 200;
    /** Teleport: a short channel then a blink to the targeted block, on a long randomized cooldown
     *  (10-15s) so it can't be spammed. */
    private static final int TELEPORT_CHANNEL_TICKS = 40;
    private static final double TELEPORT_RANGE = 16.0;
    private static final int TELEPORT_COOLDOWN_BASE = 200;
    private static final int TELEPORT_COOLDOWN_RANDOM = 300;

    private static final float POTION_ANGLE = -20.0F;
    private static final float POTION_VELOCITY = 0.75F;
    private static final float POTION_INACCURACY = 8.0F;

    private static final float CAST_VOLUME = 0.3F;
    private static final int PEPPERMINT_COUNT = 3;
    private static final float PEPPERMINT_SPREAD = 30.0F;
    private static final float PEPPERMINT_SPIN_SPEED = 12.0F;

    /** Speed for peppermints when the cast rolled the straight-flying variant instead of spinning. */
    private static final float PEPPERMINT_STRAIGHT_SPEED = 8.0F;

    /** Radius of the spin around the caster. */
    private static final float PEPPERMINT_SPIN_RADIUS = 3.5F;

    private static final double HEX_VELOCITY_FACTOR = 0.25;
    private static final double HEX_AIM_RANGE = 10.0;

    public static final int CAST_FLIGHT_TICKS = 36; // staff raised before the spell fires

    private static final int MAX_POSSESSED = 3;
    /** Range within which thralls look for something to attack. */
    private static final double THRALL_HUNT_RANGE = 20.0;
    private static final int SUMMON_ATTEMPTS = 15;
    private static final int SUMMON_RANGE = 10;

    /** Far beyond any vanilla mob's health, so a thrall left over when the morph ends always dies. */
    private static final float POSSESSED_KILL_DAMAGE = 300.0F;

    private LicowitchAbilities() {
    }

    private enum Kind {
        POTION, PEPPERMINT, HEX, SUMMON, EAT
    }

    private static final class Action {
        final Kind kind;
        final int startTick;
        final int animCode;

        Action(Kind kind, int startTick, int animCode) {
            this.kind = kind;
            this.startTick = startTick;
            this.animCode = animCode;
        }

        /**
         * Both swing codes fall through to the default length of 20.
         */
        int length() {
            switch (animCode) {
                case ANIM_SPELL_0:
                    return SPELL_0_LENGTH;
                case ANIM_SPELL_1:
                    return SPELL_1_LENGTH;
                case ANIM_EAT:
                    return EAT_LENGTH;
                default:
                    return SWING_LENGTH;
            }
        }
    }

    /** An in-flight teleport channel: where it's going and when the cast started. */
    private static final class Teleport {
        final Vec3 destination;
        final int startTick;

        Teleport(Vec3 destination, int startTick) {
            this.destination = destination;
            this.startTick = startTick;
        }
    }

    /**
     * All maps are keyed by player UUID; an absent key means idle, or no cooldown.
     */
    private static final Map<UUID, Action> ACTIVE = new ConcurrentHashMap<>();
    private static final Map<UUID, Teleport> TELEPORTS = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> PEPPERMINT_UNTIL = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> HEX_UNTIL = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> SUMMON_UNTIL = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> POTION_UNTIL = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> EAT_UNTIL = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> TELEPORT_UNTIL = new ConcurrentHashMap<>();
    private static final Map<UUID, List<UUID>> POSSESSED = new ConcurrentHashMap<>();

    /**
     * Only one timed thing runs per player. An active cast blocks every other cast and a teleport
     * channel, and a teleport channel blocks every cast.
     */
    private static boolean canAct(ServerPlayer player) {
        return MorphManager.getType(player) == MorphType.LICOWITCH
                && !ACTIVE.containsKey(player.m_20148_())
                && !TELEPORTS.containsKey(player.m_20148_());
    }

    private static boolean onCooldown(ServerPlayer player, Map<UUID, Long> until) {
        Long time = until.get(player.m_20148_());
        // A missing entry means no cooldown. A deadline of 1100 blocks through 1099 and frees the
        // player at 1100.
        return time != null && player.m_9236_().m_46467_() < time;
    }

    private static void setCooldown(ServerPlayer player, Map<UUID, Long> until, int ticks) {
        // Cooldowns are stored as absolute deadlines read from the level. Action and teleport
        // starts use the player's own f_19797_ counter, so the two clocks are never compared with
        // each other.
        until.put(player.m_20148_(), player.m_9236_().m_46467_() + ticks);
    }

    private static void begin(ServerPlayer player, Kind kind, int animCode) {
        ACTIVE.put(player.m_20148_(), new Action(kind, player.f_19797_, animCode));
        MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new LicowitchCastAnimationMessage(player.m_20148_(), animCode));
    }

    private static void playCastSound(ServerPlayer player, SoundEvent sound) {
        // Pitch varies between 0.9 and 1.1 around the fixed cast volume.
        float pitch = 0.9F + player.m_217043_().m_188501_() * 0.2F;
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                sound, SoundSource.HOSTILE, CAST_VOLUME, pitch);
    }

    /** Swings the main arm and throws a hunger potion. */
    public static void requestPotion(ServerPlayer player) {
        if (!canAct(player) || onCooldown(player, POTION_UNTIL)) {
            return;
        }
        int anim = player.m_5737_() == HumanoidArm.RIGHT ? ANIM_SWING_RIGHT : ANIM_SWING_LEFT;
        begin(player, Kind.POTION, anim);
        setCooldown(player, POTION_UNTIL, POTION_COOLDOWN);
    }

    /** Casts a ring of spinning peppermints from the staff. */
    public static void requestPeppermint(ServerPlayer player) {
        if (!canAct(player) || onCooldown(player, PEPPERMINT_UNTIL)) {
            return;
        }
        begin(player, Kind.PEPPERMINT, ANIM_SPELL_0);
        setCooldown(player, PEPPERMINT_UNTIL, PEPPERMINT_COOLDOWN);
    }

    /** Casts a sugar staff hex toward the player's quarry or crosshair. */
    public static void requestHex(ServerPlayer player) {
        if (!canAct(player) || onCooldown(player, HEX_UNTIL)) {
            return;
        }
        begin(player, Kind.HEX, ANIM_SPELL_1);
        setCooldown(player, HEX_UNTIL, HEX_COOLDOWN);
    }

    /** Summons a randomly weighted possessed candy mob, unless the thrall cap is already reached. */
    public static void requestSummon(ServerPlayer player) {
        if (!canAct(player) || onCooldown(player, SUMMON_UNTIL)) {
            return;
        }
        // Pruning comes first so dead or despawned thralls don't count toward the cap.
        prunePossessed(player);
        List<UUID> thralls = POSSESSED.get(player.m_20148_());
        // A player with no list yet has zero thralls and passes the check.
        if (thralls != null && thralls.size() >= MAX_POSSESSED) {
            return;
        }
        begin(player, Kind.SUMMON, ANIM_SPELL_1);
        setCooldown(player, SUMMON_UNTIL, SUMMON_COOLDOWN);
    }

    /** Starts eating; the cooldown is only set once the heal frame is reached. */
    public static void requestEat(ServerPlayer player) {
        if (!canAct(player) || onCooldown(player, EAT_UNTIL)) {
            return;
        }
        // No cooldown is set here, so an eat that is released early can be retried at once.
        begin(player, Kind.EAT, ANIM_EAT);
    }

    /** Stops eating if released before the heal frame, so an aborted eat neither heals nor
     *  starts the cooldown. */
    public static void requestEatStop(ServerPlayer player) {
        Action action = ACTIVE.get(player.m_20148_());
        if (action == null || action.kind != Kind.EAT) {
            return;
        }
        int elapsed = player.f_19797_ - action.startTick;
        // From the heal tick onwards the release is ignored, so the eat animation runs to its full
        // length of 100 ticks.
        if (elapsed >= EAT_HEAL_TICK) {
            return;
        }
        ACTIVE.remove(player.m_20148_());
        // Animation code -1 tells clients to stop the animation early.
        MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new LicowitchCastAnimationMessage(player.m_20148_(), -1));
    }

    /** Channels a teleport to the block the player is looking at; the cooldown starts when it lands. */
    public static void requestTeleport(ServerPlayer player) {
        if (!canAct(player) || onCooldown(player, TELEPORT_UNTIL)) {
            return;
        }
        Vec3 destination = findTeleportDestination(player);
        if (destination == null) {
            // The teleport cooldown is not set here either; it is set only when the blink
            // completes in tick.
            return; // not looking at anything reachable -- no cast, no cooldown burned
        }
        TELEPORTS.put(player.m_20148_(), new Teleport(destination, player.f_19797_));
        MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new LicowitchTeleportMessage(player.m_20148_(), true, destination));
    }

    /** The space next to the block under the crosshair, or the one above it, where the player fits. */
    private static Vec3 findTeleportDestination(ServerPlayer player) {
        Vec3 eye = player.m_146892_();
        Vec3 reach = eye.m_82549_(player.m_20154_().m_82490_(TELEPORT_RANGE));
        BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(eye, reach, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (hit.m_6662_() != HitResult.Type.BLOCK) {
            return null;
        }
        // The search starts in the block touching the hit face, so looking at a wall picks the
        // space in front of it. Looking at a floor picks the space on top of it.
        BlockPos base = hit.m_82425_().m_121945_(hit.m_82434_());
        // Two heights are tried, the adjacent block and the one above it. The first where the
        // player's box fits wins.
        for (int up = 0; up <= 1; up++) {
            BlockPos pos = base.m_6630_(up);
            Vec3 feet = Vec3.m_82539_(pos);
            if (player.m_9236_().m_45756_(player, player.m_6972_(player.m_20089_()).m_20384_(feet.f_82479_, feet.f_82480_, feet.f_82481_))) {
                return feet;
            }
        }
        return null;
    }

    public static boolean isTeleporting(UUID player) {
        return TELEPORTS.containsKey(player);
    }

    /** Fires whatever cast is due this tick, completes a finished teleport, and releases finished animation locks. */
    public static void tick(ServerPlayer player) {
        UUID id = player.m_20148_();
        Teleport teleport = TELEPORTS.get(id);
        // The destination was fixed when the channel started and is not re-checked on arrival.
        if (teleport != null && player.f_19797_ - teleport.startTick >= TELEPORT_CHANNEL_TICKS) {
            TELEPORTS.remove(id);
            player.m_6021_(teleport.destination.f_82479_, teleport.destination.f_82480_, teleport.destination.f_82481_);
            player.f_19789_ = 0.0F;
            // long, randomized cooldown so it can't be spammed (see TELEPORT_COOLDOWN_* constants)
            setCooldown(player, TELEPORT_UNTIL, TELEPORT_COOLDOWN_BASE + player.m_217043_().m_188503_(TELEPORT_COOLDOWN_RANDOM));
            MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                    new LicowitchTeleportMessage(id, false, teleport.destination));
        }
        Action action = ACTIVE.get(id);
        if (action != null) {
            int elapsed = player.f_19797_ - action.startTick;
            // Each effect fires only when elapsed equals its tick exactly, so it fires at most
            // once per action. It also relies on this method running on that exact tick. Every
            // fire tick sits below its animation's length: 6 < 20, 18 < 45, 36 < 50 and 90 < 100.
            if (action.kind == Kind.POTION && elapsed == POTION_TICK) {
                throwPotion(player);
            } else if (action.kind == Kind.PEPPERMINT && elapsed == PEPPERMINT_TICK) {
                launchPeppermints(player);
            } else if (action.kind == Kind.HEX && elapsed == HEX_TICK) {
                castHex(player);
            } else if (action.kind == Kind.SUMMON && elapsed == HEX_TICK) {
                castSummon(player);
            } else if (action.kind == Kind.EAT && elapsed == EAT_HEAL_TICK) {
                player.m_5634_(EAT_HEAL_AMOUNT);
                setCooldown(player, EAT_UNTIL, EAT_COOLDOWN);
            }
            // The lock is released after the effect check, so an action fires and ends in separate
            // ticks. A potion cast holds the player for ticks 0 to 20.
            if (elapsed >= action.length()) {
                ACTIVE.remove(id);
            }
        }
        tickPossessed(player);
    }

    private static void throwPotion(ServerPlayer player) {
        ThrownPotion potion = new ThrownPotion(player.m_9236_(), player);
        potion.m_37446_(LicowitchEntity.hungerPotion.m_41777_());
        potion.m_37251_(player, player.m_146909_(), player.m_146908_(), POTION_ANGLE, POTION_VELOCITY, POTION_INACCURACY);
        player.m_9236_().m_7967_(potion);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12553_, SoundSource.HOSTILE, 1.0F, 0.8F + player.m_217043_().m_188501_() * 0.4F);
    }

    /** The tip of the held staff -- a fixed offset toward the main arm, rotated into world space
     *  by body yaw. */
    private static Vec3 staffPosition(ServerPlayer player) {
        double side = player.m_5737_() == HumanoidArm.RIGHT ? 0.18 : -0.18;
        // The offset is rotated by the negated body yaw in radians. At yaw 0 it is (±0.18, 1.625,
        // 1.625) from the player's position.
        return new Vec3(side, 1.625, 1.625).m_82524_(-player.f_20883_ * ((float) Math.PI / 180.0F)).m_82549_(player.m_20182_());
    }

    private static void launchPeppermints(ServerPlayer player) {
        Vec3 staff = staffPosition(player);
        // One coin flip per cast, not per peppermint -- either all three spin, or all three fly straight.
        boolean spinning = player.m_217043_().m_188499_();
        for (int i = 0; i < PEPPERMINT_COUNT; i++) {
            SpinningPeppermintEntity mint = new SpinningPeppermintEntity(ACEntityRegistry.SPINNING_PEPPERMINT.get(), player.m_9236_());
            mint.m_6034_(staff.f_82479_, staff.f_82480_, staff.f_82481_);
            // The three mints fan out at -30, 0 and +30 degrees around the reversed facing
            // direction.
            mint.m_146922_(180.0F + player.m_146908_() + (i - 1) * PEPPERMINT_SPREAD);
            mint.setOwner(player);
            // Start angles are 0, 120 and 240 degrees, an even ring for PEPPERMINT_COUNT mints.
            mint.setStartAngle(i * 360.0F / PEPPERMINT_COUNT);
            mint.setSpinSpeed(spinning ? PEPPERMINT_SPIN_SPEED : PEPPERMINT_STRAIGHT_SPEED);
            mint.setStraight(!spinning);
            mint.setSpinRadius(PEPPERMINT_SPIN_RADIUS);
            player.m_9236_().m_7967_(mint);
        }
        playCastSound(player, ACSoundRegistry.LICOWITCH_CAST_PEPPERMINT.get());
    }

    private static void castHex(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        Vec3 from = ACMath.getGroundBelowPosition(level, player.m_146892_());
        LivingEntity quarry = player.m_21214_();
        // The quarry is used only while alive and not the player itself; otherwise the crosshair
        // point is used.
        Vec3 to = (quarry != null && quarry.m_6084_() && quarry != player)
                ? ACMath.getGroundBelowPosition(level, quarry.m_146892_())
                : ACMath.getGroundBelowPosition(level, hexAimPoint(player).m_82520_(0.0, 0.25, 0.0));

        SugarStaffHexEntity hex = new SugarStaffHexEntity(ACEntityRegistry.SUGAR_STAFF_HEX.get(), level);
        hex.setOwner(player);
        // The hex starts at the horizontal spot below the caster but at the height of the target's
        // ground.
        hex.m_6034_(from.f_82479_, to.f_82480_, from.f_82481_);
        // Horizontal speed is a quarter of the offset, with no vertical speed. A target 8 blocks
        // east starts the hex at 2 blocks per tick.
        hex.m_20334_((to.f_82479_ - from.f_82479_) * HEX_VELOCITY_FACTOR, 0.0, (to.f_82481_ - from.f_82481_) * HEX_VELOCITY_FACTOR);
        level.m_7967_(hex);
        playCastSound(player, ACSoundRegistry.LICOWITCH_CAST_HEX.get());
    }

    /** Where the hex heads without a live quarry: the block under the crosshair, or a point along the gaze. */
    private static Vec3 hexAimPoint(ServerPlayer player) {
        Vec3 eye = player.m_146892_();
        Vec3 reach = eye.m_82549_(player.m_20154_().m_82490_(HEX_AIM_RANGE));
        BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(eye, reach, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return hit.m_6662_() == HitResult.Type.BLOCK ? hit.m_82450_() : reach;
    }

    /** Summons a randomly weighted possessed mob near its chosen prey (or the player), aimed at
     *  that prey. The {@link #MAX_POSSESSED} cap is checked again here since a thrall may have
     *  died or been added since the cast started. */
    private static void castSummon(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        prunePossessed(player);
        // The list is created here if needed, because a thrall is only recorded after it has been
        // added to the level.
        List<UUID> thralls = POSSESSED.computeIfAbsent(player.m_20148_(), unused -> new ArrayList<>());
        if (thralls.size() >= MAX_POSSESSED) {
            return;
        }
        // Pick the new thrall's target first; it appears near that target.
        LivingEntity prey = findThrallPrey(player, level, null);
        Vec3 spot = findSummonSpot(player, level, prey);
        if (spot == null) {
            return; // no effect -- the cooldown was already spent when the cast started
        }
        Mob summon = createRandomPossessedMob(player, level);
        if (summon == null) {
            return;
        }
        // Setup runs before the possession id, position and target are set.
        summon.m_6518_(level, level.m_6436_(BlockPos.m_274446_(spot)), MobSpawnType.MOB_SUMMONED, null, null);
        if (summon instanceof PossessedByLicowitch possessed) {
            possessed.setPossessedByLicowitchId(player.m_19879_());
        }
        summon.m_20219_(spot);
        if (prey != null) {
            summon.m_6710_(prey);
        }
        level.m_7967_(summon);
        // The id is recorded only after the summon is in the level. An early return above adds
        // nothing.
        thralls.add(summon.m_20148_());
        // The int casts truncate toward zero, so -3.7 becomes -3.
        AlexsCaves.sendMSGToAll(new WorldEventMessage(7, (int) spot.f_82479_, (int) spot.f_82480_, (int) spot.f_82481_));
        playCastSound(player, ACSoundRegistry.LICOWITCH_CAST_SUMMON.get());
    }

    /** Tries up to {@link #SUMMON_ATTEMPTS} random ground spots within {@link #SUMMON_RANGE} of
     *  {@code prey} (or the player, if there isn't any) and returns the first one the centre
     *  entity has a clear line of sight to. */
    private static Vec3 findSummonSpot(ServerPlayer player, ServerLevel level, LivingEntity prey) {
        LivingEntity centre = (prey != null && prey.m_6084_() && prey != player) ? prey : player;
        for (int attempt = 0; attempt < SUMMON_ATTEMPTS; attempt++) {
            Vec3 tried = centre.m_20182_().m_82520_(
                    centre.m_217043_().m_188503_(SUMMON_RANGE * 2) - SUMMON_RANGE,
                    centre.m_20192_() + centre.m_217043_().m_188503_(4),
                    centre.m_217043_().m_188503_(SUMMON_RANGE * 2) - SUMMON_RANGE);
            Vec3 ground = ACMath.getGroundBelowPosition(level, tried);
            // The ray ends one block above the ground point. A MISS means nothing collidable lies
            // between the centre's eyes and that point.
            BlockHitResult sight = level.m_45547_(new ClipContext(centre.m_146892_(), ground.m_82520_(0.0, 1.0, 0.0),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, centre));
            if (sight.m_6662_() == HitResult.Type.MISS) {
                return ground;
            }
        }
        return null;
    }

    /** Weighted summon odds: 10% Candicorn, 10% Gummy Bear, 30% Gumbeeper,
     *  15% Caramel Cube, 10% Gingerbread Man, 25% Caniac. */
    private static Mob createRandomPossessedMob(ServerPlayer player, ServerLevel level) {
        float roll = player.m_217043_().m_188501_();
        EntityType<? extends Mob> type;
        // The bounds are cumulative (0.1, 0.2, 0.5, 0.65, 0.75). Changing one weight means
        // shifting every later bound.
        if (roll < 0.1F) {
            type = ACEntityRegistry.CANDICORN.get();
        } else if (roll < 0.2F) {
            type = ACEntityRegistry.GUMMY_BEAR.get();
        } else if (roll < 0.5F) {
            type = ACEntityRegistry.GUMBEEPER.get();
        } else if (roll < 0.65F) {
            type = ACEntityRegistry.CARAMEL_CUBE.get();
        } else if (roll < 0.75F) {
            type = ACEntityRegistry.GINGERBREAD_MAN.get();
        } else {
            type = ACEntityRegistry.CANIAC.get();
        }
        // This may yield null, which castSummon treats as no summon.
        return type.m_20615_(level);
    }

    /** Keeps thralls possessed and retargets them every tick: onto hostile candy whenever any is in
     *  range, otherwise onto new prey once their current target is gone. Dead or missing thralls
     *  are dropped. */
    private static void tickPossessed(ServerPlayer player) {
        List<UUID> thralls = POSSESSED.get(player.m_20148_());
        if (thralls == null || thralls.isEmpty() || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Hostile candy is gathered once per call and shared by every thrall.
        List<LivingEntity> hostileCandy = findHostileCandy(player, level);
        Iterator<UUID> it = thralls.iterator();
        while (it.hasNext()) {
            Entity entity = level.m_8791_(it.next());
            // An id whose entity is not found in the player's current level is dropped as well,
            // and is not killed.
            if (!(entity instanceof Mob mob) || !mob.m_6084_() || !(entity instanceof PossessedByLicowitch)) {
                // Removal goes through the iterator so the list can shrink while it is being
                // walked.
                it.remove();
                continue;
            }
            ((PossessedByLicowitch) mob).setPossessedByLicowitchId(player.m_19879_());
            LivingEntity current = mob.m_5448_();
            // The player never counts as a valid target, so a thrall aimed at its owner is
            // retargeted.
            boolean currentValid = current != null && current.m_6084_() && current != player;
            if (!hostileCandy.isEmpty()) {
                // Only switch when the current target isn't already a candy-kin hostile -- a
                // thrall fighting candy keeps fighting candy instead of bouncing between them.
                if (!currentValid || !CommonEvents.isCandyKin(current) || !CommonEvents.isHostileToward(current, player)) {
                    mob.m_6710_(hostileCandy.get(player.m_217043_().m_188503_(hostileCandy.size())));
                }
            } else if (!currentValid) {
                LivingEntity prey = findThrallPrey(player, level, mob);
                if (prey != null) {
                    mob.m_6710_(prey);
                }
            }
        }
    }

    /** Hostile candy first, then the mob the player last hurt, then any other non-candy enemy in
     *  range -- never the player, the thrall itself or one of the player's own thralls. */
    private static LivingEntity findThrallPrey(ServerPlayer player, ServerLevel level, Mob thrall) {
        List<LivingEntity> hostileCandy = findHostileCandy(player, level);
        if (!hostileCandy.isEmpty()) {
            return hostileCandy.get(player.m_217043_().m_188503_(hostileCandy.size()));
        }
        LivingEntity quarry = player.m_21214_();
        if (quarry != null && quarry.m_6084_() && quarry != player && quarry != thrall && !isOwnThrall(player, quarry)) {
            return quarry;
        }
        List<LivingEntity> hostiles = new ArrayList<>();
        // The box query is a cube. The distance check trims it to a 20-block sphere around the
        // player.
        for (LivingEntity living : level.m_45976_(LivingEntity.class, player.m_20191_().m_82400_(THRALL_HUNT_RANGE))) {
            if (living instanceof Enemy && living.m_6084_() && living != thrall && player.m_20270_(living) <= THRALL_HUNT_RANGE
                    && !CommonEvents.isCandyKin(living) && !isOwnThrall(player, living)) {
                hostiles.add(living);
            }
        }
        return hostiles.isEmpty() ? null : hostiles.get(player.m_217043_().m_188503_(hostiles.size()));
    }

    private static List<LivingEntity> findHostileCandy(ServerPlayer player, ServerLevel level) {
        List<LivingEntity> hostile = new ArrayList<>();
        for (LivingEntity living : level.m_45976_(LivingEntity.class, player.m_20191_().m_82400_(THRALL_HUNT_RANGE))) {
            if (living.m_6084_() && living != player && player.m_20270_(living) <= THRALL_HUNT_RANGE
                    && CommonEvents.isCandyKin(living) && CommonEvents.isHostileToward(living, player) && !isOwnThrall(player, living)) {
                hostile.add(living);
            }
        }
        return hostile;
    }

    private static boolean isOwnThrall(ServerPlayer player, LivingEntity entity) {
        List<UUID> thralls = POSSESSED.get(player.m_20148_());
        return thralls != null && thralls.contains(entity.m_20148_());
    }

    /** Drops tracked thralls whose entity has despawned or died, so the cap check can't be
     *  permanently locked by stale ids. */
    private static void prunePossessed(ServerPlayer player) {
        List<UUID> thralls = POSSESSED.get(player.m_20148_());
        if (thralls == null || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Unlike tickPossessed, this keeps any living Mob even if it is not PossessedByLicowitch.
        thralls.removeIf(uuid -> {
            Entity entity = level.m_8791_(uuid);
            return !(entity instanceof Mob) || !entity.m_6084_();
        });
    }

    /**
     * Sends only an in-progress teleport channel, to one viewer; cast animations are not resent.
     */
    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        Teleport teleport = TELEPORTS.get(about.m_20148_());
        if (teleport != null) {
            MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                    new LicowitchTeleportMessage(about.m_20148_(), true, teleport.destination));
        }
    }

    /** Ends a teleport in progress and kills every still-tracked thrall before dropping all state. */
    public static void clear(ServerPlayer player) {
        UUID id = player.m_20148_();
        // Only tell clients the teleport ended when one was actually in progress.
        if (TELEPORTS.remove(id) != null) {
            MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                    new LicowitchTeleportMessage(id, false, player.m_20182_()));
        }
        // The list is removed before the kill loop, so isOwnThrall and tickPossessed no longer see
        // these thralls.
        List<UUID> thralls = POSSESSED.remove(id);
        if (thralls != null && player.m_9236_() instanceof ServerLevel level) {
            for (UUID uuid : thralls) {
                Entity entity = level.m_8791_(uuid);
                if (entity instanceof Mob mob && mob.m_6084_()) {
                    // Only thralls found alive in the player's current level are hit.
                    mob.m_6469_(mob.m_269291_().m_269425_(), POSSESSED_KILL_DAMAGE);
                }
            }
        }
        // Wipes every cooldown too, so a new morph starts with none running.
        clear(id);
    }

    /**
     * Drops all per-player state without touching entities or notifying clients.
     */
    public static void clear(UUID player) {
        ACTIVE.remove(player);
        TELEPORTS.remove(player);
        PEPPERMINT_UNTIL.remove(player);
        HEX_UNTIL.remove(player);
        SUMMON_UNTIL.remove(player);
        POTION_UNTIL.remove(player);
        EAT_UNTIL.remove(player);
        TELEPORT_UNTIL.remove(player);
        POSSESSED.remove(player);
    }
}
