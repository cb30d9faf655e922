// Stand-in for the caves mod's CandicornChargeParticle (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;

/**
 * A spark off a charging candicorn's horn; it fades toward a colour.
 */
public class CandicornChargeParticle extends Particle {
    private int fadeColor = 0xFFFFFF;

    public CandicornChargeParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z);
    }

    /** The colour (0xRRGGBB) the spark fades to. */
    public void setFadeColor(int fadeColor) {
        this.fadeColor = fadeColor;
    }
}
