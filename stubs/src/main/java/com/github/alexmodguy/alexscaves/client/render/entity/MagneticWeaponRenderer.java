// Stand-in for the caves mod's MagneticWeaponRenderer (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.render.entity;

import com.github.alexmodguy.alexscaves.server.entity.item.MagneticWeaponEntity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

/**
 * Draws the weapon a magnetic field holds (the stand-in draws nothing).
 */
public class MagneticWeaponRenderer extends EntityRenderer<MagneticWeaponEntity> {

    public MagneticWeaponRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
