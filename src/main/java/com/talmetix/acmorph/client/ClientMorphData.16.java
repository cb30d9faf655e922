package com.talmetix.acmorph.client;

import com.github.alexmodguy.alexscaves.client.particle.ACParticleRegistry;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneBaseEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneKnightEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneMageEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.HullbreakerEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.HullbreakerPartEntity;
import com.github.alexmodguy.alexscaves.server.item.ACItemRegistry;
import com.github.alexmodguy.alexscaves.server.potion.ACEffectRegistry;
import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import com.talmetix.acmorph.HullbreakerChain;
import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.mixin.LivingEntityAccessor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.random.RandomGenerator;

import javax.annotation.Nullable;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side morph state kept per player UUID in concurrent maps. Each update copies it onto a
 * dummy entity that stands in for the player.
 */
public final class ClientMorphData {

    // per-player color code; 1 gives the knight the ortholance
    private static final Map<UUID, Integer> GUMMY_COLORS = new ConcurrentHashMap<>();




    /** Per-player Hullbreaker animation and path state. */
    public static final class HullbreakerState {
        public int anim;       // 0 none, 1 bite, 2 bash
        public int animTick;
        public boolean interested;
        public final HullbreakerChain.Rotors rotors = new HullbreakerChain.Rotors();
    }

    /**
     * One entry per player, created on first update and reused on every later call.
     */
    private static final Map<UUID, HullbreakerState> HULLBREAKER_STATES = new ConcurrentHashMap<>();

    // cached field handles
    private static Field hullbreakerFishPitchField, hullbreakerPrevFishPitchField;
    private static Field hullbreakerLandProgressField, hullbreakerPrevLandProgressField;
    private static Field hullbreakerPulseAmountField, hullbreakerPrevPulseAmountField;
    private static Field hullbreakerYawBufferField, hullbreakerYawPointerField;

    /** Drive the Hullbreaker dummy's animation, pulse, pitch and parts from the player. */
    public static void updateHullbreakerState(HullbreakerEntity live, Player player, UUID id) {
        HullbreakerState st = HULLBREAKER_STATES.computeIfAbsent(id, x -> new HullbreakerState());
        resolveHullbreakerFields();

        // ---- animation + interest ----
        com.github.alexthe666.citadel.animation.Animation anim =
                st.anim == 1 ? HullbreakerEntity.ANIMATION_BITE
                        : st.anim == 2 ? HullbreakerEntity.ANIMATION_BASH : null;
        if (anim == null) {
            if (live.getAnimation() != com.github.alexthe666.citadel.animation.IAnimatedEntity.NO_ANIMATION)
                live.setAnimation(com.github.alexthe666.citadel.animation.IAnimatedEntity.NO_ANIMATION);
        } else {
            live.setAnimation(anim);
            // The tick is written before it is incremented, so the dummy sees 0, 1, 2 and so on.
            // With a duration of 20 it sees ticks 0 to 19; on the call that would show 20, the
            // animation is cleared in the same call.
            live.setAnimationTick(st.animTick);
            st.animTick++;
            if (st.animTick > anim.getDuration()) {
                st.anim = 0;
                st.animTick = 0;
                live.setAnimation(com.github.alexthe666.citadel.animation.IAnimatedEntity.NO_ANIMATION);
            }
        }
        // Interest is only ever 6 or 0 here; the pulse step below scales with it.
        live.setInterestLevel(st.interested ? 6 : 0);

        float pulse = getFloatField(hullbreakerPulseAmountField, live, 0f);
        // The previous value must be copied before the new one is written, so the renderer can
        // interpolate between them. The same order holds for fish pitch and land progress.
        setFloatField(hullbreakerPrevPulseAmountField, live, pulse);
        // The pulse keeps accumulating. If the level reads back as the 6 set above, it grows 6 ×
        // 0.45 = 2.7 per call; at 0 it holds still.
        setFloatField(hullbreakerPulseAmountField, live, pulse + live.getInterestLevel() * 0.45f);

        // ---- rotor / bend / water update ----
        double mvx = player.m_20185_() - player.f_19790_;
        double mvy = player.m_20186_() - player.f_19791_;
        double mvz = player.m_20189_() - player.f_19792_;
        double dist = Math.sqrt(mvx * mvx + mvy * mvy + mvz * mvz);
        // Entries 0 to 4 of the result map onto the head and the four tail parts.
        Vec3[] head = HullbreakerChain.step(player, st.rotors, live.f_20883_, dist, mvy);

        float fp = getFloatField(hullbreakerFishPitchField, live, 0f);
        setFloatField(hullbreakerPrevFishPitchField, live, fp);
        setFloatField(hullbreakerFishPitchField, live, st.rotors.fishPitch);
        float lp = getFloatField(hullbreakerLandProgressField, live, 0f);
        setFloatField(hullbreakerPrevLandProgressField, live, lp);
        setFloatField(hullbreakerLandProgressField, live, st.rotors.landProgress);

        try {
            if (hullbreakerYawBufferField != null && hullbreakerYawPointerField != null) {
                float[] buf = (float[]) hullbreakerYawBufferField.get(live);
                int ptr = hullbreakerYawPointerField.getInt(live);
                // A pointer of -1 marks an unfilled buffer. The whole buffer is seeded with the
                // current yaw so its history starts level.
                if (ptr == -1) Arrays.fill(buf, live.f_20883_);
                ptr++;
                // The buffer is a ring: the pointer wraps to 0 after the last slot.
                if (ptr == buf.length) ptr = 0;
                buf[ptr] = live.f_20883_;
                hullbreakerYawPointerField.setInt(live, ptr);
            }
        } catch (Throwable ignored) {}

        placeHullbreakerParts(live, head);
    }

