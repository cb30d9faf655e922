// Stand-in for the caves mod's LuxtructosaurusModel (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.model;

import com.github.alexmodguy.alexscaves.server.entity.living.LuxtructosaurusEntity;
import com.github.alexthe666.citadel.client.model.AdvancedEntityModel;
import com.github.alexthe666.citadel.client.model.AdvancedModelBox;

import net.minecraft.world.phys.Vec3;

/**
 * Builds no legs and only sways the body with limbSwing; the mod's model has legs that step as it
 * walks.
 */
public class LuxtructosaurusModel extends AdvancedEntityModel<LuxtructosaurusEntity> {
    private final AdvancedModelBox root;
    private final AdvancedModelBox body;
    private final AdvancedModelBox neck;
    private final AdvancedModelBox head;
    private final AdvancedModelBox jaw;

    public LuxtructosaurusModel() {
        root = part("root", null, 0.0F, 24.0F, 0.0F);
        body = part("body", root, 0.0F, -70.0F, 0.0F);
        neck = part("neck", body, 0.0F, -20.0F, -30.0F);
        head = part("head", neck, 0.0F, -30.0F, -10.0F);
        jaw = part("jaw", head, 0.0F, 4.0F, -10.0F);
    }

    @Override
    public void setupAnim(LuxtructosaurusEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        resetToDefaultPose();
        neck.rotateAngleY += rad(netHeadYaw) * 0.5F;
        head.rotateAngleY += rad(netHeadYaw) * 0.5F;
        neck.rotateAngleX += rad(headPitch) * 0.5F;
        head.rotateAngleX += rad(headPitch) * 0.5F;
        body.rotateAngleZ += (float) Math.sin(limbSwing * 0.2F) * 0.05F * limbSwingAmount;
    }

    /** Where a point inside the mouth lies in the entity's space (not turned by the body yaw). */
    public Vec3 getMouthPosition(Vec3 offset) {
        return transformThrough(offset, root, body, neck, head, jaw);
    }
}
