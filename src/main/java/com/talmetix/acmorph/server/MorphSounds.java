package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.talmetix.acmorph.MorphType;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Server side ambient and movement sounds for Alex's Caves morphs. The sounds
 * are played into the player's level so nearby clients hear the transformed
 * player too.
 */
public final class MorphSounds {

	/**
	 * Ticks of enforced silence after each ambient play, as used by scheduleAmbient.
	 */
	private static final int AMBIENT_INTERVAL = 80;
	/**
	 * Volumes above 1.0 make the sound carry farther rather than play louder up close.
	 */
	private static final float VOLUME = 2.5F;

	private static final float UNDERZEALOT_VOLUME = 1.0F;

	/**
	 * Horizontal blocks walked on the ground per footstep.
	 */
	private static final double STEP_DISTANCE = 2.1D;

	/**
	 * Keyed by player UUID and shared by every tick method here. Each player should therefore go
	 * through only one of them per tick. A second call in the same tick advances the ambient
	 * counter twice and measures zero movement for steps. State also carries over into a new morph
	 * until stop runs.
	 */
	private static final Map<UUID, Integer> AMBIENT_TIME = new ConcurrentHashMap<>();
	private static final Map<UUID, Double> STEP_DISTANCE_ACC = new ConcurrentHashMap<>();
	private static final Map<UUID, Vec3> LAST_POS = new ConcurrentHashMap<>();

	private MorphSounds() {
	}

	/**
	 * Per tick entry point. Plays the ambient growl and a footstep each time the
	 * player has walked far enough on the ground.
	 */
	public static void tick(ServerPlayer player) {
		RandomSource random = player.m_217043_();
		UUID uuid = player.m_20148_();
		if (scheduleAmbient(uuid, random)) {
			playGrowl(player, random);
		}

		// Horizontal movement since last tick. A jump of five blocks or more in a
		// single tick is treated as a teleport, not travel, and resets the step
		// accumulator instead of adding to it.
		Vec3 last = LAST_POS.get(uuid);
		double cx = player.m_20185_();
		double cz = player.m_20189_();
		// Only X and Z count, so falling or climbing never adds footsteps. Going from (0, 0) to
		// (3, 4) gives 5.0, already enough to be taken as a teleport below.
		double moved = last == null ? 0.0D : Math.sqrt((cx - last.f_82479_) * (cx - last.f_82479_) + (cz - last.f_82481_) * (cz - last.f_82481_));
        // Y is stored as 0 because only X and Z are ever read back.
        LAST_POS.put(uuid, new Vec3(cx, 0.0D, cz));
		// While airborne the accumulator is kept but not added to. Distance walked before a jump
		// therefore still counts toward the first step after landing.
		double acc = STEP_DISTANCE_ACC.getOrDefault(uuid, 0.0D);
		if (moved >= 5.0D) {
			acc = 0.0D;
		} else if (player.m_20096_() && moved > 0.0001D) {
			// Reached only on the ground and for moves above 0.0001. Rounding jitter while
			// standing still never builds up a step.
			acc += moved;
			if (acc >= STEP_DISTANCE) {
				// Resetting to 0 instead of subtracting drops the overshoot. At 0.25 blocks per
				// tick, eight ticks reach 2.0 and the ninth reaches 2.25, which sounds a step and
				// discards the extra 0.15. The next step again needs nine ticks.
				acc = 0.0D;
				// The null first argument leaves no player out, so the morphed player hears the
				// sound as well as those nearby.
				player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
						ACSoundRegistry.FORSAKEN_STEP.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
			}
		}
		STEP_DISTANCE_ACC.put(uuid, acc);
	}

