// Stand-in for the caves mod's ACEffectRegistry (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.potion;

import java.util.function.Supplier;

import com.github.alexmodguy.alexscaves.AlexsCaves;
import com.github.alexmodguy.alexscaves.server.item.ACItemRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The caves mod's effects, "alexscaves:<lower_snake>"; registered from the start. */
public class ACEffectRegistry {

    public static final RegistryObject<MobEffect> BUBBLED = register("bubbled", BubbledEffect::new);
    public static final RegistryObject<MobEffect> IRRADIATED = register("irradiated",
            () -> new PlainEffect(MobEffectCategory.HARMFUL, 0x7CFF3A));
    public static final RegistryObject<MobEffect> STUNNED = register("stunned",
            () -> new PlainEffect(MobEffectCategory.HARMFUL, 0xFFF3A8));
    public static final RegistryObject<MobEffect> DARKNESS_INCARNATE = register("darkness_incarnate",
            () -> new PlainEffect(MobEffectCategory.BENEFICIAL, 0x1A0E2E));
    public static final RegistryObject<MobEffect> SUGAR_RUSH = register("sugar_rush",
            () -> new PlainEffect(MobEffectCategory.BENEFICIAL, 0xFF7FD4));

    /** A jelly bean carrying the potion (its id under "Potion", as potion items keep it). */
    public static ItemStack createJellybean(Potion potion) {
        ItemStack stack = new ItemStack(ACItemRegistry.JELLY_BEAN.get());
        ResourceLocation key = ForgeRegistries.POTIONS.getKey(potion);
        if (key != null) {
            stack.m_41784_().m_128359_("Potion", key.toString());
        }
        return stack;
    }

    private static RegistryObject<MobEffect> register(String name, Supplier<? extends MobEffect> factory) {
        ResourceLocation id = new ResourceLocation(AlexsCaves.MODID, name);
        return RegistryObject.of(id, factory);
    }

    /** An effect with no tick action of its own (its holders check for it). */
    private static class PlainEffect extends MobEffect {
        PlainEffect(MobEffectCategory category, int color) {
            super(category, color);
        }
    }
}
