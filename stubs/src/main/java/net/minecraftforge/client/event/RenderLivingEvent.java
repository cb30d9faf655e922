// Stand-in for Forge's RenderLivingEvent (not available here): only what this project calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class RenderLivingEvent<T, M> extends Event {
    public static class Post {
    }
}
