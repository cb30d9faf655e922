// Stand-in for the game's LootContextParamSets (not available here): only what this project calls.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public class LootContextParamSets {

    /** PIGLIN_BARTER: needs the entity. */
    public static final LootContextParamSet f_81417_ = new LootContextParamSet(Set.of(LootContextParams.f_81455_));

    private LootContextParamSets() {
    }
}
