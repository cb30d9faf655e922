package com.talmetix.acmorph.client;

import com.github.alexmodguy.alexscaves.client.model.ForsakenModel;
import com.github.alexmodguy.alexscaves.client.render.item.RaygunRenderHelper;
import com.github.alexthe666.citadel.client.model.AdvancedModelBox;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.talmetix.acmorph.AlexsCavesMorph;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.mixin.client.SoundInstanceAccessor;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import org.joml.Matrix4f;
import org.joml.Vector4f;

public final class ClientEvents {
    private static final Set<Integer> BEAM_PASS_RAN = new HashSet<>();

    @SubscribeEvent
    public static void onRenderLevelStageRaygunBeams(RenderLevelStageEvent event) {
        RenderLevelStageEvent.Stage stage = event.getStage();
        if (stage == RenderLevelStageEvent.Stage.AFTER_SKY) {
            // Clearing at AFTER_SKY makes the set per frame, so an id recorded in it suppresses
            // that entity's rays only until the next frame's AFTER_SKY stage.
            BEAM_PASS_RAN.clear();
            return;
        }
        if (stage != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) {
            return;
        }
        Entity cameraEntity = mc.m_91288_();
        float partial = event.getPartialTick();
        Vec3 camera = event.getCamera().m_90583_();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();

        for (Entity entity : level.m_104735_()) {
            if (!(entity instanceof LivingEntity living) || living == cameraEntity
                    || !living.m_6117_()
                    || BEAM_PASS_RAN.contains(living.m_19879_())) {
                continue;
            }
            double raise = 0.0;
            if (living instanceof Player morphed
                    && ClientMorphData.shouldRenderMorph(morphed.m_20148_())) {
                Mob dummy = ClientMorphData.peekDummy(morphed.m_20148_());
                if (dummy != null) {
                    // Lifts the ray origin by 80% of how much taller the morph dummy is than the
                    // player. A 3.0 dummy on a 1.8 player gives (3.0 - 1.8) * 0.8 = 0.96. A
                    // shorter dummy clamps to 0, so rays are never lowered.
                    raise = Math.max(0.0, (dummy.m_20206_() - morphed.m_20206_()) * 0.8);
                }
            }
            Vec3 eye = living.m_20318_(partial).m_82520_(0.0, raise, 0.0);
            poseStack.m_85836_();
            // The offset is eye minus camera position, because the rays are drawn in
            // camera-relative space. Every entity's translation is undone before the next one is
            // handled.
            poseStack.m_85837_(eye.f_82479_ - camera.f_82479_,
                    eye.f_82480_ - camera.f_82480_,
                    eye.f_82481_ - camera.f_82481_);
            RaygunRenderHelper.renderRaysFor(living, eye, poseStack, buffers, partial, false, 0);
            poseStack.m_85849_();
        }
    }

    private static void flushEntityBatch(MultiBufferSource source) {
        if (source instanceof MultiBufferSource.BufferSource buffered) {
            buffered.m_109911_();
        }
    }

    @Nullable
    private static Mob tickDummy(Player player) {
        return player == Minecraft.m_91087_().f_91074_
                ? ClientMorphData.getDummy(player)
                : ClientMorphData.peekDummy(player.m_20148_());
    }

    @Nullable
    private static Player layerDrawnMountOf(Player rider) {
        if (!(rider.m_20202_() instanceof Player mount)) {
            return null;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mount == mc.f_91074_ && mc.f_91066_.m_92176_().m_90612_()) {
            return null;
        }
        Mob dummy = ClientMorphData.peekDummy(mount.m_20148_());
        return dummy != null && dummy.m_20363_(rider) ? mount : null;
    }