    /** Move the 5 HullbreakerPart boxes (index 0 = head, 1-4 = tail). */
    private static void placeHullbreakerParts(HullbreakerEntity live, Vec3[] head) {
        // Order must match the head array: 0 is the head, 1 to 4 are the tail.
        HullbreakerPartEntity[] parts = {live.headPart, live.tail1Part, live.tail2Part, live.tail3Part, live.tail4Part};
        Vec3[] keep = new Vec3[parts.length];
        for (int i = 0; i < parts.length; i++)
            keep[i] = new Vec3(parts[i].m_20185_(), parts[i].m_20186_(), parts[i].m_20189_());
        for (int i = 0; i < parts.length; i++) {
            Vec3 c = head[i];
            // A null entry leaves that part where it was.
            if (c != null) parts[i].setPosCenteredY(c);
        }
        // keep the previous-position fields at the position before the move
        for (int i = 0; i < parts.length; i++) {
            parts[i].f_19854_ = keep[i].f_82479_;
            parts[i].f_19855_ = keep[i].f_82480_;
            parts[i].f_19856_ = keep[i].f_82481_;
            parts[i].f_19790_ = keep[i].f_82479_;
            parts[i].f_19791_ = keep[i].f_82480_;
            parts[i].f_19792_ = keep[i].f_82481_;
        }
    }

    // ===================================================================================
    //  DEEP ONE: actions, held items and the mage's bubble.
    // ===================================================================================

    // UUID -> {animCode, age} for an in-flight custom action.
    private static final Map<UUID, int[]> DEEP_ONE_ACTIONS = new ConcurrentHashMap<>();
    /**
     * Membership means the knight's main hand is emptied; absence means the weapon is shown.
     */
    private static final Set<UUID> DEEP_ONE_WEAPON_OUT = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> DEEP_ONE_MAGE_BUBBLED = ConcurrentHashMap.newKeySet();

    // mage whirl settle: residual body yaw left (degrees) by a finished whirl + ticks to blend it out.
    private static final Map<UUID, Integer> DEEP_ONE_SPIN_SETTLE = new ConcurrentHashMap<>();
    private static final Map<UUID, Float> DEEP_ONE_SPIN_RESIDUAL = new ConcurrentHashMap<>();
    /**
     * Length of the settle blend that follows a finished whirl.
     */
    public static final int DEEP_ONE_SPIN_SETTLE_TICKS = 8;

