package com.talmetix.acmorph.client;

import com.github.alexmodguy.alexscaves.AlexsCaves;
import com.github.alexmodguy.alexscaves.server.entity.living.GumWormEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GumbeeperEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.MagnetronEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.NotorEntity;
import com.talmetix.acmorph.AlexsCavesMorph;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side morph data. Keeps per-player state for the morphs, resolves their animation
 * fields by reflection, and pushes those values onto dummy entities for rendering.
 */
public final class ClientMorphData {

    // ------------------------------------------------------------------ //
    //  Gumbeeper
    // ------------------------------------------------------------------ //

    public static final class GumbeeperState {
        /**
         * Values are written by the setter and read each tick by the dummy update.
         */
        public float attackCharge;
        /** Gumballs left; starts at 6. */
        public int gumballs = 6;
        public boolean exploding;
        public boolean shooting;
        public boolean charged;
    }

    /**
     * Entries are created on a player's first update and never removed in this class.
     */
    private static final Map<UUID, GumbeeperState> GUMBEEPER_STATES = new ConcurrentHashMap<>();

    public static void setGumbeeperState(UUID playerUuid, float attackCharge, int gumballs,
                                         boolean exploding, boolean shooting, boolean charged) {
        // The same state object is reused, so later updates overwrite it in place rather than
        // replacing it.
        GumbeeperState state = GUMBEEPER_STATES.computeIfAbsent(playerUuid, k -> new GumbeeperState());
        state.attackCharge = attackCharge;
        state.gumballs = gumballs;
        state.exploding = exploding;
        state.shooting = shooting;
        state.charged = charged;
    }

    /** Null when no update has been received for this player. */
    public static GumbeeperState getGumbeeperState(UUID playerUuid) {
        return GUMBEEPER_STATES.get(playerUuid);
    }

    private static boolean gumbeeperFieldsResolved;
    private static Field gumbeeperExplodeProgressField;
    private static Field gumbeeperPrevExplodeProgressField;
    private static Field gumbeeperDialRotField;
    private static Field gumbeeperPrevDialRotField;
    private static Field gumbeeperShootProgressField;
    private static Field gumbeeperPrevShootProgressField;

    private static void resolveGumbeeperFields() {
        if (gumbeeperFieldsResolved) {
            return;
        }
        // The flag is set before the lookup, so a failed lookup is tried once and never again on
        // later ticks.
        gumbeeperFieldsResolved = true;
        try {
            Class<?> c = GumbeeperEntity.class;
            gumbeeperExplodeProgressField = c.getDeclaredField("explodeProgress");
            gumbeeperPrevExplodeProgressField = c.getDeclaredField("prevExplodeProgress");
            gumbeeperDialRotField = c.getDeclaredField("dialRot");
            gumbeeperPrevDialRotField = c.getDeclaredField("prevDialRot");
            gumbeeperShootProgressField = c.getDeclaredField("shootProgress");
            gumbeeperPrevShootProgressField = c.getDeclaredField("prevShootProgress");
            // setAccessible lets the reads and writes below bypass the fields' access modifiers.
            for (Field f : new Field[]{gumbeeperExplodeProgressField, gumbeeperPrevExplodeProgressField,
                    gumbeeperDialRotField, gumbeeperPrevDialRotField, gumbeeperShootProgressField,
                    gumbeeperPrevShootProgressField}) {
                f.setAccessible(true);
            }
        } catch (Throwable t) {
            // Only this field is cleared on failure; the update checks it alone as the signal to
            // skip every reflective step.
            gumbeeperExplodeProgressField = null;
            AlexsCavesMorph.LOGGER.warn(
                    "Could not access Gumbeeper animation fields; the swell/dial/recoil poses are disabled.", t);
        }
    }

