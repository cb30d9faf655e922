// Stand-in for the game's SlimeModel (not available here): only what this project calls.
package net.minecraft.client.model;

public class SlimeModel<T> {
}
