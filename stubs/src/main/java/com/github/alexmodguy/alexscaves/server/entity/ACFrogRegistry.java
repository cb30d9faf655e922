// Stand-in for the caves mod's ACFrogRegistry (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.FrogVariant;
import net.minecraftforge.registries.RegistryObject;

/** The caves mod's frog variants (already registered in the host). */
public class ACFrogRegistry {

    public static final RegistryObject<FrogVariant> PRIMORDIAL = RegistryObject.of(
            new ResourceLocation("alexscaves", "primordial"),
            () -> new FrogVariant(new ResourceLocation("alexscaves", "textures/entity/frog/primordial_frog.png")));
}
