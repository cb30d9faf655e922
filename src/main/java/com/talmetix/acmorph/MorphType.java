/*
 * Enumerates the morphs as rows of an id, a family and four sizing numbers, and maps each row to a
 * live entity type and display name on demand. The family field feeds the isForlorn, isAbyssal and
 * isAquatic checks, while isBlind tests two constants directly. byId turns a stored string back
 * into a constant. displayName falls through to entityType for every row except the Boundroid and
 * the Golden Frog, so when a row is added both switches must be checked.
 */
package com.talmetix.acmorph;

import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

/**
 * Every AC creature a player can morph into, with its family, hitbox size,
 * eye height and menu preview scale.
 *
 * <p>The entity references are resolved against {@link ACEntityRegistry} only
 * when {@link #entityType()} or {@link #displayName()} is called, never at
 * class-initialisation time.</p>
 */
public enum MorphType {

	//  id                  family                                     w     h    eyeHeight  menuScale
	//    ── Forlorn Hollows ──────────────────────────────────────────────────────────────────────────
	FORSAKEN            ("forsaken",           MorphFamily.FORLORN_HOLLOWS,  3.0F,  3.5F,  2.97F,   0.45F),
	/**
	 * Most rows set eyeHeight to 0.85 of height, as here: 1.2 × 0.85 = 1.02; rows that break this
	 * ratio are noted below.
	 */
	UNDERZEALOT         ("underzealot",        MorphFamily.FORLORN_HOLLOWS,  0.8F,  1.2F,  1.02F,   1.0F),
	WATCHER             ("watcher",            MorphFamily.FORLORN_HOLLOWS,  0.9F,  1.9F,  1.615F,  0.9F),
	CORRODENT           ("corrodent",          MorphFamily.FORLORN_HOLLOWS,  0.9F,  0.9F,  0.765F,  1.0F),
	GLOOMOTH            ("gloomoth",           MorphFamily.FORLORN_HOLLOWS,  0.99F, 0.99F, 0.8415F, 0.85F),
	VESPER              ("vesper",             MorphFamily.FORLORN_HOLLOWS,  1.2F,  1.65F, 1.4025F, 0.6F),

	//    ── Magnetic Caves ────────────────────────────────────────────────────────────────────────────
	BOUNDROID           ("boundroid",          MorphFamily.MAGNETIC_CAVES,   0.8F,  1.4F,  1.19F,   0.9F),
	NOTOR               ("notor",              MorphFamily.MAGNETIC_CAVES,   0.5F,  0.65F, 0.5525F, 1.0F),
	/**
	 * Eye height here is 0.55 of height (2.0 × 0.55 = 1.1), well below the usual 0.85, and the
	 * Teletor row uses the same 0.55 ratio (1.99 × 0.55 = 1.0945).
	 */
	MAGNETRON           ("magnetron",          MorphFamily.MAGNETIC_CAVES,   0.8F,  2.0F,  1.1F,    0.5F),
	TELETOR             ("teletor",            MorphFamily.MAGNETIC_CAVES,   0.99F, 1.99F, 1.0945F, 0.85F),
	/**
	 * Eye height is 0.625 of height: 0.85 × 0.625 = 0.53125.
	 */
	FERROUSLIME         ("ferrouslime",        MorphFamily.MAGNETIC_CAVES,   0.85F, 0.85F, 0.53125F,1.0F),

	//    ── Candy Cavity ──────────────────────────────────────────────────────────────────────────────
	GUM_WORM            ("gum_worm",           MorphFamily.CANDY_CAVITY,     3.5F,  2.7F,  1.08F,   0.35F),
	LICOWITCH           ("licowitch",          MorphFamily.CANDY_CAVITY,     0.8F,  1.9F,  1.615F,  0.9F),
	CANIAC              ("caniac",             MorphFamily.CANDY_CAVITY,     0.9F,  2.3F,  1.955F,  0.75F),
	GUMBEEPER           ("gumbeeper",          MorphFamily.CANDY_CAVITY,     0.8F,  1.6F,  1.36F,   1.0F),
	SWEETISH_FISH       ("sweetish_fish",      MorphFamily.CANDY_CAVITY,     0.7F,  0.45F, 0.3825F, 1.0F),
	GUMMY_BEAR          ("gummy_bear",         MorphFamily.CANDY_CAVITY,     1.45F, 1.2F,  1.02F,   0.8F),
	GINGERBREAD_MAN     ("gingerbread_man",    MorphFamily.CANDY_CAVITY,     0.5F,  0.9F,  0.765F,  1.0F),
	/**
	 * Eye height sits at exactly half the height: 3.5 / 2 = 1.75.
	 */
	CARAMEL_CUBE        ("caramel_cube",       MorphFamily.CANDY_CAVITY,     3.5F,  3.5F,  1.75F,   0.5F),
	CANDICORN           ("candicorn",          MorphFamily.CANDY_CAVITY,     1.7F,  2.25F, 1.9125F, 0.7F),

