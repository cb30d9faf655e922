// Stand-in for Forge's AddPackFindersEvent (not available here): only what this project calls.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class AddPackFindersEvent extends Event {
}
