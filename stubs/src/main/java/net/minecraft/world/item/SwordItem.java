// Stand-in for the game's SwordItem (not available here): only what this project calls.
package net.minecraft.world.item;

public class SwordItem extends Item {

    public SwordItem(Item.Properties properties) {
        super(properties);
    }
}
