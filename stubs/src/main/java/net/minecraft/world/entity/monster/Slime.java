// Stand-in for the game's Slime (not available here): only what this project calls.
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;

/** A slime: its size scales its box. */
public class Slime extends Mob implements Enemy {
    private int size = 1;

    public Slime(EntityType<? extends Slime> type, Level level) {
        super(type, level);
        this.m_6210_();
    }

    /** getSize */
    public int m_33632_() {
        return this.size;
    }

    /** setSize */
    public void m_7839_(int size, boolean resetHealth) {
        // The resetHealth flag is ignored here, whereas the game's setSize also sets health, speed
        // and attack from the size and refills health when asked.
        this.size = Math.max(1, Math.min(size, 127));
        this.m_6210_();
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        EntityDimensions base = super.m_6972_(pose);
        float scale = 0.255F * this.size;
        return EntityDimensions.m_20395_(base.f_20377_ * scale, base.f_20378_ * scale);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Size", this.size - 1);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.m_7839_(tag.m_128451_("Size") + 1, false);
        super.m_7378_(tag);
    }
}
