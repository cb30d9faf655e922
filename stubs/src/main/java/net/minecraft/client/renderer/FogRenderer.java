// Stand-in for the game's FogRenderer (not available here): only what this project calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Camera;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

public class FogRenderer {
    private FogRenderer() {}

    /**
     * setupFog for the terrain: a camera entity that is blind sees fog close in, from a quarter of
     * 5 blocks to 5 (eased over its effect's first second); otherwise the fog lies at the far end
     * of the render distance.
     */
    public static void m_234172_(Camera camera, float renderDistance) {
        MobEffectInstance blindness = camera.m_90592_() instanceof LivingEntity living
                ? living.m_21124_(MobEffects.f_19610_) : null;
        if (blindness != null) {
            float end = Mth.m_14179_(Math.min(1.0F, blindness.m_19557_() / 20.0F), renderDistance, 5.0F);
            RenderSystem.setShaderFogStart(end * 0.25F);
            RenderSystem.setShaderFogEnd(end);
        } else {
            RenderSystem.setShaderFogStart(renderDistance - Mth.m_14036_(renderDistance / 10.0F, 4.0F, 64.0F));
            RenderSystem.setShaderFogEnd(renderDistance);
        }
    }

    /** setupNoFog: pushes the fog start out of reach. */
    public static void m_109017_() {
        RenderSystem.setShaderFogStart(Float.MAX_VALUE);
    }
}
