// Stand-in for Forge's Dist (not available here): only what this project calls.
package net.minecraftforge.api.distmarker;

public enum Dist {
}
