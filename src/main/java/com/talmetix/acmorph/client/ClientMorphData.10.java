package com.talmetix.acmorph.client;

import com.github.alexmodguy.alexscaves.AlexsCaves;
import com.github.alexmodguy.alexscaves.client.particle.ACParticleRegistry;
import com.github.alexmodguy.alexscaves.server.entity.item.MagneticWeaponEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.BrainiacEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.FerrouslimeEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.MagnetronEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.MagnetronPartEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TeletorEntity;
import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import com.talmetix.acmorph.AlexsCavesMorph;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class ClientMorphData {

    // -------------------------------------------------------------------------
    // Magnetron
    // -------------------------------------------------------------------------

    /**
     * Client-side Magnetron morph state: whether the body is formed, the
     * attack pose, and the block states/poses the renderer builds the body from.
     */
    public static final class MagnetronState {
        public boolean formed;
        /** Index passed to {@code MagnetronEntity.AttackPose.get}. */
        public int attackPose;
        public CompoundTag blockStates = new CompoundTag();
        public CompoundTag blockPoses = new CompoundTag();
    }

    /**
     * ConcurrentHashMap lets the setters and the per-update calls use the maps from different
     * threads without extra locking.
     */
    private static final Map<UUID, MagnetronState> MAGNETRON_STATES = new ConcurrentHashMap<>();

    // Magnetron animation fields on the real entity (private, so reflection).
    private static Field magnetronFormProgressField;
    private static Field magnetronPrevFormProgressField;
    private static Field magnetronAttackPoseProgressField;
    private static Field magnetronPrevAttackPoseProgressField;
    private static Field magnetronPrevAttackPoseField;
    private static Field magnetronWheelRotField;
    private static Field magnetronPrevWheelRotField;
    private static Field magnetronWheelYawField;
    private static Field magnetronPrevWheelYawField;
    private static Field magnetronRollLeanField;
    private static Field magnetronPrevRollLeanField;
    private static EntityDataAccessor<CompoundTag> magnetronBlockStatesAccessor;
    private static EntityDataAccessor<CompoundTag> magnetronBlockPosesAccessor;

    public static void updateMagnetronState(MagnetronEntity dummy, Player other, UUID otherUuid) {
        MagnetronState state = MAGNETRON_STATES.get(otherUuid);
        // With no state, the dummy is treated as unformed and gets pose index 0.
        boolean formed = state != null && state.formed;
        resolveMagnetronFields();

        // Copy the form flag and the body's block data onto the dummy.
        if (dummy.isFormed() != formed) {
            dummy.setFormed(formed);
        }
        if (state != null && magnetronBlockStatesAccessor != null) {
            dummy.m_20088_().m_135381_(magnetronBlockStatesAccessor, state.blockStates);
            dummy.m_20088_().m_135381_(magnetronBlockPosesAccessor, state.blockPoses);
        }

        MagnetronEntity.AttackPose pose = MagnetronEntity.AttackPose.get(state == null ? 0 : state.attackPose);
        if (dummy.getAttackPose() != pose) {
            // The previous pose must be stored before setAttackPose overwrites the current one, or
            // the blend below would see no change.
            if (magnetronPrevAttackPoseField != null) {
                try {
                    // Remember the old pose so the dummy blends from it.
                    magnetronPrevAttackPoseField.set(dummy, dummy.getAttackPose());
                } catch (Throwable ignored) {
                }
            }
            dummy.setAttackPose(pose);
        }

        // Place the dummy on the morphed player, raised by the current lift.
        float lift = magnetronLift(dummy, 1F);
        dummy.m_6034_(other.m_20185_(), other.m_20186_() + lift, other.m_20189_());

        if (magnetronFormProgressField == null) {
            return;
        }
        try {
            // Step the form, attack-pose and wheel progress fields by hand.
            float form = magnetronFormProgressField.getFloat(dummy);
            magnetronPrevFormProgressField.setFloat(dummy, form);
            // Forming counts up 1 per update to 40, while unforming drops straight to 0.
            if (formed && form < 40F) {
                form += 1F;
            }
            if (!formed && form > 0F) {
                form = 0F;
            }
            magnetronFormProgressField.setFloat(dummy, form);

            MagnetronEntity.AttackPose prevPose = (MagnetronEntity.AttackPose) magnetronPrevAttackPoseField.get(dummy);
            float poseProgress = magnetronAttackPoseProgressField.getFloat(dummy);
            magnetronPrevAttackPoseProgressField.setFloat(dummy, poseProgress);
            // While the old and new poses differ, progress climbs 1 per update up to 10. Only
            // after that is the new pose committed as the previous one, and a slam's ground
            // effects fire at that moment.
            if (prevPose != pose) {
                if (poseProgress < 10F) {
                    poseProgress += 1F;
                } else {
                    if (pose == MagnetronEntity.AttackPose.SLAM) {
                        // The slam has finished: show its ground effects.
                        dummy.spawnGroundEffects();
                    }
                    magnetronPrevAttackPoseField.set(dummy, pose);
                }
            } else {
                poseProgress = 10F;
            }
            magnetronAttackPoseProgressField.setFloat(dummy, poseProgress);

            // Wheel spin / yaw / forward lean from the player's horizontal speed.
            double speed = new Vec3(other.m_20185_() - other.f_19790_, 0, other.m_20189_() - other.f_19792_).m_165924_();
            float wheelRot = magnetronWheelRotField.getFloat(dummy);
            float wheelYaw = magnetronWheelYawField.getFloat(dummy);
            float rollLean = magnetronRollLeanField.getFloat(dummy);
            magnetronPrevWheelRotField.setFloat(dummy, wheelRot);
            magnetronPrevWheelYawField.setFloat(dummy, wheelYaw);
            magnetronPrevRollLeanField.setFloat(dummy, rollLean);
            // The wheels only spin while unformed and moving more than 0.01 horizontally since the
            // last tick.
            boolean wheelSpinning = !formed && speed > 0.01D;
            if (wheelSpinning) {
                // At least 15 is added per update while spinning. For example, speed 0.2 gives
                // max(2, 1) × 15 = 30, and speed 0.05 gives max(0.5, 1) × 15 = 15.
                wheelRot += Math.max(speed * 10D, 1D) * 15D;
            } else if (Mth.m_14177_(wheelRot) != 0F) {
                wheelRot = Mth.m_14148_(wheelRot, 0F, 15F);
            }
            if (wheelSpinning || formed) {
                wheelYaw = Mth.m_14148_(wheelYaw, dummy.f_20883_, 15F);
            }
            // Lean rises to 5 while spinning and falls back to 0 one step per update.
            if (wheelSpinning && rollLean < 5F) {
                rollLean += 1F;
            }
            if (!wheelSpinning && rollLean > 0F) {
                rollLean -= 1F;
            }
            magnetronWheelRotField.setFloat(dummy, wheelRot);
            magnetronWheelYawField.setFloat(dummy, wheelYaw);
            magnetronRollLeanField.setFloat(dummy, rollLean);
        } catch (Throwable ignored) {
        }

        // Fresh random offsets for the lightning animation.
        for (int i = 0; i < dummy.lightningAnimOffsets.length; i++) {
            // Each component is a float in [0, 1) minus 0.5, scaled by 0.3, so every offset lies
            // in [-0.15, 0.15).
            dummy.lightningAnimOffsets[i] = new Vec3(other.m_217043_().m_188501_() - 0.5F, other.m_217043_().m_188501_() - 0.5F, other.m_217043_().m_188501_() - 0.5F).m_82490_(0.3F);
        }

        // Move the parts with the dummy, keeping their last positions as the
        // previous ones for interpolation.
        MagnetronPartEntity[] parts = dummy.allParts;
        // The old positions are captured before any part moves. Positioning a part overwrites its
        // coordinates, and those old values become both sets of previous coordinates below.
        Vec3[] olds = new Vec3[parts.length];
        for (int i = 0; i < parts.length; i++) {
            olds[i] = new Vec3(parts[i].m_20185_(), parts[i].m_20186_(), parts[i].m_20189_());
        }
        for (MagnetronPartEntity part : parts) {
            if (dummy.isFunctionallyMultipart()) {
                part.positionMultipart(dummy);
            } else {
                part.m_20359_(dummy);
            }
        }
        for (int i = 0; i < parts.length; i++) {
            parts[i].f_19854_ = olds[i].f_82479_;
            parts[i].f_19855_ = olds[i].f_82480_;
            parts[i].f_19856_ = olds[i].f_82481_;
            parts[i].f_19790_ = olds[i].f_82479_;
            parts[i].f_19791_ = olds[i].f_82480_;
            parts[i].f_19792_ = olds[i].f_82481_;
        }
    }

    // -------------------------------------------------------------------------
    // Teletor
    // -------------------------------------------------------------------------

    /**
     * Entity id of the morphed player's {@link MagneticWeaponEntity}, keyed by
     * the player's UUID. Absent while there is no weapon.
     */
    private static final Map<UUID, Integer> TELETOR_WEAPONS = new ConcurrentHashMap<>();

    private static boolean teletorFieldsResolved;
    private static Field teletorControlProgressField;
    private static Field teletorPrevControlProgressField;
    private static Field teletorTrailPointerField;
    private static EntityDataAccessor<Integer> teletorWeaponIdAccessor;

    public static void setTeletorState(UUID playerUuid, int weaponId) {
        // -1 means "no weapon" and is stored as an absent entry, never as -1.
        if (weaponId == -1) {
            TELETOR_WEAPONS.remove(playerUuid);
        } else {
            TELETOR_WEAPONS.put(playerUuid, weaponId);
        }
    }

    /** The morphed player's weapon entity in this client's level, if any. */
    @Nullable
    public static Entity getTeletorWeapon(Player player) {
        Integer id = TELETOR_WEAPONS.get(player.m_20148_());
        // Returns null when no id is stored or the id is not in this client's level.
        return id == null ? null : player.m_9236_().m_6815_(id);
    }

    private static void resolveTeletorFields() {
        if (teletorFieldsResolved) {
            return;
        }
        // The flag is set before the lookup, so a failed lookup is not retried and the warning is
        // logged once.
        teletorFieldsResolved = true;
        try {
            Class<?> clazz = TeletorEntity.class;
            teletorControlProgressField = clazz.getDeclaredField("controlProgress");
            teletorPrevControlProgressField = clazz.getDeclaredField("prevControlProgress");
            teletorControlProgressField.setAccessible(true);
            teletorPrevControlProgressField.setAccessible(true);

            teletorTrailPointerField = clazz.getDeclaredField("trailPointer");
            teletorTrailPointerField.setAccessible(true);

            Field weaponIdField = clazz.getDeclaredField("WEAPON_ID");
            weaponIdField.setAccessible(true);
            EntityDataAccessor<Integer> accessor = (EntityDataAccessor<Integer>) weaponIdField.get(null);
            teletorWeaponIdAccessor = accessor;
        } catch (Throwable t) {
            // The prev-progress field is not cleared here. The later null check on the control
            // field is what keeps the step from running.
            teletorControlProgressField = null;
            teletorTrailPointerField = null;
            teletorWeaponIdAccessor = null;
            AlexsCavesMorph.LOGGER.warn("Could not access Teletor animation fields; the control pose/bolts are disabled.", t);
        }
    }

    public static void updateTeletorState(TeletorEntity dummy, Player other, UUID otherUuid) {
        resolveTeletorFields();

        Integer weaponId = TELETOR_WEAPONS.get(otherUuid);

        // Mirror the weapon id into the dummy's synched data.
        if (teletorWeaponIdAccessor != null) {
            // An absent entry is written to the dummy as -1, and the value is only written when it
            // differs.
            int target = weaponId == null ? -1 : weaponId;
            if (dummy.m_20088_().m_135370_(teletorWeaponIdAccessor) != target) {
                dummy.m_20088_().m_135381_(teletorWeaponIdAccessor, target);
            }
        }

        if (weaponId == null) {
            if (teletorTrailPointerField != null) {
                try {
                    // Reset the bolt trail while no weapon is out.
                    teletorTrailPointerField.setInt(dummy, -1);
                } catch (Throwable ignored) {
                }
            }
        } else {
            // Only run the visual tick while a weapon exists.
            dummy.tickVisual();
        }

        if (teletorControlProgressField == null) {
            return;
        }
        try {
            float control = teletorControlProgressField.getFloat(dummy);
            teletorPrevControlProgressField.setFloat(dummy, control);

            // Raise the control pose while the weapon has a live target.
            Entity weapon = dummy.getWeapon();
            boolean controlling = false;
            if (weapon instanceof MagneticWeaponEntity blade) {
                Entity target = blade.getTarget();
                controlling = target != null && target.m_6084_();
            }
            // The control pose moves 1 per update between 0 and 5, so it is fully raised or
            // lowered in five updates.
            if (controlling && control < 5F) {
                control += 1F;
            }
            if (!controlling && control > 0F) {
                control -= 1F;
            }
            teletorControlProgressField.setFloat(dummy, control);
        } catch (Throwable ignored) {
        }
    }

    // -------------------------------------------------------------------------
    // Ferrouslime
    // -------------------------------------------------------------------------

    /**
     * Client-side Ferrouslime morph state: the head count, which the body
     * scales with, and an attack pulse for the spike animation.
     */
    public static final class FerrouslimeState {
        public int heads = 1;
        /** Ticks left on the current attack pulse; drives attackProgress. */
        public int attackTick;
        /** Merge progress used for the body size: 0 right after growing, 5 when settled. */
        public float mergeProgress = 5F;
        /** Head count the body size has settled on; lags behind {@link #heads} while growing. */
        public int settledHeads = 1;
    }

    private static final Map<UUID, FerrouslimeState> FERROUSLIME_STATES = new ConcurrentHashMap<>();

    private static boolean ferrouslimeFieldsResolved;
    private static Field ferrouslimeMergeProgressField;
    private static Field ferrouslimePrevMergeProgressField;
    private static Field ferrouslimeAttackProgressField;
    private static Field ferrouslimePrevAttackProgressField;

    public static void setFerrouslimeState(UUID playerUuid, int heads, boolean attacked) {
        // A new entry starts at one settled head, so a first report of 1 head changes nothing.
        FerrouslimeState state = FERROUSLIME_STATES.computeIfAbsent(playerUuid, u -> new FerrouslimeState());
        if (state.heads != heads) {
            boolean merged = heads > state.heads;
            state.heads = heads;
            // Growing restarts the merge from 0; shrinking settles at once.
            state.mergeProgress = merged ? 0F : 5F;
            // On growth settledHeads keeps the old count. That makes it differ from heads, which
            // keeps the per-tick merge in updateFerrouslimeState running until it catches up.
            state.settledHeads = merged ? state.settledHeads : heads;
            // Refresh the player's dimensions for the new size.
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            // The refresh only happens if a level is loaded and the player is in it. Otherwise the
            // new size is picked up later.
            if (level != null) {
                Player target = level.m_46003_(playerUuid);
                if (target != null) {
                    target.m_6210_();
                }
            }
        }
        if (attacked) {
            // Each attack restarts a 10-update pulse. attackProgress reaches 5 after five updates,
            // holds there, and then falls over five more once the pulse ends.
            state.attackTick = 10;
        }
    }

    /**
     * Scale for the player's Ferrouslime body, growing logarithmically with
     * the head count and merge progress and capped at 3.2.
     */
    public static float ferrouslimeSize(UUID playerUuid) {
        FerrouslimeState state = FERROUSLIME_STATES.get(playerUuid);
        if (state == null) {
            // With no state, the scale is 1, not the 1.2 that one head would give.
            return 1F;
        }
        // mergeProgress adds at most 1.0 to eff, so a merge raises eff by one step across its 5
        // ticks. A head count of 1 or less clamps eff to 1, and ln(1) is 0.
        float eff = Math.max(state.heads - 1 + state.mergeProgress * 0.2F, 1F);
        // Worked numbers: 3 heads settled (merge 5) gives eff 3 and (ln 3 + 1) × 1.2 ≈ 2.52. Just
        // grown to 3 (merge 0) gives eff 2 and ≈ 2.03. One head gives exactly 1.2. The 3.2 cap is
        // reached once eff passes about 5.3, so 6 settled heads already clamp.
        return Math.min((float) (Math.log(eff) + 1.0D) * 1.2F, 3.2F);
    }

    private static void resolveFerrouslimeFields() {
        if (ferrouslimeFieldsResolved) {
            return;
        }
        ferrouslimeFieldsResolved = true;
        try {
            Class<?> clazz = FerrouslimeEntity.class;
            ferrouslimeMergeProgressField = clazz.getDeclaredField("mergeProgress");
            ferrouslimePrevMergeProgressField = clazz.getDeclaredField("prevMergeProgress");
            ferrouslimeAttackProgressField = clazz.getDeclaredField("attackProgress");
            ferrouslimePrevAttackProgressField = clazz.getDeclaredField("prevAttackProgress");
            for (Field f : new Field[]{ferrouslimeMergeProgressField, ferrouslimePrevMergeProgressField, ferrouslimeAttackProgressField, ferrouslimePrevAttackProgressField}) {
                f.setAccessible(true);
            }
        } catch (Throwable t) {
            // Only the merge field is cleared. Every later use first checks it, so the other three
            // are never touched after a failure.
            ferrouslimeMergeProgressField = null;
            AlexsCavesMorph.LOGGER.warn("Could not access Ferrouslime animation fields; the merge/spike poses are disabled.", t);
        }
    }

    public static void updateFerrouslimeState(FerrouslimeEntity dummy, Player other, UUID otherUuid) {
        FerrouslimeState state = FERROUSLIME_STATES.computeIfAbsent(otherUuid, u -> new FerrouslimeState());
        resolveFerrouslimeFields();

        if (dummy.getHeadCount() != state.heads) {
            // Growing lets the dummy play its merge animation; shrinking
            // settles the dummy at once.
            boolean merged = state.heads > dummy.getHeadCount();
            // Growth leaves prevHeadCount behind the new count, which is what starts the merge
            // step below.
            dummy.setHeadCount(state.heads);
            if (!merged) {
                dummy.prevHeadCount = state.heads;
                try {
                    if (ferrouslimeMergeProgressField != null) {
                        ferrouslimeMergeProgressField.setFloat(dummy, 5F);
                        ferrouslimePrevMergeProgressField.setFloat(dummy, 5F);
                    }
                } catch (Throwable ignored) {
                }
            }
        }

        // Give the dummy the player's movement since the last tick as velocity.
        dummy.m_20256_(new Vec3(other.m_20185_() - other.f_19790_, other.m_20186_() - other.f_19791_, other.m_20189_() - other.f_19792_));

        // Step the merge and attack progress fields by hand.
        try {
            if (ferrouslimeMergeProgressField != null) {
                float merge = ferrouslimeMergeProgressField.getFloat(dummy);
                ferrouslimePrevMergeProgressField.setFloat(dummy, merge);
                // The lagging prevHeadCount marks a merge still in progress.
                if (dummy.prevHeadCount != dummy.getHeadCount()) {
                    dummy.m_6210_();
                    if (merge < 5F) {
                        merge += 1F;
                    } else {
                        dummy.prevHeadCount = dummy.getHeadCount();
                    }
                }
                ferrouslimeMergeProgressField.setFloat(dummy, merge);

                float attack = ferrouslimeAttackProgressField.getFloat(dummy);
                ferrouslimePrevAttackProgressField.setFloat(dummy, attack);
                if (state.attackTick > 0) {
                    state.attackTick--;
                    if (attack < 5F) {
                        attack += 1F;
                    }
                } else if (attack > 0F) {
                    attack -= 1F;
                }
                ferrouslimeAttackProgressField.setFloat(dummy, attack);
            }
        } catch (Throwable ignored) {
        }

        // Advance the body-size merge until the size settles on the new head count.
        if (state.settledHeads != state.heads) {
            // From 0 this takes five updates to reach 5, and settledHeads only catches up on the
            // following update.
            if (state.mergeProgress < 5F) {
                state.mergeProgress += 1F;
            } else {
                state.settledHeads = state.heads;
            }
        }

        // Ferrouslime particles around the player, more for a bigger body.
        float slimeSize = dummy.getSlimeSize(1F);
        RandomSource random = other.m_217043_();
        // One particle per started unit of size, for example 3 for a size of 2.5. They are spread
        // in a box of side slimeSize + 1.5 centred on the player.
        for (int i = 0; i < Math.ceil(slimeSize); i++) {
            double particleX = other.m_20185_() + (random.m_188500_() - 0.5D) * (slimeSize + 1.5F);
            double particleY = other.m_20186_() + (random.m_188500_() - 0.5D) * (slimeSize + 1.5F);
            double particleZ = other.m_20189_() + (random.m_188500_() - 0.5D) * (slimeSize + 1.5F);
            other.m_9236_().m_7106_(ACParticleRegistry.FERROUSLIME.get(), particleX, particleY, particleZ, other.m_19879_(), 0, 0);
        }
        if (dummy.m_6084_()) {
            AlexsCaves.PROXY.playWorldSound(dummy, (byte) 13);
        }
    }

    // -------------------------------------------------------------------------
    // Brainiac
    // -------------------------------------------------------------------------

    /**
     * Client-side Brainiac morph state: the playing attack animation and its
     * tick, the tongue target and lick counter, and the barrel state.
     */
    public static final class BrainiacState {
        public int anim;
        public int animTick;
        public int tongueId = -1;
        public int lickTicks;
        public boolean hasBarrel = true;
    }

    private static final Map<UUID, BrainiacState> BRAINIAC_STATES = new ConcurrentHashMap<>();

    private static boolean brainiacFieldsResolved;
    private static Field brainiacRaiseArmsField;
    private static Field brainiacPrevRaiseArmsField;
    private static Field brainiacRaiseLeftArmField;
    private static Field brainiacPrevLeftArmField;
    private static Field brainiacShootTongueField;
    private static Field brainiacPrevShootTongueField;
    private static Field brainiacTongueDistanceField;
    private static Field brainiacPrevTongueDistanceField;

    public static void setBrainiacState(UUID playerUuid, int anim, int tongueId, boolean hasBarrel) {
        BrainiacState state = BRAINIAC_STATES.computeIfAbsent(playerUuid, u -> new BrainiacState());
        // An anim of 0 means no new animation and does not stop one that is playing. A non-zero
        // value restarts from tick 0, even if it is the same animation.
        if (anim != 0) {
            state.anim = anim;
            state.animTick = 0;
        }
        // Only a change of target resets the lick counter. Sending the same id again does not
        // extend it, and -1 clears it.
        if (tongueId != state.tongueId) {
            state.tongueId = tongueId;
            state.lickTicks = tongueId == -1 ? 0 : 20;
        }
        state.hasBarrel = hasBarrel;
    }

    private static void resolveBrainiacFields() {
        if (brainiacFieldsResolved) {
            return;
        }
        brainiacFieldsResolved = true;
        try {
            Class<?> clazz = BrainiacEntity.class;
            brainiacRaiseArmsField = clazz.getDeclaredField("raiseArmsAmount");
            brainiacPrevRaiseArmsField = clazz.getDeclaredField("prevRaiseArmsAmount");
            brainiacRaiseLeftArmField = clazz.getDeclaredField("raiseLeftArmAmount");
            brainiacPrevLeftArmField = clazz.getDeclaredField("prevLeftArmAmount");
            brainiacShootTongueField = clazz.getDeclaredField("shootTongueAmount");
            brainiacPrevShootTongueField = clazz.getDeclaredField("prevShootTongueAmount");
            brainiacTongueDistanceField = clazz.getDeclaredField("lastTongueDistance");
            brainiacPrevTongueDistanceField = clazz.getDeclaredField("prevLastTongueDistance");
            for (Field f : new Field[]{brainiacRaiseArmsField, brainiacPrevRaiseArmsField,
                    brainiacRaiseLeftArmField, brainiacPrevLeftArmField,
                    brainiacShootTongueField, brainiacPrevShootTongueField,
                    brainiacTongueDistanceField, brainiacPrevTongueDistanceField}) {
                f.setAccessible(true);
            }
        } catch (Throwable t) {
            // Only the first field is cleared, and the null check in updateBrainiacState covers
            // all eight fields.
            brainiacRaiseArmsField = null;
            AlexsCavesMorph.LOGGER.warn("Could not access Brainiac animation fields; the arm/tongue poses are disabled.", t);
        }
    }

    public static void updateBrainiacState(BrainiacEntity dummy, Player other, UUID otherUuid) {
        BrainiacState state = BRAINIAC_STATES.computeIfAbsent(otherUuid, u -> new BrainiacState());
        resolveBrainiacFields();

        if (dummy.hasBarrel() != state.hasBarrel) {
            dummy.setHasBarrel(state.hasBarrel);
        }

        // 1 = smash, 2 = bite, 3 = throw barrel, 4 = drink barrel.
        Animation anim = switch (state.anim) {
            case 1 -> BrainiacEntity.ANIMATION_SMASH;
            case 2 -> BrainiacEntity.ANIMATION_BITE;
            case 3 -> BrainiacEntity.ANIMATION_THROW_BARREL;
            case 4 -> BrainiacEntity.ANIMATION_DRINK_BARREL;
            default -> null;
        };
        if (anim == null) {
            if (dummy.getAnimation() != IAnimatedEntity.NO_ANIMATION) {
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
        } else {
            dummy.setAnimation(anim);
            dummy.setAnimationTick(state.animTick);
            state.animTick++;
            // The tick is handed to the dummy before the increment, so ticks 0 through the
            // duration are each shown once. The animation then clears, and the arm step below
            // already sees anim 0 and starts lowering on this same update.
            if (state.animTick > anim.getDuration()) {
                state.anim = 0;
                state.animTick = 0;
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            }
        }

        // Mirror the tongue target and lick ticks onto the dummy while the
        // target is alive.
        boolean tongue = state.tongueId != -1 && state.lickTicks > 0;
        Entity target = tongue ? other.m_9236_().m_6815_(state.tongueId) : null;
        if (target == null || !target.m_6084_()) {
            tongue = false;
        }
        dummy.setTongueTargetId(tongue ? state.tongueId : -1);
        dummy.setLickTicks(tongue ? state.lickTicks : 0);
        // The counter runs down one per update whether or not the target is alive, so a tongue
        // lasts at most 20 updates.
        if (state.lickTicks > 0) {
            state.lickTicks--;
        }

        // Step the arm and tongue pose amounts by hand from the synced state.
        try {
            if (brainiacRaiseArmsField != null) {
                // Smash raises both arms; bite, throw and drink raise the left arm.
                boolean bothArms = state.anim == 1;
                boolean leftArm = state.anim == 2
                        || state.anim == 3
                        || state.anim == 4;

                float arms = brainiacRaiseArmsField.getFloat(dummy);
                brainiacPrevRaiseArmsField.setFloat(dummy, arms);
                // Both arm amounts move 1 per update between 0 and 5.
                if (bothArms && arms < 5F) {
                    arms += 1F;
                }
                if (!bothArms && arms > 0F) {
                    arms -= 1F;
                }
                brainiacRaiseArmsField.setFloat(dummy, arms);

                float left = brainiacRaiseLeftArmField.getFloat(dummy);
                brainiacPrevLeftArmField.setFloat(dummy, left);
                if (leftArm && left < 5F) {
                    left += 1F;
                }
                if (!leftArm && left > 0F) {
                    left -= 1F;
                }
                brainiacRaiseLeftArmField.setFloat(dummy, left);

                // Lower the tongue when no tongue is live.
                float tongueAmt = brainiacShootTongueField.getFloat(dummy);
                brainiacPrevShootTongueField.setFloat(dummy, tongueAmt);
                // The tongue extends in 10 steps, while the arms below move in 5.
                if (tongue && tongueAmt < 10F) {
                    tongueAmt += 1F;
                }
                if (!tongue && tongueAmt > 0F) {
                    tongueAmt -= 1F;
                }
                brainiacShootTongueField.setFloat(dummy, tongueAmt);

                // Track the distance to a live tongue target; otherwise keep the last one.
                float tongueDist = brainiacTongueDistanceField.getFloat(dummy);
                brainiacPrevTongueDistanceField.setFloat(dummy, tongueDist);
                if (target != null && target.m_6084_()) {
                    // The stored distance is 0.5 shorter than the distance to the target's
                    // position.
                    tongueDist = other.m_20270_(target) - 0.5F;
                }
                brainiacTongueDistanceField.setFloat(dummy, tongueDist);
            }
        } catch (Throwable ignored) {
        }
    }

}
