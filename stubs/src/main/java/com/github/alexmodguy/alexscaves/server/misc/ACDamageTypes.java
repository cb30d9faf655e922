// Stand-in for the caves mod's ACDamageTypes (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.misc;

import com.github.alexmodguy.alexscaves.AlexsCaves;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

/** The caves mod's damage types, "alexscaves:<lower_snake>", and the sources made from them. */
public class ACDamageTypes {

    public static final ResourceKey<DamageType> TREMORZILLA_BEAM = key("tremorzilla_beam");
    public static final ResourceKey<DamageType> GUMBALL = key("gumball");
    public static final ResourceKey<DamageType> FORSAKEN_SONIC_BOOM = key("forsaken_sonic_boom");

    /**
     * Both makers ignore registryAccess and wrap the bare key, while the caves mod looks the
     * damage type up through that registry access.
     */
    public static DamageSource causeTremorzillaBeamDamage(RegistryAccess registryAccess, Entity source) {
        return new DamageSource(TREMORZILLA_BEAM, source);
    }

    public static DamageSource causeForsakenSonicBoomDamage(RegistryAccess registryAccess, Entity source) {
        return new DamageSource(FORSAKEN_SONIC_BOOM, source);
    }

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(AlexsCaves.MODID, name));
    }
}
