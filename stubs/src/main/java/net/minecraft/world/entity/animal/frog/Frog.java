// Stand-in for the game's Frog (not available here): only what this project calls.
package net.minecraft.world.entity.animal.frog;

import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.FrogVariant;
import net.minecraft.world.level.Level;

/** A frog: its variant and its swim-idle animation state. */
public class Frog extends Animal {
    /** swimIdleAnimationState */
    public final AnimationState f_218464_ = new AnimationState();
    private FrogVariant variant;

    public Frog(EntityType<? extends Frog> type, Level level) {
        super(type, level);
    }

    /** setVariant */
    public void m_28464_(FrogVariant variant) {
        this.variant = variant;
    }
}
