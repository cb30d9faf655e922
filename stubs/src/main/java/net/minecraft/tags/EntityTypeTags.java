// Stand-in for the game's EntityTypeTags (not available here): only what this project calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

/** Entity type tag keys of the game. */
public final class EntityTypeTags {
    /** FROG_FOOD */
    public static final TagKey<EntityType<?>> f_215847_ =
            TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("frog_food"));

    private EntityTypeTags() {
    }
}