	/**
	 * Underzealot ambient, the scheduled idle voice, nothing while buried or taking
	 * part in a ritual.
	 */
	public static void tickUnderzealot(ServerPlayer player) {
		RandomSource random = player.m_217043_();
		UUID uuid = player.m_20148_();
		// Returning before scheduleAmbient freezes the ambient counter while buried or in a
		// ritual. It resumes where it stopped, unlike tickCorrodent, where the counter keeps
		// advancing.
		if (MorphBurrow.isBuried(uuid) || MorphRitual.isRitualParticipant(uuid)) {
			return;
		}
		if (scheduleAmbient(uuid, random)) {
			// Two independent floats in [0, 1) give a pitch between 0.8 and 1.2, most often near
			// 1.0.
			float pitch = 1.0F + (random.m_188501_() - random.m_188501_()) * 0.2F;
			player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					ACSoundRegistry.UNDERZEALOT_IDLE.get(), SoundSource.HOSTILE, UNDERZEALOT_VOLUME, pitch);
		}
	}

	/**
	 * Watcher ambient, the mob's own idle voice on the shared ambient schedule.
	 */
	public static void tickWatcher(ServerPlayer player) {
		RandomSource random = player.m_217043_();
		UUID uuid = player.m_20148_();
		if (scheduleAmbient(uuid, random)) {
			float pitch = 1.0F + (random.m_188501_() - random.m_188501_()) * 0.2F;
			player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					ACSoundRegistry.WATCHER_IDLE.get(), SoundSource.HOSTILE, 1.0F, pitch);
		}
	}

	/**
	 * Corrodent ambient, scheduled idle chirp, silent while digging.
	 */
	public static void tickCorrodent(ServerPlayer player) {
		RandomSource random = player.m_217043_();
		UUID uuid = player.m_20148_();
		boolean due = scheduleAmbient(uuid, random);
		// The schedule still advances while digging, but no chirp is played.
		if (due && !CorrodentAbilities.isDigging(uuid)) {
			float pitch = 1.0F + (random.m_188501_() - random.m_188501_()) * 0.2F;
			player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					ACSoundRegistry.CORRODENT_IDLE.get(), SoundSource.HOSTILE, 1.0F, pitch);
		}
	}

	/**
	 * True while the player, or the root vehicle it rides, is not on the ground.
	 */
	public static boolean isAirborne(Player player) {
		Entity onWhat = player.m_20159_() ? player.m_20201_() : player;
		return !onWhat.m_20096_();
	}

	private static final Map<UUID, Integer> GLOOMOTH_FLAP_TIME = new ConcurrentHashMap<>();
	private static final float GLOOMOTH_FLAP_VOLUME = 0.7F;

	/**
	 * Gloomoth wing flap at short random intervals while alive and airborne.
	 */
	public static void tickGloomoth(ServerPlayer player) {
		UUID uuid = player.m_20148_();
		// The countdown runs every tick, also on the ground, so it is usually at or below zero on
		// takeoff. The first flap then plays at once.
		int flapTime = GLOOMOTH_FLAP_TIME.getOrDefault(uuid, 0) - 1;
		if (isAirborne(player) && player.m_6084_() && flapTime <= 0) {
			// The flap plays when the countdown reaches 0, so nextInt(10) giving 0 to 9 puts 8 to
			// 17 ticks between flaps.
			flapTime = 8 + player.m_217043_().m_188503_(10);
			player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					ACSoundRegistry.GLOOMOTH_FLAP.get(), SoundSource.HOSTILE, GLOOMOTH_FLAP_VOLUME, 1.0F);
		}
		GLOOMOTH_FLAP_TIME.put(uuid, flapTime);
	}

	private static final Map<UUID, Integer> VESPER_FLY_TIME = new ConcurrentHashMap<>();
	private static final int VESPER_HANGING_INTERVAL = 80;
	private static final int VESPER_INTERVAL = 140;
	private static final float GUM_WORM_VOLUME = 3.0F;
	private static final int GUMMY_BEAR_SLEEP_INTERVAL = 45;
	private static final float GUMMY_BEAR_STEP_VOLUME = 0.3F;
	private static final float CANDICORN_STEP_VOLUME = 0.15F;
	private static final float CANDICORN_GALLOP_VOLUME = 0.2F;
	private static final int TELETOR_FLOAT_INTERVAL = 30;

	/** Vesper ambient, the quiet idle while hanging, the normal idle otherwise, plus wing flaps in flight. */
	public static void tickVesper(ServerPlayer player, boolean hanging) {
		RandomSource random = player.m_217043_();
		UUID uuid = player.m_20148_();
		// The interval only sets the silence after a play. Switching between hanging and flying
		// does not change a countdown already running.
		if (scheduleAmbient(uuid, random, hanging ? VESPER_HANGING_INTERVAL : VESPER_INTERVAL)) {
			float pitch = 1.0F + (random.m_188501_() - random.m_188501_()) * 0.2F;
			player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					hanging ? ACSoundRegistry.VESPER_QUIET_IDLE.get() : ACSoundRegistry.VESPER_IDLE.get(),
					SoundSource.HOSTILE, 1.0F, pitch);
		}
		boolean flying = isAirborne(player) && !hanging;
		if (flying) {
			int timeFlying = VESPER_FLY_TIME.getOrDefault(uuid, 0) + 1;
			VESPER_FLY_TIME.put(uuid, timeFlying);
			// A flap plays on every tenth consecutive airborne tick, the first after ten ticks in
			// the air.
			if (timeFlying % 10 == 0) {
				player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
						ACSoundRegistry.VESPER_FLAP.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
			}
		} else {
			// Dropping the count on landing or hanging makes the next flight start again from
			// zero.
			VESPER_FLY_TIME.remove(uuid);
		}
	}

	/** Gum Worm ambient, scheduled idle, silent while digging. */
	public static void tickGumWorm(ServerPlayer player, boolean digging) {
		RandomSource random = player.m_217043_();
		UUID uuid = player.m_20148_();
		// As in tickCorrodent, the schedule advances while digging, so an idle that falls due then
		// is lost rather than deferred.
		boolean due = scheduleAmbient(uuid, random);
		if (due && !digging) {
			float pitch = 1.0F + (random.m_188501_() - random.m_188501_()) * 0.2F;
			player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					ACSoundRegistry.GUM_WORM_IDLE.get(), SoundSource.HOSTILE, GUM_WORM_VOLUME, pitch);
		}
	}

	/** Licowitch ambient, the mob's idle voice on the shared ambient schedule. */
	public static void tickLicowitch(ServerPlayer player) {
		RandomSource random = player.m_217043_();
		UUID uuid = player.m_20148_();
		if (scheduleAmbient(uuid, random)) {
			float pitch = 1.0F + (random.m_188501_() - random.m_188501_()) * 0.2F;
			player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					ACSoundRegistry.LICOWITCH_IDLE.get(), SoundSource.HOSTILE, 1.0F, pitch);
		}
	}

	/** Caniac ambient, the mob's idle voice on the shared ambient schedule. */
	public static void tickCaniac(ServerPlayer player) {
		RandomSource random = player.m_217043_();
		UUID uuid = player.m_20148_();
		if (scheduleAmbient(uuid, random)) {
			float pitch = 1.0F + (random.m_188501_() - random.m_188501_()) * 0.2F;
			player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					ACSoundRegistry.CANIAC_IDLE.get(), SoundSource.HOSTILE, 1.0F, pitch);
		}
	}

	/** Gummy Bear ambient, the idle while awake, the snore asleep, plus soft bear steps. */
	public static void tickGummyBear(ServerPlayer player, boolean sleeping) {
		RandomSource random = player.m_217043_();
		UUID uuid = player.m_20148_();
		// Sleeping shortens only the silence that follows each play, 45 ticks instead of 80.
		if (scheduleAmbient(uuid, random, sleeping ? GUMMY_BEAR_SLEEP_INTERVAL : AMBIENT_INTERVAL)) {
			float pitch = 1.0F + (random.m_188501_() - random.m_188501_()) * 0.2F;
			player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					sleeping ? ACSoundRegistry.GUMMY_BEAR_SNORE.get() : ACSoundRegistry.GUMMY_BEAR_IDLE.get(),
					SoundSource.NEUTRAL, 1.0F, pitch);
		}
		Vec3 last = LAST_POS.get(uuid);
		double cx = player.m_20185_();
		double cz = player.m_20189_();
		double moved = last == null ? 0.0D : Math.sqrt((cx - last.f_82479_) * (cx - last.f_82479_) + (cz - last.f_82481_) * (cz - last.f_82481_));
        LAST_POS.put(uuid, new Vec3(cx, 0.0D, cz));
		double acc = STEP_DISTANCE_ACC.getOrDefault(uuid, 0.0D);
		if (moved >= 5.0D) {
			acc = 0.0D;
		} else if (player.m_20096_() && moved > 0.0001D) {
			acc += moved;
			if (acc >= STEP_DISTANCE) {
				acc = 0.0D;
				float pitch = 1.0F + (random.m_188501_() - random.m_188501_()) * 0.2F;
				player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
						ACSoundRegistry.GUMMY_BEAR_STEP.get(), SoundSource.NEUTRAL, GUMMY_BEAR_STEP_VOLUME, pitch);
			}
		}
		STEP_DISTANCE_ACC.put(uuid, acc);
	}

	/** Gingerbread Man ambient, the mob's idle voice on the shared ambient schedule. */
	public static void tickGingerbreadMan(ServerPlayer player) {
		RandomSource random = player.m_217043_();
		UUID uuid = player.m_20148_();
		if (scheduleAmbient(uuid, random)) {
			float pitch = 1.0F + (random.m_188501_() - random.m_188501_()) * 0.2F;
			player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					ACSoundRegistry.GINGERBREAD_MAN_IDLE.get(), SoundSource.HOSTILE, 1.0F, pitch);
		}
	}

	/**
	 * Candicorn ambient plus step sounds while walking and gallop sounds while
	 * sprinting. No steps while riding another player.
	 */
	public static void tickCandicorn(ServerPlayer player) {
		RandomSource random = player.m_217043_();
		UUID uuid = player.m_20148_();
		if (scheduleAmbient(uuid, random)) {
			float pitch = 1.0F + (random.m_188501_() - random.m_188501_()) * 0.2F;
			player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					ACSoundRegistry.CANDICORN_IDLE.get(), SoundSource.HOSTILE, 1.0F, pitch);
		}
		// Only the direct vehicle is checked. While riding a player, the stored position stays
		// current and the accumulator stays at zero. The ride then produces no hoof sounds and
		// adds no distance toward a step after dismounting.
		if (player.m_20202_() instanceof Player) {
			LAST_POS.put(uuid, new Vec3(player.m_20185_(), 0.0D, player.m_20189_()));
			STEP_DISTANCE_ACC.put(uuid, 0.0D);
			return;
		}
		Vec3 last = LAST_POS.get(uuid);
		double cx = player.m_20185_();
		double cz = player.m_20189_();
		double moved = last == null ? 0.0D : Math.sqrt((cx - last.f_82479_) * (cx - last.f_82479_) + (cz - last.f_82481_) * (cz - last.f_82481_));
        LAST_POS.put(uuid, new Vec3(cx, 0.0D, cz));
		double acc = STEP_DISTANCE_ACC.getOrDefault(uuid, 0.0D);
		if (moved >= 5.0D) {
			acc = 0.0D;
		} else if (player.m_20096_() && moved > 0.0001D) {
			acc += moved;
			if (acc >= STEP_DISTANCE) {
				acc = 0.0D;
				// The sprint state at the moment the threshold is crossed decides between gallop
				// and plain step.
				boolean gallop = player.m_20142_();
				player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
						gallop ? ACSoundRegistry.CANDICORN_GALLOP.get() : ACSoundRegistry.CANDICORN_STEP.get(),
						SoundSource.HOSTILE, gallop ? CANDICORN_GALLOP_VOLUME : CANDICORN_STEP_VOLUME, 1.0F);
			}
		}
		STEP_DISTANCE_ACC.put(uuid, acc);
	}

	/** Notor ambient, scheduled idle. */
	public static void tickNotor(ServerPlayer player) {
		RandomSource random = player.m_217043_();
		UUID uuid = player.m_20148_();
		if (scheduleAmbient(uuid, random)) {
			float pitch = 1.0F + (random.m_188501_() - random.m_188501_()) * 0.2F;
			player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					ACSoundRegistry.NOTOR_IDLE.get(), SoundSource.HOSTILE, 1.0F, pitch);
		}
	}

	private static final Map<UUID, Integer> TELETOR_FLOAT_TIME = new ConcurrentHashMap<>();

	/** Teletor ambient, scheduled idle plus the float sound every 30 ticks. */
	public static void tickTeletor(ServerPlayer player) {
		RandomSource random = player.m_217043_();
		UUID uuid = player.m_20148_();
		if (scheduleAmbient(uuid, random)) {
			float pitch = 1.0F + (random.m_188501_() - random.m_188501_()) * 0.2F;
			player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					ACSoundRegistry.TELETOR_IDLE.get(), SoundSource.HOSTILE, 1.0F, pitch);
		}
		// With no entry this reads -1, so the float sound plays on the first call. After that it
		// plays once every 30 ticks, independent of the idle schedule.
		int floatTime = TELETOR_FLOAT_TIME.getOrDefault(uuid, 0) - 1;
		if (floatTime <= 0) {
			floatTime = TELETOR_FLOAT_INTERVAL;
			player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					ACSoundRegistry.TELETOR_FLOAT.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
		}
		TELETOR_FLOAT_TIME.put(uuid, floatTime);
	}

	private static final int MAGNETRON_ROLL_INTERVAL = 21;
	// Horizontal distance per tick above which the unformed magnetron counts as rolling
	private static final double MAGNETRON_MOVE_SPEED = 0.01D;
	private static final double MAGNETRON_STEP_DISTANCE = 2.1D;
	private static final Map<UUID, Integer> MAGNETRON_ROLL_TIME = new ConcurrentHashMap<>();

	/**
	 * Magnetron ambient and motion sounds: scheduled idle, a roll sound while moving
	 * unformed, and step sounds while formed.
	 */
	public static void tickMagnetron(ServerPlayer player, boolean formed) {
		RandomSource random = player.m_217043_();
		UUID uuid = player.m_20148_();
		if (scheduleAmbient(uuid, random)) {
			float pitch = 1.0F + (random.m_188501_() - random.m_188501_()) * 0.2F;
			player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					ACSoundRegistry.MAGNETRON_IDLE.get(), SoundSource.HOSTILE, 1.0F, pitch);
		}
		Vec3 last = LAST_POS.get(uuid);
		double cx = player.m_20185_();
		double cz = player.m_20189_();
		double moved = last == null ? 0.0D : Math.sqrt((cx - last.f_82479_) * (cx - last.f_82479_) + (cz - last.f_82481_) * (cz - last.f_82481_));
		// The position is stored before the formed check. Switching form therefore never turns the
		// distance since an older position into one large move.
		LAST_POS.put(uuid, new Vec3(cx, 0.0D, cz));
		if (!formed) {
			// Moves of 5 or more count as teleports, as in the step logic, and reset the roll
			// timer. Being on the ground is not required for rolling.
			if (moved > MAGNETRON_MOVE_SPEED && moved < 5.0D) {
				int timer = MAGNETRON_ROLL_TIME.getOrDefault(uuid, 0) + 1;
				// The timer must pass 20, so the roll sounds on the 21st consecutive moving tick
				// and then every 21 ticks while rolling. Any tick below the speed threshold
				// restarts the count.
				if (timer > 20) {
					player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(),
							player.m_20189_(), ACSoundRegistry.MAGNETRON_ROLL.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
					timer = 0;
				}
				MAGNETRON_ROLL_TIME.put(uuid, timer);
			} else {
				MAGNETRON_ROLL_TIME.put(uuid, 0);
			}
			// Clearing the accumulator while unformed makes the first formed step need the full
			// 2.1 blocks.
			STEP_DISTANCE_ACC.put(uuid, 0.0D);
			return;
		}
		double acc = STEP_DISTANCE_ACC.getOrDefault(uuid, 0.0D);
		if (moved >= 5.0D) {
			acc = 0.0D;
		} else if (player.m_20096_() && moved > 0.0001D) {
			acc += moved;
			if (acc >= MAGNETRON_STEP_DISTANCE) {
				acc = 0.0D;
				player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
						ACSoundRegistry.MAGNETRON_STEP.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
			}
		}
		STEP_DISTANCE_ACC.put(uuid, acc);
	}

	/** Brainiac ambient, scheduled idle plus step sounds. */
	public static void tickBrainiac(ServerPlayer player) {
		tickIdleAndSteps(player, ACSoundRegistry.BRAINIAC_IDLE.get(), ACSoundRegistry.BRAINIAC_STEP.get());
	}

	/** Nucleeper ambient idle and step sounds; no idle while the fuse is lit. */
	public static void tickNucleeper(ServerPlayer player) {
		// While the fuse is lit the ambient schedule keeps advancing, but its result
		// is ignored so no idle sound plays; steps still play.
		if (NucleeperAbilities.isFuseLit(player.m_20148_())) {
			scheduleAmbient(player.m_20148_(), player.m_217043_());
			tickStepsOnly(player, ACSoundRegistry.NUCLEEPER_STEP.get());
			return;
		}
		tickIdleAndSteps(player, ACSoundRegistry.NUCLEEPER_IDLE.get(), ACSoundRegistry.NUCLEEPER_STEP.get());
	}

	/** Gammaroach ambient, scheduled idle plus step sounds. */
	public static void tickGammaroach(ServerPlayer player) {
		tickIdleAndSteps(player, ACSoundRegistry.GAMMAROACH_IDLE.get(), ACSoundRegistry.GAMMAROACH_STEP.get());
	}

	/** Tremorsaurus ambient idle. */
	public static void tickTremorsaurus(ServerPlayer player) {
		tickIdleOnly(player, ACSoundRegistry.TREMORSAURUS_IDLE.get());
	}

	/** Grottoceratops ambient idle and step sounds. */
	public static void tickGrottoceratops(ServerPlayer player) {
		tickIdleAndSteps(player, ACSoundRegistry.GROTTOCERATOPS_IDLE.get(),
				ACSoundRegistry.GROTTOCERATOPS_STEP.get());
	}

	/** Vallumraptor ambient, played through VallumraptorAbilities on the shared schedule. */
	public static void tickVallumraptor(ServerPlayer player) {
		if (scheduleAmbient(player.m_20148_(), player.m_217043_())) {
			VallumraptorAbilities.playAmbient(player);
		}
	}

	/** Raycat ambient idle. */
	public static void tickRaycat(ServerPlayer player) {
		RandomSource random = player.m_217043_();
		UUID uuid = player.m_20148_();
		if (scheduleAmbient(uuid, random)) {
			float pitch = 1.0F + (random.m_188501_() - random.m_188501_()) * 0.2F;
			player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					ACSoundRegistry.RAYCAT_IDLE.get(), SoundSource.NEUTRAL, 1.0F, pitch);
		}
	}

	/** Tremorzilla ambient, delegated to TremorzillaAbilities on the shared schedule. */
	public static void tickTremorzilla(ServerPlayer player) {
		RandomSource random = player.m_217043_();
		UUID uuid = player.m_20148_();
		if (scheduleAmbient(uuid, random)) {
			TremorzillaAbilities.tryAmbientSpeak(player);
		}
	}

	/** Luxtructosaurus ambient, delegated to LuxtructosaurusAbilities on the shared schedule. */
	public static void tickLuxtructosaurus(ServerPlayer player) {
		RandomSource random = player.m_217043_();
		UUID uuid = player.m_20148_();
		if (scheduleAmbient(uuid, random)) {
			LuxtructosaurusAbilities.tryAmbientSpeak(player);
		}
	}

	/** Atlatitan ambient, delegated to AtlatitanAbilities on the shared schedule. */
	public static void tickAtlatitan(ServerPlayer player) {
		if (scheduleAmbient(player.m_20148_(), player.m_217043_())) {
			AtlatitanAbilities.tryAmbientSpeak(player);
		}
	}

	/** Relicheirus ambient, delegated to RelicheirusAbilities, plus step sounds. */
	public static void tickRelicheirus(ServerPlayer player) {
		if (scheduleAmbient(player.m_20148_(), player.m_217043_())) {
			RelicheirusAbilities.tryAmbientSpeak(player);
		}
		tickStepsOnly(player, ACSoundRegistry.RELICHEIRUS_STEP.get());
	}

	/** Subterranodon ambient idle. */
	public static void tickSubterranodon(ServerPlayer player) {
		tickIdleOnly(player, ACSoundRegistry.SUBTERRANODON_IDLE.get());
	}

	/** Golden Frog ambient croak, paired with GoldenFrogAbilities.croak. */
	public static void tickGoldenFrog(ServerPlayer player) {
		RandomSource random = player.m_217043_();
		if (scheduleAmbient(player.m_20148_(), random)) {
			float pitch = 1.0F + (random.m_188501_() - random.m_188501_()) * 0.2F;
			player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					SoundEvents.f_215690_, SoundSource.NEUTRAL, 1.0F, pitch);
			// The croak runs only on ticks when the ambient fires, together with the sound above.
			GoldenFrogAbilities.croak(player);
		}
	}

	/** Shared scheduled idle voice plus distance based footsteps. */
	private static void tickIdleAndSteps(ServerPlayer player, SoundEvent idle, SoundEvent step) {
		RandomSource random = player.m_217043_();
		UUID uuid = player.m_20148_();
		if (scheduleAmbient(uuid, random)) {
			float pitch = 1.0F + (random.m_188501_() - random.m_188501_()) * 0.2F;
			player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					idle, SoundSource.HOSTILE, 1.0F, pitch);
		}
		tickStepsOnly(player, step);
	}

	private static void tickIdleOnly(ServerPlayer player, SoundEvent idle) {
		RandomSource random = player.m_217043_();
		if (scheduleAmbient(player.m_20148_(), random)) {
			float pitch = 1.0F + (random.m_188501_() - random.m_188501_()) * 0.2F;
			player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					idle, SoundSource.HOSTILE, 1.0F, pitch);
		}
	}

	/**
	 * These are the same step rules as tick and share LAST_POS and STEP_DISTANCE_ACC with every
	 * other step path here.
	 */
	private static void tickStepsOnly(ServerPlayer player, SoundEvent step) {
		UUID uuid = player.m_20148_();
		Vec3 last = LAST_POS.get(uuid);
		double cx = player.m_20185_();
		double cz = player.m_20189_();
		double moved = last == null ? 0.0D : Math.sqrt((cx - last.f_82479_) * (cx - last.f_82479_) + (cz - last.f_82481_) * (cz - last.f_82481_));
		LAST_POS.put(uuid, new Vec3(cx, 0.0D, cz));
		double acc = STEP_DISTANCE_ACC.getOrDefault(uuid, 0.0D);
		if (moved >= 5.0D) {
			acc = 0.0D;
		} else if (player.m_20096_() && moved > 0.0001D) {
			acc += moved;
			if (acc >= STEP_DISTANCE) {
				acc = 0.0D;
				player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
						step, SoundSource.HOSTILE, 1.0F, 1.0F);
			}
		}
		STEP_DISTANCE_ACC.put(uuid, acc);
	}

	/** Sea Pig ambient idle. */
	public static void tickSeaPig(ServerPlayer player) {
		RandomSource random = player.m_217043_();
		UUID uuid = player.m_20148_();
		if (scheduleAmbient(uuid, random)) {
			float pitch = 1.0F + (random.m_188501_() - random.m_188501_()) * 0.2F;
			player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					ACSoundRegistry.SEA_PIG_IDLE.get(), SoundSource.NEUTRAL, 1.0F, pitch);
		}
	}

	/** Gossamer Worm ambient idle. */
	public static void tickGossamerWorm(ServerPlayer player) {
		RandomSource random = player.m_217043_();
		UUID uuid = player.m_20148_();
		if (scheduleAmbient(uuid, random)) {
			float pitch = 1.0F + (random.m_188501_() - random.m_188501_()) * 0.2F;
			player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					ACSoundRegistry.GOSSAMER_WORM_IDLE.get(), SoundSource.NEUTRAL, 1.0F, pitch);
		}
	}

	/** Mine Guardian ambient idle, the water idle in water and the land idle otherwise. */
	public static void tickMineGuardian(ServerPlayer player) {
		RandomSource random = player.m_217043_();
		UUID uuid = player.m_20148_();
		if (scheduleAmbient(uuid, random)) {
			float pitch = 1.0F + (random.m_188501_() - random.m_188501_()) * 0.2F;
			player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					player.m_20072_() ? ACSoundRegistry.MINE_GUARDIAN_IDLE.get()
							: ACSoundRegistry.MINE_GUARDIAN_LAND_IDLE.get(),
					SoundSource.HOSTILE, 1.0F, pitch);
		}
	}

	/** Hullbreaker ambient idle, the water idle in water and the land idle otherwise. */
	public static void tickHullbreaker(ServerPlayer player) {
		RandomSource random = player.m_217043_();
		UUID uuid = player.m_20148_();
		if (scheduleAmbient(uuid, random)) {
			float pitch = 1.0F + (random.m_188501_() - random.m_188501_()) * 0.2F;
			player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					player.m_20072_() ? ACSoundRegistry.HULLBREAKER_IDLE.get()
							: ACSoundRegistry.HULLBREAKER_LAND_IDLE.get(),
					SoundSource.NEUTRAL, 3.0F, pitch);
		}
	}

	/** Deep One ambient idle, chosen by the given morph type (knight, mage or plain Deep One). */
	public static void tickDeepOne(ServerPlayer player, MorphType type) {
		RandomSource random = player.m_217043_();
		UUID uuid = player.m_20148_();
		if (scheduleAmbient(uuid, random)) {
			float pitch = 1.0F + (random.m_188501_() - random.m_188501_()) * 0.2F;
			SoundEvent idle;
			// Any type other than knight or mage, including null, gets the plain Deep One idle.
			if (type == MorphType.DEEP_ONE_KNIGHT) {
				idle = ACSoundRegistry.DEEP_ONE_KNIGHT_IDLE.get();
			} else if (type == MorphType.DEEP_ONE_MAGE) {
				idle = ACSoundRegistry.DEEP_ONE_MAGE_IDLE.get();
			} else {
				idle = ACSoundRegistry.DEEP_ONE_IDLE.get();
			}
			player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					idle, SoundSource.HOSTILE, 1.0F, pitch);
		}
	}

	private static boolean scheduleAmbient(UUID uuid, RandomSource random) {
		return scheduleAmbient(uuid, random, AMBIENT_INTERVAL);
	}

	/**
	 * Rolls the per tick chance, which grows as the counter climbs; after a play the
	 * counter restarts at -interval. Returns true to play an ambient now.
	 */
    private static boolean scheduleAmbient(UUID uuid, RandomSource random, int interval) {
		// A player with no entry starts at 0, so the very first call never plays.
		int time = AMBIENT_TIME.getOrDefault(uuid, 0);
		// The chance this tick is time in 1000, so there is none until time is positive. It
		// becomes certain at 1000, since nextInt(1000) never returns 1000. The longest wait after
		// a play is therefore from -interval up to 1000, at most 1081 ticks for the default 80.
		boolean play = random.m_188503_(1000) < time;
		time += 1;
		if (play) {
			// Restarting below zero forces a silent spell after every play. With interval 80, the
			// next 81 calls read -80 to 0 and cannot play. Only the 82nd, reading 1, has any
			// chance.
			time = -interval;
		}
		AMBIENT_TIME.put(uuid, time);
		return play;
	}

	private static void playGrowl(ServerPlayer player, RandomSource random) {
		float pitch = 1.0F + (random.m_188501_() - random.m_188501_()) * 0.2F;
		player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				ACSoundRegistry.FORSAKEN_IDLE.get(), SoundSource.HOSTILE, VOLUME, pitch);
	}

	/** Clears all cached sound state for the player. */
    public static void stop(UUID player) {
        // Apart from the landing branch in tickVesper, entries leave these static maps only here.
        // Without this call a player's entries remain and carry into the next morph.
        AMBIENT_TIME.remove(player);
        STEP_DISTANCE_ACC.remove(player);
        LAST_POS.remove(player);
        GLOOMOTH_FLAP_TIME.remove(player);
        VESPER_FLY_TIME.remove(player);
        MAGNETRON_ROLL_TIME.remove(player);
        TELETOR_FLOAT_TIME.remove(player);
    }
}
