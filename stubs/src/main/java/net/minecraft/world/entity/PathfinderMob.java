// Stand-in for the game's PathfinderMob (not available here): only what this project calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A mob that walks to places on its own (navigation lives in Mob). */
public class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
