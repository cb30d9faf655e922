// Stand-in for the caves mod's DeepOneMageModel (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.model;

import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneMageEntity;
import com.github.alexthe666.citadel.client.model.AdvancedEntityModel;
import com.github.alexthe666.citadel.client.model.AdvancedModelBox;

/**
 * Builds only a root, body and head and poses only the look and the spin; the mod's model has many
 * more parts and animations.
 */
public class DeepOneMageModel extends AdvancedEntityModel<DeepOneMageEntity> {
    private final AdvancedModelBox root;
    private AdvancedModelBox body;
    private final AdvancedModelBox head;

    public DeepOneMageModel() {
        root = part("root", null, 0.0F, 24.0F, 0.0F);
        body = part("body", root, 0.0F, -14.0F, 0.0F);
        head = part("head", body, 0.0F, -12.0F, 0.0F);
    }

    @Override
    public void setupAnim(DeepOneMageEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        resetToDefaultPose();
        head.rotateAngleY += rad(netHeadYaw);
        head.rotateAngleX += rad(headPitch);
        // The spin animation turns the body once around over its duration.
        if (entity.getAnimation() == DeepOneMageEntity.ANIMATION_SPIN) {
            int duration = Math.max(1, DeepOneMageEntity.ANIMATION_SPIN.getDuration());
            float partialTick = ageInTicks - entity.f_19797_;
            float progress = Math.min(1.0F, (entity.getAnimationTick() + partialTick) / duration);
            body.rotateAngleY += progress * (float) Math.PI * 2.0F;
        }
    }
}
