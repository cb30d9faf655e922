// Stand-in for the game's ClipContext (not available here): only what this project calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** A ray for Level.clip: from, to, which block shapes stop it, which fluids stop it. */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    Vec3 from() {
        return from;
    }

    Vec3 to() {
        return to;
    }

    Block block() {
        return block;
    }

    /** Which block shape stops the ray: the collision shape or the outline. */
    public enum Block {
        COLLIDER,
        OUTLINE
    }

    /** Which fluids stop the ray. */
    public enum Fluid {
        NONE
    }
}
