/*
 * Mirrors a morph creature's default attribute values onto a player, then layers fixed per-morph
 * modifiers on top: step height additions, block reach, and movement-speed multipliers. Each
 * modifier is keyed by a UUID built from a constant string, so later calls can find it again
 * without any stored state. apply sets the modifiers for one MorphType, and remove clears every id
 * this class defines. The tick methods switch the sprint, ride, burrow and some step modifiers on
 * or off from the player's current state. apply never sets those tick-managed ids, so the two
 * kinds of modifier are handled separately.
 */
package com.talmetix.acmorph.server;

import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds no instance state. Every modifier is found again by an id that is either a constant or
 * derived from the attribute alone, so any call can be made without knowing what earlier calls
 * did.
 */
public final class MorphAttributes {

    /**
     * The six attributes that apply copies from the creature's defaults and that remove clears
     * through modifierId. An attribute is only touched when the player has an instance of it and
     * the creature's supplier lists it.
     */
    private static final List<Attribute> MIRRORED = List.of(
            Attributes.f_22276_,
            Attributes.f_22279_,
            Attributes.f_22281_,
            Attributes.f_22278_,
            Attributes.f_22284_,
            Attributes.f_22285_
    );

    /** Converts a mob's walk speed into the player movement speed used for the
     *  morph by squaring it. Apply to every mob-walk-derived player speed. */
    public static double mobWalkToPlayerSpeed(double mobSpeed) {
        // Squaring shrinks speeds below 1.0 and grows speeds above it. For example, 0.25 gives
        // 0.0625, 0.5 gives 0.25, 1.0 stays 1.0 and 1.2 gives 1.44.
        return mobSpeed * mobSpeed;
    }

    /**
     * UUID.nameUUIDFromBytes builds a name-based UUID from the string's bytes, so the same string
     * gives the same id on every run. apply, remove and the tick methods rely on this to find the
     * modifier again. Every id constant below is built the same way from its own distinct string.
     */
    private static final UUID FORSAKEN_SPRINT_BOOST_ID = UUID.nameUUIDFromBytes(
            "acmorph:forsaken:sprint_boost".getBytes()
    );
    /**
     * Used as a MULTIPLY_TOTAL amount by tickBoost. While the player sprints, the speed value is
     * scaled by one plus this amount.
     */
    private static final double FORSAKEN_SPRINT_BOOST = 1.4923076923076923;

    private static final UUID CORRODENT_SPRINT_BOOST_ID = UUID.nameUUIDFromBytes(
            "acmorph:corrodent:sprint_boost".getBytes()
    );
    private static final double CORRODENT_SPRINT_BOOST = 0.7307692307692306;

    private static final UUID CANIAC_SPRINT_BOOST_ID = UUID.nameUUIDFromBytes(
            "acmorph:caniac:sprint_boost".getBytes()
    );
    private static final double CANIAC_SPRINT_BOOST = 0.9692307692307696;

    private static final UUID CANIAC_STEP_HEIGHT_ID = UUID.nameUUIDFromBytes(
            "acmorph:caniac:step_height".getBytes()
    );
    /**
     * An ADDITION amount on ForgeMod.STEP_HEIGHT_ADDITION that only tickCaniacSprint attaches;
     * apply never sets this id.
     */
    private static final double CANIAC_STEP_HEIGHT = 0.5;

    /** Gum Worm: +4.4 step height so it can climb over terrain. */
    private static final UUID GUM_WORM_STEP_HEIGHT_ID = UUID.nameUUIDFromBytes(
            "acmorph:gum_worm:step_height".getBytes()
    );
    private static final double GUM_WORM_STEP_HEIGHT = 4.4;

    private static final UUID TREMORSAURUS_SPRINT_BOOST_ID = UUID.nameUUIDFromBytes(
            "acmorph:tremorsaurus:sprint_boost".getBytes()
    );
    private static final double TREMORSAURUS_SPRINT_BOOST = 1.35576923076923;

    private static final UUID TREMORSAURUS_RIDE_GALLOP_ID = UUID.nameUUIDFromBytes(
            "acmorph:tremorsaurus:ride_gallop".getBytes()
    );
    /**
     * tickTremorsaurusSprint turns this on while driving, and the sprint boost is also active
     * then, so the two multipliers stack.
     */
    private static final double TREMORSAURUS_RIDE_GALLOP = 0.3;
    private static final UUID TREMORZILLA_RIDE_SPEED_ID = UUID.nameUUIDFromBytes(
            "acmorph:tremorzilla:ride_speed".getBytes()
    );
    /**
     * As a MULTIPLY_TOTAL amount of 1.0, this doubles the speed value while the Tremorzilla is
     * driven.
     */
    private static final double TREMORZILLA_RIDE_SPEED = 1.0;

