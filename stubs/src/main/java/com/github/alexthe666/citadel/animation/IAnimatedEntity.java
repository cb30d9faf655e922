// Stand-in for Citadel's IAnimatedEntity (not available here): only what this project calls.
package com.github.alexthe666.citadel.animation;

public interface IAnimatedEntity {
}
