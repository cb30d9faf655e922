// Stand-in for the game's HumanoidModel (not available here): only what this project calls.
package net.minecraft.client.model;

import com.github.alexthe666.citadel.client.event.EventPosePlayerHand;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;

/** A biped: head and arms are the parts the code poses. */
public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    /** head */
    public final ModelPart f_102808_;
    /** rightArm */
    public final ModelPart f_102811_;
    /** leftArm */
    public final ModelPart f_102812_;

    public HumanoidModel(ModelPart root) {
        this.f_102808_ = root.m_171324_("head");
        this.f_102811_ = root.m_171324_("right_arm");
        this.f_102812_ = root.m_171324_("left_arm");
    }

    /**
     * Turns the head to the look angles (degrees in, radians stored) and swings the arms against
     * each other with the walk; then posts Citadel's EventPosePlayerHand, as Citadel's hook on this
     * method does, so listeners can pose the arms again.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                        float headPitch) {
        f_102808_.f_104204_ = netHeadYaw * ((float) Math.PI / 180.0F);
        f_102808_.f_104203_ = headPitch * ((float) Math.PI / 180.0F);
        float swing = (float) Math.cos(limbSwing * 0.6662F) * limbSwingAmount;
        f_102811_.f_104203_ = -swing;
        f_102811_.f_104205_ = 0.0F;
        f_102812_.f_104203_ = swing;
        f_102812_.f_104205_ = 0.0F;
        MinecraftForge.EVENT_BUS.post(new EventPosePlayerHand(entity, this));
    }

    /** Nothing is drawn in the stand-in. */
    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red,
                        float green, float blue, float alpha) {
    }
}