    // Private fishPitch/prevFishPitch fields of DeepOneBaseEntity, resolved lazily and driven here
    // from player motion.
    private static Field deepOneFishPitchField, deepOnePrevFishPitchField;
    private static boolean deepOneFieldsResolved;

    /** Record the body-yaw rotation (degrees) left behind when a mage whirl finished. */
    public static void recordDeepOneSpinBodyYaw(UUID id, float bodyYawRotDegrees) {
        DEEP_ONE_SPIN_RESIDUAL.put(id, bodyYawRotDegrees);
    }

    /** Degrees to add to the body yaw this frame so it eases out of the last spin angle.
     *  0 once settled or if no spin residual exists. Decays to 0 over DEEP_ONE_SPIN_SETTLE_TICKS. */
    public static float deepOneSpinSettleOffset(UUID id, float partialTicks) {
        Integer left = DEEP_ONE_SPIN_SETTLE.get(id);
        Float res = DEEP_ONE_SPIN_RESIDUAL.get(id);
        // Returns 0 as soon as the settle counter is gone, even though the residual angle stays
        // recorded.
        if (left == null || res == null) return 0f;
        // Blend factor runs from 1 down to 0. With 8 left and partialTicks 0 it is 1.0; with 1
        // left and partialTicks 0.5 it is 0.5 / 8 = 0.0625.
        float f = Mth.m_14036_((left - partialTicks) / (float) DEEP_ONE_SPIN_SETTLE_TICKS, 0f, 1f);
        return res * f;
    }

    public static void setDeepOneMageBubbled(UUID id, boolean bubbled) {
        if (bubbled) DEEP_ONE_MAGE_BUBBLED.add(id); else DEEP_ONE_MAGE_BUBBLED.remove(id);
    }

    public static boolean isDeepOneMageBubbled(UUID id) { return DEEP_ONE_MAGE_BUBBLED.contains(id); }

    public static void startDeepOneAction(UUID id, int animCode) {
        // Starting an action replaces any running one and restarts its age at 0.
        DEEP_ONE_ACTIONS.put(id, new int[]{ animCode, 0 });
    }

    /** Shows (true) or hides (false) the knight's weapon. */
    public static void setDeepOneHoldingWeapon(UUID id, boolean hasWeapon) {
        // The flag is inverted on purpose: holding a weapon takes the id out of the hidden set.
        if (hasWeapon) DEEP_ONE_WEAPON_OUT.remove(id);
        else DEEP_ONE_WEAPON_OUT.add(id);
    }

    @Nullable
    private static Animation deepOneAnimFor(MorphType t, int code) {
        if (t == MorphType.DEEP_ONE_MAGE) {
            return switch (code) {
                case 3 -> DeepOneMageEntity.ANIMATION_ATTACK;
                case 4 -> DeepOneMageEntity.ANIMATION_SPIN;
                default -> null;
            };
        }
        if (t == MorphType.DEEP_ONE_KNIGHT) {
            return switch (code) {
                case 0 -> DeepOneKnightEntity.ANIMATION_SCRATCH;
                case 1 -> DeepOneKnightEntity.ANIMATION_BITE;
                case 2 -> DeepOneKnightEntity.ANIMATION_THROW;
                default -> null;
            };
        }
        return switch (code) {
            case 0 -> DeepOneEntity.ANIMATION_SCRATCH;
            case 1 -> DeepOneEntity.ANIMATION_BITE;
            case 2 -> DeepOneEntity.ANIMATION_THROW;
            default -> null;
        };
    }

