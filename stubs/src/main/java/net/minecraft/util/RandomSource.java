// Stand-in for the game's RandomSource (not available here): only what this project calls.
package net.minecraft.util;

import java.util.Random;

/** A source of random numbers; the stand-in wraps java.util.Random. */
public interface RandomSource {
    /** create: a new source with a random seed */
    static RandomSource m_216327_() {
        return m_216335_(new Random().nextLong());
    }

    /** create: a new source with the given seed */
    static RandomSource m_216335_(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public void m_188584_(long newSeed) {
                random.setSeed(newSeed);
            }

            @Override
            public int m_188503_(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public boolean m_188499_() {
                return random.nextBoolean();
            }

            @Override
            public float m_188501_() {
                return random.nextFloat();
            }

            @Override
            public double m_188500_() {
                return random.nextDouble();
            }

            @Override
            public double m_188583_() {
                return random.nextGaussian();
            }
        };
    }

    /** setSeed */
    void m_188584_(long seed);

    /** nextInt(bound) */
    int m_188503_(int bound);

    /** nextBoolean */
    boolean m_188499_();

    /** nextFloat */
    float m_188501_();

    /** nextDouble */
    double m_188500_();

    /** nextGaussian */
    double m_188583_();
}
