/*
 * Declares four entity-type tag keys in the acmorph namespace, each built from the entity type
 * registry and a fixed path, so other code can test an entity type's membership against one shared
 * constant.
 */
package com.talmetix.acmorph;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

public final class MorphTags {

    public static final TagKey<EntityType<?>> MAGNETIC_MOBS = TagKey.m_203882_(
            Registries.f_256939_, new ResourceLocation("acmorph", "magnetic_mobs"));

    public static final TagKey<EntityType<?>> TOXIC_MOBS = TagKey.m_203882_(
            Registries.f_256939_, new ResourceLocation("acmorph", "toxic_mobs"));

    public static final TagKey<EntityType<?>> PRIMORDIAL_MOBS = TagKey.m_203882_(
            Registries.f_256939_, new ResourceLocation("acmorph", "primordial_mobs"));

    public static final TagKey<EntityType<?>> ABYSSAL_MOBS = TagKey.m_203882_(
            Registries.f_256939_, new ResourceLocation("acmorph", "abyssal_mobs"));

    /**
     * The private constructor means this class only holds constants and is never instantiated.
     */
    private MorphTags() {}
}
