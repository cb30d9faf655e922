// Stand-in for the game's AxeItem (not available here): only what this project calls.
package net.minecraft.world.item;

public class AxeItem extends Item {

    public AxeItem(Item.Properties properties) {
        super(properties);
    }
}
