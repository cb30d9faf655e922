package com.talmetix.acmorph.client;
import com.github.alexmodguy.alexscaves.server.entity.living.ForsakenEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.UnderzealotEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.WatcherEntity;
import com.github.alexmodguy.alexscaves.server.potion.ACEffectRegistry;
import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import com.talmetix.acmorph.AlexsCavesMorph;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

/**
 * Client-side morph data: per-player animation state for the Forsaken, Underzealot and
 * Watcher morphs, the screen-shake and sonic timing helpers, and the reflective access
 * used to drive their animation fields.
 */
public final class ClientMorphData
{

	// ── abilities ──────────────────────────────────────────────────────────
	/** Per-player active Forsaken ability [code, tick]. */
	private static final Map<UUID, int[]> ABILITIES = new ConcurrentHashMap<>();

	/**
	 * Per-player grab value, cleared when that player's ability animation ends.
	 */
	private static final Map<UUID, Integer> GRABBED = new ConcurrentHashMap<>();

	/**
	 * Players whose darkness flag is set; updateDarkness eases the dummy toward 5 while a player
	 * is in this set.
	 */
	private static final Set<UUID> DARKNESS_ACTIVE = ConcurrentHashMap.newKeySet();

	private static final Set<UUID> STUNNED = ConcurrentHashMap.newKeySet();

	/**
	 * Players whose Underzealot burrow is active; the buried progress targets 20 while a player is
	 * in this set.
	 */
	private static final Set<UUID> BURROWED = ConcurrentHashMap.newKeySet();

	/** Maps an ability code to its Forsaken animation. */
	private static Animation animationFor(int code)
	{
		// Codes outside 1..8, including 0, fall back to RIGHT_SLASH.
		return switch (code)
		{
			case 1 -> ForsakenEntity.ANIMATION_LEFT_SLASH;

			case 2 -> ForsakenEntity.ANIMATION_BITE;

			case 3 -> ForsakenEntity.ANIMATION_GROUND_SMASH;

			case 4 -> ForsakenEntity.ANIMATION_LEFT_PICKUP;

			case 5 -> ForsakenEntity.ANIMATION_RIGHT_PICKUP;

			case 6 -> ForsakenEntity.ANIMATION_SONIC_BLAST;

			case 7 -> ForsakenEntity.ANIMATION_SONIC_ATTACK;

			case 8 -> ForsakenEntity.ANIMATION_SUMMON;

			default -> ForsakenEntity.ANIMATION_RIGHT_SLASH;
		};
	}

	/** Client-side screen shake magnitude for this player's current ability. */
	public static float abilityScreenShake(UUID id)
	{
		int[] ability = ABILITIES.get(id);
		if (ability == null)
		{
			return 0f;
		}
		return switch (ability[0])
		{
			// The ground smash shakes fully on ticks 10 to 15, and the sonic abilities on ticks 10
			// to 30.
			case 3 -> shakeCurve(ability[1], 10, 15); // GROUND_SMASH
			case 6, 7 -> shakeCurve(ability[1], 10, 30); // SONIC
			default -> 0f;
		};
	}

	/**
	 * Full shake (1) from start to end inclusive, then three fade ticks. With end 15: tick 16
	 * gives 0.66, tick 17 gives 0.32, tick 18 would go to -0.02 and is clamped to 0, and later
	 * ticks give 0.
	 */
	private static float shakeCurve(int tick, int start, int end)
	{
		if (tick >= start && tick <= end)
		{
			return 1f;
		}
		if (tick > end && tick <= end + 3)
		{
			return Math.max(0f, 1f - (0.34f * (tick - end)));
		}
		return 0f;
	}

	/** True on the ground-smash tick that spawns debris. */
	public static boolean isGroundSmashDebrisTick(UUID id)
	{
		int[] ability = ABILITIES.get(id);
		// Matches only one tick, because the ability tick advances by exactly 1 per advanceAbility
		// call.
		return ability != null && ability[0] == 3 && ability[1] == 12;
	}

