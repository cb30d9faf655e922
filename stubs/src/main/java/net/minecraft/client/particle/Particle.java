// Stand-in for the game's Particle (not available here): only what this project calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;

/** A client particle: position, motion, a box around its position and a removed flag. */
public class Particle {
    protected final ClientLevel f_107208_;
    /** x */
    protected double f_107212_;
    /** y */
    protected double f_107213_;
    /** z */
    protected double f_107214_;
    /** xd */
    protected double f_107215_;
    /** yd */
    protected double f_107216_;
    /** zd */
    protected double f_107217_;
    /** removed */
    protected boolean f_107220_;
    /** bbWidth */
    protected float f_107221_ = 0.6F;
    /** bbHeight */
    protected float f_107222_ = 1.8F;
    /** age */
    protected int f_107224_;
    /** lifetime */
    protected int f_107225_;
    private AABB bb;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.f_107208_ = level;
        this.f_107225_ = 4 + RandomSource.m_216327_().m_188503_(37);
        m_107264_(x, y, z);
    }

    public Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        this.f_107215_ = xd;
        this.f_107216_ = yd;
        this.f_107217_ = zd;
    }

    /** setPos: moves the particle and its box (the box sits on the position, centred across). */
    public void m_107264_(double x, double y, double z) {
        this.f_107212_ = x;
        this.f_107213_ = y;
        this.f_107214_ = z;
        double half = f_107221_ / 2.0F;
        this.bb = new AABB(x - half, y, z - half, x + half, y + f_107222_, z + half);
    }

    /** tick: ages the particle, removes it at the end of its lifetime, else moves it by its motion. */
    public void m_5989_() {
        if (f_107224_++ >= f_107225_) {
            m_107274_();
            return;
        }
        m_107264_(f_107212_ + f_107215_, f_107213_ + f_107216_, f_107214_ + f_107217_);
    }

    /** remove */
    public void m_107274_() {
        this.f_107220_ = true;
    }

    /** isAlive */
    public boolean m_107276_() {
        return !f_107220_;
    }

    /** getBoundingBox */
    public AABB m_107277_() {
        return bb;
    }
}
