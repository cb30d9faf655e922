// Stand-in for the game's RenderSystem (not available here): only what this project calls.
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
