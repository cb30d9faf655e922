/*
 * Declares every morph ability key as a static KeyMapping, built when the class loads. Each
 * mapping takes a translation key, the IN_GAME conflict context, an input type with its default
 * GLFW code, and a category string. register attaches onRegisterKeyMappings to the mod event bus,
 * and when Forge fires RegisterKeyMappingsEvent that listener hands every mapping to the event.
 * That hand-off is what puts a mapping in the controls menu and lets its binding be saved and
 * loaded. A new key therefore needs both a field here and a matching register call, because a
 * field alone is never passed to the event.
 */
package com.talmetix.acmorph.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.eventbus.api.IEventBus;

import org.lwjgl.glfw.GLFW;

/**
 * All morph keybinds, grouped into translatable categories by cave biome. The grab keys default
 * to the right mouse button; everything else defaults to a keyboard key.
 */
public final class MorphKeybinds {

    // Translatable category IDs shown in the controls menu.
    public static final String CATEGORY_FORLORN_HOLLOWS = "key.categories.acmorph.forlorn_hollows";
    /**
     * Each category constant is a translation key. The controls menu puts mappings under one
     * heading only when they pass exactly the same category string.
     */
    public static final String CATEGORY_CANDY_CAVITY = "key.categories.acmorph.candy_cavity";
    public static final String CATEGORY_MAGNETIC_CAVES = "key.categories.acmorph.magnetic_caves";
    public static final String CATEGORY_TOXIC_CAVES = "key.categories.acmorph.toxic_caves";
    public static final String CATEGORY_PRIMORDIAL_CAVES = "key.categories.acmorph.primordial_caves";
    public static final String CATEGORY_ABYSSAL_CHASM = "key.categories.acmorph.abyssal_chasm";
    /**
     * Only TOGGLE_BLINDNESS passes this category. It is the one mapping declared outside the
     * per-cave sections, and it defaults to F4 rather than a letter.
     */
    public static final String CATEGORY_GENERAL = "key.categories.acmorph.general";

    // ---- Always-available (shared) ----------------------------------------------------------
    public static final KeyMapping TOGGLE_BLINDNESS = new KeyMapping("key.acmorph.toggle_blindness",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F4,
            CATEGORY_GENERAL);

    // ---- Forlorn Hollows --------------------------------------------------------------------
    public static final KeyMapping GRAB = new KeyMapping("key.acmorph.grab",
            KeyConflictContext.IN_GAME, InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT,
            CATEGORY_FORLORN_HOLLOWS);
    /**
     * Shares the right-mouse default with GRAB and GUMMY_BEAR_GRAB. Type.MOUSE makes the GLFW
     * constant read as a mouse button rather than a key code, so switching a default to a keyboard
     * key means changing both the type and the code argument.
     */
    public static final KeyMapping UNDERZEALOT_GRAB = new KeyMapping("key.acmorph.underzealot_grab",
            KeyConflictContext.IN_GAME, InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT,
            CATEGORY_FORLORN_HOLLOWS);
    /**
     * Z is the default for many mappings in several categories: BURROW, BITE, CORRODENT_DIG,
     * VESPER_HANG, GUM_WORM_DIG, LICOWITCH_TELEPORT, BOUNDROID_WINCH and most of the Abyssal Chasm
     * keys. Defaults are reused across abilities rather than being unique across the whole list.
     */
    public static final KeyMapping BURROW = new KeyMapping("key.acmorph.burrow",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z,
            CATEGORY_FORLORN_HOLLOWS);
    /**
     * Same default as BURROW. Each mapping is still its own object with its own translation key,
     * so rebinding one in the menu leaves the other on Z.
     */
    public static final KeyMapping BITE = new KeyMapping("key.acmorph.bite",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z,
            CATEGORY_FORLORN_HOLLOWS);
    /**
     * The only default on a modifier key. Every other keyboard default in this class is F4 or one
     * of the letters Z, X, C, V and B.
     */
    public static final KeyMapping LEAP = new KeyMapping("key.acmorph.leap",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_CONTROL,
            CATEGORY_FORLORN_HOLLOWS);
    /**
     * X is the second most common letter default after C and Z, and it is used in every category
     * except Magnetic Caves.
     */
    public static final KeyMapping GROUND_SMASH = new KeyMapping("key.acmorph.ground_smash",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X,
            CATEGORY_FORLORN_HOLLOWS);
    /**
     * V and C split the two sonic mappings, so with default settings they sit on different keys.
     */
    public static final KeyMapping SONIC_BLAST = new KeyMapping("key.acmorph.sonic_blast",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V,
            CATEGORY_FORLORN_HOLLOWS);
    public static final KeyMapping SONIC_SCREECH = new KeyMapping("key.acmorph.sonic_screech",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C,
            CATEGORY_FORLORN_HOLLOWS);
    /**
     * Shares C with SONIC_SCREECH. C is the most reused default in the class and appears in every
     * cave category.
     */
    public static final KeyMapping WATCHER_LASH = new KeyMapping("key.acmorph.watcher_lash",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C,
            CATEGORY_FORLORN_HOLLOWS);
    /**
     * Another Z default. The mapping is separate from GUM_WORM_DIG even though both defaults are
     * Z.
     */
    public static final KeyMapping CORRODENT_DIG = new KeyMapping("key.acmorph.corrodent_dig",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z,
            CATEGORY_FORLORN_HOLLOWS);
    /**
     * Z again. This mapping is registered after CORRODENT_DIG, as in the field order.
     */
    public static final KeyMapping VESPER_HANG = new KeyMapping("key.acmorph.vesper_hang",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z,
            CATEGORY_FORLORN_HOLLOWS);

