// Stand-in for Forge's EntityRenderersEvent (not available here): only what this project calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class EntityRenderersEvent extends Event {
    public static class RegisterRenderers {
    }
}