	/** True on ticks where the sonic wave fires (every 4 ticks in the active window). */
	public static boolean isSonicWaveTick(UUID id)
	{
		int[] ability = ABILITIES.get(id);
		// Only the two sonic codes fire waves.
		if (ability == null || (ability[0] != 6 && ability[0] != 7))
		{
			return false;
		}
		int tick = ability[1];
		// With the tick advanced once per call, the matching ticks are 12, 16, 20, 24 and 28,
		// which gives five waves. Ticks 10 and 30 are in range but not multiples of 4.
		return tick >= 10 && tick <= 30 && (tick % 4 == 0);
	}

	/** SONIC_BLAST specifically, as opposed to SONIC_ATTACK. */
	public static boolean isSonicBlast(UUID id)
	{
		int[] ability = ABILITIES.get(id);
		return ability != null && ability[0] == 6;
	}

	/** True while the player is casting SUMMON. */
	public static boolean isForsakenRising(UUID id)
	{
		int[] ability = ABILITIES.get(id);
		return ability != null && ability[0] == 8;
	}

	// ── darkness ───────────────────────────────────────────────────────────
	/** Drives the Forsaken darkness-ability visual for one player. */
	public static void setDarkness(UUID player, boolean active)
	{
		if (active)
		{
			DARKNESS_ACTIVE.add(player);
		}
		else
		{
			DARKNESS_ACTIVE.remove(player);
		}
	}

	// ── stunned ────────────────────────────────────────────────────────────
	/** Sets or clears a player's stun; clearing also removes the local STUNNED effect. */
	public static void setStunned(UUID player, boolean stunned)
	{
		if (stunned)
		{
			STUNNED.add(player);
		}
		else
		{
			STUNNED.remove(player);
			ClientLevel lvl = Minecraft.m_91087_().f_91073_;
			// No level loaded means there is no entity to strip the effect from, and only the set
			// entry is cleared.
			Player ent = lvl == null ? null : lvl.m_46003_(player);
			if (ent != null)
			{
				ent.m_21195_(ACEffectRegistry.STUNNED.get());
			}
		}
	}

	// ── radiation glow ─────────────────────────────────────────────────────
	/** Radiation visual: [amplifier, durationTicks]. */
	private static final Map<UUID, int[]> RADIATION = new ConcurrentHashMap<>();

	/** Sets (amplifier >= 0) or clears (amplifier < 0) a player's radiation visual. */
	public static void setRadiationGlow(UUID id, int amplifier, int duration)
	{
		if (amplifier < 0)
		{
			// A negative amplifier clears the entry, so the next reconcile removes the local
			// effect.
			RADIATION.remove(id);
		}
		else
		{
			RADIATION.put(id, new int[]{amplifier, duration});
		}
	}

	/**
	 * Keeps a client-side IRRADIATED effect on another player in step with their tracked
	 * radiation state. The local player is skipped.
	 */
	public static void reconcileRadiationGlow(Player player)
	{
		if (player == Minecraft.m_91087_().f_91074_)
		{
			return;
		}
		MobEffect irradiated = ACEffectRegistry.IRRADIATED.get();
		int[] state = RADIATION.get(player.m_20148_());
		MobEffectInstance local = player.m_21124_(irradiated);
		// With no tracked state, any leftover local effect is removed, so the glow ends when the
		// tracked state is cleared.
		if (state == null)
		{
			if (local != null)
			{
				player.m_6234_(irradiated);
			}
			return;
		}
		// Refresh when missing, when the amplifier changed or when it is about to run out.
		if (local == null || local.m_19564_() != state[0]
				|| local.m_19557_() < 40)
		{
			// The duration is at least 100 ticks, and the refresh below 40 comes first. For
			// example, a tracked duration of 20 is applied as 100 and reapplied once fewer than 40
			// ticks remain. The three false flags keep it ambient-free, particle-free and
			// iconless.
			player.m_147215_(new MobEffectInstance(
					irradiated, Math.max(state[1], 100), state[0], false, false, false), null);
		}
	}

