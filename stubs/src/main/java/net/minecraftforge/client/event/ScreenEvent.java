// Stand-in for Forge's ScreenEvent (not available here): only what this project calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ScreenEvent extends Event {
    public static class MouseButtonPressed {
        public static class Pre {
        }
    }
}
