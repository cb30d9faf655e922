// Stand-in for the game's CameraType (not available here): only what this project calls.
package net.minecraft.client;

public enum CameraType {
}
