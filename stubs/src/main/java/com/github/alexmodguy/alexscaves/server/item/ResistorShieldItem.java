// Stand-in for the caves mod's ResistorShieldItem (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.item;

import net.minecraft.world.item.Item;

public class ResistorShieldItem extends Item {
}