	/** True while a player is stunned. */
	public static boolean isStunned(UUID id)
	{
		return STUNNED.contains(id);
	}

	/** Puts the player's leap crouch or current ability animation on the Forsaken dummy. */
	public static void applyAbilityToDummy(UUID id, ForsakenEntity dummy)
	{
		if (dummy == null)
		{
			return;
		}
		// A crouch frame overrides any ability. The ability tick still advances in advanceAbility
		// while it is hidden, so the ability can end unseen behind the crouch.
		Integer crouchFrame = CHARGE_CROUCH.get(id);
		if (crouchFrame != null)
		{
			dummy.setAnimation(ForsakenEntity.ANIMATION_PREPARE_JUMP);
			dummy.setAnimationTick(crouchFrame);
			return;
		}
		int[] ability = ABILITIES.get(id);
		if (ability == null)
		{
			// Only this morph's ability or crouch animations are cleared, so other animations on
			// the dummy are left as they are.
			if (isAbilityAnimation(dummy.getAnimation())
					|| dummy.getAnimation() == ForsakenEntity.ANIMATION_PREPARE_JUMP)
			{
				dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
			}
			return;
		}
		dummy.setAnimation(animationFor(ability[0]));
		dummy.setAnimationTick(ability[1]);
	}

	/** Advances this player's ability animation by one client tick. */
	public static void advanceAbility(UUID id, ForsakenEntity dummy)
	{
		int[] ability = ABILITIES.get(id);
		if (ability == null)
		{
			return;
		}
		// The frame is applied before the tick is incremented, so frames 0 through the animation's
		// duration are each shown once. The entry is dropped when the tick reaches duration + 1.
		applyAbilityToDummy(id, dummy);
		// The array is mutated in place inside the map, so every reader of this entry sees the new
		// tick without a put.
		ability[1]++;
		if (ability[1] > animationFor(ability[0]).getDuration())
		{
			// GRABBED is cleared together with the ability. This is the only place shown that
			// removes its entry.
			ABILITIES.remove(id);
			GRABBED.remove(id);
			if (dummy != null && isAbilityAnimation(dummy.getAnimation()))
			{
				dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
			}
		}
	}

	private static boolean isAbilityAnimation(Animation animation)
	{
		return animation == ForsakenEntity.ANIMATION_LEFT_SLASH
				|| animation == ForsakenEntity.ANIMATION_RIGHT_SLASH
				|| animation == ForsakenEntity.ANIMATION_BITE
				|| animation == ForsakenEntity.ANIMATION_GROUND_SMASH
				|| animation == ForsakenEntity.ANIMATION_LEFT_PICKUP
				|| animation == ForsakenEntity.ANIMATION_RIGHT_PICKUP
				|| animation == ForsakenEntity.ANIMATION_SONIC_BLAST
				|| animation == ForsakenEntity.ANIMATION_SONIC_ATTACK
				|| animation == ForsakenEntity.ANIMATION_SUMMON;
	}

	// ── arm animation ──────────────────────────────────────────────────────
	private static Field raiseLeftArmField;

	private static Field prevRaiseLeftArmField;

	private static Field raiseRightArmField;

	private static Field prevRaiseRightArmField;

	private static boolean armFieldsResolved;

