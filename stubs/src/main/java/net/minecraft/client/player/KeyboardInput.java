// Stand-in for the game's KeyboardInput (not available here): only what this project calls.
package net.minecraft.client.player;

import net.minecraft.client.Options;

/** Movement input read from the movement, jump and sneak key mappings. */
public class KeyboardInput extends Input {
    private final Options options;

    public KeyboardInput(Options options) {
        this.options = options;
    }

    @Override
    public void m_214106_(boolean sneaking, float sneakFactor) {
        this.f_108568_ = this.options.f_92085_.m_90857_();
        this.f_108569_ = this.options.f_92087_.m_90857_();
        this.f_108570_ = this.options.f_92086_.m_90857_();
        this.f_108571_ = this.options.f_92088_.m_90857_();
        this.f_108567_ = impulse(this.f_108568_, this.f_108569_);
        this.f_108566_ = impulse(this.f_108570_, this.f_108571_);
        this.f_108572_ = this.options.f_92089_.m_90857_();
        this.f_108573_ = this.options.f_92090_.m_90857_();
        if (sneaking) {
            this.f_108566_ *= sneakFactor;
            this.f_108567_ *= sneakFactor;
        }
    }

    private static float impulse(boolean positive, boolean negative) {
        if (positive == negative) {
            return 0.0F;
        }
        return positive ? 1.0F : -1.0F;
    }
}
