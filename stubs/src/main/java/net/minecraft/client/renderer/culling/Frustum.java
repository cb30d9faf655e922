// Stand-in for the game's Frustum (not available here): only what this project calls.
package net.minecraft.client.renderer.culling;

public class Frustum {
}