	private static void resolveArmFields()
	{
		if (armFieldsResolved)
		{
			return;
		}
		// Marked resolved before the lookup, so a failed lookup is logged once and never retried.
		// The fields then stay unusable for the rest of the session.
		armFieldsResolved = true;
		try
		{
			raiseLeftArmField = ForsakenEntity.class.getDeclaredField("raiseLeftArmProgress");
			prevRaiseLeftArmField = ForsakenEntity.class.getDeclaredField("prevRaiseLeftArmProgress");
			raiseRightArmField = ForsakenEntity.class.getDeclaredField("raiseRightArmProgress");
			prevRaiseRightArmField = ForsakenEntity.class.getDeclaredField("prevRaiseRightArmProgress");
			for (Field f : new Field[]{
					raiseLeftArmField,
					prevRaiseLeftArmField,
					raiseRightArmField,
					prevRaiseRightArmField
			})
			{
				f.setAccessible(true);
			}
		}
		catch (Throwable t)
		{
			AlexsCavesMorph.LOGGER.warn("Could not access Forsaken raised-arm fields; slash arm animation disabled.",
					t);
		}
	}

	/**
	 * Advances the dummy's raised-arm progress: an arm is raised for [LEFT/RIGHT]_SLASH
	 * and [LEFT/RIGHT]_PICKUP, both for GROUND_SMASH, and lowered otherwise.
	 */
	public static void updateRaisedArms(ForsakenEntity dummy)
	{
		resolveArmFields();
		// A null field means resolution failed, so arm animation is skipped for the session.
		if (raiseLeftArmField == null)
		{
			return;
		}
		try
		{
			float left = raiseLeftArmField.getFloat(dummy);
			float right = raiseRightArmField.getFloat(dummy);
			// The previous value is saved before the change, so prev and current always differ by
			// at most one step.
			prevRaiseLeftArmField.setFloat(dummy, left);
			prevRaiseRightArmField.setFloat(dummy, right);
			boolean raisingLeft = isRaisingArm(dummy, true);
			boolean raisingRight = isRaisingArm(dummy, false);
			// Progress is kept in 0..10 and moves 1 per call, so a full raise or drop takes 10
			// calls.
			if (raisingLeft && left < 10f)
			{
				left += 1f;
			}
			else if (!raisingLeft && left > 0f)
			{
				left -= 1f;
			}
			if (raisingRight && right < 10f)
			{
				right += 1f;
			}
			else if (!raisingRight && right > 0f)
			{
				right -= 1f;
			}
			raiseLeftArmField.setFloat(dummy, left);
			raiseRightArmField.setFloat(dummy, right);
		}
		catch (Throwable ignored)
		{
		}
	}

	private static boolean isRaisingArm(ForsakenEntity dummy, boolean left)
	{
		Animation anim = dummy.getAnimation();
		// Any playing animation, not only arm ones, lowers both arms during its last five ticks.
		// With a duration of 20, lowering starts at tick 16.
		if (anim != IAnimatedEntity.NO_ANIMATION && anim != null
				&& dummy.getAnimationTick() > anim.getDuration() - 5)
		{
			return false;
		}
		if (anim == ForsakenEntity.ANIMATION_GROUND_SMASH)
		{
			return true; // both arms raised
		}
		if (left)
		{
			return anim == ForsakenEntity.ANIMATION_LEFT_SLASH
					|| anim == ForsakenEntity.ANIMATION_LEFT_PICKUP;
		}
		return anim == ForsakenEntity.ANIMATION_RIGHT_SLASH || anim == ForsakenEntity.ANIMATION_RIGHT_PICKUP;
	}

	// ── run animation ──────────────────────────────────────────────────────
	private static Field runProgressField;

	private static Field prevRunProgressField;

	private static boolean runFieldsResolved;

	private static void resolveRunFields()
	{
		if (runFieldsResolved)
		{
			return;
		}
		runFieldsResolved = true;
		try
		{
			runProgressField = ForsakenEntity.class.getDeclaredField("runProgress");
			runProgressField.setAccessible(true);
			prevRunProgressField = ForsakenEntity.class.getDeclaredField("prevRunProgress");
			prevRunProgressField.setAccessible(true);
		}
		catch (Throwable t)
		{
			AlexsCavesMorph.LOGGER.warn("Could not access Forsaken run-progress fields; run animation disabled.", t);
		}
	}