    /** Drive a running action's animation onto the dummy and retire it when it ends. */
    public static void advanceDeepOneAction(UUID id, @Nullable DeepOneBaseEntity dummy) {
        // settle the whirl-end body twist regardless of the action branch below
        DEEP_ONE_SPIN_SETTLE.computeIfPresent(id, (k, v) -> v <= 1 ? null : v - 1);

        int[] act = DEEP_ONE_ACTIONS.get(id);
        MorphType t = getType(id);
        // An action with no matching animation, or a player with no morph type, is discarded and
        // the dummy is reset.
        var anim = (act != null && t != null) ? deepOneAnimFor(t, act[0]) : null;
        if (anim == null) {
            DEEP_ONE_ACTIONS.remove(id);
            if (dummy != null && dummy.getAnimation() != IAnimatedEntity.NO_ANIMATION)
                dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            return;
        }
        if (dummy != null) {
            dummy.setAnimation(anim);
            dummy.setAnimationTick(act[1]);
        }
        act[1]++;
        if (act[1] > anim.getDuration()) {
            // The code is read before the entry is removed.
            boolean wasWhirl = act[0] == 4;
            DEEP_ONE_ACTIONS.remove(id);
            if (dummy != null) dummy.setAnimation(IAnimatedEntity.NO_ANIMATION);
            // the whirl ends facing whatever body-yaw it spun to; arm the settle so the body eases back.
            if (wasWhirl) DEEP_ONE_SPIN_SETTLE.put(id, DEEP_ONE_SPIN_SETTLE_TICKS);
        }
    }

    private static void resolveDeepOneFields() {
        if (deepOneFieldsResolved) return;
        // The flag is set before the lookups, so a field that cannot be found is not searched for
        // again each tick. The float getters below then fall back to 0.
        deepOneFieldsResolved = true;
        Class<?> c = DeepOneBaseEntity.class;
        deepOneFishPitchField = privateField(c, "fishPitch");
        deepOnePrevFishPitchField = privateField(c, "prevFishPitch");
    }

    /** Drive the Deep One dummy from the player: swimming, bob pitch, Bubbled, held item and mage magic. */
    public static void updateDeepOneState(DeepOneBaseEntity live, Player player, UUID id) {
        resolveDeepOneFields();
        MorphType t = getType(id);

        // swim amount + bob pitch
        boolean swimming = MorphQuery.isDeepOneSwimming(player);
        live.setDeepOneSwimming(swimming);

        LivingEntityAccessor acc = (LivingEntityAccessor) (Object) live;
        float swim = acc.acmorph$getSwimAmount();
        acc.acmorph$setSwimAmountO(swim);
        // Swim amount eases by 0.09 per tick and is clamped to 0 to 1. Going from 0 to 1 takes 12
        // ticks.
        acc.acmorph$setSwimAmount(swimming ? Math.min(1f, swim + 0.09f) : Math.max(0f, swim - 0.09f));

        float targetPitchDeg = swimming ? (float) (player.m_20186_() - player.f_19791_) * 2f : 0f;
        // The vertical movement is doubled and clamped to ±1.4, then scaled by -57.295776, which
        // turns radians into degrees with the sign flipped. Rising 0.35 gives 0.7, which becomes
        // -40.1°; the limit is ±80.2°.
        float newPitch = Mth.m_14036_(targetPitchDeg, -1.4f, 1.4f) * -57.295776f;
        float prevPitch = getFloatField(deepOneFishPitchField, live, 0f);
        setFloatField(deepOnePrevFishPitchField, live, prevPitch);
        setFloatField(deepOneFishPitchField, live, Mth.m_14148_(prevPitch, newPitch, 5f));

        if (t == MorphType.DEEP_ONE_MAGE) {
            MobEffect bubbled = ACEffectRegistry.BUBBLED.get();
            if (DEEP_ONE_MAGE_BUBBLED.contains(id)) {
                // The effect is added only when it is missing, so it is not reapplied every tick.
                if (!live.m_21023_(bubbled))
                    live.m_147215_(new MobEffectInstance(bubbled, -1, 0, false, false, false), null);
            } else if (live.m_21023_(bubbled)) {
                live.m_21195_(bubbled);
            }
        }

        int[] act = DEEP_ONE_ACTIONS.get(id);
        if (t == MorphType.DEEP_ONE_KNIGHT) {
            ItemStack best;
            if (DEEP_ONE_WEAPON_OUT.contains(id)) {
                best = ItemStack.f_41583_;
            } else {
                // No recorded color counts as 0, which gives the default weapon.
                int gc = GUMMY_COLORS.getOrDefault(id, 0);
                best = gc == 1 ? new ItemStack(ACItemRegistry.ORTHOLANCE.get()) : new ItemStack(Items.f_42713_);
            }
            // The stack is replaced only when it differs, which avoids a fresh set each tick.
            if (!ItemStack.m_41656_(live.m_21120_(InteractionHand.MAIN_HAND), best))
                live.m_21008_(InteractionHand.MAIN_HAND, best);
        } else if (t == MorphType.DEEP_ONE) {
            // The ink bomb stays in hand while the throw counter is 0 to 10, then the hand
            // empties.
            boolean windingThrow = act != null && act[0] == 2 && act[1] <= 10;
            ItemStack want = windingThrow ? new ItemStack(ACItemRegistry.INK_BOMB.get()) : ItemStack.f_41583_;
            if (!ItemStack.m_41656_(live.m_21120_(InteractionHand.MAIN_HAND), want))
                live.m_21008_(InteractionHand.MAIN_HAND, want);
        }

        // Mage attack: DEEP_ONE_MAGIC particles off both hands during the first 16 ticks.
        if (t == MorphType.DEEP_ONE_MAGE && act != null && act[0] == 3 && act[1] < 16)
            spawnDeepOneMageHandMagic(player);
    }

