// Stand-in for the game's ClientLevel (not available here): only what this project calls.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
}
