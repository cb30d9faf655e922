// Stand-in for the caves mod's MineGuardianModel (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.model;

import com.github.alexmodguy.alexscaves.server.entity.living.MineGuardianEntity;
import com.github.alexthe666.citadel.client.model.AdvancedEntityModel;
import com.github.alexthe666.citadel.client.model.AdvancedModelBox;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class MineGuardianModel extends AdvancedEntityModel<MineGuardianEntity> {
    private final AdvancedModelBox root;
    private final AdvancedModelBox body;
    private AdvancedModelBox eye;

    public MineGuardianModel() {
        root = part("root", null, 0.0F, 24.0F, 0.0F);
        body = part("body", root, 0.0F, -8.0F, 0.0F);
        eye = part("eye", body, 0.0F, 0.0F, -7.0F);
    }

    @Override
    public void setupAnim(MineGuardianEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        resetToDefaultPose();
        body.rotateAngleY += rad(netHeadYaw);
        body.rotateAngleX += rad(headPitch);
        // The eye looks sideways toward the camera entity until the scan takes over.
        Minecraft mc = Minecraft.m_91087_();
        Entity look = mc == null ? null : mc.m_91288_();
        if (look == null) {
            return;
        }
        float progress = entity.getScanProgress(ageInTicks - entity.f_19797_);
        Vec3 entityEye = entity.m_20299_(0.0F);
        Vec3 lookEye = look.m_20299_(0.0F);
        Vec3 view = entity.m_20252_(0.0F);
        view = new Vec3(view.f_82479_, 0.0D, view.f_82481_);
        Vec3 sideways = new Vec3(entityEye.f_82479_ - lookEye.f_82479_, 0.0D, entityEye.f_82481_ - lookEye.f_82481_)
                .m_82541_().m_82524_((float) (Math.PI / 2.0D));
        double alignment = view.m_82526_(sideways);
        float offsetX = (float) (Mth.m_14116_((float) Math.abs(alignment)) * Math.signum(alignment));
        eye.rotationPointX += offsetX * 2.0F * (1.0F - progress);
    }
}
