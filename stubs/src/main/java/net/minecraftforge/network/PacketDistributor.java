// Stand-in for Forge's PacketDistributor (not available here): only what this project calls.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Picks the players a server-to-client message goes to. */
public class PacketDistributor<T> {
    /**
     * Players within this many blocks (on x and on z) of an entity track it: the game's default
     * view distance of 10 chunks.
     */
    public static final double TRACKING_RANGE = 10 * 16;

    /** One player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
    /** The players tracking an entity, not the entity itself. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(entity -> trackers(entity, false));
    /** The players tracking an entity, and the entity if it is a player. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(entity -> trackers(entity, true));

    private final Function<T, List<ServerPlayer>> receivers;

    private PacketDistributor(Function<T, List<ServerPlayer>> receivers) {
        this.receivers = receivers;
    }

    /** A target for the supplied input, read when the message is sent. */
    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> receivers.apply(input.get()));
    }

    private static List<ServerPlayer> trackers(Entity entity, boolean self) {
        List<ServerPlayer> players = new ArrayList<>();
        if (self && entity instanceof ServerPlayer) {
            players.add((ServerPlayer) entity);
        }
        for (Player player : entity.m_9236_().m_6907_()) {
            if (player == entity || !(player instanceof ServerPlayer)) {
                continue;
            }
            if (Math.abs(player.m_20185_() - entity.m_20185_()) <= TRACKING_RANGE
                    && Math.abs(player.m_20189_() - entity.m_20189_()) <= TRACKING_RANGE) {
                players.add((ServerPlayer) player);
            }
        }
        return players;
    }

    /** Where a message goes. */
    public static final class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        private PacketTarget(Supplier<List<ServerPlayer>> players) {
            this.players = players;
        }

        /** The receiving players. */
        public List<ServerPlayer> getPlayers() {
            return players.get();
        }
    }
}