    private static void renderBearHeldPlayer(RenderPlayerEvent.Pre event, Player held) {
        Mob dummy = ClientMorphData.getDummy(held);
        if (dummy == null) {
            return;
        }
        // Cancelling stops the held player's normal model from being drawn; only the dummy is
        // rendered in its place.
        event.setCanceled(true);
        float partial = event.getPartialTick();
        syncTransforms(held, dummy);
        float bodyYRot = dummy.f_20883_, bodyYRotO = dummy.f_20884_;
        float headYRot = dummy.f_20885_, headYRotO = dummy.f_20886_;
        float yRot = dummy.m_146908_(), yRotO = dummy.f_19859_;
        float xRot = dummy.m_146909_(), xRotO = dummy.f_19860_;
        // All body, head and view angles and their previous-tick copies are zeroed, so the dummy
        // renders unrotated within the event's pose stack. Zeroing only one of each pair would let
        // the partial-tick blend still turn it.
        dummy.f_20883_ = dummy.f_20884_ = 0;
        dummy.f_20885_ = dummy.f_20886_ = 0;
        dummy.m_146922_(0);
        dummy.f_19859_ = 0;
        dummy.m_146926_(0);
        dummy.f_19860_ = 0;
        EntityRenderDispatcher dispatcher = Minecraft.m_91087_().m_91290_();
        dispatcher.m_114468_(false);
        try {
            dispatcher.m_114384_(dummy, 0, 0, 0, 0, partial,
                    event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight());
        } catch (Throwable t) {
            // A render error clears this player's morph on this client only, so a failing dummy
            // does not throw on every frame.
            AlexsCavesMorph.LOGGER.error("Error rendering held morph for {}; disabling locally.", held.m_20148_(), t);
            ClientMorphData.setMorph(held.m_20148_(), null, -1);
        } finally {
            dispatcher.m_114468_(true);
            dummy.f_20883_ = bodyYRot;
            dummy.f_20884_ = bodyYRotO;
            dummy.f_20885_ = headYRot;
            dummy.f_20886_ = headYRotO;
            dummy.m_146922_(yRot);
            dummy.f_19859_ = yRotO;
            dummy.m_146926_(xRot);
            dummy.f_19860_ = xRotO;
        }
    }

    private static final Vec3 FORSAKEN_MOUTH_LOCAL = new Vec3(0.0, 0.625, -1.25);
    /* Vertical offset between the model's origin and the entity's origin. */
    private static final double MODEL_Y_OFFSET = 1.501;
    private static final Map<UUID, Matrix4f> FORSAKEN_HEAD_POSE = new ConcurrentHashMap<>();
    private static boolean forsakenHeadFieldsResolved = false;
    private static Field forsakenRootField;
    private static Field forsakenNeckField;
    private static Field forsakenSkullField;

    private static final int CARAMEL_HOP_DELAY = 20;
    private static final int CARAMEL_HOP_DELAY_AGGRESSIVE = 6;
    private static final double CARAMEL_HOP_POWER = 0.72;
    private static final double CARAMEL_HOP_SPEED = 0.4;
    private static final double CARAMEL_HOP_SPEED_AGGRESSIVE = 0.6;
    private static final double CANDICORN_CHARGE_SPEED = 1.0;
    private static final double LUXTRUCTOSAURUS_LEAP_DRIVE = 0.217;
    private static int caramelHopWait;
    private static boolean caramelSquishSent;
    private static final int CANDICORN_RUN_SPOOL_TICKS = 20;
    private static final float CANDICORN_SPEED_TO_VELOCITY = 2.15F;
    private static final float CANDICORN_RIDDEN_WALK_SPEED = 0.25F;
    private static final float CANDICORN_RIDDEN_GALLOP_SPEED = 0.4F;
    private static int candicornRideForwardTicks;
    private static boolean candicornRideRunningSent;
    private static boolean candicornRideDismountSent;
    private static final double MINE_ANCHOR_SEARCH = 96.0;
    private static final int BURROW_STEP_UP_MAX = 2;
    private static final int BURROW_STEP_DOWN_MAX = 8;
    private static final double SUBTERRANODON_CARRY_LIFT = 0.2;
    /* Dig state values. */
    private static final int CDIG_OFF = 0;
    private static final int CDIG_IN = 1;
    private static final int CDIG_UNDER = 2;
    private static final int CDIG_OUT = 3;

    private static void resolveForsakenHeadFields() {
        if (forsakenHeadFieldsResolved) {
            return;
        }
        // The flag is set before the lookup, so a failed reflection is tried once rather than
        // every frame. A null root field is the failure marker that callers check.
        forsakenHeadFieldsResolved = true;
        try {
            Class<?> cls = ForsakenModel.class;
            forsakenRootField = cls.getDeclaredField("root");
            forsakenNeckField = cls.getDeclaredField("neck");
            forsakenSkullField = cls.getDeclaredField("skull");
            for (Field f : new Field[]{forsakenRootField, forsakenNeckField, forsakenSkullField}) {
                f.setAccessible(true);
            }
        } catch (Throwable t) {
            forsakenRootField = null;
            AlexsCavesMorph.LOGGER.warn("Could not access Forsaken head model parts; drool falls back to AC's mouth anchor.", t);
        }
    }

