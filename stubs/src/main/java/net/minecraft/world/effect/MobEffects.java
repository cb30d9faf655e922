// Stand-in for the game's MobEffects (not available here): only what this project calls.
package net.minecraft.world.effect;

public class MobEffects {
}
