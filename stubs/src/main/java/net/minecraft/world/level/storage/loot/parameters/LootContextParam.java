// Stand-in for the game's LootContextParam (not available here): only what this project calls.
package net.minecraft.world.level.storage.loot.parameters;

/** The key of one value handed to a loot roll (the entity, the tool...). */
public class LootContextParam<T> {

    private final String name;

    public LootContextParam(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "<parameter " + name + ">";
    }
}
