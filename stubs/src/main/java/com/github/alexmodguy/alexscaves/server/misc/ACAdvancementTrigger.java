// Stand-in for the caves mod's advancement trigger (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.misc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** An advancement trigger; keeps the UUIDs of the players it was triggered for, in order. */
public class ACAdvancementTrigger {

    private final ResourceLocation id;
    private final List<UUID> triggered = Collections.synchronizedList(new ArrayList<>());

    public ACAdvancementTrigger(ResourceLocation id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "ACAdvancementTrigger[" + id + "]";
    }

    /** Triggers for the entity when it is a server player; other entities have no advancements. */
    public void triggerForEntity(Entity entity) {
        if (entity instanceof ServerPlayer) {
            triggered.add(entity.m_20148_());
        }
    }

}
