// Stand-in for Forge's ForgeMod (not available here): only what this project calls.
package net.minecraftforge.common;

public class ForgeMod {
}
