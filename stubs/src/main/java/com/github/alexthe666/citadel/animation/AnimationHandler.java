// Stand-in for Citadel's AnimationHandler (not available here): only what this project calls.
package com.github.alexthe666.citadel.animation;

public class AnimationHandler {
}
