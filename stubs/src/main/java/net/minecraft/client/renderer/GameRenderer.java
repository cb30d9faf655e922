// Stand-in for the game's GameRenderer (not available here): only what this project calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

/** Holds the main camera, the hand renderer and the active post effect. */
public class GameRenderer {
    private final Minecraft minecraft;
    /** itemInHandRenderer */
    public final ItemInHandRenderer f_109055_ = new ItemInHandRenderer();
    private final Camera mainCamera = new Camera();
    private PostChain postEffect;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** getMainCamera */
    public Camera m_109153_() {
        return mainCamera;
    }

    /** currentEffect */
    public PostChain m_109149_() {
        return postEffect;
    }

    /** loadEffect: replaces the active post effect by the one at that location. */
    public void m_109128_(ResourceLocation location) {
        this.postEffect = new PostChain(location.toString());
    }

    /** shutdownEffect */
    public void m_109086_() {
        this.postEffect = null;
    }
}
