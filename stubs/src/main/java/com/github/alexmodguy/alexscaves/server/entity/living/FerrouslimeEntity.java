// Stand-in for the caves mod's FerrouslimeEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** A ferrouslime: a slime of iron filings with one or more heads; slimes merge into one with more heads. */
public class FerrouslimeEntity extends PathfinderMob {

    public int prevHeadCount = 1;
    private int mergeCooldown;

    private int headCount = 1;

    private float mergeProgress;
    private float prevMergeProgress;
    private float attackProgress;
    private float prevAttackProgress;

    public FerrouslimeEntity(EntityType<? extends FerrouslimeEntity> type, Level level) {
        super(type, level);
    }

    public int getHeadCount() {
        return headCount;
    }

    public void setHeadCount(int headCount) {
        this.headCount = headCount;
    }

    /** The body's size, growing with the head count, blended by the merge animation. */
    public float getSlimeSize(float partialTick) {
        float merge = (prevMergeProgress + (mergeProgress - prevMergeProgress) * partialTick) / 5.0F;
        return 1.0F + (headCount - 1) * 0.25F + merge * 0.25F;
    }

    /** tick */
    @Override
    public void m_8119_() {
        super.m_8119_();
        prevHeadCount = headCount;
        if (mergeCooldown > 0) {
            mergeCooldown--;
        }
    }
}
