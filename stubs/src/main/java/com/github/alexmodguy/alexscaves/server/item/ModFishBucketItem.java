// Stand-in for the caves mod's ModFishBucketItem (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.item;

import net.minecraft.world.item.BucketItem;

public class ModFishBucketItem extends BucketItem {
}
