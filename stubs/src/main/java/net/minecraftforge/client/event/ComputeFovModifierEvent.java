// Stand-in for Forge's ComputeFovModifierEvent (not available here): only what this project calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ComputeFovModifierEvent extends Event {
}
