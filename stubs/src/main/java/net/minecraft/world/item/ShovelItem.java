// Stand-in for the game's ShovelItem (not available here): only what this project calls.
package net.minecraft.world.item;

public class ShovelItem extends Item {

    public ShovelItem(Item.Properties properties) {
        super(properties);
    }
}
