// Stand-in for Citadel's AdvancedEntityModel (not available here): only what this project calls.
package com.github.alexthe666.citadel.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector4f;

/**
 * Base of the caves mod's entity models: a tree of parts that setupAnim poses each frame.
 */
public abstract class AdvancedEntityModel<T extends Entity> extends EntityModel<T> {
    private final List<AdvancedModelBox> parts = new ArrayList<>();

    /** Makes a part at the given pivot and remembers it as part of this model. */
    protected AdvancedModelBox part(String name, AdvancedModelBox parent, float x, float y, float z) {
        AdvancedModelBox box = new AdvancedModelBox(name);
        box.setRotationPoint(x, y, z);
        box.updateDefaultPose();
        if (parent != null) {
            parent.addChild(box);
        }
        parts.add(box);
        return box;
    }

    public void resetToDefaultPose() {
        for (AdvancedModelBox box : parts) {
            box.resetToDefaultPose();
        }
    }

    public abstract void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                                   float netHeadYaw, float headPitch);

    /** setupAnim as the game calls it: poses the parts through the model's own setupAnim. */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                        float headPitch) {
        setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
    }

    /** renderToBuffer: the stand-in draws nothing. */
    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red,
                        float green, float blue, float alpha) {
    }

    /**
     * Where a point given in the last part's space lands in the entity's own space (blocks, Y up,
     * feet at 0, not turned by the body yaw): the chain of parts is applied from root to leaf, as the
     * entity renderer places the model (flipped, 1.5 blocks up).
     */
    protected static Vec3 transformThrough(Vec3 offset, AdvancedModelBox... chain) {
        PoseStack stack = new PoseStack();
        stack.m_85841_(-1.0F, -1.0F, 1.0F);
        stack.m_85837_(0.0D, -1.5D, 0.0D);
        for (AdvancedModelBox box : chain) {
            box.translateAndRotate(stack);
        }
        Vector4f point = new Vector4f((float) offset.f_82479_, (float) offset.f_82480_, (float) offset.f_82481_, 1.0F);
        point.mul(stack.m_85850_().m_252922_());
        return new Vec3(point.x(), point.y(), point.z());
    }

    /** Degrees to radians, as head yaw and pitch come in degrees. */
    protected static float rad(float degrees) {
        return degrees * ((float) Math.PI / 180.0F);
    }
}
