// Stand-in for Citadel's IAnimatedEntity (not available here): only what this project calls.
package com.github.alexthe666.citadel.animation;

/**
 * An entity that plays one animation at a time and counts its ticks.
 */
public interface IAnimatedEntity {
    /** The animation of an entity that plays none. */
    Animation NO_ANIMATION = Animation.create(0);

    int getAnimationTick();

    void setAnimationTick(int tick);

    Animation getAnimation();

    void setAnimation(Animation animation);

    Animation[] getAnimations();
}
