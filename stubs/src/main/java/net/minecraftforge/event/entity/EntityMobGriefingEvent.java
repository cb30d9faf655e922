// Stand-in for Forge's EntityMobGriefingEvent (not available here): only what this project calls.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;

/**
 * Asks whether an entity may grief: ALLOW or DENY decide, DEFAULT falls back to the level's
 * mobGriefing rule (see ForgeEventFactory.getMobGriefingEvent).
 */
public class EntityMobGriefingEvent extends EntityEvent {
    public EntityMobGriefingEvent(Entity entity) {
        super(entity);
    }
}