    // ---- Candy Cavity -----------------------------------------------------------------------
    public static final KeyMapping GUM_WORM_DIG = new KeyMapping("key.acmorph.gum_worm_dig",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z,
            CATEGORY_CANDY_CAVITY);
    /**
     * Mappings that share a prefix, such as GUM_WORM_ or LICOWITCH_, get different defaults from
     * each other. Here, GUM_WORM_DIG is on Z and this one is on C.
     */
    public static final KeyMapping GUM_WORM_LEAP = new KeyMapping("key.acmorph.gum_worm_leap",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C,
            CATEGORY_CANDY_CAVITY);
    /**
     * The LICOWITCH_ group covers five mappings on X, C, Z, V and B, so with default settings all
     * five can be pressed independently.
     */
    public static final KeyMapping LICOWITCH_PEPPERMINT = new KeyMapping("key.acmorph.licowitch_peppermint",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X,
            CATEGORY_CANDY_CAVITY);
    public static final KeyMapping LICOWITCH_HEX = new KeyMapping("key.acmorph.licowitch_hex",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C,
            CATEGORY_CANDY_CAVITY);
    public static final KeyMapping LICOWITCH_TELEPORT = new KeyMapping("key.acmorph.licowitch_teleport",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z,
            CATEGORY_CANDY_CAVITY);
    public static final KeyMapping LICOWITCH_SUMMON = new KeyMapping("key.acmorph.licowitch_summon",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V,
            CATEGORY_CANDY_CAVITY);
    /**
     * The translation key ends in licowitch_eat_hold while the field is LICOWITCH_EAT. Language
     * file entries must use the string in the constructor, not the field name. B is not the
     * default for any other mapping.
     */
    public static final KeyMapping LICOWITCH_EAT = new KeyMapping("key.acmorph.licowitch_eat_hold",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_B,
            CATEGORY_CANDY_CAVITY);
    public static final KeyMapping CANIAC_SPIN = new KeyMapping("key.acmorph.caniac_spin",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C,
            CATEGORY_CANDY_CAVITY);
    public static final KeyMapping GUMBEEPER_EXPLODE = new KeyMapping("key.acmorph.gumbeeper_explode",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C,
            CATEGORY_CANDY_CAVITY);
    /**
     * A third grab mapping on the right mouse button, placed under the Candy Cavity heading
     * instead of Forlorn Hollows.
     */
    public static final KeyMapping GUMMY_BEAR_GRAB = new KeyMapping("key.acmorph.gummy_bear_grab",
            KeyConflictContext.IN_GAME, InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT,
            CATEGORY_CANDY_CAVITY);
    /**
     * C again, matching CANIAC_SPIN and GUMBEEPER_EXPLODE in this category.
     */
    public static final KeyMapping CANDICORN_CHARGE = new KeyMapping("key.acmorph.candicorn_charge",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C,
            CATEGORY_CANDY_CAVITY);

