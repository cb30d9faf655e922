// Stand-in for the caves mod's RaygunItem (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.item;

import net.minecraft.world.item.Item;

public class RaygunItem extends Item {

    public RaygunItem(Item.Properties properties) {
        super(properties);
    }
}
