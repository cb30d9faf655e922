// Stand-in for the caves mod's ShakesScreen (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.util;

/** An entity that shakes the screen of players near it. */
public interface ShakesScreen {

    /** How strongly the screen shakes, blended between the last two ticks. */
    float getScreenShakeAmount(float partialTicks);

    /** How far from the entity the shake is felt. */
    double getShakeDistance();
}
