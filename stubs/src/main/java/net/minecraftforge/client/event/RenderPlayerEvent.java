// Stand-in for Forge's RenderPlayerEvent (not available here): only what this project calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class RenderPlayerEvent extends Event {
    public static class Pre {
    }
}
