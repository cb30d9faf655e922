// Stand-in for the game's EntityType (not available here): only what this project calls.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagData;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/** A kind of entity: how to make one, its size and category, and its id. */
public class EntityType<T extends Entity> {

    /** MAGMA_CUBE */
    public static final EntityType<MagmaCube> f_20468_ = register("magma_cube",
            Builder.<MagmaCube>m_20704_(MagmaCube::new, MobCategory.MONSTER).m_20719_().m_20699_(2.04F, 2.04F));
    /** FROG */
    public static final EntityType<Frog> f_217012_ = register("frog",
            Builder.<Frog>m_20704_(Frog::new, MobCategory.CREATURE).m_20699_(0.5F, 0.5F));
    /** The stand-in's own entities' types (readable names; the project does not name them). */
    /** PLAYER: players are made by their own constructors, so the factory makes nothing. */
    public static final EntityType<Player> PLAYER = register("player",
            Builder.<Player>m_20704_((type, level) -> null, MobCategory.MISC).m_20698_().m_20699_(0.6F, 1.8F));
    public static final EntityType<AreaEffectCloud> AREA_EFFECT_CLOUD = register("area_effect_cloud",
            Builder.<AreaEffectCloud>m_20704_(AreaEffectCloud::new, MobCategory.MISC).m_20719_().m_20699_(6.0F, 0.5F));
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb",
            Builder.<ExperienceOrb>m_20704_(ExperienceOrb::new, MobCategory.MISC).m_20699_(0.5F, 0.5F));
    public static final EntityType<FallingBlockEntity> FALLING_BLOCK = register("falling_block",
            Builder.<FallingBlockEntity>m_20704_(FallingBlockEntity::new, MobCategory.MISC).m_20699_(0.98F, 0.98F));
    public static final EntityType<ItemEntity> ITEM = register("item",
            Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F));
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt",
            Builder.<LightningBolt>m_20704_(LightningBolt::new, MobCategory.MISC).m_20699_(0.0F, 0.0F));
    public static final EntityType<ThrownPotion> POTION = register("potion",
            Builder.<ThrownPotion>m_20704_(ThrownPotion::new, MobCategory.MISC).m_20699_(0.25F, 0.25F));
    public static final EntityType<ThrownTrident> TRIDENT = register("trident",
            Builder.<ThrownTrident>m_20704_(ThrownTrident::new, MobCategory.MISC).m_20699_(0.5F, 0.5F));
    public static final EntityType<Wolf> WOLF = register("wolf",
            Builder.<Wolf>m_20704_(Wolf::new, MobCategory.CREATURE).m_20699_(0.6F, 0.85F));

    private final EntityFactory<T> factory;

    private final MobCategory category;

    private final EntityDimensions dimensions;

    private final boolean serialize;

    private final boolean summon;

    private final boolean fireImmune;

    private final int clientTrackingRange;

    private final int updateInterval;

    /** The id given to the builder ("minecraft" when it had no namespace). */
    private final ResourceLocation id;

    EntityType(Builder<T> builder, String id) {
        this.factory = builder.factory;
        this.category = builder.category;
        this.dimensions = builder.dimensions;
        this.serialize = builder.serialize;
        this.summon = builder.summon;
        this.fireImmune = builder.fireImmune;
        this.clientTrackingRange = builder.clientTrackingRange;
        this.updateInterval = builder.updateInterval;
        this.id = new ResourceLocation(id);
    }

    /** Builds a game type and registers it in ForgeRegistries.ENTITY_TYPES. */
    private static <T extends Entity> EntityType<T> register(String path, Builder<T> builder) {
        EntityType<T> type = builder.m_20712_(path);
        ForgeRegistries.ENTITY_TYPES.register(type.id, type);
        return type;
    }

    /** create: a new entity of this type in the level (not yet added to it). */
    public T m_20615_(Level level) {
        return factory.m_20721_(this, level);
    }

    /** getDimensions */
    public EntityDimensions m_20680_() {
        return dimensions;
    }

    /** getCategory */
    public MobCategory m_20674_() {
        return category;
    }

    /** getDescriptionId, e.g. "entity.minecraft.frog". */
    public String m_20675_() {
        return "entity." + id.m_135827_() + "." + id.m_135815_();
    }

    /** getDescription: the translatable name. */
    public Component m_20676_() {
        return Component.m_237115_(m_20675_());
    }

    /** is: whether the type is in the tag. */
    public boolean m_204039_(TagKey<EntityType<?>> tag) {
        return TagData.contains(tag, id);
    }

    /** fireImmune */
    public boolean m_20672_() {
        return fireImmune;
    }

    @Override
    public String toString() {
        return id.toString();
    }

    /** Makes an entity of a type in a level; usually a constructor reference XEntity::new. */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        /** create */
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {

        private final EntityFactory<T> factory;

        private final MobCategory category;

        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);

        private boolean serialize = true;

        private boolean summon = true;

        private boolean fireImmune;

        private int clientTrackingRange = 5;

        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        /** of */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        /** sized */
        public Builder<T> m_20699_(float width, float height) {
            dimensions = EntityDimensions.m_20395_(width, height);
            return this;
        }

        /** noSave */
        public Builder<T> m_20698_() {
            serialize = false;
            return this;
        }

        /** noSummon */
        public Builder<T> m_20716_() {
            summon = false;
            return this;
        }

        /** fireImmune */
        public Builder<T> m_20719_() {
            fireImmune = true;
            return this;
        }

        /** clientTrackingRange */
        public Builder<T> m_20702_(int range) {
            clientTrackingRange = range;
            return this;
        }

        /** updateInterval */
        public Builder<T> m_20717_(int interval) {
            updateInterval = interval;
            return this;
        }

        /** build: the id is "namespace:path" or a bare path of the game's own. */
        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(this, id);
        }
    }
}
