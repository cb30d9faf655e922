package com.talmetix.acmorph.mixin.client;

import net.minecraft.client.resources.sounds.AbstractSoundInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes a sound instance's stored volume and pitch fields.
 */
@Mixin(AbstractSoundInstance.class)
public interface SoundInstanceAccessor {

	/**
	 * Direct field reads. No getter logic runs.
	 */
	@Accessor("volume")
	float acmorph$rawVolume();

	@Accessor("pitch")
	float acmorph$rawPitch();
}
