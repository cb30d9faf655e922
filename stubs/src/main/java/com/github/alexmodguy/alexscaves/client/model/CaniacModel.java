// Stand-in for the caves mod's CaniacModel (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.model;

import com.github.alexmodguy.alexscaves.server.entity.living.CaniacEntity;
import com.github.alexthe666.citadel.client.model.AdvancedEntityModel;
import com.github.alexthe666.citadel.client.model.AdvancedModelBox;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CaniacModel extends AdvancedEntityModel<CaniacEntity> {
    private final AdvancedModelBox root;
    private final AdvancedModelBox body;
    private final AdvancedModelBox head;
    private AdvancedModelBox left_Eye;
    private AdvancedModelBox right_Eye;

    public CaniacModel() {
        root = part("root", null, 0.0F, 24.0F, 0.0F);
        body = part("body", root, 0.0F, -20.0F, 0.0F);
        head = part("head", body, 0.0F, -10.0F, 0.0F);
        left_Eye = part("left_Eye", head, 2.0F, -4.0F, -3.0F);
        right_Eye = part("right_Eye", head, -2.0F, -4.0F, -3.0F);
    }

    @Override
    public void setupAnim(CaniacEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        resetToDefaultPose();
        head.rotateAngleY += rad(netHeadYaw);
        head.rotateAngleX += rad(headPitch);
        body.rotateAngleZ += (float) Math.sin(limbSwing * 0.6F) * 0.1F * limbSwingAmount;
        // The eyes shift toward the camera entity's eyes.
        Minecraft mc = Minecraft.m_91087_();
        Entity look = mc == null ? null : mc.m_91288_();
        if (look == null) {
            return;
        }
        Vec3 entityEye = entity.m_20299_(0.0F);
        Vec3 lookEye = look.m_20299_(0.0F);
        Vec3 view = entity.m_20252_(0.0F);
        view = new Vec3(view.f_82479_, 0.0D, view.f_82481_);
        float offsetY = (float) Mth.m_14008_(entityEye.f_82480_ - lookEye.f_82480_, -1.0D, 1.0D);
        Vec3 sideways = new Vec3(entityEye.f_82479_ - lookEye.f_82479_, 0.0D, entityEye.f_82481_ - lookEye.f_82481_)
                .m_82541_().m_82524_((float) (Math.PI / 2.0D));
        double alignment = view.m_82526_(sideways);
        float offsetX = (float) (Mth.m_14116_((float) Math.abs(alignment * 2.0D)) * Math.signum(alignment));
        left_Eye.rotationPointX += offsetX;
        left_Eye.rotationPointY += offsetY;
        right_Eye.rotationPointX += offsetX;
        right_Eye.rotationPointY += offsetY;
    }
}