    private static final UUID VALLUMRAPTOR_SPRINT_BOOST_ID = UUID.nameUUIDFromBytes(
            "acmorph:vallumraptor:sprint_boost".getBytes()
    );
    private static final double VALLUMRAPTOR_SPRINT_BOOST = 1.35576923076923;

    /** Extra speed for the Vallumraptor while it is being driven. */
    private static final UUID VALLUMRAPTOR_RIDE_SPEED_ID = UUID.nameUUIDFromBytes(
            "acmorph:vallumraptor:ride_speed".getBytes()
    );
    private static final double VALLUMRAPTOR_RIDE_SPEED = 1.5;

    private static final UUID VALLUMRAPTOR_STEP_HEIGHT_ID = UUID.nameUUIDFromBytes(
            "acmorph:vallumraptor:step_height".getBytes()
    );
    private static final double VALLUMRAPTOR_STEP_HEIGHT = 0.5;

    private static final UUID GROTTOCERATOPS_STEP_HEIGHT_ID = UUID.nameUUIDFromBytes(
            "acmorph:grottoceratops:step_height".getBytes()
    );
    private static final double GROTTOCERATOPS_STEP_HEIGHT = 0.5;

    private static final UUID TREMORZILLA_BLOCK_REACH_ID = UUID.nameUUIDFromBytes(
            "acmorph:tremorzilla:block_reach".getBytes()
    );
    /**
     * The reach constants are ADDITION amounts on ForgeMod.BLOCK_REACH, and apply attaches at most
     * one of the five, chosen by morph type.
     */
    private static final double TREMORZILLA_BLOCK_REACH = 8.0;

    private static final UUID LUXTRUCTOSAURUS_BLOCK_REACH_ID = UUID.nameUUIDFromBytes(
            "acmorph:luxtructosaurus:block_reach".getBytes()
    );
    private static final double LUXTRUCTOSAURUS_BLOCK_REACH = 5.5;

    private static final UUID ATLATITAN_BLOCK_REACH_ID = UUID.nameUUIDFromBytes(
            "acmorph:atlatitan:block_reach".getBytes()
    );
    private static final double ATLATITAN_BLOCK_REACH = 7.5;

    private static final UUID RELICHEIRUS_BLOCK_REACH_ID = UUID.nameUUIDFromBytes(
            "acmorph:relicheirus:block_reach".getBytes()
    );
    private static final double RELICHEIRUS_BLOCK_REACH = 3.5;

    private static final UUID HULLBREAKER_BLOCK_REACH_ID = UUID.nameUUIDFromBytes(
            "acmorph:hullbreaker:block_reach".getBytes()
    );
    private static final double HULLBREAKER_BLOCK_REACH = 5.15;

    private static final UUID GUM_WORM_SURFACE_SPEED_ID = UUID.nameUUIDFromBytes(
            "acmorph:gum_worm:surface_speed".getBytes()
    );
    /** MULTIPLY_TOTAL amount for the Gum Worm's surface speed. */
    private static final double GUM_WORM_SURFACE_SPEED = 0.1;

    private static final UUID GAMMAROACH_STEP_HEIGHT_ID = UUID.nameUUIDFromBytes(
            "acmorph:gammaroach:step_height".getBytes()
    );
    private static final double GAMMAROACH_STEP_HEIGHT = 0.5;

    private static final UUID TREMORZILLA_STEP_HEIGHT_ID = UUID.nameUUIDFromBytes(
            "acmorph:tremorzilla:step_height".getBytes()
    );
    private static final double TREMORZILLA_STEP_HEIGHT = 1.0;

    private static final UUID LUXTRUCTOSAURUS_STEP_HEIGHT_ID = UUID.nameUUIDFromBytes(
            "acmorph:luxtructosaurus:step_height".getBytes()
    );
    private static final double LUXTRUCTOSAURUS_STEP_HEIGHT = 2.6;

    /** Atlatitan uses the same step height as the Luxtructosaurus. */
    private static final UUID ATLATITAN_STEP_HEIGHT_ID = UUID.nameUUIDFromBytes(
            "acmorph:atlatitan:step_height".getBytes()
    );
    private static final double ATLATITAN_STEP_HEIGHT = 2.6;

