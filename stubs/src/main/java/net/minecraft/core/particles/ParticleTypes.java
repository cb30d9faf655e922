// Stand-in for the game's ParticleTypes (not available here): only what this project calls.
package net.minecraft.core.particles;

/** The game's particle kinds the project uses. */
public final class ParticleTypes {
    /** HEART */
    public static final SimpleParticleType f_123750_ = new SimpleParticleType(false);
    /** SMOKE */
    public static final SimpleParticleType f_123762_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123813_ = new SimpleParticleType(false);
    /** ITEM */
    public static final ParticleType<ItemParticleOption> f_123752_ = new ParticleType<>(false);
    /** BLOCK */
    public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>(false);

    private ParticleTypes() {
    }
}
