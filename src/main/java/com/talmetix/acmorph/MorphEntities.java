/*
 * Declares the mod's entity types and registers them lazily under the "acmorph" namespace, then
 * hooks them into mod loading. Each constant wraps a builder supplier that Forge runs only when
 * the entity-type registry fires. Until then the RegistryObject fields are empty, and get() must
 * not be called on them. register is the single entry point: it binds the deferred register to the
 * mod event bus and adds the attribute listener. It must run during mod construction, before
 * registry events are posted.
 */
package com.talmetix.acmorph;

import com.talmetix.acmorph.entity.MorphGossamerWormPartEntity;
import com.talmetix.acmorph.entity.MorphHullbreakerPartEntity;
import com.talmetix.acmorph.entity.MorphMagneticWeaponEntity;
import com.talmetix.acmorph.entity.MorphMagnetronPartEntity;
import com.talmetix.acmorph.entity.MorphMineAnchorEntity;
import com.talmetix.acmorph.entity.MorphSauropodPartEntity;
import com.talmetix.acmorph.entity.MorphShakerEntity;
import com.talmetix.acmorph.entity.MorphTailEntity;
import com.talmetix.acmorph.entity.MorphTremorzillaPartEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class MorphEntities {
    /**
     * Each registry name passed to the register calls below is combined with this namespace, so
     * "corrodent_tail" becomes acmorph:corrodent_tail.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "acmorph");

    /**
     * All nine types use MobCategory.MISC and share this call chain. They differ only in the two
     * float arguments and the integer arguments, and MINE_ANCHOR leaves out the m_20719_ call. The
     * string passed to m_20712_ repeats the namespace and registry name, so renaming one means
     * renaming the other.
     */
    public static final RegistryObject<EntityType<MorphTailEntity>> CORRODENT_TAIL = ENTITY_TYPES.register("corrodent_tail",
            () -> EntityType.Builder.<MorphTailEntity>m_20704_(MorphTailEntity::new, MobCategory.MISC)
                    .m_20699_(0.9F, 0.9F)
                    .m_20716_()
                    .m_20698_()
                    .m_20719_()
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_("acmorph:corrodent_tail"));

    public static final RegistryObject<EntityType<MorphMagneticWeaponEntity>> MAGNETIC_WEAPON = ENTITY_TYPES.register("magnetic_weapon",
            () -> EntityType.Builder.<MorphMagneticWeaponEntity>m_20704_(MorphMagneticWeaponEntity::new, MobCategory.MISC)
                    .m_20699_(0.85F, 0.85F)
                    .m_20716_()
                    .m_20698_()
                    .m_20719_()
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_("acmorph:magnetic_weapon"));

    public static final RegistryObject<EntityType<MorphMagnetronPartEntity>> MAGNETRON_PART = ENTITY_TYPES.register("magnetron_part",
            () -> EntityType.Builder.<MorphMagnetronPartEntity>m_20704_(MorphMagnetronPartEntity::new, MobCategory.MISC)
                    .m_20699_(0.9F, 0.9F)
                    .m_20716_()
                    .m_20698_()
                    .m_20719_()
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_("acmorph:magnetron_part"));

    public static final RegistryObject<EntityType<MorphTremorzillaPartEntity>> TREMORZILLA_PART = ENTITY_TYPES.register("tremorzilla_part",
            () -> EntityType.Builder.<MorphTremorzillaPartEntity>m_20704_(MorphTremorzillaPartEntity::new, MobCategory.MISC)
                    .m_20699_(3.0F, 3.0F)
                    .m_20716_()
                    .m_20698_()
                    .m_20719_()
                    .m_20702_(11)
                    .m_20717_(1)
                    .m_20712_("acmorph:tremorzilla_part"));

    public static final RegistryObject<EntityType<MorphSauropodPartEntity>> SAUROPOD_PART = ENTITY_TYPES.register("sauropod_part",
            () -> EntityType.Builder.<MorphSauropodPartEntity>m_20704_(MorphSauropodPartEntity::new, MobCategory.MISC)
                    .m_20699_(3.0F, 3.0F)
                    .m_20716_()
                    .m_20698_()
                    .m_20719_()
                    .m_20702_(11)
                    .m_20717_(1)
                    .m_20712_("acmorph:sauropod_part"));

    /**
     * This is the only type that passes 2 to m_20717_ instead of 1. It is also the only type given
     * attributes in register.
     */
    public static final RegistryObject<EntityType<MorphShakerEntity>> SHAKER = ENTITY_TYPES.register("shaker",
            () -> EntityType.Builder.<MorphShakerEntity>m_20704_(MorphShakerEntity::new, MobCategory.MISC)
                    .m_20699_(0.2F, 0.2F)
                    .m_20716_()
                    .m_20698_()
                    .m_20719_()
                    .m_20702_(11)
                    .m_20717_(2)
                    .m_20712_("acmorph:shaker"));

    public static final RegistryObject<EntityType<MorphHullbreakerPartEntity>> HULLBREAKER_PART = ENTITY_TYPES.register(
            "hullbreaker_part",
            () -> EntityType.Builder.<MorphHullbreakerPartEntity>m_20704_(MorphHullbreakerPartEntity::new, MobCategory.MISC)
                    .m_20699_(3.0F, 2.0F)
                    .m_20716_()
                    .m_20698_()
                    .m_20719_()
                    .m_20702_(11)
                .m_20717_(1)
                .m_20712_("acmorph:hullbreaker_part"));

    public static final RegistryObject<EntityType<MorphGossamerWormPartEntity>> GOSSAMER_WORM_PART = ENTITY_TYPES.register(
            "gossamer_worm_part",
            () -> EntityType.Builder.<MorphGossamerWormPartEntity>m_20704_(MorphGossamerWormPartEntity::new, MobCategory.MISC)
                    .m_20699_(1.1F, 0.5F)
                    .m_20716_()
                    .m_20698_()
                    .m_20719_()
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_("acmorph:gossamer_worm_part"));

    /**
     * Unlike the other eight types, this chain leaves out m_20719_, so whatever that call sets
     * keeps the builder's default for the anchor.
     */
    public static final RegistryObject<EntityType<MorphMineAnchorEntity>> MINE_ANCHOR = ENTITY_TYPES.register("mine_anchor",
            () -> EntityType.Builder.<MorphMineAnchorEntity>m_20704_(MorphMineAnchorEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.35F)
                    .m_20716_()
                    .m_20698_()
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_("acmorph:mine_anchor"));

    /**
     * The private constructor keeps this class a static holder that cannot be instantiated.
     */
    private MorphEntities() {
    }

    /**
     * Expects the mod event bus, since registry and attribute-creation events are posted there;
     * passing another bus would leave both unheard.
     */
    public static void register(IEventBus modBus) {
        ENTITY_TYPES.register(modBus);
        // The listener runs after the entity types exist, so calling SHAKER.get() inside it is
        // valid. SHAKER is the only type given an attribute map here; the map is built from
        // Mob.m_21552_() and finished with m_22265_().
        modBus.addListener((EntityAttributeCreationEvent event) -> {
            event.put(SHAKER.get(), Mob.m_21552_().m_22265_());
        });
    }
}
