// Stand-in for the game's TickableSoundInstance (not available here): only what this project calls.
package net.minecraft.client.resources.sounds;

/** A sound updated every tick until it stops. */
public interface TickableSoundInstance extends SoundInstance {
    /** isStopped */
    boolean m_7801_();

    /** tick */
    void m_7788_();
}
