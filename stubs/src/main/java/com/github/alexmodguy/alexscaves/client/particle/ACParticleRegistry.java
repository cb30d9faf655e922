// Stand-in for the caves mod's ACParticleRegistry (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.particle;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.RegistryObject;

/**
 * The caves mod's particle types. The mod is already loaded in the stand-in host, so each entry
 * holds its type from the start.
 */
public class ACParticleRegistry {
    public static final RegistryObject<ParticleType<BlockParticleOption>> BIG_BLOCK_DUST =
            register("big_block_dust", new ParticleType<BlockParticleOption>(false) {
            });
    public static final RegistryObject<SimpleParticleType> CANDICORN_CHARGE = simple("candicorn_charge");
    public static final RegistryObject<SimpleParticleType> CARAMEL_DROP = simple("caramel_drop");
    public static final RegistryObject<SimpleParticleType> DEEP_ONE_MAGIC = simple("deep_one_magic");
    public static final RegistryObject<SimpleParticleType> DINOSAUR_TRANSFORMATION_AMBER = simple("dinosaur_transformation_amber");
    public static final RegistryObject<SimpleParticleType> DINOSAUR_TRANSFORMATION_TECTONIC = simple("dinosaur_transformation_tectonic");
    public static final RegistryObject<SimpleParticleType> FERROUSLIME = simple("ferrouslime");
    public static final RegistryObject<SimpleParticleType> FORSAKEN_SONAR = simple("forsaken_sonar");
    public static final RegistryObject<SimpleParticleType> FORSAKEN_SONAR_LARGE = simple("forsaken_sonar_large");
    public static final RegistryObject<SimpleParticleType> FORSAKEN_SPIT = simple("forsaken_spit");
    public static final RegistryObject<SimpleParticleType> GAMMAROACH = simple("gammaroach");
    public static final RegistryObject<SimpleParticleType> HAPPINESS = simple("happiness");
    public static final RegistryObject<SimpleParticleType> LUXTRUCTOSAURUS_ASH = simple("luxtructosaurus_ash");
    public static final RegistryObject<SimpleParticleType> LUXTRUCTOSAURUS_SPIT = simple("luxtructosaurus_spit");
    public static final RegistryObject<SimpleParticleType> MUSHROOM_CLOUD_EXPLOSION = simple("mushroom_cloud_explosion");
    public static final RegistryObject<SimpleParticleType> PURPLE_WITCH_EXPLOSION = simple("purple_witch_explosion");
    public static final RegistryObject<SimpleParticleType> PURPLE_WITCH_MAGIC = simple("purple_witch_magic");
    public static final RegistryObject<SimpleParticleType> RADGILL_SPLASH = simple("radgill_splash");
    public static final RegistryObject<SimpleParticleType> SLEEP = simple("sleep");
    public static final RegistryObject<SimpleParticleType> TEPHRA_FLAME = simple("tephra_flame");
    public static final RegistryObject<SimpleParticleType> TEPHRA_SMALL = simple("tephra_small");
    public static final RegistryObject<SimpleParticleType> TREMORZILLA_EXPLOSION = simple("tremorzilla_explosion");
    public static final RegistryObject<SimpleParticleType> TREMORZILLA_STEAM = simple("tremorzilla_steam");
    public static final RegistryObject<SimpleParticleType> UNDERZEALOT_EXPLOSION = simple("underzealot_explosion");
    public static final RegistryObject<SimpleParticleType> UNDERZEALOT_MAGIC = simple("underzealot_magic");
    public static final RegistryObject<SimpleParticleType> VOID_BEING_CLOUD = simple("void_being_cloud");
    public static final RegistryObject<SimpleParticleType> VOID_BEING_EYE = simple("void_being_eye");
    public static final RegistryObject<SimpleParticleType> VOID_BEING_TENDRIL = simple("void_being_tendril");
    public static final RegistryObject<SimpleParticleType> WATCHER_APPEARANCE = simple("watcher_appearance");
    public static final RegistryObject<SimpleParticleType> WITCH_COOKIE = simple("witch_cookie");

    private static RegistryObject<SimpleParticleType> simple(String name) {
        return register(name, new SimpleParticleType(false));
    }

    /**
     * In the caves mod these entries come from a Forge DeferredRegister, whose RegistryObject
     * holds no value until the particle type registry event has run, so calling get() earlier
     * throws; here each RegistryObject is built straight from a supplier of the instance created
     * above, with no registry event and no registry lookup.
     */
    private static <T extends ParticleType<?>> RegistryObject<T> register(String name, T type) {
        ResourceLocation id = new ResourceLocation("alexscaves", name);
        type.id(id);
        return RegistryObject.of(id, () -> type);
    }
}
