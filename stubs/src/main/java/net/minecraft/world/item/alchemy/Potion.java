// Stand-in for the game's Potion (not available here): only what this project calls.
package net.minecraft.world.item.alchemy;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A set of effects a potion item carries. Potions are known by the id they are registered
 * under in ForgeRegistries.POTIONS; an item names its potion under its "Potion" tag.
 */
public class Potion {

    /** EMPTY (minecraft:empty): the potion of an item without one. */
    public static final Potion EMPTY = new Potion();

    static {
        ForgeRegistries.POTIONS.register(new ResourceLocation("minecraft", "empty"), EMPTY);
        // The game's potions a host can hand out (by the item's "Potion" tag).
        ForgeRegistries.POTIONS.register(new ResourceLocation("minecraft", "regeneration"),
                new Potion(new MobEffectInstance(MobEffects.f_19605_, 900)));
        ForgeRegistries.POTIONS.register(new ResourceLocation("minecraft", "strength"),
                new Potion(new MobEffectInstance(MobEffects.f_19600_, 3600)));
    }

    private final List<MobEffectInstance> effects;

    public Potion(MobEffectInstance... effects) {
        this.effects = List.of(effects);
    }

    /** getEffects */
    public List<MobEffectInstance> m_43488_() {
        return effects;
    }

    /** hasInstantEffects */
    public boolean m_43491_() {
        for (MobEffectInstance e : effects) {
            if (e.m_19544_().m_8093_()) {
                return true;
            }
        }
        return false;
    }
}
