// Stand-in for the game's PostChain (not available here): only what this project calls.
package net.minecraft.client.renderer;

/** A post-processing shader chain, known by its name; no passes run. */
public class PostChain {
    private final String name;

    public PostChain(String name) {
        this.name = name;
    }

    /** getName */
    public String m_110022_() {
        return name;
    }
}