	/**
	 * Drives the dummy's run pose: toggles {@code setRunning} and eases the
	 * {@code runProgress} field toward 5 while sprinting and back to 0 otherwise.
	 */
	public static void advanceRunAnimation(ForsakenEntity dummy, boolean sprinting)
	{
		// The running flag is set even when the reflective fields could not be resolved.
		dummy.setRunning(sprinting);
		resolveRunFields();
		if (runProgressField == null || prevRunProgressField == null)
		{
			return;
		}
		try
		{
			float rp = runProgressField.getFloat(dummy);
			prevRunProgressField.setFloat(dummy, rp);
			// Run progress stays in 0..5 and moves 1 per call.
			if (sprinting && rp < 5f)
			{
				rp += 1f;
			}
			else if (!sprinting && rp > 0f)
			{
				rp -= 1f;
			}
			runProgressField.setFloat(dummy, rp);
		}
		catch (Throwable ignored)
		{
		}
	}

	// ── replicated body yaw ────────────────────────────────────────────────
	/** [headYaw, bodyYaw] per morphed player, in degrees. */
	private static final Map<UUID, float[]> REPLICATED_YAW = new ConcurrentHashMap<>();

	/** Caches body/head yaw for a morphed player (degrees). */
	public static void setReplicatedYaw(UUID id, float headYaw, float bodyYaw)
	{
		// A fresh array each call, so an array returned earlier keeps its old values.
		REPLICATED_YAW.put(id, new float[]{headYaw, bodyYaw});
	}

	/** Cached [headYaw, bodyYaw] in degrees, or null if none was set. */
	public static float[] replicatedYaw(UUID id)
	{
		// Returns the stored array itself, not a copy, so writing to it changes the cached yaw.
		return REPLICATED_YAW.get(id);
	}

	// ── leap pose ──────────────────────────────────────────────────────────
	/** Per-player "holding the leap charge" flag. */
	private static final Set<UUID> LEAP_CHARGING = ConcurrentHashMap.newKeySet();

	private static Field leapProgressField;

	private static Field prevLeapProgressField;

	private static Field leapPitchField;

	private static Field prevLeapPitchField;

	private static boolean leapFieldsResolved;

	private static Field darknessProgressField;

	private static Field prevDarknessProgressField;

	private static boolean darknessFieldsResolved;

	// ── buried/burrowed pose ───────────────────────────────────────────────
	/** UnderzealotEntity.buriedProgress; 0 = fully risen, 20 = fully buried. */
	private static Field buriedProgressField;

	private static Field prevBuriedProgressField;

	private static boolean buriedFieldsResolved;

	public static void setLeapCharging(UUID id, boolean charging)
	{
		setFlag(LEAP_CHARGING, id, charging);
	}

	public static boolean isLeapCharging(UUID id)
	{
		return LEAP_CHARGING.contains(id);
	}

	/** PREPARE_JUMP frame shown while charging a leap; absent when not charging. */
	private static final Map<UUID, Integer> CHARGE_CROUCH = new ConcurrentHashMap<>();

	/** Sets the crouch frame, or clears it when {@code frame} is negative. */
	public static void setChargeCrouch(UUID id, int frame)
	{
		// Negative frames clear the crouch, and applyAbilityToDummy then falls back to the ability
		// animation.
		if (frame < 0)
		{
			CHARGE_CROUCH.remove(id);
		}
		else
		{
			CHARGE_CROUCH.put(id, frame);
		}
	}

