// Stand-in for the caves mod's GumWormSound (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.sound;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;

public class GumWormSound extends AbstractTickableSoundInstance {
}
