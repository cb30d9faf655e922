// Stand-in for the caves mod's SweetishFishBucketItem (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.item;

public class SweetishFishBucketItem extends ModFishBucketItem {
}
