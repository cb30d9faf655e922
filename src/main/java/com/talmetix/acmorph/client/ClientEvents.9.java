package com.talmetix.acmorph.client;

import com.github.alexmodguy.alexscaves.AlexsCaves;
import com.github.alexmodguy.alexscaves.client.model.NotorModel;
import com.github.alexmodguy.alexscaves.client.model.TeletorModel;
import com.github.alexmodguy.alexscaves.client.model.TremorzillaModel;
import com.github.alexmodguy.alexscaves.client.render.ACRenderTypes;
import com.github.alexmodguy.alexscaves.client.render.entity.BoundroidWinchRenderer;
import com.github.alexmodguy.alexscaves.server.entity.living.BoundroidEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.MagnetronEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.MagnetronPartEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TremorzillaEntity;
import com.github.alexmodguy.alexscaves.server.entity.util.MagnetronJoint;
import com.github.alexmodguy.alexscaves.server.misc.ACMath;
import com.github.alexmodguy.alexscaves.server.misc.ACTagRegistry;
import com.github.alexthe666.citadel.client.render.LightningRender;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.mixin.client.TremorzillaRendererAccessor;
import com.talmetix.acmorph.network.BoundroidWinchRequestMessage;
import com.talmetix.acmorph.network.MorphNetwork;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Client-side morph hooks: first-person effects for several morphs and the local Boundroid winch.
 * All state is static, so it tracks only the one local player.
 */
public final class ClientEvents {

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
    private static boolean boundroidWantUp;
    private static boolean boundroidGoingUp;
    private static boolean boundroidLatched;
    private static int boundroidLatchTimer;
    /**
     * Both models are built on first use and then reused for every later frame.
     */
    private static com.github.alexmodguy.alexscaves.client.model.BoundroidWinchModel boundroidChainModel;
    private static TremorzillaModel tremorzillaBeamModel;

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
            if (boundroidWantUp && !boundroidDazed && !creative && player.m_6084_() && !(ceilDist > 2.9f)) {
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
            player.m_19920_(0.05f, new Vec3(player.f_20900_, 0, player.f_20902_));
            // Ascent is cleared here, so after unlatching it restarts only through the start check
            // in the other branch.
            boundroidGoingUp = false;
        } else {
            // Undoes the gravity override set while latched.
            if (player.m_20068_() && !player.m_5833_()) player.m_20242_(false);

            // Latch onto the ceiling after wanting up while near it for more than 5 ticks.
            boolean underCeiling = ceilDist < 2.9f || (player.f_19863_ && !player.f_201939_);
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
                if (boundroidWantUp && !boundroidDazed && !creative && player.m_20096_() && ceilDist > 2.9f && boundroidHasBlockAbove(player)) {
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
        Vec3 vec3 = rawBeamPosition.m_82541_();
        // The angle from straight up and the heading in the XZ plane orient the beam along the
        // mouth-to-end vector.
        float xRot = (float) Math.acos(vec3.f_82480_);
        float yRot = (float) Math.atan2(vec3.f_82481_, vec3.f_82479_);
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
}
