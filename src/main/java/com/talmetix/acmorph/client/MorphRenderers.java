/*
 * Binds a client renderer to each of the nine extra entity types the mod registers, in response to
 * the renderer-registration event. Seven get NoopRenderer, which draws nothing. The magnetic
 * weapon and the mine anchor reuse the Alex's Caves renderers.
 */
package com.talmetix.acmorph.client;

import com.github.alexmodguy.alexscaves.client.render.entity.MagneticWeaponRenderer;
import com.github.alexmodguy.alexscaves.client.render.entity.MineGuardianAnchorRenderer;
import com.talmetix.acmorph.MorphEntities;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;

public final class MorphRenderers {

    private MorphRenderers() {}

    /**
     * Each registry object is resolved with get() here, so the entity types must already be
     * registered when this event arrives. The raw EntityType cast lets the generic renderer
     * constructors fit the registration call.
     */
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer((EntityType) MorphEntities.CORRODENT_TAIL.get(), NoopRenderer::new);
        event.registerEntityRenderer((EntityType) MorphEntities.MAGNETRON_PART.get(), NoopRenderer::new);
        event.registerEntityRenderer((EntityType) MorphEntities.TREMORZILLA_PART.get(), NoopRenderer::new);
        event.registerEntityRenderer((EntityType) MorphEntities.SHAKER.get(), NoopRenderer::new);
        event.registerEntityRenderer((EntityType) MorphEntities.SAUROPOD_PART.get(), NoopRenderer::new);
        event.registerEntityRenderer((EntityType) MorphEntities.MAGNETIC_WEAPON.get(), MagneticWeaponRenderer::new);
        event.registerEntityRenderer((EntityType) MorphEntities.HULLBREAKER_PART.get(), NoopRenderer::new);
        event.registerEntityRenderer((EntityType) MorphEntities.GOSSAMER_WORM_PART.get(), NoopRenderer::new);
        event.registerEntityRenderer((EntityType) MorphEntities.MINE_ANCHOR.get(), MineGuardianAnchorRenderer::new);
    }

}
