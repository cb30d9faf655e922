// Stand-in for the caves mod's GrottoceratopsModel (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.model;

import com.github.alexmodguy.alexscaves.server.entity.living.GrottoceratopsEntity;
import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.client.model.AdvancedEntityModel;
import com.github.alexthe666.citadel.client.model.AdvancedModelBox;

/**
 * Builds no legs and uses limbSwing and limbSwingAmount for nothing; the mod's model has four legs
 * that it swings with them as it walks.
 */
public class GrottoceratopsModel extends AdvancedEntityModel<GrottoceratopsEntity> {
    private final AdvancedModelBox root;
    private final AdvancedModelBox body;
    private final AdvancedModelBox neck;
    private final AdvancedModelBox head;
    private final AdvancedModelBox tail;

    public GrottoceratopsModel() {
        root = part("root", null, 0.0F, 24.0F, 0.0F);
        body = part("body", root, 0.0F, -18.0F, 0.0F);
        neck = part("neck", body, 0.0F, -4.0F, -12.0F);
        head = part("head", neck, 0.0F, 0.0F, -6.0F);
        tail = part("tail", body, 0.0F, -2.0F, 12.0F);
    }

    @Override
    public void setupAnim(GrottoceratopsEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        resetToDefaultPose();
        Animation animation = entity.getAnimation();
        if (animation == GrottoceratopsEntity.ANIMATION_MELEE_TAIL_1
                || animation == GrottoceratopsEntity.ANIMATION_MELEE_TAIL_2) {
            // The tail swings out and back; the head does not follow the look meanwhile.
            int duration = Math.max(1, animation.getDuration());
            float progress = Math.min(1.0F, entity.getAnimationTick() / (float) duration);
            float swing = (float) Math.sin(progress * Math.PI)
                    * (animation == GrottoceratopsEntity.ANIMATION_MELEE_TAIL_1 ? 1.0F : -1.0F);
            body.rotateAngleY += swing * 0.4F;
            tail.rotateAngleY += swing * 0.8F;
            return;
        }
        float yaw = rad(netHeadYaw);
        float pitch = rad(headPitch);
        neck.rotateAngleX += pitch * 0.1F;
        head.rotateAngleX += pitch * 0.2F;
        neck.rotateAngleY += yaw * 0.3F;
        head.rotateAngleY += yaw * 0.4F;
    }
}
