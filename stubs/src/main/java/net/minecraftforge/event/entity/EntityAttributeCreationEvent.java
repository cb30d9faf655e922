// Stand-in for Forge's EntityAttributeCreationEvent (not available here): only what this project calls.
package net.minecraftforge.event.entity;

import net.minecraftforge.eventbus.api.Event;

public class EntityAttributeCreationEvent extends Event {
}
