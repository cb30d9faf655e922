// Stand-in for the caves mod's BubbledEffect (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.potion;

import net.minecraft.world.effect.MobEffect;

public class BubbledEffect extends MobEffect {
}
