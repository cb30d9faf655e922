// Stand-in for the game's VertexConsumer (not available here): only what this project calls.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
