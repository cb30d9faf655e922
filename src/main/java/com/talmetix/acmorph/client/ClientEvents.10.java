package com.talmetix.acmorph.client;

import com.github.alexmodguy.alexscaves.client.ClientProxy;
import com.github.alexmodguy.alexscaves.client.model.NotorModel;
import com.github.alexmodguy.alexscaves.client.model.TeletorModel;
import com.github.alexmodguy.alexscaves.client.render.ACRenderTypes;
import com.github.alexmodguy.alexscaves.client.render.entity.NotorRenderer;
import com.github.alexmodguy.alexscaves.server.entity.living.ForsakenEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.NotorEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TeletorEntity;
import com.github.alexmodguy.alexscaves.server.misc.ACMath;
import com.github.alexmodguy.alexscaves.server.potion.ACEffectRegistry;
import com.github.alexthe666.citadel.client.render.LightningBoltData;
import com.github.alexthe666.citadel.client.render.LightningRender;
import com.github.alexthe666.citadel.client.shader.PostEffectRegistry;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.MorphYawMessage;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector4f;

public final class ClientEvents {

    /* ------------------------------------------------------------------- */
    /*  First-person beam                                                   */
    /* ------------------------------------------------------------------- */

    // The teletor's segment trails and bolts toward its weapon, drawn for the wearer in first person.
    // The model and the bolt renderer are kept statically, one per client.
    private static final ResourceLocation TELETOR_TRAIL_TEXTURE =
            new ResourceLocation("alexscaves", "textures/particle/teletor_trail.png");
    private static TeletorModel teletorTrailModel;
    private static LightningRender teletorFirstPersonBolts;
    private static int teletorFirstPersonWeaponId = -1;

    // The notor's hologram and scanner beam, drawn for the wearer in first person.
    private static NotorModel notorBeamModel;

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
        float xRot = -(float) (Mth.m_14136_(toTranslate.f_82480_, toTranslate.m_165924_()) * (double) (180F / (float) Math.PI));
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

    private static final Map<UUID, float[]> MORPH_YAW_DRAWN = new ConcurrentHashMap<>();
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
    private static final Map<UUID, Integer> VALLUMRAPTOR_WAKE_TURN = new ConcurrentHashMap<>();
    private static final int VALLUMRAPTOR_WAKE_TURN_TICKS = 10;
    private static final float VALLUMRAPTOR_WAKE_TURN_RATE = 18f;
    private static boolean selfLeapCharging;

    /**
     * Advances the leap crouch by one tick. While charging, the crouch rises to tick 7 and holds there;
     * once released, it jumps to the mirrored point of the prepare-jump animation and plays to its end.
     */
    private static void advanceLeapCrouch(UUID id, boolean charging) {
        int crouchDuration = ForsakenEntity.ANIMATION_PREPARE_JUMP.getDuration();
        int crouchTick = LEAP_CROUCH_TICK.getOrDefault(id, 0);
        if (charging) {
            // Coming back from the release phase: convert to the mirrored rising position first.
            if (crouchTick > 7) crouchTick = Mth.m_14045_(crouchDuration - crouchTick, 0, 7);
            crouchTick = Math.min(crouchTick + 1, 7);
            ClientMorphData.setChargeCrouch(id, crouchTick);
        } else if (crouchTick > 0) {
            // Released: jump to the mirrored position (at least tick 10), then keep playing.
            if (crouchTick <= 7) {
                // With a duration of 20, a release at tick 4 jumps to 16 and plays 17 to 19 before
                // resetting. With a short duration the jump never goes below tick 10.
                crouchTick = Math.max(10, crouchDuration - crouchTick);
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
            player.f_20883_ = Mth.m_14148_(player.f_20883_, player.f_20885_, 30f);
        }
        updateFreeHeadYaw(player, dummy, 75f);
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
}
