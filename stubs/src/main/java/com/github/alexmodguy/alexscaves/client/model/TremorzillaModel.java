// Stand-in for the caves mod's TremorzillaModel (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.model;

import com.github.alexmodguy.alexscaves.server.entity.living.TremorzillaEntity;
import com.github.alexthe666.citadel.client.model.AdvancedEntityModel;
import com.github.alexthe666.citadel.client.model.AdvancedModelBox;

import net.minecraft.world.phys.Vec3;

public class TremorzillaModel extends AdvancedEntityModel<TremorzillaEntity> {
    private final AdvancedModelBox root;
    private final AdvancedModelBox body;
    private final AdvancedModelBox neck;
    private final AdvancedModelBox head;
    private final AdvancedModelBox jaw;
    private float partialTick;

    public TremorzillaModel() {
        root = part("root", null, 0.0F, 24.0F, 0.0F);
        body = part("body", root, 0.0F, -60.0F, 0.0F);
        neck = part("neck", body, 0.0F, -30.0F, -10.0F);
        head = part("head", neck, 0.0F, -20.0F, -6.0F);
        jaw = part("jaw", head, 0.0F, 4.0F, -8.0F);
    }

    /** prepareMobModel: keeps the frame's partial tick for setupAnim. */
    public void m_6839_(TremorzillaEntity entity, float limbSwing, float limbSwingAmount, float partialTick) {
        this.partialTick = partialTick;
    }

    @Override
    public void setupAnim(TremorzillaEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        resetToDefaultPose();
        float yaw = rad(netHeadYaw);
        float pitch = rad(headPitch);
        neck.rotateAngleY += yaw * 0.5F;
        head.rotateAngleY += yaw * 0.5F;
        neck.rotateAngleX += pitch * 0.5F;
        head.rotateAngleX += pitch * 0.5F;
        // The jaw opens while the beam charges.
        jaw.rotateAngleX += entity.getBeamProgress(partialTick) * 0.8F;
        body.rotateAngleZ += (float) Math.sin(limbSwing * 0.2F) * 0.05F * limbSwingAmount;
    }

    /** Where a point inside the mouth lies in the entity's space (not turned by the body yaw). */
    public Vec3 getMouthPosition(Vec3 offset) {
        return transformThrough(offset, root, body, neck, head, jaw);
    }
}
