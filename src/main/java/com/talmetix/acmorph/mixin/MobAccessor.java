/*
 * Generated getters expose Mob's goalSelector and targetSelector fields so other code can read a
 * mob's goal and target selectors.
 */
package com.talmetix.acmorph.mixin;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Mob.class)
public interface MobAccessor {

    @Accessor("goalSelector")
    GoalSelector acmorph$getGoalSelector();

    @Accessor("targetSelector")
    GoalSelector acmorph$getTargetSelector();
}
