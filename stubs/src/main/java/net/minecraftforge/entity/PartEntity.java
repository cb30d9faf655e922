// Stand-in for Forge's PartEntity (not available here): only what this project calls.
package net.minecraftforge.entity;

import net.minecraft.world.entity.Entity;

public class PartEntity<T extends Entity> extends Entity {
}
