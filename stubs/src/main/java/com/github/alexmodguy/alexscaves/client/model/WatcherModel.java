// Stand-in for the caves mod's WatcherModel (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.model;

import com.github.alexmodguy.alexscaves.server.entity.living.WatcherEntity;
import com.github.alexthe666.citadel.client.model.AdvancedEntityModel;
import com.github.alexthe666.citadel.client.model.AdvancedModelBox;

public class WatcherModel extends AdvancedEntityModel<WatcherEntity> {
    private final AdvancedModelBox root;
    private final AdvancedModelBox body;
    private final AdvancedModelBox head;
    private final AdvancedModelBox leftLeg;
    private final AdvancedModelBox rightLeg;

    public WatcherModel() {
        root = part("root", null, 0.0F, 24.0F, 0.0F);
        body = part("body", root, 0.0F, -16.0F, 0.0F);
        head = part("head", body, 0.0F, -12.0F, 0.0F);
        leftLeg = part("leftLeg", root, 3.0F, -16.0F, 0.0F);
        rightLeg = part("rightLeg", root, -3.0F, -16.0F, 0.0F);
    }

    @Override
    public void setupAnim(WatcherEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        resetToDefaultPose();
        // Local slots matter here: walkAmount is local 11 and strideAmount local 12.
        float partialTick = ageInTicks - entity.f_19797_;
        float runAmount = entity.getRunAmount(partialTick);
        float headYaw = rad(netHeadYaw);
        float headPitchRad = rad(headPitch);
        float walkAmount = limbSwingAmount * (1.0F - runAmount);
        float strideAmount = limbSwingAmount * runAmount;
        head.rotateAngleY += headYaw;
        head.rotateAngleX += headPitchRad;
        // Walking swings the legs gently; running takes long strides.
        float walkSwing = (float) Math.sin(limbSwing * 0.6F) * 0.6F * walkAmount;
        float strideSwing = (float) Math.sin(limbSwing * 0.3F) * 1.1F * strideAmount;
        leftLeg.rotateAngleX += walkSwing + strideSwing;
        rightLeg.rotateAngleX -= walkSwing + strideSwing;
        body.rotateAngleX += 0.3F * strideAmount;
    }
}