    private static void captureForsakenHeadPose(UUID id, EntityRenderDispatcher dispatcher, Mob dummy) {
        resolveForsakenHeadFields();
        if (forsakenRootField == null) {
            return;
        }
        try {
            EntityRenderer<?> renderer = dispatcher.m_114382_(dummy);
            if (!(renderer instanceof LivingEntityRenderer<?, ?> livingRenderer)
                    || !(livingRenderer.m_7200_() instanceof ForsakenModel model)) {
                return;
            }
            AdvancedModelBox root = (AdvancedModelBox) forsakenRootField.get(model);
            AdvancedModelBox neck = (AdvancedModelBox) forsakenNeckField.get(model);
            AdvancedModelBox skull = (AdvancedModelBox) forsakenSkullField.get(model);
            PoseStack scratch = new PoseStack();
            // The order root, then neck, then skull composes parent to child. Changing it gives a
            // wrong head matrix.
            root.translateAndRotate(scratch);
            neck.translateAndRotate(scratch);
            skull.translateAndRotate(scratch);
            // A copy of the matrix is stored per UUID. Any failure above keeps the last pose that
            // was captured successfully.
            FORSAKEN_HEAD_POSE.put(id, new Matrix4f(scratch.m_85850_().m_252922_()));
        } catch (Throwable ignored) {
        }
    }

