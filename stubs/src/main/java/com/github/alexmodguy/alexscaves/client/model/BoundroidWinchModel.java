// Stand-in for the caves mod's BoundroidWinchModel (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.model;

import com.github.alexmodguy.alexscaves.server.entity.living.BoundroidWinchEntity;
import com.github.alexthe666.citadel.client.model.AdvancedEntityModel;
import com.github.alexthe666.citadel.client.model.AdvancedModelBox;

import net.minecraft.world.phys.Vec3;

public class BoundroidWinchModel extends AdvancedEntityModel<BoundroidWinchEntity> {
    private final AdvancedModelBox root;
    private final AdvancedModelBox body;
    private final AdvancedModelBox chainHolder;

    public BoundroidWinchModel() {
        root = part("root", null, 0.0F, 24.0F, 0.0F);
        body = part("body", root, 0.0F, -6.0F, 0.0F);
        chainHolder = part("chainHolder", body, 0.0F, -6.0F, 0.0F);
    }

    @Override
    public void setupAnim(BoundroidWinchEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        resetToDefaultPose();
        body.rotateAngleY += rad(netHeadYaw);
    }

    /** Where a point beside the chain holder lies in the entity's space. */
    public Vec3 getChainPosition(Vec3 offset) {
        return transformThrough(offset, root, body, chainHolder);
    }
}
