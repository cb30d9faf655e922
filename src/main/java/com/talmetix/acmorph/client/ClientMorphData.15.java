package com.talmetix.acmorph.client;

import com.github.alexmodguy.alexscaves.server.entity.living.DinosaurEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GossamerWormEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.HullbreakerEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.LanternfishEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.MineGuardianEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SeaPigEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TripodfishEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.VallumraptorEntity;
import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import com.talmetix.acmorph.HullbreakerChain;
import com.talmetix.acmorph.server.GossamerWormAbilities;
import com.talmetix.acmorph.server.LanternfishAbilities;
import com.talmetix.acmorph.server.MineGuardianAbilities;
import com.talmetix.acmorph.server.TripodfishAbilities;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

// Client-side animation state and the per-frame field updates for the morphed creature forms.
public final class ClientMorphData {
/**
 * Players in this set count as flying for every morph, which keeps them from being treated as dry
 * or grounded.
 */
private static final Set<UUID> FISH_FLYING = ConcurrentHashMap.newKeySet();

// Animation state of a morphed Vallumraptor, stamped onto a dummy entity so the renderer
// animates the morphed player like the real one.
public static final class VallumraptorState {
public int anim;
public int animTick;
public boolean leaping;
public boolean relaxed;
public float runProgress, prevRunProgress;
public float leapProgress, prevLeapProgress;
public float relaxedProgress, prevRelaxedProgress;
public float tailYaw, prevTailYaw;
public boolean tailYawSeeded;
public float puzzleRot, prevPuzzleRot;
public float targetPuzzleRot;
public float sitProgress, prevSitProgress;
}

private static void applyVallumraptorAnimation(VallumraptorEntity dummy, VallumraptorState s) {
Animation a;
// Codes 1 to 10 select a one-shot animation. Any other code, including 0, clears it.
switch (s.anim) {
case 1 -> a = VallumraptorEntity.ANIMATION_CALL_1;
case 2 -> a = VallumraptorEntity.ANIMATION_CALL_2;
case 3 -> a = VallumraptorEntity.ANIMATION_SCRATCH_1;
case 4 -> a = VallumraptorEntity.ANIMATION_SCRATCH_2;
case 5 -> a = VallumraptorEntity.ANIMATION_SHAKE;
case 6 -> a = VallumraptorEntity.ANIMATION_STARTLEAP;
case 7 -> a = VallumraptorEntity.ANIMATION_MELEE_BITE;
case 8 -> a = VallumraptorEntity.ANIMATION_MELEE_SLASH_1;
case 9 -> a = VallumraptorEntity.ANIMATION_MELEE_SLASH_2;
case 10 -> a = VallumraptorEntity.ANIMATION_GRAB;
default -> a = null;
}
if (a == null) {
// The animation is only reset when one is set, so an idle dummy is not rewritten every frame.
if (dummy.getAnimation() != IAnimatedEntity.NO_ANIMATION) dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
return;
}
dummy.setAnimation(a);
dummy.setAnimationTick(s.animTick);
// The tick is stamped before it is incremented, so the dummy sees tick 0 on the first frame. With
// a duration of 20, ticks 0 through 20 are shown (21 frames) before the reset below.
s.animTick++;
// Once the one-shot has played through, clear it.
if (s.animTick > a.getDuration()) {
s.anim = 0;
s.animTick = 0;
dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
}
}

// Reflected access to the private animation progress fields of VallumraptorEntity and DinosaurEntity.
private static Field vallumraptorRunProgressField, vallumraptorPrevRunProgressField;
private static Field vallumraptorLeapProgressField, vallumraptorPrevLeapProgressField;
private static Field vallumraptorTailYawField, vallumraptorPrevTailYawField;
private static Field vallumraptorPrevPuzzleRotField;
private static Field vallumraptorSitProgressField, vallumraptorPrevSitProgressField;
private static boolean vallumraptorFieldsResolved;

/**
 * The resolved flag is set before any lookup, so a field that cannot be found is tried once and
 * then stays null for good. Every later read or write through a null field is skipped or returns
 * its fallback.
 */
private static void resolveVallumraptorFields() {
if (vallumraptorFieldsResolved) return;
vallumraptorFieldsResolved = true;
vallumraptorRunProgressField = privateField(VallumraptorEntity.class, "runProgress");
vallumraptorPrevRunProgressField = privateField(VallumraptorEntity.class, "prevRunProgress");
vallumraptorLeapProgressField = privateField(VallumraptorEntity.class, "leapProgress");
vallumraptorPrevLeapProgressField = privateField(VallumraptorEntity.class, "prevLeapProgress");
vallumraptorTailYawField = privateField(VallumraptorEntity.class, "tailYaw");
vallumraptorPrevTailYawField = privateField(VallumraptorEntity.class, "prevTailYaw");
vallumraptorPrevPuzzleRotField = privateField(VallumraptorEntity.class, "prevPuzzleHeadRot");
// sitProgress and prevSitProgress are looked up on DinosaurEntity rather than VallumraptorEntity
// because getDeclaredField only sees fields declared on the named class itself, not inherited
// ones.
vallumraptorSitProgressField = privateField(DinosaurEntity.class, "sitProgress");
vallumraptorPrevSitProgressField = privateField(DinosaurEntity.class, "prevSitProgress");
}

/**
 * Returns null on any failure, whether the field is missing or access is refused. Callers must
 * tolerate null.
 */
private static Field privateField(Class<?> owner, String name) {
try {
Field f = owner.getDeclaredField(name);
f.setAccessible(true);
return f;
} catch (Throwable ignored) {
return null;
}
}

/**
 * A null field makes this a no-op, and a failed write is ignored.
 */
private static void setFloatField(Field field, Object target, float value) {
if (field == null) return;
try { field.setFloat(target, value); } catch (Throwable ignored) {}
}

/**
 * Returns the fallback when the field is null or the read fails.
 */
private static float getFloatField(Field field, Object target, float fallback) {
if (field == null) return fallback;
try { return field.getFloat(target); } catch (Throwable ignored) { return fallback; }
}

private static Field lanternfishLandProgressField, lanternfishPrevLandProgressField, lanternfishFishPitchField, lanternfishPrevFishPitchField;
private static boolean lanternfishFieldsResolved;

private static void resolveLanternfishFields() {
if (lanternfishFieldsResolved) return;
lanternfishFieldsResolved = true;
lanternfishLandProgressField = privateField(LanternfishEntity.class, "landProgress");
lanternfishPrevLandProgressField = privateField(LanternfishEntity.class, "prevLandProgress");
lanternfishFishPitchField = privateField(LanternfishEntity.class, "fishPitch");
lanternfishPrevFishPitchField = privateField(LanternfishEntity.class, "prevFishPitch");
}

// Advance the Lanternfish dummy each frame: the beached land ramp, the pitch tilt from vertical
// motion while in water, and the bounce on land.
public static void updateLanternfishState(LanternfishEntity dummy, Player player, UUID id) {
resolveLanternfishFields();
boolean flying = FISH_FLYING.contains(id) || player.m_150110_().f_35935_ || player.m_21255_();
// A bucketed or flying fish never counts as dry, whatever the surroundings.
boolean dry = !isFishBucketed(id) && !flying && LanternfishAbilities.isDry(player);
boolean beached = updateBeached(player, id, dry);
stepBeachRamp(lanternfishLandProgressField, lanternfishPrevLandProgressField, dummy, id, beached, 5F);
float prevFishPitch = getFloatField(lanternfishFishPitchField, dummy, 0F);
setFloatField(lanternfishPrevFishPitchField, dummy, prevFishPitch);
// Vertical velocity is scaled by 3, clamped to ±1.4 radians, then turned into degrees with the
// sign flipped by -57.295776 (minus 180/π). For example, a vertical speed of 0.2 gives 0.6 rad,
// which becomes about -34.4°. Any speed above about 0.47 saturates at about -80.2°. Rising motion
// gives a negative pitch. On dry land the target is 0.
float targetFishPitch = dry ? 0F : Mth.m_14036_((float) dummy.m_20184_().f_82480_ * 3F, -1.4F, 1.4F) * -57.295776F;
setFloatField(lanternfishFishPitchField, dummy, Mth.m_14148_(prevFishPitch, targetFishPitch, 5F));
advanceFishBounce(player, id, beached, 1F, 0.5D);
}

// Per-player held meal of the Sea Pig morph; a non-empty meal is put in the dummy's main hand.
private static final Map<UUID, ItemStack> SEA_PIG_MEALS = new java.util.concurrent.ConcurrentHashMap<>();
private static Field seaPigDigestProgressField, seaPigPrevDigestProgressField, seaPigSquishProgressField, seaPigPrevSquishProgressField;
private static boolean seaPigFieldsResolved;

public static void setSeaPigMeal(UUID playerId, ItemStack meal) {
// Null or empty meals remove the entry, so the map only ever holds non-empty stacks.
if (meal == null || meal.m_41619_()) SEA_PIG_MEALS.remove(playerId);
else SEA_PIG_MEALS.put(playerId, meal);
}

private static void resolveSeaPigFields() {
if (seaPigFieldsResolved) return;
seaPigFieldsResolved = true;
seaPigDigestProgressField = privateField(SeaPigEntity.class, "digestProgress");
seaPigPrevDigestProgressField = privateField(SeaPigEntity.class, "prevDigestProgress");
seaPigSquishProgressField = privateField(SeaPigEntity.class, "squishProgress");
seaPigPrevSquishProgressField = privateField(SeaPigEntity.class, "prevSquishProgress");
}

// Advance the Sea Pig dummy each frame: the held meal, the digest progress and the squish while grounded.
public static void updateSeaPigState(SeaPigEntity dummy, Player player, UUID id) {
resolveSeaPigFields();
ItemStack meal = SEA_PIG_MEALS.getOrDefault(id, ItemStack.f_41583_);
// The hand is only replaced when the held stack and the meal compare as different, so an unchanged
// meal is not reassigned every frame. An absent meal puts the empty stack in the hand.
if (!ItemStack.m_41728_(dummy.m_21120_(InteractionHand.MAIN_HAND), meal)) {
dummy.m_21008_(InteractionHand.MAIN_HAND, meal.m_41777_());
}
// Digest progress ramps up to 1 while digesting and resets to 0 once it stops.
float digest = getFloatField(seaPigDigestProgressField, dummy, 0F);
// Prev is copied before the current value changes. Writing it afterwards would leave the renderer
// no previous value to blend from.
setFloatField(seaPigPrevDigestProgressField, dummy, digest);
// Digest rises by 0.05 per frame, so it takes 20 frames to go from 0 to 1. The min below caps an
// overshoot, for example 0.98 to 1.03 becomes 1.
if (dummy.isDigesting() && digest < 1F) digest += 0.05F;
else if (!dummy.isDigesting()) digest = 0F;
setFloatField(seaPigDigestProgressField, dummy, Math.min(1F, digest));
// Squish grows while grounded (not flying, in water or bucketed) and decays otherwise.
float squish = getFloatField(seaPigSquishProgressField, dummy, 0F);
setFloatField(seaPigPrevSquishProgressField, dummy, squish);
boolean flying = FISH_FLYING.contains(id) || player.m_150110_().f_35935_ || player.m_21255_();
boolean grounded = player.m_20096_() && !player.m_20072_() && !isFishBucketed(id) && !flying;
// Squish runs from 0 to 5 in whole steps, reaching 5 after 5 grounded frames.
if (grounded && squish < 5F) squish += 1F;
else if (!grounded && squish > 0F) squish -= 1F;
setFloatField(seaPigSquishProgressField, dummy, squish);
}

private static final Set<UUID> TRIPODFISH_STANDING = ConcurrentHashMap.newKeySet();
private static Field tripodfishLandProgressField, tripodfishPrevLandProgressField, tripodfishFishPitchField, tripodfishPrevFishPitchField, tripodfishStandProgressField, tripodfishPrevStandProgressField;
private static boolean tripodfishFieldsResolved;

public static void setTripodfishStanding(UUID id, boolean standing) {
if (standing) TRIPODFISH_STANDING.add(id); else TRIPODFISH_STANDING.remove(id);
// Refresh the player's dimensions so the standing state takes effect at once.
ClientLevel level = Minecraft.m_91087_().f_91073_;
if (level != null) {
Player local = level.m_46003_(id);
if (local != null) local.m_6210_();
}
}

public static boolean isTripodfishStanding(UUID id) {
return TRIPODFISH_STANDING.contains(id);
}

private static void resolveTripodfishFields() {
if (tripodfishFieldsResolved) return;
tripodfishFieldsResolved = true;
tripodfishLandProgressField = privateField(TripodfishEntity.class, "landProgress");
tripodfishPrevLandProgressField = privateField(TripodfishEntity.class, "prevLandProgress");
tripodfishFishPitchField = privateField(TripodfishEntity.class, "fishPitch");
tripodfishPrevFishPitchField = privateField(TripodfishEntity.class, "prevFishPitch");
tripodfishStandProgressField = privateField(TripodfishEntity.class, "standProgress");
tripodfishPrevStandProgressField = privateField(TripodfishEntity.class, "prevStandProgress");
}

public static void updateTripodfishState(TripodfishEntity dummy, Player player, UUID id) {
resolveTripodfishFields();
boolean standing = isTripodfishStanding(id);
dummy.setStanding(standing);
// Step standProgress toward the standing state every frame so prev always trails current.
float standProgress = getFloatField(tripodfishStandProgressField, dummy, 0F);
setFloatField(tripodfishPrevStandProgressField, dummy, standProgress);
// Stand progress runs from 0 to 10 in whole steps, so it takes 10 frames to stand fully or to
// settle.
if (standing && standProgress < 10F) standProgress += 1F;
else if (!standing && standProgress > 0F) standProgress -= 1F;
setFloatField(tripodfishStandProgressField, dummy, standProgress);
boolean flying = FISH_FLYING.contains(id) || player.m_150110_().f_35935_ || player.m_21255_();
boolean dry = !isFishBucketed(id) && !flying && TripodfishAbilities.isDry(player);
boolean beached = updateBeached(player, id, dry);
stepBeachRamp(tripodfishLandProgressField, tripodfishPrevLandProgressField, dummy, id, beached, 5F);
float prevFishPitch = getFloatField(tripodfishFishPitchField, dummy, 0F);
setFloatField(tripodfishPrevFishPitchField, dummy, prevFishPitch);
// Pitch follows vertical motion only while in water and not standing.
float targetFishPitch = (standing || dry) ? 0F : Mth.m_14036_((float) dummy.m_20184_().f_82480_ * 3F, -1.4F, 1.4F) * -57.295776F;
setFloatField(tripodfishFishPitchField, dummy, Mth.m_14148_(prevFishPitch, targetFishPitch, 5F));
advanceFishBounce(player, id, beached, 1F, 0.5D);
}

// Gossamer Worm: fishPitch tilts with vertical motion in water, fakeYRot chases the body yaw,
// and squishProgress ramps while beached.
private static Field gossamerWormFishPitchField, gossamerWormPrevFishPitchField, gossamerWormFakeYRotField;
private static Field gossamerWormSquishProgressField, gossamerWormPrevSquishProgressField;
private static Method gossamerWormTickMultipartMethod;
private static boolean gossamerWormFieldsResolved;

private static void resolveGossamerWormFields() {
if (gossamerWormFieldsResolved) return;
gossamerWormFieldsResolved = true;
gossamerWormFishPitchField = privateField(GossamerWormEntity.class, "fishPitch");
gossamerWormPrevFishPitchField = privateField(GossamerWormEntity.class, "prevFishPitch");
gossamerWormFakeYRotField = privateField(GossamerWormEntity.class, "fakeYRot");
gossamerWormSquishProgressField = privateField(GossamerWormEntity.class, "squishProgress");
gossamerWormPrevSquishProgressField = privateField(GossamerWormEntity.class, "prevSquishProgress");
try {
gossamerWormTickMultipartMethod = GossamerWormEntity.class.getDeclaredMethod("tickMultipart");
gossamerWormTickMultipartMethod.setAccessible(true);
} catch (Throwable ignored) {
gossamerWormTickMultipartMethod = null;
}
}

public static void updateGossamerWormState(GossamerWormEntity dummy, Player player, UUID id) {
resolveGossamerWormFields();
float prevPitch = getFloatField(gossamerWormFishPitchField, dummy, 0F);
setFloatField(gossamerWormPrevFishPitchField, dummy, prevPitch);
// Tilt only in water, following the vertical motion.
float targetPitch = player.m_20072_() ? Mth.m_14036_((float) dummy.m_20184_().f_82480_ * 25F, -1.4F, 1.4F) * -57.295776F : 0F;
setFloatField(gossamerWormFishPitchField, dummy, Mth.m_14148_(prevPitch, targetPitch, 1F));
// Fake yaw starts from the body yaw when the field is unreadable, then moves toward it in steps of
// 10.
float prevFakeYRot = getFloatField(gossamerWormFakeYRotField, dummy, dummy.f_20883_);
setFloatField(gossamerWormFakeYRotField, dummy, Mth.m_14148_(prevFakeYRot, dummy.f_20883_, 10F));
boolean flying = FISH_FLYING.contains(id) || player.m_150110_().f_35935_ || player.m_21255_();
boolean dry = !isFishBucketed(id) && !flying && GossamerWormAbilities.isDry(player);
boolean beached = updateBeached(player, id, dry);
// The worm uses its squish progress as the beached ramp instead of a land progress field.
stepBeachRamp(gossamerWormSquishProgressField, gossamerWormPrevSquishProgressField, dummy, id, beached, 5F);
// tickMultipart is private; invoke it so the body segments follow the head.
if (gossamerWormTickMultipartMethod != null) {
try { gossamerWormTickMultipartMethod.invoke(dummy); } catch (Throwable ignored) {}
}
advanceFishBounce(player, id, beached, 1F, 0.25D);
}

// Mine Guardian: exploding, scanning and eye-closed states per player, applied to the dummy each
// frame together with the explode and scan progress fields.
private static final Set<UUID> MINE_GUARDIAN_EXPLODING = ConcurrentHashMap.newKeySet();
private static final Set<UUID> MINE_GUARDIAN_SCANNING = ConcurrentHashMap.newKeySet();
private static final Set<UUID> MINE_GUARDIAN_EYE_CLOSED = ConcurrentHashMap.newKeySet();
private static Field mineGuardianExplodeProgressField, mineGuardianPrevExplodeProgressField;
private static Field mineGuardianScanProgressField, mineGuardianPrevScanProgressField;
private static boolean mineGuardianFieldsResolved;

public static void setMineGuardianExploding(UUID id, boolean exploding) {
if (exploding) MINE_GUARDIAN_EXPLODING.add(id); else MINE_GUARDIAN_EXPLODING.remove(id);
}

public static void setMineGuardianScanning(UUID id, boolean scanning) {
if (scanning) MINE_GUARDIAN_SCANNING.add(id); else MINE_GUARDIAN_SCANNING.remove(id);
}

public static void setMineGuardianEyeClosed(UUID id, boolean eyeClosed) {
if (eyeClosed) MINE_GUARDIAN_EYE_CLOSED.add(id); else MINE_GUARDIAN_EYE_CLOSED.remove(id);
}

public static boolean isMineGuardianScanning(UUID id) {
return MINE_GUARDIAN_SCANNING.contains(id);
}

public static boolean isMineGuardianEyeClosed(UUID id) {
// Exploding or scanning always wins over a closed eye. The same rule is applied to the dummy in
// updateMineGuardianState.
return MINE_GUARDIAN_EYE_CLOSED.contains(id) && !MINE_GUARDIAN_EXPLODING.contains(id) && !MINE_GUARDIAN_SCANNING.contains(id);
}

public static boolean isMineGuardianExploding(UUID id) {
return MINE_GUARDIAN_EXPLODING.contains(id);
}

private static void resolveMineGuardianFields() {
if (mineGuardianFieldsResolved) return;
mineGuardianFieldsResolved = true;
mineGuardianExplodeProgressField = privateField(MineGuardianEntity.class, "explodeProgress");
mineGuardianPrevExplodeProgressField = privateField(MineGuardianEntity.class, "prevExplodeProgress");
mineGuardianScanProgressField = privateField(MineGuardianEntity.class, "scanProgress");
mineGuardianPrevScanProgressField = privateField(MineGuardianEntity.class, "prevScanProgress");
}

public static void updateMineGuardianState(MineGuardianEntity dummy, Player player, UUID id) {
resolveMineGuardianFields();
boolean exploding = MINE_GUARDIAN_EXPLODING.contains(id);
boolean scanning = MINE_GUARDIAN_SCANNING.contains(id);
dummy.setExploding(exploding);
dummy.setScanning(scanning);
dummy.setEyeClosed(MINE_GUARDIAN_EYE_CLOSED.contains(id) && !exploding && !scanning);
float explodeProgress = getFloatField(mineGuardianExplodeProgressField, dummy, 0F);
setFloatField(mineGuardianPrevExplodeProgressField, dummy, explodeProgress);
// Explode progress moves 0.5 per frame within 0 to 10, so it takes 20 frames each way. It lands
// exactly on 10 only because it moves in half steps from a half-step value.
if (exploding && explodeProgress < 10F) explodeProgress += 0.5F;
else if (!exploding && explodeProgress > 0F) explodeProgress -= 0.5F;
setFloatField(mineGuardianExplodeProgressField, dummy, explodeProgress);
float scanProgress = getFloatField(mineGuardianScanProgressField, dummy, 0F);
setFloatField(mineGuardianPrevScanProgressField, dummy, scanProgress);
// Scan progress runs from 0 to 5 in whole steps, so it takes 5 frames each way.
if (scanning && scanProgress < 5F) scanProgress += 1F;
else if (!scanning && scanProgress > 0F) scanProgress -= 1F;
setFloatField(mineGuardianScanProgressField, dummy, scanProgress);
boolean flying = FISH_FLYING.contains(id) || player.m_150110_().f_35935_ || player.m_21255_();
// Unlike the fish morphs, being bucketed is not considered here. Only flying prevents the dry
// check.
boolean dry = !flying && MineGuardianAbilities.isDry(player);
advanceFishBounce(player, id, updateBeached(player, id, dry), 1F, 0.6D);
}

// Hullbreaker: a triggered one-shot animation, the interested flag and the rotor state per player.
public static final class HullbreakerState {
public int anim;
public int animTick;
public boolean interested;
/**
 * Each player's state keeps the same Rotors instance for its whole lifetime.
 */
public final HullbreakerChain.Rotors rotors = new HullbreakerChain.Rotors();
}

private static final Map<UUID, HullbreakerState> HULLBREAKER_STATES = new ConcurrentHashMap<>();
private static Field hullbreakerFishPitchField, hullbreakerPrevFishPitchField;
private static Field hullbreakerLandProgressField, hullbreakerPrevLandProgressField;
private static Field hullbreakerPulseAmountField, hullbreakerPrevPulseAmountField;
private static Field hullbreakerYawBufferField, hullbreakerYawPointerField;
private static boolean hullbreakerFieldsResolved;

// A non-zero pulse starts that animation from its first tick.
public static void setHullbreakerState(UUID id, int anim, boolean interested) {
HullbreakerState s = HULLBREAKER_STATES.computeIfAbsent(id, x -> new HullbreakerState());
if (anim != 0) {
s.anim = anim;
s.animTick = 0;
}
s.interested = interested;
}

private static void resolveHullbreakerFields() {
if (hullbreakerFieldsResolved) return;
hullbreakerFieldsResolved = true;
hullbreakerFishPitchField = privateField(HullbreakerEntity.class, "fishPitch");
hullbreakerPrevFishPitchField = privateField(HullbreakerEntity.class, "prevFishPitch");
hullbreakerLandProgressField = privateField(HullbreakerEntity.class, "landProgress");
hullbreakerPrevLandProgressField = privateField(HullbreakerEntity.class, "prevLandProgress");
hullbreakerPulseAmountField = privateField(HullbreakerEntity.class, "pulseAmount");
hullbreakerPrevPulseAmountField = privateField(HullbreakerEntity.class, "prevPulseAmount");
hullbreakerYawBufferField = privateField(HullbreakerEntity.class, "yawBuffer");
hullbreakerYawPointerField = privateField(HullbreakerEntity.class, "yawPointer");
}

}
