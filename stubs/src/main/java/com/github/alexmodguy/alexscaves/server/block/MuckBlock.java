// Stand-in for the caves mod's MuckBlock (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Seafloor muck: ocean entities pass it freely, others sink into its top and are slowed there. */
public class MuckBlock extends Block {

    public MuckBlock() {
    }

    /** How deep a non-ocean entity sinks in, in blocks. */
    private static final double SINK = 0.25D;

    /** getCollisionShape for the entity: a full block for ocean entities, lower for the rest. */
    @Override
    public VoxelShape collisionShapeFor(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return isOceanEntity(entity) ? Shapes.m_83144_() : Shapes.m_83064_(new AABB(0.0D, 0.0D, 0.0D, 1.0D, 1.0D - SINK, 1.0D));
    }

    /** entityInside: a non-ocean entity sunk in is slowed. */
    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (!isOceanEntity(entity)) {
            entity.m_7601_(state, new Vec3(0.5D, 1.0D, 0.5D));
        }
    }

    /** Whether the entity is an ocean entity: one of a water mob category. */
    public boolean isOceanEntity(Entity entity) {
        MobCategory category = entity.m_6095_().m_20674_();
        return category == MobCategory.WATER_CREATURE || category == MobCategory.WATER_AMBIENT;
    }
}
