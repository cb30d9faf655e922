// Stand-in for the caves mod's RaygunRenderHelper (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.render.item;

public class RaygunRenderHelper {
}
