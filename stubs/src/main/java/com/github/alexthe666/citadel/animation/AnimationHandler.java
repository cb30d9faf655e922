// Stand-in for Citadel's AnimationHandler (not available here): only what this project calls.
package com.github.alexthe666.citadel.animation;

import net.minecraft.world.entity.Entity;

/**
 * Starts animations on animated entities and advances their ticks.
 */
public class AnimationHandler {
    public static final AnimationHandler INSTANCE = new AnimationHandler();

    private AnimationHandler() {
    }

    /**
     * Starts the animation from tick 0. In the real game the server also tells the watching clients;
     * here the entity object itself carries the state.
     */
    public <T extends Entity & IAnimatedEntity> void sendAnimationMessage(T entity, Animation animation) {
        entity.setAnimationTick(0);
        entity.setAnimation(animation);
    }

    /** Advances the running animation by a tick, ending it once its duration has passed. */
    public void updateAnimations(IAnimatedEntity entity) {
        if (entity.getAnimation() == IAnimatedEntity.NO_ANIMATION) {
            return;
        }
        int tick = entity.getAnimationTick() + 1;
        if (tick >= entity.getAnimation().getDuration()) {
            entity.setAnimationTick(0);
            entity.setAnimation(IAnimatedEntity.NO_ANIMATION);
        } else {
            entity.setAnimationTick(tick);
        }
    }
}
