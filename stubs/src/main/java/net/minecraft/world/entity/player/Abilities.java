// Stand-in for the game's Abilities (not available here): only what this project calls.
package net.minecraft.world.entity.player;

/** What a player may do: fly, build instantly, take no damage, and how fast it flies. */
public class Abilities {
    /** invulnerable */
    public boolean f_35934_;
    /** flying */
    public boolean f_35935_;
    /** mayfly */
    public boolean f_35936_;
    /** instabuild */
    public boolean f_35937_;
    private float flyingSpeed = 0.05F;

    /** getFlyingSpeed */
    public float m_35942_() {
        return this.flyingSpeed;
    }

    /** setFlyingSpeed */
    public void m_35943_(float speed) {
        this.flyingSpeed = speed;
    }
}