    // ---- Magnetic Caves ---------------------------------------------------------------------
    public static final KeyMapping BOUNDROID_WINCH = new KeyMapping("key.acmorph.boundroid_winch",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z,
            CATEGORY_MAGNETIC_CAVES);
    /**
     * Four of the five Magnetic Caves mappings default to C; only BOUNDROID_WINCH uses Z.
     */
    public static final KeyMapping NOTOR_HOLOGRAM = new KeyMapping("key.acmorph.notor_hologram",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C,
            CATEGORY_MAGNETIC_CAVES);
    public static final KeyMapping MAGNETRON_FORM = new KeyMapping("key.acmorph.magnetron_form",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C,
            CATEGORY_MAGNETIC_CAVES);
    public static final KeyMapping TELETOR_LIFT = new KeyMapping("key.acmorph.teletor_lift",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C,
            CATEGORY_MAGNETIC_CAVES);
    /**
     * The last Magnetic Caves mapping. Its register call follows TELETOR_LIFT, which keeps the
     * listener in step with the field order for this group.
     */
    public static final KeyMapping FERROUSLIME_SPLIT = new KeyMapping("key.acmorph.ferrouslime_split",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C,
            CATEGORY_MAGNETIC_CAVES);

    // ---- Toxic Caves ------------------------------------------------------------------------
    public static final KeyMapping BRAINIAC_TONGUE = new KeyMapping("key.acmorph.brainiac_tongue",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C,
            CATEGORY_TOXIC_CAVES);
    /**
     * The BRAINIAC_ group spreads over C, V and X, and the same three-letter pattern repeats for
     * TREMORZILLA_ and LUXTRUCTOSAURUS_.
     */
    public static final KeyMapping BRAINIAC_THROW = new KeyMapping("key.acmorph.brainiac_throw",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V,
            CATEGORY_TOXIC_CAVES);
    public static final KeyMapping BRAINIAC_DRINK = new KeyMapping("key.acmorph.brainiac_drink",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X,
            CATEGORY_TOXIC_CAVES);
    /**
     * C default, the same as BRAINIAC_TONGUE and GAMMAROACH_SPRAY.
     */
    public static final KeyMapping NUCLEEPER_TRIGGER = new KeyMapping("key.acmorph.nucleeper_trigger",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C,
            CATEGORY_TOXIC_CAVES);
    public static final KeyMapping GAMMAROACH_SPRAY = new KeyMapping("key.acmorph.gammaroach_spray",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C,
            CATEGORY_TOXIC_CAVES);

