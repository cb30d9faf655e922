// Stand-in for the game's EntityHitResult (not available here): only what this project calls.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

/** An aim that ended on an entity. */
public class EntityHitResult extends HitResult {
    private final Entity entity;

    public EntityHitResult(Entity entity, Vec3 location) {
        super(location);
        this.entity = entity;
    }

    /** getEntity */
    public Entity m_82443_() {
        return entity;
    }

    @Override
    public Type m_6662_() {
        return Type.ENTITY;
    }
}
