// Stand-in for the caves mod's MuckBlock (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.block;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.block.Block;

/** Seafloor muck: ocean entities pass it freely, others sink. */
public class MuckBlock extends Block {

    public MuckBlock() {
    }

    /** Whether the entity is an ocean entity: one of a water mob category. */
    public boolean isOceanEntity(Entity entity) {
        MobCategory category = entity.m_6095_().m_20674_();
        return category == MobCategory.WATER_CREATURE || category == MobCategory.WATER_AMBIENT;
    }
}
