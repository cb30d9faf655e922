// Stand-in for the game's InputConstants (not available here): only what this project calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type {
    }
}
