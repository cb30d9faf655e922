// Stand-in for the caves mod's DreadbowItem (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.item;

import net.minecraft.world.item.Item;

public class DreadbowItem extends Item {

    public DreadbowItem(Item.Properties properties) {
        super(properties);
    }
}
