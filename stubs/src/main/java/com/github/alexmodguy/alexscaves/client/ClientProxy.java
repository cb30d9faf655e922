// Stand-in for the caves mod's ClientProxy (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client;

import com.github.alexmodguy.alexscaves.client.particle.ACParticleRegistry;
import com.github.alexmodguy.alexscaves.client.particle.CandicornChargeParticle;
import com.github.alexmodguy.alexscaves.client.particle.DinosaurTransformParticle;
import com.github.alexmodguy.alexscaves.client.particle.VoidBeingCloudParticle;
import com.github.alexmodguy.alexscaves.server.CommonProxy;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.resources.ResourceLocation;

/**
 * The caves mod's client side state.
 */
public class ClientProxy extends CommonProxy {
    /** The post effect that tints holograms. */
    public static final ResourceLocation HOLOGRAM_SHADER = new ResourceLocation("alexscaves", "shaders/post/hologram.json");

    /** Entities (by UUID) the caves mod draws itself this frame, so their own renderer skips them. */
    public static final Set<UUID> blockedEntityRenders = ConcurrentHashMap.newKeySet();

    /**
     * Gives the particle engine the caves mod's particles that have their own class (as the mod does
     * when the client sets up). The host calls it once its client exists.
     */
    public static void registerParticles(ParticleEngine engine) {
        engine.register(ACParticleRegistry.CANDICORN_CHARGE.get(),
                (options, level, x, y, z, xd, yd, zd) -> new CandicornChargeParticle(level, x, y, z, xd, yd, zd));
        engine.register(ACParticleRegistry.DINOSAUR_TRANSFORMATION_AMBER.get(),
                (options, level, x, y, z, xd, yd, zd) -> new DinosaurTransformParticle(level, x, y, z, xd, yd, zd));
        engine.register(ACParticleRegistry.DINOSAUR_TRANSFORMATION_TECTONIC.get(),
                (options, level, x, y, z, xd, yd, zd) -> new DinosaurTransformParticle(level, x, y, z, xd, yd, zd));
        engine.register(ACParticleRegistry.VOID_BEING_CLOUD.get(),
                (options, level, x, y, z, xd, yd, zd) -> new VoidBeingCloudParticle(level, x, y, z, xd, yd, zd));
    }
}
