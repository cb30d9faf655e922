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

    /** The body's size, 1.2 × (1 + ln(heads - 1 + merge)) capped at 3.2, the merge animation's share blended. */
    public float getSlimeSize(float partialTick) {
        float merge = (prevMergeProgress + (mergeProgress - prevMergeProgress) * partialTick) / 5.0F;
        return Math.min((float) (Math.log(Math.max(headCount - 1 + merge, 1.0F)) + 1.0D) * 1.2F, 3.2F);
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