	//    ── Toxic Caves ───────────────────────────────────────────────────────────────────────────────
	BRAINIAC            ("brainiac",           MorphFamily.TOXIC_CAVES,      1.3F,  2.5F,  2.125F,  0.75F),
	NUCLEEPER           ("nucleeper",          MorphFamily.TOXIC_CAVES,      0.98F, 3.95F, 3.3575F, 0.55F),
	GAMMAROACH          ("gammaroach",         MorphFamily.TOXIC_CAVES,      1.25F, 0.9F,  0.765F,  1.0F),
	/**
	 * Largest hitbox in the table, paired with the smallest menuScale; eye height keeps the 0.85
	 * ratio: 11.0 × 0.85 = 9.35.
	 */
	TREMORZILLA         ("tremorzilla",        MorphFamily.TOXIC_CAVES,      4.5F,  11.0F, 9.35F,   0.18F),
	RAYCAT              ("raycat",             MorphFamily.TOXIC_CAVES,      0.85F, 0.6F,  0.51F,   1.0F),
	RADGILL             ("radgill",            MorphFamily.TOXIC_CAVES,      0.9F,  0.6F,  0.51F,   1.0F),

	//    ── Primordial Caves ──────────────────────────────────────────────────────────────────────────
	LUXTRUCTOSAURUS     ("luxtructosaurus",    MorphFamily.PRIMORDIAL_CAVES, 6.0F,  8.5F,  7.225F,  0.2F),
	TREMORSAURUS        ("tremorsaurus",       MorphFamily.PRIMORDIAL_CAVES, 2.5F,  3.85F, 3.2725F, 0.42F),
	GROTTOCERATOPS      ("grottoceratops",     MorphFamily.PRIMORDIAL_CAVES, 2.3F,  2.5F,  2.125F,  0.6F),
	ATLATITAN           ("atlatitan",          MorphFamily.PRIMORDIAL_CAVES, 5.0F,  8.0F,  6.8F,    0.2F),
	/**
	 * Eye height is 0.99 of height (5.9 × 0.99 = 5.841), almost at the top of the box.
	 */
	RELICHEIRUS         ("relicheirus",        MorphFamily.PRIMORDIAL_CAVES, 2.65F, 5.9F,  5.841F,  0.3F),
	SUBTERRANODON       ("subterranodon",      MorphFamily.PRIMORDIAL_CAVES, 1.75F, 1.2F,  1.02F,   0.8F),
	TRILOCARIS          ("trilocaris",         MorphFamily.PRIMORDIAL_CAVES, 0.9F,  0.4F,  0.34F ,  1.0F),
	GOLDEN_FROG         ("golden_frog",        MorphFamily.PRIMORDIAL_CAVES, 0.5F,  0.5F,  0.425F,  1.0F),
	VALLUMRAPTOR        ("vallumraptor",       MorphFamily.PRIMORDIAL_CAVES, 0.8F,  1.5F,  1.275F,  1.0F),

	//    ── Abyssal Chasm ─────────────────────────────────────────────────────────────────────────────
	HULLBREAKER         ("hullbreaker",        MorphFamily.ABYSSAL_CHASM,    4.65F, 4.5F,  2.025F,  0.25F),
	SEA_PIG             ("sea_pig",            MorphFamily.ABYSSAL_CHASM,    0.5F,  0.65F, 0.5525F, 1.0F),
	LANTERNFISH         ("lanternfish",        MorphFamily.ABYSSAL_CHASM,    0.5F,  0.4F,  0.34F,   1.0F),
	TRIPODFISH          ("tripodfish",         MorphFamily.ABYSSAL_CHASM,    0.95F, 0.5F,  0.425F,  1.0F),
	/**
	 * Eye height is half of height: 0.5 / 2 = 0.25.
	 */
	GOSSAMER_WORM       ("gossamer_worm",      MorphFamily.ABYSSAL_CHASM,    1.15F, 0.5F,  0.25F,   0.9F),
	MINE_GUARDIAN       ("mine_guardian",      MorphFamily.ABYSSAL_CHASM,    1.3F,  1.3F,  1.105F,  0.9F),
	DEEP_ONE            ("deep_one",           MorphFamily.ABYSSAL_CHASM,    0.9F,  2.2F,  1.87F,   0.85F),
	DEEP_ONE_KNIGHT     ("deep_one_knight",    MorphFamily.ABYSSAL_CHASM,    1.15F, 2.5F,  2.125F,  0.8F),
	DEEP_ONE_MAGE       ("deep_one_mage",      MorphFamily.ABYSSAL_CHASM,    1.35F, 2.5F,  2.125F,  0.8F);


