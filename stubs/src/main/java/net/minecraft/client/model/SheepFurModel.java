// Stand-in for the game's SheepFurModel (not available here): only what this project calls.
package net.minecraft.client.model;

public class SheepFurModel<T> {
}