    private static Vec3 forsakenMouthPoint(UUID id, Vec3 mouthOffset) {
        Matrix4f pose = FORSAKEN_HEAD_POSE.get(id);
        // Null means no head pose has been captured for this id yet.
        if (pose == null) {
            return null;
        }
        Vector4f point = new Vector4f(
                (float) (FORSAKEN_MOUTH_LOCAL.f_82479_ + mouthOffset.f_82479_),
                (float) (FORSAKEN_MOUTH_LOCAL.f_82480_ + mouthOffset.f_82480_),
                (float) (FORSAKEN_MOUTH_LOCAL.f_82481_ + mouthOffset.f_82481_),
                1.0F);
        point.mul(pose);
        /* Model space is mirrored in X and Y against entity space; undo that and the origin offset. */
        return new Vec3(-point.x(), -point.y() + MODEL_Y_OFFSET, point.z());
    }

    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player != null && ClientMorphData.isForsaken(player.m_20148_())) {
            event.setFOV(100.0);
        }
    }

    private static final double OWN_SOUND_BODY_MARGIN = 6.0;

    /* Sounds played within the local morph's body are replayed listener-relative,
      without attenuation, at their raw volume and pitch. */
    @SubscribeEvent
    public static void onPlayMorphSound(PlaySoundEvent event) {
        SoundInstance original = event.getSound();
        // Relative, tickable, music and record sounds pass through unchanged. Only plain one-shot
        // world sounds are rewritten.
        if (!(original instanceof AbstractSoundInstance)
                || original.m_7796_()
                || original instanceof TickableSoundInstance
                || original.m_8070_() == SoundSource.MUSIC
                || original.m_8070_() == SoundSource.RECORDS) {
            return;
        }
        Player localPlayer = Minecraft.m_91087_().f_91074_;
        MorphType type = localPlayer == null ? null : ClientMorphData.getType(localPlayer.m_20148_());
        if (type == null) {
            return;
        }
        // The radius is the larger of the morph's width and height plus 6. A 2-wide, 3-tall morph
        // gives 9 blocks, compared squared against 81.
        double bodySize = Math.max(type.width, type.height) + OWN_SOUND_BODY_MARGIN;
        if (localPlayer.m_20182_().m_82531_(original.m_7772_(), original.m_7780_(), original.m_7778_())
                > bodySize * bodySize) {
            return;
        }
        SoundInstanceAccessor accessor = (SoundInstanceAccessor) original;
        // The replacement sits at 0, 0, 0 and is flagged relative, so it plays at the listener
        // regardless of where the original was.
        event.setSound(new SimpleSoundInstance(
                original.m_7904_(), original.m_8070_(),
                accessor.acmorph$rawVolume(), accessor.acmorph$rawPitch(),
                RandomSource.m_216327_(),
                original.m_7775_(), original.m_7766_(),
                SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true));
    }

    private static final float VANILLA_SPRINT_FOV_MODIFIER = 1.15F;

    @SubscribeEvent
    public static void onComputeFovModifier(ComputeFovModifierEvent event) {
        Player player = event.getPlayer();
        if (ClientMorphData.getType(player.m_20148_()) == null) {
            return;
        }
        // The modifier is fixed and never depends on movement speed. Sprinting gives 1.15, and
        // with the abilities flag set it becomes 1.15 * 1.1 = 1.265.
        float fov = player.m_20142_() ? VANILLA_SPRINT_FOV_MODIFIER : 1.0F;
        if (player.m_150110_().f_35935_) {
            fov *= 1.1F;
        }
        event.setNewFovModifier(fov);
    }

    /** Blend toward an upside-down camera roll while hanging; O holds the previous value. */
    private static float vesperHangRollO;
    private static float vesperHangRoll;

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null) {
            return;
        }
        /* Hang roll first, so the shakes and the Forsaken sway add on top of it. */
        float roll = Mth.m_14179_((float) event.getPartialTick(), vesperHangRollO, vesperHangRoll);
        // The roll fraction is interpolated between ticks, so a value of 0.5 adds 90 degrees of
        // roll. It is applied only when the options check passes.
        if (roll > 0.0F && mc.f_91066_.m_92176_().m_90612_()) {
            event.setRoll(event.getRoll() + 180.0F * roll);
        }
        // Ground smash shake, gum worm tremor and Forsaken sway apply only while the local player
        // is on the ground; the hang roll does not.
        if (!player.m_20096_()) {
            return;
        }
        applyGroundSmashShake(player, event);
        applyGumWormTremor(player, event);
        /* Walking camera sway for the Forsaken morph. */
        if (ClientMorphData.isForsaken(player.m_20148_())) {
            double dx = player.m_20185_() - player.f_19790_;
            double dz = player.m_20189_() - player.f_19792_;
            float speed = (float) Math.sqrt(dx * dx + dz * dz);
            // Horizontal movement below 0.015 blocks per tick counts as standing still. Pitch uses
            // the absolute sine, so it only ever adds, while roll swings both ways.
            if (speed >= 0.015F) {
                boolean fast = player.m_20142_();
                float amplitude = fast ? 0.9F : 0.45F;
                float frequency = fast ? 0.9F : 0.6F;
                float phase = (float) ((player.f_19797_ + event.getPartialTick()) * frequency);
                event.setRoll((float) (event.getRoll() + Math.sin(phase) * amplitude));
                event.setPitch((float) (event.getPitch() + Math.abs(Math.sin(phase)) * amplitude * 0.5));
            }
        }
    }

    private static final float SMASH_SHAKE_DEGREES = 1.6F;

    private static void applyGroundSmashShake(Player player, ViewportEvent.ComputeCameraAngles event) {
        double fovScale = Minecraft.m_91087_().f_91066_.m_231924_().m_231551_();
        // A camera-effect scale of 0 or less turns the shake off entirely.
        if (fovScale <= 0) {
            return;
        }
        float best = 0;
        for (UUID id : ClientMorphData.morphedPlayers()) {
            float shake = ClientMorphData.abilityScreenShake(id);
            if (shake <= 0) {
                continue;
            }
            Player source = player.m_9236_().m_46003_(id);
            if (source == null) {
                continue;
            }
            double dist = source.m_20270_(player);
            if (dist >= 20.0) {
                continue;
            }
            // The strongest source wins rather than all sources adding up. Falloff is linear to
            // zero at 20 blocks, capped at 2. A shake of 1.5 at 5 blocks gives (1 - 0.25) * 1.5 =
            // 1.125.
            best = Math.max(best, (float) Math.min((1.0 - Math.min(1.0, dist / 20.0)) * shake, 2.0));
        }
        if (best <= 0) {
            return;
        }
        RandomSource rng = player.m_9236_().f_46441_;
        // Each axis receives a random offset in [-mag, mag). With best 1.125 and scale 1, mag is
        // 1.6 * 1.125 = 1.8 degrees.
        float mag = (float) (SMASH_SHAKE_DEGREES * best * fovScale);
        event.setYaw(event.getYaw() + (rng.m_188501_() - 0.5F) * 2.0F * mag);
        event.setPitch(event.getPitch() + (rng.m_188501_() - 0.5F) * 2.0F * mag);
        event.setRoll(event.getRoll() + (rng.m_188501_() - 0.5F) * 2.0F * mag);
    }

    private static final float GUM_WORM_SHAKE_AMOUNT = 1.5F;

    private static final double GUM_WORM_SHAKE_DISTANCE = 64.0;

    private static final float GUM_WORM_SHAKE_DEGREES = 0.35F;

    private static void applyGumWormTremor(Player player, ViewportEvent.ComputeCameraAngles event) {
        double fovScale = Minecraft.m_91087_().f_91066_.m_231924_().m_231551_();
        if (fovScale <= 0) {
            return;
        }
        float best = 0;
        for (UUID id : ClientMorphData.morphedPlayers()) {
            // Worms that are leaping are skipped.
            if (ClientMorphData.getType(id) != MorphType.GUM_WORM || ClientMorphData.isGumWormLeaping(id)) {
                continue;
            }
            Player worm = player.m_9236_().m_46003_(id);
            if (worm == null) {
                continue;
            }
            double vx = worm.m_20185_() - worm.f_19790_;
            double vy = worm.m_20186_() - worm.f_19791_;
            double vz = worm.m_20189_() - worm.f_19792_;
            // Motion below 0.1 blocks per tick, compared squared against 0.01, counts as
            // stationary, so only moving worms cause a tremor.
            if (vx * vx + vy * vy + vz * vz < 0.01) {
                continue;
            }
            double dist = worm.m_20270_(player);
            if (dist >= GUM_WORM_SHAKE_DISTANCE) {
                continue;
            }
            // Amount is 1.5 at most, so the cap of 2 never binds. At 32 of 64 blocks, best is 0.5
            // * 1.5 = 0.75 and mag is 0.35 * 0.75 = 0.2625 degrees.
            best = Math.max(best, (float) Math.min(
                    (1.0 - Math.min(1.0, dist / GUM_WORM_SHAKE_DISTANCE)) * GUM_WORM_SHAKE_AMOUNT, 2.0));
        }
        if (best <= 0) {
            return;
        }
        RandomSource rng = player.m_9236_().f_46441_;
        float mag = (float) (GUM_WORM_SHAKE_DEGREES * best * fovScale);
        event.setYaw(event.getYaw() + (rng.m_188501_() - 0.5F) * 2.0F * mag);
        event.setPitch(event.getPitch() + (rng.m_188501_() - 0.5F) * 2.0F * mag);
        event.setRoll(event.getRoll() + (rng.m_188501_() - 0.5F) * 2.0F * mag);
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            return;
        }
        // While possessed, no hand or item is drawn at all, whatever the morph state.
        if (ClientPossession.isPossessed()) {
            event.setCanceled(true);
            return;
        }
        if (!ClientMorphData.isMorphed(player.m_20148_())) {
            return;
        }
        /* Morphed players get no vanilla hand; only the held item is drawn below. */
        event.setCanceled(true);
        if (event.getHand() == InteractionHand.MAIN_HAND
                && ClientMorphData.getType(player.m_20148_()) == MorphType.LICOWITCH) {
            int eatTick = ClientMorphData.licowitchEatTick(player.m_20148_());
            // A negative eat tick means not eating. From tick 90 on, the main hand draws nothing,
            // not even the held item.
            if (eatTick >= 0) {
                if (eatTick < 90) {
                    renderFirstPersonCandyCane(player, eatTick, event);
                }
                return;
            }
        }
        ItemStack item = event.getItemStack();
        if (item.m_41619_()) {
            return;
        }
        HumanoidArm arm = event.getHand() == InteractionHand.MAIN_HAND
                ? player.m_5737_() : player.m_5737_().m_20828_();
        // Side mirrors every horizontal offset and rotation for the left arm, so one set of
        // numbers serves both hands.
        int side = arm == HumanoidArm.RIGHT ? 1 : -1;
        boolean isLeft = arm == HumanoidArm.LEFT;
        float swingAmount = event.getSwingProgress();
        float equipProgress = event.getEquipProgress();
        PoseStack ps = event.getPoseStack();
        ps.m_85836_();
        float swing = -0.4F * Mth.m_14031_(Mth.m_14116_(swingAmount) * (float) Math.PI);
        float swingY = 0.2F * Mth.m_14031_(Mth.m_14116_(swingAmount) * (float) Math.PI * 2.0F);
        float swingZ = -0.2F * Mth.m_14031_(swingAmount * (float) Math.PI);
        ps.m_252880_(side * swing, swingY, swingZ);
        ps.m_252880_(side * 0.56F, -0.52F + equipProgress * -0.6F, -0.72F);
        float pull = Mth.m_14031_(swingAmount * swingAmount * (float) Math.PI);
        ps.m_252781_(Axis.f_252436_.m_252977_(side * (45.0F + pull * -20.0F)));
        float rise = Mth.m_14031_(Mth.m_14116_(swingAmount) * (float) Math.PI);
        ps.m_252781_(Axis.f_252403_.m_252977_(side * rise * -20.0F));
        ps.m_252781_(Axis.f_252529_.m_252977_(rise * -80.0F));
        ps.m_252781_(Axis.f_252436_.m_252977_(side * -45.0F));
        // An exception from an item renderer is swallowed here. The pose stack is still restored
        // after the block, so the rest of the frame is not left with a shifted transform.
        try {
            Minecraft.m_91087_().f_91063_.f_109055_.m_269530_(
                    player, item,
                    isLeft ? ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                            : ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                    isLeft, ps, event.getMultiBufferSource(), event.getPackedLight());
        } catch (Throwable ignored) {
            /* keep the frame alive if a mod's item renderer throws */
        }
        ps.m_85849_();
    }
}
