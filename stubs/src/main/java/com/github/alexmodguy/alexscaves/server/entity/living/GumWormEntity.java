// Stand-in for the caves mod's GumWormEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexmodguy.alexscaves.server.entity.item.CandyCaneHookEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/**
 * A gum worm: the giant worm of the candy caves. It digs (a synched flag), leaps and bites;
 * gobthumpers call it, and players can hook it with two candy cane hooks to ride it.
 */
public class GumWormEntity extends PathfinderMob {

    private static final EntityDataAccessor<Boolean> DIGGING = SynchedEntityData.m_135353_(GumWormEntity.class, EntityDataSerializers.f_135035_);
    /** How far from the worm a hook on it is looked for, in blocks. */
    private static final double HOOK_RANGE = 32.0D;

    private boolean biting;
    private boolean leaping;
    private BlockPos gobthumperPos;

    private float digPitch;
    private float prevDigPitch;
    private float zRot;
    private float prevZRot;
    private float mouthOpenProgress;
    private float prevMouthOpenProgress;

    public GumWormEntity(EntityType<? extends GumWormEntity> type, Level level) {
        super(type, level);
    }

    public void setBiting(boolean biting) {
        this.biting = biting;
    }

    public void setLeaping(boolean leaping) {
        this.leaping = leaping;
    }

    public BlockPos getGobthumperPos() {
        return gobthumperPos;
    }

    /** defineSynchedData */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DIGGING, false);
    }

    /** The body's roll, blended between the last two ticks. */
    public float getBodyZRot(float partialTick) {
        return prevZRot + (zRot - prevZRot) * partialTick;
    }

    /** The candy cane hook in it from a left (off hand) or right (main hand) cane, or null. */
    public Entity getHook(boolean left) {
        InteractionHand hand = left ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        for (CandyCaneHookEntity hook : this.m_9236_().m_45976_(CandyCaneHookEntity.class, this.m_20191_().m_82400_(HOOK_RANGE))) {
            if (hook.getHookedEntity() == this && hook.getHandLaunchedFrom() == hand) {
                return hook;
            }
        }
        return null;
    }

    /** tick */
    @Override
    public void m_8119_() {
        super.m_8119_();
        prevDigPitch = digPitch;
        prevZRot = zRot;
        prevMouthOpenProgress = mouthOpenProgress;
        if ((biting || leaping) && mouthOpenProgress < 10.0F) {
            mouthOpenProgress++;
        } else if (!biting && !leaping && mouthOpenProgress > 0.0F) {
            mouthOpenProgress--;
        }
    }
}
