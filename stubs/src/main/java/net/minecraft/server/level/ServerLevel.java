// Stand-in for the game's ServerLevel (not available here): only what this project calls.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
}
