// Stand-in for the game's EntitySelector (not available here): only what this project calls.
package net.minecraft.world.entity;

public class EntitySelector {
}
