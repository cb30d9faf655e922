// Stand-in for the game's MagmaCube (not available here): only what this project calls.
package net.minecraft.world.entity.monster;

public class MagmaCube extends Slime {
}