	private static void resolveLeapFields()
	{
		if (leapFieldsResolved)
		{
			return;
		}
		leapFieldsResolved = true;
		try
		{
			leapProgressField = ForsakenEntity.class.getDeclaredField("leapProgress");
			prevLeapProgressField = ForsakenEntity.class.getDeclaredField("prevLeapProgress");
			leapPitchField = ForsakenEntity.class.getDeclaredField("leapPitch");
			prevLeapPitchField = ForsakenEntity.class.getDeclaredField("prevLeapPitch");
			for (Field f : new Field[]{
					leapProgressField,
					prevLeapProgressField,
					leapPitchField,
					prevLeapPitchField
			})
			{
				f.setAccessible(true);
			}
		}
		catch (
				Throwable t)
		{
			AlexsCavesMorph.LOGGER.warn("Could not access Forsaken leap fields; airborne animation disabled.", t);
		}
	}

	/**
	 * Eases {@code leapProgress} toward 5 while airborne and back to 0 on the ground, and
	 * turns {@code leapPitch} toward the pitch of the current velocity.
	 */
	public static void updateLeapPose(ForsakenEntity dummy, boolean airborne, double vx, double vy, double vz)
	{
		resolveLeapFields();
		if (leapProgressField == null)
		{
			return;
		}
		try
		{
			float progress = leapProgressField.getFloat(dummy);
			float pitch = leapPitchField.getFloat(dummy);
			prevLeapProgressField.setFloat(dummy, progress);
			prevLeapPitchField.setFloat(dummy, pitch);
			if (airborne && progress < 5f)
			{
				progress += 1f;
			}
			else if (!airborne && progress > 0f)
			{
				progress -= 1f;
			}
			double horizontal = Math.sqrt((vx * vx) + (vz * vz));
			// The target is the negated angle of the velocity above the horizontal, in degrees,
			// using the 180/π factor. Rising with vy = 1 and horizontal speed 1 gives 45°, so the
			// target is -45. On the ground the target is 0.
			float target = airborne ? -((float) (Mth.m_14136_(vy, horizontal) * 57.2957763671875)) : 0f;
			pitch = Mth.m_14148_(pitch, target, 5f);
			leapProgressField.setFloat(dummy, progress);
			leapPitchField.setFloat(dummy, pitch);
		}
		catch (Throwable ignored)
		{
		}
	}

	// ── boss darkness ──────────────────────────────────────────────────────

	private static void resolveDarknessFields()
	{
		if (darknessFieldsResolved)
		{
			return;
		}
		darknessFieldsResolved = true;
		try
		{
			darknessProgressField = ForsakenEntity.class.getDeclaredField("darknessProgress");
			prevDarknessProgressField = ForsakenEntity.class.getDeclaredField("prevDarknessProgress");
			darknessProgressField.setAccessible(true);
			prevDarknessProgressField.setAccessible(true);
		}
		catch (Throwable t)
		{
			AlexsCavesMorph.LOGGER.warn("Could not access Forsaken darkness fields; darkness visual disabled.", t);
		}
	}

	/**
	 * Eases the dummy's {@code darknessProgress} toward 5 while the player's darkness
	 * flag is set and back to 0 otherwise; returns the new progress.
	 */
	public static float updateDarkness(Player player, ForsakenEntity dummy)
	{
		boolean active = DARKNESS_ACTIVE.contains(player.m_20148_());
		resolveDarknessFields();
		if (darknessProgressField == null)
		{
			// Returns 0 when the darkness fields could not be resolved.
			return 0f;
		}
		try
		{
			float progress = darknessProgressField.getFloat(dummy);
			prevDarknessProgressField.setFloat(dummy, progress);
			if (active && progress < 5f)
			{
				progress += 1f;
			}
			else if (!active && progress > 0f)
			{
				progress -= 1f;
			}
			darknessProgressField.setFloat(dummy, progress);
			return progress;
		}
		catch (Throwable ignored)
		{
			return 0f;
		}
	}

