// Stand-in for the caves mod's DinosaurTransformParticle (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Orbits the entity whose id came in the first velocity argument, at a height and width picked
 * once from that entity's size.
 */
public class DinosaurTransformParticle extends Particle {
    private int dinosaurId;
    private float lastDinosaurWidth;
    private float initialWidth;
    private float initialOrbitHeight = -1;
    private float orbitAngle;

    public DinosaurTransformParticle(ClientLevel level, double x, double y, double z, double dinosaurId, double yd,
                                     double zd) {
        super(level, x, y, z);
        this.dinosaurId = (int) dinosaurId;
        this.orbitAngle = level.f_46441_.m_188501_() * 360.0F;
    }

    /** tick: moves around the orbit centre. */
    @Override
    public void m_5989_() {
        super.m_5989_();
        Vec3 centre = getDinosaurPosition();
        if (centre == null) {
            return;
        }
        orbitAngle += 12.0F;
        float radians = orbitAngle * ((float) Math.PI / 180.0F);
        float radius = initialWidth * 0.5F;
        this.m_107264_(centre.f_82479_ + Math.cos(radians) * radius, centre.f_82480_ + initialOrbitHeight,
                centre.f_82481_ + Math.sin(radians) * radius);
    }

    /** The orbit centre: the dinosaur's position, or null when there is none. */
    private Vec3 getDinosaurPosition() {
        if (dinosaurId == -1) {
            return null;
        }
        Entity entity = f_107208_.m_6815_(dinosaurId);
        if (entity == null) {
            return null;
        }
        lastDinosaurWidth = entity.m_20205_();
        if (initialOrbitHeight == -1) {
            initialOrbitHeight = f_107208_.f_46441_.m_188501_() * entity.m_20206_();
            initialWidth = lastDinosaurWidth + f_107208_.f_46441_.m_188501_();
        }
        return entity.m_20182_();
    }
}
