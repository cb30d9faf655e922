// Stand-in for the caves mod's DeepOneEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.AnimationHandler;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A deep one: it scratches, bites, throws and trades (a player hands it an item). */
public class DeepOneEntity extends DeepOneBaseEntity {

    public static final Animation ANIMATION_SCRATCH = Animation.create(22);
    public static final Animation ANIMATION_BITE = Animation.create(8);
    public static final Animation ANIMATION_THROW = Animation.create(20);
    private static final Animation ANIMATION_TRADE = Animation.create(60);

    public DeepOneEntity(EntityType<? extends DeepOneEntity> type, Level level) {
        super(type, level);
    }

    /** mobInteract: a player handing it an item (a right click with the item) starts its trade. */
    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        if (player.m_21120_(hand).m_41619_()) {
            return InteractionResult.PASS;
        }
        if (!this.m_9236_().f_46443_) {
            AnimationHandler.INSTANCE.sendAnimationMessage(this, getTradingAnimation());
        }
        return this.m_9236_().f_46443_ ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
    }

    /** The animation this deep one plays while trading. */
    public Animation getTradingAnimation() {
        return ANIMATION_TRADE;
    }

    @Override
    public Animation[] getAnimations() {
        return new Animation[]{ANIMATION_SCRATCH, ANIMATION_BITE, ANIMATION_THROW, ANIMATION_TRADE};
    }
}
