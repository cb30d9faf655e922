package com.talmetix.acmorph.client;

import com.github.alexmodguy.alexscaves.AlexsCaves;
import com.github.alexmodguy.alexscaves.client.ClientProxy;
import com.github.alexmodguy.alexscaves.client.gui.book.BookEntry;
import com.github.alexmodguy.alexscaves.client.gui.book.BookLink;
import com.github.alexmodguy.alexscaves.client.gui.book.CaveBookScreen;
import com.github.alexmodguy.alexscaves.client.model.BoundroidWinchModel;
import com.github.alexmodguy.alexscaves.client.model.ForsakenModel;
import com.github.alexmodguy.alexscaves.client.model.NotorModel;
import com.github.alexmodguy.alexscaves.client.model.TeletorModel;
import com.github.alexmodguy.alexscaves.client.model.TremorzillaModel;
import com.github.alexmodguy.alexscaves.client.particle.ACParticleRegistry;
import com.github.alexmodguy.alexscaves.client.particle.VoidBeingCloudParticle;
import com.github.alexmodguy.alexscaves.client.render.ACRenderTypes;
import com.github.alexmodguy.alexscaves.client.render.entity.BoundroidWinchRenderer;
import com.github.alexmodguy.alexscaves.client.render.entity.NotorRenderer;
import com.github.alexmodguy.alexscaves.client.render.entity.TremorzillaRenderer;
import com.github.alexmodguy.alexscaves.client.render.item.RaygunRenderHelper;
import com.github.alexmodguy.alexscaves.client.sound.CorrodentSound;
import com.github.alexmodguy.alexscaves.client.sound.GumWormSound;
import com.github.alexmodguy.alexscaves.server.block.ACBlockRegistry;
import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.living.AtlatitanEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.BoundroidEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.BoundroidWinchEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.BrainiacEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CandicornEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CaniacEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CaramelCubeEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CorrodentEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneBaseEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.FerrouslimeEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.ForsakenEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GammaroachEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GingerbreadManEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GloomothEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GossamerWormEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GossamerWormPartEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GrottoceratopsEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GumWormEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GumWormSegmentEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GumbeeperEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GummyBearEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.HullbreakerEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.HullbreakerPartEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.LanternfishEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.LicowitchEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.LuxtructosaurusEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.MagnetronEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.MagnetronPartEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.MineGuardianEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.NotorEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.NucleeperEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.RadgillEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.RaycatEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.RelicheirusEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SauropodBaseEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SauropodPartEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SeaPigEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SubterranodonEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SweetishFishEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TeletorEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TremorsaurusEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TremorzillaEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TremorzillaPartEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TrilocarisEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TripodfishEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.UnderzealotEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.VallumraptorEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.VesperEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.WatcherEntity;
import com.github.alexmodguy.alexscaves.server.entity.util.MagnetronJoint;
import com.github.alexmodguy.alexscaves.server.entity.util.PossessedByLicowitch;
import com.github.alexmodguy.alexscaves.server.misc.ACKeybindRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACMath;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACTagRegistry;
import com.github.alexmodguy.alexscaves.server.potion.ACEffectRegistry;
import com.github.alexthe666.citadel.client.event.EventPosePlayerHand;
import com.github.alexthe666.citadel.client.model.AdvancedModelBox;
import com.github.alexthe666.citadel.client.render.LightningBoltData;
import com.github.alexthe666.citadel.client.render.LightningRender;
import com.github.alexthe666.citadel.client.shader.PostEffectRegistry;
import com.google.common.collect.ImmutableList;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.talmetix.acmorph.AlexsCavesMorph;
import com.talmetix.acmorph.GumWormHeading;
import com.talmetix.acmorph.HullbreakerBodyYaw;
import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphTags;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.SauropodBodyYaw;
import com.talmetix.acmorph.TremorzillaBodyYaw;
import com.talmetix.acmorph.entity.MorphGossamerWormPartEntity;
import com.talmetix.acmorph.entity.MorphHullbreakerPartEntity;
import com.talmetix.acmorph.entity.MorphMagnetronPartEntity;
import com.talmetix.acmorph.entity.MorphMineAnchorEntity;
import com.talmetix.acmorph.entity.MorphSauropodPartEntity;
import com.talmetix.acmorph.entity.MorphTailEntity;
import com.talmetix.acmorph.entity.MorphTremorzillaPartEntity;
import com.talmetix.acmorph.mixin.client.EntityPassengerAccessor;
import com.talmetix.acmorph.mixin.client.GuiAccessor;
import com.talmetix.acmorph.mixin.client.SoundInstanceAccessor;
import com.talmetix.acmorph.mixin.client.TremorzillaRendererAccessor;
import com.talmetix.acmorph.network.AbilityRequestMessage;
import com.talmetix.acmorph.network.AtlatitanAttackRequestMessage;
import com.talmetix.acmorph.network.AtlatitanBuckRequestMessage;
import com.talmetix.acmorph.network.AtlatitanEatRequestMessage;
import com.talmetix.acmorph.network.AtlatitanStompRequestMessage;
import com.talmetix.acmorph.network.BiteRequestMessage;
import com.talmetix.acmorph.network.BoundroidSlamRequestMessage;
import com.talmetix.acmorph.network.BoundroidWinchRequestMessage;
import com.talmetix.acmorph.network.BrainiacAbilityRequestMessage;
import com.talmetix.acmorph.network.BrainiacAttackRequestMessage;
import com.talmetix.acmorph.network.BurrowRequestMessage;
import com.talmetix.acmorph.network.CandicornAttackRequestMessage;
import com.talmetix.acmorph.network.CandicornChargeRequestMessage;
import com.talmetix.acmorph.network.CandicornRideInputMessage;
import com.talmetix.acmorph.network.CaniacAttackRequestMessage;
import com.talmetix.acmorph.network.CaniacSpinRequestMessage;
import com.talmetix.acmorph.network.CaramelCubeSquishRequestMessage;
import com.talmetix.acmorph.network.CorrodentAttackRequestMessage;
import com.talmetix.acmorph.network.CorrodentDigRequestMessage;
import com.talmetix.acmorph.network.DeepOneAbilityRequestMessage;
import com.talmetix.acmorph.network.DeepOneAttackRequestMessage;
import com.talmetix.acmorph.network.FerrouslimeAttackRequestMessage;
import com.talmetix.acmorph.network.FerrouslimeSplitRequestMessage;
import com.talmetix.acmorph.network.GammaroachAttackRequestMessage;
import com.talmetix.acmorph.network.GammaroachSprayRequestMessage;
import com.talmetix.acmorph.network.GingerbreadAttackRequestMessage;
import com.talmetix.acmorph.network.GoldenFrogJumpRequestMessage;
import com.talmetix.acmorph.network.GoldenFrogTongueRequestMessage;
import com.talmetix.acmorph.network.GrottoceratopsAttackRequestMessage;
import com.talmetix.acmorph.network.GrottoceratopsGrazeRequestMessage;
import com.talmetix.acmorph.network.GroundSmashRequestMessage;
import com.talmetix.acmorph.network.GumWormAttackRequestMessage;
import com.talmetix.acmorph.network.GumWormDigRequestMessage;
import com.talmetix.acmorph.network.GumWormLeapRequestMessage;
import com.talmetix.acmorph.network.GumWormRideAttackRequestMessage;
import com.talmetix.acmorph.network.GumbeeperAttackRequestMessage;
import com.talmetix.acmorph.network.GumbeeperExplodeRequestMessage;
import com.talmetix.acmorph.network.GummyBearAttackRequestMessage;
import com.talmetix.acmorph.network.GummyBearDigestRequestMessage;
import com.talmetix.acmorph.network.GummyBearGrabRequestMessage;
import com.talmetix.acmorph.network.HullbreakerAttackRequestMessage;
import com.talmetix.acmorph.network.LeapChargeRequestMessage;
import com.talmetix.acmorph.network.LeapRequestMessage;
import com.talmetix.acmorph.network.LicowitchAttackRequestMessage;
import com.talmetix.acmorph.network.LicowitchCastRequestMessage;
import com.talmetix.acmorph.network.LuxtructosaurusAbilityRequestMessage;
import com.talmetix.acmorph.network.LuxtructosaurusAttackRequestMessage;
import com.talmetix.acmorph.network.MagnetronAttackRequestMessage;
import com.talmetix.acmorph.network.MagnetronFormRequestMessage;
import com.talmetix.acmorph.network.MineGuardianExplodeRequestMessage;
import com.talmetix.acmorph.network.MineGuardianEyeRequestMessage;
import com.talmetix.acmorph.network.MineGuardianScanRequestMessage;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.MorphYawMessage;
import com.talmetix.acmorph.network.NotorHologramRequestMessage;
import com.talmetix.acmorph.network.NotorScanRequestMessage;
import com.talmetix.acmorph.network.NucleeperTriggerRequestMessage;
import com.talmetix.acmorph.network.PossessionEscapeMessage;
import com.talmetix.acmorph.network.RadgillAttackRequestMessage;
import com.talmetix.acmorph.network.RaycatAbsorbRequestMessage;
import com.talmetix.acmorph.network.RelicheirusAttackRequestMessage;
import com.talmetix.acmorph.network.RelicheirusNibbleRequestMessage;
import com.talmetix.acmorph.network.RelicheirusPushTreeRequestMessage;
import com.talmetix.acmorph.network.RelicheirusSnatchRequestMessage;
import com.talmetix.acmorph.network.SauropodStepMessage;
import com.talmetix.acmorph.network.SeaPigEatRequestMessage;
import com.talmetix.acmorph.network.SlashRequestMessage;
import com.talmetix.acmorph.network.SubterranodonAttackRequestMessage;
import com.talmetix.acmorph.network.SubterranodonBuckRequestMessage;
import com.talmetix.acmorph.network.SubterranodonClimbRequestMessage;
import com.talmetix.acmorph.network.SubterranodonRideClimbRequestMessage;
import com.talmetix.acmorph.network.SubterranodonRideDescendRequestMessage;
import com.talmetix.acmorph.network.TeletorAttackRequestMessage;
import com.talmetix.acmorph.network.TeletorLiftRequestMessage;
import com.talmetix.acmorph.network.TremorsaurusAttackRequestMessage;
import com.talmetix.acmorph.network.TremorsaurusBuckRequestMessage;
import com.talmetix.acmorph.network.TremorsaurusGrabRequestMessage;
import com.talmetix.acmorph.network.TremorsaurusRideAttackRequestMessage;
import com.talmetix.acmorph.network.TremorsaurusRideRoarRequestMessage;
import com.talmetix.acmorph.network.TremorsaurusRoarRequestMessage;
import com.talmetix.acmorph.network.TremorzillaAbilityRequestMessage;
import com.talmetix.acmorph.network.TremorzillaAttackRequestMessage;
import com.talmetix.acmorph.network.TremorzillaAttackRideRequestMessage;
import com.talmetix.acmorph.network.TremorzillaBeamRideRequestMessage;
import com.talmetix.acmorph.network.TremorzillaBuckRequestMessage;
import com.talmetix.acmorph.network.TrilocarisAttackRequestMessage;
import com.talmetix.acmorph.network.TrilocarisCrawlRequestMessage;
import com.talmetix.acmorph.network.TripodfishStandRequestMessage;
import com.talmetix.acmorph.network.UnderzealotAttackRequestMessage;
import com.talmetix.acmorph.network.UnderzealotBreakLightRequestMessage;
import com.talmetix.acmorph.network.UnderzealotRitualRequestMessage;
import com.talmetix.acmorph.network.VallumraptorAttackRequestMessage;
import com.talmetix.acmorph.network.VallumraptorBuckRequestMessage;
import com.talmetix.acmorph.network.VallumraptorLeapRequestMessage;
import com.talmetix.acmorph.network.VallumraptorRideAttackRequestMessage;
import com.talmetix.acmorph.network.VallumraptorRideLeapRequestMessage;
import com.talmetix.acmorph.network.VesperAttackRequestMessage;
import com.talmetix.acmorph.network.VesperHangRequestMessage;
import com.talmetix.acmorph.network.WatcherAttackRequestMessage;
import com.talmetix.acmorph.network.WatcherShadeRequestMessage;
import com.talmetix.acmorph.server.CandicornAbilities;
import com.talmetix.acmorph.server.CorrodentAbilities;
import com.talmetix.acmorph.server.GossamerWormAbilities;
import com.talmetix.acmorph.server.GumWormAbilities;
import com.talmetix.acmorph.server.GummyBearAbilities;
import com.talmetix.acmorph.server.LanternfishAbilities;
import com.talmetix.acmorph.server.MineGuardianAbilities;
import com.talmetix.acmorph.server.RadgillAbilities;
import com.talmetix.acmorph.server.SweetishFishAbilities;
import com.talmetix.acmorph.server.TripodfishAbilities;
import com.talmetix.acmorph.server.VesperAbilities;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.annotation.Nullable;
import net.minecraft.Util;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector4f;

// Client-side event hooks: hand pose adjustments, the cave book morph links,
// and redirecting player rendering to the morph dummy.
public final class ClientEvents {

    public static final double MORPH_FOV = 100.0;
    /**
     * Restored on players that are neither morphed nor riding a candicorn.
     */
    private static final float DEFAULT_PLAYER_SHADOW = 0.5F;
    /**
     * True while the inventory-menu doll is being rendered. It disables world offsets, name tags
     * and blocked-render handling.
     */
    private static boolean menuEntityRender;
    private static final int LEAP_CHARGE_MAX = 20;
    private static final int LEAP_CHARGE_MIN = 3;
    private static final int LEAP_CROUCH_HOLD_FRAME = 7;
    private static final int LEAP_CROUCH_EXIT_START = 10;
    private static final int LEAP_AIRBORNE_GRACE = 1;
    private static final int LEAP_SEND_GRACE = 10;
    private static int leapCharge;
    private static int leapCrouchTick;
    private static int pendingLeapCharge;
    private static int pendingLeapTimer;
    private static int leapAirborneTicks;

    public static void setMenuEntityRender(boolean rendering) {
        menuEntityRender = rendering;
    }

    private static final Map<UUID, Integer> FORSAKEN_AIRBORNE_TICKS = new ConcurrentHashMap<>();
    private static final int LEAP_POSE_AIRBORNE_GRACE = 1;
    private static boolean localVesperWasHanging;
    private static float vesperHangRollO;
    private static float vesperHangRoll;
    private static boolean boundroidWantUp;
    private static boolean boundroidGoingUp;
    private static boolean boundroidLatched;
    private static int boundroidLatchTimer;
    private static final float BOUNDROID_MAX_DIST_TO_CEILING = 2.9F;
    private static final float BOUNDROID_CRAWL_ACCEL = 0.05F;
    private static final float GROTTOCERATOPS_BODY_TURN_RATE = 10.0F;
    private static final float GROTTOCERATOPS_MAX_HEAD_YAW = 75.0F;
    private static final float FORSAKEN_ACTING_TURN_RATE = 30.0F;
    private static final float FORSAKEN_MAX_HEAD_YAW = 75.0F;
    private static final float TREMORZILLA_MAX_HEAD_YAW = 75.0F;
    private static final float UNDERZEALOT_MAX_HEAD_YAW = 75.0F;
    private static final float MORPH_MAX_HEAD_YAW = 75.0F;
    private static final int SUBTERRANODON_CLIMB_INTERVAL = 5;
    private static final float SUBTERRANODON_METER_CLIMB_FLOOR = 0.1F;
    private static int subterranodonClimbCooldown;
    private static int subterranodonDescendCooldown;
    private static boolean trilocarisCrawlSent;
    private static boolean mineGuardianEyeClosedSent;

    private ClientEvents() {
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.register(ClientEvents.class);
    }

    /**
     * Wraps the model's head yaw into the -180..180 degree range before other hand-pose
     * handlers read it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPoseHandWrapHeadYaw(EventPosePlayerHand event) {
        HumanoidModel<?> model = event.getModel();
        if (model == null) return;
        // Converts the angle to degrees, wraps it and converts it back. For example, 270° (about
        // 4.71 rad) becomes -90° (about -1.57 rad).
        model.f_102808_.f_104204_ = (float) Math.toRadians(Mth.m_14177_((float) Math.toDegrees(model.f_102808_.f_104204_)));
    }

    /**
     * Poses the rider's arms to hold on to the subterranodon mount while it flies.
     */
    @SubscribeEvent
    public static void onPoseRiderHand(EventPosePlayerHand event) {
        if (!(event.getEntityIn() instanceof Player rider)) return;
        Player mount = MorphQuery.subterranodonMountOf(rider);
        if (mount == null) return; // not riding a morphed player - leave vanilla arm drawing intact

        float flight = MorphQuery.subterranodonFlight(mount);
        HumanoidModel<?> model = event.getModel();
        if (flight > 0.0F) {
            // Angles scale with flight. At flight 0.5 the pitch is -90°, and the two rolls are -5°
            // and +5°, mirrored between the arms.
            float armPitch = -(float) Math.toRadians(180.0) * flight;
            float armRoll = (float) Math.toRadians(-10.0) * flight;
            model.f_102812_.f_104203_ = armPitch;
            model.f_102812_.f_104205_ = armRoll;
            model.f_102811_.f_104203_ = armPitch;
            model.f_102811_.f_104205_ = (float) Math.toRadians(10.0) * flight;
        }
        // Set for every rider of a morphed mount, even when flight is zero and no angles were
        // changed.
        event.setResult(Event.Result.ALLOW);
    }

    // Cave book links whose target starts with this prefix morph the player into the named creature.
    private static final String MORPH_LINK_PREFIX = "acmorph_morph_";

    private static Field caveBookCurrentEntryField;

    /**
     * Routes the cave book's intercepted morph links into the {@code /acmorph} command.
     */
    @SubscribeEvent
    public static void onBookClick(ScreenEvent.MouseButtonPressed.Pre event) {
        // Only button 0 is handled; other buttons fall through to the book.
        if (event.getButton() != 0) return;
        if (!(event.getScreen() instanceof CaveBookScreen screen)) return;

        BookEntry entry = currentBookEntry(screen);
        if (entry == null) return;
        for (BookLink link : entry.getEntryLinks()) {
            if (!link.isEnabled() || !link.isHovered()) continue;
            // The first enabled, hovered link with the prefix wins. Cancelling the event keeps the
            // book from following that link itself.
            if (link.getLinksTo() != null && link.getLinksTo().startsWith(MORPH_LINK_PREFIX)) {
                // Passes only the text after the prefix. Ids that match no morph type are dropped
                // in morphFromBook.
                morphFromBook(link.getLinksTo().substring(MORPH_LINK_PREFIX.length()));
                event.setCanceled(true);
                return;
            }
        }
    }

    private static void morphFromBook(String creature) {
        MorphType type = MorphType.byId(creature);
        if (type == null) return;
        Minecraft mc = Minecraft.m_91087_();
        // Needs both the local player and its connection, because the morph is requested by
        // sending a command.
        if (mc.f_91074_ == null || mc.f_91074_.f_108617_ == null) return;
        // Re-selecting the current morph always goes through; a new morph must be available.
        boolean wearingIt = ClientMorphData.getType(mc.f_91074_.m_20148_()) == type;
        if (!wearingIt && !ClientMorphData.isMorphAvailable(type)) {
            mc.f_91074_.m_5496_(SoundEvents.f_12209_.get(), 1.0F, 0.7F); // soft click
            return;
        }
        mc.f_91074_.f_108617_.m_246623_("acmorph " + creature);
        mc.m_91152_(null); // close the book
    }

    private static BookEntry currentBookEntry(CaveBookScreen screen) {
        try {
            if (caveBookCurrentEntryField == null) {
                // Looked up once and cached. On failure the field stays null, so the lookup is
                // retried on the next click and the click is ignored meanwhile.
                caveBookCurrentEntryField = CaveBookScreen.class.getDeclaredField("currentEntry");
                caveBookCurrentEntryField.setAccessible(true);
            }
            return (BookEntry) caveBookCurrentEntryField.get(screen);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * Cancels the player's body for an active morph and renders their morph dummy in its place.
     */
    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();

        boolean renderMorph = ClientMorphData.shouldRenderMorph(player.m_20148_());

        // Morphed players and candicorn riders cast no player shadow.
        if (dummyRenderDepth == 0) {
            boolean shadowless = renderMorph || MorphQuery.candicornSteedOf(player) != null;
            setPlayerShadowRadius(player, shadowless ? 0.0F : DEFAULT_PLAYER_SHADOW);
        }

        // Players carried in a bucket are never drawn on their own.
        if (ClientMorphData.isCarriedInBucket(player.m_20148_())) {
            event.setCanceled(true);
            return;
        }

        // Held by a gummy bear: only draw the player while the bear's own render draws them.
        if (ClientMorphData.isHeldByGummyBear(player.m_19879_())) {
            // Outside both a dummy render and the bear's own render, the held player is hidden.
            if (dummyRenderDepth <= 0 && !GummyBearHeldRenderState.isRendering()) {
                event.setCanceled(true);
            } else {
                renderBearHeldPlayer(event, player);
            }
            return;
        }

        // Riding a mount that draws the rider itself: skip the body and only draw the name tag.
        if (dummyRenderDepth == 0 && !menuEntityRender && layerDrawnMountOf(player) != null
                && (player != Minecraft.m_91087_().f_91074_
                || !Minecraft.m_91087_().f_91066_.m_92176_().m_90612_())) {
            ClientProxy.blockedEntityRenders.remove(player.m_20148_());
            Mob riderDummy = ClientMorphData.peekDummy(player.m_20148_());
            // Uses the dummy's value when a dummy already exists, otherwise the player's.
            MorphNameTags.render(player, riderDummy != null ? riderDummy.m_278726_() : player.m_278726_(),
                    event.getRenderer(), event.getPoseStack(), event.getMultiBufferSource(),
                    event.getPackedLight(), event.getPartialTick(), 0, 0, 0);
            event.setCanceled(true);
            return;
        }

        if (!renderMorph) return;

        Mob dummy = ClientMorphData.getDummy(player);
        if (dummy == null) return;

        // A player flagged in Alex's Caves' blocked-render set is cleared from it and, unless it is
        // the local player in first person, not drawn this frame.
        if (dummyRenderDepth == 0 && !menuEntityRender && ClientProxy.blockedEntityRenders.contains(player.m_20148_())) {
            ClientProxy.blockedEntityRenders.remove(player.m_20148_());
            if (player != Minecraft.m_91087_().f_91074_
                    || !Minecraft.m_91087_().f_91066_.m_92176_().m_90612_()) {
                event.setCanceled(true);
                return;
            }
        }

        // Cancelled before any dummy work, so once a dummy exists the vanilla player body is never
        // drawn this frame.
        event.setCanceled(true);
        float partialTick = event.getPartialTick();

        syncTransforms(player, dummy);

        // Drive the dummy's attack / ability animation from the player's synced morph state.
        if (dummy instanceof ForsakenEntity forsaken) {
            ClientMorphData.applyAbilityToDummy(player.m_20148_(), forsaken);
        } else if (dummy instanceof UnderzealotEntity underzealot) {
            ClientMorphData.applyUnderzealotAttack(player.m_20148_(), underzealot);
        } else if (dummy instanceof WatcherEntity watcher) {
            ClientMorphData.applyWatcherAttack(player.m_20148_(), watcher);
        } else if (dummy instanceof CorrodentEntity corrodent) {
            ClientMorphData.applyCorrodentBite(player.m_20148_(), corrodent);
        } else if (dummy instanceof VesperEntity vesper) {
            ClientMorphData.applyVesperBite(player.m_20148_(), vesper);
        } else if (dummy instanceof LicowitchEntity licowitch) {
            ClientMorphData.applyLicowitchCast(player.m_20148_(), licowitch);
        }

        EntityRenderDispatcher dispatcher = Minecraft.m_91087_().m_91290_();

        // Body yaw is interpolated between the dummy's previous and current value by the partial
        // tick.
        float bodyYaw = Mth.m_14189_(partialTick, dummy.f_20884_, dummy.f_20883_);

        double ox = 0, oy = 0, oz = 0;
        // Position offsets only apply in the world, not to the inventory-menu doll.
        boolean menu = menuEntityRender;
        if (!menu) {
            Vec3 anchor = ClientMorphData.getBurrowAnchor(player.m_20148_());
            if (anchor != null) {
                // The offset is the anchor minus the interpolated player position, so the dummy is
                // drawn at the anchor. For example, anchor Y 64 and player Y 65.5 give oy = -1.5.
                ox = anchor.f_82479_ - Mth.m_14139_(partialTick, player.f_19790_, player.m_20185_());
                oy = anchor.f_82480_ - Mth.m_14139_(partialTick, player.f_19791_, player.m_20186_());
                oz = anchor.f_82481_ - Mth.m_14139_(partialTick, player.f_19792_, player.m_20189_());
                dummy.m_6034_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
            }

            // Raise these morphs slightly while the player sneaks.
            if (player.m_6047_()) {
                if (ClientMorphData.getType(player.m_20148_()) == MorphType.GINGERBREAD_MAN
                        || ClientMorphData.getType(player.m_20148_()) == MorphType.CANDICORN
                        || ClientMorphData.getType(player.m_20148_()) == MorphType.RAYCAT) {
                    // Adds an eighth of a block on top of any burrow offset.
                    oy += 0.125;
                }
            }

            // Lift the magnetron by its hover height, interpolated between last and current tick.
            if (dummy instanceof MagnetronEntity magnetron) {
                // The lift is sampled at 1.0 and 0.0 to get the current and previous tick values.
                // For example, prev 0.2 and now 0.4 at partial tick 0.5 give an offset of 0.3.
                float liftNow = ClientMorphData.magnetronLift(magnetron, 1.0F);
                float liftPrev = ClientMorphData.magnetronLift(magnetron, 0.0F);
                // Only move the dummy's position while it is actually hovering.
                if (liftNow > 0.0F || liftPrev > 0.0F) {
                    oy += Mth.m_14179_(partialTick, liftPrev, liftNow);
                    // The dummy's current and previous Y are set to match the lifted height, so
                    // its own interpolation agrees with the offset.
                    magnetron.m_6034_(player.m_20185_(), player.m_20186_() + liftNow, player.m_20189_());
                    magnetron.f_19791_ = player.f_19791_ + liftPrev;
                    magnetron.f_19855_ = player.f_19855_ + liftPrev;
                }
            }

            // Other players' fish-like morphs follow the simulated bounce height instead of the
            // player's own Y.
            if (player != Minecraft.m_91087_().f_91074_
                    && (ClientMorphData.getType(player.m_20148_()) == MorphType.SWEETISH_FISH
                    || ClientMorphData.getType(player.m_20148_()) == MorphType.RADGILL
                    || ClientMorphData.getType(player.m_20148_()) == MorphType.LANTERNFISH
                    || ClientMorphData.getType(player.m_20148_()) == MorphType.TRIPODFISH
                    || ClientMorphData.getType(player.m_20148_()) == MorphType.GOSSAMER_WORM
                    || ClientMorphData.getType(player.m_20148_()) == MorphType.MINE_GUARDIAN)) {
                Double simY = ClientMorphData.getFishBounceY(player.m_20148_(), partialTick);
                if (simY != null) {
                    // The offset replaces the player's interpolated Y with the simulated one, e.g.
                    // sim 70.2 and player 70.0 give +0.2.
                    oy += simY - Mth.m_14139_(partialTick, player.f_19791_, player.m_20186_());
                    Double simYNow = ClientMorphData.getFishBounceY(player.m_20148_(), 1.0F);
                    Double simYPrev = ClientMorphData.getFishBounceY(player.m_20148_(), 0.0F);
                    if (simYNow != null && simYPrev != null) {
                        // Current and previous Y are both set only when both samples exist.
                        dummy.m_6034_(dummy.m_20185_(), simYNow, dummy.m_20189_());
                        dummy.f_19791_ = simYPrev;
                    }
                }
            }
        }

        // Snapshot the dummy's rotations and passengers so the menu doll can restore them afterwards.
        float savedBody = dummy.f_20883_, savedBodyO = dummy.f_20884_;
        float savedHead = dummy.f_20885_, savedHeadO = dummy.f_20886_;
        float savedYRot = dummy.m_146908_(), savedYRotO = dummy.f_19859_;
        float savedXRot = dummy.m_146909_(), savedXRotO = dummy.f_19860_;
        // Taken before the empty list is swapped in, so the original passengers can be put back
        // afterwards.
        List<Entity> savedPassengers = dummy.m_20197_();
        if (menu) {
            // Passengers are not drawn on the menu doll.
            if (dummy.m_20160_()) {
                ((EntityPassengerAccessor) dummy).acmorph$setPassengers(ImmutableList.of());
            }

            // Face the doll towards the viewer and scale it to fit the menu.
            dummy.f_20883_ = 180f; dummy.f_20884_ = 180f; dummy.f_20885_ = 180f; dummy.f_20886_ = 180f;
            dummy.m_146922_(180f); dummy.f_19859_ = 180f; dummy.m_146926_(0f); dummy.f_19860_ = 0f;
            bodyYaw = 180f;
            MorphType menuType = ClientMorphData.getType(player.m_20148_());
            // Falls back to scale 1 when no morph type is known.
            float menuScale = menuType != null ? menuType.menuScale : 1.0F;
            event.getPoseStack().m_85836_();
            event.getPoseStack().m_85841_(menuScale, menuScale, menuScale);
        }

        // A blinded local player still sees their own morph: flush the batch, clear the fog for
        // the dummy, then flush again and restore the fog.
        boolean unfogged = !menu && dummyRenderDepth == 0
                && player == Minecraft.m_91087_().f_91074_ && MorphVision.isBlind(player);
        float savedFogStart = 0F, savedFogEnd = 0F;
        if (unfogged) {
            // Flushes first, so entities already batched this frame are drawn with the blind fog
            // before it is cleared.
            flushEntityBatch(event.getMultiBufferSource());
            savedFogStart = RenderSystem.getShaderFogStart();
            savedFogEnd = RenderSystem.getShaderFogEnd();
            FogRenderer.m_109017_();
        }

        try {
            // Raised before dispatching and lowered in the finally below, so a throwing render
            // cannot leave the depth stuck above zero and suppress top-level handling on later
            // frames.
            dummyRenderDepth++;
            try {
                dispatcher.m_114384_(dummy, ox, oy, oz, bodyYaw, partialTick,
                        event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight());
            } finally {
                dummyRenderDepth--;
                // Flushes again before restoring the fog, so the dummy's buffered vertices are
                // drawn under the cleared fog rather than the restored one.
                if (unfogged) {
                    flushEntityBatch(event.getMultiBufferSource());
                    RenderSystem.setShaderFogStart(savedFogStart);
                    RenderSystem.setShaderFogEnd(savedFogEnd);
                }
            }
            // Name tags are drawn only by the outermost world render, never for the menu doll.
            if (!menu && dummyRenderDepth == 0) {
                MorphNameTags.render(player, dummy.m_278726_(), event.getRenderer(),
                        event.getPoseStack(), event.getMultiBufferSource(),
                        event.getPackedLight(), partialTick, ox, oy, oz);
            }
            if (!menu && dummy instanceof ForsakenEntity) {
                captureForsakenHeadPose(player.m_20148_(), dispatcher, dummy);
            }
            if (!menu && (player != Minecraft.m_91087_().f_91074_
                    || !Minecraft.m_91087_().f_91066_.m_92176_().m_90612_())) {
                // Draw the player's raygun rays, raised to match taller morph bodies.
                markBeamPassRan(player);
                // Lift is 0.8 of the height difference, clamped at zero. For example, a 2.5 tall
                // dummy on a 1.8 tall player gives 0.56, and shorter morphs give 0.
                double lift = Math.max(0.0, (dummy.m_20206_() - player.m_20206_()) * 0.8);
                // Pushed and popped around the ray draw, so the lift does not leak into later
                // rendering.
                event.getPoseStack().m_85836_();
                event.getPoseStack().m_85837_(0.0, lift, 0.0);
                RaygunRenderHelper.renderRaysFor(player,
                        player.m_20318_(partialTick).m_82520_(0.0, lift, 0.0),
                        event.getPoseStack(), event.getMultiBufferSource(), partialTick, false, 0);
                event.getPoseStack().m_85849_();
            }
        } catch (Throwable t) {
            // Any failure, including errors, clears this player's morph locally. Later frames then
            // take the early return and draw the plain player instead of failing again.
            AlexsCavesMorph.LOGGER.error("Error rendering morph for {}; disabling locally.", player.m_20148_(), t);
            ClientMorphData.setMorph(player.m_20148_(), null, -1);
        } finally {
            // Menu changes are undone even when the render throws: this pop matches the push
            // before scaling, and the rotations are reset to their snapshot.
            if (menu) {
                event.getPoseStack().m_85849_();
                dummy.f_20883_ = savedBody; dummy.f_20884_ = savedBodyO;
                dummy.f_20885_ = savedHead; dummy.f_20886_ = savedHeadO;
                dummy.m_146922_(savedYRot); dummy.f_19859_ = savedYRotO;
                dummy.m_146926_(savedXRot); dummy.f_19860_ = savedXRotO;
                // An empty passenger list is left as the empty list set for the menu.
                if (!savedPassengers.isEmpty()) {
                    ((EntityPassengerAccessor) dummy).acmorph$setPassengers(ImmutableList.copyOf(savedPassengers));
                }
            }
        }
    }

    /**
     * In first person, draws Alex's Caves raygun rays for every rendered living entity other than
     * the camera entity.
     */
    @SubscribeEvent
    public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        Minecraft mc = Minecraft.m_91087_();
        // Recorded before the first-person check, so every rendered living entity is marked,
        // whatever the camera mode.
        markBeamPassRan(event.getEntity());

        if (!mc.f_91066_.m_92176_().m_90612_()) return;
        LivingEntity entity = event.getEntity();
        // The camera entity is skipped.
        if (entity == mc.m_91288_()) return;
        float pt = event.getPartialTick();
        RaygunRenderHelper.renderRaysFor(entity, entity.m_20318_(pt), event.getPoseStack(),
                event.getMultiBufferSource(), pt, false, 0);
    }
    private static final Set<Integer> BEAM_PASS_RAN = new HashSet<>();

    /**
     * Records that the ray render pass has run for an entity.
     */
    private static void markBeamPassRan(Entity entity) {
        BEAM_PASS_RAN.add(entity.m_19879_());
    }

    /**
     * Counts how deeply dummy renders are nested. It is non-zero only while the dispatcher is
     * drawing a dummy, so a player event fired from inside that draw skips shadow, blocked-render,
     * rider and name tag handling.
     */
    private static int dummyRenderDepth;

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
            event.setFOV(MORPH_FOV);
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

    private static void renderFirstPersonCandyCane(Player player, int eatTick, RenderHandEvent event) {
        ItemStack cane = new ItemStack(ACBlockRegistry.CANDY_CANE.get());
        PoseStack poseStack = event.getPoseStack();
        poseStack.m_85836_();
        poseStack.m_252880_(0.0F, -0.55F + event.getEquipProgress() * -0.6F, -0.72F);
        // Time left in a 100-tick eat, clamped at zero so a late eatTick cannot go negative. For
        // example, eatTick 30 with partial tick 0.5 gives 69.5, so fraction is 0.695.
        float remaining = Math.max(0.0F, 100.0F - ((float)eatTick + event.getPartialTick()));
        float fraction = Mth.m_14036_(remaining / 100.0F, 0.0F, 1.0F);
        // bob the cane while eating, then raise it toward the mouth
        if (fraction < 0.8F) {
            // At fraction 0.695, phase is 69.5 / 4 = 17.375. The bob is always zero or below
            // before Mth.m_14154_ is applied.
            float phase = remaining / 4.0F;
            float bob = -Math.abs(Mth.m_14089_(phase * 3.1415927F) * 0.1F);
            poseStack.m_252880_(0.0F, Mth.m_14154_(bob), 0.0F);
        }

        // The exponent 27 makes toMouth rise almost at once. At fraction 1.0 it is 0. At 0.9 it is
        // about 0.94. Once eatTick reaches 100 it stays at 1. So the cane sits near the mouth for
        // most of the eat.
        float toMouth = 1.0F - (float)Math.pow(fraction, 27.0);
        poseStack.m_252880_(0.0F, toMouth * 0.2F, toMouth * 0.25F);
        poseStack.m_252781_(Axis.f_252529_.m_252977_(toMouth * 35.0F));

        // Any failure from the item render is swallowed. This keeps the closing call on the pose
        // stack from being skipped, which would leave the stack unbalanced for the rest of the
        // hand render.
        try {
            Minecraft.m_91087_().f_91063_.f_109055_.m_269530_(player,
                    cane, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                    false, poseStack,
                    event.getMultiBufferSource(), event.getPackedLight());
        } catch (Throwable ignored) {
        }
        poseStack.m_85849_();
    }

    /**
     * True only when the vehicle is a gum worm segment whose head entity is a player that client
     * data marks as GUM_WORM. A worm without a morphed player at its head does not count.
     */
    private static boolean isRidingMorphedGumWorm(Player player) {
        return player.m_20202_() instanceof GumWormSegmentEntity seg
            && seg.getHeadEntity() instanceof Player head
            && ClientMorphData.getType(head.m_20148_()) == MorphType.GUM_WORM;
    }

    /**
     * The order of checks decides who wins. Possession blocks everything, including ride attacks.
     * Ride attacks come next and run before the morph type is read, so riders who are not morphed
     * still get them. A null type then leaves the attack fully vanilla.
     */
    @SubscribeEvent
    public static void onAttackInput(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isAttack()) return;
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null) return;

        if (ClientPossession.isPossessed()) {
            event.setSwingHand(false);
            event.setCanceled(true);
            return;
        }

        // Only the first matching mount sends a request: gum worm, then Tremorzilla, then
        // Tremorsaurus, then Vallumraptor. These branches cancel the attack but leave the hand
        // swing enabled.
        if (isRidingMorphedGumWorm(player)) {
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new GumWormRideAttackRequestMessage());
            return;
        }

        if (MorphQuery.tremorzillaMountOf(player) != null) {
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new TremorzillaAttackRideRequestMessage());
            return;
        }
        if (MorphQuery.tremorsaurusMountOf(player) != null) {
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new TremorsaurusRideAttackRequestMessage());
            return;
        }
        if (MorphQuery.vallumraptorMountOf(player) != null) {
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new VallumraptorRideAttackRequestMessage());
            return;
        }

        MorphType type = ClientMorphData.getType(player.m_20148_());
        if (type == null) return;

        // The states from here on cancel both the swing and the attack and send nothing. The
        // exception is a digging gum worm, which still sends its attack request.
        if (MorphQuery.isStunned(player)) {
            event.setSwingHand(false);
            event.setCanceled(true);
            return;
        }
        if (isCapturedVictimClient(player)) {
            event.setSwingHand(false);
            event.setCanceled(true);
            return;
        }
        if (type == MorphType.UNDERZEALOT && ClientMorphData.isBurrowed(player.m_20148_())) {
            event.setSwingHand(false);
            event.setCanceled(true);
            return;
        }
        if (ClientMorphData.isCarriedInBucket(player.m_20148_())) {
            event.setSwingHand(false);
            event.setCanceled(true);
            return;
        }

        if (type == MorphType.GUMMY_BEAR && (ClientMorphData.isGummyBearSleeping(player.m_20148_())
                || ClientMorphData.isGummyBearBackscratching(player.m_20148_())
                || ClientMorphData.isGummyBearHolding(player.m_20148_())
                || player.m_6047_())) {
            event.setSwingHand(false);
            event.setCanceled(true);
            return;
        }
        if (type == MorphType.CORRODENT
                && (ClientMorphData.isCorrodentDigging(player.m_20148_()) || isLocalCorrodentAfraid(player))) {
            event.setSwingHand(false);
            event.setCanceled(true);
            return;
        }
        if (type == MorphType.GUM_WORM && ClientMorphData.isGumWormDigging(player.m_20148_())) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new GumWormAttackRequestMessage());
            return;
        }
        if (type == MorphType.VALLUMRAPTOR
                && ClientMorphData.isVallumraptorRelaxed(player.m_20148_())) {
            event.setSwingHand(false);
            event.setCanceled(true);
            return;
        }

        // A boat under the crosshair returns without cancelling, so the vanilla attack on the boat
        // goes ahead for every morph type.
        if (mc.f_91077_ instanceof EntityHitResult ehr
                && ehr.m_82443_() instanceof Boat) {
            return;
        }

        // Any block hit returns before the per-type dispatch. Mining stays vanilla, and morph
        // attacks fire only on entity hits or on misses. The one exception is an Underzealot aimed
        // at a block in UNDERZEALOT_LIGHT_SOURCES, which cancels and sends a break-light request
        // instead.
        if (mc.f_91077_ != null && mc.f_91077_.m_6662_() == HitResult.Type.BLOCK) {
            if (type == MorphType.UNDERZEALOT
                    && mc.f_91077_ instanceof BlockHitResult bhr
                    && mc.f_91073_ != null
                    && mc.f_91073_.m_8055_(bhr.m_82425_())
                        .m_204336_(ACTagRegistry.UNDERZEALOT_LIGHT_SOURCES)) {
                event.setSwingHand(false);
                event.setCanceled(true);
                MorphNetwork.CHANNEL.sendToServer(
                        new UnderzealotBreakLightRequestMessage(bhr.m_82425_()));
            }
            return;
        }

        // Each listed type cancels the swing and the vanilla attack. Types not listed here fall
        // through with the event untouched and attack normally.
        if (type == MorphType.FORSAKEN) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new SlashRequestMessage());
        } else if (type == MorphType.UNDERZEALOT) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new UnderzealotAttackRequestMessage());
        } else if (type == MorphType.WATCHER) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new WatcherAttackRequestMessage());
        } else if (type == MorphType.CORRODENT) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new CorrodentAttackRequestMessage());
        } else if (type == MorphType.VESPER) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new VesperAttackRequestMessage());
        } else if (type == MorphType.GUM_WORM) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new GumWormAttackRequestMessage());
        } else if (type == MorphType.LICOWITCH) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new LicowitchAttackRequestMessage());
        } else if (type == MorphType.CANIAC) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new CaniacAttackRequestMessage());
        } else if (type == MorphType.GUMBEEPER) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new GumbeeperAttackRequestMessage());
        } else if (type == MorphType.GUMMY_BEAR) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new GummyBearAttackRequestMessage());
        } else if (type == MorphType.GINGERBREAD_MAN) {
            event.setSwingHand(false);
            event.setCanceled(true);
            // Sneaking still suppresses the vanilla attack but sends no request.
            if (!player.m_6047_()) {
                MorphNetwork.CHANNEL.sendToServer(new GingerbreadAttackRequestMessage());
            }
        } else if (type == MorphType.CARAMEL_CUBE) {
            event.setSwingHand(false);
            event.setCanceled(true);
        } else if (type == MorphType.CANDICORN) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new CandicornAttackRequestMessage());
        } else if (type == MorphType.BOUNDROID) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new BoundroidSlamRequestMessage());
        } else if (type == MorphType.NOTOR) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new NotorScanRequestMessage());
        } else if (type == MorphType.MAGNETRON) {
            event.setSwingHand(false);
            event.setCanceled(true);
            // Until the Magnetron is formed, the click is swallowed without a request.
            if (ClientMorphData.isMagnetronFormed(player.m_20148_())) {
                MorphNetwork.CHANNEL.sendToServer(new MagnetronAttackRequestMessage());
            }
        } else if (type == MorphType.TELETOR) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new TeletorAttackRequestMessage());
        } else if (type == MorphType.FERROUSLIME) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new FerrouslimeAttackRequestMessage());
        } else if (type == MorphType.BRAINIAC) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new BrainiacAttackRequestMessage());
        } else if (type == MorphType.NUCLEEPER) {
            event.setSwingHand(false);
            event.setCanceled(true);
        } else if (type == MorphType.GAMMAROACH) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new GammaroachAttackRequestMessage());
        } else if (type == MorphType.TREMORSAURUS) {
            event.setSwingHand(false);
            event.setCanceled(true);
            // The request is skipped when isRiddenTremorsaurusMount holds, but the attack is still
            // cancelled.
            if (!isRiddenTremorsaurusMount(player)) {
                MorphNetwork.CHANNEL.sendToServer(new TremorsaurusAttackRequestMessage());
            }
        } else if (type == MorphType.GROTTOCERATOPS) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new GrottoceratopsAttackRequestMessage());
        } else if (type == MorphType.ATLATITAN) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new AtlatitanAttackRequestMessage());
        } else if (type == MorphType.RELICHEIRUS) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new RelicheirusAttackRequestMessage());
        } else if (type == MorphType.VALLUMRAPTOR) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new VallumraptorAttackRequestMessage());
        } else if (type == MorphType.SUBTERRANODON) {
            event.setSwingHand(false);
            event.setCanceled(true);
            // Subterranodon and Tremorzilla send their own attack only while client data holds no
            // ride for this player.
            if (ClientMorphData.getSubterranodonRide(player.m_20148_()) == null) {
                MorphNetwork.CHANNEL.sendToServer(new SubterranodonAttackRequestMessage());
            }
        } else if (type == MorphType.TRILOCARIS) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new TrilocarisAttackRequestMessage());
        } else if (type == MorphType.GOLDEN_FROG) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new GoldenFrogTongueRequestMessage());
        } else if (type == MorphType.RAYCAT || type == MorphType.SWEETISH_FISH) {
            event.setSwingHand(false);
            event.setCanceled(true);
        } else if (type == MorphType.RADGILL) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new RadgillAttackRequestMessage());
        } else if (type == MorphType.TREMORZILLA) {
            event.setSwingHand(false);
            event.setCanceled(true);
            if (ClientMorphData.getTremorzillaRide(player.m_20148_()) == null) {
                MorphNetwork.CHANNEL.sendToServer(new TremorzillaAttackRequestMessage());
            }
        } else if (type == MorphType.LUXTRUCTOSAURUS) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new LuxtructosaurusAttackRequestMessage());
        } else if (type == MorphType.HULLBREAKER) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new HullbreakerAttackRequestMessage());
        } else if (type == MorphType.DEEP_ONE || type == MorphType.DEEP_ONE_KNIGHT
                || type == MorphType.DEEP_ONE_MAGE) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new DeepOneAttackRequestMessage());
        }
    }

    /**
     * Use input follows the same order as attack input. Possession blocks first. The
     * captured-victim check needs a morph type, but the bucket check applies even with a null
     * type.
     */
    @SubscribeEvent
    public static void onUseInput(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isUseItem()) return;
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null) return;

        if (ClientPossession.isPossessed()) {
            event.setSwingHand(false);
            event.setCanceled(true);
            return;
        }

        MorphType type = ClientMorphData.getType(player.m_20148_());
        if (type != null && isCapturedVictimClient(player)) {
            event.setSwingHand(false);
            event.setCanceled(true);
            return;
        }

        if (ClientMorphData.isCarriedInBucket(player.m_20148_())) {
            event.setSwingHand(false);
            event.setCanceled(true);
            return;
        }

        if (type == MorphType.GUMMY_BEAR) {
            if (ClientMorphData.isGummyBearSleeping(player.m_20148_())
                    || ClientMorphData.isGummyBearBackscratching(player.m_20148_())
                    || ClientMorphData.isGummyBearHolding(player.m_20148_())
                    || player.m_6047_()) {
                event.setSwingHand(false);
                event.setCanceled(true);
                return;
            }
            // Digesting takes priority over grabbing. A digestible potion in the used hand is sent
            // for digestion unless a digest is already running, and then the grab path is never
            // reached.
            if (!ClientMorphData.isGummyBearDigesting(player.m_20148_())
                    && GummyBearAbilities.isDigestiblePotion(player.m_21120_(event.getHand()))) {
                event.setSwingHand(false);
                event.setCanceled(true);
                MorphNetwork.CHANNEL.sendToServer(new GummyBearDigestRequestMessage(event.getHand()));
                return;
            }
            // If this check against the options' key mapping fails, the use passes through
            // untouched.
            if (!MorphKeybinds.GUMMY_BEAR_GRAB.m_90850_(mc.f_91066_.f_92095_)) return;
            // Any stack in either hand keeps its vanilla use.
            if (isHoldingUsableItem(player)) return;
            // A bear that is already holding may send the grab request even while aimed at a
            // block. Otherwise a block target is left to vanilla use.
            if (!ClientMorphData.isGummyBearHolding(player.m_20148_())
                    && mc.f_91077_ != null
                    && mc.f_91077_.m_6662_() == HitResult.Type.BLOCK) return;
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new GummyBearGrabRequestMessage());
            return;
        }

        // Corrodent use is cancelled only while afraid. In every case it returns here, so it never
        // reaches the later type branches.
        if (type == MorphType.CORRODENT) {
            if (isLocalCorrodentAfraid(player)) {
                event.setSwingHand(false);
                event.setCanceled(true);
            }
            return;
        }

        if (type == MorphType.UNDERZEALOT) {
            // Unlike the attack path, a burrowed Underzealot returns without cancelling, so
            // vanilla use still runs.
            if (ClientMorphData.isBurrowed(player.m_20148_())) return;
            if (!MorphKeybinds.UNDERZEALOT_GRAB.m_90850_(mc.f_91066_.f_92095_)) return;
            if (isHoldingUsableItem(player)) return;
            // A block target is left to vanilla use, so the ritual request is sent only when aimed
            // at an entity or at nothing.
            if (mc.f_91077_ != null
                    && mc.f_91077_.m_6662_() == HitResult.Type.BLOCK) return;
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new UnderzealotRitualRequestMessage());
            return;
        }
        // A Sea Pig eats a digestible item held in the used hand.
        if (type == MorphType.SEA_PIG) {
            if (!player.m_21120_(event.getHand()).m_204117_(ACTagRegistry.SEA_PIG_DIGESTS)) return;
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new SeaPigEatRequestMessage());
            return;
        }
        // Past this point only FORSAKEN can act. The grab follows the same key, empty-hands and
        // no-block rules before sending AbilityRequestMessage(0).
        if (type != MorphType.FORSAKEN) return;
        if (!MorphKeybinds.GRAB.m_90850_(mc.f_91066_.f_92095_)) return;
        if (isHoldingUsableItem(player)) return;
        if (mc.f_91077_ != null
                && mc.f_91077_.m_6662_() == HitResult.Type.BLOCK) return;

        event.setSwingHand(false);
        event.setCanceled(true);
        MorphNetwork.CHANNEL.sendToServer(new AbilityRequestMessage(0));
    }

    /**
     * True when either the main hand or the off hand holds a stack that is not empty. Callers then
     * leave the use to vanilla.
     */
    private static boolean isHoldingUsableItem(Player player) {
        return !player.m_21205_().m_41619_() || !player.m_21206_().m_41619_();
    }

    // Local Corrodent dig phase: 1 and 3 lock all input, 2 blocks jump and sneak.
    private static int corrodentDigPhase = 0;

    // Local Gum Worm dig phase: 1 and 3 lock all input, 2 blocks jump and sneak.
    private static int gumWormDigPhase = 0;
    // Tremorsaurus buck: one request per key press while ridden.
    private static boolean tremorsaurusBuckHeld;
    // Tremorzilla buck: one request per key press while ridden.
    private static boolean tremorzillaBuckHeld;
    // Atlatitan and Subterranodon bucks: one request per key press while ridden.
    private static boolean atlatitanBuckHeld;
    private static boolean subterranodonBuckHeld;
    // Vallumraptor buck: one request per key press while ridden.
    private static boolean vallumraptorBuckHeld;

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        Player player = event.getEntity();
        // Possessed: zero all input locally. Any movement key counts as a struggle, which is
        // sent to the server while the possession is breakable.
        if (ClientPossession.isPossessed()) {
            Input input = event.getInput();
            // Read the keys before clearing them; once the clearing below has run, a struggle
            // could never be seen.
            boolean struggled = input.f_108568_ || input.f_108569_ || input.f_108570_ || input.f_108571_;
            input.f_108567_ = 0.0F;
            input.f_108566_ = 0.0F;
            input.f_108568_ = false;
            input.f_108569_ = false;
            input.f_108570_ = false;
            input.f_108571_ = false;
            input.f_108572_ = false;
            input.f_108573_ = false;
            // Every frame with a movement key held sends another escape message, not one per
            // press.
            if (struggled && ClientPossession.isBreakable()) {
                MorphNetwork.CHANNEL.sendToServer(new PossessionEscapeMessage());
            }
            // Returning here skips every block below, including the resets of the buck-held flags.
            return;
        }

        if (MorphQuery.isStunned(player)) {
            Input input = event.getInput();
            // This field is cleared separately here, as in other places that call
            // zeroMovementInput and also need it false.
            zeroMovementInput(input);
            input.f_108573_ = false;
            return;
        }

        // The type is compared by identity, so a null type matches none of the morph checks, and
        // only the type-free blocks below still apply.
        MorphType type = ClientMorphData.getType(player.m_20148_());
        // Captured Gloomoth / Vesper victims can't move, jump or sneak.
        if ((type == MorphType.GLOOMOTH || type == MorphType.VESPER)
                && isCapturedVictimClient(player)) {
            Input input = event.getInput();
            input.f_108567_ = 0.0F;
            input.f_108566_ = 0.0F;
            input.f_108568_ = false;
            input.f_108569_ = false;
            input.f_108570_ = false;
            input.f_108571_ = false;
            input.f_108572_ = false;
            input.f_108573_ = false;
        }
        // A burrowed Underzealot keeps walking but cannot set this flag.
        if (type == MorphType.UNDERZEALOT && ClientMorphData.isBurrowed(player.m_20148_())) event.getInput().f_108572_ = false;
        // Lock all movement while burrowing in or out.
        if (type == MorphType.UNDERZEALOT && ClientMorphData.isBurrowTransitioning(player.m_20148_())) {
            zeroMovementInput(event.getInput());
        }
        // Rising Forsaken: no walking or sneaking.
        if (type == MorphType.FORSAKEN && ClientMorphData.isForsakenRising(player.m_20148_())) {
            Input input = event.getInput();
            zeroMovementInput(input);
            input.f_108573_ = false;
        }
        // Bucketed players are stuck: can't steer, jump or sneak.
        if (ClientMorphData.isCarriedInBucket(player.m_20148_())) {
            Input input = event.getInput();
            input.f_108567_ = 0.0F;
            input.f_108566_ = 0.0F;
            input.f_108568_ = false;
            input.f_108569_ = false;
            input.f_108570_ = false;
            input.f_108571_ = false;
            input.f_108572_ = false;
            input.f_108573_ = false;
        }
        // Sleeping, backscratching or holding Gummy Bear doesn't steer.
        if (type == MorphType.GUMMY_BEAR
                && (ClientMorphData.isGummyBearSleeping(player.m_20148_())
                || ClientMorphData.isGummyBearBackscratching(player.m_20148_())
                || ClientMorphData.isGummyBearHolding(player.m_20148_()))) {
            Input input = event.getInput();
            input.f_108567_ = 0.0F;
            input.f_108566_ = 0.0F;
            input.f_108568_ = false;
            input.f_108569_ = false;
            input.f_108570_ = false;
            input.f_108571_ = false;
            input.f_108572_ = false;
            input.f_108573_ = false;
        }
        // Sneaking Gummy Bear: movement and jump blocked, sneak stays live.
        // Skipped while holding.
        if (type == MorphType.GUMMY_BEAR && player.m_6047_() && !ClientMorphData.isGummyBearHolding(player.m_20148_())) {
            Input input = event.getInput();
            input.f_108567_ = 0.0F;
            input.f_108566_ = 0.0F;
            input.f_108568_ = false;
            input.f_108569_ = false;
            input.f_108570_ = false;
            input.f_108571_ = false;
            input.f_108572_ = false;
        }
        // Licowitch teleporting or cast-floating: all input locked.
        if (type == MorphType.LICOWITCH
                && (ClientMorphData.isLicowitchTeleporting(player.m_20148_())
                || ClientMorphData.isLicowitchCastFloating(player.m_20148_()))) {
            Input input = event.getInput();
            input.f_108567_ = 0.0F;
            input.f_108566_ = 0.0F;
            input.f_108568_ = false;
            input.f_108569_ = false;
            input.f_108570_ = false;
            input.f_108571_ = false;
            input.f_108572_ = false;
            input.f_108573_ = false;
        }
        // Hanging Vesper doesn't steer either.
        if (type == MorphType.VESPER && ClientMorphData.isVesperHanging(player.m_20148_())) {
            Input input = event.getInput();
            input.f_108567_ = 0.0F;
            input.f_108566_ = 0.0F;
            input.f_108568_ = false;
            input.f_108569_ = false;
            input.f_108570_ = false;
            input.f_108571_ = false;
            input.f_108572_ = false;
            input.f_108573_ = false;
        }
        // Standing Tripodfish: no movement and no sneaking.
        if (type == MorphType.TRIPODFISH && ClientMorphData.isTripodfishStanding(player.m_20148_())) {
            Input input = event.getInput();
            zeroMovementInput(input);
            input.f_108573_ = false;
        }
        // Local Gum Worm: input depends on being ridden and on the dig phase.
        if (type == MorphType.GUM_WORM && player == Minecraft.m_91087_().f_91074_) {
            Input input = event.getInput();
            // Being ridden: no worm input.
            if (ClientMorphData.isGumWormRidden(player.m_20148_())) {
                zeroMovementInput(input);
                input.f_108572_ = false;
                input.f_108573_ = false;
            } else if (gumWormDigPhase == WDIG_IN || gumWormDigPhase == WDIG_OUT) {
                input.f_108567_ = 0.0F;
                input.f_108566_ = 0.0F;
                input.f_108568_ = false;
                input.f_108569_ = false;
                input.f_108570_ = false;
                input.f_108571_ = false;
                input.f_108572_ = false;
                input.f_108573_ = false;
            } else if (gumWormDigPhase == WDIG_UNDER) {
                // Horizontal movement stays live, jump and sneak are blocked.
                input.f_108572_ = false;
                input.f_108573_ = false;
            }
        }
        // Ridden Tremorsaurus: the drive input comes from the ride state, rotated from the
        // ride's yaw into the player's frame. A key press sends one buck request.
        if (type == MorphType.TREMORSAURUS && player == Minecraft.m_91087_().f_91074_) {
            ClientMorphData.TremorsaurusRide ride = ClientMorphData.getTremorsaurusRide(player.m_20148_());
            if (ride != null) {
                Input input = event.getInput();
                // Reverse halved.
                float forward = ride.forward * (ride.forward < 0.0F ? 0.5F : 1.0F);
                float strafe = ride.strafe * 0.35F;
                // The ride's drive direction is expressed relative to where the player is facing,
                // so the resulting impulse follows the ride heading, not the camera.
                float rad = (float) Math.toRadians(Mth.m_14177_(ride.driveYaw - player.m_146908_()));
                float sin = Mth.m_14031_(rad);
                float cos = Mth.m_14089_(rad);
                // Both axes are built from the scaled forward and strafe, never from the input being
                // overwritten, so the order of these two writes does not matter.
                input.f_108566_ = strafe * cos - forward * sin;
                input.f_108567_ = forward * cos + strafe * sin;
                // The key flags are set from the sign of the new impulses so they agree with them.
                // An impulse of exactly zero leaves both flags of that axis false.
                input.f_108568_ = input.f_108567_ > 0.0F;
                input.f_108569_ = input.f_108567_ < 0.0F;
                input.f_108570_ = input.f_108566_ > 0.0F;
                input.f_108571_ = input.f_108566_ < 0.0F;
                // No jumping or sneaking while ridden.
                input.f_108572_ = false;
                input.f_108573_ = false;
                // Rising edge of the key sends the buck request.
                if (Minecraft.m_91087_().f_91066_.f_92090_.m_90857_()) {
                    // The flag stays true until the key is released, so holding it sends only one
                    // request.
                    if (!tremorsaurusBuckHeld) {
                        tremorsaurusBuckHeld = true;
                        MorphNetwork.CHANNEL.sendToServer(new TremorsaurusBuckRequestMessage());
                    }
                } else {
                    tremorsaurusBuckHeld = false;
                }
            } else {
                // Cleared when there is no ride, so the first press on the next ride always sends.
                tremorsaurusBuckHeld = false;
            }
        }
        // Sitting (sneaking, not riding) Gingerbread Man or Candicorn: movement and jump zeroed.
        if ((type == MorphType.GINGERBREAD_MAN || type == MorphType.CANDICORN)
                && player.m_6047_() && !player.m_20159_()) {
            Input input = event.getInput();
            input.f_108567_ = 0.0F;
            input.f_108566_ = 0.0F;
            input.f_108568_ = false;
            input.f_108569_ = false;
            input.f_108570_ = false;
            input.f_108571_ = false;
            input.f_108572_ = false;
        }
        // Ridden Tremorzilla: the drive input comes from the ride state, with slower strafing
        // in water or lava. A key press sends one buck request.
        if (type == MorphType.TREMORZILLA && player == Minecraft.m_91087_().f_91074_) {
            ClientMorphData.TremorzillaRide ride = ClientMorphData.getTremorzillaRide(player.m_20148_());
            if (ride != null) {
                Input input = event.getInput();
                // Lava counts as water here for the slower strafe.
                boolean inWater = player.m_20069_() || player.m_20077_();
                // Reverse halved.
                float forward = ride.forward * 0.8F * (ride.forward < 0.0F ? 0.5F : 1.0F);
                float strafe = ride.strafe * (inWater ? 0.25F : 0.35F);
                float rad = (float) Math.toRadians(Mth.m_14177_(ride.driveYaw - player.m_146908_()));
                float sin = Mth.m_14031_(rad);
                float cos = Mth.m_14089_(rad);
                input.f_108566_ = strafe * cos - forward * sin;
                input.f_108567_ = forward * cos + strafe * sin;
                input.f_108568_ = input.f_108567_ > 0.0F;
                input.f_108569_ = input.f_108567_ < 0.0F;
                input.f_108570_ = input.f_108566_ > 0.0F;
                input.f_108571_ = input.f_108566_ < 0.0F;
                // No jumping or sneaking while ridden.
                input.f_108572_ = false;
                input.f_108573_ = false;
                if (Minecraft.m_91087_().f_91066_.f_92090_.m_90857_()) {
                    if (!tremorzillaBuckHeld) {
                        tremorzillaBuckHeld = true;
                        MorphNetwork.CHANNEL.sendToServer(new TremorzillaBuckRequestMessage());
                    }
                } else {
                    tremorzillaBuckHeld = false;
                }
            } else {
                tremorzillaBuckHeld = false;
            }
        }
        // Rooted Tremorzilla: movement and jump zeroed, look stays live.
        if (type == MorphType.TREMORZILLA && ClientMorphData.isTremorzillaRooted(player.m_20148_())) {
            Input input = event.getInput();
            input.f_108567_ = 0.0F;
            input.f_108566_ = 0.0F;
            input.f_108568_ = false;
            input.f_108569_ = false;
            input.f_108570_ = false;
            input.f_108571_ = false;
            input.f_108572_ = false;
        }
        // Attacking Magnetron: movement zeroed for the swing.
        if (type == MorphType.MAGNETRON && ClientMorphData.isMagnetronAttacking(player.m_20148_())) {
            zeroMovementInput(event.getInput());
        }
        // Rooted Tremorsaurus: movement and jump zeroed, look stays live.
        if (type == MorphType.TREMORSAURUS && ClientMorphData.isTremorsaurusRooted(player.m_20148_())) {
            Input input = event.getInput();
            input.f_108567_ = 0.0F;
            input.f_108566_ = 0.0F;
            input.f_108568_ = false;
            input.f_108569_ = false;
            input.f_108570_ = false;
            input.f_108571_ = false;
            input.f_108572_ = false;
        }
        // Rooted Luxtructosaurus: movement and jump zeroed, look stays live.
        if (type == MorphType.LUXTRUCTOSAURUS && ClientMorphData.isLuxtructosaurusRooted(player.m_20148_())) {
            Input input = event.getInput();
            input.f_108567_ = 0.0F;
            input.f_108566_ = 0.0F;
            input.f_108568_ = false;
            input.f_108569_ = false;
            input.f_108570_ = false;
            input.f_108571_ = false;
            input.f_108572_ = false;
        }
        // Jumping Luxtructosaurus: movement zeroed.
        if (type == MorphType.LUXTRUCTOSAURUS && ClientMorphData.isLuxtructosaurusJumping(player.m_20148_())) {
            zeroMovementInput(event.getInput());
        }
        // Ridden Atlatitan: the drive input comes from the ride state. A key press sends one
        // buck request.
        if (type == MorphType.ATLATITAN && player == Minecraft.m_91087_().f_91074_) {
            ClientMorphData.AtlatitanRide ride = ClientMorphData.getAtlatitanRide(player.m_20148_());
            // Unlike the other rides, a present ride state is not enough here: it must also be
            // flagged as ridden.
            if (ride != null && ride.ridden) {
                Input input = event.getInput();
                // Reverse halved.
                float forward = ride.forward * 0.8F * (ride.forward < 0.0F ? 0.5F : 1.0F);
                float strafe = ride.strafe * 0.35F;
                float rad = (float) Math.toRadians(Mth.m_14177_(ride.driveYaw - player.m_146908_()));
                float sin = Mth.m_14031_(rad);
                float cos = Mth.m_14089_(rad);
                input.f_108566_ = strafe * cos - forward * sin;
                input.f_108567_ = forward * cos + strafe * sin;
                input.f_108568_ = input.f_108567_ > 0.0F;
                input.f_108569_ = input.f_108567_ < 0.0F;
                input.f_108570_ = input.f_108566_ > 0.0F;
                input.f_108571_ = input.f_108566_ < 0.0F;
                // No jumping or sneaking while ridden.
                input.f_108572_ = false;
                input.f_108573_ = false;
                // Key press → buck request (one per press).
                if (Minecraft.m_91087_().f_91066_.f_92090_.m_90857_()) {
                    if (!atlatitanBuckHeld) {
                        atlatitanBuckHeld = true;
                        MorphNetwork.CHANNEL.sendToServer(new AtlatitanBuckRequestMessage());
                    }
                } else {
                    atlatitanBuckHeld = false;
                }
            } else {
                atlatitanBuckHeld = false;
            }
        }
        // Rooted Atlatitan: movement zeroed.
        if (type == MorphType.ATLATITAN && ClientMorphData.isAtlatitanRooted(player.m_20148_())) {
            zeroMovementInput(event.getInput());
        }
        // Sauropod stride: the local player's movement input is scaled by the stride factor.
        if ((type == MorphType.ATLATITAN || type == MorphType.LUXTRUCTOSAURUS)
                && player == Minecraft.m_91087_().f_91074_) {
            Input input = event.getInput();
            // This is measured after the rooting, jumping and ride blocks above, so a locked
            // sauropod reports no movement to the stride tick.
            boolean wantsToMove = input.f_108567_ != 0.0F || input.f_108566_ != 0.0F;
            float stride = tickLocalSauropodStride(player, type, wantsToMove);
            // The stride factor scales only the analog impulses. The key flags are left as the
            // earlier blocks set them.
            input.f_108567_ *= stride;
            input.f_108566_ *= stride;
        }
        // Ridden Subterranodon: the drive input, climbing and descending come from the ride
        // state. A key press sends one buck request.
        if (type == MorphType.SUBTERRANODON && player == Minecraft.m_91087_().f_91074_) {
            ClientMorphData.SubterranodonRide ride = ClientMorphData.getSubterranodonRide(player.m_20148_());
            if (ride != null) {
                Input input = event.getInput();
                // Reverse halved.
                float forward = ride.forward * 0.5F * (ride.forward < 0.0F ? 0.5F : 1.0F);
                float strafe = ride.strafe * 0.25F;
                float rad = (float) Math.toRadians(Mth.m_14177_(ride.driveYaw - player.m_146908_()));
                float sin = Mth.m_14031_(rad);
                float cos = Mth.m_14089_(rad);
                input.f_108566_ = strafe * cos - forward * sin;
                input.f_108567_ = forward * cos + strafe * sin;
                input.f_108568_ = input.f_108567_ > 0.0F;
                input.f_108569_ = input.f_108567_ < 0.0F;
                input.f_108570_ = input.f_108566_ > 0.0F;
                input.f_108571_ = input.f_108566_ < 0.0F;
                // Jump and sneak follow the ride's climb and descent.
                input.f_108572_ = ride.climbing;
                input.f_108573_ = ride.descending;
                if (Minecraft.m_91087_().f_91066_.f_92090_.m_90857_()) {
                    if (!subterranodonBuckHeld) {
                        subterranodonBuckHeld = true;
                        MorphNetwork.CHANNEL.sendToServer(new SubterranodonBuckRequestMessage());
                    }
                } else {
                    subterranodonBuckHeld = false;
                }
            } else {
                subterranodonBuckHeld = false;
            }
        }
        // Ridden Vallumraptor: the drive input comes from the ride state. A key press sends one
        // buck request.
        if (type == MorphType.VALLUMRAPTOR && player == Minecraft.m_91087_().f_91074_) {
            ClientMorphData.VallumraptorRide ride = ClientMorphData.getVallumraptorRide(player.m_20148_());
            if (ride != null) {
                Input input = event.getInput();
                // Reverse halved.
                float forward = ride.forward * (ride.forward < 0.0F ? 0.5F : 1.0F);
                float strafe = ride.strafe * 0.35F;
                float rad = (float) Math.toRadians(Mth.m_14177_(ride.driveYaw - player.m_146908_()));
                float sin = Mth.m_14031_(rad);
                float cos = Mth.m_14089_(rad);
                input.f_108566_ = strafe * cos - forward * sin;
                input.f_108567_ = forward * cos + strafe * sin;
                input.f_108568_ = input.f_108567_ > 0.0F;
                input.f_108569_ = input.f_108567_ < 0.0F;
                input.f_108570_ = input.f_108566_ > 0.0F;
                input.f_108571_ = input.f_108566_ < 0.0F;
                // No jumping or sneaking while ridden.
                input.f_108572_ = false;
                input.f_108573_ = false;
                if (Minecraft.m_91087_().f_91066_.f_92090_.m_90857_()) {
                    if (!vallumraptorBuckHeld) {
                        vallumraptorBuckHeld = true;
                        MorphNetwork.CHANNEL.sendToServer(new VallumraptorBuckRequestMessage());
                    }
                } else {
                    vallumraptorBuckHeld = false;
                }
            } else {
                vallumraptorBuckHeld = false;
            }
        }
        // Rooted Relicheirus: movement zeroed.
        if (type == MorphType.RELICHEIRUS && ClientMorphData.isRelicheirusRooted(player.m_20148_())) {
            zeroMovementInput(event.getInput());
        }
        // Rooted or sneaking Vallumraptor: movement zeroed.
        if (type == MorphType.VALLUMRAPTOR
                && (ClientMorphData.isVallumraptorRooted(player.m_20148_()) || player.m_6144_())) {
            zeroMovementInput(event.getInput());
        }
        // Leaping Vallumraptor: horizontal velocity boosted by 10% each tick on the local player.
        if (type == MorphType.VALLUMRAPTOR
                && player == Minecraft.m_91087_().f_91074_
                && ClientMorphData.isVallumraptorLeaping(player.m_20148_())) {
            // The boost compounds on every input update while leaping. For example, 0.3 becomes
            // 0.33, then 0.363, and so on. Vertical velocity is kept.
            player.m_20256_(player.m_20184_().m_82542_(1.10D, 1.0D, 1.10D));
        }
        if (type == MorphType.LUXTRUCTOSAURUS && player == Minecraft.m_91087_().f_91074_) {
            tickLocalLuxtructosaurusJump(player);
        }
        if (type == MorphType.CARAMEL_CUBE && player == Minecraft.m_91087_().f_91074_) {
            tickLocalCaramelHop(player, event.getInput());
        }
        // Charging Candicorn (not riding): all input locked, horizontal velocity set along the
        // head yaw.
        if (type == MorphType.CANDICORN && player == Minecraft.m_91087_().f_91074_
                && !player.m_20159_() && ClientMorphData.isCandicornCharging(player.m_20148_())) {
            Input input = event.getInput();
            input.f_108567_ = 0.0F;
            input.f_108566_ = 0.0F;
            input.f_108568_ = false;
            input.f_108569_ = false;
            input.f_108570_ = false;
            input.f_108571_ = false;
            input.f_108572_ = false;
            input.f_108573_ = false;
            // Only the horizontal components are replaced, so gravity and any jump still act on
            // vertical velocity. The factor 1.0 sets the charge speed.
            Vec3 look = Vec3.m_82498_(0.0F, player.m_6080_());
            // The velocity is set outright each update, not added, so the charge speed stays
            // constant.
            player.m_20334_(look.f_82479_ * CANDICORN_CHARGE_SPEED, player.m_20184_().f_82480_, look.f_82481_ * CANDICORN_CHARGE_SPEED);
        }
        // Not gated on the morph type, so it runs for every local player whatever they are morphed
        // into.
        if (player == Minecraft.m_91087_().f_91074_) {
            tickLocalCandicornRiderDrive(player, event.getInput());
        }
        // Also not gated on the morph type.
        if (player == Minecraft.m_91087_().f_91074_) {
            tickLocalTremorsaurusPrey(player, event.getInput());
        }
        // Local Corrodent: dig phases 1 and 3 or being afraid lock all input; phase 2 blocks
        // jump and sneak.
        if (type == MorphType.CORRODENT && player == Minecraft.m_91087_().f_91074_) {
            Input input = event.getInput();
            boolean afraid = isLocalCorrodentAfraid(player);
            // Being afraid locks input whatever the dig phase is.
            if (corrodentDigPhase == WDIG_IN || corrodentDigPhase == WDIG_OUT || afraid) {
                input.f_108567_ = 0.0F;
                input.f_108566_ = 0.0F;
                input.f_108568_ = false;
                input.f_108569_ = false;
                input.f_108570_ = false;
                input.f_108571_ = false;
                input.f_108572_ = false;
                input.f_108573_ = false;
            } else if (corrodentDigPhase == WDIG_UNDER) {
                // Horizontal movement stays live, jump and sneak are blocked.
                input.f_108572_ = false;   // jump
                input.f_108573_ = false;   // sneak
            }
        }
        // Forsaken charging a leap: movement and jump zeroed, horizontal velocity stopped.
        if (leapCharge > 0 && ClientMorphData.isForsaken(player.m_20148_())) {
            Input input = event.getInput();
            input.f_108567_ = 0.0F;
            input.f_108566_ = 0.0F;
            input.f_108568_ = false;
            input.f_108569_ = false;
            input.f_108570_ = false;
            input.f_108571_ = false;
            input.f_108572_ = false;
            Vec3 velocity = player.m_20184_();
            // Vertical velocity is kept, so a charging Forsaken still falls.
            player.m_20334_(0.0D, velocity.f_82480_, 0.0D);
            return;
        }
    }

    private static int corrodentDigTimer = 0;
    private static int corrodentDigUnderTicks = 0;
    private static boolean corrodentDigSubmerged = false;

    private static long corrodentDigReadyAt = Long.MIN_VALUE;

    private static Vec3 corrodentDigSafePos = null;
    private static int gumWormDigTimer = 0;
    private static Vec3 gumWormDigSafePos = null;
    private static int gumWormLeapPhase = 0;
    private static boolean gumWormRideHeadingSet;
    private static double gumWormRideSpeed;
    private static int candicornRiderJumpTicks;

    private static void tickLocalLuxtructosaurusJump(Player player) {
        ClientMorphData.LuxtructosaurusState jump = ClientMorphData.getLuxtructosaurusJump(player.m_20148_());
        if (jump == null) {
            return;
        }
        // Launch window: steer horizontally toward the jump target while airborne
        if (jump.animTick >= 15 && jump.animTick <= 25 && jump.jumpTarget != null) {
            Vec3 motion = player.m_20184_();
            Vec3 horizontal = new Vec3(jump.jumpTarget.f_82479_ - player.m_20185_(), 0.0,
                    jump.jumpTarget.f_82481_ - player.m_20189_());
            // The target offset is capped at length 250 before the 0.217 scaling below. The cap
            // replaces it with the current motion direction at that length.
            if (horizontal.m_82553_() > 250.0) {
                horizontal = motion.m_82541_().m_82490_(250.0);
            }
            if (horizontal.m_82556_() > 1e-07) {
                horizontal = horizontal.m_82490_(LUXTRUCTOSAURUS_LEAP_DRIVE).m_82549_(motion.m_82490_(0.2));
            }
            // Vertical speed falls as animTick rises. At tick 15 the first term is (10 - 5) * 0.2
            // = 1.0. From tick 20 on it is 0, which leaves only 0.3 times the horizontal speed.
            player.m_20334_(horizontal.f_82479_,
                    (10 - Math.min(jump.animTick - 10, 10)) * 0.2F + horizontal.m_82553_() * 0.30000001192092896,
                    horizontal.f_82481_);
        } else if (jump.animTick > 25 && !player.m_20096_()) {
            // After the launch window, motion is pulled down by 0.2 per tick while m_20096_ is
            // false.
            player.m_20256_(player.m_20184_().m_82492_(0.0, 0.2, 0.0));
        }
    }

    /**
     * Every path that passes the first four checks and wants to hop zeroes forward and strafe, so
     * normal walking never applies. Only the outer fall-through leaves input untouched.
     */
    private static void tickLocalCaramelHop(Player player, Input input) {
        if (!player.m_20069_() && !player.m_20077_() && !player.m_150110_().f_35935_ && !player.m_20159_()) {
            if (!player.m_20096_()) {
                setLocalCaramelSquish(player, false);
                return;
            }
            boolean wantHop = input.f_108567_ != 0.0F || input.f_108566_ != 0.0F || input.f_108572_;
            if (!wantHop) {
                setLocalCaramelSquish(player, false);
                input.f_108567_ = 0.0F;
                input.f_108566_ = 0.0F;
                return;
            }
            // Squish in place until the hop cooldown runs out
            if (caramelHopWait > 0) {
                caramelHopWait--;
                setLocalCaramelSquish(player, true);
                input.f_108567_ = 0.0F;
                input.f_108566_ = 0.0F;
                input.f_108572_ = false;
                return;
            }
            // Aggressive hops wait 6 ticks and move at 0.6. Normal hops wait 20 ticks and move at
            // 0.4. Vertical speed is 0.72 either way.
            boolean aggressive = player.m_20142_() || Minecraft.m_91087_().f_91066_.f_92091_.m_90857_();
            setLocalCaramelSquish(player, false);
            caramelHopWait = aggressive ? CARAMEL_HOP_DELAY_AGGRESSIVE : CARAMEL_HOP_DELAY;
            double speed = aggressive ? CARAMEL_HOP_SPEED_AGGRESSIVE : CARAMEL_HOP_SPEED;
            Vec3 local = new Vec3(input.f_108566_, 0.0, input.f_108567_);
            // With no horizontal input (jump only), the hop goes straight up.
            Vec3 direction = local.m_82556_() < 0.0001 ? Vec3.f_82478_
                    : local.m_82541_().m_82524_((float) Math.toRadians(-player.m_146908_()));
            player.m_20334_(direction.f_82479_ * speed, CARAMEL_HOP_POWER, direction.f_82481_ * speed);
            player.f_19812_ = true;
            input.f_108572_ = false;
            input.f_108567_ = 0.0F;
            input.f_108566_ = 0.0F;
            return;
        }
        setLocalCaramelSquish(player, false);
    }

    /**
     * Sends only on a change of state, so a held squish costs one packet rather than one per tick.
     * Local data is updated first, so the client does not wait for the server.
     */
    private static void setLocalCaramelSquish(Player player, boolean squishing) {
        if (caramelSquishSent == squishing) {
            return;
        }
        caramelSquishSent = squishing;
        ClientMorphData.setCaramelCubeSquishing(player.m_20148_(), squishing);
        MorphNetwork.CHANNEL.sendToServer(new CaramelCubeSquishRequestMessage(squishing));
    }

    /**
     * While grabbed, all movement and key input is cleared. Velocity is set to the exact offset to
     * the jaw.
     */
    private static void tickLocalTremorsaurusPrey(Player player, Input input) {
        ClientMorphData.TremorsaurusGrab grab = ClientMorphData.getTremorsaurusGrab();
        if (grab == null) {
            return;
        }
        input.f_108567_ = 0.0F;
        input.f_108566_ = 0.0F;
        input.f_108568_ = false;
        input.f_108569_ = false;
        input.f_108570_ = false;
        input.f_108571_ = false;
        input.f_108572_ = false;
        input.f_108573_ = false;
        player.f_19789_ = 0.0F;
        player.m_20242_(false);
        // Pull the grabbed player onto the jaw position
        player.m_20334_(grab.jaw.f_82479_ - player.m_20185_(), grab.jaw.f_82480_ - player.m_20186_(),
                grab.jaw.f_82481_ - player.m_20189_());
    }

    private static void tickLocalCandicornRiderDrive(Player rider, Input input) {
        // Only a player morphed as CANDICORN counts as a mount. Anything else resets all ride
        // state.
        Player mount = rider.m_146895_() instanceof Player steed
                && ClientMorphData.getType(steed.m_20148_()) == MorphType.CANDICORN ? steed : null;
        if (mount == null) {
            candicornRideForwardTicks = 0;
            candicornRideRunningSent = false;
            candicornRideDismountSent = false;
            candicornRiderJumpTicks = 0;
            return;
        }
        boolean sneak = input.f_108573_;
        // Dismount (code 1) is sent once per sneak press. The flag follows the key, so holding
        // sneak does not resend.
        if (sneak && !candicornRideDismountSent) {
            MorphNetwork.CHANNEL.sendToServer(new CandicornRideInputMessage(1));
        }
        candicornRideDismountSent = sneak;
        float strafe = input.f_108566_;
        float forward = input.f_108567_;
        boolean jumpHeld = input.f_108572_;
        // Input is read into locals first and then cleared, so the rider's own movement does not
        // stack on the steering below.
        input.f_108567_ = 0.0F;
        input.f_108566_ = 0.0F;
        input.f_108568_ = false;
        input.f_108569_ = false;
        input.f_108570_ = false;
        input.f_108571_ = false;
        input.f_108572_ = false;
        input.f_108573_ = false;
        // During a charge, running is cancelled with code 3 and jump charge is dropped. The rider
        // is pushed at speed 1.0 along the angle from m_6080_.
        if (ClientMorphData.isCandicornCharging(mount.m_20148_())) {
            candicornRideForwardTicks = 0;
            candicornRiderJumpTicks = 0;
            if (candicornRideRunningSent) {
                candicornRideRunningSent = false;
                MorphNetwork.CHANNEL.sendToServer(new CandicornRideInputMessage(3));
            }
            Vec3 direction = Vec3.m_82498_(0.0F, rider.m_6080_());
            rider.m_20334_(direction.f_82479_ * CANDICORN_CHARGE_SPEED, rider.m_20184_().f_82480_, direction.f_82481_ * CANDICORN_CHARGE_SPEED);
            return;
        }
        if (forward > 0.0F) {
            candicornRideForwardTicks++;
        } else {
            candicornRideForwardTicks = 0;
        }
        // Touching a wall resets the build-up, so running needs 21 ticks of forward input clear of
        // walls.
        if (CandicornAbilities.touchingWall(rider)) {
            candicornRideForwardTicks = 0;
        }
        // Holding forward for over a second switches to running
        boolean running = candicornRideForwardTicks > CANDICORN_RUN_SPOOL_TICKS;
        if (running != candicornRideRunningSent) {
            candicornRideRunningSent = running;
            MorphNetwork.CHANNEL.sendToServer(new CandicornRideInputMessage(running ? 2 : 3));
        }
        // Walking speed ramps over 20 ticks. At 0 ticks the attribute is 0.25 - 0.1 = 0.15, giving
        // 0.15 * 2.15 = 0.3225. At 20 ticks it gives 0.25 * 2.15 = 0.5375. Running gives 0.4 *
        // 2.15 = 0.86.
        float attribute = (running ? CANDICORN_RIDDEN_GALLOP_SPEED : CANDICORN_RIDDEN_WALK_SPEED)
                + (candicornRideForwardTicks < CANDICORN_RUN_SPOOL_TICKS ? (CANDICORN_RUN_SPOOL_TICKS - candicornRideForwardTicks) * -0.005F : 0.0F);
        float speed = Math.max(0.0F, attribute) * CANDICORN_SPEED_TO_VELOCITY;
        // Backing up runs at half speed. Strafe is scaled to 0.35 and forward to 0.8.
        float reverse = forward < 0.0F ? 0.5F : 1.0F;
        Vec3 local = new Vec3(strafe * 0.35, 0.0, forward * 0.8 * reverse);
        Vec3 motion = rider.m_20184_();
        if (local.m_82556_() > 1e-06) {
            // Input longer than 1 is normalized, so diagonals are no faster than straight input.
            Vec3 direction = (local.m_82556_() > 1.0 ? local.m_82541_() : local)
                    .m_82524_((float) Math.toRadians(-rider.m_146908_()));
            rider.m_20334_(direction.f_82479_ * speed, motion.f_82480_, direction.f_82481_ * speed);
        } else if (rider.m_20096_()) {
            rider.m_20334_(0.0, motion.f_82480_, 0.0);
        }
        // Jump charges while held and leaps on release
        if (jumpHeld) {
            candicornRiderJumpTicks = Math.min(candicornRiderJumpTicks + 1, CANDICORN_JUMP_FULL_TICKS);
        } else if (candicornRiderJumpTicks > 0) {
            if (rider.m_20096_()) {
                // Charge caps at 10 ticks. One tick gives leap power 0.3, and a full charge gives
                // 0.2 + 100 * 0.01 = 1.2. Releasing while m_20096_ is false drops the charge
                // without a leap.
                int charge = candicornRiderJumpTicks * 10;
                float leapPower = 0.2F + charge * 0.01F;
                Vec3 jumpForwards = new Vec3(0.0, leapPower, forward * 0.8 * reverse)
                        .m_82524_((float) Math.toRadians(-rider.m_146908_()));
                rider.m_20256_(rider.m_20184_().m_82549_(jumpForwards));
                rider.f_19812_ = true;
            }
            candicornRiderJumpTicks = 0;
        }
    }

    @SubscribeEvent
    public static void onPlayerTickStart(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, at START, on the client side, and only for the local player, because
        // the static state belongs to that one player.
        if (event.phase != TickEvent.Phase.START || event.side != LogicalSide.CLIENT) {
            return;
        }
        Player player = event.player;
        if (player != Minecraft.m_91087_().f_91074_) {
            return;
        }
        if (ClientMorphData.getType(player.m_20148_()) == MorphType.UNDERZEALOT
                && ClientMorphData.isBurrowed(player.m_20148_())) {
            player.f_19794_ = true;
            player.m_20242_(true);
            player.f_19789_ = 0.0F;
            Vec3 motion = player.m_20184_();
            // Vertical motion is zeroed while burrowed, and the player is then snapped to the
            // ground.
            if (motion.f_82480_ != 0.0) {
                player.m_20334_(motion.f_82479_, 0.0, motion.f_82481_);
            }
            snapBurrowedToGround(player);
        }
        if (ClientMorphData.getType(player.m_20148_()) == MorphType.TRILOCARIS && player.m_20072_()) {
            player.m_20256_(player.m_20184_().m_82490_(0.8));
        }
        if (ClientMorphData.getType(player.m_20148_()) == MorphType.TRILOCARIS
                && ClientMorphData.isTrilocarisCrawling(player.m_20148_()) && player.m_20072_()) {
            Vec3 crawl = player.m_20184_();
            boolean climbing = player.f_19862_
                    || player instanceof LocalPlayer local && (local.f_108618_ != null && local.f_108618_.f_108572_);
            // Crawling rises 0.1 per tick when climbing (f_19862_ set or jump held). Otherwise it
            // sinks 0.05.
            player.m_20334_(crawl.f_82479_, crawl.f_82480_ + (climbing ? 0.1 : -0.05), crawl.f_82481_);
        }
        if (ClientMorphData.getType(player.m_20148_()) == MorphType.GOLDEN_FROG && player.m_20069_()) {
            player.m_20256_(player.m_20184_().m_82490_(0.9));
        }
        if (ClientMorphData.getType(player.m_20148_()) == MorphType.UNDERZEALOT
                && ClientMorphData.isBurrowTransitioning(player.m_20148_())) {
            Vec3 frozen = player.m_20184_();
            player.m_20334_(0.0, frozen.f_82480_, 0.0);
        }
        if (ClientMorphData.getType(player.m_20148_()) == MorphType.VESPER) {
            boolean hangingNow = ClientMorphData.isVesperHanging(player.m_20148_());
            if (hangingNow) {
                // On the first hanging tick, snap up against the ceiling
                if (!localVesperWasHanging) {
                    // Done only on the transition into hanging, so the snap does not repeat each
                    // tick.
                    BlockPos ceiling = VesperAbilities.findHangCeiling(player);
                    if (ceiling != null) {
                        player.m_6034_(player.m_20185_(), ceiling.m_123342_() - player.m_20206_(),
                                player.m_20189_());
                    }
                }
                player.m_20242_(true);
                player.f_19789_ = 0.0F;
                player.m_20256_(Vec3.f_82478_);
                // Hanging clears the f_35935_ ability flag unless m_7500_ or m_5833_ is true.
                // m_6885_ is called after the change.
                if (player.m_150110_().f_35935_ && !player.m_7500_() && !player.m_5833_()) {
                    player.m_150110_().f_35935_ = false;
                    player.m_6885_();
                }
            } else if (player.m_20068_() && !player.m_5833_()) {
                player.m_20242_(false);
            }
            localVesperWasHanging = hangingNow;
        } else {
            localVesperWasHanging = false;
        }
        if (ClientMorphData.getType(player.m_20148_()) == MorphType.TREMORZILLA) {
            tickLocalTremorzillaRide(player);
        }
        if (ClientMorphData.getType(player.m_20148_()) == MorphType.BOUNDROID) {
            tickLocalBoundroidWinch(player);
        } else if (boundroidLatched || boundroidGoingUp) {
            boundroidLatched = false;
            boundroidGoingUp = false;
            boundroidLatchTimer = 0;
            if (player.m_20068_() && !player.m_5833_()) {
                player.m_20242_(false);
            }
        }
        if (ClientMorphData.getType(player.m_20148_()) == MorphType.GUM_WORM) {
            // Local dig state follows the shared state. If ClientMorphData no longer reports
            // digging, the local phase is dropped.
            if (gumWormDigPhase != WDIG_OFF && !ClientMorphData.isGumWormDigging(player.m_20148_())) {
                gumWormDigPhase = WDIG_OFF;
                gumWormDigTimer = 0;
                gumWormDigSafePos = null;
            }
            if (ClientMorphData.isGumWormRidden(player.m_20148_())) {
                if (gumWormDigPhase != WDIG_OFF) {
                    endLocalGumWormDig(player);
                }
                tickLocalGumWormRide(player);
            } else if (gumWormDigPhase != WDIG_OFF) {
                tickLocalGumWormDig(player);
            } else if (corrodentHeadInTerrain(player)) {
                // Head went into terrain: start digging right away
                gumWormLeapPhase = WLEAP_OFF;
                // Starts at phase 2, skipping earlier phases, and tells the server at once.
                gumWormDigPhase = WDIG_UNDER;
                gumWormDigTimer = 0;
                ClientMorphData.setGumWormDigging(player.m_20148_(), true);
                MorphNetwork.CHANNEL.sendToServer(new GumWormDigRequestMessage(true));
                tickLocalGumWormDig(player);
            } else if (player.m_20068_() && !player.m_5833_()) {
                player.m_20242_(false);
            }
            if (!ClientMorphData.isGumWormRidden(player.m_20148_())) {
                gumWormRideHeadingSet = false;
                gumWormRideSpeed = 0.0;
                tickLocalGumWormLeap(player);
            }
            // f_90980_ is true only while no dig phase is active. The CORRODENT block below sets
            // it the same way.
            Minecraft.m_91087_().f_90980_ = gumWormDigPhase == WDIG_OFF;
        } else {
            if (gumWormDigPhase != WDIG_OFF) {
                gumWormDigPhase = WDIG_OFF;
                gumWormDigTimer = 0;
                gumWormDigSafePos = null;
                if (player.m_20068_() && !player.m_5833_()) {
                    player.m_20242_(false);
                }
                Minecraft.m_91087_().f_90980_ = true;
            }
            gumWormLeapPhase = WLEAP_OFF;
        }
        if (ClientMorphData.getType(player.m_20148_()) == MorphType.CORRODENT) {
            if (corrodentDigPhase != WDIG_OFF
                    && (!ClientMorphData.isCorrodentDigging(player.m_20148_()) || !player.m_6084_())) {
                corrodentDigPhase = WDIG_OFF;
                corrodentDigTimer = 0;
                corrodentDigUnderTicks = 0;
                corrodentDigSubmerged = false;
                corrodentDigSafePos = null;
                player.f_19794_ = player.m_5833_();
            }
            if (corrodentDigPhase != WDIG_OFF) {
                tickLocalCorrodentDig(player);
            } else {
                if (player.m_20068_() && !player.m_5833_()) {
                    player.m_20242_(false);
                }
                tickLocalCorrodentFear(player);
            }
            Minecraft.m_91087_().f_90980_ = corrodentDigPhase == WDIG_OFF;
        } else {
            corrodentDigReadyAt = Long.MIN_VALUE;
            if (corrodentDigPhase != WDIG_OFF) {
                corrodentDigPhase = WDIG_OFF;
                corrodentDigTimer = 0;
                corrodentDigUnderTicks = 0;
                corrodentDigSubmerged = false;
                corrodentDigSafePos = null;
                if (player.m_20068_() && !player.m_5833_()) {
                    player.m_20242_(false);
                }
                Minecraft.m_91087_().f_90980_ = true;
            }
        }
        // The bucketed checks return early, so every handler after them is skipped that tick,
        // including HULLBREAKER sinking.
        if (ClientMorphData.getType(player.m_20148_()) == MorphType.TRILOCARIS
                && ClientMorphData.isFishBucketed(player.m_20148_())) {
            player.m_20256_(Vec3.f_82478_);
            player.f_19789_ = 0.0F;
            return;
        }
        if (ClientMorphData.getType(player.m_20148_()) == MorphType.SWEETISH_FISH) {
            if (ClientMorphData.isFishBucketed(player.m_20148_())) {
                player.m_20256_(Vec3.f_82478_);
                player.f_19789_ = 0.0F;
                return;
            }
            boolean fishGrounded = player.m_20096_() || player.f_201939_;
            // Flopping needs the dry check, either ground flag, and f_35935_, m_20159_ and m_5833_
            // all false.
            boolean localFishFlopping = SweetishFishAbilities.isDry(player) && !player.m_150110_().f_35935_
                    && !player.m_20159_() && !player.m_5833_();
            if (localFishFlopping && fishGrounded) {
                ClientMorphData.markBeached(player.m_20148_());
                // Each flop adds 0.5 upward and a random horizontal push scaled by 0.2 per axis.
                // GOSSAMER_WORM uses 0.25 upward, and MINE_GUARDIAN uses 0.6 on all axes.
                player.m_20256_(player.m_20184_()
                        .m_82520_((player.m_217043_().m_188501_() * 2.0F - 1.0F) * 0.2F, 0.5,
                        (player.m_217043_().m_188501_() * 2.0F - 1.0F) * 0.2F));
            }
        }
        if (ClientMorphData.getType(player.m_20148_()) == MorphType.RADGILL) {
            if (ClientMorphData.isFishBucketed(player.m_20148_())) {
                player.m_20256_(Vec3.f_82478_);
                player.f_19789_ = 0.0F;
                return;
            }
            boolean radgillGrounded = player.m_20096_() || player.f_201939_;
            boolean radgillFlopping = RadgillAbilities.isDry(player) && !player.m_150110_().f_35935_
                    && !player.m_20159_() && !player.m_5833_();
            if (radgillFlopping && radgillGrounded) {
                ClientMorphData.markBeached(player.m_20148_());
                player.m_20256_(player.m_20184_()
                        .m_82520_((player.m_217043_().m_188501_() * 2.0F - 1.0F) * 0.2F, 0.5,
                        (player.m_217043_().m_188501_() * 2.0F - 1.0F) * 0.2F));
            }
        }
        MorphType abyssalType = ClientMorphData.getType(player.m_20148_());
        if ((abyssalType == MorphType.LANTERNFISH || abyssalType == MorphType.SEA_PIG
                || abyssalType == MorphType.TRIPODFISH || abyssalType == MorphType.GOSSAMER_WORM)
                && ClientMorphData.isFishBucketed(player.m_20148_())) {
            player.m_20256_(Vec3.f_82478_);
            player.f_19789_ = 0.0F;
            return;
        }
        if (abyssalType == MorphType.LANTERNFISH || abyssalType == MorphType.TRIPODFISH) {
            boolean dry = abyssalType == MorphType.LANTERNFISH ? LanternfishAbilities.isDry(player)
                    : TripodfishAbilities.isDry(player);
            boolean grounded = player.m_20096_() || player.f_201939_;
            if (dry && grounded && !player.m_150110_().f_35935_ && !player.m_20159_() && !player.m_5833_()) {
                ClientMorphData.markBeached(player.m_20148_());
                player.m_20256_(player.m_20184_()
                        .m_82520_((player.m_217043_().m_188501_() * 2.0F - 1.0F) * 0.2F, 0.5,
                        (player.m_217043_().m_188501_() * 2.0F - 1.0F) * 0.2F));
            }
        }
        if (abyssalType == MorphType.TRIPODFISH && ClientMorphData.isTripodfishStanding(player.m_20148_())) {
            // Standing keeps 30% of horizontal motion. When m_20096_ is false, it also adds 0.05
            // downward.
            Vec3 delta = player.m_20184_().m_82542_(0.3, 1.0, 0.3);
            if (!player.m_20096_()) {
                delta = delta.m_82520_(0.0, -0.05, 0.0);
            }
            player.m_20256_(delta);
        }
        if (abyssalType == MorphType.GOSSAMER_WORM) {
            boolean grounded = player.m_20096_() || player.f_201939_;
            if (GossamerWormAbilities.isDry(player) && grounded && !player.m_150110_().f_35935_
                    && !player.m_20159_() && !player.m_5833_()) {
                ClientMorphData.markBeached(player.m_20148_());
                player.m_20256_(player.m_20184_()
                        .m_82520_((player.m_217043_().m_188501_() * 2.0F - 1.0F) * 0.2F, 0.25,
                        (player.m_217043_().m_188501_() * 2.0F - 1.0F) * 0.2F));
            }
        }
        if (abyssalType == MorphType.MINE_GUARDIAN) {
            boolean grounded = player.m_20096_() || player.f_201939_;
            if (MineGuardianAbilities.isDry(player) && grounded && !player.m_150110_().f_35935_
                    && !player.m_20159_() && !player.m_5833_()) {
                ClientMorphData.markBeached(player.m_20148_());
                player.m_20256_(player.m_20184_()
                        .m_82520_((player.m_217043_().m_188501_() * 2.0F - 1.0F) * 0.6F, 0.6,
                        (player.m_217043_().m_188501_() * 2.0F - 1.0F) * 0.6F));
            }
            if (ClientMorphData.isMineGuardianExploding(player.m_20148_())) {
                player.m_20256_(player.m_20184_().m_82542_(0.3, 1.0, 0.3));
            }
            haulMineGuardianChain(player);
        }
        if (abyssalType == MorphType.HULLBREAKER) {
            // Sink when only partly submerged
            double waterHeight = player.getFluidTypeHeight(ForgeMod.WATER_TYPE.get());
            // For a height of 3, sinking happens only while the fluid height is above 0 and below
            // 2.
            if (waterHeight > 0.0 && waterHeight < player.m_20206_() - 1.0F) {
                player.m_20256_(player.m_20184_().m_82520_(0.0, -0.05, 0.0));
            }
        }
    }

    /* ---------- mine guardian chain ---------- */

    private static void haulMineGuardianChain(Player player) {
        // The chain never hauls a player in any of these states.
        if (player.m_150110_().f_35935_ || player.m_21255_() || player.m_20159_() || player.m_5833_()) {
            return;
        }
        MorphMineAnchorEntity anchor = null;
        // Searches 96 blocks around the player and takes the first anchor whose guardian is this
        // player. When there is none, nothing happens.
        for (Entity entity : player.m_9236_().m_6249_(player,
                player.m_20191_().m_82400_(MINE_ANCHOR_SEARCH), e -> e instanceof MorphMineAnchorEntity)) {
            MorphMineAnchorEntity candidate = (MorphMineAnchorEntity) entity;
            if (candidate.getGuardian() == player) {
                anchor = candidate;
                break;
            }
        }
        if (anchor == null) {
            return;
        }
        int length = anchor.getChainLength();
        double distance = player.m_20270_(anchor);
        // In water the chain holds the player at its length with a slight sway; elsewhere at 5 blocks.
        // The player is only pulled once beyond that distance.
        double goal = player.m_20072_()
                ? length + Math.sin(anchor.f_19797_ * 0.1F + length * 0.5F) * 0.25
                : 5.0D;
        if (distance <= goal) {
            return;
        }
        Vec3 pull = anchor.getChainFrom(1.0F).m_82546_(player.m_20182_());
        // Only pulls longer than 1 are normalised, so a short pull stays short and is never
        // stretched up to unit length.
        if (pull.m_82553_() > 1.0) {
            pull = pull.m_82541_();
        }
        // Velocity keeps 80% of its old value and adds the pull scaled by min(distance - goal, 1)
        // * 0.1. With a unit pull, 3 blocks past the goal adds 0.1 per tick, and 0.4 past it adds
        // 0.04, so the tug eases in near the goal.
        player.m_20256_(player.m_20184_().m_82490_(0.8D).m_82549_(pull.m_82490_(Math.min(distance - goal, 1.0) * 0.1)));
    }

    /**
     * Moves the player up out of a motion-blocking block, or down onto the ground below when standing
     * over open space.
     */
    private static void snapBurrowedToGround(Player player) {
        Level level = player.m_9236_();
        BlockPos at = player.m_20183_();
        if (level.m_8055_(at).m_280296_()) {
            // Climbs at most 2 blocks. If both are blocked, the player is left in place.
            for (int up = 1; up <= BURROW_STEP_UP_MAX; up++) {
                BlockPos pos = at.m_6630_(up);
                if (!level.m_8055_(pos).m_280296_()) {
                    player.m_6034_(player.m_20185_(), pos.m_123342_(), player.m_20189_());
                    return;
                }
            }
        } else if (!level.m_8055_(at.m_7495_()).m_280296_()) {
            // Scans up to 8 blocks down for an open block resting on a blocking one. If none is
            // found, the player is not moved.
            for (int down = 1; down <= BURROW_STEP_DOWN_MAX; down++) {
                BlockPos pos = at.m_6625_(down);
                if (level.m_8055_(pos.m_7495_()).m_280296_() && !level.m_8055_(pos).m_280296_()) {
                    player.m_6034_(player.m_20185_(), pos.m_123342_(), player.m_20189_());
                    return;
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTickEnd(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.CLIENT) {
            return;
        }
        Player player = event.player;
        // The dig and leap state lives in static fields, so it is driven only for the player this
        // client controls.
        if (player != Minecraft.m_91087_().f_91074_) {
            return;
        }
        if (ClientMorphData.getType(player.m_20148_()) == MorphType.CORRODENT) {
            clampCorrodentDig(player);
        }
        if (ClientMorphData.getType(player.m_20148_()) == MorphType.GUM_WORM) {
            clampGumWormDig(player);
        }
        if (ClientMorphData.getType(player.m_20148_()) == MorphType.SUBTERRANODON) {
            clampSubterranodonCarry(player);
        }
    }

    // While a carried player overlaps solid terrain, lift the carrying Subterranodon a little each tick.
    private static void clampSubterranodonCarry(Player mount) {
        if (!(mount.m_146895_() instanceof Player rider)) {
            return;
        }
        if (isSubterranodonRiderInWall(mount, rider)) {
            // Adds 0.2 upward each tick until the rider no longer overlaps terrain.
            mount.m_20256_(mount.m_20184_().m_82520_(0, SUBTERRANODON_CARRY_LIFT, 0));
        }
    }

    private static boolean isSubterranodonRiderInWall(Player mount, Player rider) {
        // A rider with f_19794_ set is never treated as stuck.
        if (rider.f_19794_) {
            return false;
        }
        Level level = mount.m_9236_();
        float width = rider.m_6972_(Pose.STANDING).f_20377_ * 0.8F;
        // A 1e-6-high slice half a block above the rider's position, at 80% of the standing width,
        // so merely brushing a side wall does not count.
        AABB box = AABB.m_165882_(rider.m_20182_().m_82520_(0, 0.5, 0), width, 1.0E-6, width);
        return BlockPos.m_121921_(box).anyMatch(pos -> {
            BlockState state = level.m_8055_(pos);
            // The block's collision shape must actually overlap the slice. A block whose shape
            // does not reach that height does not count.
            return !state.m_60795_() && state.m_60828_(level, pos) && Shapes.m_83157_(
                    state.m_60812_(level, pos).m_83216_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()),
                    Shapes.m_83064_(box), BooleanOp.f_82689_);
        });
    }

    /* ---------- corrodent burrow drive ---------- */

    private static final int WDIG_OFF = 0;
    private static final int WDIG_IN = 1;
    private static final int WDIG_UNDER = 2;
    private static final int WDIG_OUT = 3;
    private static final double CORRODENT_DIG_VERTICAL_SPEED = 0.15;
    private static final double CORRODENT_DIG_HORIZONTAL_SPEED = 0.25;
    private static final int CORRODENT_DIG_TRANSITION_MAX = 40;
    private static final double CORRODENT_FEAR_RETREAT_SPEED = 0.14;
    private static final int CORRODENT_DIG_MAX_TICKS = 20 * 30; // cancel after this no matter what
    private static final double CORRODENT_SURFACE_CANCEL_REACH = 1.0; // blocks above the eye
    private static final double CORRODENT_DIG_TRANSITION_SPEED = 0.14;

    private static void pressCorrodentDig(Player player) {
        switch (corrodentDigPhase) {
            case WDIG_OFF -> {
                // No dig can start while the corrodent is afraid, and none can start during the
                // cooldown below.
                if (isLocalCorrodentAfraid(player) || !canStartCorrodentDig(player)) {
                    return;
                }
                // Compared against the time stored in endLocalCorrodentDig, which adds a 300-tick
                // cooldown.
                if (player.m_9236_().m_46467_() < corrodentDigReadyAt) {
                    return; // still on cooldown
                }
                corrodentDigPhase = WDIG_IN;
                corrodentDigTimer = 0;
                ClientMorphData.setCorrodentDigging(player.m_20148_(), true);
                MorphNetwork.CHANNEL.sendToServer(new CorrodentDigRequestMessage(true));
            }
            case WDIG_IN -> {
                // A second press during the descent turns it straight into the rise.
                corrodentDigPhase = WDIG_OUT;
                corrodentDigTimer = 0;
            }
            case WDIG_UNDER -> {
                // While underground, a press only starts the rise near the surface; otherwise it
                // is ignored.
                if (corrodentNearSurface(player)) {
                    corrodentDigPhase = WDIG_OUT;
                    corrodentDigTimer = 0;
                }
            }
            // Presses during the rise are ignored.
            default -> {
                break;
            }
        }
    }

    /**
     * Whether the head is already in terrain, or the feet block (or, when on the ground, the block
     * below) is something the corrodent can dig into.
     */
    private static boolean canStartCorrodentDig(Player player) {
        Level level = player.m_9236_();
        BlockPos feet = player.m_20183_();
        return corrodentHeadInTerrain(player)
                || isDiggableGround(level, feet)
                || (player.m_20096_() && isDiggableGround(level, feet.m_7495_()));
    }

    private static boolean isDiggableGround(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Blocks with an empty collision shape never count as ground, even if they are otherwise
        // diggable.
        return !state.m_60812_(level, pos).m_83281_() && CorrodentAbilities.canDigThrough(state);
    }

    /**
     * True while a thin slice at the player's eye height overlaps solid terrain.
     */
    private static boolean corrodentHeadInTerrain(Player player) {
        Level level = player.m_9236_();
        float width = player.m_20205_() * 0.8f;
        AABB head = AABB.m_165882_(player.m_146892_(), width, 1.0E-6, width);
        return BlockPos.m_121921_(head).anyMatch(pos -> {
            BlockState state = level.m_8055_(pos);
            return !state.m_60795_() && state.m_60828_(level, pos)
                    && Shapes.m_83157_(state.m_60812_(level, pos).m_83216_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()),
                    Shapes.m_83064_(head), BooleanOp.f_82689_);
        });
    }

    private static void tickLocalCorrodentDig(Player player) {
        Minecraft mc = Minecraft.m_91087_();
        player.f_19794_ = true;
        switch (corrodentDigPhase) {
            case WDIG_IN -> {
                player.m_20242_(true);
                player.f_19789_ = 0f;
                player.m_20334_(0, -CORRODENT_DIG_TRANSITION_SPEED, 0);
                if (corrodentHeadInTerrain(player)) {
                    corrodentDigSubmerged = true; // has actually plunged below the surface
                }
                // The timer is pre-incremented, so without a plunge the descent lasts 41 ticks
                // before it is treated as underground anyway.
                if (corrodentDigSubmerged || ++corrodentDigTimer > CORRODENT_DIG_TRANSITION_MAX) {
                    corrodentDigPhase = WDIG_UNDER;
                    corrodentDigTimer = 0;
                    corrodentDigUnderTicks = 0;
                }
            }
            case WDIG_UNDER -> {
                player.m_20242_(true);
                player.f_19789_ = 0f;
                // Once 600 ticks (30 s at 20 tps) have been spent underground, the dig is forced
                // into the rise, whatever keys are held.
                if (++corrodentDigUnderTicks > CORRODENT_DIG_MAX_TICKS) {
                    corrodentDigPhase = WDIG_OUT;
                    corrodentDigTimer = 0;
                    break;
                }
                double vx = 0.0, vy = 0.0, vz = 0.0;
                // The first key wins when both are held. With neither held, the vertical speed is
                // 0.
                if (mc.f_91066_.f_92089_.m_90857_()) {
                    vy = CORRODENT_DIG_VERTICAL_SPEED;
                } else if (mc.f_91066_.f_92090_.m_90857_()) {
                    vy = -CORRODENT_DIG_VERTICAL_SPEED;
                }
                Vec3 drive = corrodentDigDrive(player);
                vx = drive.f_82479_;
                vz = drive.f_82481_;
                player.m_20334_(vx, vy, vz);
            }
            case WDIG_OUT -> {
                player.m_20242_(true);
                player.f_19789_ = 0f;
                player.m_20334_(0, CORRODENT_DIG_TRANSITION_SPEED, 0);
                // Once the check in the else branch holds, the rise ends at once. Until then, the
                // timer counts only the ticks where it fails, so the rise also ends after 41 such
                // ticks.
                if (!player.m_9236_().m_45756_(player, player.m_20191_()) && ++corrodentDigTimer > CORRODENT_DIG_TRANSITION_MAX) {
                    endLocalCorrodentDig(player);
                } else if (player.m_9236_().m_45756_(player, player.m_20191_())) {
                    endLocalCorrodentDig(player);
                }
            }
            default -> {
                break;
            }
        }
    }

    private static float tickLocalSauropodStride(Player player, MorphType type, boolean wantsToMove) {
        boolean whip = type == MorphType.ATLATITAN ? ClientMorphData.isAtlatitanWhipping(player.m_20148_())
                : ClientMorphData.isLuxtructosaurusWhipping(player.m_20148_());
        SauropodGait.advanceIntent(player, whip, wantsToMove);
        // Counts as moving above a speed of 0.003, or whenever m_20160_ holds.
        boolean moving = player.m_20184_().m_82553_() > 0.003 || player.m_20160_();
        // tell the server when a foot lands
        if (SauropodGait.takeFootPlant(player.m_20148_(), player.m_20096_(), moving)) {
            MorphNetwork.CHANNEL.sendToServer(new SauropodStepMessage());
        }
        return SauropodGait.gate(player.m_20148_());
    }

    /**
     * Horizontal drive vector from the movement input, turned by the player's yaw.
     */
    private static Vec3 corrodentDigDrive(Player player) {
        float forward = 0f;
        float strafe = 0f;
        if (player instanceof LocalPlayer lp && lp.f_108618_ != null) {
            forward = lp.f_108618_.f_108567_;
            strafe = lp.f_108618_.f_108566_;
        }
        // With no input, the horizontal drive is zero, so the player stops rather than drifting.
        if (forward == 0f && strafe == 0f) {
            return Vec3.f_82478_;
        }
        double yawRad = Math.toRadians(player.m_146908_());
        // The input is laid out as (strafe, 0, forward) and rotated by the negated yaw into world
        // space.
        Vec3 wish = new Vec3(strafe, 0, forward).m_82524_((float) -yawRad);
        // Normalised so diagonal input is not faster: (1, 0, 1) has length 1.414, becomes 1, and
        // yields 0.25 per tick. The threshold avoids normalising a near-zero vector.
        if (wish.m_82556_() > 1.0E-6) {
            wish = wish.m_82541_();
        }
        return wish.m_82490_(CORRODENT_DIG_HORIZONTAL_SPEED);
    }

    /**
     * Ends the burrow: resets local state, starts the cooldown, restores gravity and tells the server.
     */
    private static void endLocalCorrodentDig(Player player) {
        corrodentDigPhase = WDIG_OFF;
        corrodentDigTimer = 0;
        corrodentDigUnderTicks = 0;
        corrodentDigSubmerged = false;
        corrodentDigSafePos = null;
        corrodentDigReadyAt = player.m_9236_().m_46467_() + 300; // ~15s at 20tps
        player.m_20242_(false);
        player.f_19794_ = player.m_5833_();
        player.f_19789_ = 0f;
        ClientMorphData.setCorrodentDigging(player.m_20148_(), false);
        MorphNetwork.CHANNEL.sendToServer(new CorrodentDigRequestMessage(false));
    }

    /**
     * While digging, snaps the player back to the last safe spot and stops it whenever it overlaps
     * undiggable blocks or leaves the terrain it had plunged into.
     */
    private static void clampCorrodentDig(Player player) {
        if (corrodentDigPhase == WDIG_OFF) {
            // Cleared whenever no dig is running, so a spot from an earlier dig is never snapped
            // back to.
            corrodentDigSafePos = null;
            return;
        }
        // The safe spot is recorded only on ticks without overlap. If the first overlap comes
        // before any spot is recorded, only the velocity is zeroed.
        if (intersectsUndiggable(player) || leavingCorrodentTerrain(player)) {
            if (corrodentDigSafePos != null) {
                player.m_6034_(corrodentDigSafePos.f_82479_, corrodentDigSafePos.f_82480_, corrodentDigSafePos.f_82481_);
            }
            player.m_20256_(Vec3.f_82478_);
        } else {
            corrodentDigSafePos = player.m_20182_();
        }
    }

    /**
     * True once a submerged dig has brought the head back out of the terrain.
     */
    private static boolean leavingCorrodentTerrain(Player player) {
        // Only counts after the head has actually been in terrain. Otherwise the open-air descent
        // at the start of a dig would trigger the snap-back at once.
        return corrodentDigPhase == WDIG_UNDER && corrodentDigSubmerged && !corrodentHeadInTerrain(player);
    }

    /**
     * Whether the first non-solid block above the feet is within reach of the eyes.
     */
    private static boolean corrodentNearSurface(Player player) {
        Level level = player.m_9236_();
        BlockPos.MutableBlockPos at = player.m_20183_().m_122032_();
        int top = level.m_151558_();
        // climb through the contiguous solid terrain above the feet
        while (at.m_123342_() < top && level.m_8055_(at).m_60828_(level, at)) {
            at.m_122184_(0, 1, 0);
        }
        // Measures from the eye height to the bottom of the first non-solid block. For example, an
        // eye at 60.6 and an open block at 61 gives 0.4, which is within the 1-block reach.
        return at.m_123342_() - player.m_20188_() <= CORRODENT_SURFACE_CANCEL_REACH;
    }

    /**
     * Whether the player's box overlaps a block the corrodent cannot dig through.
     */
    private static boolean intersectsUndiggable(Player player) {
        Level level = player.m_9236_();
        // Grown by 0.001 so blocks that only touch the box faces are also caught.
        AABB box = player.m_20191_().m_82406_(1.0E-3);
        for (BlockPos pos : BlockPos.m_121976_(Mth.m_14107_(box.f_82288_), Mth.m_14107_(box.f_82289_), Mth.m_14107_(box.f_82290_),
                Mth.m_14107_(box.f_82291_), Mth.m_14107_(box.f_82292_), Mth.m_14107_(box.f_82293_))) {
            BlockState state = level.m_8055_(pos);
            // Air and diggable blocks are skipped before the costlier shape test.
            if (state.m_60795_() || CorrodentAbilities.canDigThrough(state)) {
                continue;
            }
            VoxelShape shape = state.m_60812_(level, pos);
            if (!shape.m_83281_() && Shapes.m_83157_(shape.m_83216_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()),
                    Shapes.m_83064_(box), BooleanOp.f_82689_)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isLocalCorrodentAfraid(Player player) {
        // Fear applies only while no dig is running.
        return corrodentDigPhase == WDIG_OFF
                && ClientMorphData.getType(player.m_20148_()) == MorphType.CORRODENT
                && ClientMorphData.isCorrodentAfraid(player.m_20148_());
    }

    /**
     * While afraid, drives the corrodent horizontally away from the fear source, keeping its vertical motion.
     */
    private static void tickLocalCorrodentFear(Player player) {
        if (!isLocalCorrodentAfraid(player)) {
            return;
        }
        Vec3 away = corrodentFearRetreatDir(player);
        Vec3 motion = player.m_20184_();
        // Only the horizontal components are replaced; the vertical motion is kept so falling and
        // jumping still work.
        player.m_20334_(away.f_82479_ * CORRODENT_FEAR_RETREAT_SPEED, motion.f_82480_,
                away.f_82481_ * CORRODENT_FEAR_RETREAT_SPEED);
    }

    /**
     * Horizontal unit vector pointing away from the tracked
     * {@link ClientMorphData#getCorrodentFearSource fear source} when known, else opposite the
     * player's own look direction.
     */
    private static Vec3 corrodentFearRetreatDir(Player player) {
        BlockPos src = ClientMorphData.getCorrodentFearSource(player.m_20148_());
        if (src != null) {
            // Measures from the block centre (+0.5) and ignores height, so the retreat stays
            // horizontal.
            Vec3 away = new Vec3(player.m_20185_() - (src.m_123341_() + 0.5), 0, player.m_20189_() - (src.m_123343_() + 0.5));
            // When the player stands almost on the source's centre, the direction is undefined, so
            // the look-based fallback is used.
            if (away.m_82556_() > 1.0E-4) {
                return away.m_82541_();
            }
        }
        Vec3 view = player.m_20154_();
        Vec3 horiz = new Vec3(-view.f_82479_, 0, -view.f_82481_);
        // Looking straight up or down leaves no horizontal component, so a fixed direction is used
        // instead.
        return horiz.m_82556_() > 1.0E-4 ? horiz.m_82541_() : new Vec3(0, 0, 1);
    }

    /* ---------- gum worm dig drive ---------- */
    private static final double GUM_WORM_DIG_TRANSITION_SPEED = 0.25;
    private static final double GUM_WORM_DIG_VERTICAL_SPEED = 0.42;
    private static final double GUM_WORM_DIG_HORIZONTAL_SPEED = 0.42;
    private static final int GUM_WORM_DIG_TRANSITION_MAX = 40;
    private static final double GUM_WORM_BREACH_SPEED = 0.2;
    private static final int WLEAP_OFF = 0;
    private static final int WLEAP_ASCEND = 1;
    private static final int WLEAP_ARC = 2;
    private static int gumWormLeapTicks = 0;
    private static float gumWormLeapYaw = 0.0F;
    private static final int GUM_WORM_LEAP_TIME = 30;
    private static final double GUM_WORM_LEAP_VERTICAL_SPEED = 1.3;
    private static final double GUM_WORM_LEAP_FORWARD_SPEED = 1.2;
    private static final double GUM_WORM_LEAP_DESCENT_SCALE = 0.5;
    private static final double GUM_WORM_LEAP_ASCENT_SPEED = 0.9;
    private static final int GUM_WORM_LEAP_ASCENT_MAX = 40;
    private static final int GUM_WORM_LEAP_SURFACE_RANGE = 20;
    private static final int GUM_WORM_LEAP_GROUND_GRACE = 5;
    private static float gumWormRideHeading;
    private static float gumWormLeapHeading;
    private static final double GUM_WORM_RIDE_ACCEL = 0.75;
    private static final double GUM_WORM_RIDE_CONTROL_DAMPING = 0.9;
    private static final double GUM_WORM_RIDE_TRAVEL_DECAY = 0.8;
    private static final double GUM_WORM_RIDE_AHEAD = 10.0;
    private static final float GUM_WORM_RIDE_TURN_CAP = 25.0F;
    private static final double GUM_WORM_RIDE_CLIMB = 0.4;
    private static final double GUM_WORM_RIDE_SETTLE = 0.8;
    private static final double GUM_WORM_RIDE_LEAP_VERTICAL = 1.5;
    private static final double GUM_WORM_RIDE_LEAP_FORWARD = 1.0;
    private static final double GUM_WORM_RIDE_MAX_DESCENT = 1.5;
    private static boolean tremorzillaRideBeamKeyHeld;
    private static int gumWormRideLeapTicks;
    private static int gumWormRideLeapSpan;
    private static final double MINE_GUARDIAN_SCAN_REACH = 8.0;
    private static final double MINE_GUARDIAN_SCAN_SPREAD = 3.0;
    private static final int MINE_GUARDIAN_SCAN_INTERVAL = 5;

    private static void pressGumWormDig(Player player) {
        // No dig can be started or reversed while the gum worm is ridden.
        if (ClientMorphData.isGumWormRidden(player.m_20148_())) {
            return;
        }
        switch (gumWormDigPhase) {
            case WDIG_OFF -> {
                if (!canStartGumWormDig(player)) {
                    return;
                }
                // Any dig start or reversal cancels a running leap.
                gumWormLeapPhase = WLEAP_OFF;
                gumWormDigPhase = WDIG_IN;
                gumWormDigTimer = 0;
                ClientMorphData.setGumWormDigging(player.m_20148_(), true);
                MorphNetwork.CHANNEL.sendToServer(new GumWormDigRequestMessage(true));
            }
            case WDIG_IN -> {
                gumWormLeapPhase = WLEAP_OFF;
                gumWormDigPhase = WDIG_OUT;
                gumWormDigTimer = 0;
            }
            case WDIG_UNDER -> {
                gumWormLeapPhase = WLEAP_OFF;
                gumWormDigPhase = WDIG_OUT;
                gumWormDigTimer = 0;
            }
            default -> {
                break;
            }
        }
    }

    private static boolean canStartGumWormDig(Player player) {
        if (corrodentHeadInTerrain(player)) {
            return true;
        }
        Level level = player.m_9236_();
        // Covers the box widened 0.3 on each horizontal side and extended 1.5 blocks down, so
        // ground just beside or below the feet is enough to start.
        AABB slab = player.m_20191_().m_82377_(0.3, 0, 0.3).m_82363_(0, -1.5, 0);
        for (BlockPos pos : BlockPos.m_121976_(Mth.m_14107_(slab.f_82288_), Mth.m_14107_(slab.f_82289_), Mth.m_14107_(slab.f_82290_),
                Mth.m_14107_(slab.f_82291_), Mth.m_14107_(slab.f_82292_), Mth.m_14107_(slab.f_82293_))) {
            if (isGumWormDiggableGround(level, pos)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isGumWormDiggableGround(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return !state.m_60812_(level, pos).m_83281_() && GumWormAbilities.canDigThrough(state);
    }

    private static final double HULLBREAKER_SENSE_RANGE = 50.0;
    private static BoundroidWinchModel boundroidChainModel;
    private static TremorzillaModel tremorzillaBeamModel;

    /**
     * Tick the LOCAL player's Gum Worm dig, driven by the local inputs so climbing and descending
     * respond at once.
     */
    private static void tickLocalGumWormDig(Player player) {
        Minecraft mc = Minecraft.m_91087_();
        player.f_19794_ = true;
        switch (gumWormDigPhase) {
            case WDIG_IN -> { // Sinking: drop until the head is in terrain (or 40 ticks pass).
                player.m_20242_(true);
                player.f_19789_ = 0.0F;
                player.m_20334_(0.0D, -GUM_WORM_DIG_TRANSITION_SPEED, 0.0D);
                // The timer only counts ticks spent above terrain. After 41 of them burrowing
                // starts anyway. Arrow cases don't fall through, so phase 2 runs from the next
                // tick.
                if (!corrodentHeadInTerrain(player) && ++gumWormDigTimer <= GUM_WORM_DIG_TRANSITION_MAX) break;
                gumWormDigPhase = WDIG_UNDER;
                gumWormDigTimer = 0;
            }
            case WDIG_UNDER -> { // Burrowed: no gravity while the head is in terrain.
                boolean submerged = corrodentHeadInTerrain(player);
                player.m_20242_(submerged);
                player.f_19789_ = 0.0F;
                if (submerged) {
                    gumWormDigTimer = 0;
                    if (gumWormLeapPhase == WLEAP_ASCEND) {
                        player.m_20334_(0.0, GUM_WORM_LEAP_ASCENT_SPEED, 0.0);
                        // A rise that hasn't broken the surface after 41 buried ticks is dropped
                        // and control returns to the keys.
                        if (++gumWormLeapTicks > GUM_WORM_LEAP_ASCENT_MAX) gumWormLeapPhase = WLEAP_OFF;
                    } else {
                        double vy = mc.f_91066_.f_92089_.m_90857_() ? GUM_WORM_DIG_VERTICAL_SPEED : mc.f_91066_.f_92090_.m_90857_() ? -GUM_WORM_DIG_VERTICAL_SPEED : 0.0;
                        Vec3 dv = gumWormDigDrive(player);
                        player.m_20334_(dv.f_82479_, vy, dv.f_82481_);
                    }
                } else {
                    // Bursting out needs the head clear of terrain while still carried upward by
                    // the 0.9 push. The dig is ended before the arc is set up, so the leap tick,
                    // which cancels any arc while digging, lets this one run.
                    if (gumWormLeapPhase == WLEAP_ASCEND && player.m_20184_().f_82480_ > GUM_WORM_BREACH_SPEED) {
                        endLocalGumWormDig(player);
                        gumWormLeapPhase = WLEAP_ARC;
                        gumWormLeapTicks = GUM_WORM_LEAP_TIME;
                        ClientMorphData.setGumWormLeaping(player.m_20148_(), true);
                        MorphNetwork.CHANNEL.sendToServer(new GumWormLeapRequestMessage(true));
                    }
                }
            }
            case WDIG_OUT -> { // Surfacing: rise until the body is free (or 40 ticks pass).
                player.m_20242_(true);
                player.f_19789_ = 0.0F;
                player.m_20334_(0.0D, GUM_WORM_DIG_TRANSITION_SPEED, 0.0D);
                // Same 41-tick limit as sinking. The dig ends either way.
                if (!player.m_9236_().m_45756_(player, player.m_20191_()) && ++gumWormDigTimer <= GUM_WORM_DIG_TRANSITION_MAX) break;
                endLocalGumWormDig(player);
            }
            default -> {}
        }
    }

    private static void endLocalGumWormDig(Player player) {
        gumWormDigPhase = WDIG_OFF;
        gumWormDigTimer = 0;
        gumWormDigSafePos = null;
        player.m_20242_(false);
        // The flag is reset from m_5833_() rather than forced off.
        player.f_19794_ = player.m_5833_();
        player.f_19789_ = 0.0F;
        ClientMorphData.setGumWormDigging(player.m_20148_(), false);
        MorphNetwork.CHANNEL.sendToServer(new GumWormDigRequestMessage(false));
    }

    private static void tickLocalTremorzillaRide(Player player) {
        ClientMorphData.TremorzillaRide ride = ClientMorphData.getTremorzillaRide(player.m_20148_());
        if (ride == null || !(player.m_20069_() || player.m_20077_())) return;
        // 0.017453292 converts degrees to radians; pitch 30 gives a climb of -0.5.
        double climb = -Mth.m_14031_(ride.pitch * 0.017453292F);
        net.minecraft.world.phys.Vec3 motion = player.m_20184_();
        player.m_20334_(motion.f_82479_, climb, motion.f_82481_);
    }

    private static void tickLocalGumWormRide(Player player) {
        ClientMorphData.GumWormRide ride = ClientMorphData.getGumWormRide(player.m_20148_());
        // Clearing this lets the next ride capture a fresh heading.
        if (ride == null) {
            gumWormRideHeadingSet = false;
            gumWormRideSpeed = 0.0;
            gumWormRideLeapTicks = 0;
            return;
        }
        if (!gumWormRideHeadingSet) {
            gumWormRideHeading = GumWormHeading.yaw(player);
            gumWormRideHeadingSet = true;
        }
        player.m_20242_(false);
        player.f_19794_ = player.m_5833_();
        player.f_19789_ = 0.0F;

        Vec3 motion = player.m_20184_();
        if (ride.leapTime <= 0) {
            gumWormRideLeapTicks = 0;
        } else if (gumWormRideLeapTicks <= 0) {
            // Span and countdown are latched only when no local leap is running, so a changing
            // ride.leapTime doesn't restart an arc midway. The max(1, …) keeps the division below
            // from being by zero.
            gumWormRideLeapSpan = Math.max(1, ride.maxLeapTime);
            gumWormRideLeapTicks = ride.leapTime;
        }
        if (gumWormRideLeapTicks > 0) {
            // Progress goes from 0 toward 1, e.g. span 20 and 10 ticks left give 0.5, sin(0.75π) ≈
            // 0.71, so dy ≈ 1.06.
            float progress = 1.0F - (float) gumWormRideLeapTicks / gumWormRideLeapSpan;
            double dy = Math.sin(progress * Math.PI * 1.5);
            dy = Math.max(dy * GUM_WORM_RIDE_LEAP_VERTICAL, -GUM_WORM_RIDE_MAX_DESCENT);
            Vec3 leap = new Vec3(0.0, 0.0, GUM_WORM_RIDE_LEAP_FORWARD).m_82524_((float) -Math.toRadians(gumWormLeapHeading));
            player.m_20334_(leap.f_82479_, dy, leap.f_82481_);
            gumWormRideLeapTicks--;
            gumWormRideSpeed = 1.0;
            return;
        }

        // The heading from the last steering tick is kept, so a leap that starts next keeps the
        // direction the worm faced before it.
        gumWormLeapHeading = gumWormRideHeading;
        // Steer turns into a per-tick heading change: steer 1 gives about 5.7°, steer 10 gives
        // 45°, which the clamp cuts to 25°.
        float desired = (float) Math.toDegrees(Math.atan2(ride.steer, GUM_WORM_RIDE_AHEAD));
        gumWormRideHeading = Mth.m_14177_(gumWormRideHeading - Mth.m_14036_(desired, -GUM_WORM_RIDE_TURN_CAP, GUM_WORM_RIDE_TURN_CAP));
        // Speed follows s = 0.72·s + 0.675, so from 0 it goes 0.675, 1.16, 1.51 and settles near
        // 2.41 blocks per tick.
        gumWormRideSpeed = (gumWormRideSpeed * 0.8 + 0.75) * 0.9;
        Vec3 forward = new Vec3(0.0, 0.0, gumWormRideSpeed).m_82524_((float) -Math.toRadians(gumWormRideHeading));
        double y = motion.f_82480_;
        if (player.f_19862_) {
            // When f_19862_ is set, y eases toward 4 (0.4 / 0.1). Otherwise off the ground over a
            // non-solid block it eases toward -8 but is capped at -1.5.
            y = y * 0.9 + GUM_WORM_RIDE_CLIMB;
        } else if (!player.m_20096_() && !player.m_9236_().m_8055_(player.m_20183_().m_7495_()).m_280296_()) {
            y = Math.max(y * 0.9 - GUM_WORM_RIDE_SETTLE, -GUM_WORM_RIDE_MAX_DESCENT);
        }
        player.m_20334_(forward.f_82479_, y, forward.f_82481_);
    }

    private static void clampGumWormDig(Player player) {
        if (gumWormDigPhase == WDIG_OFF) {
            gumWormDigSafePos = null;
            return;
        }
        // On overlap, the player is moved back to the last position that overlapped nothing
        // undiggable and stopped. Until one has been recorded, only the motion is zeroed.
        if (intersectsGumWormUndiggable(player)) {
            if (gumWormDigSafePos != null) {
                player.m_6034_(gumWormDigSafePos.f_82479_, gumWormDigSafePos.f_82480_, gumWormDigSafePos.f_82481_);
            }
            player.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        } else {
            gumWormDigSafePos = player.m_20182_();
        }
    }

    /** True when the body would overlap solid terrain the Gum Worm cannot burrow through. */
    private static boolean intersectsGumWormUndiggable(Player player) {
        Level level = player.m_9236_();
        // Inflating by 0.001 makes blocks flush against the body count as touching.
        net.minecraft.world.phys.AABB box = player.m_20191_().m_82406_(0.001);
        for (BlockPos pos : BlockPos.m_121976_(Mth.m_14107_(box.f_82288_), Mth.m_14107_(box.f_82289_),
                Mth.m_14107_(box.f_82290_), Mth.m_14107_(box.f_82291_), Mth.m_14107_(box.f_82292_), Mth.m_14107_(box.f_82293_))) {
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_() || GumWormAbilities.canDigThrough(state)) continue;
            var shape = state.m_60812_(level, pos);
            if (shape.m_83281_()) continue;
            var moved = shape.m_83216_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            if (net.minecraft.world.phys.shapes.Shapes.m_83157_(moved,
                    net.minecraft.world.phys.shapes.Shapes.m_83064_(box),
                    net.minecraft.world.phys.shapes.BooleanOp.f_82689_)) {
                return true;
            }
        }
        return false;
    }

    /** Drive direction from the held movement keys (local, immediate), flat, 0.42/tick. */
    private static net.minecraft.world.phys.Vec3 gumWormDigDrive(Player player) {
        float fwd = 0f;
        float side = 0f;
        if (player instanceof net.minecraft.client.player.LocalPlayer lp && lp.f_108618_ != null) {
            fwd = lp.f_108618_.f_108567_;
            side = lp.f_108618_.f_108566_;
        }
        if (fwd == 0f && side == 0f) return net.minecraft.world.phys.Vec3.f_82478_;
        net.minecraft.world.phys.Vec3 dir = new net.minecraft.world.phys.Vec3(side, 0, fwd)
                .m_82524_((float) -Math.toRadians(player.m_146908_()));
        // Normalised so a diagonal key press moves no faster than a straight one.
        if (dir.m_82556_() > 1.0E-6) dir = dir.m_82541_();
        return dir.m_82490_(GUM_WORM_DIG_HORIZONTAL_SPEED);
    }

    /**
     * Start a Gum Worm leap: an arc from the ground or a fluid (announced to the server), or, while
     * burrowed near the surface, a rise to burst out of it.
     */
    private static void pressGumWormLeap(Player player) {
        // A second press while a rise or arc is running is ignored. Burrowed, the rise is only
        // allowed near the surface.
        if (gumWormLeapPhase != WLEAP_OFF) return;
        if (gumWormDigPhase == WDIG_OFF) {
            if (player.m_20096_() || player.m_20069_() || player.m_20077_()) {
                gumWormLeapPhase = WLEAP_ARC;
                gumWormLeapTicks = GUM_WORM_LEAP_TIME;
                gumWormLeapYaw = player.m_146908_();
                ClientMorphData.setGumWormLeaping(player.m_20148_(), true);
                MorphNetwork.CHANNEL.sendToServer(new GumWormLeapRequestMessage(true));
            }
        } else if (gumWormDigPhase == WDIG_UNDER) {
            if (isGumWormNearSurface(player)) {
                gumWormLeapPhase = WLEAP_ASCEND;
                gumWormLeapTicks = 0;
                gumWormLeapYaw = player.m_146908_();
            }
        }
    }

    /**
     * True when the build limit or an open (air or non-suffocating) block is reached within 20
     * blocks upward from the eye.
     */
    private static boolean isGumWormNearSurface(Player player) {
        Level level = player.m_9236_();
        BlockPos.MutableBlockPos probe = net.minecraft.core.BlockPos.m_274446_(player.m_146892_()).m_122032_();
        // Checks 21 blocks: the eye's block and the 20 above it. The build limit is tested before
        // reading a block there.
        for (int i = 0; i <= GUM_WORM_LEAP_SURFACE_RANGE; i++) {
            if (probe.m_123342_() >= level.m_151558_()) return true;
            BlockState state = level.m_8055_(probe);
            if (state.m_60795_() || !state.m_60828_(level, probe)) return true;
            probe.m_122184_(0, 1, 0);
        }
        return false;
    }

    /** Drive the local leap arc (phase 2) for its 30 ticks. */
    private static void tickLocalGumWormLeap(Player player) {
        // A surface rise only lasts while burrowed.
        if (gumWormLeapPhase == WLEAP_ASCEND && gumWormDigPhase != WDIG_UNDER) gumWormLeapPhase = WLEAP_OFF;
        if (gumWormLeapPhase != WLEAP_ARC || gumWormDigPhase != WDIG_OFF) {
            // An arc never runs while digging, so it is ended and the server told.
            if (gumWormLeapPhase == WLEAP_ARC && gumWormDigPhase != WDIG_OFF) endLocalGumWormArc(player);
            return;
        }
        // t runs from 0 at 30 ticks to 29/30. dy peaks at 1.3 when t = 1/3 (20 ticks left) and
        // crosses 0 at t = 2/3. The downward part is halved, so it bottoms near -0.65.
        float t = 1.0f - ((float) gumWormLeapTicks / GUM_WORM_LEAP_TIME);
        double dy = Math.sin(t * Math.PI * 1.5) * GUM_WORM_LEAP_VERTICAL_SPEED;
        if (dy < 0) dy *= GUM_WORM_LEAP_DESCENT_SCALE;
        net.minecraft.world.phys.Vec3 dv = new net.minecraft.world.phys.Vec3(0.0, dy, GUM_WORM_LEAP_FORWARD_SPEED)
                .m_82524_((float) -Math.toRadians(gumWormLeapYaw));
        player.m_20256_(dv);
        player.f_19789_ = 0f;

        // Landing only counts after the first five ticks, so an arc that starts on the ground
        // isn't ended at once. It is checked before the decrement.
        boolean finished = gumWormLeapTicks < 25 && player.m_20096_();
        gumWormLeapTicks--;
        // End on landing or when the arc runs out.
        if (finished || gumWormLeapTicks <= 0) endLocalGumWormArc(player);
    }

    private static void endLocalGumWormArc(Player player) {
        gumWormLeapPhase = WLEAP_OFF;
        ClientMorphData.setGumWormLeaping(player.m_20148_(), false);
        MorphNetwork.CHANNEL.sendToServer(new GumWormLeapRequestMessage(false));
    }

    /**
     * Mine Guardian scan: cast the look ray up to 8 blocks and highlight every visible living entity
     * around the point it hits.
     */
    private static void markScannedByBeam(Player self, Level level) {
        Vec3 eye = self.m_146892_();
        HitResult hit = level.m_45547_(new ClipContext(eye,
                eye.m_82549_(self.m_20154_().m_82490_(MINE_GUARDIAN_SCAN_REACH)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, self));
        // A cube one block wide around the hit point, grown by 3 to seven blocks on each side. A
        // miss uses the ray's end 8 blocks out.
        AABB beam = new AABB(hit.m_82450_().m_82520_(-0.5, -0.5, -0.5),
                hit.m_82450_().m_82520_(0.5, 0.5, 0.5)).m_82400_(MINE_GUARDIAN_SCAN_SPREAD);
        for (LivingEntity e : level.m_45976_(LivingEntity.class, beam)) {
            if (e != self && e.m_6084_() && !e.m_5833_() && self.m_142582_(e)) {
                MorphHighlights.highlight(e, MorphHighlights.SCAN_COLOR, MorphHighlights.SCAN_TICKS);
            }
        }
    }

    /** Client-side highlights from morph senses (cosmetic). */
    private static void tickMorphSenses(Minecraft mc, Level level) {
        Player self = mc.f_91074_;
        if (self == null) return;
        MorphType type = ClientMorphData.getType(self.m_20148_());
        if (type == null) return;
        // The scan runs only when f_19797_ is a multiple of 5.
        if (type == MorphType.MINE_GUARDIAN && ClientMorphData.isMineGuardianScanning(self.m_20148_())
                && self.f_19797_ % MINE_GUARDIAN_SCAN_INTERVAL == 0) {
            markScannedByBeam(self, level);
        }
        if (type == MorphType.HULLBREAKER) {
            // Highlight non-abyssal living entities within 50 blocks.
            for (LivingEntity e : level.m_45976_(LivingEntity.class,
                    self.m_20191_().m_82400_(HULLBREAKER_SENSE_RANGE))) {
                if (e == self || !e.m_6084_() || e.m_5833_()) continue;
                if (e.m_6095_().m_204039_(MorphTags.ABYSSAL_MOBS)) continue;
                MorphType theirs = e instanceof Player op ? ClientMorphData.getType(op.m_20148_()) : null;
                if (theirs != null && theirs.isAbyssal()) continue;
                // 2500 is 50 squared, trimming the cube search down to a 50-block sphere.
                if (self.m_20280_(e) <= 2500.0) {
                    MorphHighlights.highlight(e, MorphHighlights.HULLBREAKER_COLOR, 2);
                }
            }
        }
    }

    /** Last replicated [head, body] yaw drawn for each other morphed player; it becomes
     *  the previous-tick yaw on the next update. */
    private static final Map<UUID, float[]> MORPH_YAW_DRAWN = new ConcurrentHashMap<>();

    /** Ticks left for a waking Vallumraptor to turn back toward the player's yaw. */
    private static final Map<UUID, Integer> VALLUMRAPTOR_WAKE_TURN = new ConcurrentHashMap<>();
    /** Last leap-charging state reported to the server. */
    private static boolean selfLeapCharging;
    /** Held Caniac spin key — sent to the server as it changes. */
    private static boolean caniacSpinHeldSent;
    /** Held Gumbeeper and Mine Guardian explode keys — sent to the server as they change. */
    private static boolean gumbeeperExplodeHeldSent;
    /**
     * These held-state flags are only written when the value changes, so each one sends one
     * message per press and one per release.
     */
    private static boolean mineGuardianExplodeHeldSent;

    /**
     * Runs once per client tick. Key handling comes first, then the dummy sync for every morphed
     * player, then the level-wide sweeps. Every key loop below drains all of its queued presses,
     * even when the morph does not match, so a press made in one form never fires after switching
     * to another.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Skips the START phase so that all of this runs exactly once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91104_()) return; // nothing advances while paused
        Level level = mc.f_91073_;
        // With no level loaded there are no players or dummies to update, so the whole tick is
        // skipped.
        if (level == null) return;
        // Runs for every player in the level, morphed or not, before anything else.
        for (Player other : level.m_6907_()) ClientMorphData.reconcileRadiationGlow(other);
        HeldItemPoses.tick(level, mc.f_91074_);
        MorphHighlights.tick();
        tickMorphSenses(mc, level);

        // Each queued press toggles once, so two presses landing in the same tick cancel out.
        while (MorphKeybinds.TOGGLE_BLINDNESS.m_90859_()) {
            MorphVision.toggleBlindness();
        }

        ClientPossession.tick(mc);
        ClientMorphData.tickTremorsaurusGrab();
        tickSweetishFishBucketCamera(mc);

        // Keybinds only fire for the local player when morphed
        Player self = mc.f_91074_;
        // Despite the comment's wording, the five keys that follow check isForsaken, not any
        // morph. Other morph types send nothing through them.
        boolean selfMorphed = self != null && ClientMorphData.isForsaken(self.m_20148_());
        while (MorphKeybinds.BITE.m_90859_()) {
            if (selfMorphed) {
                MorphNetwork.CHANNEL.sendToServer(new BiteRequestMessage());
            }
        }
        // Read before the loop so that presses are still drained when the grab key shares the use
        // key's binding. In that case no grab request is sent from here.
        boolean grabOnUseKey = MorphKeybinds.GRAB.m_90850_(mc.f_91066_.f_92095_);
        while (MorphKeybinds.GRAB.m_90859_()) {
            if (selfMorphed && !grabOnUseKey) {
                // The grab, sonic blast and sonic screech keys all share one message type. Only
                // the index differs: 0, 1 and 2.
                MorphNetwork.CHANNEL.sendToServer(new AbilityRequestMessage(0));
            }
        }
        while (MorphKeybinds.GROUND_SMASH.m_90859_()) {
            if (selfMorphed) {
                MorphNetwork.CHANNEL.sendToServer(new GroundSmashRequestMessage());
            }
        }
        while (MorphKeybinds.SONIC_BLAST.m_90859_()) {
            if (selfMorphed) {
                MorphNetwork.CHANNEL.sendToServer(new AbilityRequestMessage(1));
            }
        }
        while (MorphKeybinds.SONIC_SCREECH.m_90859_()) {
            if (selfMorphed) {
                MorphNetwork.CHANNEL.sendToServer(new AbilityRequestMessage(2));
            }
        }
        boolean selfWatcher = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.WATCHER;
        while (MorphKeybinds.WATCHER_LASH.m_90859_()) {
            if (selfWatcher) MorphNetwork.CHANNEL.sendToServer(new WatcherShadeRequestMessage());
        }
        boolean selfCorrodent = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.CORRODENT;
        while (MorphKeybinds.CORRODENT_DIG.m_90859_()) {
            // Corrodent dig and Gum Worm dig and leap call helper methods rather than sending a
            // message directly.
            if (selfCorrodent) pressCorrodentDig(self);
        }
        boolean selfGumWorm = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.GUM_WORM;
        while (MorphKeybinds.GUM_WORM_DIG.m_90859_()) {
            if (selfGumWorm) pressGumWormDig(self);
        }
        while (MorphKeybinds.GUM_WORM_LEAP.m_90859_()) {
            if (selfGumWorm) pressGumWormLeap(self);
        }

        // Licowitch spells.
        boolean selfLicowitch = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.LICOWITCH;
        while (MorphKeybinds.LICOWITCH_PEPPERMINT.m_90859_()) {
            if (selfLicowitch) MorphNetwork.CHANNEL.sendToServer(new LicowitchCastRequestMessage(0));
        }
        while (MorphKeybinds.LICOWITCH_HEX.m_90859_()) {
            if (selfLicowitch) MorphNetwork.CHANNEL.sendToServer(new LicowitchCastRequestMessage(1));
        }
        while (MorphKeybinds.LICOWITCH_TELEPORT.m_90859_()) {
            if (selfLicowitch) MorphNetwork.CHANNEL.sendToServer(new LicowitchCastRequestMessage(2));
        }
        while (MorphKeybinds.LICOWITCH_SUMMON.m_90859_()) {
            // The summon spell sends index 4. Index 3 is not sent by any Licowitch key in this
            // method.
            if (selfLicowitch) MorphNetwork.CHANNEL.sendToServer(new LicowitchCastRequestMessage(4));
        }
        boolean selfGummyBear = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.GUMMY_BEAR;
        boolean bearGrabOnUseKey = MorphKeybinds.GUMMY_BEAR_GRAB.m_90850_(mc.f_91066_.f_92095_);
        // A bear already holding something, or crouching, does not send a grab.
        // Read before the clicks are consumed.
        boolean bearGrabLocked = self != null
                && (ClientMorphData.isGummyBearHolding(self.m_20148_()) || self.m_6047_());
        // The lock was read before this loop, so holding something or crouching blocks every
        // queued press this tick, not just the first one.
        while (MorphKeybinds.GUMMY_BEAR_GRAB.m_90859_()) {
            if (selfGummyBear && !bearGrabOnUseKey && !bearGrabLocked) {
                MorphNetwork.CHANNEL.sendToServer(new GummyBearGrabRequestMessage());
            }
        }
        // Runs every tick, whether or not the player is a Licowitch; the flag is passed in.
        tickLicowitchEatAndFlight(self, selfLicowitch);

        boolean selfCaniac = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.CANIAC;
        // Presses are drained only so they do not pile up. The spin is driven by whether the key
        // is held down.
        while (MorphKeybinds.CANIAC_SPIN.m_90859_()) { /* consumed; state is the held key */ }
        // Possession or leaving the Caniac morph makes this false. That sends a release even while
        // the key is still physically down.
        boolean spinHeld = selfCaniac && !ClientPossession.isPossessed() && MorphKeybinds.CANIAC_SPIN.m_90857_();
        if (spinHeld != caniacSpinHeldSent) {
            caniacSpinHeldSent = spinHeld;
            MorphNetwork.CHANNEL.sendToServer(new CaniacSpinRequestMessage(spinHeld));
            // Set locally at the same moment as the request, so the player's own view does not
            // wait for the server's reply.
            if (self != null) ClientMorphData.setCaniacSpinning(self.m_20148_(), spinHeld);
        }
        // Candicorn charge; a rider of a Candicorn uses the same key.
        boolean selfCandicorn = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.CANDICORN;
        // The morphed Candicorn is the rider's vehicle, so a player riding one is recognised by
        // looking at their vehicle's morph type.
        boolean ridingCandicorn = self != null
                && self.m_146895_() instanceof Player candicornMount
                && ClientMorphData.getType(candicornMount.m_20148_()) == MorphType.CANDICORN;
        while (MorphKeybinds.CANDICORN_CHARGE.m_90859_()) {
            // A Candicorn player gets the charge request. A rider gets ride input 0 instead, and
            // only when the self-check fails.
            if (selfCandicorn && !ClientPossession.isPossessed()) {
                MorphNetwork.CHANNEL.sendToServer(new CandicornChargeRequestMessage());
            } else if (ridingCandicorn) {
                MorphNetwork.CHANNEL.sendToServer(new CandicornRideInputMessage(0));
            }
        }
        // Sends ride input 0 on every tick the special-ability key is held, the mount's meter is
        // at 1.0 and the last sent run state was true. It is not edge-triggered.
        if (ridingCandicorn && self.m_146895_() instanceof Player abilityMount
                && (ACKeybindRegistry.KEY_SPECIAL_ABILITY.m_90857_()
                && ClientMorphData.getCandicornMeter(abilityMount.m_20148_()) >= 1.0F && candicornRideRunningSent)) {
            MorphNetwork.CHANNEL.sendToServer(new CandicornRideInputMessage(0));
        }
        Player roarMount = riddenTremorsaurusMount();
        // Sent on every tick the special-ability key is held while the mount's ride meter is at
        // least 1.0.
        if (roarMount != null && ACKeybindRegistry.KEY_SPECIAL_ABILITY.m_90857_()
                && ClientMorphData.getTremorsaurusRideMeter(roarMount.m_20148_()) >= 1.0F) {
            MorphNetwork.CHANNEL.sendToServer(new TremorsaurusRideRoarRequestMessage());
        }
        Player beamMount = self != null ? MorphQuery.tremorzillaMountOf(self) : null;
        boolean specialAbilityDown = ACKeybindRegistry.KEY_SPECIAL_ABILITY.m_90857_();
        // Unlike the roar, the beam fires only on the tick the key goes down. Holding the key does
        // not repeat it.
        if (beamMount != null && specialAbilityDown && !tremorzillaRideBeamKeyHeld
                && ClientMorphData.getTremorzillaRideMeter(beamMount.m_20148_()) >= 1.0F) {
            MorphNetwork.CHANNEL.sendToServer(new TremorzillaBeamRideRequestMessage());
        }
        // Updated every tick, mounted or not. A key that is already held when mounting therefore
        // does not fire the beam until it is pressed again.
        tremorzillaRideBeamKeyHeld = specialAbilityDown;
        boolean selfGumbeeper = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.GUMBEEPER;
        while (MorphKeybinds.GUMBEEPER_EXPLODE.m_90859_()) { /* consumed; state is the held key */ }
        // This follows the same held-state pattern as the Caniac spin. Possession or changing form
        // sends a release.
        boolean explodeHeld = selfGumbeeper && !ClientPossession.isPossessed()
                && MorphKeybinds.GUMBEEPER_EXPLODE.m_90857_();
        if (explodeHeld != gumbeeperExplodeHeldSent) {
            gumbeeperExplodeHeldSent = explodeHeld;
            MorphNetwork.CHANNEL.sendToServer(new GumbeeperExplodeRequestMessage(explodeHeld));
        }
        boolean selfMineGuardian = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.MINE_GUARDIAN;
        while (MorphKeybinds.MINE_GUARDIAN_EXPLODE.m_90859_()) { /* consumed; state is the held key */ }
        // The Mine Guardian's explode key uses the same held-state pattern and has its own sent
        // flag.
        boolean mineExplodeHeld = selfMineGuardian && !ClientPossession.isPossessed()
                && MorphKeybinds.MINE_GUARDIAN_EXPLODE.m_90857_();
        if (mineExplodeHeld != mineGuardianExplodeHeldSent) {
            mineGuardianExplodeHeldSent = mineExplodeHeld;
            MorphNetwork.CHANNEL.sendToServer(new MineGuardianExplodeRequestMessage(mineExplodeHeld));
        }
        while (MorphKeybinds.MINE_GUARDIAN_SCAN.m_90859_()) {
            if (selfMineGuardian && !ClientPossession.isPossessed()) MorphNetwork.CHANNEL.sendToServer(new MineGuardianScanRequestMessage());
        }

        boolean selfTripodfish = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.TRIPODFISH;
        while (MorphKeybinds.TRIPODFISH_STAND.m_90859_()) {
            if (selfTripodfish && !ClientPossession.isPossessed()) MorphNetwork.CHANNEL.sendToServer(new TripodfishStandRequestMessage());
        }

        // Deep One lineage abilities — one key per form, one request message.
        MorphType selfDeepOne = self != null ? ClientMorphData.getType(self.m_20148_()) : null;
        while (MorphKeybinds.DEEP_ONE_THROW.m_90859_()) {
            // All three forms send the same empty message. Which form's ability runs is left to
            // the receiver.
            if (selfDeepOne == MorphType.DEEP_ONE && !ClientPossession.isPossessed()) MorphNetwork.CHANNEL.sendToServer(new DeepOneAbilityRequestMessage());
        }
        while (MorphKeybinds.DEEP_ONE_KNIGHT_THROW.m_90859_()) {
            if (selfDeepOne == MorphType.DEEP_ONE_KNIGHT && !ClientPossession.isPossessed()) MorphNetwork.CHANNEL.sendToServer(new DeepOneAbilityRequestMessage());
        }
        while (MorphKeybinds.DEEP_ONE_MAGE_SPIN.m_90859_()) {
            if (selfDeepOne == MorphType.DEEP_ONE_MAGE && !ClientPossession.isPossessed()) MorphNetwork.CHANNEL.sendToServer(new DeepOneAbilityRequestMessage());
        }

        boolean selfVesper = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.VESPER;
        while (MorphKeybinds.VESPER_HANG.m_90859_()) {
            if (selfVesper) MorphNetwork.CHANNEL.sendToServer(new VesperHangRequestMessage());
        }
        boolean selfBoundroid = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.BOUNDROID;
        while (MorphKeybinds.BOUNDROID_WINCH.m_90859_()) {
            // Toggles only the local intent. Nothing is sent from this method.
            if (selfBoundroid && !ClientPossession.isPossessed()) boundroidWantUp = !boundroidWantUp;
        }
        // Changing out of the Boundroid clears the toggle, so the next Boundroid morph starts with
        // the winch down.
        if (!selfBoundroid) boundroidWantUp = false; // not a Boundroid: winch down
        boolean selfNotor = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.NOTOR;
        while (MorphKeybinds.NOTOR_HOLOGRAM.m_90859_()) {
            if (selfNotor && !ClientPossession.isPossessed()) MorphNetwork.CHANNEL.sendToServer(new NotorHologramRequestMessage());
        }
        boolean selfMagnetron = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.MAGNETRON;
        while (MorphKeybinds.MAGNETRON_FORM.m_90859_()) {
            if (selfMagnetron && !ClientPossession.isPossessed()) MorphNetwork.CHANNEL.sendToServer(new MagnetronFormRequestMessage());
        }
        boolean selfTeletor = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.TELETOR;
        while (MorphKeybinds.TELETOR_LIFT.m_90859_()) {
            if (selfTeletor && !ClientPossession.isPossessed()) MorphNetwork.CHANNEL.sendToServer(new TeletorLiftRequestMessage());
        }
        boolean selfFerrouslime = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.FERROUSLIME;
        while (MorphKeybinds.FERROUSLIME_SPLIT.m_90859_()) {
            if (selfFerrouslime && !ClientPossession.isPossessed()) MorphNetwork.CHANNEL.sendToServer(new FerrouslimeSplitRequestMessage());
        }
        boolean selfBrainiac = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.BRAINIAC;
        while (MorphKeybinds.BRAINIAC_TONGUE.m_90859_()) {
            if (selfBrainiac && !ClientPossession.isPossessed()) MorphNetwork.CHANNEL.sendToServer(new BrainiacAbilityRequestMessage(0));
        }
        while (MorphKeybinds.BRAINIAC_THROW.m_90859_()) {
            if (selfBrainiac && !ClientPossession.isPossessed()) MorphNetwork.CHANNEL.sendToServer(new BrainiacAbilityRequestMessage(1));
        }
        while (MorphKeybinds.BRAINIAC_DRINK.m_90859_()) {
            if (selfBrainiac && !ClientPossession.isPossessed()) MorphNetwork.CHANNEL.sendToServer(new BrainiacAbilityRequestMessage(2));
        }
        boolean selfNucleeper = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.NUCLEEPER;
        while (MorphKeybinds.NUCLEEPER_TRIGGER.m_90859_()) {
            if (selfNucleeper && !ClientPossession.isPossessed()) MorphNetwork.CHANNEL.sendToServer(new NucleeperTriggerRequestMessage());
        }
        boolean selfTremorsaurus = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.TREMORSAURUS;
        while (MorphKeybinds.TREMORSAURUS_ROAR.m_90859_()) {
            if (selfTremorsaurus && !ClientPossession.isPossessed()) MorphNetwork.CHANNEL.sendToServer(new TremorsaurusRoarRequestMessage());
        }
        while (MorphKeybinds.TREMORSAURUS_GRAB.m_90859_()) {
            if (selfTremorsaurus && !ClientPossession.isPossessed()) MorphNetwork.CHANNEL.sendToServer(new TremorsaurusGrabRequestMessage());
        }
        boolean selfGrottoceratops = self != null
                && ClientMorphData.getType(self.m_20148_()) == MorphType.GROTTOCERATOPS;
        while (MorphKeybinds.GROTTOCERATOPS_GRAZE.m_90859_()) {
            if (selfGrottoceratops && !ClientPossession.isPossessed()) {
                MorphNetwork.CHANNEL.sendToServer(new GrottoceratopsGrazeRequestMessage());
            }
        }
        boolean selfAtlatitan = self != null
                && ClientMorphData.getType(self.m_20148_()) == MorphType.ATLATITAN;
        // Null unless the local player is riding an Atlatitan. This lets a rider use the stomp key
        // as well as the Atlatitan itself.
        Player stompMount = riddenAtlatitanMount();
        while (MorphKeybinds.ATLATITAN_STOMP.m_90859_()) {
            if ((selfAtlatitan || stompMount != null) && !ClientPossession.isPossessed()) {
                MorphNetwork.CHANNEL.sendToServer(new AtlatitanStompRequestMessage());
            }
        }
        // Like the Tremorsaurus roar, this is sent on every tick the special-ability key is held
        // with a full meter.
        if (stompMount != null && ACKeybindRegistry.KEY_SPECIAL_ABILITY.m_90857_()
                && ClientMorphData.getAtlatitanMeter(stompMount.m_20148_()) >= 1.0F) {
            MorphNetwork.CHANNEL.sendToServer(new AtlatitanStompRequestMessage());
        }
        while (MorphKeybinds.ATLATITAN_EAT.m_90859_()) {
            if (selfAtlatitan && !ClientPossession.isPossessed()) {
                MorphNetwork.CHANNEL.sendToServer(new AtlatitanEatRequestMessage());
            }
        }
        boolean selfRelicheirus = self != null
                && ClientMorphData.getType(self.m_20148_()) == MorphType.RELICHEIRUS;
        while (MorphKeybinds.RELICHEIRUS_PUSH_TREE.m_90859_()) {
            if (selfRelicheirus && !ClientPossession.isPossessed()) {
                MorphNetwork.CHANNEL.sendToServer(new RelicheirusPushTreeRequestMessage());
            }
        }
        while (MorphKeybinds.RELICHEIRUS_NIBBLE.m_90859_()) {
            if (selfRelicheirus && !ClientPossession.isPossessed()) {
                MorphNetwork.CHANNEL.sendToServer(new RelicheirusNibbleRequestMessage());
            }
        }
        while (MorphKeybinds.RELICHEIRUS_SNATCH.m_90859_()) {
            if (selfRelicheirus && !ClientPossession.isPossessed()) {
                MorphNetwork.CHANNEL.sendToServer(new RelicheirusSnatchRequestMessage());
            }
        }
        boolean selfSubterranodon = self != null
                && ClientMorphData.getType(self.m_20148_()) == MorphType.SUBTERRANODON;
        // True only for a Subterranodon that currently has ride data, meaning it is carrying
        // someone. A carrying Subterranodon does not send the solo climb below.
        boolean carryingSubterranodon = selfSubterranodon
                && ClientMorphData.getSubterranodonRide(self.m_20148_()) != null;
        boolean selfGoldenFrog = self != null
                && ClientMorphData.getType(self.m_20148_()) == MorphType.GOLDEN_FROG;
        while (MorphKeybinds.GOLDEN_FROG_JUMP.m_90859_()) {
            if (selfGoldenFrog && !ClientPossession.isPossessed()) {
                MorphNetwork.CHANNEL.sendToServer(new GoldenFrogJumpRequestMessage());
            }
        }
        boolean selfVallumraptor = self != null
                && ClientMorphData.getType(self.m_20148_()) == MorphType.VALLUMRAPTOR;
        Player raptorSaddle = self != null ? MorphQuery.vallumraptorMountOf(self) : null;
        while (MorphKeybinds.VALLUMRAPTOR_LEAP.m_90859_()) {
            // While possessed, presses are drained and ignored, for both the morph and its rider.
            if (ClientPossession.isPossessed()) continue;
            // The Vallumraptor itself gets the leap. Otherwise a player saddled on one gets the
            // ride leap, so one key serves both.
            if (selfVallumraptor) MorphNetwork.CHANNEL.sendToServer(new VallumraptorLeapRequestMessage());
            else if (raptorSaddle != null) MorphNetwork.CHANNEL.sendToServer(new VallumraptorRideLeapRequestMessage());
        }
        boolean selfGammaroach = self != null
                && ClientMorphData.getType(self.m_20148_()) == MorphType.GAMMAROACH;
        while (MorphKeybinds.GAMMAROACH_SPRAY.m_90859_()) {
            if (selfGammaroach && !ClientPossession.isPossessed()) {
                MorphNetwork.CHANNEL.sendToServer(new GammaroachSprayRequestMessage());
            }
        }
        boolean selfRaycat = self != null
                && ClientMorphData.getType(self.m_20148_()) == MorphType.RAYCAT;
        while (MorphKeybinds.RAYCAT_ABSORB.m_90859_()) {
            if (selfRaycat && !ClientPossession.isPossessed()) {
                MorphNetwork.CHANNEL.sendToServer(new RaycatAbsorbRequestMessage());
            }
        }
        boolean selfTremorzilla = self != null
                && ClientMorphData.getType(self.m_20148_()) == MorphType.TREMORZILLA;
        while (MorphKeybinds.TREMORZILLA_BEAM.m_90859_()) {
            if (selfTremorzilla && !ClientPossession.isPossessed()) {
                MorphNetwork.CHANNEL.sendToServer(new TremorzillaAbilityRequestMessage(0));
            }
        }
        while (MorphKeybinds.TREMORZILLA_TAIL.m_90859_()) {
            if (selfTremorzilla && !ClientPossession.isPossessed()) {
                MorphNetwork.CHANNEL.sendToServer(new TremorzillaAbilityRequestMessage(1));
            }
        }
        while (MorphKeybinds.TREMORZILLA_ROAR.m_90859_()) {
            if (selfTremorzilla && !ClientPossession.isPossessed()) {
                MorphNetwork.CHANNEL.sendToServer(new TremorzillaAbilityRequestMessage(2));
            }
        }
        boolean selfLuxtructosaurus = self != null
                && ClientMorphData.getType(self.m_20148_()) == MorphType.LUXTRUCTOSAURUS;
        while (MorphKeybinds.LUXTRUCTOSAURUS_FLAMES.m_90859_()) {
            if (selfLuxtructosaurus && !ClientPossession.isPossessed()) {
                MorphNetwork.CHANNEL.sendToServer(new LuxtructosaurusAbilityRequestMessage(0));
            }
        }
        while (MorphKeybinds.LUXTRUCTOSAURUS_JUMP.m_90859_()) {
            if (selfLuxtructosaurus && !ClientPossession.isPossessed()) {
                MorphNetwork.CHANNEL.sendToServer(new LuxtructosaurusAbilityRequestMessage(1));
            }
        }
        while (MorphKeybinds.LUXTRUCTOSAURUS_ROAR.m_90859_()) {
            if (selfLuxtructosaurus && !ClientPossession.isPossessed()) {
                MorphNetwork.CHANNEL.sendToServer(new LuxtructosaurusAbilityRequestMessage(2));
            }
        }
        // Solo climb needs all of these: flying, not carrying, a meter above 0.1, the key held and
        // the cooldown at zero.
        if (selfSubterranodon && !carryingSubterranodon
                && ClientMorphData.isSubterranodonFlying(self.m_20148_())
                && ClientMorphData.getSubterranodonMeter(self.m_20148_()) > SUBTERRANODON_METER_CLIMB_FLOOR
                && mc.f_91066_.f_92089_.m_90857_() && subterranodonClimbCooldown <= 0) {
            // The cooldown is set to 5 and then counted down at the end of the same tick. A held
            // key therefore resends every 5 ticks: fire, then 4, 3, 2, 1, 0, fire.
            subterranodonClimbCooldown = SUBTERRANODON_CLIMB_INTERVAL;
            MorphNetwork.CHANNEL.sendToServer(new SubterranodonClimbRequestMessage());
        }
        Player talonsMount = self != null ? MorphQuery.subterranodonMountOf(self) : null;
        // A passenger's climb shares the solo climb cooldown. It also needs the carrier's ride
        // meter to be above 0.1.
        if (talonsMount != null && mc.f_91066_.f_92089_.m_90857_() && subterranodonClimbCooldown <= 0) {
            ClientMorphData.SubterranodonRide carry = ClientMorphData.getSubterranodonRide(talonsMount.m_20148_());
            if (carry != null && carry.meter > SUBTERRANODON_METER_CLIMB_FLOOR) {
                subterranodonClimbCooldown = SUBTERRANODON_CLIMB_INTERVAL;
                MorphNetwork.CHANNEL.sendToServer(new SubterranodonRideClimbRequestMessage());
            }
        }
        // Descend has no meter check, only its own cooldown.
        if (talonsMount != null && mc.f_91066_.f_92091_.m_90857_() && subterranodonDescendCooldown <= 0) {
            subterranodonDescendCooldown = 5;
            MorphNetwork.CHANNEL.sendToServer(new SubterranodonRideDescendRequestMessage());
        }
        // Both cooldowns count down after every send check, so the count always includes the tick
        // the message was sent on.
        if (subterranodonClimbCooldown > 0) subterranodonClimbCooldown--;
        if (subterranodonDescendCooldown > 0) subterranodonDescendCooldown--;

        boolean selfTrilocaris = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.TRILOCARIS;
        // Crawling is true only while the key is held and the further check on the player passes.
        // Letting go of the key, or failing that check, sends false.
        boolean crawlNow = selfTrilocaris && mc.f_91066_.f_92090_.m_90857_() && self.m_20072_();
        // Only changes are sent. Outside the morph the flag goes back to false, so after
        // re-morphing the first change is seen again.
        if (selfTrilocaris && crawlNow != trilocarisCrawlSent) {
            trilocarisCrawlSent = crawlNow;
            MorphNetwork.CHANNEL.sendToServer(new TrilocarisCrawlRequestMessage(crawlNow));
        } else if (!selfTrilocaris) {
            trilocarisCrawlSent = false;
        }
        boolean selfMine = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.MINE_GUARDIAN;
        // The eye-close key is sent as a held state. This is separate from the explode key's flag
        // handled above.
        boolean eyeClosedNow = selfMine && MorphKeybinds.MINE_GUARDIAN_EYE.m_90857_();
        if (selfMine && eyeClosedNow != mineGuardianEyeClosedSent) {
            mineGuardianEyeClosedSent = eyeClosedNow;
            MorphNetwork.CHANNEL.sendToServer(new MineGuardianEyeRequestMessage(eyeClosedNow));
        } else if (!selfMine) {
            mineGuardianEyeClosedSent = false;
        }

        // Advance the Vesper's client-side wing-fold ease toward its hang flag.
        vesperHangRollO = vesperHangRoll;
        // Only the local player's Vesper eases here. At 0.2 per tick, going from 0 to 1 takes five
        // ticks, and the value stays clamped to [0, 1].
        boolean selfHanging = selfVesper && ClientMorphData.isVesperHanging(self.m_20148_());
        vesperHangRoll = selfHanging ? Math.min(1f, vesperHangRoll + 0.2f) : Math.max(0f, vesperHangRoll - 0.2f);

        // Underzealot burrow and ritual keys; while burrowed it passes through blocks.
        boolean selfUnderzealot = self != null
                && ClientMorphData.getType(self.m_20148_()) == MorphType.UNDERZEALOT;
        while (MorphKeybinds.BURROW.m_90859_()) {
            if (selfUnderzealot) {
                MorphNetwork.CHANNEL.sendToServer(new BurrowRequestMessage());
            }
        }
        // Like the other grab keys, presses are drained but send nothing when this key shares the
        // use key's binding. A burrowed Underzealot also sends no ritual request.
        boolean underzealotGrabOnUseKey = MorphKeybinds.UNDERZEALOT_GRAB.m_90850_(mc.f_91066_.f_92095_);
        while (MorphKeybinds.UNDERZEALOT_GRAB.m_90859_()) {
            if (selfUnderzealot && !underzealotGrabOnUseKey && !ClientMorphData.isBurrowed(self.m_20148_())) {
                MorphNetwork.CHANNEL.sendToServer(new UnderzealotRitualRequestMessage());
            }
        }
        if (self != null) {
            // The flag is forced on for every tick the player is burrowed.
            boolean noclip = selfUnderzealot && ClientMorphData.isBurrowed(self.m_20148_());
            if (noclip) {
                self.f_19794_ = true;
            } else if (self.f_19794_ && !self.m_5833_()) {
                self.f_19794_ = false;
            }
        }

        boolean selfForsaken = self != null && ClientMorphData.isForsaken(self.m_20148_());

        // Charge builds while the leap key is held on the ground (up to 20 ticks).
        // One airborne tick is tolerated; a longer stretch in the air resets it.
        boolean holdingLeap = selfForsaken && MorphKeybinds.LEAP.m_90857_();
        // Grounded is read once and used by both the charge step and the pending-leap step below.
        boolean grounded = self != null && self.m_20096_();
        // A charge can only begin on the ground. Once it has begun, it carries through a single
        // airborne tick, such as a bob over a step.
        if (holdingLeap && (leapCharge > 0 || grounded)) {
            if (grounded) {
                leapAirborneTicks = 0;
                leapCharge = Math.min(leapCharge + 1, LEAP_CHARGE_MAX);
            } else if (++leapAirborneTicks > LEAP_AIRBORNE_GRACE) {
                leapCharge = 0; // real air (too long for a single bob): reset
                leapAirborneTicks = 0;
            }
        } else {
            // Releases below 3 ticks of charge are dropped instead of becoming a weak leap.
            if (leapCharge >= LEAP_CHARGE_MIN && selfForsaken) {
                // Let go with a charge: hold it for up to 10 ticks until the FORSAKEN is grounded.
                pendingLeapCharge = leapCharge;
                // If the player is already grounded, the block below fires the leap in this same
                // tick, so the timer never runs.
                pendingLeapTimer = LEAP_SEND_GRACE;
            }
            leapCharge = 0;
            leapAirborneTicks = 0;
        }
        // Fire the held charge once grounded; if it doesn't land in time the leap is dropped.
        if (pendingLeapCharge > 0) {
            if (grounded && selfForsaken) {
                // Charge is sent as a fraction of the 20-tick cap. For example, 20 ticks sends
                // 1.0, 10 sends 0.5 and the minimum of 3 sends 0.15.
                MorphNetwork.CHANNEL.sendToServer(new LeapRequestMessage(pendingLeapCharge / 20f));
                pendingLeapCharge = 0;
            } else if (--pendingLeapTimer <= 0) {
                pendingLeapCharge = 0;
            }
        }

        // Edge-detect the charging state and tell the server.
        if (self != null) {
            // Only a Forsaken can build a charge, because holdingLeap requires it. So any other
            // morph only ever sees the charge drop from above 0 to 0.
            boolean chargingNow = leapCharge > 0;
            if (chargingNow != selfLeapCharging) {
                selfLeapCharging = chargingNow;
                // Forsaken report start and stop; other morphs only report the stop.
                if (selfForsaken || !chargingNow) {
                    MorphNetwork.CHANNEL.sendToServer(new LeapChargeRequestMessage(chargingNow));
                }
            }
            // The local player's crouch is driven by its own charge. Other Forsaken players are
            // driven by the replicated flag later in the loop.
            advanceLeapCrouch(self.m_20148_(), chargingNow);
            sendMorphYaw(self);
        }

        // Sync each morphed player's dummy to the player.
        for (UUID id : ClientMorphData.morphedPlayers()) {
            // Morphed players who are not loaded in this level are skipped. Their stored state is
            // left as it is.
            Player player = level.m_46003_(id);
            if (player == null) continue;
            // Other players take the replicated [head, body] yaw; the one drawn last tick
            // becomes the old yaw so it interpolates.
            float[] replicatedYaw = player == mc.f_91074_ ? null : ClientMorphData.replicatedYaw(id);
            if (replicatedYaw != null) {
                float[] drawn = MORPH_YAW_DRAWN.get(id);
                // On the first update there is no drawn yaw yet, so the old yaw equals the new
                // one. This avoids interpolating from a stale angle.
                player.f_20886_ = drawn != null ? drawn[0] : replicatedYaw[0];
                player.f_20884_ = drawn != null ? drawn[1] : replicatedYaw[1];
                player.f_20885_ = replicatedYaw[0];
                player.f_20883_ = replicatedYaw[1];
                // A fresh array is stored each time, so the entry never shares an array with the
                // replicated data.
                MORPH_YAW_DRAWN.put(id, new float[] { replicatedYaw[0], replicatedYaw[1] });
            } else if (player != mc.f_91074_) {
                // With no replicated yaw yet, another player's head falls back to that player's
                // own rotation.
                player.f_20886_ = player.f_19859_;
                player.f_20885_ = player.m_146908_();
            }
            player.m_6210_();
            if (player instanceof AbstractClientPlayer clientPlayer) clientPlayer.m_108560_();
            // Runs for every morph type before its branch. Each branch below ends in continue
            // whether or not its dummy is the expected class. That way no morph type ever reaches
            // the Underzealot or Forsaken handling at the end.
            mirrorVisualEffects(player, tickDummy(player));
            if (ClientMorphData.getType(id) == MorphType.BOUNDROID) {
                Mob winchDummy = ClientMorphData.getDummy(player);
                if (winchDummy instanceof BoundroidWinchEntity winch) {
                    syncTransforms(player, winch);
                    updateBodyYaw(player, winch);
                    ClientMorphData.updateBoundroidState(winch, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.NOTOR) {
                Mob notorDummy = ClientMorphData.getDummy(player);
                if (notorDummy instanceof NotorEntity notor) {
                    notor.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    notor.f_19797_ = player.f_19797_;
                    notor.m_6853_(player.m_20096_());
                    updateBodyYaw(player, notor);
                    // The Notor's speed uses full 3D movement with a factor of 6. For example, 0.1
                    // blocks moved per tick gives a walk speed of 0.6, and anything from about
                    // 0.17 up is capped at 1.
                    double ndx = player.m_20185_() - player.f_19790_, ndy = player.m_20186_() - player.f_19791_, ndz = player.m_20189_() - player.f_19792_;
                    float nMoved = (float) Math.sqrt(ndx * ndx + ndy * ndy + ndz * ndz);
                    notor.f_267362_.m_267566_(Math.min(1.0F, nMoved * 6.0F), 0.4F);
                    ClientMorphData.updateNotorState(notor, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.MAGNETRON) {
                Mob magnetronDummy = ClientMorphData.getDummy(player);
                if (magnetronDummy instanceof MagnetronEntity magnetron) {
                    // The core's position is captured before the sync below moves it.
                    double coreWasX = magnetron.m_20185_(), coreWasY = magnetron.m_20186_(), coreWasZ = magnetron.m_20189_();
                    magnetron.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    magnetron.f_19797_ = player.f_19797_;
                    magnetron.m_6853_(player.m_20096_());
                    updateFreeHeadYaw(player, magnetron, MORPH_MAX_HEAD_YAW);
                    double mdx = player.m_20185_() - player.f_19790_, mdz = player.m_20189_() - player.f_19792_;
                    float mMoved = (float) Math.sqrt(mdx * mdx + mdz * mdz);
                    magnetron.f_267362_.m_267566_(Math.min(1.0F, mMoved * 4.0F), 0.4F);
                    ClientMorphData.updateMagnetronState(magnetron, player, id);
                    // Interpolate from where the core stood before this tick's sync.
                    magnetron.f_19854_ = coreWasX; magnetron.f_19790_ = coreWasX;
                    magnetron.f_19855_ = coreWasY; magnetron.f_19791_ = coreWasY;
                    magnetron.f_19856_ = coreWasZ; magnetron.f_19792_ = coreWasZ;
                    // The part hitboxes are placed last, from the final position of this tick.
                    positionMagnetronPartHitboxes(player, magnetron);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.TELETOR) {
                Mob teletorDummy = ClientMorphData.getDummy(player);
                if (teletorDummy instanceof TeletorEntity teletor) {
                    teletor.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    teletor.f_19797_ = player.f_19797_;
                    teletor.m_6853_(player.m_20096_());
                    updateFreeHeadYaw(player, teletor, MORPH_MAX_HEAD_YAW);
                    // Pitch is shifted into its previous-tick value before the new pitch is set,
                    // so the model can interpolate between them.
                    teletor.f_19860_ = teletor.m_146909_(); teletor.m_146926_(player.m_146909_());
                    double tdx = player.m_20185_() - player.f_19790_, tdz = player.m_20189_() - player.f_19792_;
                    float tMoved = (float) Math.sqrt(tdx * tdx + tdz * tdz);
                    teletor.f_267362_.m_267566_(Math.min(1.0F, tMoved * 4.0F), 0.4F);
                    ClientMorphData.updateTeletorState(teletor, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.FERROUSLIME) {
                Mob slimeDummy = ClientMorphData.getDummy(player);
                if (slimeDummy instanceof FerrouslimeEntity ferrouslime) {
                    ferrouslime.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    ferrouslime.f_19797_ = player.f_19797_;
                    ferrouslime.m_6853_(player.m_20096_());
                    updateBodyYaw(player, ferrouslime);
                    ferrouslime.f_19860_ = ferrouslime.m_146909_(); ferrouslime.m_146926_(player.m_146909_());
                    ClientMorphData.updateFerrouslimeState(ferrouslime, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.BRAINIAC) {
                Mob brainiacDummy = tickDummy(player);
                if (brainiacDummy instanceof BrainiacEntity brainiac) {
                    brainiac.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    brainiac.m_6853_(player.m_20096_()); brainiac.f_19797_ = player.f_19797_;
                    updateFreeHeadYaw(player, brainiac, MORPH_MAX_HEAD_YAW);
                    brainiac.f_19860_ = brainiac.m_146909_(); brainiac.m_146926_(player.m_146909_());
                    double bdx = player.m_20185_() - player.f_19790_, bdz = player.m_20189_() - player.f_19792_;
                    float bMoved = (float) Math.sqrt(bdx * bdx + bdz * bdz);
                    brainiac.f_267362_.m_267566_(Math.min(1.0F, bMoved * 4.0F), 0.4F);
                    ClientMorphData.updateBrainiacState(brainiac, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.NUCLEEPER) {
                Mob nucleeperDummy = ClientMorphData.getDummy(player);
                if (nucleeperDummy instanceof NucleeperEntity nucleeper) {
                    nucleeper.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    nucleeper.m_6853_(player.m_20096_()); nucleeper.f_19797_ = player.f_19797_;
                    updateBodyYaw(player, nucleeper);
                    double ndx = player.m_20185_() - player.f_19790_, ndz = player.m_20189_() - player.f_19792_;
                    float nMoved = (float) Math.sqrt(ndx * ndx + ndz * ndz);
                    // A factor of 8 reaches the walk-speed cap at 0.125 blocks per tick. Most
                    // other morphs here use 4, which caps at 0.25.
                    nucleeper.f_267362_.m_267566_(Math.min(1.0F, nMoved * 8.0F), 0.4F);
                    ClientMorphData.updateNucleeperState(nucleeper, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.TREMORSAURUS) {
                Mob tremorsaurusDummy = ClientMorphData.getDummy(player);
                if (tremorsaurusDummy instanceof TremorsaurusEntity tremorsaurus) {
                    tremorsaurus.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    tremorsaurus.m_6853_(player.m_20096_()); tremorsaurus.f_19797_ = player.f_19797_;
                    ClientMorphData.TremorsaurusRide dinoRide = ClientMorphData.getTremorsaurusRide(id);
                    // while ridden the model takes the driver's heading
                    if (dinoRide != null) {
                        // While ridden, head and body both snap to the drive yaw. The previous
                        // values are kept so the turn still interpolates.
                        tremorsaurus.f_20886_ = tremorsaurus.f_20885_;
                        tremorsaurus.f_20884_ = tremorsaurus.f_20883_;
                        tremorsaurus.f_20885_ = dinoRide.driveYaw;
                        tremorsaurus.f_20883_ = dinoRide.driveYaw;
                        tremorsaurus.m_146922_(dinoRide.driveYaw);
                    } else {
                        updateFreeHeadYaw(player, tremorsaurus, MORPH_MAX_HEAD_YAW);
                    }
                    Player dinoRider = player.m_146895_() instanceof Player r ? r : null;
                    ((EntityPassengerAccessor) tremorsaurus).acmorph$setPassengers(dinoRider != null && dinoRide != null ? ImmutableList.of(dinoRider) : ImmutableList.of());
                    double tsdx = player.m_20185_() - player.f_19790_, tsdz = player.m_20189_() - player.f_19792_;
                    float tsMoved = (float) Math.sqrt(tsdx * tsdx + tsdz * tsdz);
                    // Ridden gait uses a lower factor. 1.5 reaches full walk speed at about 0.67
                    // blocks per tick, compared with 0.25 when walking alone.
                    float tsGait = dinoRide != null ? 1.5F : 4.0F;
                    tremorsaurus.f_267362_.m_267566_(Math.min(1.0F, tsMoved * tsGait), 0.4F);
                    ClientMorphData.updateTremorsaurusState(tremorsaurus, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.GROTTOCERATOPS) {
                Mob grottoceratopsDummy = ClientMorphData.getDummy(player);
                if (grottoceratopsDummy instanceof GrottoceratopsEntity grottoceratops) {
                    grottoceratops.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    grottoceratops.m_6853_(player.m_20096_());
                    grottoceratops.f_19797_ = player.f_19797_;
                    grottoceratops.f_20886_ = grottoceratops.f_20885_;
                    grottoceratops.f_20884_ = grottoceratops.f_20883_;
                    grottoceratops.f_20885_ = player.f_20885_;
                    // Mid tail-swing the body holds; otherwise it turns toward the head,
                    // never more than 75 degrees apart.
                    if (!ClientMorphData.isGrottoceratopsTailSwinging(id)) {
                        // The body steps at most 10 degrees per tick toward the player's head. If
                        // it still ends up more than 75 degrees away, it is pinned at exactly 75
                        // on whichever side it overshot.
                        float grottoBody = Mth.m_14148_(grottoceratops.f_20883_, player.f_20885_, GROTTOCERATOPS_BODY_TURN_RATE);
                        float crane = Mth.m_14118_(grottoBody, player.f_20885_);
                        if (crane > GROTTOCERATOPS_MAX_HEAD_YAW) grottoBody = player.f_20885_ - GROTTOCERATOPS_MAX_HEAD_YAW;
                        else if (crane < -GROTTOCERATOPS_MAX_HEAD_YAW) grottoBody = player.f_20885_ + GROTTOCERATOPS_MAX_HEAD_YAW;
                        grottoceratops.f_20883_ = grottoBody;
                    }
                    // Even when the step is skipped during a tail swing, the rotation is re-set
                    // from the body.
                    grottoceratops.m_146922_(grottoceratops.f_20883_);
                    double gcdx = player.m_20185_() - player.f_19790_, gcdz = player.m_20189_() - player.f_19792_;
                    float gcMoved = (float) Math.sqrt(gcdx * gcdx + gcdz * gcdz);
                    grottoceratops.f_267362_.m_267566_(Math.min(1.0F, gcMoved * 8.0F), 0.4F);
                    ClientMorphData.updateGrottoceratopsState(grottoceratops, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.GAMMAROACH) {
                Mob gammaroachDummy = ClientMorphData.getDummy(player);
                if (gammaroachDummy instanceof GammaroachEntity gammaroach) {
                    gammaroach.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    gammaroach.m_6853_(player.m_20096_());
                    gammaroach.f_19797_ = player.f_19797_;
                    updateBodyYaw(player, gammaroach);
                    double gdx = player.m_20185_() - player.f_19790_, gdz = player.m_20189_() - player.f_19792_;
                    float gMoved = (float) Math.sqrt(gdx * gdx + gdz * gdz);
                    gammaroach.f_267362_.m_267566_(Math.min(1.0F, gMoved * 8.0F), 0.4F);
                    ClientMorphData.updateGammaroachState(gammaroach, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.RAYCAT) {
                Mob raycatDummy = ClientMorphData.getDummy(player);
                if (raycatDummy instanceof RaycatEntity raycat) {
                    raycat.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    raycat.m_6853_(player.m_20096_());
                    raycat.f_19797_ = player.f_19797_;
                    updateFreeHeadYaw(player, raycat, MORPH_MAX_HEAD_YAW);
                    double rdx = player.m_20185_() - player.f_19790_, rdz = player.m_20189_() - player.f_19792_;
                    float rMoved = (float) Math.sqrt(rdx * rdx + rdz * rdz);
                    raycat.f_267362_.m_267566_(Math.min(1.0F, rMoved * 4.0F), 0.4F);
                    ClientMorphData.updateRaycatState(raycat, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.TREMORZILLA) {
                Mob tremorzillaDummy = ClientMorphData.getDummy(player);
                if (tremorzillaDummy instanceof TremorzillaEntity tremorzilla) {
                    tremorzilla.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    tremorzilla.m_6853_(player.m_20096_());
                    tremorzilla.f_19797_ = player.f_19797_;
                    // Body from TremorzillaBodyYaw; the head follows the look (the rider's,
                    // if ridden) within 75 degrees, and stays on the body while firing.
                    tremorzilla.f_20886_ = tremorzilla.f_20885_;
                    tremorzilla.f_20884_ = tremorzilla.f_20883_;
                    boolean kaijuFiring = ClientMorphData.isTremorzillaFiring(id);
                    // The body yaw is advanced once per tick, and the firing state is passed in.
                    float kaijuBodyYaw = TremorzillaBodyYaw.advance(player, kaijuFiring);
                    tremorzilla.f_20883_ = kaijuBodyYaw;
                    tremorzilla.m_146922_(kaijuBodyYaw);
                    Player kaijuSteerer = tremorzillaRider(player);
                    float kaijuLook = kaijuSteerer != null
                            ? kaijuSteerer.m_6080_() : player.f_20885_;
                    tremorzilla.f_20885_ = kaijuFiring
                            ? kaijuBodyYaw : Mth.m_14094_(kaijuLook, kaijuBodyYaw, TREMORZILLA_MAX_HEAD_YAW);
                    double tzdx = player.m_20185_() - player.f_19790_, tzdz = player.m_20189_() - player.f_19792_;
                    float tzMoved = (float) Math.sqrt(tzdx * tzdx + tzdz * tzdz);
                    tremorzilla.f_267362_.m_267566_(Math.min(1.0F, tzMoved * 4.0F), 0.4F);
                    // Steam is updated before the state and hitboxes and uses the same firing flag
                    // as the head.
                    updateTremorzillaSteam(level, player, tremorzilla, id, kaijuFiring);
                    ClientMorphData.updateTremorzillaState(tremorzilla, player, id);
                    positionTremorzillaPartHitboxes(player, tremorzilla);
                    // A passenger is set only when ride data exists and the vehicle is a player.
                    // Otherwise the list is emptied.
                    Player kaijuRider = ClientMorphData.getTremorzillaRide(id) != null
                            && player.m_146895_() instanceof Player r ? r : null;
                    ((EntityPassengerAccessor) tremorzilla).acmorph$setPassengers(kaijuRider != null ? ImmutableList.of(kaijuRider) : ImmutableList.of());
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.LUXTRUCTOSAURUS) {
                Mob luxtructosaurusDummy = ClientMorphData.getDummy(player);
                if (luxtructosaurusDummy instanceof LuxtructosaurusEntity lux) {
                    lux.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    lux.m_6853_(player.m_20096_());
                    lux.f_19797_ = player.f_19797_;
                    lux.f_20886_ = lux.f_20885_;
                    lux.f_20884_ = lux.f_20883_;
                    lux.f_20885_ = player.f_20885_;
                    // Luxtructosaurus shares the sauropod body-yaw step with Atlatitan, with its
                    // own fast-turn flag.
                    float bossBodyYaw = SauropodBodyYaw.advance(player, ClientMorphData.isLuxtructosaurusTurningFast(id));
                    lux.f_20883_ = bossBodyYaw;
                    lux.m_146922_(bossBodyYaw);
                    ClientMorphData.updateLuxtructosaurusState(lux, player, id);
                    positionSauropodPartHitboxes(player, lux);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.ATLATITAN) {
                Mob atlatitanDummy = ClientMorphData.getDummy(player);
                if (atlatitanDummy instanceof AtlatitanEntity atlatitan) {
                    atlatitan.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    atlatitan.m_6853_(player.m_20096_());
                    atlatitan.f_19797_ = player.f_19797_;
                    // While ridden the head stays on the body; otherwise it follows the look.
                    atlatitan.f_20886_ = atlatitan.f_20885_;
                    atlatitan.f_20884_ = atlatitan.f_20883_;
                    float atlatitanBodyYaw = SauropodBodyYaw.advance(player, ClientMorphData.isAtlatitanTurningFast(id));
                    ClientMorphData.AtlatitanRide sauropodRide = ClientMorphData.getAtlatitanRide(id);
                    boolean sauropodRidden = sauropodRide != null && sauropodRide.ridden;
                    // While ridden, the head is held on the body. Otherwise it takes the player's
                    // head yaw unclamped.
                    atlatitan.f_20885_ = sauropodRidden ? atlatitanBodyYaw : player.f_20885_;
                    atlatitan.f_20883_ = atlatitanBodyYaw;
                    atlatitan.m_146922_(atlatitanBodyYaw);
                    ClientMorphData.updateAtlatitanState(atlatitan, player, id);
                    positionSauropodPartHitboxes(player, atlatitan);
                    // Called every tick, whether or not the Atlatitan is ridden.
                    spawnAtlatitanHappiness(level, player, atlatitan, id);
                    Player sauropodRider = player.m_146895_() instanceof Player r ? r : null;
                    ((EntityPassengerAccessor) atlatitan)
                            .acmorph$setPassengers(sauropodRider != null && sauropodRidden
                                    ? ImmutableList.of(sauropodRider) : ImmutableList.of());
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.RELICHEIRUS) {
                Mob relicheirusDummy = ClientMorphData.getDummy(player);
                if (relicheirusDummy instanceof RelicheirusEntity relicheirus) {
                    relicheirus.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    relicheirus.m_6853_(player.m_20096_());
                    relicheirus.f_19797_ = player.f_19797_;
                    updateFreeHeadYaw(player, relicheirus, MORPH_MAX_HEAD_YAW);
                    relicheirus.f_19860_ = relicheirus.m_146909_(); relicheirus.m_146926_(player.m_146909_());
                    double rcdx = player.m_20185_() - player.f_19790_, rcdz = player.m_20189_() - player.f_19792_;
                    float rcMoved = (float) Math.sqrt(rcdx * rcdx + rcdz * rcdz);
                    relicheirus.f_267362_.m_267566_(Math.min(1.0F, rcMoved * 8.0F), 0.4F);
                    ClientMorphData.updateRelicheirusState(relicheirus, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.VALLUMRAPTOR) {
                Mob vallumraptorDummy = ClientMorphData.getDummy(player);
                if (vallumraptorDummy instanceof VallumraptorEntity raptor) {
                    raptor.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    raptor.m_6853_(player.m_20096_());
                    raptor.f_19797_ = player.f_19797_;
                    ClientMorphData.VallumraptorRide raptorRide = ClientMorphData.getVallumraptorRide(id);
                    // The relaxed state wins over ride data. A relaxed raptor holds its pose even
                    // if it has a rider.
                    if (ClientMorphData.isVallumraptorRelaxed(id)) {
                        // Relaxed: the pose holds still; once it wakes it turns back over up to 10 ticks.
                        raptor.f_20886_ = raptor.f_20885_;
                        raptor.f_20884_ = raptor.f_20883_;
                        // Copying the current rotations into the previous ones freezes the
                        // interpolation, so the held pose does not drift between frames.
                        raptor.f_19859_ = raptor.m_146908_();
                        raptor.f_19860_ = raptor.m_146909_();
                        // Re-armed to 10 on every relaxed tick, so the turn-back always starts
                        // with the full budget.
                        VALLUMRAPTOR_WAKE_TURN.put(id, VALLUMRAPTOR_WAKE_TURN_TICKS);
                    } else if (raptorRide != null) {
                        raptor.f_20886_ = raptor.f_20885_;
                        raptor.f_20884_ = raptor.f_20883_;
                        raptor.f_20885_ = raptorRide.driveYaw;
                        raptor.f_20883_ = raptorRide.driveYaw;
                        raptor.m_146922_(raptorRide.driveYaw);
                        raptor.f_19860_ = raptor.m_146909_();
                        // While ridden, pitch is forced flat, and any wake-up turn still in
                        // progress is cancelled.
                        raptor.m_146926_(0F);
                        VALLUMRAPTOR_WAKE_TURN.remove(id);
                    } else {
                    Integer raptorWaking = VALLUMRAPTOR_WAKE_TURN.get(id);
                    if (raptorWaking == null) {
                        updateFreeHeadYaw(player, raptor, MORPH_MAX_HEAD_YAW);
                        raptor.f_19860_ = raptor.m_146909_(); raptor.m_146926_(player.m_146909_());
                    } else {
                        // Waking: turn body, head and pitch toward the player's at 18 degrees
                        // per tick until they arrive or the ticks run out.
                        raptor.f_20886_ = raptor.f_20885_;
                        raptor.f_20884_ = raptor.f_20883_;
                        // At 18 degrees per tick over at most 10 ticks, the raptor can turn up to
                        // 180 degrees before the budget runs out.
                        float raptorBody = Mth.m_14148_(raptor.f_20883_, player.f_20883_, VALLUMRAPTOR_WAKE_TURN_RATE);
                        float raptorHead = Mth.m_14148_(raptor.f_20885_, player.f_20885_, VALLUMRAPTOR_WAKE_TURN_RATE);
                        raptor.f_20883_ = raptorBody;
                        raptor.m_146922_(raptorBody);
                        // The head is kept within 75 degrees of the body throughout the wake-up
                        // turn.
                        raptor.f_20885_ = Mth.m_14094_(raptorHead, raptorBody, MORPH_MAX_HEAD_YAW);
                        raptor.f_19860_ = raptor.m_146909_();
                        raptor.m_146926_(Mth.m_14148_(raptor.m_146909_(), player.m_146909_(), VALLUMRAPTOR_WAKE_TURN_RATE));
                        // Arrival means both body and head are within 0.01 degrees of the
                        // player's. That ends the turn early.
                        boolean raptorArrived = Mth.m_14145_(raptorBody, player.f_20883_) < 0.01F
                                && Mth.m_14145_(raptorHead, player.f_20885_) < 0.01F;
                        // The map entry is removed on the last tick or on arrival. The next tick
                        // then goes back to the plain head-follow path.
                        if (raptorWaking > 1 && !raptorArrived) {
                            VALLUMRAPTOR_WAKE_TURN.put(id, raptorWaking - 1);
                        } else {
                            VALLUMRAPTOR_WAKE_TURN.remove(id);
                        }
                    }
                    }
                    // Vertical movement counts toward the Vallumraptor's walk speed too, because
                    // the length is computed in 3D.
                    double vrdx = player.m_20185_() - player.f_19790_, vrdy = player.m_20186_() - player.f_19791_, vrdz = player.m_20189_() - player.f_19792_;
                    float vrMoved = (float) Math.sqrt(vrdx * vrdx + vrdy * vrdy + vrdz * vrdz);
                    raptor.f_267362_.m_267566_(Math.min(1.0F, vrMoved * 6.0F), 0.4F);
                    ClientMorphData.updateVallumraptorState(raptor, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.SUBTERRANODON) {
                Mob subterranodonDummy = ClientMorphData.getDummy(player);
                if (subterranodonDummy instanceof SubterranodonEntity pterosaur) {
                    pterosaur.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    pterosaur.m_6853_(player.m_20096_());
                    pterosaur.f_19797_ = player.f_19797_;
                    // While carrying, body and head follow the drive heading, kept within one turn.
                    ClientMorphData.SubterranodonRide talons = ClientMorphData.getSubterranodonRide(id);
                    if (talons != null) {
                        float prevHeading = pterosaur.f_20883_;
                        // The heading moves by the step toward the drive yaw, added to the
                        // unwrapped previous heading, so the model never spins the long way round.
                        float heading = prevHeading + Mth.m_14118_(prevHeading, talons.driveYaw);
                        // This stops the heading from growing without limit. For example, a
                        // heading of 725 removes 720 and becomes 5. Previous heading shifts by the
                        // same amount, so the step between them is unchanged.
                        if (heading > 360.0F || heading < -360.0F) {
                            float turns = (float) (Math.floor(heading / 360.0F) * 360.0);
                            heading -= turns;
                            prevHeading -= turns;
                        }
                        pterosaur.f_20886_ = prevHeading;
                        pterosaur.f_20884_ = prevHeading;
                        pterosaur.f_20885_ = heading;
                        pterosaur.f_20883_ = heading;
                        // Rotation takes the raw drive yaw, while head and body use the unwrapped
                        // heading.
                        pterosaur.m_146922_(talons.driveYaw);
                        pterosaur.f_19860_ = pterosaur.m_146909_();
                        pterosaur.m_146926_(talons.drivePitch);
                        // the player's body turns with it
                        player.f_20884_ = prevHeading;
                        player.f_20883_ = heading;
                    } else {
                        updateFreeHeadYaw(player, pterosaur, MORPH_MAX_HEAD_YAW);
                        pterosaur.f_19860_ = pterosaur.m_146909_(); pterosaur.m_146926_(player.m_146909_());
                    }
                    Player talonsRider = player.m_146895_() instanceof Player r ? r : null;
                    ((EntityPassengerAccessor) pterosaur)
                            .acmorph$setPassengers(talonsRider != null && talons != null
                                    ? ImmutableList.of(talonsRider) : ImmutableList.of());
                    double sbdx = player.m_20185_() - player.f_19790_, sbdz = player.m_20189_() - player.f_19792_;
                    float sbMoved = (float) Math.sqrt(sbdx * sbdx + sbdz * sbdz);
                    pterosaur.f_267362_.m_267566_(Math.min(1.0F, sbMoved * 4.0F), 0.4F);
                    ClientMorphData.updateSubterranodonState(pterosaur, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.TRILOCARIS) {
                Mob trilocarisDummy = ClientMorphData.getDummy(player);
                if (trilocarisDummy instanceof TrilocarisEntity shrimp) {
                    shrimp.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    shrimp.m_6853_(player.m_20096_());
                    shrimp.f_19797_ = player.f_19797_;
                    updateBodyYaw(player, shrimp);
                    double trdx = player.m_20185_() - player.f_19790_, trdy = player.m_20186_() - player.f_19791_, trdz = player.m_20189_() - player.f_19792_;
                    float trMoved = (float) Math.sqrt(trdx * trdx + trdy * trdy + trdz * trdz);
                    // On the ground the gait factor is 16, reaching full walk speed at about 0.06
                    // blocks per tick. In the air it is 4.
                    float trGait = player.m_20096_() ? 16.0F : 4.0F;
                    shrimp.f_267362_.m_267566_(Math.min(1.0F, trMoved * trGait), 0.4F);
                    ClientMorphData.updateTrilocarisState(shrimp, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.GOLDEN_FROG) {
                Mob frogDummy = ClientMorphData.getDummy(player);
                if (frogDummy instanceof Frog frog) {
                    frog.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    frog.m_6853_(player.m_20096_());
                    frog.f_19797_ = player.f_19797_;
                    updateBodyYaw(player, frog);
                    double fgdx = player.m_20185_() - player.f_19790_, fgdz = player.m_20189_() - player.f_19792_;
                    float fgMoved = (float) Math.sqrt(fgdx * fgdx + fgdz * fgdz);
                    // Walk speed is forced to 0 during a leap, so the legs do not cycle mid-jump.
                    // The factor of 25 caps at 0.04 blocks per tick.
                    frog.f_267362_.m_267566_(ClientMorphData.isGoldenFrogLeaping(id) ? 0.0F
                            : Math.min(1.0F, fgMoved * 25.0F), 0.4F);
                    ClientMorphData.updateGoldenFrogState(frog, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.WATCHER) {
                Mob watcherDummy = tickDummy(player);
                WatcherEntity watcher = watcherDummy instanceof WatcherEntity w ? w : null;
                // Runs even when the dummy is missing, so the attack timer still advances.
                ClientMorphData.advanceWatcherAttack(id, watcher);
                if (watcher != null) {
                    watcher.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    watcher.m_6853_(player.m_20096_());
                    // head follows the look, clamped
                    updateFreeHeadYaw(player, watcher, MORPH_MAX_HEAD_YAW);
                    double wdx = player.m_20185_() - player.f_19790_, wdy = player.m_20186_() - player.f_19791_, wdz = player.m_20189_() - player.f_19792_;
                    float wMoved = (float) Math.sqrt(wdx * wdx + wdy * wdy + wdz * wdz);
                    watcher.f_267362_.m_267566_(Math.min(1.0F, wMoved * 6.0F), 0.4F);
                    // sprinting, attacking or shading counts as chasing
                    boolean chasing = player.m_20142_()
                            || ClientMorphData.hasWatcherAttack(id)
                            || ClientMorphData.isWatcherShade(id);
                    ClientMorphData.updateWatcherRamps(watcher, id,
                            chasing, player.m_20142_());
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.CORRODENT) {
                Mob corrodentDummy = ClientMorphData.getDummy(player);
                CorrodentEntity corrodent = corrodentDummy instanceof CorrodentEntity c ? c : null;
                // The bite and the fear update run before the null check, so they keep going
                // without a dummy.
                ClientMorphData.advanceCorrodentBite(id, corrodent);
                ClientMorphData.updateCorrodentFear(id, player);
                boolean corrodentDigging = ClientMorphData.isCorrodentDigging(id);
                if (corrodent != null) {
                    corrodent.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    corrodent.m_6853_(player.m_20096_());
                    double cdx = player.m_20185_() - player.f_19790_, cdy = player.m_20186_() - player.f_19791_, cdz = player.m_20189_() - player.f_19792_;
                    // mirror the player's displacement as the dummy's velocity
                    corrodent.m_20334_(cdx, cdy, cdz);
                    updateFreeHeadYaw(player, corrodent, MORPH_MAX_HEAD_YAW);
                    float cMoved = (float) Math.sqrt(cdx * cdx + cdz * cdz);
                    corrodent.f_267362_.m_267566_(Math.min(1.0F, cMoved * 4.0F), 0.4F);
                    ClientMorphData.updateCorrodentState(corrodent, player, id);
                    ClientMorphData.updateCorrodentTrail(corrodent);
                    positionCorrodentTailHitbox(player, corrodent);
                    // Dig particles need digging plus movement. The threshold is a squared 3D
                    // distance of 1.0E-5, which is about 0.003 blocks per tick.
                    if (corrodentDigging && cdx * cdx + cdy * cdy + cdz * cdz > 1.0E-5)
                        spawnCorrodentDigParticles(level, player, corrodent);
                    playCorrodentDigBlockBreak(level, player, id, corrodentDigging);
                }
                // Called outside the null check so that dig effects are updated even when there is
                // no Corrodent dummy.
                updateCorrodentDigEffects(mc, level, player, corrodent, id, corrodentDigging);
                continue;
            }
            // Gloomoth — flies whenever off the ground or riding.
            if (ClientMorphData.getType(id) == MorphType.GLOOMOTH) {
                Mob gloomothDummy = tickDummy(player);
                if (gloomothDummy instanceof GloomothEntity gloomoth) {
                    gloomoth.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    gloomoth.m_6853_(player.m_20096_());
                    updateBodyYaw(player, gloomoth);
                    double gdx = player.m_20185_() - player.f_19790_, gdy = player.m_20186_() - player.f_19791_, gdz = player.m_20189_() - player.f_19792_;
                    float gMoved = (float) Math.sqrt(gdx * gdx + gdy * gdy + gdz * gdz);
                    gloomoth.f_267362_.m_267566_(Math.min(1.0F, gMoved * 6.0F), 0.4F);
                    boolean flying = !player.m_20096_() || player.m_20159_();
                    // body turn over the last tick
                    float yawDelta = Mth.m_14177_(gloomoth.f_20884_ - gloomoth.f_20883_);
                    ClientMorphData.updateGloomothFlight(gloomoth, flying, gdy, yawDelta);
                }
                continue;
            }
            // Vesper — flying, hanging, or held captive by an Underzealot.
            if (ClientMorphData.getType(id) == MorphType.VESPER) {
                Mob vesperDummy = tickDummy(player);
                VesperEntity vesper = vesperDummy instanceof VesperEntity v ? v : null;
                ClientMorphData.advanceVesperBite(id, vesper);
                if (vesper != null) {
                    vesper.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    vesper.m_6853_(player.m_20096_());
                    updateFreeHeadYaw(player, vesper, MORPH_MAX_HEAD_YAW);
                    double vdx = player.m_20185_() - player.f_19790_, vdy = player.m_20186_() - player.f_19791_, vdz = player.m_20189_() - player.f_19792_;
                    // The Vesper's walk speed ignores vertical movement and uses a low factor of
                    // 2, capping at 0.5 blocks per tick. The vertical part is passed to the pose
                    // update on its own.
                    float vMoved = (float) Math.sqrt(vdx * vdx + vdz * vdz);
                    vesper.f_267362_.m_267566_(Math.min(1.0F, vMoved * 2.0F), 0.4F);
                    boolean hanging = ClientMorphData.isVesperHanging(id);
                    // captive means riding an Underzealot, not any mount
                    boolean captured = player.m_20159_()
                            && isUnderzealotCaptor(player.m_20202_());
                    boolean flying = !player.m_20096_() && !hanging && !captured;
                    // body turn over the last tick
                    float vYawDelta = Mth.m_14177_(vesper.f_20884_ - vesper.f_20883_);
                    ClientMorphData.updateVesperPose(vesper, id, flying, hanging,
                            captured, player.m_20096_(), vdy, vYawDelta);
                }
                continue;
            }
            // Gum Worm — follows the body yaw, or the ride heading while ridden.
            if (ClientMorphData.getType(id) == MorphType.GUM_WORM) {
                Mob gumWormDummy = ClientMorphData.getDummy(player);
                GumWormEntity worm = gumWormDummy instanceof GumWormEntity gw ? gw : null;
                if (worm != null) {
                    worm.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    worm.m_6853_(player.m_20096_());
                    double wdx = player.m_20185_() - player.f_19790_, wdy = player.m_20186_() - player.f_19791_, wdz = player.m_20189_() - player.f_19792_;
                    worm.m_20334_(wdx, wdy, wdz);
                    if (ClientMorphData.isGumWormRidden(id)) {
                        // Snap to the ride heading.
                        float rideYaw = GumWormHeading.yaw(player);
                        worm.f_20886_ = worm.f_20885_;
                        worm.f_20884_ = worm.f_20883_;
                        worm.f_20885_ = rideYaw;
                        worm.f_20883_ = rideYaw;
                        worm.m_146922_(rideYaw);
                    } else {
                        updateBodyYaw(player, worm);
                    }
                    ClientMorphData.updateGumWormState(worm, player, id);
                }
                // Dust and dig effects are updated even when there is no Gum Worm dummy.
                spawnGumWormDust(level, player);
                updateGumWormDigEffects(mc, worm, id);
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.LICOWITCH) {
                Mob licowitchDummy = ClientMorphData.getDummy(player);
                LicowitchEntity licowitch = licowitchDummy instanceof LicowitchEntity l ? l : null;
                // Casting advances before the null check, so a spell in progress keeps counting
                // without a dummy.
                ClientMorphData.advanceLicowitchCast(id, licowitch);
                if (licowitch != null) {
                    licowitch.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    licowitch.m_6853_(player.m_20096_());
                    updateFreeHeadYaw(player, licowitch, MORPH_MAX_HEAD_YAW);
                    double ldx = player.m_20185_() - player.f_19790_, ldz = player.m_20189_() - player.f_19792_;
                    float lMoved = (float) Math.sqrt(ldx * ldx + ldz * ldz);
                    licowitch.f_267362_.m_267566_(Math.min(1.0F, lMoved * 4.0F), 0.4F);
                    ClientMorphData.updateLicowitchState(licowitch, id);
                }
                // Particles and the possession anchor are updated whether or not the dummy exists.
                spawnLicowitchParticles(level, player, id);
                updateLicowitchPossessionAnchor(level, player, id);
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.GUMBEEPER) {
                Mob beeperDummy = ClientMorphData.getDummy(player);
                if (beeperDummy instanceof GumbeeperEntity beeper) {
                    beeper.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    beeper.m_6853_(player.m_20096_());
                    updateBodyYaw(player, beeper);
                    double gdx = player.m_20185_() - player.f_19790_, gdz = player.m_20189_() - player.f_19792_;
                    float gMoved = (float) Math.sqrt(gdx * gdx + gdz * gdz);
                    beeper.f_267362_.m_267566_(Math.min(1.0F, gMoved * 8.0F), 0.4F);
                    ClientMorphData.updateGumbeeperState(beeper, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.CANIAC) {
                Mob caniacDummy = ClientMorphData.getDummy(player);
                CaniacEntity caniac = caniacDummy instanceof CaniacEntity c ? c : null;
                // The lunge advances before the null check, in the same way as the other attack
                // timers.
                ClientMorphData.advanceCaniacLunge(id, caniac);
                if (caniac != null) {
                    caniac.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    caniac.m_6853_(player.m_20096_());
                    updateFreeHeadYaw(player, caniac, MORPH_MAX_HEAD_YAW);
                    double kdx = player.m_20185_() - player.f_19790_, kdz = player.m_20189_() - player.f_19792_;
                    float kMoved = (float) Math.sqrt(kdx * kdx + kdz * kdz);
                    caniac.f_267362_.m_267566_(Math.min(1.0F, kMoved * 4.0F), 0.4F);
                    ClientMorphData.updateCaniacState(caniac, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.GUMMY_BEAR) {
                Mob bearDummy = tickDummy(player);
                GummyBearEntity bear = bearDummy instanceof GummyBearEntity b ? b : null;
                ClientMorphData.advanceGummyBearAnim(id, bear);
                if (bear != null) {
                    bear.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    bear.m_6853_(player.m_20096_());
                    updateFreeHeadYaw(player, bear, MORPH_MAX_HEAD_YAW);
                    double bdx = player.m_20185_() - player.f_19790_, bdz = player.m_20189_() - player.f_19792_;
                    float bMoved = (float) Math.sqrt(bdx * bdx + bdz * bdz);
                    bear.f_267362_.m_267566_(Math.min(1.0F, bMoved * 4.0F), 0.4F);
                    ClientMorphData.updateGummyBearState(bear, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.SWEETISH_FISH) {
                Mob fishDummy = tickDummy(player);
                if (fishDummy instanceof SweetishFishEntity fish) {
                    fish.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    fish.m_6853_(player.m_20096_());
                    updateBodyYaw(player, fish);
                    double fdx = player.m_20185_() - player.f_19790_, fdy = player.m_20186_() - player.f_19791_,
                            fdz = player.m_20189_() - player.f_19792_;
                    fish.m_20334_(fdx, fdy, fdz);
                    float fMoved = (float) Math.sqrt(fdx * fdx + fdy * fdy + fdz * fdz);
                    fish.f_267362_.m_267566_(Math.min(1.0F, fMoved * 6.0F), 0.4F);
                    ClientMorphData.updateSweetishFishState(fish, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.RADGILL) {
                Mob radgillDummy = tickDummy(player);
                if (radgillDummy instanceof RadgillEntity radgill) {
                    radgill.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    radgill.m_6853_(player.m_20096_());
                    updateBodyYaw(player, radgill);
                    double gdx = player.m_20185_() - player.f_19790_, gdy = player.m_20186_() - player.f_19791_,
                            gdz = player.m_20189_() - player.f_19792_;
                    radgill.m_20334_(gdx, gdy, gdz);
                    float gMoved = (float) Math.sqrt(gdx * gdx + gdy * gdy + gdz * gdz);
                    radgill.f_267362_.m_267566_(Math.min(1.0F, gMoved * 10.0F), 0.4F);
                    ClientMorphData.updateRadgillState(radgill, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.LANTERNFISH) {
                Mob lanternfishDummy = tickDummy(player);
                if (lanternfishDummy instanceof LanternfishEntity lanternfish) {
                    lanternfish.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    lanternfish.m_6853_(player.m_20096_());
                    updateBodyYaw(player, lanternfish);
                    double fdx = player.m_20185_() - player.f_19790_, fdy = player.m_20186_() - player.f_19791_,
                            fdz = player.m_20189_() - player.f_19792_;
                    lanternfish.m_20334_(fdx, fdy, fdz);
                    float fMoved = (float) Math.sqrt(fdx * fdx + fdy * fdy + fdz * fdz);
                    lanternfish.f_267362_.m_267566_(Math.min(1.0F, fMoved * 10.0F), 0.4F);
                    ClientMorphData.updateLanternfishState(lanternfish, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.SEA_PIG) {
                Mob seaPigDummy = tickDummy(player);
                if (seaPigDummy instanceof SeaPigEntity seaPig) {
                    seaPig.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    seaPig.m_6853_(player.m_20096_());
                    updateBodyYaw(player, seaPig);
                    double fdx = player.m_20185_() - player.f_19790_, fdz = player.m_20189_() - player.f_19792_;
                    float fMoved = (float) Math.sqrt(fdx * fdx + fdz * fdz);
                    // its crawl is very slow, so the walk speed is scaled up a lot
                    seaPig.f_267362_.m_267566_(Math.min(1.0F, fMoved * 128.0F), 0.4F);
                    ClientMorphData.updateSeaPigState(seaPig, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.TRIPODFISH) {
                Mob tripodfishDummy = tickDummy(player);
                if (tripodfishDummy instanceof TripodfishEntity tripodfish) {
                    tripodfish.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    tripodfish.m_6853_(player.m_20096_());
                    updateBodyYaw(player, tripodfish);
                    double fdx = player.m_20185_() - player.f_19790_, fdy = player.m_20186_() - player.f_19791_,
                            fdz = player.m_20189_() - player.f_19792_;
                    tripodfish.m_20334_(fdx, fdy, fdz);
                    float fMoved = (float) Math.sqrt(fdx * fdx + fdy * fdy + fdz * fdz);
                    tripodfish.f_267362_.m_267566_(Math.min(1.0F, fMoved * 6.0F), 0.4F);
                    ClientMorphData.updateTripodfishState(tripodfish, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.GOSSAMER_WORM) {
                Mob gossamerWormDummy = ClientMorphData.getDummy(player);
                if (gossamerWormDummy instanceof GossamerWormEntity worm) {
                    worm.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    worm.m_6853_(player.m_20096_());
                    worm.f_19797_ = player.f_19797_;
                    // the body turns toward the head at most 4 degrees per tick
                    worm.f_20886_ = worm.f_20885_;
                    worm.f_20884_ = worm.f_20883_;
                    worm.f_20885_ = player.f_20885_;
                    // The body turns toward the player's rotation at 4 degrees per tick, while the
                    // head takes the player's head yaw directly.
                    worm.f_20883_ = Mth.m_14148_(worm.f_20883_, player.m_6080_(), 4.0F);
                    worm.m_146922_(worm.f_20883_);
                    double gwdx = player.m_20185_() - player.f_19790_, gwdy = player.m_20186_() - player.f_19791_,
                            gwdz = player.m_20189_() - player.f_19792_;
                    worm.m_20334_(gwdx, gwdy, gwdz);
                    // Velocity is set from full 3D movement, but the walk speed uses only
                    // horizontal movement.
                    float gwMoved = (float) Math.sqrt(gwdx * gwdx + gwdz * gwdz);
                    worm.f_267362_.m_267566_(Math.min(1.0F, gwMoved * 4.0F), 0.4F);
                    ClientMorphData.updateGossamerWormState(worm, player, id);
                    positionGossamerWormPartHitboxes(player, worm);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.MINE_GUARDIAN) {
                Mob mineDummy = ClientMorphData.getDummy(player);
                if (mineDummy instanceof MineGuardianEntity mine) {
                    mine.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    mine.m_6853_(player.m_20096_());
                    mine.f_19797_ = player.f_19797_;
                    updateBodyYaw(player, mine);
                    mine.f_19860_ = mine.m_146909_();
                    mine.m_146926_(player.m_146909_());
                    double mgdx = player.m_20185_() - player.f_19790_, mgdz = player.m_20189_() - player.f_19792_;
                    float mgMoved = (float) Math.sqrt(mgdx * mgdx + mgdz * mgdz);
                    mine.f_267362_.m_267566_(Math.min(1.0F, mgMoved * 4.0F), 0.4F);
                    ClientMorphData.updateMineGuardianState(mine, player, id);
                }
                continue;
            }
            // Deep One lineage — while swimming, vertical motion counts toward the walk speed.
            MorphType deepOneType = ClientMorphData.getType(id);
            if (deepOneType == MorphType.DEEP_ONE
                    || deepOneType == MorphType.DEEP_ONE_KNIGHT
                    || deepOneType == MorphType.DEEP_ONE_MAGE) {
                Mob deepOneDummy = ClientMorphData.getDummy(player);
                DeepOneBaseEntity deepOne = deepOneDummy instanceof DeepOneBaseEntity d ? d : null;
                ClientMorphData.advanceDeepOneAction(id, deepOne);
                if (deepOne != null) {
                    deepOne.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    deepOne.m_6853_(player.m_20096_());
                    deepOne.f_19797_ = player.f_19797_;
                    updateFreeHeadYaw(player, deepOne, MORPH_MAX_HEAD_YAW);
                    double dodx = player.m_20185_() - player.f_19790_, dody = player.m_20186_() - player.f_19791_, dodz = player.m_20189_() - player.f_19792_;
                    deepOne.m_20334_(dodx, dody, dodz);
                    // While swimming, the factor is 6 on 3D movement. On land it is 4 on
                    // horizontal movement only.
                    if (MorphQuery.isDeepOneSwimming(player)) {
                        float doMoved = (float) Math.sqrt(dodx * dodx + dody * dody + dodz * dodz);
                        deepOne.f_267362_.m_267566_(Math.min(1.0F, doMoved * 6.0F), 0.4F);
                    } else {
                        float doMoved = (float) Math.sqrt(dodx * dodx + dodz * dodz);
                        deepOne.f_267362_.m_267566_(Math.min(1.0F, doMoved * 4.0F), 0.4F);
                    }
                    ClientMorphData.updateDeepOneState(deepOne, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.HULLBREAKER) {
                Mob hullbreakerDummy = ClientMorphData.getDummy(player);
                if (hullbreakerDummy instanceof HullbreakerEntity hullbreaker) {
                    hullbreaker.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    hullbreaker.m_6853_(player.m_20096_());
                    hullbreaker.f_19797_ = player.f_19797_;
                    hullbreaker.f_20886_ = hullbreaker.f_20885_;
                    hullbreaker.f_20884_ = hullbreaker.f_20883_;
                    hullbreaker.f_20885_ = player.f_20885_;
                    // The body comes from the Hullbreaker body-yaw step, and the head takes the
                    // player's head yaw.
                    float leviathanBodyYaw = HullbreakerBodyYaw.advance(player);
                    hullbreaker.f_20883_ = leviathanBodyYaw;
                    hullbreaker.m_146922_(leviathanBodyYaw);
                    hullbreaker.f_19860_ = hullbreaker.m_146909_();
                    hullbreaker.m_146926_(player.m_146909_());
                    double hbdx = player.m_20185_() - player.f_19790_, hbdy = player.m_20186_() - player.f_19791_, hbdz = player.m_20189_() - player.f_19792_;
                    hullbreaker.m_20334_(hbdx, hbdy, hbdz);
                    float hbMoved = (float) Math.sqrt(hbdx * hbdx + hbdy * hbdy + hbdz * hbdz);
                    // A factor of 3 reaches full walk speed at about 0.33 blocks per tick,
                    // counting vertical movement.
                    hullbreaker.f_267362_.m_267566_(Math.min(1.0F, hbMoved * 3.0F), 0.4F);
                    ClientMorphData.updateHullbreakerState(hullbreaker, player, id);
                    positionHullbreakerPartHitboxes(player, hullbreaker);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.GINGERBREAD_MAN) {
                Mob cookieDummy = tickDummy(player);
                GingerbreadManEntity cookie = cookieDummy instanceof GingerbreadManEntity g ? g : null;
                // The swing advances before the null check.
                ClientMorphData.advanceGingerbreadSwing(id, cookie);
                if (cookie != null) {
                    cookie.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    cookie.m_6853_(player.m_20096_());
                    updateFreeHeadYaw(player, cookie, MORPH_MAX_HEAD_YAW);
                    double cdx = player.m_20185_() - player.f_19790_, cdz = player.m_20189_() - player.f_19792_;
                    float cMoved = (float) Math.sqrt(cdx * cdx + cdz * cdz);
                    cookie.f_267362_.m_267566_(Math.min(1.0F, cMoved * 10.0F), 0.4F);
                    ClientMorphData.updateGingerbreadState(cookie, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.CARAMEL_CUBE) {
                Mob cubeDummy = ClientMorphData.getDummy(player);
                if (cubeDummy instanceof CaramelCubeEntity cube) {
                    cube.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    cube.m_6853_(player.m_20096_());
                    updateBodyYaw(player, cube);
                    ClientMorphData.updateCaramelCubeState(cube, player, id);
                }
                continue;
            }
            // Candicorn — the morphed player rides its rider, so the rider is its vehicle;
            // ridden, the steed takes the rider's yaw while it moves or charges.
            if (ClientMorphData.getType(id) == MorphType.CANDICORN) {
                Mob steedDummy = ClientMorphData.getDummy(player);
                CandicornEntity steed = steedDummy instanceof CandicornEntity c ? c : null;
                ClientMorphData.advanceCandicornStab(id, steed);
                if (steed != null) {
                    Player steedRider = player.m_20202_() instanceof Player r ? r : null;
                    steed.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    // The ground state is taken from the rider when there is one, because the
                    // morphed player is the one being carried.
                    steed.m_6853_(steedRider != null ? steedRider.m_20096_() : player.m_20096_());
                    ((EntityPassengerAccessor) steed)
                            .acmorph$setPassengers(steedRider != null ? ImmutableList.of(steedRider)
                                    : ImmutableList.of());
                    double hdx = player.m_20185_() - player.f_19790_, hdz = player.m_20189_() - player.f_19792_;
                    float hMoved = (float) Math.sqrt(hdx * hdx + hdz * hdz);
                    // While ridden, the steed turns only when moving more than 0.02 blocks per
                    // tick horizontally or when charging. Charging takes a different rotation from
                    // the rider than plain movement does.
                    if (steedRider != null && (hMoved > 0.02F || ClientMorphData.isCandicornCharging(id))) {
                        steed.f_20886_ = steed.f_20885_;
                        steed.f_20884_ = steed.f_20883_;
                        float riddenYaw = ClientMorphData.isCandicornCharging(id) ? steedRider.m_6080_()
                                : steedRider.m_146908_();
                        steed.f_20885_ = riddenYaw;
                        steed.f_20883_ = riddenYaw;
                        steed.m_146922_(riddenYaw);
                    } else if (steedRider == null) {
                        updateFreeHeadYaw(player, steed, MORPH_MAX_HEAD_YAW);
                    } else {
                        // Ridden but idle: current values are copied into the previous ones, so
                        // the steed holds its heading.
                        steed.f_20886_ = steed.f_20885_;
                        steed.f_20884_ = steed.f_20883_;
                    }
                    if (steedRider != null) {
                        // The morphed player's body is kept on the steed's body. The rider's body
                        // is then placed relative to it for both the current and previous tick.
                        player.f_20883_ = steed.f_20883_;
                        player.f_20884_ = steed.f_20884_;
                        steedRider.f_20883_ = seatedRiderBodyYaw(steedRider.m_6080_(), steed.f_20883_);
                        steedRider.f_20884_ = seatedRiderBodyYaw(steedRider.f_20886_, steed.f_20884_);
                    }
                    steed.f_267362_.m_267566_(Math.min(1.0F, hMoved * 4.0F), 0.4F);
                    ClientMorphData.updateCandicornState(steed, player, steedRider, id);
                }
                continue;
            }
            // Every morph without its own branch above reaches this point. Only Forsaken goes past
            // it.
            if (ClientMorphData.getType(id) != MorphType.FORSAKEN) {
                // Other base morphs (the Underzealot): while burrowed the dummy holds at the
                // burrow anchor; otherwise it follows the player.
                Mob baseDummy = tickDummy(player);
                UnderzealotEntity underzealot = baseDummy instanceof UnderzealotEntity u ? u : null;
                ClientMorphData.advanceUnderzealotAttack(id, underzealot);
                // The burrow transition advances whether or not there is a dummy.
                ClientMorphData.tickBurrowTransition(id);
                if (baseDummy != null) {
                    // A non-null anchor means burrowed. The dummy then stays at the anchor, marked
                    // on ground, with no walk-speed update.
                    Vec3 anchor = ClientMorphData.updateBurrowAnchor(id, player.m_20182_());
                    if (anchor != null) {
                        baseDummy.m_6034_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
                        baseDummy.m_6853_(true);
                        // Tunnel particles are spawned only for the local player, and only when it
                        // moved more than the 1.0E-5 squared threshold.
                        if (player == mc.f_91074_) {
                            double mdx = player.m_20185_() - player.f_19790_, mdy = player.m_20186_() - player.f_19791_, mdz = player.m_20189_() - player.f_19792_;
                            if (mdx * mdx + mdy * mdy + mdz * mdz > 1.0E-5) spawnTunnelParticles(level, player);
                        }
                    } else {
                        baseDummy.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                        baseDummy.m_6853_(player.m_20096_());
                        updateFreeHeadYaw(player, baseDummy, UNDERZEALOT_MAX_HEAD_YAW);
                        double bdx = player.m_20185_() - player.f_19790_, bdz = player.m_20189_() - player.f_19792_;
                        float bMoved = (float) Math.sqrt(bdx * bdx + bdz * bdz);
                        baseDummy.f_267362_.m_267566_(Math.min(1.0F, bMoved * 4.0F), 0.4F);
                    }
                    float buriedProgress = ClientMorphData.updateBurrow(baseDummy, id);
                    // Particles show only while the burrow progress is strictly between 0 and 20.
                    // They are not shown when fully up or fully down.
                    if (buriedProgress > 0.0F && buriedProgress < 20.0F) spawnBurrowParticles(level, baseDummy);
                    ClientMorphData.updateRitualPose(baseDummy, id);
                    int ritualPose = ClientMorphData.getRitualPose(id);
                    // Poses 1 and 3 pin the held victim. Pose 2 spawns prayer magic. Other values
                    // do nothing here.
                    if (ritualPose == 1 || ritualPose == 3) pinHeldVictim(level, player, id);
                    else if (ritualPose == 2) spawnPrayerMagic(level, player, baseDummy, id);
                }
                continue;
            }
            // Forsaken.
            if (player != mc.f_91074_) {
                // Other players' crouch follows the replicated charging flag. The local player's
                // crouch was already advanced from its own charge above.
                advanceLeapCrouch(id, ClientMorphData.isLeapCharging(id));
            }

            ForsakenEntity dummy = ClientMorphData.peekForsaken(id);
            // The ability and the grab pin run before the null check, so a grabbed mob stays
            // pinned even when there is no Forsaken dummy.
            ClientMorphData.advanceAbility(id, dummy);
            // Keep a grabbed mob pinned each tick.
            pinGrabbedMob(level, player, id);
            if (dummy == null) continue;
            ClientMorphData.updateRaisedArms(dummy);
            dummy.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
            dummy.m_6853_(player.m_20096_());
            updateForsakenBodyYaw(player, dummy, id);
            double dx = player.m_20185_() - player.f_19790_, dy = player.m_20186_() - player.f_19791_, dz = player.m_20189_() - player.f_19792_;
            float moved = (float) Math.sqrt(dx * dx + dz * dz);
            dummy.f_267362_.m_267566_(Math.min(1.0F, moved * 4.0F), 0.4F);
            ClientMorphData.advanceRunAnimation(dummy, player.m_20142_());
            // The leap pose needs more than one airborne tick in a row, and no carried pickup.
            boolean airborneNow = !player.m_20096_();
            int airborneStreak;
            if (airborneNow) {
                // The first airborne tick counts as 1, which does not pass the check below. A
                // single bob therefore never shows the leap pose.
                airborneStreak = FORSAKEN_AIRBORNE_TICKS.getOrDefault(id, 0) + 1;
                FORSAKEN_AIRBORNE_TICKS.put(id, airborneStreak);
            } else {
                // Landing removes the entry, so the streak always restarts from zero.
                FORSAKEN_AIRBORNE_TICKS.remove(id);
                airborneStreak = 0;
            }
            boolean leapAirborne = airborneStreak > LEAP_POSE_AIRBORNE_GRACE
                    && ClientMorphData.getPickupState(id) == null;
            ClientMorphData.updateLeapPose(dummy, leapAirborne, dx, dy, dz);
            float darkness = ClientMorphData.updateDarkness(player, dummy);
            if (darkness > 0.0F) spawnDarknessParticles(level, dummy);
            if (ClientMorphData.isGroundSmashDebrisTick(id)) spawnSmashDebris(level, player, dummy);
            if (ClientMorphData.isSonicWaveTick(id))
                spawnSonarWave(level, player, dummy, ClientMorphData.isSonicBlast(id));

            try {
                // Catching everything here means an error in the leg solver cannot abort the rest
                // of the loop or the level-wide updates after it.
                dummy.legSolver.update(dummy, dummy.f_20883_, 1.0F);
            } catch (Throwable t) {
                // a failing leg solver leaves the pose unaffected
            }

            // Drool: one tick in six, skipped in the player's own first-person view.
            boolean ownFirstPerson = (player == mc.f_91074_) && mc.f_91066_.m_92176_().m_90612_();
            if (!ownFirstPerson && level.f_46441_.m_188503_(6) == 0) spawnDrool(level, player, dummy);
        }
        // These run once per tick after all players are done, whether or not any player is
        // morphed.
        updateMorphDrool(level);
        updateSacrificeClouds(level);
        sweepLicowitchPossessionAnchors(level);
        updateMorphClouds(level);
        sweepCorrodentDigEffects(mc);
        sweepGumWormDigEffects(mc);
    }

    /**
     * True when the local player is a Gloomoth or Vesper morph currently riding an Underzealot captor.
     */
    private static boolean isCapturedVictimClient(Player player) {
        // Only Gloomoth and Vesper morphs count as captured victims; any other morph returns false
        // even when it is riding something.
        MorphType type = ClientMorphData.getType(player.m_20148_());
        if (type != MorphType.GLOOMOTH && type != MorphType.VESPER) return false;
        Entity vehicle = player.m_20202_();
        return vehicle != null && isUnderzealotCaptor(vehicle);
    }

    /**
     * A captor is either a real Underzealot entity or another player wearing the Underzealot
     * morph.
     */
    private static boolean isUnderzealotCaptor(Entity vehicle) {
        if (vehicle instanceof com.github.alexmodguy.alexscaves.server.entity.living.UnderzealotEntity) return true;
        return vehicle instanceof Player holder && ClientMorphData.getType(holder.m_20148_()) == MorphType.UNDERZEALOT;
    }

    // --- Boundroid winch: local-player ceiling latch + ascent -----------------

    /**
     * Two states. Unlatched, the player may rise and then latch after holding up near a ceiling.
     * Latched, the player clings to the ceiling until the conditions fail. Each switch needs more
     * than 5 consecutive qualifying ticks, so brief flickers do not toggle it.
     */
    private static void tickLocalBoundroidWinch(Player player) {
        boolean boundroidDazed = ClientMorphData.getBoundroidDaze(player.m_20148_()) > 0;
        boolean creative = player.m_150110_().f_35935_;
        float ceilDist = boundroidDistanceToCeiling(player);

        if (boundroidLatched) {
            // Latched against the ceiling: no gravity, no fall damage.
            player.m_20242_(true);
            player.f_19789_ = 0f;
            // Any failing condition counts toward release. Note this keeps the latch at exactly
            // 2.9 blocks, while latching needs strictly less than 2.9.
            if (boundroidWantUp && !boundroidDazed && !creative && player.m_6084_() && !(ceilDist > BOUNDROID_MAX_DIST_TO_CEILING)) {
                boundroidLatchTimer = 0;
            } else {
                boundroidLatchTimer++;
            }
            if (boundroidLatchTimer > 5) {
                setLocalBoundroidLatched(player, false);
            }
            // Keep pressed up against the ceiling while allowing slow sideways movement.
            player.m_20256_(player.m_20184_().m_82520_(0, 0.14D, 0).m_82490_(0.85D));
            // The 0.05 factor keeps steering slow while latched.
            player.m_19920_(BOUNDROID_CRAWL_ACCEL, new Vec3(player.f_20900_, 0, player.f_20902_));
            // Ascent is cleared here, so after unlatching it restarts only through the start check
            // in the other branch.
            boundroidGoingUp = false;
        } else {
            // Undoes the gravity override set while latched.
            if (player.m_20068_() && !player.m_5833_()) player.m_20242_(false);

            // Latch onto the ceiling after wanting up while near it for more than 5 ticks.
            boolean underCeiling = ceilDist < BOUNDROID_MAX_DIST_TO_CEILING || (player.f_19863_ && !player.f_201939_);
            if (!boundroidWantUp || !underCeiling || boundroidDazed || creative) {
                boundroidLatchTimer = 0;
            } else {
                boundroidLatchTimer++;
            }
            if (boundroidLatchTimer > 5) {
                setLocalBoundroidLatched(player, true);
            }

            // Straight-up ascent: cancel vanilla fall damage, rise until the ceiling.
            if (boundroidGoingUp && (!boundroidWantUp || boundroidDazed || creative || !boundroidHasBlockAbove(player))) {
                boundroidGoingUp = false;
            }
            if (boundroidGoingUp) {
                Vec3 motion = player.m_20184_();
                // A fixed 1.5 per tick straight up keeps the horizontal motion. Fall distance is
                // reset each tick so the later drop deals no damage.
                player.m_20334_(motion.f_82479_, 1.5D, motion.f_82481_);
                player.f_19789_ = 0f;
            } else {
                // Ascent starts only when the ceiling is more than 2.9 blocks away. Closer
                // ceilings are handled by the latch timer instead.
                if (boundroidWantUp && !boundroidDazed && !creative && player.m_20096_() && ceilDist > BOUNDROID_MAX_DIST_TO_CEILING && boundroidHasBlockAbove(player)) {
                    boundroidGoingUp = true;
                }
            }
        }
    }

    /**
     * Resets the timer so the opposite transition needs a fresh run of ticks. Updates the local
     * cache and sends the new state to the server on every call.
     */
    private static void setLocalBoundroidLatched(Player player, boolean value) {
        boundroidLatched = value;
        boundroidLatchTimer = 0;
        ClientMorphData.setBoundroidLatched(player.m_20148_(), value);
        MorphNetwork.CHANNEL.sendToServer(new BoundroidWinchRequestMessage(value));
    }

    /** Body yaw for a seated rider: trails the head within ±85°, nudged toward it once the
     *  offset exceeds 50°. */
    private static float seatedRiderBodyYaw(float headYaw, float replicatedBodyYaw) {
        float rotMax = 85.0F;
        // Example: head 100 and body 0 give offset 100. It is clamped to 85, giving yaw 15. Since
        // 85 squared is over 2500, the nudge adds 17, so the result is 32. An offset of 40 gives
        // 60 with no nudge.
        float headOffset = Mth.m_14177_(headYaw - replicatedBodyYaw);
        float adjustedOffset = Mth.m_14036_(headOffset, -rotMax, rotMax);
        float renderYaw = headYaw - adjustedOffset;
        if (adjustedOffset * adjustedOffset > 2500.0F) {
            renderYaw += adjustedOffset * 0.2F;
        }
        return renderYaw;
    }

    // Distance from the top of the player's bounding box to the first block above with a sturdy bottom face.
    private static float boundroidDistanceToCeiling(Player player) {
        net.minecraft.world.level.Level level = player.m_9236_();
        net.minecraft.core.BlockPos pos = player.m_20183_();
        while (!level.m_8055_(pos).m_60783_(level, pos, net.minecraft.core.Direction.DOWN)
                && pos.m_123342_() < level.m_151558_()) {
            pos = pos.m_7494_();
        }
        return (float) (pos.m_123342_() - player.m_20191_().f_82292_);
    }

    /**
     * Runs only after entities are drawn and only in first person. Each morph draws its own effect
     * and returns, so at most one runs per frame.
     */
    @SubscribeEvent
    public static void onRenderLevelStage(net.minecraftforge.client.event.RenderLevelStageEvent event) {
        if (event.getStage() != net.minecraftforge.client.event.RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft mc = Minecraft.m_91087_();
        Player self = mc.f_91074_;
        if (self == null || !mc.f_91066_.m_92176_().m_90612_()) return;

        MorphType selfLevelType = ClientMorphData.getType(self.m_20148_());
        if (selfLevelType == MorphType.NOTOR) {
            renderNotorFirstPersonBeam(event, mc, self);
            return;
        }
        if (selfLevelType == MorphType.RAYCAT) {
            renderRaycatFirstPersonShine(event, mc, self);
            return;
        }
        if (selfLevelType == MorphType.TREMORZILLA) {
            renderTremorzillaFirstPersonBeam(event, mc, self);
            return;
        }
        if (selfLevelType == MorphType.MAGNETRON) {
            renderMagnetronFirstPersonVfx(event, mc, self);
            return;
        }
        if (selfLevelType == MorphType.TELETOR) {
            renderTeletorFirstPersonVfx(event, mc, self);
            return;
        }
        if (selfLevelType != MorphType.BOUNDROID) return;
        BoundroidEntity companion = ClientMorphData.getBoundroidCompanion(self);
        if (companion == null) return;

        if (boundroidChainModel == null) {
            boundroidChainModel = new com.github.alexmodguy.alexscaves.client.model.BoundroidWinchModel();
        }
        float pt = event.getPartialTick();
        // Chain runs from the local player up to the top of the companion.
        Vec3 from = self.m_20318_(pt).m_82549_(boundroidChainModel.getChainPosition(new Vec3(0, 0.1D, 0)));
        Vec3 to = companion.m_20318_(pt).m_82520_(0, companion.m_20206_(), 0);

        Vec3 cam = event.getCamera().m_90583_();
        RenderType chainType = RenderType.m_110458_(new ResourceLocation("minecraft", "textures/block/chain.png"));
        PoseStack stack = event.getPoseStack();
        stack.m_85836_();
        // The pose is anchored at the companion's top, and the chain is drawn along the vector
        // back toward the player.
        stack.m_85837_(to.f_82479_ - cam.f_82479_, to.f_82480_ - cam.f_82480_, to.f_82481_ - cam.f_82481_);
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        // Light is sampled at the player, not at the companion.
        int light = LevelRenderer.m_109541_(self.m_9236_(), self.m_20183_());
        BoundroidWinchRenderer.renderChain(from.m_82546_(to), stack,
                buffers.m_6299_(chainType), light, OverlayTexture.f_118083_);
        // Flushes only the chain buffer so it draws within this stage, before the pose is popped.
        buffers.m_109912_(chainType);
        stack.m_85849_();
    }

    // First-person Raycat absorb shine, drawn from the morph dummy toward its absorb target.
    private static void renderRaycatFirstPersonShine(net.minecraftforge.client.event.RenderLevelStageEvent event,
                                                     Minecraft mc, Player self) {
        if (!(ClientMorphData.peekDummy(self.m_20148_()) instanceof
                com.github.alexmodguy.alexscaves.server.entity.living.RaycatEntity raycat)) return;
        float pt = event.getPartialTick();
        float shineScale = raycat.getAbsorbAmount(pt);
        Entity absorbTarget = raycat.getAbsorbTarget();
        // Nothing is drawn while the absorb amount is zero, the player is dead, or there is no
        // target.
        if (shineScale <= 0.0F || !self.m_6084_() || absorbTarget == null) return;

        Vec3 pos = self.m_20318_(pt).m_82520_(0, MorphType.RAYCAT.height * 0.5F, 0);
        Vec3 absorbTargetLook = absorbTarget.m_20318_(pt).m_82520_(0, absorbTarget.m_20206_() * 0.5F, 0);
        Vec3 translate = absorbTargetLook.m_82546_(pos);
        float yaw = (float) Mth.m_14136_(translate.f_82479_, translate.f_82481_) * 180.0F / (float) Math.PI;
        float pitch = -(float) (Mth.m_14136_(translate.f_82480_, translate.m_165924_()) * (180F / (float) Math.PI));
        // Length and radius scale with the absorb amount. Example: a target 6 blocks away at scale
        // 0.5 gives length 3 and radius 0.4.
        float shineLength = (float) translate.m_82553_() * shineScale;
        float shineRadius = shineScale * 0.8F;
        Vec3 cam = event.getCamera().m_90583_();
        PoseStack stack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        stack.m_85836_();
        stack.m_85837_(pos.f_82479_ - cam.f_82479_, pos.f_82480_ - cam.f_82480_, pos.f_82481_ - cam.f_82481_);
        stack.m_252781_(Axis.f_252529_.m_252977_(pitch));
        stack.m_252781_(Axis.f_252436_.m_252977_(yaw - 90F));
        // Nested push; the two pops at the end must stay paired with it.
        stack.m_85836_();
        stack.m_252781_(Axis.f_252495_.m_252977_(90F));
        stack.m_252781_(Axis.f_252393_.m_252977_(90F));
        PoseStack.Pose pose = stack.m_85850_();
        Matrix4f pose4 = pose.m_252922_();
        Matrix3f pose3 = pose.m_252943_();
        RenderType shineType = ACRenderTypes.getNucleeperLights();
        VertexConsumer shineConsumer = buffers.m_6299_(shineType);
        // The fourth vertex repeats the second, so the quad collapses to a triangle. Its tip at
        // the origin is opaque, and the far edge has alpha 0 so it fades out. Light 240 is full
        // bright.
        shineConsumer.m_252986_(pose4, 0, 0, 0).m_6122_(0, 255, 0, 255).m_7421_(0.5f, 0).m_86008_(OverlayTexture.f_118083_).m_85969_(240).m_252939_(pose3, 0, 1f, 0).m_5752_();
        shineConsumer.m_252986_(pose4, -ACMath.HALF_SQRT_3 * shineRadius, shineLength, 0).m_6122_(0, 255, 0, 0).m_7421_(0, 1).m_86008_(OverlayTexture.f_118083_).m_85969_(240).m_252939_(pose3, 0, -1f, 0).m_5752_();
        shineConsumer.m_252986_(pose4, ACMath.HALF_SQRT_3 * shineRadius, shineLength, 0).m_6122_(0, 255, 0, 0).m_7421_(1, 1).m_86008_(OverlayTexture.f_118083_).m_85969_(240).m_252939_(pose3, 0, -1f, 0).m_5752_();
        shineConsumer.m_252986_(pose4, -ACMath.HALF_SQRT_3 * shineRadius, shineLength, 0).m_6122_(0, 255, 0, 0).m_7421_(0, 1).m_86008_(OverlayTexture.f_118083_).m_85969_(240).m_252939_(pose3, 0, -1f, 0).m_5752_();
        buffers.m_109912_(shineType);
        stack.m_85849_();
        stack.m_85849_();
    }

    // First-person Tremorzilla beam, posed from the morph dummy's mouth and drawn through the renderer accessor.
    private static void renderTremorzillaFirstPersonBeam(net.minecraftforge.client.event.RenderLevelStageEvent event,
                                                         Minecraft mc, Player self) {
        if (!(ClientMorphData.peekDummy(self.m_20148_()) instanceof TremorzillaEntity kaiju)
                || !self.m_6084_()) return;
        float pt = event.getPartialTick();
        syncTransforms(self, kaiju);

        float charge = kaiju.getBeamProgress(pt);
        Vec3 beamEndVec = kaiju.getClientBeamEndPosition(pt);
        if (charge <= 0.0F || beamEndVec == null) return;

        if (tremorzillaBeamModel == null) {
            tremorzillaBeamModel = new TremorzillaModel();
        }
        float bodyYaw = Mth.m_14189_(pt, kaiju.f_20884_, kaiju.f_20883_);
        poseTremorzillaBeamModel(kaiju, bodyYaw, pt);
        // The mouth offset is taken in model space and turned by pi minus the body yaw to face the
        // world direction.
        Vec3 modelOffset = tremorzillaBeamModel.getMouthPosition(new Vec3(0, 0.1F, 0))
                .m_82524_((float) (Math.PI - bodyYaw * ((float) Math.PI / 180F)));
        float ticks = kaiju.f_19797_ + pt;
        // Three sines offset by 1.2 rad each jitter the beam by up to 0.075 blocks per axis.
        float shakeX = (float) Math.sin(ticks * 4.0F) * 0.075F;
        float shakeY = (float) Math.sin(ticks * 4.0F + 1.2F) * 0.075F;
        float shakeZ = (float) Math.sin(ticks * 4.0F + 2.4F) * 0.075F;
        Vec3 renderAt = self.m_20318_(pt);
        Vec3 rawBeamPosition = beamEndVec.m_82546_(renderAt.m_82549_(modelOffset));
        float beamLength = (float) rawBeamPosition.m_82553_();
        Vec3 beamDir = rawBeamPosition.m_82541_();
        // The angle from straight up and the heading in the XZ plane orient the beam along the
        // mouth-to-end vector.
        float xRot = (float) Math.acos(beamDir.f_82480_);
        float yRot = (float) Math.atan2(beamDir.f_82481_, beamDir.f_82479_);
        // Example: charge 0.5 gives size 0.75.
        float size = charge * 1.5F;
        Vec3 cam = event.getCamera().m_90583_();
        PoseStack stack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        EntityRenderer<? super TremorzillaEntity> kaijuRenderer = mc.m_91290_().m_114382_(kaiju);
        // This returns before the push, so the pose stack is left untouched.
        if (!(kaijuRenderer instanceof TremorzillaRendererAccessor accessor)) return;

        stack.m_85836_();
        stack.m_85837_(renderAt.f_82479_ - cam.f_82479_, renderAt.f_82480_ - cam.f_82480_, renderAt.f_82481_ - cam.f_82481_);
        stack.m_85837_(modelOffset.f_82479_ + shakeX, modelOffset.f_82480_ + shakeY, modelOffset.f_82481_ + shakeZ);
        stack.m_252781_(Axis.f_252436_.m_252977_(((float) (Math.PI / 2) - yRot) * (180F / (float) Math.PI)));
        stack.m_252781_(Axis.f_252529_.m_252977_(((float) (-Math.PI / 2) + xRot) * (180F / (float) Math.PI)));
        stack.m_252781_(Axis.f_252403_.m_252977_(45f));
        accessor.acmorph$renderBeam(kaiju, stack, buffers, pt, size, beamLength, true, false);
        if (AlexsCaves.CLIENT_CONFIG.radiationGlowEffect.get()) {
            // This middle pass runs only when the client radiation glow config is enabled.
            accessor.acmorph$renderBeam(kaiju, stack, buffers, pt, size, beamLength, true, true);
        }
        accessor.acmorph$renderBeam(kaiju, stack, buffers, pt, size, beamLength, false, false);
        stack.m_85849_();
        // Flushes every pending buffer, not only the beam's.
        buffers.m_109911_();
    }

    private static void poseTremorzillaBeamModel(TremorzillaEntity kaiju, float bodyYaw, float partialTick) {
        float headYaw = Mth.m_14189_(partialTick, kaiju.f_20886_, kaiju.f_20885_);
        float netHeadYaw = headYaw - bodyYaw;
        float headPitch = Mth.m_14179_(partialTick, kaiju.f_19860_, kaiju.m_146909_());
        float limbSwingAmount = kaiju.f_267362_.m_267711_(partialTick);
        float limbSwing = kaiju.f_267362_.m_267590_(partialTick);

        // Caps the swing amount at 1.
        if (limbSwingAmount > 1.0f) {
            limbSwingAmount = 1.0f;
        }
        // The model is prepared before setupAnim, the same order used for other mob models.
        tremorzillaBeamModel.m_6839_(kaiju, limbSwing, limbSwingAmount, partialTick);
        tremorzillaBeamModel.setupAnim(kaiju, limbSwing, limbSwingAmount, kaiju.f_19797_ + partialTick, netHeadYaw, headPitch);
    }

    private static void renderMagnetronFirstPersonVfx(net.minecraftforge.client.event.RenderLevelStageEvent event,
                                                      Minecraft mc, Player self) {
        if (!(ClientMorphData.peekDummy(self.m_20148_()) instanceof MagnetronEntity magnetron)
                || !magnetron.isFunctionallyMultipart() || magnetron.allParts.length == 0 || !self.m_6084_()) return;
        float pt = event.getPartialTick();
        float yaw = Mth.m_14189_(pt, magnetron.f_20884_, magnetron.f_20883_);
        Vec3 cam = event.getCamera().m_90583_();
        PoseStack stack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        int light = LevelRenderer.m_109541_(self.m_9236_(), self.m_20183_());

        for (MagnetronPartEntity part : magnetron.allParts) {
            Vec3 at = part.m_20318_(pt);
            net.minecraft.world.level.block.state.BlockState blockState = part.getVisualBlockState();
            if (blockState == null) continue;
            stack.m_85836_();
            stack.m_85837_(at.f_82479_ - cam.f_82479_, at.f_82480_ - cam.f_82480_, at.f_82481_ - cam.f_82481_);
            // Block models span 0 to 1, so this centers the block on the part position.
            stack.m_85837_(-0.5D, 0.0D, -0.5D);
            // Facing is forced to NORTH and DOWN, so the rotation below is always the same angle,
            // 180 degrees for NORTH, around the block center.
            if (blockState.m_61138_(HorizontalDirectionalBlock.f_54117_)) {
                blockState = blockState.m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.NORTH);
            }
            if (blockState.m_61138_(BlockStateProperties.f_61372_)) {
                blockState = blockState.m_61124_(BlockStateProperties.f_61372_, Direction.DOWN);
            }
            if (blockState.m_61138_(HorizontalDirectionalBlock.f_54117_)) {
                stack.m_85837_(0.5D, 0.5D, 0.5D);
                stack.m_252781_(Axis.f_252436_.m_252977_(-blockState.m_61143_(HorizontalDirectionalBlock.f_54117_).m_122435_()));
                stack.m_85837_(-0.5D, -0.5D, -0.5D);
            }
            // Weapon blocks on hand joints turn with body yaw and blend two attack poses. Example:
            // progress 0.25 gives 22.5 degrees from the current pose and 67.5 from the previous
            // one when both rotate this joint.
            if (blockState.m_204336_(ACTagRegistry.MAGNETRON_WEAPONS) && part.getJoint() == MagnetronJoint.HAND) {
                stack.m_85837_(0.5D, 0.5D, 0.5D);
                stack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
                // Progress is read with a fixed partial tick of 1, not the frame's partial tick.
                float poseProgress = magnetron.getAttackPoseProgress(1.0F);
                rotateMagnetronHand(stack, part, magnetron.getAttackPose(), poseProgress);
                rotateMagnetronHand(stack, part, magnetron.getPrevAttackPose(), 1.0F - poseProgress);
                stack.m_85837_(-0.5D, -0.5D, -0.5D);
            }
            mc.m_91289_().m_110912_(blockState, stack, buffers, light, OverlayTexture.f_118083_);
            stack.m_85849_();
        }
        buffers.m_109911_();
    }

    /**
     * Does nothing unless the pose rotates this joint on this side.
     */
    private static void rotateMagnetronHand(PoseStack stack, MagnetronPartEntity part, MagnetronEntity.AttackPose pose, float poseProgress) {
        if (pose.isRotatedJoint(part.getJoint(), part.left)) {
            stack.m_252781_(Axis.f_252495_.m_252977_(90 * poseProgress));
        }
    }

    // --- Teletor and Notor first-person VFX state -------------------------------
    private static final ResourceLocation TELETOR_TRAIL_TEXTURE = new ResourceLocation("alexscaves", "textures/particle/teletor_trail.png");
    private static TeletorModel teletorTrailModel;
    private static LightningRender teletorFirstPersonBolts;
    private static int teletorFirstPersonWeaponId = -1;
    private static NotorModel notorBeamModel;

    /* ------------------------------------------------------------------- */
    /*  First-person beam                                                   */
    /* ------------------------------------------------------------------- */

    /** Renders the wearer's own teletor segment trails and bolts, from the dummy's position. */
    private static void renderTeletorFirstPersonVfx(RenderLevelStageEvent event, Minecraft mc, Player self) {
        // Returns before anything is pushed, so no pose or buffer state needs undoing on this
        // path.
        if (!(ClientMorphData.peekDummy(self.m_20148_()) instanceof TeletorEntity teletor) || !self.m_6084_()) return;
        Entity weapon = ClientMorphData.getTeletorWeapon(self);
        boolean bolts = weapon != null && weapon.m_6084_();
        if (!teletor.hasTrail() && !bolts) return; // nothing to draw

        if (teletorTrailModel == null) teletorTrailModel = new TeletorModel();
        float partialTick = event.getPartialTick();
        float yaw = Mth.m_14189_(partialTick, teletor.f_20884_, teletor.f_20883_);
        // Offset from the model's head position, negated.
        Vec3 headModelPos = teletorTrailModel.translateToHead(new Vec3(0.0, -0.4F, 0.0), yaw).m_82490_(-1.0D);

        Vec3 camera = event.getCamera().m_90583_();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();

        poseStack.m_85836_();
        // The level-stage pose stack is camera-relative, so world positions are shifted by the
        // camera before drawing.
        poseStack.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        poseStack.m_85837_(headModelPos.f_82479_, headModelPos.f_82480_, headModelPos.f_82481_);

        // The two segment trails render even without a weapon.
        if (teletor.hasTrail()) {
            renderTeletorTrail(teletor, 0, partialTick, poseStack, buffers, 0.2F, 0.2F, 0.8F, 0.8F);
            renderTeletorTrail(teletor, 1, partialTick, poseStack, buffers, 0.8F, 0.2F, 0.2F, 0.8F);
        }

        if (bolts) {
            // The bolt renderer is keyed to one weapon; rebuild it when the weapon changes.
            if (teletorFirstPersonBolts != null && teletorFirstPersonWeaponId != weapon.m_19879_()) teletorFirstPersonBolts = null;
            teletorFirstPersonWeaponId = weapon.m_19879_();
            if (teletorFirstPersonBolts == null) teletorFirstPersonBolts = new LightningRender();
            Vec3 fromVec1 = teletor.getHelmetPosition(0).m_82549_(headModelPos);
            Vec3 fromVec2 = teletor.getHelmetPosition(1).m_82549_(headModelPos);
            // Aims at the weapon's mid-height less 0.1, bobbing by up to 0.1 on a sine of its age.
            // At 0.1 radians per tick, one bob takes about 63 ticks.
            Vec3 toVec = weapon.m_20318_(partialTick).m_82520_(0, weapon.m_20206_() * 0.5F - 0.1F + Math.sin((weapon.f_19797_ + partialTick) * 0.1F) * 0.1F, 0);
            // One segment per block of distance plus two, clamped to 3..30. A weapon 5 blocks away
            // gives 7 segments; one 40 blocks away gives 30.
            int segCount = Mth.m_14045_((int) weapon.m_20270_(teletor) + 2, 3, 30);
            // Spread shrinks as the weapon moves away. At distance 0 it is 0.2, at 5 it is 0.1,
            // and from 9.5 on it holds at the 0.01 floor.
            float spreadFactor = Mth.m_14036_((10.0F - weapon.m_20270_(teletor)) / 10.0F * 0.2F, 0.01F, 0.2F);
            LightningBoltData.BoltRenderInfo blueInfo = new LightningBoltData.BoltRenderInfo(0, spreadFactor, 0, 0, new Vector4f(0.2F, 0.2F, 0.8F, 0.8F), 0.1F);
            LightningBoltData.BoltRenderInfo redInfo = new LightningBoltData.BoltRenderInfo(0, spreadFactor, 0, 0, new Vector4f(0.8F, 0.2F, 0.2F, 0.8F), 0.1F);
            LightningBoltData bolt1 = new LightningBoltData(blueInfo, fromVec1, toVec, segCount).size(0.1F).lifespan(1).spawn(LightningBoltData.SpawnFunction.CONSECUTIVE).fade(LightningBoltData.FadeFunction.NONE);
            LightningBoltData bolt2 = new LightningBoltData(redInfo, fromVec2, toVec, segCount).size(0.1F).lifespan(1).spawn(LightningBoltData.SpawnFunction.CONSECUTIVE).fade(LightningBoltData.FadeFunction.NONE);
            // The two bolts are passed with different owners, the teletor and the weapon, so each
            // keeps its own bolt in the shared renderer.
            teletorFirstPersonBolts.update(teletor, bolt1, partialTick);
            teletorFirstPersonBolts.update(weapon, bolt2, partialTick);
            teletorFirstPersonBolts.render(partialTick, poseStack, buffers);
        }

        // Pops the push above; the buffer flush that follows draws the trails and bolts in this
        // render stage.
        poseStack.m_85849_();
        buffers.m_109911_();
    }

    /**
     * Draws one of the teletor's segment trails into a MultiBufferSource so it can run during the
     * level render stage.
     */
    private static void renderTeletorTrail(TeletorEntity teletor, int side, float partialTick, PoseStack poseStack, MultiBufferSource buffers, float trailR, float trailG, float trailB, float trailA) {
        int sampleSize = 10;
        float trailHeight = 0.2F;
        Vec3 topAngleVec = new Vec3(0, trailHeight, 0);
        Vec3 bottomAngleVec = new Vec3(0, -trailHeight, 0);
        Vec3 drawFrom = teletor.getTrailPosition(0, side, partialTick);
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110473_(TELETOR_TRAIL_TEXTURE));
        // 240 is the full-bright light value, so trails ignore world lighting.
        int light = 240;
        for (int samples = 0; samples < sampleSize; samples++) {
            // Samples start at index 2, so the first quad joins trail position 0 to position 2,
            // and each later quad starts where the previous one ended.
            Vec3 sample = teletor.getTrailPosition(samples + 2, side, partialTick);
            // Ten quads split the texture evenly: quad 3 spans u 0.3 to 0.4.
            float u1 = (float) samples / (float) sampleSize;
            float u2 = u1 + 1.0F / (float) sampleSize;
            PoseStack.Pose pose = poseStack.m_85850_();
            Matrix4f matrix4f = pose.m_252922_();
            Matrix3f matrix3f = pose.m_252943_();
            int overlay = OverlayTexture.f_118083_;
            consumer.m_252986_(matrix4f, (float) (drawFrom.f_82479_ + bottomAngleVec.f_82479_), (float) (drawFrom.f_82480_ + bottomAngleVec.f_82480_), (float) (drawFrom.f_82481_ + bottomAngleVec.f_82481_)).m_85950_(trailR, trailG, trailB, trailA).m_7421_(u1, 1).m_86008_(overlay).m_85969_(light).m_252939_(matrix3f, 0.0F, 1.0F, 0.0F).m_5752_();
            consumer.m_252986_(matrix4f, (float) (sample.f_82479_ + bottomAngleVec.f_82479_), (float) (sample.f_82480_ + bottomAngleVec.f_82480_), (float) (sample.f_82481_ + bottomAngleVec.f_82481_)).m_85950_(trailR, trailG, trailB, trailA).m_7421_(u2, 1).m_86008_(overlay).m_85969_(light).m_252939_(matrix3f, 0.0F, 1.0F, 0.0F).m_5752_();
            consumer.m_252986_(matrix4f, (float) (sample.f_82479_ + topAngleVec.f_82479_), (float) (sample.f_82480_ + topAngleVec.f_82480_), (float) (sample.f_82481_ + topAngleVec.f_82481_)).m_85950_(trailR, trailG, trailB, trailA).m_7421_(u2, 0).m_86008_(overlay).m_85969_(light).m_252939_(matrix3f, 0.0F, 1.0F, 0.0F).m_5752_();
            consumer.m_252986_(matrix4f, (float) (drawFrom.f_82479_ + topAngleVec.f_82479_), (float) (drawFrom.f_82480_ + topAngleVec.f_82480_), (float) (drawFrom.f_82481_ + topAngleVec.f_82481_)).m_85950_(trailR, trailG, trailB, trailA).m_7421_(u1, 0).m_86008_(overlay).m_85969_(light).m_252939_(matrix3f, 0.0F, 1.0F, 0.0F).m_5752_();
            drawFrom = sample;
        }
    }

    /** Draws the notor hologram and its scanner beam, in first person. */
    private static void renderNotorFirstPersonBeam(RenderLevelStageEvent event, Minecraft mc, Player self) {
        ClientMorphData.NotorState state = ClientMorphData.getNotorState(self.m_20148_());
        if (state == null || !(ClientMorphData.peekDummy(self.m_20148_()) instanceof NotorEntity notor)) return;
        float partialTick = event.getPartialTick();
        float beamProgress = notor.getBeamProgress(partialTick);
        // Checked before any push, so the early return leaves the pose stack balanced.
        if (beamProgress <= 0.0F || !self.m_6084_()) return;

        if (notorBeamModel == null) notorBeamModel = new NotorModel();
        Entity hologramEntity = notor.getHologramEntity();
        boolean scanning = !notor.showingHologram();
        Vec3 renderAt = self.m_20318_(partialTick);
        // Where the beam ends this frame.
        Vec3 hologramScanPos = ClientMorphData.notorBeamEnd(self, state, partialTick);
        Vec3 camera = event.getCamera().m_90583_();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();

        poseStack.m_85836_();
        // Everything below is placed relative to the player's interpolated position, not the
        // camera.
        poseStack.m_85837_(renderAt.f_82479_ - camera.f_82479_, renderAt.f_82480_ - camera.f_82480_, renderAt.f_82481_ - camera.f_82481_);

        if (hologramEntity != null && notor.showingHologram()) {
            PostEffectRegistry.renderEffectForNextTick(ClientProxy.HOLOGRAM_SHADER);
            poseStack.m_85836_();
            // Place the hologram at the beam's end, grow it with the hologram progress and spin it.
            poseStack.m_85837_(hologramScanPos.f_82479_ - renderAt.f_82479_, hologramScanPos.f_82480_ - renderAt.f_82480_, hologramScanPos.f_82481_ - renderAt.f_82481_);
            // Only the height grows with progress: at 0.5 the hologram is half height and full
            // width.
            poseStack.m_85841_(1.0F, notor.getHologramProgress(partialTick), 1.0F);
            // Spins 3 degrees per tick of the player's age, one full turn every 120 ticks.
            poseStack.m_252781_(Axis.f_252436_.m_252977_((self.f_19797_ + partialTick) * 3.0F));
            NotorRenderer.renderEntityInHologram(hologramEntity, 0.0, 0.0, 0.0, 0.0F, partialTick, poseStack, buffers, 240);
            poseStack.m_85849_();
        }

        // The beam starts slightly in front of the eyes, offset by the model's chain position.
        Vec3 eyeOffset = self.m_20252_(1.0F).m_82490_(0.1F);
        Vec3 modelOffset = notorBeamModel.getChainPosition(Vec3.f_82478_).m_82549_(eyeOffset);
        Vec3 toTranslate = hologramScanPos.m_82546_(renderAt.m_82549_(modelOffset));
        // Yaw in degrees from atan2 of x over z; the rotation below subtracts 90 to match the
        // quad's orientation.
        float yRot = (float) Mth.m_14136_(toTranslate.f_82479_, toTranslate.f_82481_) * 180.0F / (float) Math.PI;
        // Pitch from the vertical part against the horizontal length, negated for the X-axis
        // rotation.
        float xRot = -(float) (Mth.m_14136_(toTranslate.f_82480_, toTranslate.m_165924_()) * (180F / (float) Math.PI));
        // The beam extends with its progress: at progress 0.5 it reaches half way to its end
        // point.
        float length = (float) toTranslate.m_82553_() * beamProgress;
        // Without a hologram entity the fan is 1.3 wide; otherwise it is half the entity's height.
        float width = hologramEntity == null ? 1.3F : hologramEntity.m_20206_() / 2.0F;

        poseStack.m_85836_();
        poseStack.m_85837_(modelOffset.f_82479_, modelOffset.f_82480_, modelOffset.f_82481_);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(yRot - 90.0F));
        poseStack.m_252781_(Axis.f_252393_.m_252977_(xRot));
        poseStack.m_252781_(Axis.f_252393_.m_252977_(90.0F));
        // While scanning, the fan is turned a further 90 degrees about Z.
        if (scanning) poseStack.m_252781_(Axis.f_252392_.m_252977_(90.0F));
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix4f = pose.m_252922_();
        Matrix3f matrix3f = pose.m_252943_();

        PostEffectRegistry.renderEffectForNextTick(ClientProxy.HOLOGRAM_SHADER);
        VertexConsumer shine = buffers.m_6299_(ACRenderTypes.getHologramLights());
        // The apex is white at alpha 230 and the far edge blue at alpha 0, so the beam fades
        // toward its end.
        shine.m_252986_(matrix4f, 0, 0, 0F).m_6122_(255, 255, 255, 230).m_7421_(0.5F, 0.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(240).m_252939_(matrix3f, 0.0F, 1.0F, 0.0F).m_5752_();
        shine.m_252986_(matrix4f, -ACMath.HALF_SQRT_3 * width, length, 0F).m_6122_(0, 0, 255, 0).m_7421_(0.0F, 1.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(240).m_252939_(matrix3f, 0.0F, -1.0F, 0.0F).m_5752_();
        shine.m_252986_(matrix4f, ACMath.HALF_SQRT_3 * width, length, 0F).m_6122_(0, 0, 255, 0).m_7421_(1.0F, 1.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(240).m_252939_(matrix3f, 0.0F, -1.0F, 0.0F).m_5752_();
        shine.m_252986_(matrix4f, -ACMath.HALF_SQRT_3 * width, length, 0F).m_6122_(0, 0, 255, 0).m_7421_(0.0F, 1.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(240).m_252939_(matrix3f, 0.0F, -1.0F, 0.0F).m_5752_();

        // Two pops match the pushes for the player position and the beam orientation.
        poseStack.m_85849_();
        poseStack.m_85849_();
        buffers.m_109911_();
    }

    /* ------------------------------------------------------------------- */
    /*  Effect mirroring, yaw sync, leap crouch, drool                      */
    /* ------------------------------------------------------------------- */

    /** True if the player can't see the sky and a solid block lies somewhere above the eyes. */
    private static boolean boundroidHasBlockAbove(Player player) {
        Level level = player.m_9236_();
        if (level.m_45527_(player.m_20183_())) return false; // exposed to the sky, nothing above
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(player.m_20185_(), player.m_20188_(), player.m_20189_());
        // Scans every block from eye height up to the build limit, so the cost grows with headroom
        // under a roof.
        while (pos.m_123342_() < level.m_151558_()) {
            if (level.m_8055_(pos).m_280296_()) return true; // a solid block between head and build limit
            pos.m_122184_(0, 1, 0);
        }
        return false;
    }

    /** The alexscaves effects whose visuals are replicated on the dummy. */
    private static List<MobEffect> acVisualEffects() {
        return List.of(
                ACEffectRegistry.IRRADIATED.get(),
                ACEffectRegistry.BUBBLED.get(),
                ACEffectRegistry.DARKNESS_INCARNATE.get(),
                ACEffectRegistry.SUGAR_RUSH.get());
    }

    /**
     * Mirrors the player's alexscaves visual effects onto the dummy: effects the player lost are
     * removed, and the rest are re-applied when the amplifier changed or the mirrored duration runs low.
     */
    private static void mirrorVisualEffects(Player player, Mob dummy) {
        if (dummy == null) return;
        // The deep one mage never gets the bubbled effect mirrored.
        boolean mageBubble = ClientMorphData.getType(player.m_20148_()) == MorphType.DEEP_ONE_MAGE;
        for (MobEffect effect : acVisualEffects()) {
            // The deep one mage skips the bubbled effect entirely, so it is neither added nor
            // removed on its dummy.
            if (mageBubble && effect == ACEffectRegistry.BUBBLED.get()) continue;
            MobEffectInstance on = player.m_21124_(effect);
            MobEffectInstance mirrored = dummy.m_21124_(effect);
            if (on == null) {
                // Drop a lingering effect so the dummy doesn't carry it after the player loses it.
                if (mirrored != null) dummy.m_6234_(effect);
                continue;
            }
            // Skip while the level is unchanged and the mirrored duration has not run low.
            if (mirrored != null && mirrored.m_19564_() == on.m_19564_() && mirrored.m_19557_() >= 40) {
                continue;
            }
            // Re-applied for at least 100 ticks, so a short effect does not need refreshing every
            // few ticks. It is still removed as soon as the player loses it. Particles and icon
            // are hidden; the ambient flag is copied.
            dummy.m_147215_(new MobEffectInstance(effect, Math.max(on.m_19557_(), 100), on.m_19564_(), on.m_19571_(), false, false), null);
        }
    }

    /** Snaps the dummy's head and body yaw to the player's head yaw. */
    private static void updateBodyYaw(Player player, Mob dummy) {
        // Previous values are stored first so interpolation between frames starts from the old
        // yaw.
        dummy.f_20886_ = dummy.f_20885_;
        dummy.f_20884_ = dummy.f_20883_;
        float yaw = player.f_20885_;
        dummy.f_20885_ = yaw;
        dummy.f_20883_ = yaw;
        dummy.m_146922_(yaw);
    }
    /**
     * NaN means nothing has been sent yet, which forces a send on the first morphed tick.
     */
    private static float sentHeadYaw = Float.NaN;
    private static float sentBodyYaw = Float.NaN;
    private static final float MORPH_YAW_SEND_EPSILON = 0.2F;

    /** Sends the morphed player's head and body yaw to the server when either changed noticeably. */
    private static void sendMorphYaw(Player self) {
        if (!ClientMorphData.isMorphed(self.m_20148_())) {
            // Reset on unmorph so the next morph sends its yaw at once.
            sentHeadYaw = Float.NaN;
            sentBodyYaw = Float.NaN;
            return;
        }
        float head = self.f_20885_;
        float body = self.f_20883_;
        // Sends only when head or body moved by 0.2 or more since the last message.
        if (!Float.isNaN(sentHeadYaw) && Mth.m_14145_(sentHeadYaw, head) < MORPH_YAW_SEND_EPSILON
                && Mth.m_14145_(sentBodyYaw, body) < MORPH_YAW_SEND_EPSILON) {
            return;
        }
        sentHeadYaw = head;
        sentBodyYaw = body;
        MorphNetwork.CHANNEL.sendToServer(new MorphYawMessage(head, body));
    }

    /** A particle tracked together with its local offset and last position. */
    private static final class Drool {
        final Particle particle;
        final Vec3 localOffset;
        Vec3 lastPos;
        Drool(Particle particle, Vec3 localOffset, Vec3 lastPos) {
            this.particle = particle;
            this.localOffset = localOffset;
            this.lastPos = lastPos;
        }
    }
    private static final Map<UUID, List<Drool>> DROOL = new ConcurrentHashMap<>();

    /** Player id -> current tick of the leap crouch animation. */
    private static final Map<UUID, Integer> LEAP_CROUCH_TICK = new ConcurrentHashMap<>();
    private static final int VALLUMRAPTOR_WAKE_TURN_TICKS = 10;
    private static final float VALLUMRAPTOR_WAKE_TURN_RATE = 18f;

    /**
     * Advances the leap crouch by one tick. While charging, the crouch rises to tick 7 and holds there;
     * once released, it jumps to the mirrored point of the prepare-jump animation and plays to its end.
     */
    private static void advanceLeapCrouch(UUID id, boolean charging) {
        int crouchDuration = ForsakenEntity.ANIMATION_PREPARE_JUMP.getDuration();
        int crouchTick = LEAP_CROUCH_TICK.getOrDefault(id, 0);
        if (charging) {
            // Coming back from the release phase: convert to the mirrored rising position first.
            if (crouchTick > LEAP_CROUCH_HOLD_FRAME) crouchTick = Mth.m_14045_(crouchDuration - crouchTick, 0, LEAP_CROUCH_HOLD_FRAME);
            crouchTick = Math.min(crouchTick + 1, LEAP_CROUCH_HOLD_FRAME);
            ClientMorphData.setChargeCrouch(id, crouchTick);
        } else if (crouchTick > 0) {
            // Released: jump to the mirrored position (at least tick 10), then keep playing.
            if (crouchTick <= LEAP_CROUCH_HOLD_FRAME) {
                // With a duration of 20, a release at tick 4 jumps to 16 and plays 17 to 19 before
                // resetting. With a short duration the jump never goes below tick 10.
                crouchTick = Math.max(LEAP_CROUCH_EXIT_START, crouchDuration - crouchTick);
            } else {
                crouchTick++;
            }
            // Reaching the full duration ends the animation and reports -1.
            if (crouchTick >= crouchDuration) {
                crouchTick = 0;
                ClientMorphData.setChargeCrouch(id, -1);
            } else {
                ClientMorphData.setChargeCrouch(id, crouchTick);
            }
        } else {
            ClientMorphData.setChargeCrouch(id, -1);
        }
        // Finished or idle entries are removed, so the map holds only players mid-crouch.
        if (crouchTick > 0) LEAP_CROUCH_TICK.put(id, crouchTick);
        else LEAP_CROUCH_TICK.remove(id);
    }

    /**
     * While the local forsaken is acting, its body turns toward the head by at most 30 degrees per
     * tick; the dummy's head may then turn up to 75 degrees from the body.
     */
    private static void updateForsakenBodyYaw(Player player, Mob dummy, UUID id) {
        // Only the local player's body yaw is turned here, and only while the forsaken is acting.
        // Other players keep their own body yaw.
        if (player == Minecraft.m_91087_().f_91074_ && ClientMorphData.isForsakenActing(id)) {
            player.f_20883_ = Mth.m_14148_(player.f_20883_, player.f_20885_, FORSAKEN_ACTING_TURN_RATE);
        }
        updateFreeHeadYaw(player, dummy, FORSAKEN_MAX_HEAD_YAW);
    }

    /**
     * Copies the player's body yaw to the dummy and keeps its head within maxHeadYaw of the body,
     * for both the previous and the current value.
     */
    private static void updateFreeHeadYaw(Player player, Mob dummy, float maxHeadYaw) {
        dummy.f_20884_ = player.f_20884_;
        // Copy the player's body yaw and keep the head within maxHeadYaw of it.
        dummy.f_20883_ = player.f_20883_;
        dummy.m_146922_(player.f_20883_);
        dummy.f_20886_ = Mth.m_14094_(player.f_20886_, player.f_20884_, maxHeadYaw);
        dummy.f_20885_ = Mth.m_14094_(player.f_20885_, player.f_20883_, maxHeadYaw);
    }

    private static void spawnDrool(Level level, Player player, ForsakenEntity dummy) {
        RandomSource rand = player.m_217043_();
        // Random point on either side of the mouth. The offset is stored body-aligned and
        // re-rotated by the current body yaw every frame in updateDroolBlob.
        Vec3 localOffset = new Vec3(rand.m_188499_() ? 0.30 : -0.30, 0.0, rand.m_188501_() * 0.7 - 0.2);
        Vec3 mouth = forsakenMouthPoint(player.m_20148_(), localOffset);
        if (mouth == null) return;
        Minecraft mc = Minecraft.m_91087_();
        // This is a squared distance: blobs are only spawned within 32 blocks of the camera.
        if (mc.f_91063_.m_109153_().m_90583_().m_82557_(player.m_20182_()) > 1024.0) return;
        // World position via the body yaw (the Forsaken mesh faces -Z).
        Vec3 off = mouth.m_82524_((float) (Math.PI - dummy.f_20883_ * 0.017453292F));
        double x = player.m_20185_() + off.f_82479_;
        double y = player.m_20186_() + off.f_82480_;
        double z = player.m_20189_() + off.f_82481_;
        Particle p = mc.f_91061_.m_107370_(ACParticleRegistry.FORSAKEN_SPIT.get(),
                x, y, z, -1.0, 0.0, 0.0);
        // Creating the particle can return null; only created particles are tracked.
        if (p != null) {
            DROOL.computeIfAbsent(player.m_20148_(), k -> new ArrayList<>())
                    .add(new Drool(p, localOffset, new Vec3(x, y, z)));
        }
    }

    private static void updateMorphDrool(Level level) {
        // Drop per-player entries of anyone no longer in the matching morph.
        FORSAKEN_HEAD_POSE.keySet().removeIf(id -> !ClientMorphData.isForsaken(id));
        LEAP_CROUCH_TICK.keySet().removeIf(id -> !ClientMorphData.isForsaken(id));
        MORPH_YAW_DRAWN.keySet().removeIf(id -> !ClientMorphData.isMorphed(id));
        VALLUMRAPTOR_WAKE_TURN.keySet().removeIf(id -> !ClientMorphData.isMorphed(id));
        // Re-anchor each live drool blob to the mouth along the current body yaw, and
        // drop it once its morph ends.
        java.util.Iterator<Map.Entry<UUID, List<Drool>>> casters = DROOL.entrySet().iterator();
        while (casters.hasNext()) {
            Map.Entry<UUID, List<Drool>> e = casters.next();
            Player player = level.m_46003_(e.getKey());
            // A player missing from this level counts as not Forsaken, so their blobs are dropped.
            boolean forsaken = player != null && ClientMorphData.isForsaken(e.getKey());
            ForsakenEntity dummy = ClientMorphData.peekForsaken(e.getKey());
            e.getValue().removeIf(drool -> !updateDroolBlob(player, forsaken, dummy, drool));
            // Empty lists are removed so the map only holds casters with live blobs.
            if (e.getValue().isEmpty()) casters.remove();
        }
    }

    /**
     * Re-anchor one drool blob to the caster's live mouth and decide whether it
     * stays tracked. Returns {@code true} to keep the blob, {@code false} to drop it
     * (particle dead, player gone, morph ended, or the blob moved on its own).
     */
    private static boolean updateDroolBlob(Player player, boolean forsaken, ForsakenEntity dummy, Drool drool) {
        if (!drool.particle.m_107276_() || player == null || !forsaken) return false;
        AABB box = drool.particle.m_107277_();
        // Horizontal centre and bottom of the particle box, which is the point set by the last
        // move.
        Vec3 driftBase = new Vec3((box.f_82288_ + box.f_82291_) / 2.0, box.f_82289_, (box.f_82290_ + box.f_82293_) / 2.0);
        // Once the particle has moved away from where it was last pinned, let it go.
        if (driftBase.m_82557_(drool.lastPos) > 1.0E-6) return false;
        Vec3 mouth = forsakenMouthPoint(player.m_20148_(), drool.localOffset);
        // With no dummy or no mouth point the blob is kept but not moved. lastPos stays the same,
        // so it still passes the drift check next frame.
        if (dummy == null || mouth == null) return true;
        Vec3 off = mouth.m_82524_((float) (Math.PI - dummy.f_20883_ * 0.017453292F));
        double x = player.m_20185_() + off.f_82479_;
        double y = player.m_20186_() + off.f_82480_;
        double z = player.m_20189_() + off.f_82481_;
        drool.particle.m_107264_(x, y, z);
        // The drift check on the next frame compares against this pinned position.
        drool.lastPos = new Vec3(x, y, z);
        return true;
    }

    /**
     * Darkness FX around a Forsaken dummy: randomly either underzealot magic
     * drawn toward the dummy or a vanilla particle.
     */
    private static void spawnDarknessParticles(Level level, ForsakenEntity dummy) {
        if (level.f_46441_.m_188499_()) {
            // The last three arguments pass the dummy's eye position instead of a speed; that is
            // the point the magic is drawn toward.
            level.m_7106_(ACParticleRegistry.UNDERZEALOT_MAGIC.get(),
                    dummy.m_20208_(1.0D), dummy.m_20187_(), dummy.m_20262_(1.0D),
                    dummy.m_20185_(), dummy.m_20188_(), dummy.m_20189_());
        } else {
            level.m_7106_(ParticleTypes.f_123762_,
                    dummy.m_20208_(1.0D), dummy.m_20187_(), dummy.m_20262_(1.0D),
                    0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Block-breaking particles of the block at the player's feet (or just below
     * them) burst around the player's body.
     */
    private static void spawnTunnelParticles(Level level, Player player) {
        BlockPos blockPos = player.m_20183_();
        BlockState state = level.m_8055_(blockPos);
        // Falls back to the block 0.2 below the bottom of the player's box when the block at the
        // feet position isn't solid.
        if (!state.m_280296_()) {
            blockPos = BlockPos.m_274561_(
                    player.m_20185_(),
                    player.m_20191_().f_82289_ - 0.2D,
                    player.m_20189_());
            state = level.m_8055_(blockPos);
        }
        if (!state.m_280296_()) return;
        for (int i = 0; i < 3; i++) {
            level.m_6493_(
                    new BlockParticleOption(ParticleTypes.f_123794_, state),
                    true,
                    player.m_20208_(0.8D),
                    player.m_20186_(),
                    player.m_20262_(0.8D),
                    level.f_46441_.m_188501_() - 0.5F,
                    level.f_46441_.m_188501_() + 0.5F,
                    level.f_46441_.m_188501_() - 0.5F);
        }
    }

    // Burrow FX: block-breaking particles of the block just under the dummy's feet.
    private static void spawnBurrowParticles(Level level, Mob dummy) {
        BlockPos blockPos = BlockPos.m_274561_(
                dummy.m_20185_(),
                dummy.m_20186_() - 0.2D,
                dummy.m_20189_());
        BlockState state = level.m_8055_(blockPos);
        if (!state.m_280296_()) return;
        for (int i = 0; i < 3; i++) {
            level.m_6493_(
                    new BlockParticleOption(ParticleTypes.f_123794_, state),
                    true,
                    dummy.m_20208_(0.8D),
                    dummy.m_20186_(),
                    dummy.m_20262_(0.8D),
                    level.f_46441_.m_188501_() - 0.5F,
                    level.f_46441_.m_188501_() + 0.5F,
                    level.f_46441_.m_188501_() - 0.5F);
        }
    }

    // Corrodent dig FX: a looping dig sound while digging, and a burst on each
    // dig state transition.
    private static final Map<UUID, Boolean> CORRODENT_WAS_DIGGING = new ConcurrentHashMap<>();
    private static final Map<UUID, com.github.alexmodguy.alexscaves.client.sound.CorrodentSound> CORRODENT_DIG_LOOPS =
            new ConcurrentHashMap<>();

    private static void updateCorrodentDigEffects(Minecraft mc, Level level, Player player,
                                                  CorrodentEntity dummy, UUID playerId, boolean digging) {
        // put returns the previous state. The first tick for a player has none, so it never
        // bursts.
        Boolean was = CORRODENT_WAS_DIGGING.put(playerId, digging);
        // Burst only when digging starts or stops.
        if (was != null && was != digging && dummy != null) {
            spawnCorrodentDigBurst(level, player, dummy);
        }
        com.github.alexmodguy.alexscaves.client.sound.CorrodentSound loop = CORRODENT_DIG_LOOPS.get(playerId);
        if (digging && dummy != null) {
            // A new loop is started when none exists, when the old one has stopped, or when it
            // follows a different dummy instance.
            if (loop == null || loop.m_7801_() || !loop.isSameEntity(dummy)) {
                loop = new com.github.alexmodguy.alexscaves.client.sound.CorrodentSound(dummy);
                CORRODENT_DIG_LOOPS.put(playerId, loop);
                mc.m_91106_().m_120367_(loop);
            }
        } else if (loop != null) {
            mc.m_91106_().m_120399_(loop);
            CORRODENT_DIG_LOOPS.remove(playerId);
        }
    }

    private static void sweepCorrodentDigEffects(Minecraft mc) {
        Iterator<Map.Entry<UUID, com.github.alexmodguy.alexscaves.client.sound.CorrodentSound>> it =
                CORRODENT_DIG_LOOPS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, com.github.alexmodguy.alexscaves.client.sound.CorrodentSound> e = it.next();
            if (ClientMorphData.getType(e.getKey()) != MorphType.CORRODENT
                    || !ClientMorphData.isCorrodentDigging(e.getKey())) {
                mc.m_91106_().m_120399_(e.getValue());
                it.remove();
            }
        }
        // Dig state is dropped only when the morph type changes, so start/stop bursts keep working
        // across separate dig sessions.
        CORRODENT_WAS_DIGGING.keySet().removeIf(id -> ClientMorphData.getType(id) != MorphType.CORRODENT);
    }

    // Gum Worm dig loop sound, keyed by player.
    private static final Map<UUID, com.github.alexmodguy.alexscaves.client.sound.GumWormSound> GUM_WORM_DIG_LOOPS =
            new ConcurrentHashMap<>();

    private static void updateGumWormDigEffects(Minecraft mc, com.github.alexmodguy.alexscaves.server.entity.living.GumWormEntity dummy,
                                                UUID playerId) {
        com.github.alexmodguy.alexscaves.client.sound.GumWormSound loop = GUM_WORM_DIG_LOOPS.get(playerId);
        // A missing dummy never stops the loop here; only sweepGumWormDigEffects stops it, when
        // the morph type changes.
        if (dummy != null) {
            if (loop == null || loop.m_7801_() || !loop.isSameEntity(dummy)) {
                loop = new com.github.alexmodguy.alexscaves.client.sound.GumWormSound(dummy);
                GUM_WORM_DIG_LOOPS.put(playerId, loop);
                mc.m_91106_().m_120367_(loop);
            }
        }
    }

    private static void sweepGumWormDigEffects(Minecraft mc) {
        Iterator<Map.Entry<UUID, com.github.alexmodguy.alexscaves.client.sound.GumWormSound>> it =
                GUM_WORM_DIG_LOOPS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, com.github.alexmodguy.alexscaves.client.sound.GumWormSound> e = it.next();
            // Stops and forgets loops of players whose morph is no longer Gum Worm.
            if (ClientMorphData.getType(e.getKey()) != MorphType.GUM_WORM) {
                mc.m_91106_().m_120399_(e.getValue());
                it.remove();
            }
        }
    }

    // Dust at the surface above a burrowing Gum Worm player: first scan up from below the
    // feet through solid blocks, then scan down from above to the nearest solid surface,
    // and spawn dust only if that surface lies less than 4 blocks below the body top.
    private static void spawnGumWormDust(Level level, Player player) {
        BlockPos.MutableBlockPos below = new BlockPos.MutableBlockPos(
                player.m_146903_(), player.m_146904_() - 1, player.m_146907_());
        // Bounded by the build height so the scan always ends.
        while (below.m_123342_() < level.m_151558_() && level.m_8055_(below).m_60828_(level, below)) {
            below.m_122184_(0, 1, 0);
        }
        double skyUp = below.m_123342_();
        double bodyTop = player.m_20227_(1.0D);
        below.m_122169_(Math.round(player.m_20185_()),
                Math.max(skyUp, bodyTop) + 2, Math.round(player.m_20189_()));
        while (below.m_123342_() > level.m_141937_() && !level.m_8055_(below).m_60828_(level, below)) {
            below.m_122184_(0, -1, 0);
        }
        double dustY = 1 + below.m_123342_();
        // Example: with the body top at 70.8 and the nearest solid block at y=68, dustY is 69, 1.8
        // below the top, so dust spawns. A surface at or above the body top, or 4 or more below
        // it, spawns nothing.
        if (dustY < bodyTop && bodyTop - dustY < 4.0D) {
            BlockPos blockPos = BlockPos.m_274561_(player.m_20185_(), dustY - 1, player.m_20189_());
            BlockState state = level.m_8055_(blockPos);
            // Air yields no dust.
            if (!state.m_60795_()) {
                double underY = dustY;
                level.m_6493_(
                        new BlockParticleOption(ACParticleRegistry.BIG_BLOCK_DUST.get(), state),
                        true,
                        player.m_20208_(0.8D),
                        underY + level.f_46441_.m_188501_(),
                        player.m_20262_(0.8D),
                        (level.f_46441_.m_188501_() - 0.5F) * 0.2F,
                        (level.f_46441_.m_188501_() - 0.5F) * 0.2F,
                        (level.f_46441_.m_188501_() - 0.5F) * 0.2F);
            }
        }
    }

    // Sweetish Fish: while carried in a bucket, first person is switched to third person
    // back; the first-person camera is restored once no longer bucketed.
    private static CameraType fishBucketPrevCamera = null;

    private static void tickSweetishFishBucketCamera(Minecraft mc) {
        Player self = mc.f_91074_;
        boolean bucketed = self != null && ClientMorphData.isCarriedInBucket(self.m_20148_());
        if (bucketed) {
            if (mc.f_91066_.m_92176_() == CameraType.FIRST_PERSON) {
                // Only first person is remembered, and only once per bucket stay, so a camera
                // already in third person is never changed or restored.
                if (fishBucketPrevCamera == null) fishBucketPrevCamera = CameraType.FIRST_PERSON;
                mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
            }
        } else if (fishBucketPrevCamera != null) {
            mc.f_91066_.m_92157_(fishBucketPrevCamera);
            fishBucketPrevCamera = null;
        }
    }

    // Licowitch eat key and cast-floating state.
    private static boolean licowitchEatHoldSeen = false;
    private static final double LICOWITCH_FLIGHT_HEIGHT = 2.0D;
    private static final double LICOWITCH_FLIGHT_DRIFT = 4.0D;
    private static int licowitchUseHeldTicks = 0;

    private static void tickLicowitchEatAndFlight(Player self, boolean selfLicowitch) {
        Minecraft mc = Minecraft.m_91087_();
        if (selfLicowitch && self != null && mc.f_91074_ == self) {
            UUID id = self.m_20148_();
            boolean eating = ClientMorphData.licowitchEatTick(id) >= 0;
            boolean held = MorphKeybinds.LICOWITCH_EAT.m_90857_();
            boolean pressed = false;
            // Drains every queued click this tick so a backlog of presses cannot fire again on
            // later ticks.
            while (MorphKeybinds.LICOWITCH_EAT.m_90859_()) {
                pressed = true;
            }
            // Start eating on a press, or every 20 ticks of holding while not at full health.
            if (!eating && (pressed || held && licowitchUseHeldTicks > 0 && licowitchUseHeldTicks % 20 == 0
                    && self.m_21223_() < self.m_21233_())) {
                MorphNetwork.CHANNEL.sendToServer(new LicowitchCastRequestMessage(3));
            }
            // Releasing the key after holding it during eating sends the release request.
            if (eating) {
                if (held) {
                    licowitchEatHoldSeen = true;
                } else if (licowitchEatHoldSeen) {
                    MorphNetwork.CHANNEL.sendToServer(new LicowitchCastRequestMessage(5));
                    licowitchEatHoldSeen = false;
                }
            } else {
                licowitchEatHoldSeen = false;
            }
            licowitchUseHeldTicks = held ? licowitchUseHeldTicks + 1 : 0;
            if (ClientMorphData.isLicowitchCastFloating(id)) {
                // Hover toward a height above the ground found within 6 blocks below,
                // drifting slowly backwards from the look direction.
                double vy = 0.0;
                BlockHitResult ground = self.m_9236_().m_45547_(new ClipContext(self.m_20182_(),
                        self.m_20182_().m_82520_(0.0, -6.0, 0.0),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, self));
                if (ground.m_6662_() == HitResult.Type.BLOCK) {
                    // Closes a quarter of the gap to 2 blocks above the ground each tick, clamped
                    // to [-0.05, 0.3]. Standing on the ground gives a gap of 2, so 0.5, clamped to
                    // 0.3. At 1 block up the gap is 1, giving 0.25. Above 2.2 blocks it bottoms
                    // out at -0.05, a slow sink.
                    vy = Mth.m_14008_((ground.m_82450_().f_82480_ + LICOWITCH_FLIGHT_HEIGHT - self.m_20186_()) * 0.25,
                            -0.05, 0.3);
                }
                Vec3 look = self.m_20154_();
                Vec3 back = new Vec3(look.f_82479_, 0.0, look.f_82481_);
                // Looking straight up or down leaves no horizontal part, so the drift becomes zero
                // instead of normalizing a near-zero vector. Otherwise the speed is 1/9 of a block
                // against the look direction.
                back = back.m_82556_() < 0.0001 ? Vec3.f_82478_ : back.m_82541_().m_82490_(-0.1111111111111111);
                self.m_20334_(back.f_82479_, vy, back.f_82481_);
                self.f_19789_ = 0.0F;
            }
            // Returning here skips the resets below, which run only on ticks when the local player
            // is not a Licowitch.
            return;
        }
        licowitchUseHeldTicks = 0;
        licowitchEatHoldSeen = false;
    }

    // Per-caster invisible Licowitch added to the client world at the player's position;
    // possessed mobs around the caster are pointed at it as their possessor.
    private static final class LicowitchPossession {
        /**
         * Integer.MIN_VALUE marks "no anchor".
         */
        int anchorId = Integer.MIN_VALUE;
        final Set<Integer> thrallIds = new HashSet<>();
    }
    private static final Map<UUID, LicowitchPossession> LICOWITCH_POSSESSION_ANCHORS =
            new ConcurrentHashMap<>();

    private static void updateLicowitchPossessionAnchor(Level level, Player player, UUID caster) {
        if (!(level instanceof ClientLevel clientLevel)) return;
        LicowitchPossession record = LICOWITCH_POSSESSION_ANCHORS.get(caster);
        int playerId = player.m_19879_();
        // Thralls are mobs possessed by the player, or ones already claimed for this anchor.
        Set<Integer> claimed = record == null ? Collections.emptySet() : record.thrallIds;
        List<Mob> thralls = level.m_6443_(Mob.class,
                player.m_20191_().m_82400_(64.0),
                mob -> mob.m_6084_()
                        && mob instanceof PossessedByLicowitch pl
                        && (pl.getPossessedByLicowitchId() == playerId || claimed.contains(mob.m_19879_())));
        Entity anchor = record != null && record.anchorId != Integer.MIN_VALUE
                ? level.m_6815_(record.anchorId) : null;
        if (thralls.isEmpty()) {
            if (anchor != null && record != null) {
                clientLevel.m_171642_(record.anchorId, Entity.RemovalReason.DISCARDED);
                // The record and its thrallIds are kept, so mobs claimed earlier still match if
                // the anchor has to be created again.
                record.anchorId = Integer.MIN_VALUE;
            }
            return;
        }
        if (record == null) {
            record = new LicowitchPossession();
            LICOWITCH_POSSESSION_ANCHORS.put(caster, record);
        }
        // Create the anchor if it is missing or not a Licowitch.
        if (!(anchor instanceof LicowitchEntity)) {
            anchor = createLicowitchPossessionAnchor(clientLevel, player);
            // When creation fails, the thralls are left unchanged this tick and creation is
            // retried next tick.
            if (anchor == null) return;
            record.anchorId = anchor.m_19879_();
        }
        // Keep the anchor on the player with a zero-size box.
        anchor.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        anchor.m_146867_();
        // The box is zero-sized, with every corner at the player's position.
        anchor.m_20011_(new AABB(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                player.m_20185_(), player.m_20186_(), player.m_20189_()));
        for (Mob thrall : thralls) {
            record.thrallIds.add(thrall.m_19879_());
            ((PossessedByLicowitch) thrall).setPossessedByLicowitchId(anchor.m_19879_());
        }
    }

    /** An invisible, silent, no-AI, invulnerable Licowitch added to the client world at the
     *  player's position, or {@code null} if it couldn't be created. */
    private static LicowitchEntity createLicowitchPossessionAnchor(ClientLevel level, Player player) {
        LicowitchEntity anchor;
        try {
            // Any failure, including a Throwable, leaves the anchor uncreated.
            anchor = ACEntityRegistry.LICOWITCH.get().m_20615_(level);
        } catch (Throwable t) {
            return null;
        }
        if (anchor == null) return null;
        // The id is set before the add below, which registers the entity under that id for later
        // lookups.
        anchor.m_20234_(nextMorphCloudAnchorId());
        anchor.m_6842_(true);
        anchor.m_21557_(true);
        anchor.m_20225_(true);
        anchor.m_20242_(true);
        anchor.m_20331_(true);
        anchor.f_19794_ = true;
        // Position at the player before adding it to the level.
        anchor.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        anchor.m_146867_();
        level.m_104627_(anchor.m_19879_(), anchor);
        return anchor;
    }

    /** Drop possession anchors for casters that are gone or no longer Licowitch. */
    private static void sweepLicowitchPossessionAnchors(Level level) {
        Iterator<Map.Entry<UUID, LicowitchPossession>> it = LICOWITCH_POSSESSION_ANCHORS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, LicowitchPossession> e = it.next();
            Player owner = level.m_46003_(e.getKey());
            // Keep the anchor for the whole morph while the caster is in this level.
            if (owner != null && ClientMorphData.getType(e.getKey()) == MorphType.LICOWITCH) continue;
            int id = e.getValue().anchorId;
            // The anchor is removed only if its id still resolves to a Licowitch, so an id now
            // held by some other entity is left alone. Outside a ClientLevel the entry is dropped
            // without removing anything.
            if (id != Integer.MIN_VALUE && level.m_6815_(id) instanceof LicowitchEntity
                    && level instanceof ClientLevel cl) {
                cl.m_171642_(id, Entity.RemovalReason.DISCARDED);
            }
            it.remove();
        }
    }


    private static void spawnLicowitchParticles(Level level, Player player, UUID id) {
        int eatTick = ClientMorphData.licowitchEatTick(id);
        // Only eat ticks 12, 16, ..., 88 pass this check, which gives 20 bursts of two particles
        // each and one sound per burst.
        if (eatTick > 10 && eatTick < 90 && eatTick % 4 == 0) {
            ItemStack candyCane = new ItemStack(ACBlockRegistry.CANDY_CANE.get());
            for (int n = 0; n < 2; ++n) {
                Vec3 vel = new Vec3((level.f_46441_.m_188501_() - 0.5) * 0.1,
                        level.f_46441_.m_188500_() * 0.1 + 0.1, 0.0)
                        .m_82496_(-player.m_146909_() * ((float) Math.PI / 180))
                        .m_82524_(-player.m_146908_() * ((float) Math.PI / 180));
                Vec3 pos = new Vec3((level.f_46441_.m_188501_() - 0.5) * 0.3,
                        -level.f_46441_.m_188500_() * 0.6 - 0.3, 0.6)
                        .m_82496_(-player.m_146909_() * ((float) Math.PI / 180))
                        .m_82524_(-player.m_146908_() * ((float) Math.PI / 180))
                        .m_82520_(player.m_20185_(), player.m_20188_(), player.m_20189_());
                level.m_7106_(new ItemParticleOption(ParticleTypes.f_123752_, candyCane),
                        pos.f_82479_, pos.f_82480_, pos.f_82481_,
                        vel.f_82479_, vel.f_82480_ + 0.05, vel.f_82481_);
            }
            level.m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    candyCane.m_41720_().m_6061_(), SoundSource.HOSTILE,
                    0.5f + 0.5f * level.f_46441_.m_188503_(2),
                    (level.f_46441_.m_188501_() - level.f_46441_.m_188501_()) * 0.2f + 1.0f, false);
        }
        if (ClientMorphData.isLicowitchTeleporting(id)) {
            level.m_7106_(ACParticleRegistry.PURPLE_WITCH_MAGIC.get(),
                    player.m_20185_() + level.f_46441_.m_188583_() * 0.5,
                    player.m_20186_() + level.f_46441_.m_188501_() * 2.0f,
                    player.m_20189_() + level.f_46441_.m_188583_() * 0.5,
                    0.0, 0.0, 0.0);
        } else if (level.f_46441_.m_188501_() < 0.003f) {
            int count = 2 + level.f_46441_.m_188503_(2);
            for (int n = 0; n < count; ++n) {
                level.m_7106_(ACParticleRegistry.WITCH_COOKIE.get(),
                        player.m_20185_() + level.f_46441_.m_188583_() * 0.13,
                        player.m_20227_(0.5) + level.f_46441_.m_188583_() * 0.13,
                        player.m_20189_() + level.f_46441_.m_188583_() * 0.13,
                        0.0, 0.0, 0.0);
            }
        }
    }

    private static void positionCorrodentTailHitbox(Player player, CorrodentEntity dummy) {
        List<MorphTailEntity> tails = player.m_9236_().m_45976_(MorphTailEntity.class,
                player.m_20191_().m_82400_(6.0));
        for (MorphTailEntity tail : tails) {
            // Tails of other players within the search box are skipped. A tail whose owner UUID is
            // null never matches.
            if (!player.m_20148_().equals(tail.getOwnerUUID())) continue;
            tail.followOwner(player,
                    dummy.getTrailTransformation(5, 0, 1.0f),
                    dummy.getTrailTransformation(5, 1, 1.0f));
        }
    }

    private static void positionMagnetronPartHitboxes(Player player, MagnetronEntity dummy) {
        // When the dummy is not working as a multipart entity, the parts are left where they are.
        if (!dummy.isFunctionallyMultipart()) {
            return;
        }
        List<MorphMagnetronPartEntity> parts = player.m_9236_().m_45976_(MorphMagnetronPartEntity.class,
                player.m_20191_().m_82400_(16.0));
        for (MorphMagnetronPartEntity part : parts) {
            // This is a reference comparison, so only parts whose owner is this exact player
            // object are moved. Parts of other nearby players are left alone.
            if (part.getOwner() != player) continue;
            int idx = part.getPartIndex();
            // Index 10 has no slot in allParts and follows the dummy's own position. This check
            // comes before the bounds check, so it still works when 10 is past the end of the
            // array.
            if (idx == MorphMagnetronPartEntity.CORE_INDEX) {
                part.m_6034_(dummy.m_20185_(), dummy.m_20186_(), dummy.m_20189_());
                continue;
            }
            // Indices outside the dummy's part array are skipped instead of throwing.
            if (idx < 0 || idx >= dummy.allParts.length) continue;
            MagnetronPartEntity dummyPart = dummy.allParts[idx];
            part.m_6034_(dummyPart.m_20185_(), dummyPart.m_20186_(), dummyPart.m_20189_());
        }
    }

    private static void positionTremorzillaPartHitboxes(Player player, TremorzillaEntity dummy) {
        // The array order is the index contract: part index 0 follows tailPart1 and index 4
        // follows tailPart5. Reordering it swaps which hitbox tracks which segment.
        var parts = new TremorzillaPartEntity[]{
                dummy.tailPart1, dummy.tailPart2, dummy.tailPart3, dummy.tailPart4, dummy.tailPart5};
        List<MorphTremorzillaPartEntity> ours = player.m_9236_().m_45976_(MorphTremorzillaPartEntity.class,
                player.m_20191_().m_82400_(32.0));
        for (MorphTremorzillaPartEntity part : ours) {
            if (part.getOwner() != player) continue;
            int idx = part.getPartIndex();
            // Out-of-range part indices are ignored, and the search box limits which parts are
            // found. A part farther from the player than that box is not moved this tick.
            if (idx < 0 || idx >= parts.length) continue;
            var dummyPart = parts[idx];
            part.m_6034_(dummyPart.m_20185_(), dummyPart.m_20186_(), dummyPart.m_20189_());
        }
    }

    private static void positionHullbreakerPartHitboxes(Player player, HullbreakerEntity dummy) {
        // Index 0 is the head and 1 to 4 are the tail parts. The order must match the part
        // indices.
        var parts = new HullbreakerPartEntity[]{
                dummy.headPart, dummy.tail1Part, dummy.tail2Part, dummy.tail3Part, dummy.tail4Part};
        List<MorphHullbreakerPartEntity> ours = player.m_9236_().m_45976_(MorphHullbreakerPartEntity.class,
                player.m_20191_().m_82400_(32.0));
        for (MorphHullbreakerPartEntity part : ours) {
            if (part.getOwner() != player) continue;
            int idx = part.getPartIndex();
            if (idx < 0 || idx >= parts.length) continue;
            var dummyPart = parts[idx];
            part.m_6034_(dummyPart.m_20185_(), dummyPart.m_20186_(), dummyPart.m_20189_());
        }
    }

    private static void positionGossamerWormPartHitboxes(Player player, GossamerWormEntity dummy) {
        var parts = new GossamerWormPartEntity[]{
                dummy.tail1Part, dummy.tail2Part, dummy.tail3Part, dummy.tail4Part, dummy.tail5Part};
        List<MorphGossamerWormPartEntity> ours = player.m_9236_().m_45976_(MorphGossamerWormPartEntity.class,
                player.m_20191_().m_82400_(32.0));
        for (MorphGossamerWormPartEntity part : ours) {
            if (part.getOwner() != player) continue;
            int idx = part.getPartIndex();
            if (idx < 0 || idx >= parts.length) continue;
            var dummyPart = parts[idx];
            part.m_6034_(dummyPart.m_20185_(), dummyPart.m_20186_(), dummyPart.m_20189_());
        }
    }

    private static void zeroMovementInput(Input input) {
        input.f_108567_ = 0.0f;
        input.f_108566_ = 0.0f;
        input.f_108568_ = false;
        input.f_108569_ = false;
        input.f_108570_ = false;
        input.f_108571_ = false;
        input.f_108572_ = false;
    }

    private static void positionSauropodPartHitboxes(Player player, SauropodBaseEntity dummy) {
        // Index mapping: 0 to 2 are the neck parts, 3 is the head, and 4 to 6 are the tail parts.
        // Part indices must keep this order.
        var allParts = new SauropodPartEntity[]{
                dummy.neckPart1, dummy.neckPart2, dummy.neckPart3,
                dummy.headPart, dummy.tailPart1, dummy.tailPart2, dummy.tailPart3};
        List<MorphSauropodPartEntity> ours = player.m_9236_().m_45976_(MorphSauropodPartEntity.class,
                player.m_20191_().m_82400_(32.0));
        for (MorphSauropodPartEntity part : ours) {
            if (part.getOwner() != player) continue;
            int idx = part.getPartIndex();
            if (idx < 0 || idx >= allParts.length) continue;
            var dummyPart = allParts[idx];
            part.m_6034_(dummyPart.m_20185_(), dummyPart.m_20186_(), dummyPart.m_20189_());
        }
    }

    private static void spawnAtlatitanHappiness(Level level, Player player, AtlatitanEntity dummy, UUID id) {
        if (!ClientMorphData.isAtlatitanRideable(id)) {
            return;
        }
        if (level.f_46441_.m_188503_(2) != 0) {
            return;
        }
        var random = level.f_46441_;
        float scale = dummy.m_6134_();
        Vec3 part = dummy.headPart.m_20182_()
                .m_82520_((random.m_188501_() - 0.5F) * 2.0F * scale,
                        random.m_188501_() * 2.0F * scale,
                        (random.m_188501_() - 0.5F) * 2.0F * scale)
                .m_82549_(player.m_20184_());
        level.m_7106_(ACParticleRegistry.HAPPINESS.get(),
                part.f_82479_, part.f_82480_, part.f_82481_,
                (random.m_188501_() - 0.5) * 0.1,
                (random.m_188501_() - 0.5) * 0.1,
                (random.m_188501_() - 0.5) * 0.1);
    }

    /**
     * This map holds the last head block seen for each player, so the break effect plays once per
     * block and not on every tick.
     */
    private static final Map<UUID, BlockPos> CORRODENT_DIG_LAST_BLOCK = new ConcurrentHashMap<>();

    private static final double CLOUD_START_ABOVE = 4.0;
    private static final double CLOUD_END_ABOVE = 0.25;
    private static final int CLOUD_HOVER_TICKS = 60;
    private static final int NPC_CLOUD_HOVER_TICKS = 250;
    private static final int CLOUD_DESCENT_TICKS = 40;
    private static final int CLOUD_TENDRIL_LATCH_WINDOW = 60;

    private static void playCorrodentDigBlockBreak(Level level, Player player, UUID id, boolean digging) {
        if (!digging) {
            // Forgetting the block when digging stops means that digging again in the same block
            // plays the effect once more.
            CORRODENT_DIG_LAST_BLOCK.remove(id);
            return;
        }
        BlockPos head = BlockPos.m_274446_(player.m_146892_());
        // Only the first tick in each new head block goes on. When there is no entry yet, get
        // gives null, equals returns false, and the first tick proceeds.
        if (head.equals(CORRODENT_DIG_LAST_BLOCK.get(id))) {
            return;
        }
        // The position is recorded before the block checks. An air, shapeless or undiggable block
        // is therefore not looked at again until the head moves to another block.
        CORRODENT_DIG_LAST_BLOCK.put(id, head);

        BlockState state = level.m_8055_(head);
        if (state.m_60795_() || state.m_60812_(level, head).m_83281_()
                || !CorrodentAbilities.canDigThrough(state)) {
            return;
        }
        level.m_142052_(head, state);
    }

    private static void spawnCorrodentDigParticles(Level level, Player player, CorrodentEntity dummy) {
        RandomSource r = level.f_46441_;
        BlockPos.MutableBlockPos probe = player.m_20183_().m_122032_();
        // The upward walk stops at the level's upper limit, so a solid column cannot loop forever.
        while (probe.m_123342_() < level.m_151558_()
                && level.m_8055_(probe).m_60828_(level, probe)) {
            probe.m_122184_(0, 1, 0);
        }
        double blockY = probe.m_123342_();
        // The block checked is the one below the column top found above, at the player's x and z.
        BlockState surface = level.m_8055_(BlockPos.m_274561_(
                player.m_20185_(), blockY, player.m_20189_()).m_7495_());
        if (surface.m_280296_()) {
            float yRad = -dummy.f_20883_ * ((float) Math.PI / 180);
            Vec3 front = new Vec3(0.0, 0.0, 0.7).m_82524_(yRad)
                    .m_82520_(player.m_20185_(), blockY, player.m_20189_());
            level.m_6493_(new BlockParticleOption(ParticleTypes.f_123794_, surface), true,
                    front.f_82479_, front.f_82480_, front.f_82481_,
                    r.m_188501_() - 0.5F, r.m_188501_() + 0.5F, r.m_188501_() - 0.5F);
            int trail = 4 + r.m_188503_(4);
            for (int i = 0; i < trail; i++) {
                // The sideways spread grows more slowly than the index, alternating sides between
                // even and odd i. For example, i = 4 gives 4^0.75 ≈ 2.83, which is ≈ 0.57 to one
                // side and 1.2 behind the front point.
                float spread = (float) Math.pow(i, 0.75);
                // Each step back is 0.3, so the seventh particle sits 2.1 behind the front point.
                // The same offset is also added to the velocity, so the particles drift away along
                // the trail.
                Vec3 offset = new Vec3((i % 2 == 0 ? -spread : spread) * 0.2F, 0.0, -0.3F * i)
                        .m_82524_(yRad);
                level.m_6493_(new BlockParticleOption(ParticleTypes.f_123794_, surface), true,
                        front.f_82479_ + offset.f_82479_, front.f_82480_ + offset.f_82480_,
                        front.f_82481_ + offset.f_82481_,
                        (r.m_188501_() - 0.5F) * 0.2F + offset.f_82479_,
                        (r.m_188501_() - 0.5F) * 0.2F + offset.f_82480_,
                        (r.m_188501_() - 0.5F) * 0.2F + offset.f_82481_);
            }
        }
        BlockState back = level.m_8055_(player.m_20183_());
        if (back.m_280296_()) {
            int backCount = 2 + r.m_188503_(2);
            for (int i = 0; i < backCount; i++) {
                level.m_6493_(new BlockParticleOption(ParticleTypes.f_123794_, back), true,
                        player.m_20208_(0.8), player.m_20187_(), player.m_20262_(0.8),
                        (r.m_188501_() - 0.5F) * 0.2F, (r.m_188501_() - 0.5F) * 0.2F,
                        (r.m_188501_() - 0.5F) * 0.2F);
            }
        }
    }

    private static void spawnCorrodentDigBurst(Level level, Player player, CorrodentEntity dummy) {
        RandomSource r = level.f_46441_;
        // amount is a float so that i / amount below is float division; with an int it would be 0
        // for every i and all particles would share one angle. With 24 particles, i = 6 gives 6 /
        // 24 * 360 = 90 degrees past the body angle, so the particles are spread evenly around the
        // body.
        float amount = (20 + r.m_188503_(12));
        for (int i = 0; i < amount; i++) {
            double xa = (r.m_188501_() - 0.5F) * 0.7D;
            double ya = r.m_188501_() * 0.7D + 0.8D;
            double za = (r.m_188501_() - 0.5F) * 0.7D;
            float angle = (0.017453292F * (dummy.f_20883_ + i / amount * 360F));
            double xo = Mth.m_14031_((float) (Math.PI + angle));
            double zo = Mth.m_14089_(angle);
            BlockPos groundPos = BlockPos.m_274446_(ACMath.getGroundBelowPosition(level, new Vec3(
                    Mth.m_14107_(player.m_20185_() + xo), Mth.m_14107_(player.m_20186_() + 1.2) + 2,
                    Mth.m_14107_(player.m_20189_() + zo))));
            BlockState state = level.m_8055_(groundPos);
            if (state.m_280296_()) {
                level.m_6493_(new BlockParticleOption(ParticleTypes.f_123794_, state), true,
                        player.m_20185_() + xo, groundPos.m_123342_() + 1.2, player.m_20189_() + zo,
                        xa, ya, za);
            }
        }
    }
    private static final class SacrificeCloud {
        final List<Particle> particles = new ArrayList<>();
        final Level level;
        Particle cloud;
        Vec3 pos;
        int age;
        /**
         * This field stays at Integer.MIN_VALUE until it is assigned.
         */
        int anchorId = Integer.MIN_VALUE;
        /**
         * Each cloud has its own copy of this value, starting from CLOUD_HOVER_TICKS.
         */
        int hoverTicks = CLOUD_HOVER_TICKS;

        SacrificeCloud(Level level, Vec3 pos) {
            this.level = level;
            this.pos = pos;
        }
    }

    private static final Map<UUID, SacrificeCloud> SACRIFICE_CLOUDS = new ConcurrentHashMap<>();
    private static Field cloudSpawnedExtrasField;
    private static boolean cloudFieldResolved;
    private static Field cloudSizeField;
    private static boolean cloudSizeFieldResolved;

    private static final int PICKUP_HOLD_START = 10;
    private static final int PICKUP_HOLD_END = 38;
    private static final int MORPH_CLOUD_TICKS = 70;
    private static final float MORPH_CLOUD_SCALE = 1.3f;
    private static final double MORPH_CLOUD_HEIGHT = 1.0;

    // Holds the ritual victim still just above the player's head.
    private static void pinHeldVictim(Level level, Player player, UUID id) {
        int victimId = ClientMorphData.getRitualVictim(id);
        // A negative id means there is no victim.
        if (victimId < 0) {
            return;
        }
        Entity victim = level.m_6815_(victimId);
        // The victim may not be present in this client's level, and then nothing is moved.
        if (victim == null) {
            return;
        }
        // Never move a player.
        if (victim instanceof Player) {
            return;
        }
        // Place the victim over the player, previous position included, with no motion.
        double held = player.m_20206_() + 0.15;
        victim.m_6034_(player.m_20185_(), player.m_20186_() + held, player.m_20189_());
        victim.f_19790_ = player.f_19790_;
        victim.f_19791_ = player.f_19791_ + held;
        victim.f_19792_ = player.f_19792_;
        victim.m_20256_(Vec3.f_82478_);
        // Force the captured mob into its held pose.
        if (victim instanceof Mob mob) {
            ClientMorphData.forceCapturedPose(mob);
        }
    }

    // Every 10 ticks, sends magic particles from both hands of the morph toward the victim.
    private static void spawnPrayerMagic(Level level, Player player, Mob dummy, UUID id) {
        if (player.f_19797_ % 10 != 0) {
            return;
        }
        int victimId = ClientMorphData.getRitualVictim(id);
        if (victimId < 0) {
            return;
        }
        Entity victim = level.m_6815_(victimId);
        if (victim == null) {
            return;
        }
        Vec3 eye = dummy.m_146892_();
        float rot = (float) (-dummy.f_20883_ * (Math.PI / 180D));
        // The hands are 0.8 to each side of the eye point, rotated by the body angle so they turn
        // with the morph.
        Vec3 leftHand = eye.m_82549_(new Vec3(0.8, 0.0, 0.0).m_82524_(rot));
        Vec3 rightHand = eye.m_82549_(new Vec3(-0.8, 0.0, 0.0).m_82524_(rot));
        // The target is the victim's mid-height. Both calls below pass this same point as their
        // last three arguments.
        Vec3 target = victim.m_20182_().m_82520_(0.0, victim.m_20206_() * 0.5, 0.0);
        level.m_7106_(ACParticleRegistry.UNDERZEALOT_MAGIC.get(),
                leftHand.f_82479_, leftHand.f_82480_, leftHand.f_82481_,
                target.f_82479_, target.f_82480_, target.f_82481_);
        level.m_7106_(ACParticleRegistry.UNDERZEALOT_MAGIC.get(),
                rightHand.f_82479_, rightHand.f_82480_, rightHand.f_82481_,
                target.f_82479_, target.f_82480_, target.f_82481_);
    }


    /**
     * The first pass spawns or moves clouds and the second sweeps them. The sweep keeps an entry
     * only under the same three conditions the first pass checks. If the two drift apart, a cloud
     * is torn down the tick after it spawns.
     */
    private static void updateSacrificeClouds(Level level) {

        for (UUID id : ClientMorphData.morphedPlayers()) {
            if (ClientMorphData.getRitualPose(id) != 3) continue;
            int victimId = ClientMorphData.getRitualVictim(id);
            Entity victim = victimId < 0 ? null : level.m_6815_(victimId);
            if (victim == null) continue;
            SacrificeCloud ensemble = SACRIFICE_CLOUDS.get(id);
            if (ensemble == null) {
                SacrificeCloud spawned = spawnSacrificeCloud(level, victim);
                if (victim instanceof Player victimPlayer && victimPlayer.m_20148_().equals(id)) spawned.hoverTicks = 250;
                SACRIFICE_CLOUDS.put(id, spawned);
            } else if (ensemble.level == level) {
                // The position is rebuilt every tick from the victim, so the cloud follows it
                // while the height eases down.
                ensemble.pos = new Vec3(victim.m_20185_(), victim.m_20186_() + cloudAbove(ensemble.age, ensemble.hoverTicks), victim.m_20189_());
                for (Particle p : ensemble.particles) p.m_107264_(ensemble.pos.f_82479_, ensemble.pos.f_82480_, ensemble.pos.f_82481_);
                ensemble.age++;
                // The anchor is kept on the victim so the tendrils aimed at the anchor's id stay
                // on the player.
                if (ensemble.anchorId != Integer.MIN_VALUE) {
                    Entity anchor = level.m_6815_(ensemble.anchorId);
                    if (anchor != null) {
                        anchor.m_6034_(victim.m_20185_(), victim.m_20186_(), victim.m_20189_());
                        anchor.m_146867_();
                    }
                }
            }
        }

        Iterator<Map.Entry<UUID, SacrificeCloud>> it = SACRIFICE_CLOUDS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, SacrificeCloud> entry = it.next();
            SacrificeCloud ensemble = entry.getValue();
            // Entries made in another level are dropped outright, without the disappear sound or
            // killing their particles.
            if (ensemble.level != level) {
                it.remove();
                continue;
            }
            UUID holder = entry.getKey();
            int victimId = ClientMorphData.getRitualVictim(holder);
            if (ClientMorphData.getRitualPose(holder) == 3 && victimId >= 0 && level.m_6815_(victimId) != null) continue;
            if (ensemble.cloud != null && ensemble.cloud.m_107276_())
                level.m_7785_(ensemble.pos.f_82479_, ensemble.pos.f_82480_, ensemble.pos.f_82481_, ACSoundRegistry.DARK_CLOUD_DISAPPEAR.get(), SoundSource.BLOCKS, 2.0F, 1.0F, false);
            for (Particle p : ensemble.particles) if (p.m_107276_()) p.m_107274_();
            if (ensemble.anchorId != Integer.MIN_VALUE && level instanceof ClientLevel clientLevel && clientLevel.m_6815_(ensemble.anchorId) != null)
                clientLevel.m_171642_(ensemble.anchorId, Entity.RemovalReason.DISCARDED);
            it.remove();
        }
    }
    /**
     * Holds at 4.0 blocks until hoverTicks, then cosine-eases to 0.25 over 40 ticks. With
     * hoverTicks 60 and age 80, t is 0.5, eased is 0.5 and the height is 4 - 0.5 * 3.75 = 2.125.
     * From age 100 on it stays 0.25.
     */
    private static double cloudAbove(int age, int hoverTicks) {
        if (age <= hoverTicks) return CLOUD_START_ABOVE;
        double t = Math.min(1.0, (age - hoverTicks) / 40.0);
        double eased = 0.5 - 0.5 * Math.cos(t * Math.PI);
        return CLOUD_START_ABOVE - eased * (CLOUD_START_ABOVE - CLOUD_END_ABOVE);
    }
    private static SacrificeCloud spawnSacrificeCloud(Level level, Entity victim) {
        double x = victim.m_20185_();
        double y = victim.m_20186_() + CLOUD_START_ABOVE;
        double z = victim.m_20189_();
        SacrificeCloud ensemble = new SacrificeCloud(level, new Vec3(x, y, z));
        ParticleEngine engine = Minecraft.m_91087_().f_91061_;
        int targetId = victim.m_19879_();
        // For a player victim, the cloud and tendrils target an anchor entity's id when one can be
        // made. Otherwise they target the victim directly.
        if (victim instanceof Player && level instanceof ClientLevel clientLevel) {
            int anchorId = createCloudAnchor(clientLevel, victim.m_20185_(), victim.m_20186_(), victim.m_20189_());
            if (anchorId != Integer.MIN_VALUE) {
                ensemble.anchorId = anchorId;
                targetId = anchorId;
            }
        }
        // 5 to 8 tendrils. The same count goes to the cloud and sets the tendril loop below.
        int tendrils = 5 + level.f_46441_.m_188503_(4);
        Particle cloud = engine.m_107370_(ACParticleRegistry.VOID_BEING_CLOUD.get(), x, y, z, 1.0, targetId, tendrils);
        if (cloud == null) return ensemble;
        ensemble.cloud = cloud;
        ensemble.particles.add(cloud);
        // Eyes and tendrils are only spawned here when the cloud's own extras could be switched off.
        if (!suppressCloudExtras(cloud)) return ensemble;
        level.m_7785_(x, y, z, ACSoundRegistry.DARK_CLOUD_APPEAR.get(), SoundSource.BLOCKS, 2.0F, 1.0F, false);
        int circleOffset = level.f_46441_.m_188503_(360);
        int eyes = 3 + level.f_46441_.m_188503_(2);
        for (int j = 0; j < eyes; ++j) {
            // The eye radius runs from 1.1 to 2.64, because (0.5 to 1.2) is multiplied by 2.2.
            Vec3 spread = new Vec3((0.5F + level.f_46441_.m_188501_() * 0.7F) * 2.0F * 1.1F, 0.0, 0.0).m_82524_((float) (circleOffset + (float) j / eyes * 180.0F * 0.017453292519943295));
            Particle eye = engine.m_107370_(ACParticleRegistry.VOID_BEING_EYE.get(), x, y, z, spread.f_82479_, spread.f_82481_, 0.0);
            if (eye != null) ensemble.particles.add(eye);
        }
        for (int j = 0; j < tendrils; ++j) {
            // Integer division staggers the latch times. With 5 tendrils they are 12, 24, ... 60.
            // With 8 they are 7, 14, ... 56.
            int latchBy = CLOUD_TENDRIL_LATCH_WINDOW / tendrils * (j + 1);
            Particle tendril = engine.m_107370_(ACParticleRegistry.VOID_BEING_TENDRIL.get(), x, y, z, targetId, latchBy, 0.0);
            if (tendril != null) ensemble.particles.add(tendril);
        }
        return ensemble;
    }
    /**
     * The field lookup runs once whether or not it succeeds, so the warning is logged at most
     * once. This returns true only when the flag was actually set.
     */
    private static boolean suppressCloudExtras(Particle cloud) {
        if (!cloudFieldResolved) {
            cloudFieldResolved = true;
            try {
                cloudSpawnedExtrasField = VoidBeingCloudParticle.class.getDeclaredField("spawnedExtras");
                cloudSpawnedExtrasField.setAccessible(true);
            } catch (Throwable t) {
                AlexsCavesMorph.LOGGER.warn("Could not access the void cloud's spawnedExtras; its eyes/tendrils will be untracked.", t);
            }
        }
        if (cloudSpawnedExtrasField == null || !(cloud instanceof VoidBeingCloudParticle)) return false;
        try {
            cloudSpawnedExtrasField.setBoolean(cloud, true);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
    /**
     * Same one-time lookup as suppressCloudExtras. Any failure leaves the cloud at its current
     * size. The factor multiplies the current size, so calling this twice compounds.
     */
    private static void scaleCloud(Particle cloud, float factor) {
        if (!cloudSizeFieldResolved) {
            cloudSizeFieldResolved = true;
            try {
                cloudSizeField = VoidBeingCloudParticle.class.getDeclaredField("size");
                cloudSizeField.setAccessible(true);
            } catch (Throwable t) {
                AlexsCavesMorph.LOGGER.warn("Could not access the void cloud's size; morph cloud won't be enlarged.", t);
            }
        }
        if (cloudSizeField == null || !(cloud instanceof VoidBeingCloudParticle)) return;
        try {
            cloudSizeField.setFloat(cloud, cloudSizeField.getFloat(cloud) * factor);
        } catch (Throwable ignored) {
        }
    }
    private static void spawnSmashDebris(Level level, Player player, ForsakenEntity dummy) {
        // The smash point is 3.5 blocks ahead of the player, turned by the dummy's body yaw.
        Vec3 smashPos = player.m_20182_().m_82549_(new Vec3(0.0, 0.0, 3.5).m_82524_((float) (-Math.toRadians(dummy.f_20883_))));
        float radius = 1.4F;
        // 20 to 31 particles. The count is a float, so i / particleCount below divides as floats
        // and the particles spread evenly around 360 degrees.
        float particleCount = 20 + level.f_46441_.m_188503_(12);
        for (int i = 0; i < particleCount; ++i) {
            double motionX = (level.f_46441_.m_188501_() - 0.5F) * 0.7;
            double motionY = level.f_46441_.m_188501_() * 0.7 + 1.7999999523162842;
            double motionZ = (level.f_46441_.m_188501_() - 0.5F) * 0.7;
            float angle = 0.017453292F * (dummy.f_20883_ + i / particleCount * 360.0F);
            double extraX = radius * Mth.m_14031_((float) (Math.PI + angle));
            double extraY = 1.2000000476837158;
            double extraZ = radius * Mth.m_14089_(angle);
            // The ground search starts from floored coordinates 2 blocks above the raised particle
            // height.
            BlockPos ground = BlockPos.m_274446_(ACMath.getGroundBelowPosition(level, new Vec3(Mth.m_14107_(smashPos.f_82479_ + extraX), Mth.m_14107_(smashPos.f_82480_ + extraY) + 2, Mth.m_14107_(smashPos.f_82481_ + extraZ))));
            BlockState groundState = level.m_8055_(ground);
            if (groundState.m_280296_()) level.m_6493_(new BlockParticleOption(ParticleTypes.f_123794_, groundState), true, smashPos.f_82479_ + extraX, ground.m_123342_() + extraY, smashPos.f_82481_ + extraZ, motionX, motionY, motionZ);
        }
    }
    private static void spawnSonarWave(Level level, Player player, ForsakenEntity dummy, boolean blast) {
        double x = player.m_20185_();
        double y = player.m_20188_();
        double z = player.m_20189_();
        // Without a mouth point the wave starts at the player's eye height.
        Vec3 mouth = forsakenMouthPoint(player.m_20148_(), Vec3.f_82478_);
        if (mouth != null) {
            Vec3 translate = mouth.m_82524_((float) (Math.PI - dummy.f_20883_ * 0.017453292F));
            x = player.m_20185_() + translate.f_82479_;
            y = player.m_20186_() + translate.f_82480_;
            z = player.m_20189_() + translate.f_82481_;
        }
        if (blast) level.m_6485_(ACParticleRegistry.FORSAKEN_SONAR_LARGE.get(), true, x, y, z, -1.0, 90.0, 0.0);
        else level.m_6485_(ACParticleRegistry.FORSAKEN_SONAR.get(), true, x, y, z, -1.0, -player.m_146909_(), player.m_6080_());
    }
    /**
     * The grabbed entity is only pulled between pickup ticks 10 and 38 inclusive, and the local
     * player is never moved. Each call covers a third of the remaining distance, so it eases in: 3
     * blocks away becomes 2 blocks.
     */
    private static void pinGrabbedMob(Level level, Player player, UUID id) {
        int grabbedId = ClientMorphData.getGrabbedId(id);
        if (grabbedId < 0) return;
        // pickup[0] equal to 1 selects the left hand, and pickup[1] is the pickup tick.
        int[] pickup = ClientMorphData.getPickupState(id);
        if (pickup == null) return;
        int tick = pickup[1];
        if (tick < PICKUP_HOLD_START || tick > PICKUP_HOLD_END) return;
        Entity grabbed = level.m_6815_(grabbedId);
        if (grabbed == null || grabbed == Minecraft.m_91087_().f_91074_) return;
        boolean left = pickup[0] == 1;
        Vec3 hand = pickupHand(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_6080_(), left, tick);
        Vec3 pos = grabbed.m_20182_();
        Vec3 step = hand.m_82546_(pos).m_82490_(0.33);
        grabbed.m_6034_(pos.f_82479_ + step.f_82479_, pos.f_82480_ + step.f_82480_, pos.f_82481_ + step.f_82481_);
    }
    /**
     * The hand offset changes with the tick phase. side mirrors the x offset between hands, and
     * the offset is then turned by the negated yaw in radians.
     */
    private static Vec3 pickupHand(double baseX, double baseY, double baseZ, float yawDeg, boolean left, int tick) {
        float side = left ? 1.0F : -1.0F;
        Vec3 hand;
        if (tick <= 10) hand = new Vec3(0.0, 0.0, 4.0);
        else if (tick <= 15) hand = new Vec3(0.0, 1.0, 3.7);
        else if (tick <= 25) hand = new Vec3(side * 2.75, 4.65, 1.9);
        else hand = new Vec3(side * 1.2, 3.15, 2.4);
        hand = hand.m_82524_(-yawDeg * 0.017453292F);
        return new Vec3(baseX + hand.f_82479_, baseY + hand.f_82480_, baseZ + hand.f_82481_);
    }

    /**
     * Anchor ids start at -100000 and only decrease.
     */
    private static int morphCloudAnchorId = -100000;

    private static final class MorphCloud {
        final int anchorId;
        final Vec3 pos;
        final List<Particle> particles = new ArrayList<>();
        Particle cloud;
        int ticksLeft;
        /**
         * The summon effect waits until shouldRenderMorph reports true, then plays once.
         */
        boolean summonEffectPending = true;

        MorphCloud(int anchorId, Vec3 pos, int ticksLeft) {
            this.anchorId = anchorId;
            this.pos = pos;
            this.ticksLeft = ticksLeft;
        }
    }

    private static final Map<UUID, MorphCloud> MORPH_CLOUDS = new ConcurrentHashMap<>();
    private static final float CLOSED_EYE_OVERLAY_Z = 500.0F;

    /**
     * Any earlier cloud for this player is ended first, so a repeat call replaces the cloud rather
     * than stacking another.
     */
    public static void spawnMorphCloud(UUID playerId) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) return;
        Player player = level.m_46003_(playerId);
        if (player == null) return;
        removeMorphCloud(level, playerId);

        ClientMorphData.delayMorphReveal(playerId);
        double x = player.m_20185_();
        double y = player.m_20186_() + MORPH_CLOUD_HEIGHT;
        double z = player.m_20189_();
        int id = createCloudAnchor(level, x, y, z);
        if (id == Integer.MIN_VALUE) return;

        // The cloud lasts 70 updates unless its anchor disappears first.
        MorphCloud ensemble = new MorphCloud(id, new Vec3(x, y, z), MORPH_CLOUD_TICKS);
        ParticleEngine engine = mc.f_91061_;

        int tendrils = 5 + level.f_46441_.m_188503_(4);
        Particle cloud = engine.m_107370_(ACParticleRegistry.VOID_BEING_CLOUD.get(), x, y, z, 1.0, id, tendrils);
        // Without a cloud the anchor is discarded at once, so no invisible entity is left behind.
        if (cloud == null) {
            level.m_171642_(id, Entity.RemovalReason.DISCARDED);
            return;
        }
        scaleCloud(cloud, MORPH_CLOUD_SCALE);
        ensemble.cloud = cloud;
        ensemble.particles.add(cloud);

        // Morph clouds get tendrils only, never eyes.
        if (suppressCloudExtras(cloud)) {
            level.m_7785_(x, y, z, ACSoundRegistry.DARK_CLOUD_APPEAR.get(), SoundSource.BLOCKS, 2.0F, 1.0F, false);
            for (int j = 0; j < tendrils; ++j) {
                int latchBy = CLOUD_TENDRIL_LATCH_WINDOW / tendrils * (j + 1);
                Particle tendril = engine.m_107370_(ACParticleRegistry.VOID_BEING_TENDRIL.get(), x, y, z, id, latchBy, 0.0);
                if (tendril != null) ensemble.particles.add(tendril);
            }
        }

        MORPH_CLOUDS.put(playerId, ensemble);
    }

    // Client-only anchor entities take negative ids so they never clash with server entity ids.
    private static synchronized int nextMorphCloudAnchorId() {
        return morphCloudAnchorId--;
    }

    /**
     * Returns Integer.MIN_VALUE when the entity can't be made. The same id is set on the entity
     * and used to add it, so lookups by anchorId find it.
     */
    private static int createCloudAnchor(ClientLevel level, double x, double y, double z) {
        VesperEntity anchor;
        try {
            anchor = ACEntityRegistry.VESPER.get().m_20615_(level);
        } catch (Throwable t) {
            return Integer.MIN_VALUE;
        }
        if (anchor == null) return Integer.MIN_VALUE;
        int id = nextMorphCloudAnchorId();
        anchor.m_20234_(id);
        anchor.m_6842_(true);
        anchor.m_21557_(true);
        anchor.m_20225_(true);
        anchor.m_20242_(true);
        anchor.m_20331_(true);
        anchor.f_19794_ = true;
        anchor.m_6034_(x, y, z);
        anchor.m_146867_();
        level.m_104627_(id, anchor);
        return id;
    }

    private static void playMorphSummonEffect(ClientLevel level, Player player) {
        level.m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ACSoundRegistry.UNDERZEALOT_TRANSFORMATION.get(), SoundSource.BLOCKS, 4.0F, 1.0F, false);
        int puffs = 14 + level.f_46441_.m_188503_(8);
        double width = player.m_20205_() * 1.6;
        double height = player.m_20206_();
        for (int i = 0; i < puffs; ++i) {
            level.m_7106_(ACParticleRegistry.UNDERZEALOT_EXPLOSION.get(),
                    player.m_20185_() + (level.f_46441_.m_188500_() - 0.5) * width,
                    player.m_20186_() + level.f_46441_.m_188500_() * height,
                    player.m_20189_() + (level.f_46441_.m_188500_() - 0.5) * width, 0.0, 0.0, 0.0);
        }
    }

    private static void updateMorphClouds(Level level) {
        if (MORPH_CLOUDS.isEmpty() || !(level instanceof ClientLevel clientLevel)) return;
        Iterator<Map.Entry<UUID, MorphCloud>> it = MORPH_CLOUDS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, MorphCloud> entry = it.next();
            UUID playerId = entry.getKey();
            MorphCloud ensemble = entry.getValue();
            if (ensemble.summonEffectPending && ClientMorphData.shouldRenderMorph(playerId)) {
                Player player = clientLevel.m_46003_(playerId);
                if (player != null) playMorphSummonEffect(clientLevel, player);
                ensemble.summonEffectPending = false;
            }
            Entity anchor = clientLevel.m_6815_(ensemble.anchorId);
            // The countdown only decrements while the anchor exists, because of short-circuit
            // evaluation. A missing anchor ends the cloud immediately.
            if (anchor == null || --ensemble.ticksLeft <= 0) {
                endMorphCloud(clientLevel, ensemble);
                it.remove();
            }
        }
    }

    private static void endMorphCloud(ClientLevel level, MorphCloud ensemble) {
        // The disappear sound plays only if the cloud particle is still alive, and the anchor is
        // discarded only if it is still present.
        if (ensemble.cloud != null && ensemble.cloud.m_107276_())
            level.m_7785_(ensemble.pos.f_82479_, ensemble.pos.f_82480_, ensemble.pos.f_82481_,
                    ACSoundRegistry.DARK_CLOUD_DISAPPEAR.get(), SoundSource.BLOCKS, 2.0F, 1.0F, false);
        for (Particle p : ensemble.particles) if (p.m_107276_()) p.m_107274_();
        if (level.m_6815_(ensemble.anchorId) != null)
            level.m_171642_(ensemble.anchorId, Entity.RemovalReason.DISCARDED);
    }

    /**
     * Does nothing when the player has no morph cloud.
     */
    private static void removeMorphCloud(ClientLevel level, UUID playerId) {
        MorphCloud existing = MORPH_CLOUDS.remove(playerId);
        if (existing != null) endMorphCloud(level, existing);
    }


    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Every static field and map here outlives a connection, so all of it is reset on logout
        // to keep state from leaking into the next world.
        ClientMorphData.clear();
        ClientPossession.clear();
        MorphHighlights.clear();
        MORPH_CLOUDS.clear();
        sentHeadYaw = Float.NaN;
        sentBodyYaw = Float.NaN;
        MORPH_YAW_DRAWN.clear();
        DROOL.clear();
        CORRODENT_DIG_LOOPS.clear();
        CORRODENT_WAS_DIGGING.clear();
        corrodentDigPhase = WDIG_OFF;
        corrodentDigTimer = 0;
        corrodentDigSafePos = null;
        GUM_WORM_DIG_LOOPS.clear();
        gumWormDigPhase = WDIG_OFF;
        gumWormDigTimer = 0;
        gumWormDigSafePos = null;
        gumWormLeapPhase = WLEAP_OFF;
        gumWormLeapTicks = 0;
        Minecraft.m_91087_().f_90980_ = true;
    }

    // Draws the possession overlay before the vanilla HUD.
    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Pre event) {
        ClientPossession.renderOverlay(event.getGuiGraphics(), event.getPartialTick());
    }

    // Blacks out the screen while a Mine Guardian morph has its eye closed.
    @SubscribeEvent
    public static void onRenderClosedEye(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && ClientMorphData.getType(mc.f_91074_.m_20148_()) == MorphType.MINE_GUARDIAN &&
                ClientMorphData.isMineGuardianEyeClosed(mc.f_91074_.m_20148_())) {
            GuiGraphics graphics = event.getGuiGraphics();
            graphics.m_280168_().m_85836_();
            // The 500 depth offset lifts the black fill above earlier HUD drawing. The push before
            // it and the pop below must stay paired.
            graphics.m_280168_().m_252880_(0, 0, CLOSED_EYE_OVERLAY_Z);
            // 0xFF000000 is opaque black in ARGB, so nothing underneath shows through.
            graphics.m_280509_(0, 0, graphics.m_280182_(), graphics.m_280206_(), 0xFF000000);
            graphics.m_280262_();
            graphics.m_280168_().m_85849_();
        }
    }

    // HUD elements hidden while possessed.
    private static final Set<ResourceLocation> POSSESSED_HIDDEN_OVERLAYS = Set.of(
            VanillaGuiOverlay.CROSSHAIR.id(),
            VanillaGuiOverlay.PLAYER_HEALTH.id(),
            VanillaGuiOverlay.FOOD_LEVEL.id(),
            VanillaGuiOverlay.ARMOR_LEVEL.id(),
            VanillaGuiOverlay.AIR_LEVEL.id(),
            VanillaGuiOverlay.MOUNT_HEALTH.id(),
            VanillaGuiOverlay.EXPERIENCE_BAR.id(),
            VanillaGuiOverlay.JUMP_BAR.id(),
            VanillaGuiOverlay.HOTBAR.id(),
            VanillaGuiOverlay.ITEM_NAME.id());

    // Offsets of the health percentage label from the heart row.
    private static final int HEALTH_PERCENT_GAP = 4;
    private static final int HEALTH_PERCENT_DROP = 1;
    private static final int CANDICORN_JUMP_FULL_TICKS = 10;

    // Hides the player's own overlays while possessed.
    @SubscribeEvent
    public static void onGuiOverlay(RenderGuiOverlayEvent.Pre event) {
        if (ClientPossession.isPossessed() && POSSESSED_HIDDEN_OVERLAYS.contains(event.getOverlay().id())) {
            event.setCanceled(true);
        }
    }

    // Gloomoth and Vesper morphs riding a living entity drop the mount health bar and keep the food bar.
    @SubscribeEvent
    public static void onGuiOverlayCaptured(RenderGuiOverlayEvent.Pre event) {
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null) return;
        MorphType capturedType = ClientMorphData.getType(player.m_20148_());
        if (capturedType != MorphType.GLOOMOTH && capturedType != MorphType.VESPER) return;
        // The vehicle must be a living entity; other vehicles leave both bars untouched.
        if (!(player.m_20202_() instanceof LivingEntity)) return;

        if (event.getOverlay().id().equals(VanillaGuiOverlay.MOUNT_HEALTH.id())) {
            event.setCanceled(true);
        } else if (event.getOverlay().id().equals(VanillaGuiOverlay.FOOD_LEVEL.id()) &&
                mc.f_91065_ instanceof ForgeGui forgeGui && !mc.f_91066_.f_92062_ && forgeGui.shouldDrawSurvivalElements()) {
            event.setCanceled(true);
            // Cancelling and then drawing the food bar directly keeps it on screen while riding a
            // living mount, where the vanilla bar would give way to mount health.
            forgeGui.renderFood(event.getWindow().m_85445_(), event.getWindow().m_85446_(), event.getGuiGraphics());
        }
    }

    // Draws the health percentage beside the hearts of a morphed player; skipped while possessed.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMorphHealthPercent(RenderGuiOverlayEvent.Pre event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.PLAYER_HEALTH.id()) || ClientPossession.isPossessed())
            return;
        Minecraft mc = Minecraft.m_91087_();
        if (!(mc.f_91065_ instanceof ForgeGui forgeGui) || mc.f_91066_.f_92062_ || !forgeGui.shouldDrawSurvivalElements())
            return;
        if (!(mc.m_91288_() instanceof Player player))
            return;
        MorphType type = ClientMorphData.getType(player.m_20148_());
        if (type == null)
            return;

        float maxHealth = player.m_21233_();
        if (maxHealth <= 0F)
            return;
        float fraction = Mth.m_14036_(player.m_21223_() / maxHealth, 0F, 1F);
        // A full bar shows 100; anything else is rounded up and clamped to 1..99, so partial
        // health never reads 0 or 100. For example, 0.2/20 gives 1%, and 19.9/20 gives
        // ceil(99.5)=100, clamped to 99. At 0 health the clamp still yields 1.
        int percent = player.m_21223_() >= maxHealth
                ? 100 : Mth.m_14045_(Mth.m_14167_(fraction * 100F), 1, 99);
        // Half of the 182 px hotbar width, so this is the left edge of the heart row.
        int left = event.getWindow().m_85445_() / 2 - 91;
        int top = event.getWindow().m_85446_() - forgeGui.leftHeight;
        // This gives one heart per 2 max health, capped at 10 to match the single row drawn below,
        // at 8 px per heart. For example, max 30 gives 15, clamped to 10, so the label sits at
        // left+80+4.
        int hearts = Mth.m_14045_(Mth.m_14167_(maxHealth / 2F), 1, 10);
        event.getGuiGraphics().m_280056_(mc.f_91062_, percent + "%",
                left + hearts * 8 + HEALTH_PERCENT_GAP, top + HEALTH_PERCENT_DROP,
                healthPercentColor(fraction), true);
    }

    // Hue runs from red at empty to green at full health.
    private static int healthPercentColor(float fraction) {
        // ORing in 0xFF000000 makes the colour fully opaque. For example, fraction 0.5 gives hue
        // 1/6, halfway between red at 0 and green at 1/3.
        return 0xFF000000 | Mth.m_14169_(fraction / 3F, 0.9F, 1.0F);
    }

    // Aquatic morphs don't show the air bar.
    @SubscribeEvent
    public static void onAquaticAirOverlay(RenderGuiOverlayEvent.Pre event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.AIR_LEVEL.id()))
            return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91288_() instanceof Player player) {
            MorphType type = ClientMorphData.getType(player.m_20148_());
            if (type != null && type.isAquatic()) {
                event.setCanceled(true);
            }
        }
    }

    // Keeps the hearts of a morph with more than 20 max health to a single row.
    @SubscribeEvent
    public static void onMorphHealthOverlay(RenderGuiOverlayEvent.Pre event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.PLAYER_HEALTH.id()) || ClientPossession.isPossessed())
            return;
        Minecraft mc = Minecraft.m_91087_();
        if (!(mc.f_91065_ instanceof ForgeGui forgeGui) || mc.f_91066_.f_92062_ || !forgeGui.shouldDrawSurvivalElements())
            return;
        if (!(mc.m_91288_() instanceof Player player)) return;
        MorphType type = ClientMorphData.getType(player.m_20148_());
        if (type == null) return;
        float healthMaxAttr = (float) player.m_21133_(Attributes.f_22276_);
        if (healthMaxAttr <= 20F) return; // the one row fits, nothing to override
        event.setCanceled(true);
        int width = event.getWindow().m_85445_();
        int height = event.getWindow().m_85446_();
        GuiGraphics graphics = event.getGuiGraphics();
        GuiAccessor gui = (GuiAccessor) forgeGui;
        // The profiler section pushed here is popped at the end of the method; an early return
        // between them would unbalance it.
        mc.m_91307_().m_6180_("health");
        // Blend is enabled only for the heart drawing and disabled again after it.
        RenderSystem.enableBlend();

        int tickCount = gui.acmorph$tickCount();
        int health = Mth.m_14167_(player.m_21223_());
        // The blink is on only while the blink deadline is still ahead and (deadline-tick)/3 is
        // odd, so it toggles every 3 ticks.
        boolean highlight = gui.acmorph$healthBlinkTime() > tickCount
                && (gui.acmorph$healthBlinkTime() - tickCount) / 3L % 2L == 1L;

        // Hurt/heal blink bookkeeping, as the vanilla heart bar keeps it
        if (health < gui.acmorph$lastHealth() && player.f_19802_ > 0) {
            gui.acmorph$setLastHealthTime(Util.m_137550_());
            gui.acmorph$setHealthBlinkTime(tickCount + 20);
        } else if (health > gui.acmorph$lastHealth() && player.f_19802_ > 0) {
            gui.acmorph$setLastHealthTime(Util.m_137550_());
            gui.acmorph$setHealthBlinkTime(tickCount + 10);
        }
        if (Util.m_137550_() - gui.acmorph$lastHealthTime() > 1000L) {
            gui.acmorph$setLastHealth(health);
            gui.acmorph$setDisplayHealth(health);
            gui.acmorph$setLastHealthTime(Util.m_137550_());
        }
        // lastHealth is overwritten every frame, so the comparison above only ever sees the change
        // since the previous frame.
        gui.acmorph$setLastHealth(health);
        int healthLast = gui.acmorph$displayHealth();

        // healthMax is capped at 20, so healthRows is always 1 and rowHeight is
        // max(10-(1-2),3)=11. leftHeight then grows by 11 and shrinks by 1, a net 10, the same as
        // one vanilla row.
        float healthMax = Math.min(Math.max(healthMaxAttr, Math.max(healthLast, health)), 20F);
        // Health above 20 is clipped so no more than 10 hearts are passed to the renderer.
        int shownHealth = Math.min(health, 20);
        int shownLast = Math.min(healthLast, 20);
        int absorb = 0; // absorption is not drawn

        int healthRows = Mth.m_14167_((healthMax + absorb) / 2F / 10F);
        int rowHeight = Math.max(10 - (healthRows - 2), 3);
        // Seeding with the same tick-based value each frame keeps the low-health heart jitter
        // stable within a tick.
        gui.acmorph$random().m_188584_(tickCount * 312871L);

        int left = width / 2 - 91;
        int top = height - forgeGui.leftHeight;
        // Advancing leftHeight is what makes later left-side overlays stack above the hearts.
        // Skipping it would let them overlap.
        forgeGui.leftHeight += healthRows * rowHeight;
        if (rowHeight != 10) forgeGui.leftHeight += 10 - rowHeight;

        int regen = -1;
        if (player.m_21023_(MobEffects.f_19605_))
            regen = tickCount % Mth.m_14167_(healthMax + 5F);

        gui.acmorph$renderHearts(graphics, player, left, top, rowHeight, regen, healthMax, shownHealth, shownLast, absorb, highlight);
        RenderSystem.disableBlend();
        mc.m_91307_().m_7238_();
    }

    private static final ResourceLocation VANILLA_GUI_ICONS = new ResourceLocation("textures/gui/icons.png");

    private static final ResourceLocation DINOSAUR_HUD_OVERLAYS =
            new ResourceLocation("alexscaves", "textures/misc/dinosaur_hud_overlays.png");
    private static final float TREMORZILLA_RIDE_HEAD_PITCH = 0.25F;

    private static Player riddenCandicornMount() {
        Player self = Minecraft.m_91087_().f_91074_;
        return self != null && self.m_146895_() instanceof Player mount &&
                ClientMorphData.getType(mount.m_20148_()) == MorphType.CANDICORN ? mount : null;
    }

    // Jump charge bar in place of the experience bar while riding a Candicorn morph.
    @SubscribeEvent
    public static void onCandicornRideOverlayPre(RenderGuiOverlayEvent.Pre event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.EXPERIENCE_BAR.id()) || riddenCandicornMount() == null)
            return;
        event.setCanceled(true);

        int x = event.getWindow().m_85445_() / 2 - 91;
        // This places the bar at the vanilla experience bar position.
        int y = event.getWindow().m_85446_() - 32 + 3;
        // The charge is the tick count over 10, capped at 1, so 10 or more ticks show a full bar.
        // For example, 5 ticks gives 0.5, which fills 91 px.
        float charge = Math.min(1.0F, candicornRiderJumpTicks / (float) CANDICORN_JUMP_FULL_TICKS);
        event.getGuiGraphics().m_280218_(VANILLA_GUI_ICONS, x, y, 0, 84, 182, 5);
        int filled = (int) (charge * 183.0F);
        // At zero charge only the empty background is drawn.
        if (filled > 0) event.getGuiGraphics().m_280218_(VANILLA_GUI_ICONS, x, y, 0, 89, filled, 5);
    }

    @SubscribeEvent
    public static void onCandicornRideOverlayPost(RenderGuiOverlayEvent.Post event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.CROSSHAIR.id())) return;
        Player mount = riddenCandicornMount();
        if (mount == null) return;

        int screenWidth = event.getWindow().m_85445_();
        int screenHeight = event.getWindow().m_85446_();
        int forgeGuiY = Minecraft.m_91087_().f_91065_ instanceof ForgeGui forgeGui
                ? Math.max(forgeGui.leftHeight, forgeGui.rightHeight) : 0;
        // A floor of 53 keeps the meter above the hotbar area when the Forge heights are small or
        // the gui is not a ForgeGui.
        if (forgeGuiY < 53) forgeGuiY = 53;
        int left = screenWidth / 2 - AlexsCaves.CLIENT_CONFIG.subterranodonIndicatorX.get();
        int top = screenHeight - forgeGuiY - AlexsCaves.CLIENT_CONFIG.subterranodonIndicatorY.get() + 4;
        float progress = ClientMorphData.getCandicornMeter(mount.m_20148_());
        float invProgress = 1F - progress;
        int vOffset = 280;
        int meterHeight = 25;
        // The full lower strip is drawn first, then the upper strip is drawn over it, cut to
        // height*(1-progress). For example, progress 0.4 with height 25 covers floor(15) rows and
        // leaves 10 showing.
        event.getGuiGraphics().m_280398_(DINOSAUR_HUD_OVERLAYS, left, top, 50, 0, vOffset + meterHeight, 43, meterHeight, 128, 512);
        event.getGuiGraphics().m_280398_(DINOSAUR_HUD_OVERLAYS, left, top, 50, 0, vOffset, 43, (int) Math.floor(meterHeight * invProgress), 128, 512);
    }

    private static Player riddenTremorsaurusMount() {
        Player self = Minecraft.m_91087_().f_91074_;
        return self != null && self.m_20202_() instanceof Player mount &&
                ClientMorphData.getType(mount.m_20148_()) == MorphType.TREMORSAURUS ? mount : null;
    }

    @SubscribeEvent
    public static void onTremorsaurusRideOverlayPre(RenderGuiOverlayEvent.Pre event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.EXPERIENCE_BAR.id()) || riddenTremorsaurusMount() == null)
            return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onTremorsaurusRideOverlayPost(RenderGuiOverlayEvent.Post event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.CROSSHAIR.id())) return;
        Player mount = riddenTremorsaurusMount();
        if (mount == null) return;

        int screenWidth = event.getWindow().m_85445_();
        int screenHeight = event.getWindow().m_85446_();
        int forgeGuiY = Minecraft.m_91087_().f_91065_ instanceof ForgeGui forgeGui
                ? Math.max(forgeGui.leftHeight, forgeGui.rightHeight) : 0;
        if (forgeGuiY < 53) forgeGuiY = 53;
        int left = screenWidth / 2 - AlexsCaves.CLIENT_CONFIG.subterranodonIndicatorX.get();
        // The vertical nudge differs per meter (+4, +5, +3, none) because each sprite has a
        // different height.
        int top = screenHeight - forgeGuiY - AlexsCaves.CLIENT_CONFIG.subterranodonIndicatorY.get() + 5;
        float charge = ClientMorphData.getTremorsaurusRideMeter(mount.m_20148_());
        float invProgress = 1F - charge;
        int vOffset = 63;
        int dinoHeight = 31;
        event.getGuiGraphics().m_280398_(DINOSAUR_HUD_OVERLAYS, left, top, 50, 0, vOffset + dinoHeight, 43, dinoHeight, 128, 512);
        event.getGuiGraphics().m_280398_(DINOSAUR_HUD_OVERLAYS, left, top, 50, 0, vOffset, 43, (int) Math.floor(dinoHeight * invProgress), 128, 512);
    }

    @SubscribeEvent
    public static void onSubterranodonRideOverlayPre(RenderGuiOverlayEvent.Pre event) {
        Player self = Minecraft.m_91087_().f_91074_;
        if (event.getOverlay().id().equals(VanillaGuiOverlay.EXPERIENCE_BAR.id()) && self != null &&
                MorphQuery.subterranodonMountOf(self) != null) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onSubterranodonRideOverlayPost(RenderGuiOverlayEvent.Post event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.CROSSHAIR.id())) return;
        Player self = Minecraft.m_91087_().f_91074_;
        Player mount = self == null ? null : MorphQuery.subterranodonMountOf(self);
        ClientMorphData.SubterranodonRide ride = mount == null ?
                null : ClientMorphData.getSubterranodonRide(mount.m_20148_());
        // With no mount or no ride record, nothing is drawn.
        if (ride == null) return;

        int screenWidth = event.getWindow().m_85445_();
        int screenHeight = event.getWindow().m_85446_();
        int forgeGuiY = Minecraft.m_91087_().f_91065_ instanceof ForgeGui forgeGui
                ? Math.max(forgeGui.leftHeight, forgeGui.rightHeight) : 0;
        // raise the meter while the rider has armor
        if (self.m_21230_() > 0) forgeGuiY += 25;
        if (forgeGuiY < 53) forgeGuiY = 53;
        int left = screenWidth / 2 - AlexsCaves.CLIENT_CONFIG.subterranodonIndicatorX.get();
        int top = screenHeight - forgeGuiY - AlexsCaves.CLIENT_CONFIG.subterranodonIndicatorY.get();
        float invProgress = 1F - ride.meter;
        int vOffset = 0;
        int dinoHeight = 31;
        event.getGuiGraphics().m_280398_(DINOSAUR_HUD_OVERLAYS, left, top, 50, 0, vOffset + dinoHeight, 43, dinoHeight, 128, 512);
        event.getGuiGraphics().m_280398_(DINOSAUR_HUD_OVERLAYS, left, top, 50, 0, vOffset, 43, (int) Math.floor(dinoHeight * invProgress), 128, 512);
    }

    private static Player riddenAtlatitanMount() {
        Player self = Minecraft.m_91087_().f_91074_;
        return self != null && self.m_20202_() instanceof Player mount &&
                ClientMorphData.getType(mount.m_20148_()) == MorphType.ATLATITAN ? mount : null;
    }

    @SubscribeEvent
    public static void onAtlatitanRideOverlayPre(RenderGuiOverlayEvent.Pre event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.EXPERIENCE_BAR.id()) || riddenAtlatitanMount() == null)
            return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onAtlatitanRideOverlayPost(RenderGuiOverlayEvent.Post event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.CROSSHAIR.id())) return;
        Player mount = riddenAtlatitanMount();
        if (mount == null) return;

        int screenWidth = event.getWindow().m_85445_();
        int screenHeight = event.getWindow().m_85446_();
        int forgeGuiY = Minecraft.m_91087_().f_91065_ instanceof ForgeGui forgeGui
                ? Math.max(forgeGui.leftHeight, forgeGui.rightHeight) : 0;
        if (forgeGuiY < 53) forgeGuiY = 53;

        int left = screenWidth / 2 - AlexsCaves.CLIENT_CONFIG.subterranodonIndicatorX.get();
        int top = screenHeight - forgeGuiY - AlexsCaves.CLIENT_CONFIG.subterranodonIndicatorY.get() + 3;
        float charge = ClientMorphData.getAtlatitanMeter(mount.m_20148_());
        float invProgress = 1F - charge;
        int vOffset = 126;
        int dinoHeight = 32;
        event.getGuiGraphics().m_280398_(DINOSAUR_HUD_OVERLAYS, left, top, 50, 0, vOffset + dinoHeight, 43, dinoHeight, 128, 512);
        event.getGuiGraphics().m_280398_(DINOSAUR_HUD_OVERLAYS, left, top, 50, 0, vOffset, 43, (int) Math.floor(dinoHeight * invProgress), 128, 512);
    }

    /**
     * Draws Alex's Caves' kaiju ride indicator on the client when it's the local player
     * riding a morph-tremorzilla.
     */
    @SubscribeEvent
    public static void onTremorzillaRideOverlayPost(RenderGuiOverlayEvent.Post event) {
        // Runs once per frame, only after the crosshair layer, so the indicator draws on top of it
        // and isn't repeated for every other overlay.
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.CROSSHAIR.id()))
            return;
        Player self = Minecraft.m_91087_().f_91074_;
        // No local player (e.g. no world loaded) and no tremorzilla mount both skip drawing.
        Player mount = self == null ? null : MorphQuery.tremorzillaMountOf(self);
        if (mount == null)
            return;

        int screenWidth = event.getWindow().m_85445_();
        int screenHeight = event.getWindow().m_85446_();
        int forgeGuiY = Minecraft.m_91087_().f_91065_ instanceof ForgeGui forgeGui ?
                Math.max(forgeGui.leftHeight, forgeGui.rightHeight) : 0;
        // Never place the indicator lower than 53 pixels above the bottom, even when ForgeGui
        // reports less or isn't the active GUI.
        if (forgeGuiY < 53)
            forgeGuiY = 53;

        int left = screenWidth / 2 - AlexsCaves.CLIENT_CONFIG.subterranodonIndicatorX.get();
        int top = screenHeight - forgeGuiY - AlexsCaves.CLIENT_CONFIG.subterranodonIndicatorY.get() + 5;

        float meter = ClientMorphData.getTremorzillaRideMeter(mount.m_20148_());
        float invProgress = 1.0F - meter;
        int vOffset = 193;
        int dinoHeight = 29;

        // Full-frame powered look only when the meter is full, not firing, and spikes are down.
        boolean powered = meter >= 1.0F
                && !ClientMorphData.isTremorzillaFiring(mount.m_20148_())
                && ClientMorphData.tremorzillaSpikesDown(mount.m_20148_()) > 0.0F;
        if (powered) {
            // Switches sprite rows every 2 ticks: ticks 0-1 use row 193, ticks 2-3 use row 251,
            // then repeat.
            if ((mount.f_19797_ / 2) % 2 == 1)
                vOffset = 251;
            invProgress = 1.0F;
        }
        // Draws the whole 43x29 frame from the row below vOffset first, as the base layer.
        event.getGuiGraphics().m_280398_(DINOSAUR_HUD_OVERLAYS, left, top, 50, 0, vOffset + dinoHeight, 43, dinoHeight, 128, 512);
        // Overlays the top part of the vOffset frame, floor(29 * (1 - meter)) rows high; meter
        // 0.25 gives floor(21.75) = 21 rows.
        event.getGuiGraphics().m_280398_(DINOSAUR_HUD_OVERLAYS, left, top, 50, 0.0F, vOffset,
                43, (int)Math.floor(dinoHeight * invProgress), 128, 512);
    }

    /**
     * True when the player is morphed as a candicorn and its vehicle is another player
     * that carries it as a passenger.
     */
    private static boolean isRiddenCandicornMount(Player player) {
        return ClientMorphData.getType(player.m_20148_()) == MorphType.CANDICORN
                && player.m_20202_() instanceof Player rider
                && rider.m_20363_(player);
    }

    /** Remaining steam ticks per tremorzilla player after it stops firing. */
    private static final Map<UUID, Integer> TREMORZILLA_STEAM_TICKS =
            new ConcurrentHashMap<>();
    private static final int TREMORZILLA_STEAM_TIME = 200;

    /** Forward distance from the eyes used when the mouth bone position is unavailable. */
    private static final double TREMORZILLA_SNOUT_REACH = 2.5D;

    /**
     * Keeps emitting steam particles from a tremorzilla player's mouth for a while after
     * it stops firing.
     */
    private static void updateTremorzillaSteam(Level level, Player player,
                                               TremorzillaEntity dummy, UUID id, boolean firing) {
        // While firing, the counter stays pinned at the full 200 so steam starts only after firing
        // stops.
        if (firing) {
            TREMORZILLA_STEAM_TICKS.put(id, TREMORZILLA_STEAM_TIME);
            return;
        }
        int remaining = TREMORZILLA_STEAM_TICKS.getOrDefault(id, 0);
        // Unknown ids read as 0, so this also clears entries that have run out.
        if (remaining <= 0) {
            TREMORZILLA_STEAM_TICKS.remove(id);
            return;
        }
        // One particle per call until the counter hits 0, then the entry is removed on the next
        // call.
        TREMORZILLA_STEAM_TICKS.put(id, remaining - 1);

        Vec3 mouth = tremorzillaMouthPos(player, dummy);
        level.m_6485_(ACParticleRegistry.TREMORZILLA_STEAM.get(), true,
                mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, -1.0D, 0.0D, 0.0D);
    }

    /**
     * World-space spawn point for a tremorzilla player's mouth particles. Uses the dummy's
     * mouth bone position when the renderer has one, otherwise a point in front of the head.
     */
    private static Vec3 tremorzillaMouthPos(Player player, TremorzillaEntity dummy) {
        RandomSource random = player.m_217043_();
        Vec3 bone = TremorzillaRenderer.getMouthPositionFor(dummy.m_19879_());
        if (bone != null) {
            // jaw-local spawn offset: \u00B10.9 sideways, 0.7\u20131.0 up, -1.2\u20130.8 front-to-back.
            Vec3 inMouthOffset = new Vec3(
                    random.m_188499_() ? 0.9F : -0.9F,
                    0.7F + random.m_188501_() * 0.3F,
                    random.m_188501_() * 2.0F - 1.2F);
            Vec3 translate = bone.m_82549_(inMouthOffset)
                    .m_82524_((float)(Math.PI - dummy.f_20883_ * ((float)Math.PI / 180F)));
            return new Vec3(player.m_20185_() + translate.f_82479_,
                    player.m_20186_() + translate.f_82480_,
                    player.m_20189_() + translate.f_82481_);
        }
        // Fallback: a point straight ahead of the head at eye height.
        return player.m_20182_().m_82520_(0.0D, player.m_20192_(), 0.0D)
                .m_82549_(new Vec3(0.0D, 0.0D, TREMORZILLA_SNOUT_REACH)
                        .m_82524_((float)-Math.toRadians(player.f_20885_)));
    }

    /** The first player riding the given mount, or null when none does. */
    private static Player tremorzillaRider(Player mount) {
        // Passengers are checked in list order; the first player found wins and non-players are
        // skipped.
        for (Entity passenger : mount.m_20197_())
            if (passenger instanceof Player rider)
                return rider;
        return null;
    }

    /**
     * The tremorzilla ride data of a player morphed as a tremorzilla, or null when it isn't
     * morphed as one or has no ride data.
     */
    private static ClientMorphData.TremorzillaRide riddenTremorzillaRide(
            Player player) {
        // Returns null for other morph types even if ride data exists.
        return ClientMorphData.getType(player.m_20148_()) == MorphType.TREMORZILLA
                ? ClientMorphData.getTremorzillaRide(player.m_20148_()) : null;
    }

    /**
     * True while a player is morphed as a tremorsaurus and has tremorsaurus ride data.
     */
    private static boolean isRiddenTremorsaurusMount(Player player) {
        return ClientMorphData.getType(player.m_20148_()) == MorphType.TREMORSAURUS
                && ClientMorphData.getTremorsaurusRide(player.m_20148_()) != null;
    }

    /**
     * Copies the player's current and previous position and rotation onto the dummy so both
     * interpolate the same way between ticks.
     */
    private static void syncTransforms(Player player, Mob dummy) {
        dummy.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        dummy.f_19790_ = player.f_19790_;
        dummy.f_19791_ = player.f_19791_;
        dummy.f_19792_ = player.f_19792_;
        dummy.f_19854_ = player.f_19854_;
        dummy.f_19855_ = player.f_19855_;
        dummy.f_19856_ = player.f_19856_;

        ClientMorphData.TremorzillaRide kaijuSaddle = riddenTremorzillaRide(player);
        // Order sets precedence: stun wins over every ride pose, then tremorsaurus, tremorzilla
        // and candicorn rides, else the player's own pitch.
        if (MorphQuery.isStunned(player)) {
            float tiltPitch = 30.0F;
            dummy.m_146926_(tiltPitch);
            // Old pitch is set to the same value so the fixed pose doesn't blend from the previous
            // frame.
            dummy.f_19860_ = tiltPitch;
        } else if (isRiddenTremorsaurusMount(player)) {
            float relaxedPitch = 0.0F;
            dummy.m_146926_(relaxedPitch);
            dummy.f_19860_ = relaxedPitch;
        } else if (kaijuSaddle != null) {
            // Only a quarter of the ride pitch is applied; pitch 40 gives 10.
            float ridePitch = kaijuSaddle.pitch * TREMORZILLA_RIDE_HEAD_PITCH;
            dummy.m_146926_(ridePitch);
            dummy.f_19860_ = ridePitch;
        } else if (isRiddenCandicornMount(player)) {
            float ridePitch = 0.0F;
            dummy.m_146926_(ridePitch);
            dummy.f_19860_ = ridePitch;
        } else {
            dummy.m_146926_(player.m_146909_());
            dummy.f_19860_ = player.f_19860_;
        }
        dummy.f_19797_ = player.f_19797_;
        dummy.m_6842_(player.m_20145_());

        // The dummy crouches only if the player sneaks and the morph allows a crouch pose.
        boolean sneaking = player.m_6144_() && MorphQuery.posesCrouch(player);
        MorphType morph = ClientMorphData.getType(player.m_20148_());
        if (morph == MorphType.RAYCAT
                || morph == MorphType.GUMMY_BEAR
                || morph == MorphType.GINGERBREAD_MAN
                || morph == MorphType.CANDICORN
                || morph == MorphType.VALLUMRAPTOR
                || morph == MorphType.MINE_GUARDIAN) {
            // These morphs never show a crouch pose, whatever the earlier checks say.
            sneaking = false;
        }
        dummy.m_20260_(sneaking);

        dummy.f_20916_ = player.f_20916_;
        dummy.f_20917_ = player.f_20917_;
        dummy.f_20919_ = player.f_20919_;
    }

    // ---------------------------------------------------------------------
    // Shadow suppression
    // ---------------------------------------------------------------------

    private static Field shadowRadiusField;
    private static boolean shadowFieldResolved;

    /**
     * Looks up {@code EntityRenderer.shadowRadius} by reflection once, trying the mapped and the SRG name.
     */
    private static void resolveShadowField() {
        if (shadowFieldResolved)
            return;
        // Set before the lookup, so a failed lookup is tried and logged only once.
        shadowFieldResolved = true;
        String[] candidates = {"shadowRadius", "f_114477_"};
        for (String name : candidates) {
            try {
                Field field = EntityRenderer.class.getDeclaredField(name);
                field.setAccessible(true);
                shadowRadiusField = field;
                return;
            } catch (NoSuchFieldException ignored) {
            }
        }
        AlexsCavesMorph.LOGGER.warn("Could not find EntityRenderer.shadowRadius; morphed players may keep their shadow.");
    }

    /**
     * Write the shadow radius on the player's entity renderer. Pass {@code 0} to suppress the shadow entirely.
     */
    private static void setPlayerShadowRadius(Player player, float radius) {
        resolveShadowField();
        if (shadowRadiusField == null)
            return;
        try {
            EntityRenderer<?> renderer = Minecraft.m_91087_().m_91290_().m_114382_(player);
            if (renderer != null)
                shadowRadiusField.setFloat(renderer, radius);
        } catch (Throwable ignored) {
        }
    }
}
