// Stand-in for the game's SheepFurModel (not available here): only what this project calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.animal.Sheep;

/** The sheep's wool layer; the head follows the look angles. */
public class SheepFurModel<T extends Sheep> extends EntityModel<T> {
    private final ModelPart head;

    public SheepFurModel(ModelPart root) {
        this.head = root.m_171324_("head");
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                        float headPitch) {
        head.f_104204_ = netHeadYaw * ((float) Math.PI / 180.0F);
        head.f_104203_ = headPitch * ((float) Math.PI / 180.0F);
    }

    /** Nothing is drawn in the stand-in. */
    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red,
                        float green, float blue, float alpha) {
    }
}
