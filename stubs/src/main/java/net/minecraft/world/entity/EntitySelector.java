// Stand-in for the game's EntitySelector (not available here): only what this project calls.
package net.minecraft.world.entity;

import java.util.function.Predicate;

import net.minecraft.world.entity.player.Player;

/** Common entity filters for box queries. */
public final class EntitySelector {

    /** NO_CREATIVE_OR_SPECTATOR: everything but creative or spectating players. */
    public static final Predicate<Entity> f_20406_ =
            entity -> !(entity instanceof Player) || !entity.m_5833_() && !((Player) entity).m_7500_();

    /** NO_SPECTATORS */
    public static final Predicate<Entity> f_20408_ = entity -> !entity.m_5833_();

    private EntitySelector() {
    }
}
