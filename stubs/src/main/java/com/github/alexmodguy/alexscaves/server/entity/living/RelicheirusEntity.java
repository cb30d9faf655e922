// Stand-in for the caves mod's RelicheirusEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexmodguy.alexscaves.server.entity.util.LuxtructosaurusLegSolver;
import com.github.alexmodguy.alexscaves.server.misc.ACTagRegistry;
import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.AnimationHandler;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A relicheirus: a tall clawed dinosaur that pushes over trees, eats them, and pecks trilocaris.
 * On the server, a knockable log within a block of it sets it pushing trees for the length of its
 * push animation (60 ticks), again each time that runs out while the log stands.
 */
public class RelicheirusEntity extends DinosaurEntity implements IAnimatedEntity {

    public static final Animation ANIMATION_SPEAK_1 = Animation.create(13);
    public static final Animation ANIMATION_SPEAK_2 = Animation.create(20);
    public static final Animation ANIMATION_EAT_TREE = Animation.create(40);
    public static final Animation ANIMATION_EAT_TRILOCARIS = Animation.create(50);
    public static final Animation ANIMATION_PUSH_TREE = Animation.create(60);
    public static final Animation ANIMATION_SCRATCH_1 = Animation.create(60);
    public static final Animation ANIMATION_SCRATCH_2 = Animation.create(40);
    public static final Animation ANIMATION_SHAKE = Animation.create(30);
    public static final Animation ANIMATION_MELEE_SLASH_1 = Animation.create(20);
    public static final Animation ANIMATION_MELEE_SLASH_2 = Animation.create(20);

    public final LuxtructosaurusLegSolver legSolver = new LuxtructosaurusLegSolver(0.0F, 0.8F, 0.6F, 0.8F, 0.6F);
    /** Block height it pecks at while eating a trilocaris. */
    private int peckY;

    private int pushingTreesFor;
    private int heldMobId = -1;

    private float raiseArmsAmount;
    private float prevRaiseArmsAmount;

    private Animation animation = NO_ANIMATION;
    private int animationTick;

    public RelicheirusEntity(EntityType<? extends RelicheirusEntity> type, Level level) {
        super(type, level);
    }

    public int getPushingTreesFor() {
        return pushingTreesFor;
    }

    public void setHeldMobId(int heldMobId) {
        this.heldMobId = heldMobId;
    }

    public void setPeckY(int y) {
        this.peckY = y;
    }

    /** Arms go up while it handles a tree. */
    public boolean shouldRaiseArms() {
        return this.getAnimation() == ANIMATION_EAT_TREE || this.getAnimation() == ANIMATION_PUSH_TREE || pushingTreesFor > 0;
    }

    /** tick */
    @Override
    public void m_8119_() {
        super.m_8119_();
        prevRaiseArmsAmount = raiseArmsAmount;
        if (shouldRaiseArms() && raiseArmsAmount < 5.0F) {
            raiseArmsAmount++;
        } else if (!shouldRaiseArms() && raiseArmsAmount > 0.0F) {
            raiseArmsAmount--;
        }
        if (pushingTreesFor > 0) {
            pushingTreesFor--;
        } else if (!this.m_9236_().m_5776_() && BlockPos.m_121921_(this.m_20191_().m_82400_(1.0D))
                .anyMatch(pos -> this.m_9236_().m_8055_(pos).m_204336_(ACTagRegistry.RELICHEIRUS_KNOCKABLE_LOGS))) {
            pushingTreesFor = ANIMATION_PUSH_TREE.getDuration();
        }
        AnimationHandler.INSTANCE.updateAnimations(this);
    }

    @Override
    public int getAnimationTick() {
        return animationTick;
    }

    @Override
    public void setAnimationTick(int tick) {
        this.animationTick = tick;
    }

    @Override
    public Animation getAnimation() {
        return animation;
    }

    @Override
    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    @Override
    public Animation[] getAnimations() {
        return new Animation[]{ANIMATION_SPEAK_1, ANIMATION_SPEAK_2, ANIMATION_EAT_TREE, ANIMATION_EAT_TRILOCARIS, ANIMATION_PUSH_TREE, ANIMATION_SCRATCH_1, ANIMATION_SCRATCH_2, ANIMATION_SHAKE, ANIMATION_MELEE_SLASH_1, ANIMATION_MELEE_SLASH_2};
    }
}
