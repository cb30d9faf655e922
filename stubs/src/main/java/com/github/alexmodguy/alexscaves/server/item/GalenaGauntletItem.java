// Stand-in for the caves mod's GalenaGauntletItem (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.item;

import net.minecraft.world.item.Item;

public class GalenaGauntletItem extends Item {

    public GalenaGauntletItem(Item.Properties properties) {
        super(properties);
    }
}
