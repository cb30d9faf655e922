// Stand-in for the game's DamageSource (not available here): only what this project calls.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

/**
 * One hit's cause: the damage type's key, the tags that type has, the entity that dealt it
 * directly (an arrow, a mob) and the one that caused it (the archer), either may be null.
 */
public class DamageSource {

    private final ResourceKey<DamageType> type;

    private final Set<TagKey<DamageType>> tags;

    private final Entity directEntity;

    private final Entity causingEntity;

    @SafeVarargs
    public DamageSource(ResourceKey<DamageType> type, Entity directEntity, Entity causingEntity, TagKey<DamageType>... tags) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.tags = Set.of(tags);
    }

    public DamageSource(ResourceKey<DamageType> type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(ResourceKey<DamageType> type) {
        this(type, null, null);
    }

    /** getEntity: the entity that caused the damage. */
    public Entity m_7639_() {
        return causingEntity;
    }

    /** getDirectEntity: the entity that dealt it. */
    public Entity m_7640_() {
        return directEntity;
    }

    /** is: whether the damage type has the tag. */
    public boolean m_269533_(TagKey<DamageType> tag) {
        return tags.contains(tag);
    }

    /** is: whether the damage type is the one of that key. */
    public boolean m_276093_(ResourceKey<DamageType> key) {
        return type.equals(key);
    }

    @Override
    public String toString() {
        return "DamageSource (" + type.m_135782_() + ")";
    }
}
