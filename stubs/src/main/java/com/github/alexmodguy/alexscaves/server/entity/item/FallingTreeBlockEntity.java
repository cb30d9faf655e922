// Stand-in for the caves mod's FallingTreeBlockEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.item;

import com.github.alexmodguy.alexscaves.server.entity.util.MovingBlockData;
import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A tree knocked over as a whole; it carries its blocks and the direction it falls to. */
public class FallingTreeBlockEntity extends Entity {

    private CompoundTag allBlockData = new CompoundTag();
    private int placementCooldown;
    private Direction fallDirection = Direction.NORTH;

    public FallingTreeBlockEntity(EntityType<? extends FallingTreeBlockEntity> type, Level level) {
        super(type, level);
    }

    /** Packs the blocks into one tag: a list "BlockData" of one tag per block. */
    public static CompoundTag createTagFromData(List<MovingBlockData> data) {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (MovingBlockData block : data) {
            list.add(block.toTag());
        }
        tag.m_128365_("BlockData", list);
        return tag;
    }

    public void setAllBlockData(CompoundTag tag) {
        this.allBlockData = tag;
    }

    /** Ticks to wait before the blocks may be placed again. */
    public void setPlacementCooldown(int cooldown) {
        this.placementCooldown = cooldown;
    }

    public void setFallDirection(Direction direction) {
        this.fallDirection = direction;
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
    }

    /** addAdditionalSaveData */
    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128365_("BlockData", allBlockData);
        tag.m_128405_("PlacementCooldown", placementCooldown);
    }
}