	/**
	 * Matched by byId with an exact, case-sensitive comparison, so stored strings must use these
	 * lower-case ids verbatim.
	 */
	public final String       id;
	/**
	 * Read by isForlorn and isAbyssal, and through isAbyssal by isAquatic, so moving a row to
	 * another family changes those answers.
	 */
	public final MorphFamily  family;
	/**
	 * Hitbox width and height, taken unchanged from the table columns.
	 */
	public final float        width;
	public final float        height;
	/**
	 * Distance from the bottom of the hitbox to the eyes, in the same units as height.
	 */
	public final float        eyeHeight;
	/**
	 * Scale for the menu preview; the largest creatures carry the smallest values, down to 0.18
	 * for the Tremorzilla.
	 */
	public final float        menuScale;

	/**
	 * Arguments follow the column order of the table; no range checks are made, so a row with
	 * eyeHeight above height is accepted as written.
	 */
	MorphType(String id, MorphFamily family, float w, float h, float eyeH, float menuScale) {
		this.id        = id;
		this.family    = family;
		this.width     = w;
		this.height    = h;
		this.eyeHeight = eyeH;
		this.menuScale = menuScale;
	}

	/** True if this morph belongs to {@link MorphFamily#FORLORN_HOLLOWS}. */
	public boolean isForlorn() { return this.family == MorphFamily.FORLORN_HOLLOWS; }

	/** True if this morph belongs to {@link MorphFamily#ABYSSAL_CHASM}. */
	public boolean isAbyssal() { return this.family == MorphFamily.ABYSSAL_CHASM; }

	/**
	 * Water-dwelling morphs: the Abyssal Chasm creatures plus the Sweetish Fish,
	 * Radgill and Trilocaris.
	 */
	public boolean isAquatic() {
		// Any new Abyssal Chasm row becomes aquatic through isAbyssal, while water creatures from
		// other families must be added by name here, as the Sweetish Fish, Radgill and Trilocaris
		// are.
		return isAbyssal() || this == SWEETISH_FISH || this == RADGILL || this == TRILOCARIS;
	}

	/** Blind species: the Hullbreaker and the Mine Guardian. */
	public boolean isBlind() {
		// Tests identity directly rather than family, so the Hullbreaker and the Mine Guardian are
		// the only blind morphs whatever their family.
		return this == HULLBREAKER || this == MINE_GUARDIAN;
	}

	/**
	 * Localized display name. Most morphs borrow their entity's name; the Boundroid
	 * uses the boundroid entity's name and the Golden Frog has its own lang key.
	 */
	public Component displayName() {
		// The two special cases exist because entityType would give the wrong source for the name:
		// for the Boundroid it returns the winch entity, and for the Golden Frog the vanilla frog,
		// so both are looked up separately here.
		return switch (this) {
			case BOUNDROID -> ACEntityRegistry.BOUNDROID.get().m_20676_();
			case GOLDEN_FROG -> Component.m_237115_("entity.acmorph.golden_frog");
			default -> entityType().m_20676_();
		};
	}

