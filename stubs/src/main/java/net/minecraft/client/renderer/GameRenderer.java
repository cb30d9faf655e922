// Stand-in for the game's GameRenderer (not available here): only what this project calls.
package net.minecraft.client.renderer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Matrix4f;

/** Holds the main camera, the hand renderer and the active post effect. */
public class GameRenderer {
    /** Packed light of full sky and block light. */
    private static final int FULL_BRIGHT = 0xF000F0;
    /** The default render distance, 12 chunks, in blocks. */
    private static final float RENDER_DISTANCE = 192.0F;

    private final Minecraft minecraft;
    /** itemInHandRenderer */
    public final ItemInHandRenderer f_109055_ = new ItemInHandRenderer();
    private final Camera mainCamera = new Camera();
    private PostChain postEffect;
    /** What the last frame drew, one line a draw call (nothing is drawn; the calls are kept). */
    private final List<String> drawn = new ArrayList<>();
    /** The field of view (degrees), camera roll and night vision the last frame was drawn with. */
    private double fov = 70.0;
    private float roll;
    private float nightVision;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * pick: what the crosshair is on (Minecraft.hitResult). From the camera entity's eyes along its
     * look: the first block within block reach, and before it the nearest pickable entity within
     * entity reach (3, 5 in creative; block reach 0.5 more in creative); else a miss.
     */
    public void pick(float partialTick) {
        Entity camera = minecraft.m_91288_();
        if (camera == null || minecraft.f_91073_ == null) {
            return;
        }
        boolean creative = camera instanceof Player player && player.m_7500_();
        double blockReach = camera instanceof Player player
                ? player.m_21133_(ForgeMod.BLOCK_REACH.get()) + (creative ? 0.5 : 0.0) : 4.5;
        double entityReach = creative ? 5.0 : 3.0;
        Vec3 eye = camera.m_20299_(partialTick);
        Vec3 look = camera.m_20252_(partialTick);
        HitResult hit = minecraft.f_91073_.m_45547_(new ClipContext(eye, eye.m_82549_(look.m_82490_(blockReach)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, camera));
        double reach = Math.min(entityReach, hit.m_6662_() == HitResult.Type.MISS
                ? entityReach : eye.m_82554_(hit.m_82450_()));
        Vec3 end = eye.m_82549_(look.m_82490_(reach));
        AABB box = camera.m_20191_().m_82369_(look.m_82490_(reach)).m_82377_(1.0, 1.0, 1.0);
        EntityHitResult entityHit = ProjectileUtil.m_37287_(camera, eye, end, box,
                entity -> !entity.m_5833_() && entity.m_6087_(), reach * reach);
        minecraft.f_91077_ = entityHit != null ? entityHit : hit;
    }

    /**
     * render: one frame at the partial tick. The camera goes to the camera entity (Forge's
     * ComputeCameraAngles may turn it) and the field of view is asked for (ComputeFovModifierEvent,
     * ComputeFov); the fog and night vision follow the camera entity's effects; every entity in view (shouldRender), but
     * the camera entity in first person, goes through its renderer, with Forge's stage events after the sky and after the entities; then the live particles; in first person each hand
     * gets RenderHandEvent (the hand is drawn unless it is canceled) and the screen overlays are drawn
     * (ScreenEffectRenderer); then the HUD and the open
     * screen, with the mouse at the window's centre where an opened screen releases it. Nothing is
     * drawn.
     */
    public void render(float partialTick) {
        drawn.clear();
        ClientLevel level = minecraft.f_91073_;
        Entity viewer = minecraft.m_91288_();
        if (level == null || viewer == null) {
            return;
        }
        minecraft.setPartialTick(partialTick);
        CameraType view = minecraft.f_91066_.m_92176_();
        mainCamera.m_90575_(level, viewer, !view.m_90612_(), view == CameraType.THIRD_PERSON_FRONT, partialTick);
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(mainCamera, partialTick,
                mainCamera.m_90590_(), mainCamera.m_90589_(), 0.0F);
        MinecraftForge.EVENT_BUS.post(angles);
        mainCamera.setAnglesInternal(angles.getYaw(), angles.getPitch());
        roll = angles.getRoll();
        float fovModifier = 1.0F;
        if (viewer instanceof Player player) {
            ComputeFovModifierEvent modifier = new ComputeFovModifierEvent(player, fovModifier);
            MinecraftForge.EVENT_BUS.post(modifier);
            fovModifier = modifier.getNewFovModifier();
        }
        ViewportEvent.ComputeFov fovEvent = new ViewportEvent.ComputeFov(mainCamera, partialTick, 70.0 * fovModifier);
        MinecraftForge.EVENT_BUS.post(fovEvent);
        fov = fovEvent.getFOV();
        FogRenderer.m_234172_(mainCamera, RENDER_DISTANCE);
        nightVision = viewer instanceof LivingEntity seeing && seeing.m_21023_(MobEffects.f_19611_)
                ? m_109108_(seeing, partialTick) : 0.0F;

        PoseStack poseStack = new PoseStack();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_SKY, poseStack,
                partialTick, mainCamera));
        Vec3 camera = mainCamera.m_90583_();
        // The camera's view: turned as the camera is, the field of view upright and the window's
        // shape across, from 0.05 out to the render distance.
        Window window = minecraft.m_91268_();
        Frustum frustum = new Frustum(new Matrix4f().rotationZ((float) Math.toRadians(roll))
                .rotateX((float) Math.toRadians(mainCamera.m_90589_()))
                .rotateY((float) Math.toRadians(mainCamera.m_90590_() + 180.0F)),
                new Matrix4f().setPerspective((float) Math.toRadians(fov),
                        (float) window.m_85441_() / window.m_85442_(), 0.05F, RENDER_DISTANCE));
        frustum.m_113002_(camera.f_82479_, camera.f_82480_, camera.f_82481_);
        for (Entity entity : level.m_104735_()) {
            if (entity == viewer && view.m_90612_()
                    || !minecraft.m_91290_().m_114397_(entity, frustum, camera.f_82479_, camera.f_82480_, camera.f_82481_)) {
                continue;
            }
            Vec3 at = entity.m_20318_(partialTick);
            minecraft.m_91290_().m_114384_(entity, at.f_82479_ - camera.f_82479_, at.f_82480_ - camera.f_82480_,
                    at.f_82481_ - camera.f_82481_, Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_()),
                    partialTick, poseStack, buffers, FULL_BRIGHT);
        }
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, poseStack,
                partialTick, mainCamera));
        minecraft.f_91061_.render();
        if (view.m_90612_() && viewer instanceof LivingEntity living) {
            float pitch = Mth.m_14179_(partialTick, viewer.f_19860_, viewer.m_146909_());
            for (InteractionHand hand : InteractionHand.values()) {
                ItemStack stack = living.m_21120_(hand);
                if (!MinecraftForge.EVENT_BUS.post(new RenderHandEvent(hand, poseStack, buffers, FULL_BRIGHT,
                        partialTick, pitch, 0.0F, 0.0F, stack)) && (hand == InteractionHand.MAIN_HAND || !stack.m_41619_())) {
                    drew(hand + " hand" + (stack.m_41619_() ? "" : " holding " + stack.m_41720_()));
                }
            }
        }
        if (view.m_90612_()) {
            ScreenEffectRenderer.m_110718_(minecraft, poseStack);
        }
        GuiGraphics graphics = new GuiGraphics(minecraft, buffers);
        if (minecraft.f_91065_ instanceof ForgeGui gui) {
            gui.render(graphics, partialTick);
        }
        if (minecraft.f_91080_ != null) {
            minecraft.f_91080_.m_88315_(graphics, graphics.m_280182_() / 2, graphics.m_280206_() / 2, partialTick);
        }
    }

    /** Keeps one draw call of the frame being drawn. */
    public void drew(String call) {
        drawn.add(call);
    }

    /** The draw calls of the last frame, in order. */
    public List<String> drawn() {
        return drawn;
    }

    /** The field of view the last frame was drawn with (after ComputeFov). */
    public double fov() {
        return fov;
    }

    /** How much night vision brightened the last frame (0 to 1). */
    public float nightVision() {
        return nightVision;
    }

    /** getNightVisionScale: full, flickering in the effect's last 10 seconds. */
    public static float m_109108_(LivingEntity entity, float partialTick) {
        MobEffectInstance effect = entity.m_21124_(MobEffects.f_19611_);
        return effect.m_19557_() > 200 ? 1.0F
                : 0.7F + Mth.m_14031_((effect.m_19557_() - partialTick) * (float) Math.PI * 0.2F) * 0.3F;
    }

    /** The camera roll the last frame was drawn with (after ComputeCameraAngles). */
    public float roll() {
        return roll;
    }

    /** getMainCamera */
    public Camera m_109153_() {
        return mainCamera;
    }

    /** currentEffect */
    public PostChain m_109149_() {
        return postEffect;
    }

    /** loadEffect: replaces the active post effect by the one at that location; none when it can't be read. */
    public void m_109128_(ResourceLocation location) {
        try {
            this.postEffect = new PostChain(location);
        } catch (IOException | RuntimeException e) {
            System.err.println("Failed to load shader: " + location + ": " + e.getMessage());
            this.postEffect = null;
        }
    }

    /** shutdownEffect */
    public void m_109086_() {
        this.postEffect = null;
    }
}
