// Stand-in for the caves mod's ExtinctionSpearEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.item;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

/** A thrown extinction spear. */
public class ExtinctionSpearEntity extends AbstractArrow {

    public ExtinctionSpearEntity(EntityType<? extends ExtinctionSpearEntity> type, Level level) {
        super(type, level);
    }
}