    private static final UUID RELICHEIRUS_STEP_HEIGHT_ID = UUID.nameUUIDFromBytes(
            "acmorph:relicheirus:step_height".getBytes()
    );
    private static final double RELICHEIRUS_STEP_HEIGHT = 0.5;

    private static final UUID DEEP_ONE_MAGE_STEP_HEIGHT_ID = UUID.nameUUIDFromBytes(
            "acmorph:deep_one_mage:step_height".getBytes()
    );
    private static final double DEEP_ONE_MAGE_STEP_HEIGHT = 0.7;

    private static final UUID BRAINIAC_STEP_HEIGHT_ID = UUID.nameUUIDFromBytes(
            "acmorph:brainiac:step_height".getBytes()
    );
    private static final double BRAINIAC_STEP_HEIGHT = 0.5;

    private static final UUID NUCLEEPER_STEP_HEIGHT_ID = UUID.nameUUIDFromBytes(
            "acmorph:nucleeper:step_height".getBytes()
    );
    private static final double NUCLEEPER_STEP_HEIGHT = 0.5;

    private static final UUID TREMORSAURUS_STEP_HEIGHT_ID = UUID.nameUUIDFromBytes(
            "acmorph:tremorsaurus:step_height".getBytes()
    );
    private static final double TREMORSAURUS_STEP_HEIGHT = 0.5;

    private static final UUID CANDICORN_STEP_HEIGHT_ID = UUID.nameUUIDFromBytes(
            "acmorph:candicorn:step_height".getBytes()
    );
    private static final double CANDICORN_STEP_HEIGHT = 0.6;

    /** The Forsaken gets step assist only while sprinting. */
    private static final UUID FORSAKEN_STEP_HEIGHT_ID = UUID.nameUUIDFromBytes(
            "acmorph:forsaken:step_height".getBytes()
    );
    /**
     * Only tickBurrowSpeed and remove use this id. apply leaves it alone, so re-applying a morph
     * does not drop the bonus while the player stays buried.
     */
    private static final UUID UNDERZEALOT_BURROW_SPEED_ID = UUID.nameUUIDFromBytes(
            "acmorph:underzealot:burrow_speed".getBytes()
    );
    /** MULTIPLY_TOTAL movement-speed bonus while the Underzealot is buried. */
    private static final double UNDERZEALOT_BURROW_SPEED = 0.875;

