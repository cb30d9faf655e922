// Stand-in for the game's BowlFoodItem (not available here): only what this project calls.
package net.minecraft.world.item;

/** A food served in a bowl: the game's stews and soups. */
public class BowlFoodItem extends Item {

    public BowlFoodItem(Item.Properties properties) {
        super(properties);
    }
}
