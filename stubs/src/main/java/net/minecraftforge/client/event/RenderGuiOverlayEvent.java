// Stand-in for Forge's RenderGuiOverlayEvent (not available here): only what this project calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class RenderGuiOverlayEvent extends Event {
    public static class Post {
    }
    public static class Pre {
    }
}
