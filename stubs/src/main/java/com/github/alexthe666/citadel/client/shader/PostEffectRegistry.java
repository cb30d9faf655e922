// Stand-in for Citadel's PostEffectRegistry (not available here): only what this project calls.
package com.github.alexthe666.citadel.client.shader;

public class PostEffectRegistry {
}
