// Stand-in for the game's InventoryScreen (not available here): only what this project calls.
package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.joml.Quaternionf;

/**
 * The player's inventory screen. Its background draws the player preview through the entity
 * render dispatcher; the mixins hook the methods below through the refmap.
 */
public class InventoryScreen extends AbstractContainerScreen {
    private static final ResourceLocation INVENTORY_LOCATION = new ResourceLocation("textures/gui/container/inventory.png");
    /** Full-bright packed light for the preview. */
    private static final int PREVIEW_LIGHT = 15 << 20 | 15 << 4;

    private final Player player;

    public InventoryScreen(Player player) {
        super(player.f_36095_, Component.m_237115_("container.crafting"));
        this.player = player;
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        guiGraphics.m_280218_(INVENTORY_LOCATION, f_97735_, f_97736_, 0, 0, imageWidth, imageHeight);
        int previewX = f_97735_ + 51;
        int previewY = f_97736_ + 75;
        m_274545_(guiGraphics, previewX, previewY, 30,
                previewX - mouseX, previewY - 50 - mouseY, player);
    }

    /**
     * renderEntityInInventoryFollowsMouse: turns the preview toward the mouse, given as an offset from
     * the preview's position.
     */
    public static void m_274545_(GuiGraphics guiGraphics, int x, int y, int scale,
                                 float mouseX, float mouseY, LivingEntity entity) {
        float angleX = (float) Math.atan(mouseX / 40.0F);
        float angleY = (float) Math.atan(mouseY / 40.0F);
        renderEntityInInventoryFollowsAngle(guiGraphics, x, y, scale, angleX, angleY, entity);
    }

    /**
     * Draws the entity facing the viewer, turned by the two angles (radians); its rotations are
     * put back afterwards.
     */
    public static void renderEntityInInventoryFollowsAngle(GuiGraphics guiGraphics, int x, int y, int scale,
                                                           float angleX, float angleY, LivingEntity entity) {
        float degX = angleX * (180.0F / (float) Math.PI);
        float degY = angleY * (180.0F / (float) Math.PI);
        Quaternionf pose = new Quaternionf().rotationZ((float) Math.PI);
        Quaternionf camera = new Quaternionf().rotationX(angleY);
        pose.mul(camera);

        float bodyRot = entity.f_20883_;
        float yRot = entity.m_146908_();
        float xRot = entity.m_146909_();
        float headRotO = entity.f_20886_;
        float headRot = entity.f_20885_;
        entity.f_20883_ = 180.0F + degX;
        entity.m_146922_(180.0F + degX);
        entity.m_146926_(-degY);
        entity.f_20885_ = entity.m_146908_();
        entity.f_20886_ = entity.m_146908_();
        try {
            m_280432_(guiGraphics, x, y, scale, pose, camera, entity);
        } finally {
            entity.f_20883_ = bodyRot;
            entity.m_146922_(yRot);
            entity.m_146926_(xRot);
            entity.f_20886_ = headRotO;
            entity.f_20885_ = headRot;
        }
    }

    /** renderEntityInInventory: draws the entity at a GUI position and scale through the entity render dispatcher. */
    public static void m_280432_(GuiGraphics guiGraphics, int x, int y, int scale, Quaternionf pose,
                                 Quaternionf cameraOrientation, LivingEntity entity) {
        Minecraft minecraft = Minecraft.m_91087_();
        PoseStack poseStack = guiGraphics.m_280168_();
        poseStack.m_85836_();
        poseStack.m_252880_(x, y, 50.0F);
        poseStack.m_85841_(scale, scale, -scale);
        poseStack.m_252781_(pose);
        EntityRenderDispatcher dispatcher = minecraft.m_91290_();
        dispatcher.m_114468_(false);
        try {
            dispatcher.m_114384_(entity, 0.0, 0.0, 0.0, 0.0F, 1.0F, poseStack, minecraft.m_91269_().m_110104_(),
                    PREVIEW_LIGHT);
        } finally {
            dispatcher.m_114468_(true);
            poseStack.m_85849_();
        }
    }
}