    private static void spawnDeepOneMageHandMagic(Player player) {
        // The spawn point is the player's position plus one tick of movement.
        Vec3 deltaPos = player.m_20182_().m_82520_(
                player.m_20185_() - player.f_19790_,
                player.m_20186_() - player.f_19791_,
                player.m_20189_() - player.f_19792_
        );
        RandomGenerator random = ThreadLocalRandom.current();
        // Each hand sits 0.65 to the side, 0.15 above half the player's height and 0.2 forward,
        // rotated by pitch and then by yaw, converted from degrees.
        Vec3 rVec = new Vec3(0.65F, player.m_20206_() * 0.5F + 0.15F, 0.2F).m_82496_(-player.m_146909_() * ((float) Math.PI / 180F)).m_82524_(-player.m_6080_() * ((float) Math.PI / 180F)).m_82549_(deltaPos);
        Vec3 lVec = new Vec3(-0.65F, player.m_20206_() * 0.5F + 0.15F, 0.2F).m_82496_(-player.m_146909_() * ((float) Math.PI / 180F)).m_82524_(-player.m_6080_() * ((float) Math.PI / 180F)).m_82549_(deltaPos);
        double mx = player.m_20185_() - player.f_19790_;
        double mz = player.m_20189_() - player.f_19792_;
        // Position jitter is ±0.05 and sideways speed is ±0.15 plus the player's movement; upward
        // speed is a fixed 1.0.
        player.m_9236_().m_7106_(ACParticleRegistry.DEEP_ONE_MAGIC.get(), rVec.f_82479_ + (random.nextFloat() - 0.5F) * 0.1F, rVec.f_82480_ + (random.nextFloat() - 0.5F) * 0.1F, rVec.f_82481_ + (random.nextFloat() - 0.5F) * 0.1F, (random.nextFloat() - 0.5F) * 0.3F + mx, 1.0F, (random.nextFloat() - 0.5F) * 0.3F + mz);
        player.m_9236_().m_7106_(ACParticleRegistry.DEEP_ONE_MAGIC.get(), lVec.f_82479_ + (random.nextFloat() - 0.5F) * 0.1F, lVec.f_82480_ + (random.nextFloat() - 0.5F) * 0.1F, lVec.f_82481_ + (random.nextFloat() - 0.5F) * 0.1F, (random.nextFloat() - 0.5F) * 0.3F + mx, 1.0F, (random.nextFloat() - 0.5F) * 0.3F + mz);
    }

}
