// Stand-in for Forge's RenderNameTagEvent (not available here): only what this project calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class RenderNameTagEvent extends Event {
}