    // ---- Primordial Caves -------------------------------------------------------------------
    public static final KeyMapping TREMORSAURUS_ROAR = new KeyMapping("key.acmorph.tremorsaurus_roar",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C,
            CATEGORY_PRIMORDIAL_CAVES);
    /**
     * Unlike the grab mappings in Forlorn Hollows and Candy Cavity, this grab defaults to the
     * keyboard key V rather than the right mouse button.
     */
    public static final KeyMapping TREMORSAURUS_GRAB = new KeyMapping("key.acmorph.tremorsaurus_grab",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V,
            CATEGORY_PRIMORDIAL_CAVES);
    /**
     * Single mapping for its prefix, on the shared C default.
     */
    public static final KeyMapping GROTTOCERATOPS_GRAZE = new KeyMapping("key.acmorph.grottoceratops_graze",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C,
            CATEGORY_PRIMORDIAL_CAVES);
    /**
     * The TREMORZILLA_ mappings use C, V and X like TREMORSAURUS_ and LUXTRUCTOSAURUS_. Each one
     * is a distinct object and can be rebound on its own.
     */
    public static final KeyMapping TREMORZILLA_BEAM = new KeyMapping("key.acmorph.tremorzilla_beam",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C,
            CATEGORY_TOXIC_CAVES);
    public static final KeyMapping TREMORZILLA_TAIL = new KeyMapping("key.acmorph.tremorzilla_tail",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V,
            CATEGORY_TOXIC_CAVES);
    public static final KeyMapping TREMORZILLA_ROAR = new KeyMapping("key.acmorph.tremorzilla_roar",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X,
            CATEGORY_TOXIC_CAVES);
    /**
     * Another C default; this is the only RAYCAT_ mapping.
     */
    public static final KeyMapping RAYCAT_ABSORB = new KeyMapping("key.acmorph.raycat_absorb",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C,
            CATEGORY_TOXIC_CAVES);
    public static final KeyMapping LUXTRUCTOSAURUS_FLAMES = new KeyMapping("key.acmorph.luxtructosaurus_flames",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C,
            CATEGORY_PRIMORDIAL_CAVES);
    /**
     * V default, matching the second slot used by TREMORSAURUS_ and TREMORZILLA_.
     */
    public static final KeyMapping LUXTRUCTOSAURUS_JUMP = new KeyMapping("key.acmorph.luxtructosaurus_jump",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V,
            CATEGORY_PRIMORDIAL_CAVES);
    public static final KeyMapping LUXTRUCTOSAURUS_ROAR = new KeyMapping("key.acmorph.luxtructosaurus_roar",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X,
            CATEGORY_PRIMORDIAL_CAVES);
    /**
     * The ATLATITAN_ pair uses C and X and leaves V unused.
     */
    public static final KeyMapping ATLATITAN_STOMP = new KeyMapping("key.acmorph.atlatitan_stomp",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C,
            CATEGORY_PRIMORDIAL_CAVES);
    public static final KeyMapping ATLATITAN_EAT = new KeyMapping("key.acmorph.atlatitan_eat",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X,
            CATEGORY_PRIMORDIAL_CAVES);
    /**
     * The RELICHEIRUS_ trio covers C, X and V, so with default settings it collides with no other
     * RELICHEIRUS_ mapping.
     */
    public static final KeyMapping RELICHEIRUS_PUSH_TREE = new KeyMapping("key.acmorph.relicheirus_push_tree",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C,
            CATEGORY_PRIMORDIAL_CAVES);
    public static final KeyMapping RELICHEIRUS_NIBBLE = new KeyMapping("key.acmorph.relicheirus_nibble",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X,
            CATEGORY_PRIMORDIAL_CAVES);
    public static final KeyMapping RELICHEIRUS_SNATCH = new KeyMapping("key.acmorph.relicheirus_snatch",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V,
            CATEGORY_PRIMORDIAL_CAVES);
    /**
     * V is shared with VALLUMRAPTOR_LEAP and several other mappings in this section.
     */
    public static final KeyMapping GOLDEN_FROG_JUMP = new KeyMapping("key.acmorph.golden_frog_jump",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V,
            CATEGORY_PRIMORDIAL_CAVES);
    public static final KeyMapping VALLUMRAPTOR_LEAP = new KeyMapping("key.acmorph.vallumraptor_leap",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V,
            CATEGORY_PRIMORDIAL_CAVES);

    // ---- Abyssal Chasm (aquatic) ------------------------------------------------------------
    public static final KeyMapping TRIPODFISH_STAND = new KeyMapping("key.acmorph.tripodfish_stand",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z,
            CATEGORY_ABYSSAL_CHASM);
    /**
     * The MINE_GUARDIAN_ trio takes Z, X and V, so scan, eye and explode have different defaults.
     */
    public static final KeyMapping MINE_GUARDIAN_SCAN = new KeyMapping("key.acmorph.mine_guardian_scan",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z,
            CATEGORY_ABYSSAL_CHASM);
    public static final KeyMapping MINE_GUARDIAN_EYE = new KeyMapping("key.acmorph.mine_guardian_eye",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X,
            CATEGORY_ABYSSAL_CHASM);
    public static final KeyMapping MINE_GUARDIAN_EXPLODE = new KeyMapping("key.acmorph.mine_guardian_explode",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V,
            CATEGORY_ABYSSAL_CHASM);
    /**
     * Five of the seven Abyssal Chasm mappings default to Z, including all three DEEP_ONE_
     * mappings.
     */
    public static final KeyMapping DEEP_ONE_THROW = new KeyMapping("key.acmorph.deep_one_throw",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z,
            CATEGORY_ABYSSAL_CHASM);
    public static final KeyMapping DEEP_ONE_KNIGHT_THROW = new KeyMapping("key.acmorph.deep_one_knight_throw",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z,
            CATEGORY_ABYSSAL_CHASM);
    /**
     * DEEP_ONE_MAGE_SPIN is the last field, and it is also the last register call in the listener.
     */
    public static final KeyMapping DEEP_ONE_MAGE_SPIN = new KeyMapping("key.acmorph.deep_one_mage_spin",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z,
            CATEGORY_ABYSSAL_CHASM);

