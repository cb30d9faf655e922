// Stand-in for Citadel's ICustomCollisions (not available here): only what this project calls.
package com.github.alexthe666.citadel.server.entity.collision;

public interface ICustomCollisions {
}
