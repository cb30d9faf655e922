package com.talmetix.acmorph.entity;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;

/**
 * Marks a Morph's hitbox parts.
 */
public interface MorphBodyPart
{
    /**
     * Implementations return null when no owning player can be found in the entity's level.
     */
    @Nullable
    Player getOwner();
}
