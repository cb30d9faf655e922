// Stand-in for the game's ParticleEngine (not available here): only what this project calls.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

/**
 * Makes particles through the provider registered for their type and keeps the live ones; a frame
 * draws each as a line with its type and place.
 */
public class ParticleEngine {
    private final Minecraft minecraft;
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    /** The type each particle made here was made as. */
    private final Map<Particle, ParticleType<?>> types = new IdentityHashMap<>();

    public ParticleEngine(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** register: the provider that makes particles of a type. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    /**
     * createParticle: makes a particle in the client's level and adds it; null when there is no
     * level, no provider for the type, or the provider makes none.
     */
    @SuppressWarnings("unchecked")
    public Particle m_107370_(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        ClientLevel level = minecraft.f_91073_;
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.m_6012_());
        if (level == null || provider == null) {
            return null;
        }
        Particle particle = provider.m_6966_(options, level, x, y, z, xd, yd, zd);
        if (particle != null) {
            types.put(particle, options.m_6012_());
            m_107344_(particle);
        }
        return particle;
    }

    /** tick: ticks the live particles and drops the removed ones. */
    public void m_107388_() {
        for (Particle particle : new ArrayList<>(particles)) {
            if (particle.m_107276_()) {
                particle.m_5989_();
            }
        }
        particles.removeIf(p -> !p.m_107276_());
        types.keySet().removeIf(p -> !p.m_107276_());
    }

    /** Draws the live particles: a draw line each, with its type and place. */
    public void render() {
        for (Particle particle : particles) {
            if (particle.m_107276_()) {
                minecraft.f_91063_.drew(String.format(Locale.ROOT, "particle %s at %.2f %.2f %.2f",
                        types.get(particle), particle.f_107212_, particle.f_107213_, particle.f_107214_));
            }
        }
    }

    /** add */
    public void m_107344_(Particle particle) {
        particles.removeIf(p -> !p.m_107276_());
        particles.add(particle);
    }
}
