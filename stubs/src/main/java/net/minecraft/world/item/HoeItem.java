// Stand-in for the game's HoeItem (not available here): only what this project calls.
package net.minecraft.world.item;

public class HoeItem extends Item {

    public HoeItem(Item.Properties properties) {
        super(properties);
    }
}
