// Stand-in for the game's LivingEntityRenderer (not available here): only what this project calls.
package net.minecraft.client.renderer.entity;

public class LivingEntityRenderer<T, M> extends EntityRenderer<T> {
}
