// Stand-in for the game's ServerLevel (not available here): only what this project calls.
package net.minecraft.server.level;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** The server's level: ticks its entities (players included) and keeps time. */
public class ServerLevel extends Level {
    private static final int RECORD_LIMIT = 512;

    private final MinecraftServer server;
    private final Deque<EntityEventRecord> entityEvents = new ArrayDeque<>();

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
     * (riders after their vehicle) and drops the removed ones.
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        dayTime++;
        tickEntities();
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

    /** addNewPlayer */
    public void m_8834_(ServerPlayer player) {
        m_7967_(player);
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
