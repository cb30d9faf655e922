// Stand-in for the game's Wolf (not available here): only what this project calls.
package net.minecraft.world.entity.animal;

import java.util.EnumSet;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * A wolf (tame state and owner come from TamableAnimal): a bone tames it to the player who uses it
 * on it, and a tame wolf bites the mob its owner last hurt when that mob is within its reach.
 */
public class Wolf extends TamableAnimal {
    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    /** registerGoals: it bites its target within reach; a tame wolf's target is the mob its owner last hurt. */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.0D, true));
        this.f_21346_.m_25352_(1, new Goal() {
            {
                this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
            }

            @Override
            public boolean m_8036_() {
                LivingEntity target = ownersTarget();
                return target != null && target != Wolf.this && target.m_6084_();
            }

            @Override
            public void m_8037_() {
                Wolf.this.m_6710_(ownersTarget());
            }

            @Override
            public void m_8041_() {
                Wolf.this.m_6710_(null);
            }
        });
    }

    private LivingEntity ownersTarget() {
        LivingEntity owner = this.m_269323_();
        return this.m_21824_() && owner != null ? owner.m_21214_() : null;
    }

    /** mobInteract: a bone tames a wild wolf to the player (on the server, the bone used up unless in creative). */
    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        if (!held.m_150930_(Items.BONE) || this.m_21824_()) {
            return InteractionResult.PASS;
        }
        if (!this.m_9236_().m_5776_()) {
            this.m_7105_(true);
            this.m_21816_(player.m_20148_());
            if (!player.m_150110_().f_35937_) {
                held.m_41774_(1);
            }
        }
        return InteractionResult.SUCCESS;
    }
}
