// Stand-in for the caves mod's TeletorModel (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.model;

import com.github.alexmodguy.alexscaves.server.entity.living.TeletorEntity;
import com.github.alexthe666.citadel.client.model.AdvancedEntityModel;
import com.github.alexthe666.citadel.client.model.AdvancedModelBox;

import net.minecraft.world.phys.Vec3;

public class TeletorModel extends AdvancedEntityModel<TeletorEntity> {
    private final AdvancedModelBox root;
    private final AdvancedModelBox body;
    private final AdvancedModelBox head;

    public TeletorModel() {
        root = part("root", null, 0.0F, 24.0F, 0.0F);
        body = part("body", root, 0.0F, -10.0F, 0.0F);
        head = part("head", body, 0.0F, -10.0F, 0.0F);
    }

    @Override
    public void setupAnim(TeletorEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        resetToDefaultPose();
        head.rotateAngleY += rad(netHeadYaw);
        head.rotateAngleX += rad(headPitch);
        body.rotateAngleX += limbSwingAmount * 0.2F;
    }

    /** Where a point beside the head lies, turned by the body yaw (degrees). */
    public Vec3 translateToHead(Vec3 offset, float bodyYaw) {
        return transformThrough(offset, root, body, head)
                .m_82524_((float) Math.PI - bodyYaw * ((float) Math.PI / 180.0F));
    }
}
