// Stand-in for Citadel's LightningRender (not available here): only what this project calls.
package com.github.alexthe666.citadel.client.render;

public class LightningRender {
}
