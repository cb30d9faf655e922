// Stand-in for the caves mod's ACRenderTypes (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.render;

public class ACRenderTypes {
}
