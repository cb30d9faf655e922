// Stand-in for the caves mod's VoidBeingCloudParticle (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.particle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;

/**
 * The dark cloud of a void being. Arguments after the position: size, the target's entity id and
 * how many tendrils to send out. On its first tick it spawns its eye and tendrils, unless
 * spawnedExtras is already set.
 */
public class VoidBeingCloudParticle extends Particle {
    private float size;
    private boolean spawnedExtras;
    private final int targetId;
    private final int tendrils;

    public VoidBeingCloudParticle(ClientLevel level, double x, double y, double z, double size, double targetId,
                                  double tendrils) {
        super(level, x, y, z);
        this.size = (float) size;
        this.targetId = (int) targetId;
        this.tendrils = (int) tendrils;
    }

    /** tick */
    @Override
    public void m_5989_() {
        super.m_5989_();
        if (spawnedExtras) {
            return;
        }
        spawnedExtras = true;
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91061_ == null) {
            return;
        }
        // One eye, and the tendrils latching on one after another within three seconds.
        mc.f_91061_.m_107370_(ACParticleRegistry.VOID_BEING_EYE.get(), f_107212_, f_107213_, f_107214_,
                size, 0.0D, 0.0D);
        for (int i = 0; i < tendrils; i++) {
            int latchBy = 60 / tendrils * (i + 1);
            mc.f_91061_.m_107370_(ACParticleRegistry.VOID_BEING_TENDRIL.get(), f_107212_, f_107213_, f_107214_,
                    targetId, latchBy, 0.0D);
        }
    }
}
