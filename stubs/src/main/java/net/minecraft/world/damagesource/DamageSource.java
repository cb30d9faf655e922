// Stand-in for the game's DamageSource (not available here): only what this project calls.
package net.minecraft.world.damagesource;

public class DamageSource {
}
