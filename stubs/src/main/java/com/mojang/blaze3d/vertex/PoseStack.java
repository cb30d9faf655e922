// Stand-in for the game's PoseStack (not available here): only what this project calls.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    public static class Pose {
    }
}
