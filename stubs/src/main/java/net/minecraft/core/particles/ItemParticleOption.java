// Stand-in for the game's ItemParticleOption (not available here): only what this project calls.
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;

/** Options of a particle showing an item. */
public class ItemParticleOption implements ParticleOptions {
    private final ParticleType<ItemParticleOption> type;
    private final ItemStack stack;

    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack stack) {
        this.type = type;
        this.stack = stack;
    }

    @Override
    public ParticleType<ItemParticleOption> m_6012_() {
        return type;
    }

    @Override
    public String toString() {
        return "ItemParticleOption{" + stack + "}";
    }
}
