// Stand-in for the game's EntityRenderer (not available here): only what this project calls.
package net.minecraft.client.renderer.entity;

public class EntityRenderer<T> {
}
