// Stand-in for the caves mod's ACEffectRegistry (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.potion;

public class ACEffectRegistry {
}