    /**
     * Sets the synced flags on the Gumbeeper dummy and steps its swell, attack dial and recoil
     * animation progress fields.
     */
    public static void updateGumbeeperState(GumbeeperEntity dummy, UUID playerUuid) {
        GumbeeperState state = GUMBEEPER_STATES.get(playerUuid);
        // With no state received, the dummy falls back to not exploding, not shooting, no charge
        // and not charged.
        boolean exploding = state != null && state.exploding;
        boolean shooting = state != null && state.shooting;
        float attackCharge = state != null ? state.attackCharge : 0.0F;
        dummy.setExploding(exploding);
        dummy.setShooting(shooting);
        dummy.setAttackCharge(attackCharge);
        dummy.setCharged(state != null && state.charged);
        // Gumballs are only written when state exists; otherwise the dummy keeps its own count.
        if (state != null) {
            dummy.setGumballsLeft(state.gumballs);
        }
        resolveGumbeeperFields();
        if (gumbeeperExplodeProgressField == null) {
            return;
        }
        try {
            float explodeProgress = gumbeeperExplodeProgressField.getFloat(dummy);
            // The old value is copied into the prev field before stepping, so the prev and current
            // pair always spans one tick of change.
            gumbeeperPrevExplodeProgressField.setFloat(dummy, explodeProgress);
            // Swell runs 0 to 20 at 1 per tick, so a full swell takes 20 ticks and fades at the
            // same rate.
            if (exploding && explodeProgress < 20.0F) {
                explodeProgress = explodeProgress + 1.0F;
            } else if (!exploding && explodeProgress > 0.0F) {
                explodeProgress = explodeProgress - 1.0F;
            }
            gumbeeperExplodeProgressField.setFloat(dummy, explodeProgress);

            float dial = gumbeeperDialRotField.getFloat(dummy);
            gumbeeperPrevDialRotField.setFloat(dummy, dial);
            if (attackCharge == 0.0F) {
                // Spring back to 0 along the wrap-around shortest path.
                dial = Mth.m_14177_(dial) == 0.0F ? 0.0F : Mth.m_14148_(dial, 0.0F, 30.0F);
            } else {
                // The target is 450 times the charge; a charge of 0.5 aims the dial at 225.
                dial = Mth.m_14121_(dial, 450.0F * attackCharge, 10.0F);
            }
            gumbeeperDialRotField.setFloat(dummy, dial);

            float shootProgress = gumbeeperShootProgressField.getFloat(dummy);
            gumbeeperPrevShootProgressField.setFloat(dummy, shootProgress);
            if (shooting && shootProgress < 5.0F) {
                // Rises 2.5 per tick and is clamped at 5, so from 4.0 one tick gives 5 rather than
                // 6.5; it falls 1 per tick.
                shootProgress = Math.min(5.0F, shootProgress + 2.5F);
            } else if (!shooting && shootProgress > 0.0F) {
                shootProgress = Math.max(0.0F, shootProgress - 1.0F);
            }
            gumbeeperShootProgressField.setFloat(dummy, shootProgress);

            // Particles start at 18, i.e. the last steps of the swell, and keep spawning every
            // tick while it holds at 20.
            if (exploding && explodeProgress >= 18.0F) {
                ClientLevel lvl = Minecraft.m_91087_().f_91073_;
                if (lvl != null) {
                    Random random = new Random();
                    // The bound is re-rolled on each check, yet the first three passes always run
                    // and a fifth never does, so each tick spawns 3 or 4 particles.
                    for (int i = 0; i < 3 + random.nextInt(2); i++) {
                        lvl.m_7106_(ParticleTypes.f_123813_, dummy.m_20208_(0.3F), dummy.m_20187_(),
                                dummy.m_20262_(0.3F), 0.0F, 0.0F, 0.0F);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    // ------------------------------------------------------------------ //
    //  Gum Worm
    // ------------------------------------------------------------------ //

    private static boolean gumWormFieldsResolved;
    private static Field gumWormDigPitchField;
    private static Field gumWormPrevDigPitchField;
    private static Field gumWormZRotField;
    private static Field gumWormPrevZRotField;
    private static Field gumWormMouthOpenField;
    private static Field gumWormPrevMouthOpenField;
    private static EntityDataAccessor<Boolean> gumWormDiggingAccessor;

    private static void resolveGumWormFields() {
        if (gumWormFieldsResolved) {
            return;
        }
        gumWormFieldsResolved = true;
        try {
            gumWormDigPitchField = GumWormEntity.class.getDeclaredField("digPitch");
            gumWormDigPitchField.setAccessible(true);
            gumWormPrevDigPitchField = GumWormEntity.class.getDeclaredField("prevDigPitch");
            gumWormPrevDigPitchField.setAccessible(true);
            gumWormZRotField = GumWormEntity.class.getDeclaredField("zRot");
            gumWormZRotField.setAccessible(true);
            gumWormPrevZRotField = GumWormEntity.class.getDeclaredField("prevZRot");
            gumWormPrevZRotField.setAccessible(true);
            gumWormMouthOpenField = GumWormEntity.class.getDeclaredField("mouthOpenProgress");
            gumWormMouthOpenField.setAccessible(true);
            gumWormPrevMouthOpenField = GumWormEntity.class.getDeclaredField("prevMouthOpenProgress");
            gumWormPrevMouthOpenField.setAccessible(true);
            Field diggingField = GumWormEntity.class.getDeclaredField("DIGGING");
            diggingField.setAccessible(true);
            // DIGGING is static, so it is read with a null instance.
            gumWormDiggingAccessor = (EntityDataAccessor<Boolean>) diggingField.get(null);
        } catch (Throwable t) {
            // As with the Gumbeeper, clearing this one field disables all pose stepping; a failure
            // on DIGGING after the fields resolved also lands here.
            gumWormDigPitchField = null;
            AlexsCavesMorph.LOGGER.error(
                    "Could not access Gum Worm pose fields; the worm will render without dig pitch/roll.", t);
        }
    }

    /**
     * Per-tick pose update for the Gum Worm dummy: synced flags, mouth opening, dig pitch and roll.
     */
    public static void updateGumWormState(GumWormEntity dummy, Player sourcePlayer, UUID playerUuid) {
        resolveGumWormFields();
        isGumWormDigging(playerUuid);
        boolean biting = isGumWormBiting(playerUuid);
        boolean leaping = isGumWormLeaping(playerUuid);
        try {
            // Always mark the dummy as digging.
            if (gumWormDiggingAccessor != null) {
                dummy.m_20088_().m_135381_(gumWormDiggingAccessor, true);
            }
            // These flags are applied before the field guard, so biting and leaping still show
            // when pose fields are unavailable.
            dummy.setBiting(biting);
            dummy.setLeaping(leaping);

            if (gumWormDigPitchField == null) {
                return;
            }
            // Open the mouth up to 10 while biting or leaping, close it by 1 per tick otherwise.
            float mouth = gumWormMouthOpenField.getFloat(dummy);
            gumWormPrevMouthOpenField.setFloat(dummy, mouth);
            // 10 * 1F is just 10, so the mouth runs 0 to 10 in one-step ticks.
            if ((biting || leaping) && mouth < 10 * 1F) {
                mouth++;
            } else if (!biting && !leaping && mouth > 0.0F) {
                mouth--;
            }
            gumWormMouthOpenField.setFloat(dummy, mouth);

            Vec3 motion = dummy.m_20184_();

            // Dig angle eases toward the movement pitch, 5 degrees per tick.
            float digPitch = gumWormDigPitchField.getFloat(dummy);
            gumWormPrevDigPitchField.setFloat(dummy, digPitch);
            float targetPitch = 0F;
            // Below this tiny motion the target stays 0 and a still worm levels out.
            if (motion.m_82556_() > 1.0E-4D) {
                // 57.2957763671875 is 180/π as a float, turning the angle into degrees; the sign
                // is flipped so the dummy's pitch matches the motion.
                targetPitch = (float) -(Mth.m_14136_(motion.f_82480_, motion.m_165924_()) * 57.2957763671875);
            }
            digPitch = Mth.m_14148_(digPitch, targetPitch, 5F);
            gumWormDigPitchField.setFloat(dummy, digPitch);

            // Roll while moving faster than 0.1, otherwise ease back to 0.
            float zRot = gumWormZRotField.getFloat(dummy);
            gumWormPrevZRotField.setFloat(dummy, zRot);
            if (motion.m_82553_() > 0.1) {
                // Roll is not wrapped here and keeps growing by 10 per tick while moving, e.g. 400
                // after 40 ticks.
                zRot = zRot + 10F;
            } else {
                zRot = Mth.m_14148_(zRot, 0F, 2F);
            }
            gumWormZRotField.setFloat(dummy, zRot);
        } catch (Throwable ignored) {
        }
    }

    // ------------------------------------------------------------------ //
    //  Notor
    // ------------------------------------------------------------------ //

    public static final class NotorState {
        /** Entity id of the mob the scanner beam is locked onto, -1 if none. */
        public int scanningId = -1;
        /** Entity id of the notor's hologram entity, -1 if none. */
        public int hologramId = -1;
        public boolean showingHologram;
        /** A block position the beam targets when there's no scanning mob. */
        @Nullable
        public BlockPos hologramPos;
    }

    private static final Map<UUID, NotorState> NOTOR_STATES = new ConcurrentHashMap<>();

    public static void setNotorState(UUID playerUuid, int scanningId, int hologramId, boolean showingHologram,
                                     @Nullable BlockPos hologramPos) {
        NotorState state = NOTOR_STATES.computeIfAbsent(playerUuid, k -> new NotorState());
        state.scanningId = scanningId;
        state.hologramId = hologramId;
        state.showingHologram = showingHologram;
        state.hologramPos = hologramPos;
    }

    /** Null when no update has been received for this player. */
    @Nullable
    public static NotorState getNotorState(UUID playerUuid) {
        return NOTOR_STATES.get(playerUuid);
    }

    // ------------------------------------------------------------------ //
    //  Hologram glow
    // ------------------------------------------------------------------ //

    /** Highlighted hologram entity id -> game-time tick the glow expires at. */
    private static final Map<Integer, Long> HOLOGRAM_HIGHLIGHTS = new ConcurrentHashMap<>();
    /** Hard cap in blocks so far-away highlights never draw. */
    private static final double HOLOGRAM_HIGHLIGHT_RANGE = 255.0D;


    public static void setHologramHighlight(int entityId, int durationTicks) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level != null) {
            // Expiry is current game time plus the duration, e.g. 1000 + 40 = 1040; with no level
            // loaded the request is dropped.
            HOLOGRAM_HIGHLIGHTS.put(entityId, level.m_46467_() + durationTicks);
        }
    }

    /**
     * True while this hologram is inside its glow window and within range of the local player.
     * Expired entries are removed.
     */
    public static boolean isHologramHighlighted(Entity entity) {
        Long until = HOLOGRAM_HIGHLIGHTS.get(entity.m_19879_());
        if (until == null) {
            return false;
        }
        // The check is strictly greater, so the glow still shows on the expiry tick itself.
        if (entity.m_9236_().m_46467_() > until) {
            // Entries are only removed here, when an expired one is asked about.
            HOLOGRAM_HIGHLIGHTS.remove(entity.m_19879_());
            return false;
        }
        Player local = Minecraft.m_91087_().f_91074_;
        // The range is squared (255 × 255 = 65025) for this comparison, and with no local player
        // nothing glows.
        return local != null && local.m_20280_(entity) <= HOLOGRAM_HIGHLIGHT_RANGE * HOLOGRAM_HIGHLIGHT_RANGE;
    }

    // ------------------------------------------------------------------ //
    //  Notor - scanner beam target + reflective animation driving
    // ------------------------------------------------------------------ //

    /**
     * Resolves where the notor's beam should terminate for this player. A scanning mob wins,
     * bobbing along its height; otherwise the hologram block; otherwise a point 3 blocks below
     * the player.
     */
    public static Vec3 notorBeamEnd(Player sourcePlayer, NotorState state, float partialTicks) {
        // -1 means no target, so the level lookup is skipped; an id whose entity is not loaded
        // also falls through to the next choice.
        Entity scanned = state.scanningId == -1 ? null : sourcePlayer.m_9236_().m_6815_(state.scanningId);
        if (scanned != null) {
            // The factor runs 0 to 1 and repeats every π / 0.1, about 31.4 ticks, sweeping the
            // beam end between the mob's base and its full height.
            float wave = (float) Math.abs(Math.sin((sourcePlayer.f_19797_ + partialTicks) * 0.1F));
            return scanned.m_20318_(partialTicks).m_82520_(0.0D, scanned.m_20206_() * wave, 0.0D);
        }
        if (state.hologramPos != null) {
            return Vec3.m_82512_(state.hologramPos);
        }
        // With neither a mob nor a block, the beam ends 3 blocks straight below the player.
        return sourcePlayer.m_20318_(partialTicks).m_82520_(0.0D, -3.0D, 0.0D);
    }

    private static boolean notorFieldsResolved;
    private static Field notorGroundProgressField;
    private static Field notorPrevGroundProgressField;
    private static Field notorBeamProgressField;
    private static Field notorPrevBeamProgressField;
    private static Field notorHologramProgressField;
    private static Field notorPrevHologramProgressField;
    private static Field notorPropellerRotField;
    private static Field notorPrevPropellerRotField;
    private static EntityDataAccessor<Integer> notorHologramEntityIdAccessor;

    private static void resolveNotorFields() {
        if (notorFieldsResolved) {
            return;
        }
        notorFieldsResolved = true;
        try {
            Class<?> c = NotorEntity.class;
            notorGroundProgressField = c.getDeclaredField("groundProgress");
            notorPrevGroundProgressField = c.getDeclaredField("prevGroundProgress");
            notorBeamProgressField = c.getDeclaredField("beamProgress");
            notorPrevBeamProgressField = c.getDeclaredField("prevBeamProgress");
            notorHologramProgressField = c.getDeclaredField("hologramProgress");
            notorPrevHologramProgressField = c.getDeclaredField("prevHologramProgress");
            notorPropellerRotField = c.getDeclaredField("propellerRot");
            notorPrevPropellerRotField = c.getDeclaredField("prevPropellerRot");
            for (Field f : new Field[]{notorGroundProgressField, notorPrevGroundProgressField,
                    notorBeamProgressField, notorPrevBeamProgressField, notorHologramProgressField,
                    notorPrevHologramProgressField, notorPropellerRotField, notorPrevPropellerRotField}) {
                f.setAccessible(true);
            }
            Field holoField = c.getDeclaredField("HOLOGRAM_ENTITY_ID");
            holoField.setAccessible(true);
            notorHologramEntityIdAccessor = (EntityDataAccessor<Integer>) holoField.get(null);
        } catch (Throwable t) {
            notorGroundProgressField = null;
            // The accessor is cleared with the sentinel, so a failure also turns off the hologram
            // id mirroring.
            notorHologramEntityIdAccessor = null;
            AlexsCavesMorph.LOGGER.warn(
                    "Could not access Notor animation fields; the beam/hologram poses are disabled.", t);
        }
    }

    /**
     * Update for the Notor dummy: synced scanning and hologram state, plus its ground, beam,
     * hologram and propeller progress.
     */
    public static void updateNotorState(NotorEntity dummy, Player sourcePlayer, UUID playerUuid) {
        NotorState state = NOTOR_STATES.get(playerUuid);
        int scanningId = state == null ? -1 : state.scanningId;
        int hologramId = state == null ? -1 : state.hologramId;
        boolean showHologram = state != null && state.showingHologram;
        // Keep the dummy bound to the state's scanning id.
        dummy.setScanningId(scanningId);
        dummy.setShowingHologram(showHologram);
        dummy.setHologramPos(state == null ? null : state.hologramPos);
        resolveNotorFields();

        // Mirror the hologram id into the synced hologram id field.
        if (notorHologramEntityIdAccessor != null) {
            int synced = dummy.m_20088_().m_135370_(notorHologramEntityIdAccessor);
            // Compared first so the synced value is only written when it actually changes.
            if (synced != hologramId) {
                dummy.m_20088_().m_135381_(notorHologramEntityIdAccessor, hologramId);
            }
        }

        if (notorGroundProgressField == null) {
            return;
        }
        try {
            boolean onGround = sourcePlayer.m_20096_();
            Entity activeHologram = dummy.getHologramEntity();
            boolean hasHologram = activeHologram != null && showHologram;
            Entity scanningEntity = dummy.getScanningMob();
            boolean hasScreen = scanningEntity != null || hasHologram;

            float groundProgress = notorGroundProgressField.getFloat(dummy);
            notorPrevGroundProgressField.setFloat(dummy, groundProgress);
            // Ground progress tracks the source player, not the dummy, in 0 to 5 steps of 1.
            if (onGround && groundProgress < 5F) {
                groundProgress++;
            }
            if (!onGround && groundProgress > 0F) {
                groundProgress--;
            }
            notorGroundProgressField.setFloat(dummy, groundProgress);

            float beamProgress = notorBeamProgressField.getFloat(dummy);
            float holoProgress = notorHologramProgressField.getFloat(dummy);
            notorPrevBeamProgressField.setFloat(dummy, beamProgress);
            notorPrevHologramProgressField.setFloat(dummy, holoProgress);
            // The beam must reach 5 before the hologram can grow, and on losing the screen the
            // hologram shrinks before the beam does.
            if (hasScreen && beamProgress < 5F) {
                beamProgress++;
            }
            if (!hasScreen && beamProgress > 0F) {
                // Losing the screen also means no hologram, so the drop below applies in the same
                // tick: hologram 5 goes 3, 1, 0, then the beam falls 5 to 0 over five more ticks.
                if (holoProgress > 0F) {
                    holoProgress--;
                } else {
                    beamProgress--;
                }
            }
            if (hasHologram && beamProgress >= 5F && holoProgress < 5F) {
                holoProgress++;
            }
            if (!hasHologram && holoProgress > 0F) {
                holoProgress--;
            }
            notorBeamProgressField.setFloat(dummy, beamProgress);
            notorHologramProgressField.setFloat(dummy, holoProgress);
            // This runs on every tick the screen is up and the dummy is alive.
            if (hasScreen && dummy.m_6084_()) {
                AlexsCaves.PROXY.playWorldSound(dummy, (byte) 2);
            }

            double d0 = new Vec3(sourcePlayer.m_20185_() - sourcePlayer.f_19790_, 0.0D,
                    sourcePlayer.m_20189_() - sourcePlayer.f_19792_).m_165924_();
            float propellerRot = notorPropellerRotField.getFloat(dummy);
            notorPrevPropellerRotField.setFloat(dummy, propellerRot);
            if (!onGround) {
                // Airborne spin is at least 3 × 20 = 60 per tick; a horizontal step of 0.5 gives 5
                // × 20 = 100.
                propellerRot = (float) (propellerRot + Math.max(d0 * 10.0D, 3.0D) * 20.0D);
            } else if (Mth.m_14177_(propellerRot) != 0F) {
                // On the ground it eases back toward 0 by 15 per tick, skipping the step when
                // already at zero.
                propellerRot = Mth.m_14148_(propellerRot, 0F, 15F);
            }
            notorPropellerRotField.setFloat(dummy, propellerRot);
        } catch (Throwable ignored) {
        }
    }

    // ------------------------------------------------------------------ //
    //  Magnetron
    // ------------------------------------------------------------------ //

    public static final class MagnetronState {
        public boolean formed;
        /** 0 = none. */
        public int attackPose;
        /** Per-segment block states. */
        public CompoundTag blockStates = new CompoundTag();
        /** Per-block positions. */
        public CompoundTag blockPoses = new CompoundTag();
    }

    private static final Map<UUID, MagnetronState> MAGNETRON_STATES = new ConcurrentHashMap<>();

    public static void setMagnetronState(UUID playerUuid, boolean formed, int attackPose,
                                         CompoundTag blockStates, CompoundTag blockPoses) {
        MagnetronState state = MAGNETRON_STATES.computeIfAbsent(playerUuid, k -> new MagnetronState());
        boolean wasFormed = state.formed;
        state.formed = formed;
        state.attackPose = attackPose;
        // The given tags are stored as is; no copy is made here.
        state.blockStates = blockStates;
        state.blockPoses = blockPoses;
        // Dimensions are refreshed only when the formed flag flips; if the level or that player is
        // not loaded, this refresh is skipped and not retried.
        if (wasFormed != formed) {
            // Refresh the player's dimensions when the form changes.
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            if (level != null) {
                Player target = level.m_46003_(playerUuid);
                if (target != null) {
                    target.m_6210_();
                }
            }
        }
    }

    public static boolean isMagnetronFormed(UUID playerUuid) {
        MagnetronState state = MAGNETRON_STATES.get(playerUuid);
        return state != null && state.formed;
    }

    public static boolean isMagnetronAttacking(UUID playerUuid) {
        MagnetronState state = MAGNETRON_STATES.get(playerUuid);
        // An attack pose only counts while formed; 0 means no attack.
        return state != null && state.formed && state.attackPose != 0;
    }

    /** Vertical lift of the formed dummy, up to 3 blocks at full form progress. */
    public static float magnetronLift(MagnetronEntity dummy, float partialTick) {
        // A form progress of 0.5 lifts the dummy 1.5 blocks; an unformed dummy is never lifted.
        return dummy.isFormed() ? dummy.getFormProgress(partialTick) * 3.0F : 0.0F;
    }

    private static boolean magnetronFieldsResolved;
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

    private static void resolveMagnetronFields() {
        if (magnetronFieldsResolved) {
            return;
        }
        magnetronFieldsResolved = true;
        try {
            Class<?> c = MagnetronEntity.class;
            magnetronFormProgressField = c.getDeclaredField("formProgress");
            magnetronPrevFormProgressField = c.getDeclaredField("prevFormProgress");
            magnetronAttackPoseProgressField = c.getDeclaredField("attackPoseProgress");
            magnetronPrevAttackPoseProgressField = c.getDeclaredField("prevAttackPoseProgress");
            magnetronPrevAttackPoseField = c.getDeclaredField("prevAttackPose");
            magnetronWheelRotField = c.getDeclaredField("wheelRot");
            magnetronPrevWheelRotField = c.getDeclaredField("prevWheelRot");
            magnetronWheelYawField = c.getDeclaredField("wheelYaw");
            magnetronPrevWheelYawField = c.getDeclaredField("prevWheelYaw");
            magnetronRollLeanField = c.getDeclaredField("rollLeanProgress");
            magnetronPrevRollLeanField = c.getDeclaredField("prevRollLeanProgress");
            for (Field f : new Field[]{magnetronFormProgressField, magnetronPrevFormProgressField,
                    magnetronAttackPoseProgressField, magnetronPrevAttackPoseProgressField,
                    magnetronPrevAttackPoseField, magnetronWheelRotField, magnetronPrevWheelRotField,
                    magnetronWheelYawField, magnetronPrevWheelYawField, magnetronRollLeanField,
                    magnetronPrevRollLeanField}) {
                f.setAccessible(true);
            }
            Field statesField = c.getDeclaredField("BLOCKSTATES");
            Field posesField = c.getDeclaredField("BLOCK_POSES");
            statesField.setAccessible(true);
            posesField.setAccessible(true);
            magnetronBlockStatesAccessor = (EntityDataAccessor<CompoundTag>) statesField.get(null);
            magnetronBlockPosesAccessor = (EntityDataAccessor<CompoundTag>) posesField.get(null);
        } catch (Throwable t) {
            // Like the other morphs, this field is the sentinel for skipping the reflective pose
            // work.
            magnetronFormProgressField = null;
            magnetronBlockStatesAccessor = null;
            AlexsCavesMorph.LOGGER.warn(
                    "Could not access Magnetron animation fields; the construct poses are disabled.", t);
        }
    }

}
