// Stand-in for the game's Frog (not available here): only what this project calls.
package net.minecraft.world.entity.animal.frog;

import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.FrogVariant;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.level.Level;

/**
 * A frog: its variant and its swim-idle animation state. On the server it eats (kills, as itself)
 * frog food within its reach: slimes and magma cubes only at the smallest size.
 */
public class Frog extends Animal {
    /** How far its tongue reaches, from the prey's edge (the mod's Golden Frog eats as far). */
    private static final float REACH = 4.0F;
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

    /** aiStep; then, on the server, the first prey within reach is eaten. */
    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().m_5776_() || !this.m_6084_()) {
            return;
        }
        for (LivingEntity prey : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(REACH), this::canEat)) {
            prey.m_6469_(this.m_269291_().m_269333_(this), prey.m_21223_());
            return;
        }
    }

    private boolean canEat(LivingEntity prey) {
        return prey.m_6084_() && !(prey instanceof Slime slime && slime.m_33632_() != 1)
                && prey.m_6095_().m_204039_(EntityTypeTags.f_215847_)
                && this.m_20270_(prey) - prey.m_20205_() * 0.5F < REACH;
    }
}
