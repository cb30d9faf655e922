// Stand-in for the game's HumanoidModel (not available here): only what this project calls.
package net.minecraft.client.model;

public class HumanoidModel<T> {
}
