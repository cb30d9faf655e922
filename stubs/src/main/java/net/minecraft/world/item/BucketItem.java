// Stand-in for the game's BucketItem (not available here): only what this project calls.
package net.minecraft.world.item;

public class BucketItem extends Item {
}
