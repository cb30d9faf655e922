// Stand-in for the caves mod's ACAdvancementTriggerRegistry (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.misc;

import net.minecraft.resources.ResourceLocation;

public class ACAdvancementTriggerRegistry {

    public static final ACAdvancementTrigger DEEP_ONE_NEUTRAL = trigger("deep_one_neutral");
    public static final ACAdvancementTrigger DEEP_ONE_HELPFUL = trigger("deep_one_helpful");
    public static final ACAdvancementTrigger TREMORZILLA_KILL_BEAM = trigger("tremorzilla_kill_beam");
    public static final ACAdvancementTrigger UNDERZEALOT_SACRIFICE = trigger("underzealot_sacrifice");

    /**
     * Nothing registers this trigger with the game's criteria triggers, unlike the caves mod.
     */
    private static ACAdvancementTrigger trigger(String name) {
        return new ACAdvancementTrigger(new ResourceLocation("alexscaves", name));
    }
}