	// ── buried / burrow ────────────────────────────────────────────────────
	private static void resolveBuriedFields()
	{
		if (buriedFieldsResolved)
		{
			return;
		}
		buriedFieldsResolved = true;
		try
		{
			buriedProgressField = UnderzealotEntity.class.getDeclaredField("buriedProgress");
			prevBuriedProgressField = UnderzealotEntity.class.getDeclaredField("prevBuriedProgress");
			buriedProgressField.setAccessible(true);
			prevBuriedProgressField.setAccessible(true);
		}
		catch (Throwable t)
		{
			AlexsCavesMorph.LOGGER.warn("Could not access Underzealot buried fields; burrow animation disabled.", t);
		}
	}

	/**
	 * Prefills an Underzealot dummy's {@code buriedProgress}/{@code prevBuriedProgress}
	 * from the tracked burrow state, so an already burrowed player starts fully buried.
	 */
	private static void initBurrowState(Mob dummy, UUID id)
	{
		if (!(dummy instanceof UnderzealotEntity underzealot))
		{
			return;
		}
		resolveBuriedFields();
		if (buriedProgressField == null)
		{
			return;
		}
		try
		{
			// Current and previous are both set to the same depth, so the first rendered frame
			// does not interpolate from a stale value.
			float depth = BURROWED.contains(id) ? 20f : 0f;
			buriedProgressField.setFloat(underzealot, depth);
			prevBuriedProgressField.setFloat(underzealot, depth);
		}
		catch (Throwable ignored)
		{
		}
	}

	/**
	 * Eases an Underzealot dummy's {@code buriedProgress} by 1.5 per tick toward 20 while
	 * the player is burrowed and back to 0 otherwise; returns the new progress.
	 */
	public static float updateBurrow(Mob dummy, UUID id)
	{
		if (!(dummy instanceof UnderzealotEntity underzealot))
		{
			return 0f;
		}
		resolveBuriedFields();
		if (buriedProgressField == null)
		{
			return 0f;
		}
		boolean buried = BURROWED.contains(id);
		try
		{
			float progress = buriedProgressField.getFloat(underzealot);
			prevBuriedProgressField.setFloat(underzealot, progress);
			if (buried && progress < 20f)
			{
				// The 1.5 step does not divide 20, so the min/max clamps keep the value inside
				// 0..20. From 0, burying takes 14 ticks: 13 steps reach 19.5 and the 14th clamps
				// to 20.
				progress = Math.min(20f, progress + 1.5f);
			}
			else if (!buried && progress > 0f)
			{
				progress = Math.max(0f, progress - 1.5f);
			}
			buriedProgressField.setFloat(underzealot, progress);
			return progress;
		}
		catch (Throwable ignored)
		{
			return 0f;
		}
	}

	// ── attack animations ──────────────────────────────────────────────────
	/** Per-player currently-playing underzealot attack slot [which, tick]. */
	private static final Map<UUID, int[]> UNDER_ATTACKS = new ConcurrentHashMap<>();

	/**
	 * Plays this player's Underzealot basic-attack swing on their morph dummy: {@code 1} =
	 * ATTACK_1, {@code 2} = BREAKTORCH, anything else = ATTACK_0.
	 */
	public static void startUnderzealotAttack(UUID id, int which)
	{
		// Starting an attack replaces any attack already playing and restarts it at tick 0.
		UNDER_ATTACKS.put(id, new int[]{which, 0});
	}

	private static Animation underzealotAnimFor(int which)
	{
		return switch (which)
		{
			case 1 -> UnderzealotEntity.ANIMATION_ATTACK_1;

			case 2 -> UnderzealotEntity.ANIMATION_BREAKTORCH;

			default -> UnderzealotEntity.ANIMATION_ATTACK_0;
		};
	}

	/**
	 * Used so that only this morph's own attack animations are cleared.
	 */
	private static boolean isUnderzealotAttackAnim(Animation animation)
	{
		return animation == UnderzealotEntity.ANIMATION_ATTACK_0
				|| animation == UnderzealotEntity.ANIMATION_ATTACK_1
				|| animation == UnderzealotEntity.ANIMATION_BREAKTORCH;
	}

