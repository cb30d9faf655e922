// Stand-in for Citadel's EventPosePlayerHand (not available here): only what this project calls.
package com.github.alexthe666.citadel.client.event;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

/**
 * Posted after a humanoid model has posed its arms, so listeners can pose them again.
 * A result of ALLOW keeps the listeners' pose.
 */
public class EventPosePlayerHand extends Event {
    private final LivingEntity entityIn;
    private final HumanoidModel<?> model;

    public EventPosePlayerHand(LivingEntity entityIn, HumanoidModel<?> model) {
        this.entityIn = entityIn;
        this.model = model;
    }

    public LivingEntity getEntityIn() {
        return entityIn;
    }

    public HumanoidModel<?> getModel() {
        return model;
    }
}