	/**
	 * Live entity type registered in {@link ACEntityRegistry}, resolved lazily.
	 *
	 * <p>{@link #BOUNDROID} maps to the {@code boundroid_winch} entity and
	 * {@link #GOLDEN_FROG} to the vanilla frog.</p>
	 */
	public EntityType<? extends Mob> entityType() {
		// Every constant except UNDERZEALOT has its own case; the Underzealot is reached through
		// default, so a new constant left out of this switch would silently resolve to the
		// Underzealot entity and take its name in displayName.
		return switch (this) {
			case BOUNDROID       -> ACEntityRegistry.BOUNDROID_WINCH.get();
			case GOLDEN_FROG     -> EntityType.f_217012_;
			case FORSAKEN        -> ACEntityRegistry.FORSAKEN.get();
			case WATCHER         -> ACEntityRegistry.WATCHER.get();
			case CORRODENT       -> ACEntityRegistry.CORRODENT.get();
			case GLOOMOTH        -> ACEntityRegistry.GLOOMOTH.get();
			case VESPER          -> ACEntityRegistry.VESPER.get();
			case NOTOR           -> ACEntityRegistry.NOTOR.get();
			case MAGNETRON       -> ACEntityRegistry.MAGNETRON.get();
			case TELETOR         -> ACEntityRegistry.TELETOR.get();
			case FERROUSLIME     -> ACEntityRegistry.FERROUSLIME.get();
			case GUM_WORM        -> ACEntityRegistry.GUM_WORM.get();
			case LICOWITCH       -> ACEntityRegistry.LICOWITCH.get();
			case CANIAC          -> ACEntityRegistry.CANIAC.get();
			case GUMBEEPER       -> ACEntityRegistry.GUMBEEPER.get();
			case SWEETISH_FISH   -> ACEntityRegistry.SWEETISH_FISH.get();
			case GUMMY_BEAR      -> ACEntityRegistry.GUMMY_BEAR.get();
			case GINGERBREAD_MAN -> ACEntityRegistry.GINGERBREAD_MAN.get();
			case CARAMEL_CUBE    -> ACEntityRegistry.CARAMEL_CUBE.get();
			case CANDICORN       -> ACEntityRegistry.CANDICORN.get();
			case BRAINIAC        -> ACEntityRegistry.BRAINIAC.get();
			case NUCLEEPER       -> ACEntityRegistry.NUCLEEPER.get();
			case GAMMAROACH      -> ACEntityRegistry.GAMMAROACH.get();
			case TREMORZILLA     -> ACEntityRegistry.TREMORZILLA.get();
			case RAYCAT          -> ACEntityRegistry.RAYCAT.get();
			case RADGILL         -> ACEntityRegistry.RADGILL.get();
			case LUXTRUCTOSAURUS -> ACEntityRegistry.LUXTRUCTOSAURUS.get();
			case TREMORSAURUS    -> ACEntityRegistry.TREMORSAURUS.get();
			case GROTTOCERATOPS  -> ACEntityRegistry.GROTTOCERATOPS.get();
			case ATLATITAN       -> ACEntityRegistry.ATLATITAN.get();
			case RELICHEIRUS     -> ACEntityRegistry.RELICHEIRUS.get();
			case SUBTERRANODON   -> ACEntityRegistry.SUBTERRANODON.get();
			case TRILOCARIS      -> ACEntityRegistry.TRILOCARIS.get();
			case VALLUMRAPTOR    -> ACEntityRegistry.VALLUMRAPTOR.get();
			case HULLBREAKER     -> ACEntityRegistry.HULLBREAKER.get();
			case SEA_PIG         -> ACEntityRegistry.SEA_PIG.get();
			case LANTERNFISH     -> ACEntityRegistry.LANTERNFISH.get();
			case TRIPODFISH      -> ACEntityRegistry.TRIPODFISH.get();
			case GOSSAMER_WORM   -> ACEntityRegistry.GOSSAMER_WORM.get();
			case MINE_GUARDIAN   -> ACEntityRegistry.MINE_GUARDIAN.get();
			case DEEP_ONE        -> ACEntityRegistry.DEEP_ONE.get();
			case DEEP_ONE_KNIGHT -> ACEntityRegistry.DEEP_ONE_KNIGHT.get();
			case DEEP_ONE_MAGE   -> ACEntityRegistry.DEEP_ONE_MAGE.get();
			default              -> ACEntityRegistry.UNDERZEALOT.get();
		};
	}

	/** Resolve a morph by its string id, or null if not found. */
	@Nullable
	public static MorphType byId(@Nullable String id) {
		// Null and empty input return null at once; otherwise values() yields a fresh copy of the
		// constants on each call and the scan is linear in declaration order.
		if (id == null || id.isEmpty()) return null;
		for (MorphType t : values()) {
			// Case-sensitive: "forsaken" resolves, while "Forsaken" falls through and returns
			// null.
			if (t.id.equals(id)) return t;
		}
		return null;
	}
}
