// Stand-in for the game's AbstractClientPlayer (not available here): only what this project calls.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

public class AbstractClientPlayer extends Player {
}