    /**
     * Holds only static members, and the private constructor prevents anyone from creating an
     * instance.
     */
    private MorphKeybinds() {
    }

    /**
     * Must receive the mod event bus. RegisterKeyMappingsEvent is posted there, so a listener
     * added to the game bus would never run. Calling this twice adds the listener twice, which
     * would pass each mapping to the event twice.
     */
    public static void register(IEventBus modBus) {
        // addListener takes the event type from the method reference's parameter, so this listener
        // receives only RegisterKeyMappingsEvent.
        modBus.addListener(MorphKeybinds::onRegisterKeyMappings);
    }

    /**
     * Passes each of the 57 declared mappings to the event exactly once. A field left out of this
     * list is never handed to the event, so it gets no menu entry and no saved binding.
     */
    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // The general toggle is registered first. Each mapping's menu heading comes from its
        // category argument, not from its position in this list.
        event.register(TOGGLE_BLINDNESS);
        event.register(GRAB);
        event.register(UNDERZEALOT_GRAB);
        event.register(BURROW);
        event.register(BITE);
        event.register(LEAP);
        event.register(GROUND_SMASH);
        event.register(SONIC_BLAST);
        event.register(SONIC_SCREECH);
        event.register(WATCHER_LASH);
        event.register(CORRODENT_DIG);
        event.register(VESPER_HANG);
        event.register(GUM_WORM_DIG);
        event.register(GUM_WORM_LEAP);
        event.register(LICOWITCH_PEPPERMINT);
        event.register(LICOWITCH_HEX);
        event.register(LICOWITCH_TELEPORT);
        event.register(LICOWITCH_SUMMON);
        event.register(LICOWITCH_EAT);
        event.register(CANIAC_SPIN);
        event.register(GUMBEEPER_EXPLODE);
        event.register(GUMMY_BEAR_GRAB);
        event.register(CANDICORN_CHARGE);
        event.register(BOUNDROID_WINCH);
        event.register(NOTOR_HOLOGRAM);
        event.register(MAGNETRON_FORM);
        event.register(TELETOR_LIFT);
        event.register(FERROUSLIME_SPLIT);
        event.register(BRAINIAC_TONGUE);
        event.register(BRAINIAC_THROW);
        event.register(BRAINIAC_DRINK);
        event.register(NUCLEEPER_TRIGGER);
        event.register(GAMMAROACH_SPRAY);
        event.register(TREMORSAURUS_ROAR);
        event.register(TREMORSAURUS_GRAB);
        event.register(GROTTOCERATOPS_GRAZE);
        // The call order here differs from the field order, because the ATLATITAN_ and
        // RELICHEIRUS_ mappings come before the TREMORZILLA_ ones. Headings are still decided only
        // by each mapping's category string.
        event.register(ATLATITAN_STOMP);
        event.register(ATLATITAN_EAT);
        event.register(RELICHEIRUS_PUSH_TREE);
        event.register(RELICHEIRUS_NIBBLE);
        event.register(RELICHEIRUS_SNATCH);
        event.register(TREMORZILLA_BEAM);
        event.register(TREMORZILLA_TAIL);
        event.register(TREMORZILLA_ROAR);
        event.register(RAYCAT_ABSORB);
        event.register(LUXTRUCTOSAURUS_FLAMES);
        event.register(LUXTRUCTOSAURUS_JUMP);
        event.register(LUXTRUCTOSAURUS_ROAR);
        event.register(GOLDEN_FROG_JUMP);
        event.register(VALLUMRAPTOR_LEAP);
        // The Abyssal Chasm mappings close the list in the same order as their fields.
        event.register(TRIPODFISH_STAND);
        event.register(MINE_GUARDIAN_SCAN);
        event.register(MINE_GUARDIAN_EYE);
        event.register(MINE_GUARDIAN_EXPLODE);
        event.register(DEEP_ONE_THROW);
        event.register(DEEP_ONE_KNIGHT_THROW);
        event.register(DEEP_ONE_MAGE_SPIN);
    }
}
