// Stand-in for the game's NoopRenderer (not available here): only what this project calls.
package net.minecraft.client.renderer.entity;

public class NoopRenderer<T> extends EntityRenderer<T> {
}
