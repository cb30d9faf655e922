// Stand-in for the caves mod's NotorModel (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.model;

import com.github.alexmodguy.alexscaves.server.entity.living.NotorEntity;
import com.github.alexthe666.citadel.client.model.AdvancedEntityModel;
import com.github.alexthe666.citadel.client.model.AdvancedModelBox;

import net.minecraft.world.phys.Vec3;

public class NotorModel extends AdvancedEntityModel<NotorEntity> {
    private final AdvancedModelBox root;
    private final AdvancedModelBox body;
    private final AdvancedModelBox scanner;

    public NotorModel() {
        root = part("root", null, 0.0F, 24.0F, 0.0F);
        body = part("body", root, 0.0F, -8.0F, 0.0F);
        scanner = part("scanner", body, 0.0F, -2.0F, -4.0F);
    }

    @Override
    public void setupAnim(NotorEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        resetToDefaultPose();
        body.rotateAngleY += rad(netHeadYaw);
        body.rotateAngleX += rad(headPitch);
        // The scanner opens with the beam.
        scanner.rotateAngleX += entity.getBeamProgress(ageInTicks - entity.f_19797_) * 0.5F;
    }

    /** Where a point beside the scanner lies in the entity's space. */
    public Vec3 getChainPosition(Vec3 offset) {
        return transformThrough(offset, root, body, scanner);
    }
}
