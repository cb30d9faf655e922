// Stand-in for Forge's InputEvent (not available here): only what this project calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
    public static class InteractionKeyMappingTriggered {
    }
}
