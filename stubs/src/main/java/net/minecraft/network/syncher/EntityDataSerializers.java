// Stand-in for the game's EntityDataSerializers (not available here): only what this project calls.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
}
