// Stand-in for the caves mod's MineGuardianAnchorRenderer (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.render.entity;

import com.github.alexmodguy.alexscaves.server.entity.item.MineGuardianAnchorEntity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

/**
 * Draws a mine guardian's anchor and its chain (the stand-in draws nothing).
 */
public class MineGuardianAnchorRenderer extends EntityRenderer<MineGuardianAnchorEntity> {

    public MineGuardianAnchorRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
