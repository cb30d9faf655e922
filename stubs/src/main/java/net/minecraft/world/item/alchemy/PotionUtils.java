// Stand-in for the game's PotionUtils (not available here): only what this project calls.
package net.minecraft.world.item.alchemy;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class PotionUtils {

    /** The colour of a potion without effects. */
    private static final int EMPTY_COLOR = 3694022;

    private PotionUtils() {
    }

    /** getPotion: the registered potion named under the stack's "Potion" tag, or Potion.EMPTY. */
    public static Potion m_43579_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_("Potion")) {
            return Potion.EMPTY;
        }
        Potion potion = ForgeRegistries.POTIONS.getValue(new ResourceLocation(tag.m_128461_("Potion")));
        return potion == null ? Potion.EMPTY : potion;
    }

    /** setPotion: names the potion under the stack's "Potion" tag. */
    public static ItemStack setPotion(ItemStack stack, Potion potion) {
        stack.m_41784_().m_128359_("Potion", String.valueOf(ForgeRegistries.POTIONS.getKey(potion)));
        return stack;
    }

    /** getColor: the effects' colours mixed, each weighted by its level. */
    public static int m_43559_(Potion potion) {
        if (potion.m_43488_().isEmpty()) {
            return EMPTY_COLOR;
        }
        float r = 0.0F;
        float g = 0.0F;
        float b = 0.0F;
        int weight = 0;
        for (MobEffectInstance e : potion.m_43488_()) {
            int color = e.m_19544_().m_19484_();
            int level = e.m_19564_() + 1;
            r += level * ((color >> 16) & 255) / 255.0F;
            g += level * ((color >> 8) & 255) / 255.0F;
            b += level * (color & 255) / 255.0F;
            weight += level;
        }
        r = r / weight * 255.0F;
        g = g / weight * 255.0F;
        b = b / weight * 255.0F;
        return (int) r << 16 | (int) g << 8 | (int) b;
    }
}