    /**
     * Keeps the burrow modifier matched to the buried flag: it is added once when buried is true
     * and removed once when it is false. Repeated calls with the same flag change nothing, and the
     * method returns early when the player has no f_22279_ instance.
     */
    public static void tickBurrowSpeed(Player player, boolean buried) {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed == null) {
            return;
        }
        // Checking for the id first keeps m_22118_ from being handed the same id while it is
        // already present.
        boolean hasAttr = speed.m_22111_(UNDERZEALOT_BURROW_SPEED_ID) != null;
        if (buried) {
            if (!hasAttr) {
                speed.m_22118_(new AttributeModifier(UNDERZEALOT_BURROW_SPEED_ID,
                        "acmorph underzealot burrow speed", UNDERZEALOT_BURROW_SPEED,
                        AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        } else if (hasAttr) {
            speed.m_22120_(UNDERZEALOT_BURROW_SPEED_ID);
        }
    }
    /**
     * Only tickForsakenSprintBoost attaches this, and only while sprinting; apply does not set the
     * Forsaken step id.
     */
    private static final double FORSAKEN_STEP_HEIGHT = 0.5;

    /** Caramel Cube overrides for max health and attack damage. */
    private static final double CARAMEL_CUBE_LARGE_HEALTH = 16.0;
    /**
     * Together with CARAMEL_CUBE_LARGE_HEALTH, this replaces the creature's own f_22276_ and
     * f_22281_ defaults as apply's target, before the delta is computed.
     */
    private static final double CARAMEL_CUBE_LARGE_DAMAGE = 6.0;

    private static final UUID CANDICORN_SPRINT_BOOST_ID = UUID.nameUUIDFromBytes(
            "acmorph:candicorn:sprint_boost".getBytes()
    );
    /**
     * Used only by tickCandicornSprint, as a MULTIPLY_TOTAL amount applied while sprinting.
     */
    private static final double CANDICORN_SPRINT_BOOST = 2.0769230769230766;

    private MorphAttributes() {
    }

    /**
     * Derives one id per attribute from its registry key; for example, a key printed as ns:path
     * gives the name acmorph:forsaken:ns:path. The id depends only on the attribute, not on the
     * morph type. So apply and remove agree on it whichever morph is active, and the next morph's
     * mirror modifier replaces the previous one.
     */
    private static UUID modifierId(Attribute attr) {
        return UUID.nameUUIDFromBytes(
                ("acmorph:forsaken:" + ForgeRegistries.ATTRIBUTES.getKey(attr)).getBytes()
        );
    }

    /**
     * Works in four passes: mirrored creature values, step height, block reach, and the Gum Worm
     * surface speed, followed by optional healing. Each pass removes every id it owns before
     * adding the one for this type. Calling apply again with another type therefore replaces the
     * previous morph's modifiers instead of stacking them.
     */
    public static void apply(Player player, MorphType type, boolean heal) {
        // The creature's default AttributeSupplier is the source of every mirrored target value in
        // the loop below.
        AttributeSupplier creature = DefaultAttributes.m_22297_(type.entityType());

        for (Attribute attr : MIRRORED) {
            AttributeInstance inst = player.m_21051_(attr);
            // Attributes the player lacks, or the creature does not define, are skipped before
            // anything on them changes.
            if (inst == null || !creature.m_22258_(attr)) {
                continue;
            }
            UUID id = modifierId(attr);
            // The old mirror modifier is removed before m_22115_ is read below, so the delta is
            // measured without this class's previous modifier.
            inst.m_22120_(id);
            // The target starts as the creature's default; the type-specific overrides below may
            // replace it.
            double target = creature.m_22253_(attr);
            if (type == MorphType.CARAMEL_CUBE) {
                if (attr == Attributes.f_22276_) target = CARAMEL_CUBE_LARGE_HEALTH;
                else if (attr == Attributes.f_22281_) target = CARAMEL_CUBE_LARGE_DAMAGE;
            }
            // Elder Vallumraptor: fixed max health and armor.
            if (type == MorphType.VALLUMRAPTOR && MorphManager.isVallumraptorElder(player)) {
                // The Caramel Cube and elder Vallumraptor overrides never both fire, because type
                // holds a single value.
                if (attr == Attributes.f_22276_) target = 32.0;
                else if (attr == Attributes.f_22284_) target = 5.0;
            }
            // Mob walk speeds are converted to player speed; the Golden Frog
            // skips movement speed entirely.
            if (attr == Attributes.f_22279_) {
                if (type == MorphType.GOLDEN_FROG) {
                    // The Golden Frog continues past the add step, so after the earlier m_22120_
                    // call its f_22279_ gets no mirror modifier.
                    continue;    // keep the player's own walk speed
                }
                // Only f_22279_ is converted; for example, a creature default of 0.3 becomes a
                // target of 0.09 before the delta is taken.
                target = mobWalkToPlayerSpeed(target);
            }
            // The ADDITION amount is the gap between the target and the value m_22115_ reports.
            // For example, a target of 30 against 20 gives +10, and a target of 0.09 against 0.1
            // gives about -0.01.
            double delta = target - inst.m_22115_();
            // Equal values are skipped so no zero-valued modifier is attached.
            if (delta != 0.0d) {
                inst.m_22118_(new AttributeModifier(
                        id, "acmorph morph", delta,
                        AttributeModifier.Operation.ADDITION
                ));
            }
        }

        // Each of the twelve step ids here is removed unconditionally and added back only for its
        // own type, so at most one is present after this block. The Caniac, Vallumraptor and
        // Forsaken step ids are left to the tick methods.
        AttributeInstance step = player.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get());
        if (step != null) {
            step.m_22120_(GUM_WORM_STEP_HEIGHT_ID);
            if (type == MorphType.GUM_WORM) {
                step.m_22118_(new AttributeModifier(
                        GUM_WORM_STEP_HEIGHT_ID, "acmorph gum worm step assist",
                        GUM_WORM_STEP_HEIGHT, AttributeModifier.Operation.ADDITION
                ));
            }

            step.m_22120_(GAMMAROACH_STEP_HEIGHT_ID);
            if (type == MorphType.GAMMAROACH) {
                step.m_22118_(new AttributeModifier(
                        GAMMAROACH_STEP_HEIGHT_ID, "acmorph gammaroach step assist",
                        GAMMAROACH_STEP_HEIGHT, AttributeModifier.Operation.ADDITION
                ));
            }

            step.m_22120_(TREMORZILLA_STEP_HEIGHT_ID);
            if (type == MorphType.TREMORZILLA) {
                step.m_22118_(new AttributeModifier(
                        TREMORZILLA_STEP_HEIGHT_ID, "acmorph tremorzilla step assist",
                        TREMORZILLA_STEP_HEIGHT, AttributeModifier.Operation.ADDITION
                ));
            }

            step.m_22120_(LUXTRUCTOSAURUS_STEP_HEIGHT_ID);
            if (type == MorphType.LUXTRUCTOSAURUS) {
                step.m_22118_(new AttributeModifier(
                        LUXTRUCTOSAURUS_STEP_HEIGHT_ID, "acmorph luxtructosaurus step assist",
                        LUXTRUCTOSAURUS_STEP_HEIGHT, AttributeModifier.Operation.ADDITION
                ));
            }

            step.m_22120_(GROTTOCERATOPS_STEP_HEIGHT_ID);
            if (type == MorphType.GROTTOCERATOPS) {
                step.m_22118_(new AttributeModifier(
                        GROTTOCERATOPS_STEP_HEIGHT_ID, "acmorph grottoceratops step assist",
                        GROTTOCERATOPS_STEP_HEIGHT, AttributeModifier.Operation.ADDITION
                ));
            }

            step.m_22120_(ATLATITAN_STEP_HEIGHT_ID);
            if (type == MorphType.ATLATITAN) {
                step.m_22118_(new AttributeModifier(
                        ATLATITAN_STEP_HEIGHT_ID, "acmorph atlatitan step assist",
                        ATLATITAN_STEP_HEIGHT, AttributeModifier.Operation.ADDITION
                ));
            }

            step.m_22120_(RELICHEIRUS_STEP_HEIGHT_ID);
            if (type == MorphType.RELICHEIRUS) {
                step.m_22118_(new AttributeModifier(
                        RELICHEIRUS_STEP_HEIGHT_ID, "acmorph relicheirus step assist",
                        RELICHEIRUS_STEP_HEIGHT, AttributeModifier.Operation.ADDITION
                ));
            }

            step.m_22120_(DEEP_ONE_MAGE_STEP_HEIGHT_ID);
            if (type == MorphType.DEEP_ONE_MAGE) {
                step.m_22118_(new AttributeModifier(
                        DEEP_ONE_MAGE_STEP_HEIGHT_ID, "acmorph deep one mage step assist",
                        DEEP_ONE_MAGE_STEP_HEIGHT, AttributeModifier.Operation.ADDITION
                ));
            }

            step.m_22120_(BRAINIAC_STEP_HEIGHT_ID);
            if (type == MorphType.BRAINIAC) {
                step.m_22118_(new AttributeModifier(
                        BRAINIAC_STEP_HEIGHT_ID, "acmorph brainiac step assist",
                        BRAINIAC_STEP_HEIGHT, AttributeModifier.Operation.ADDITION
                ));
            }

            step.m_22120_(NUCLEEPER_STEP_HEIGHT_ID);
            if (type == MorphType.NUCLEEPER) {
                step.m_22118_(new AttributeModifier(
                        NUCLEEPER_STEP_HEIGHT_ID, "acmorph nucleeper step assist",
                        NUCLEEPER_STEP_HEIGHT, AttributeModifier.Operation.ADDITION
                ));
            }

            step.m_22120_(TREMORSAURUS_STEP_HEIGHT_ID);
            if (type == MorphType.TREMORSAURUS) {
                step.m_22118_(new AttributeModifier(
                        TREMORSAURUS_STEP_HEIGHT_ID, "acmorph tremorsaurus step assist",
                        TREMORSAURUS_STEP_HEIGHT, AttributeModifier.Operation.ADDITION
                ));
            }

            step.m_22120_(CANDICORN_STEP_HEIGHT_ID);
            if (type == MorphType.CANDICORN) {
                step.m_22118_(new AttributeModifier(
                        CANDICORN_STEP_HEIGHT_ID, "acmorph candicorn step assist",
                        CANDICORN_STEP_HEIGHT, AttributeModifier.Operation.ADDITION
                ));
            }
        }

        AttributeInstance blockReach = player.m_21051_(ForgeMod.BLOCK_REACH.get());
        if (blockReach != null) {
            // All five reach ids are removed first, then the else-if chain adds at most one. For
            // example, switching from TREMORZILLA to HULLBREAKER leaves only the 5.15 modifier.
            blockReach.m_22120_(TREMORZILLA_BLOCK_REACH_ID);
            blockReach.m_22120_(LUXTRUCTOSAURUS_BLOCK_REACH_ID);
            blockReach.m_22120_(ATLATITAN_BLOCK_REACH_ID);
            blockReach.m_22120_(RELICHEIRUS_BLOCK_REACH_ID);
            blockReach.m_22120_(HULLBREAKER_BLOCK_REACH_ID);
            if (type == MorphType.TREMORZILLA) {
                blockReach.m_22118_(new AttributeModifier(
                        TREMORZILLA_BLOCK_REACH_ID, "acmorph tremorzilla block reach",
                        TREMORZILLA_BLOCK_REACH, AttributeModifier.Operation.ADDITION
                ));
            } else if (type == MorphType.LUXTRUCTOSAURUS) {
                blockReach.m_22118_(new AttributeModifier(
                        LUXTRUCTOSAURUS_BLOCK_REACH_ID, "acmorph luxtructosaurus block reach",
                        LUXTRUCTOSAURUS_BLOCK_REACH, AttributeModifier.Operation.ADDITION
                ));
            } else if (type == MorphType.ATLATITAN) {
                blockReach.m_22118_(new AttributeModifier(
                        ATLATITAN_BLOCK_REACH_ID, "acmorph atlatitan block reach",
                        ATLATITAN_BLOCK_REACH, AttributeModifier.Operation.ADDITION
                ));
            } else if (type == MorphType.RELICHEIRUS) {
                blockReach.m_22118_(new AttributeModifier(
                        RELICHEIRUS_BLOCK_REACH_ID, "acmorph relicheirus block reach",
                        RELICHEIRUS_BLOCK_REACH, AttributeModifier.Operation.ADDITION
                ));
            } else if (type == MorphType.HULLBREAKER) {
                blockReach.m_22118_(new AttributeModifier(
                        HULLBREAKER_BLOCK_REACH_ID, "acmorph hullbreaker block reach",
                        HULLBREAKER_BLOCK_REACH, AttributeModifier.Operation.ADDITION
                ));
            }
        }

        // Gum Worm surface speed: an extra MULTIPLY_TOTAL movement-speed modifier.
        AttributeInstance surfaceSpeed = player.m_21051_(Attributes.f_22279_);
        // This is the same f_22279_ instance the mirror loop may have adjusted. The Gum Worm's
        // MULTIPLY_TOTAL 0.1 scales the value by 1.1 on top of that ADDITION delta.
        if (surfaceSpeed != null) {
            surfaceSpeed.m_22120_(GUM_WORM_SURFACE_SPEED_ID);
            if (type == MorphType.GUM_WORM) {
                surfaceSpeed.m_22118_(new AttributeModifier(
                        GUM_WORM_SURFACE_SPEED_ID, "acmorph gum worm surface speed",
                        GUM_WORM_SURFACE_SPEED, AttributeModifier.Operation.MULTIPLY_TOTAL
                ));
            }
        }

        // Healing runs last, so m_21233_ is read with all the new modifiers in place.
        if (heal) {
            player.m_21153_(player.m_21233_());
        }
    }

    /**
     * Takes no morph type because it removes every id this class defines. That includes the
     * sprint, ride, burrow and tick-managed step ids that apply never sets.
     */
    public static void remove(Player player) {
        for (Attribute attr : MIRRORED) {
            AttributeInstance inst = player.m_21051_(attr);
            if (inst != null) {
                inst.m_22120_(modifierId(attr));
            }
        }
        // All speed multipliers share this one instance, so every sprint, ride, surface and burrow
        // id is listed here.
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            speed.m_22120_(FORSAKEN_SPRINT_BOOST_ID);
            speed.m_22120_(CORRODENT_SPRINT_BOOST_ID);
            speed.m_22120_(CANIAC_SPRINT_BOOST_ID);
            speed.m_22120_(CANDICORN_SPRINT_BOOST_ID);
            speed.m_22120_(TREMORSAURUS_SPRINT_BOOST_ID);
            speed.m_22120_(TREMORSAURUS_RIDE_GALLOP_ID);
            speed.m_22120_(TREMORZILLA_RIDE_SPEED_ID);
            speed.m_22120_(VALLUMRAPTOR_SPRINT_BOOST_ID);
            speed.m_22120_(VALLUMRAPTOR_RIDE_SPEED_ID);
            speed.m_22120_(GUM_WORM_SURFACE_SPEED_ID);
            // The Underzealot burrow speed also lives on this attribute.
            speed.m_22120_(UNDERZEALOT_BURROW_SPEED_ID);
        }
        // This list also holds the Caniac, Vallumraptor and Forsaken step ids, which only the tick
        // methods attach.
        AttributeInstance step = player.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get());
        if (step != null) {
            step.m_22120_(GUM_WORM_STEP_HEIGHT_ID);
            step.m_22120_(CANIAC_STEP_HEIGHT_ID);
            step.m_22120_(GAMMAROACH_STEP_HEIGHT_ID);
            step.m_22120_(TREMORZILLA_STEP_HEIGHT_ID);
            step.m_22120_(LUXTRUCTOSAURUS_STEP_HEIGHT_ID);
            step.m_22120_(GROTTOCERATOPS_STEP_HEIGHT_ID);
            step.m_22120_(ATLATITAN_STEP_HEIGHT_ID);
            step.m_22120_(RELICHEIRUS_STEP_HEIGHT_ID);
            step.m_22120_(VALLUMRAPTOR_STEP_HEIGHT_ID);
            step.m_22120_(DEEP_ONE_MAGE_STEP_HEIGHT_ID);
            step.m_22120_(BRAINIAC_STEP_HEIGHT_ID);
            step.m_22120_(NUCLEEPER_STEP_HEIGHT_ID);
            step.m_22120_(TREMORSAURUS_STEP_HEIGHT_ID);
            step.m_22120_(CANDICORN_STEP_HEIGHT_ID);
            step.m_22120_(FORSAKEN_STEP_HEIGHT_ID);
        }
        AttributeInstance blockReach = player.m_21051_(ForgeMod.BLOCK_REACH.get());
        if (blockReach != null) {
            blockReach.m_22120_(TREMORZILLA_BLOCK_REACH_ID);
            blockReach.m_22120_(LUXTRUCTOSAURUS_BLOCK_REACH_ID);
            blockReach.m_22120_(ATLATITAN_BLOCK_REACH_ID);
            blockReach.m_22120_(RELICHEIRUS_BLOCK_REACH_ID);
            blockReach.m_22120_(HULLBREAKER_BLOCK_REACH_ID);
        }
        // Clamp health down to the restored max health.
        if (player.m_21223_() > player.m_21233_()) {
            // This runs after the mirror modifiers are gone, so the comparison uses the restored
            // m_21233_ value; health at or below it is left unchanged.
            player.m_21153_(player.m_21233_());
        }
    }

    /** Forsaken: sprint speed boost plus step assist, both only while sprinting. */
    public static void tickForsakenSprintBoost(Player player) {
        // Both the speed boost and the step assist follow m_20142_(), and each is checked before
        // it changes. Calling this every tick with an unchanged sprint state is a no-op.
        tickSprintBoost(player, FORSAKEN_SPRINT_BOOST_ID, "acmorph forsaken sprint boost",
                FORSAKEN_SPRINT_BOOST);
        AttributeInstance step = player.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get());
        if (step == null) {
            return;
        }
        boolean hasStep = step.m_22111_(FORSAKEN_STEP_HEIGHT_ID) != null;
        if (player.m_20142_()) {
            if (!hasStep) {
                step.m_22118_(new AttributeModifier(
                        FORSAKEN_STEP_HEIGHT_ID, "acmorph forsaken step assist",
                        FORSAKEN_STEP_HEIGHT, AttributeModifier.Operation.ADDITION
                ));
            }
        } else if (hasStep) {
            step.m_22120_(FORSAKEN_STEP_HEIGHT_ID);
        }
    }

    public static void tickCorrodentSprintBoost(Player player) {
        // Speed boost only; the Corrodent has no step assist here.
        tickSprintBoost(player, CORRODENT_SPRINT_BOOST_ID, "acmorph corrodent sprint boost", CORRODENT_SPRINT_BOOST);
    }

    /** Tremorsaurus: the sprint boost applies while sprinting or driving; the
     *  gallop boost only while driving. */
    public static void tickTremorsaurusSprint(Player player) {
        // Driving is inferred from MorphQuery returning a non-null drive yaw, and both boosts
        // below use this single reading.
        boolean emboarded = MorphQuery.tremorsaurusDriveYaw(player) != null;
        // For example, driving without sprinting turns on both the sprint boost and the gallop,
        // while sprinting on foot turns on only the sprint boost.
        tickBoost(player, TREMORSAURUS_SPRINT_BOOST_ID, "acmorph tremorsaurus sprint boost",
                TREMORSAURUS_SPRINT_BOOST, player.m_20142_() || emboarded);
        tickBoost(player, TREMORSAURUS_RIDE_GALLOP_ID, "acmorph tremorsaurus ride gallop",
                TREMORSAURUS_RIDE_GALLOP, emboarded);
    }

    /** Tremorzilla: ride speed boost while it is being driven. */
    public static void tickTremorzillaRide(Player player) {
        // The Tremorzilla ride speed ignores sprinting and depends only on the drive yaw.
        boolean emboarded = MorphQuery.tremorzillaDriveYaw(player) != null;
        tickBoost(player, TREMORZILLA_RIDE_SPEED_ID, "acmorph tremorzilla ride speed",
                TREMORZILLA_RIDE_SPEED, emboarded);
    }

    /** Caniac: sprint speed boost plus step assist, both only while sprinting. */
    public static void tickCaniacSprint(Player player) {
        // Follows the same pattern as tickForsakenSprintBoost, and this is the only place
        // CANIAC_STEP_HEIGHT is attached.
        tickSprintBoost(player, CANIAC_SPRINT_BOOST_ID, "acmorph caniac sprint boost", CANIAC_SPRINT_BOOST);
        AttributeInstance step = player.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get());
        if (step == null) {
            return;
        }
        boolean hasStep = step.m_22111_(CANIAC_STEP_HEIGHT_ID) != null;
        if (player.m_20142_()) {
            if (!hasStep) {
                step.m_22118_(new AttributeModifier(
                        CANIAC_STEP_HEIGHT_ID, "acmorph caniac step assist",
                        CANIAC_STEP_HEIGHT, AttributeModifier.Operation.ADDITION
                ));
            }
        } else if (hasStep) {
            step.m_22120_(CANIAC_STEP_HEIGHT_ID);
        }
    }

    /** Vallumraptor: sprint boost and step assist while sprinting, ride speed
     *  while driven. */
    public static void tickVallumraptorSprint(Player player) {
        tickSprintBoost(player, VALLUMRAPTOR_SPRINT_BOOST_ID, "acmorph vallumraptor sprint boost",
                VALLUMRAPTOR_SPRINT_BOOST);
        // The ride speed has its own id, so it stacks with the sprint boost when the player
        // sprints while driving.
        tickBoost(player, VALLUMRAPTOR_RIDE_SPEED_ID, "acmorph vallumraptor ride speed",
                VALLUMRAPTOR_RIDE_SPEED, MorphQuery.vallumraptorDriveYaw(player) != null);
        AttributeInstance step = player.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get());
        if (step == null) {
            return;
        }
        boolean hasStep = step.m_22111_(VALLUMRAPTOR_STEP_HEIGHT_ID) != null;
        if (player.m_20142_()) {
            if (!hasStep) {
                step.m_22118_(new AttributeModifier(
                        VALLUMRAPTOR_STEP_HEIGHT_ID, "acmorph vallumraptor step assist",
                        VALLUMRAPTOR_STEP_HEIGHT, AttributeModifier.Operation.ADDITION
                ));
            }
        } else if (hasStep) {
            step.m_22120_(VALLUMRAPTOR_STEP_HEIGHT_ID);
        }
    }

    public static void tickCandicornSprint(Player player) {
        // Speed only; CANDICORN_STEP_HEIGHT comes from apply, not from here.
        tickSprintBoost(player, CANDICORN_SPRINT_BOOST_ID, "acmorph candicorn sprint boost", CANDICORN_SPRINT_BOOST);
    }

    private static void tickSprintBoost(Player player, UUID id, String name, double amount) {
        // The sprint variant of tickBoost, whose active flag is just m_20142_().
        tickBoost(player, id, name, amount, player.m_20142_());
    }

    /** Adds the MULTIPLY_TOTAL movement-speed modifier while {@code active} and
     *  removes it otherwise. */
    private static void tickBoost(Player player, UUID id, String name, double amount,
                                  boolean active) {
        // Every boost handled here lives on f_22279_; with no instance there is nothing to toggle.
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed == null) {
            return;
        }
        // Checking presence first means the modifier is added on the first active call and removed
        // on the first inactive one. Calls in between change nothing.
        boolean hasBoost = speed.m_22111_(id) != null;
        if (active) {
            if (!hasBoost) {
                speed.m_22118_(new AttributeModifier(
                        id, name, amount, AttributeModifier.Operation.MULTIPLY_TOTAL
                ));
            }
        } else if (hasBoost) {
            speed.m_22120_(id);
        }
    }
}
