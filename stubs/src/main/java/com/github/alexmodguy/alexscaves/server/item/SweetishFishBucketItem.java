// Stand-in for the caves mod's SweetishFishBucketItem (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.item;

import com.github.alexmodguy.alexscaves.server.block.fluid.ACFluidRegistry;
import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.util.GummyColors;
import com.github.alexmodguy.alexscaves.server.entity.living.SweetishFishEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;

/** A purple soda bucket holding a sweetish fish of one color. */
public class SweetishFishBucketItem extends ModFishBucketItem {

    private final GummyColors color;

    public SweetishFishBucketItem(GummyColors color, Item.Properties properties) {
        super(ACEntityRegistry.SWEETISH_FISH, ACFluidRegistry.PURPLE_SODA_FLUID_SOURCE, properties);
        this.color = color;
    }

    /** Lets out a sweetish fish of the bucket's color. */
    @Override
    protected void prepareFish(Entity fish) {
        if (fish instanceof SweetishFishEntity) {
            ((SweetishFishEntity) fish).setGummyColor(color);
        }
    }
}
