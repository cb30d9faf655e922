// Stand-in for Forge's PartEntity (not available here): only what this project calls.
package net.minecraftforge.entity;

import net.minecraft.world.entity.Entity;

/** A hitbox belonging to a bigger entity: same type and level as its parent. */
public class PartEntity<T extends Entity> extends Entity {
    private final T parent;

    public PartEntity(T parent) {
        super(parent.m_6095_(), parent.m_9236_());
        this.parent = parent;
    }

    public T getParent() {
        return this.parent;
    }
}
