// Stand-in for the game's ServerLevel (not available here): only what this project calls.
package net.minecraft.server.level;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.PacketDistributor;

/** The server's level: ticks its entities (players included) and keeps time. */
public class ServerLevel extends Level {
    private static final int RECORD_LIMIT = 512;

    private final MinecraftServer server;
    private final Deque<EntityEventRecord> entityEvents = new ArrayDeque<>();
    /** The stand-in's tracker: by player entity id, the ids of the entities that player tracks. */
    private final Map<Integer, Set<Integer>> tracked = new HashMap<>();

    public ServerLevel(MinecraftServer server, long seed) {
        super(false, seed);
        this.server = server;
    }

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    /**
     * tick: advances game and day time by one, then ticks every entity that is not removed
     * (riders after their vehicle), drops the removed ones and updates who tracks what.
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        dayTime++;
        tickEntities();
        updateTracking();
    }

    /**
     * A player starts tracking an entity (Forge's PlayerEvent.StartTracking) once the entity is
     * within PacketDistributor.TRACKING_RANGE of it on x and on z, the range messages to trackers
     * use; out of range, removed or gone from the level, it is tracked no more.
     */
    private void updateTracking() {
        List<ServerPlayer> players = m_6907_();
        List<Entity> entities = allEntities();
        Set<Integer> playerIds = new HashSet<>();
        for (ServerPlayer player : players) {
            playerIds.add(player.m_19879_());
        }
        tracked.keySet().retainAll(playerIds);
        for (ServerPlayer player : players) {
            Set<Integer> seen = tracked.computeIfAbsent(player.m_19879_(), id -> new HashSet<>());
            List<Entity> inRange = new ArrayList<>();
            for (Entity entity : entities) {
                if (entity != player && !entity.m_213877_()
                        && Math.abs(entity.m_20185_() - player.m_20185_()) <= PacketDistributor.TRACKING_RANGE
                        && Math.abs(entity.m_20189_() - player.m_20189_()) <= PacketDistributor.TRACKING_RANGE) {
                    inRange.add(entity);
                }
            }
            Set<Integer> inRangeIds = new HashSet<>();
            for (Entity entity : inRange) {
                inRangeIds.add(entity.m_19879_());
            }
            seen.retainAll(inRangeIds);
            for (Entity entity : inRange) {
                if (seen.add(entity.m_19879_())) {
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
                }
            }
        }
    }

    /** setDayTime */
    public void m_8615_(long time) {
        this.dayTime = time;
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> list = new ArrayList<>();
        for (Entity entity : allEntities()) {
            if (entity instanceof ServerPlayer) {
                list.add((ServerPlayer) entity);
            }
        }
        return list;
    }

    /** addNewPlayer: the player starts tracking what is in range at once (and is tracked). */
    public void m_8834_(ServerPlayer player) {
        m_7967_(player);
        updateTracking();
    }

    /** getEntity(uuid): null when absent or removed */
    public Entity m_8791_(UUID uuid) {
        for (Entity entity : allEntities()) {
            if (entity.m_20148_().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    /** addFreshEntityWithPassengers */
    public void m_47205_(Entity entity) {
        m_7967_(entity);
        for (Entity passenger : new ArrayList<>(entity.m_20197_())) {
            m_47205_(passenger);
        }
    }

    /** broadcastEntityEvent: kept as a record (the clients' copies get it through the host) */
    public void m_7605_(Entity entity, byte event) {
        synchronized (entityEvents) {
            entityEvents.addLast(new EntityEventRecord(entity.m_19879_(), event));
            while (entityEvents.size() > RECORD_LIMIT) {
                entityEvents.removeFirst();
            }
        }
    }

    /** sendParticles: kept as a record; returns the number of players it would reach */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        keepParticles(particle, x, y, z, dx, dy, dz, count);
        return m_6907_().size();
    }

    /** Stand-in: the last entity events (oldest first). */
    public List<EntityEventRecord> recentEntityEvents() {
        synchronized (entityEvents) {
            return Collections.unmodifiableList(new ArrayList<>(entityEvents));
        }
    }

    /** An entity event sent to the clients. */
    public record EntityEventRecord(int entityId, byte event) {
    }
}
