// Stand-in for the caves mod's CandyCaneHookItem (not available here): only what this project's jobs need.
package com.github.alexmodguy.alexscaves.server.item;

import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.item.CandyCaneHookEntity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/** A candy cane on a line: used, it throws a hook from that hand along the player's look. */
public class CandyCaneHookItem extends Item {
    /** Speed of the thrown hook, in blocks per tick. */
    private static final float THROW_SPEED = 1.5F;

    public CandyCaneHookItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (!level.f_46443_) {
            CandyCaneHookEntity hook = ACEntityRegistry.CANDY_CANE_HOOK.get().m_20615_(level);
            hook.m_5602_(player);
            hook.setHandLaunchedFrom(hand);
            hook.m_6034_(player.m_20185_(), player.m_20188_() - 0.1, player.m_20189_());
            hook.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, THROW_SPEED, 0.0F);
            level.m_7967_(hook);
        }
        return InteractionResult.SUCCESS;
    }
}
