// Stand-in for the game's FoodProperties (not available here): only what this project's host needs.
package net.minecraft.world.food;

/** What eating an item gives, and whether it may be eaten when not hungry. */
public class FoodProperties {
    private final int nutrition;
    private final boolean alwaysEat;

    public FoodProperties(int nutrition, boolean alwaysEat) {
        this.nutrition = nutrition;
        this.alwaysEat = alwaysEat;
    }

    /** getNutrition */
    public int m_38744_() {
        return nutrition;
    }

    /** canAlwaysEat */
    public boolean m_38747_() {
        return alwaysEat;
    }
}