	/** Re-applies the dummy's currently playing underzealot attack, if any. */
	public static void applyUnderzealotAttack(UUID id, UnderzealotEntity dummy)
	{
		if (dummy == null)
		{
			return;
		}
		int[] attack = UNDER_ATTACKS.get(id);
		if (attack == null)
		{
			if (isUnderzealotAttackAnim(dummy.getAnimation()))
			{
				dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
			}
			return;
		}
		dummy.setAnimation(underzealotAnimFor(attack[0]));
		dummy.setAnimationTick(attack[1]);
	}

	/** Advances this player's underzealot attack animation by one client tick. */
	public static void advanceUnderzealotAttack(UUID id, UnderzealotEntity dummy)
	{
		int[] attack = UNDER_ATTACKS.get(id);
		if (attack == null)
		{
			return;
		}
		applyUnderzealotAttack(id, dummy);
		attack[1]++;
		if (attack[1] > underzealotAnimFor(attack[0]).getDuration())
		{
			UNDER_ATTACKS.remove(id);
			if (dummy != null && isUnderzealotAttackAnim(dummy.getAnimation()))
			{
				dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
			}
		}
	}

	// ── Watcher basic attack ───────────────────────────────────────────────
	/** Per-player currently-playing watcher attack slot [which, tick]. */
	private static final Map<UUID, int[]> WATCHER_ATTACKS = new ConcurrentHashMap<>();

	/** Plays a Watcher basic-attack swing on this player's morph dummy (1 = ATTACK_1, otherwise ATTACK_0). */
	public static void startWatcherAttack(UUID id, int which)
	{
		WATCHER_ATTACKS.put(id, new int[]{which, 0});
	}

	private static Animation watcherAnimFor(int which)
	{
		// Any value other than 1 selects ATTACK_0.
		return which == 1 ? WatcherEntity.ANIMATION_ATTACK_1 : WatcherEntity.ANIMATION_ATTACK_0;
	}

	private static boolean isWatcherAttackAnim(Animation animation)
	{
		return animation == WatcherEntity.ANIMATION_ATTACK_0 || animation == WatcherEntity.ANIMATION_ATTACK_1;
	}

	/** Re-applies the dummy's currently playing watcher attack, if any. */
	public static void applyWatcherAttack(UUID id, WatcherEntity dummy)
	{
		if (dummy == null)
		{
			return;
		}
		int[] attack = WATCHER_ATTACKS.get(id);
		if (attack == null)
		{
			if (isWatcherAttackAnim(dummy.getAnimation()))
			{
				dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
			}
			return;
		}
		dummy.setAnimation(watcherAnimFor(attack[0]));
		dummy.setAnimationTick(attack[1]);
	}

	/** Advances this player's watcher attack animation by one client tick. */
	public static void advanceWatcherAttack(UUID id, WatcherEntity dummy)
	{
		int[] attack = WATCHER_ATTACKS.get(id);
		if (attack == null)
		{
			return;
		}
		applyWatcherAttack(id, dummy);
		attack[1]++;
		if (attack[1] > watcherAnimFor(attack[0]).getDuration())
		{
			WATCHER_ATTACKS.remove(id);
			if (dummy != null && isWatcherAttackAnim(dummy.getAnimation()))
			{
				dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
			}
		}
	}

	/** True while this player is playing a watcher basic-attack client-side. */
	public static boolean hasWatcherAttack(UUID id)
	{
		return WATCHER_ATTACKS.containsKey(id);
	}

	// ── Watcher: run + shade ───────────────────────────────────────────────
	/** Per-player Watcher shade flag. */
	private static final Set<UUID> WATCHER_SHADE = ConcurrentHashMap.newKeySet();

	private static Field watcherRunProgressField;

	private static Field watcherPrevRunProgressField;

	private static Field watcherShadeProgressField;

	private static Field watcherPrevShadeProgressField;

	private static boolean watcherRampFieldsResolved;
}
