// Stand-in for Forge's LogicalSide (not available here): only what this project calls.
package net.minecraftforge.fml;

public enum LogicalSide {
}
