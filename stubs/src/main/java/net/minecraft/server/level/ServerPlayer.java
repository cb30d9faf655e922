// Stand-in for the game's ServerPlayer (not available here): only what this project calls.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
}
