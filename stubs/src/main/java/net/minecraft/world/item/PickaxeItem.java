// Stand-in for the game's PickaxeItem (not available here): only what this project calls.
package net.minecraft.world.item;

public class PickaxeItem extends Item {

    public PickaxeItem(Item.Properties properties) {
        super(properties);
    }
}
