// Stand-in for the game's Camera (not available here): only what this project calls.
package net.minecraft.client;

public class Camera {
}
