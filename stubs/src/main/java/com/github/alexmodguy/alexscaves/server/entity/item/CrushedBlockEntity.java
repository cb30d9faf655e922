// Stand-in for the caves mod's CrushedBlockEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A clump of blocks crushed out of the ground; it carries their data until it lands. */
public class CrushedBlockEntity extends Entity {

    private CompoundTag allBlockData = new CompoundTag();
    private int placementCooldown;
    private float dropChance;

    public CrushedBlockEntity(EntityType<? extends CrushedBlockEntity> type, Level level) {
        super(type, level);
    }

    /** The carried blocks, as made by {@link FallingTreeBlockEntity#createTagFromData}. */
    public void setAllBlockData(CompoundTag tag) {
        this.allBlockData = tag;
    }

    /** Ticks to wait before the blocks may be placed again. */
    public void setPlacementCooldown(int cooldown) {
        this.placementCooldown = cooldown;
    }

    /** Chance that a block drops as an item instead of being placed. */
    public void setDropChance(float chance) {
        this.dropChance = chance;
    }

    /** tick */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (placementCooldown > 0) {
            placementCooldown--;
        }
    }

    /** defineSynchedData */
    @Override
    protected void m_8097_() {
    }

    /** readAdditionalSaveData */
    @Override
    protected void m_7378_(CompoundTag tag) {
        allBlockData = tag.m_128469_("BlockData");
        placementCooldown = tag.m_128451_("PlacementCooldown");
        dropChance = tag.m_128457_("DropChance");
    }

    /** addAdditionalSaveData */
    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128365_("BlockData", allBlockData);
        tag.m_128405_("PlacementCooldown", placementCooldown);
        tag.m_128350_("DropChance", dropChance);
    }
}
