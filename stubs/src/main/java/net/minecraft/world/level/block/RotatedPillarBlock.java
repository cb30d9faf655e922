// Stand-in for the game's RotatedPillarBlock (not available here): only what this project calls.
package net.minecraft.world.level.block;

import com.mojang.math.Axis;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** A block lying along an axis (upright, y, by default). */
public class RotatedPillarBlock extends Block {
    /** AXIS */
    public static final EnumProperty<Direction.Axis> f_55923_ = EnumProperty.m_61587_("axis", Direction.Axis.class);

    public RotatedPillarBlock() {
        property(f_55923_, Direction.Axis.Y);
    }

    public RotatedPillarBlock(ResourceLocation id) {
        super(id);
        property(f_55923_, Direction.Axis.Y);
    }
}
