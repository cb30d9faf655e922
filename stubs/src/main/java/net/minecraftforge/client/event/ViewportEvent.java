// Stand-in for Forge's ViewportEvent (not available here): only what this project calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ViewportEvent extends Event {
    public static class ComputeCameraAngles {
    }
    public static class ComputeFov {
    }
}
