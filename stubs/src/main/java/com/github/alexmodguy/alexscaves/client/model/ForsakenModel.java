// Stand-in for the caves mod's ForsakenModel (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.model;

import com.github.alexmodguy.alexscaves.server.entity.living.ForsakenEntity;
import com.github.alexthe666.citadel.client.model.AdvancedEntityModel;
import com.github.alexthe666.citadel.client.model.AdvancedModelBox;

/**
 * Builds no legs or arms and only sways the body with limbSwing; the mod's model has limbs that
 * move as it walks.
 */
public class ForsakenModel extends AdvancedEntityModel<ForsakenEntity> {
    private final AdvancedModelBox root;
    private final AdvancedModelBox body;
    private final AdvancedModelBox neck;
    private final AdvancedModelBox skull;

    public ForsakenModel() {
        root = part("root", null, 0.0F, 24.0F, 0.0F);
        body = part("body", root, 0.0F, -30.0F, 0.0F);
        neck = part("neck", body, 0.0F, -10.0F, -14.0F);
        skull = part("skull", neck, 0.0F, -2.0F, -10.0F);
    }

    @Override
    public void setupAnim(ForsakenEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        resetToDefaultPose();
        neck.rotateAngleY += rad(netHeadYaw) * 0.5F;
        skull.rotateAngleY += rad(netHeadYaw) * 0.5F;
        neck.rotateAngleX += rad(headPitch) * 0.5F;
        skull.rotateAngleX += rad(headPitch) * 0.5F;
        body.rotateAngleZ += (float) Math.sin(limbSwing * 0.4F) * 0.1F * limbSwingAmount;
    }
}
