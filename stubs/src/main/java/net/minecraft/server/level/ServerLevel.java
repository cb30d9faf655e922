// Stand-in for the game's ServerLevel (not available here): only what this project calls.
package net.minecraft.server.level;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateAttributesPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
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
    /** By entity id, the riders the clients were last told of. */
    private final Map<Integer, List<Integer>> sentPassengers = new HashMap<>();
    /** By player entity id, the abilities and game mode its client was last told of. */
    private final Map<Integer, String> sentStatus = new HashMap<>();
    /** By player entity id, the inventory slots and the held slot its client was last told of. */
    private final Map<Integer, List<ItemStack>> sentInventory = new HashMap<>();
    private final Map<Integer, Integer> sentHeldSlot = new HashMap<>();
    /** The op level last sent to each player's client. */
    private final Map<Integer, Integer> sentPermission = new HashMap<>();
    /** Blocks changed since the last tick. */
    private final Set<BlockPos> changedBlocks = new LinkedHashSet<>();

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
     * The tracker, as the game's entity tracking does it for each player: an entity within
     * PacketDistributor.TRACKING_RANGE of the player on x and on z starts being tracked (the client
     * gets the entity, its data, attributes and riders, then Forge's PlayerEvent.StartTracking is
     * posted); out of range, removed or gone from the level, the client drops it. Every tick the
     * client gets each tracked entity's place, motion, data and attributes, the blocks changed, its
     * own player's data and attributes, its motion when the server pushed it (hurtMarked), and
     * its abilities and game mode when they changed.
     */
    private void updateTracking() {
        List<ServerPlayer> players = m_6907_();
        List<Entity> entities = allEntities();
        Set<Integer> playerIds = new HashSet<>();
        for (ServerPlayer player : players) {
            playerIds.add(player.m_19879_());
        }
        tracked.keySet().retainAll(playerIds);
        sentStatus.keySet().retainAll(playerIds);
        sentInventory.keySet().retainAll(playerIds);
        sentHeldSlot.keySet().retainAll(playerIds);
        sentPermission.keySet().retainAll(playerIds);
        List<BlockPos> blocksChanged;
        synchronized (changedBlocks) {
            blocksChanged = new ArrayList<>(changedBlocks);
            changedBlocks.clear();
        }
        Map<Integer, List<Integer>> passengersNow = new HashMap<>();
        for (Entity entity : entities) {
            passengersNow.put(entity.m_19879_(), passengerIds(entity));
        }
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
            List<Integer> gone = new ArrayList<>();
            for (Integer id : seen) {
                if (!inRangeIds.contains(id)) {
                    gone.add(id);
                }
            }
            seen.removeAll(gone);
            if (!gone.isEmpty()) {
                player.f_8906_.m_9829_(new ClientboundRemoveEntitiesPacket(gone));
            }
            for (BlockPos pos : blocksChanged) {
                player.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(pos, m_8055_(pos)));
            }
            for (Entity entity : inRange) {
                boolean fresh = seen.add(entity.m_19879_());
                if (fresh) {
                    player.f_8906_.m_9829_(new ClientboundAddEntityPacket(entity));
                } else {
                    player.f_8906_.m_9829_(new ClientboundTeleportEntityPacket(entity));
                    player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(entity));
                }
                sendState(player, entity, fresh, passengersNow);
                if (entity instanceof LivingEntity living) {
                    player.f_8906_.m_9829_(new ClientboundSetEquipmentPacket(living));
                }
                if (fresh) {
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
                }
            }
            sendState(player, player, false, passengersNow);
            if (player.f_19864_) {
                player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
            }
            sendStatus(player);
            sendInventory(player);
        }
        sentPassengers.clear();
        sentPassengers.putAll(passengersNow);
        for (Entity entity : entities) {
            entity.f_19864_ = false;
        }
    }

    /** Attributes (before the health they bound), data and, when new to the client or changed, the riders of an entity. */
    private void sendState(ServerPlayer player, Entity entity, boolean fresh, Map<Integer, List<Integer>> passengersNow) {
        if (entity instanceof LivingEntity living) {
            player.f_8906_.m_9829_(new ClientboundUpdateAttributesPacket(living));
        }
        player.f_8906_.m_9829_(new ClientboundSetEntityDataPacket(entity));
        List<Integer> riders = passengersNow.get(entity.m_19879_());
        List<Integer> before = sentPassengers.get(entity.m_19879_());
        if (fresh ? !riders.isEmpty() : !riders.equals(before == null ? List.of() : before)) {
            player.f_8906_.m_9829_(new ClientboundSetPassengersPacket(entity));
        }
        if (fresh && entity.m_20202_() != null) {
            player.f_8906_.m_9829_(new ClientboundSetPassengersPacket(entity.m_20202_()));
        }
    }

    /** The player's inventory slots and held slot, sent to its client when they changed. */
    private void sendInventory(ServerPlayer player) {
        Inventory inventory = player.m_150109_();
        List<ItemStack> sent = sentInventory.computeIfAbsent(player.m_19879_(), id -> new ArrayList<>());
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (slot >= sent.size()) {
                sent.add(ItemStack.f_41583_);
            }
            if (!ItemStack.m_41728_(stack, sent.get(slot))) {
                sent.set(slot, stack.m_41777_());
                player.f_8906_.m_9829_(new ClientboundContainerSetSlotPacket(slot, stack));
            }
        }
        Integer held = sentHeldSlot.put(player.m_19879_(), inventory.f_35977_);
        if (held == null || held != inventory.f_35977_) {
            player.f_8906_.m_9829_(new ClientboundSetCarriedItemPacket(inventory.f_35977_));
        }
    }

    /** The player's abilities, game mode and op level, sent to its client when they changed. */
    private void sendStatus(ServerPlayer player) {
        Abilities abilities = player.m_150110_();
        int gameMode = player.m_5833_() ? 3 : player.m_7500_() ? 1 : 0;
        String status = gameMode + " " + abilities.f_35934_ + " " + abilities.f_35935_ + " " + abilities.f_35936_
                + " " + abilities.f_35937_ + " " + abilities.m_35942_();
        int permission = 0;
        while (permission < 4 && player.m_20310_(permission + 1)) {
            permission++;
        }
        Integer sentLevel = sentPermission.put(player.m_19879_(), permission);
        if (sentLevel == null || sentLevel != permission) {
            // The op level goes as the game sends it: an entity event, 24 + the level.
            player.f_8906_.m_9829_(new ClientboundEntityEventPacket(player.m_19879_(), (byte) (24 + permission)));
        }
        String before = sentStatus.put(player.m_19879_(), status);
        if (status.equals(before)) {
            return;
        }
        if (before == null || !before.startsWith(gameMode + " ")) {
            player.f_8906_.m_9829_(new ClientboundGameEventPacket(ClientboundGameEventPacket.CHANGE_GAME_MODE, gameMode));
        }
        player.f_8906_.m_9829_(new ClientboundPlayerAbilitiesPacket(abilities));
    }

    private static List<Integer> passengerIds(Entity entity) {
        List<Integer> ids = new ArrayList<>();
        for (Entity passenger : entity.m_20197_()) {
            ids.add(passenger.m_19879_());
        }
        return ids;
    }

    /** setBlock; a change is sent to the players' clients at the end of the tick. */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        boolean changed = super.m_7731_(pos, state, flags);
        if (changed) {
            synchronized (changedBlocks) {
                changedBlocks.add(pos.m_7949_());
            }
        }
        return changed;
    }

    /**
     * playSound: sent to the clients of the players in hearing range (16 blocks, more for a volume
     * above 1), but the one who played it (who hears it on their own side).
     */
    @Override
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
        super.m_6263_(except, x, y, z, sound, source, volume, pitch);
        double range = volume > 1.0F ? 16.0 * volume : 16.0;
        for (ServerPlayer player : m_6907_()) {
            if (player != except && player.m_20275_(x, y, z) < range * range) {
                player.f_8906_.m_9829_(new ClientboundSoundPacket(sound, source, x, y, z, volume, pitch));
            }
        }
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

    /**
     * addNewPlayer: the player's client gets the level's blocks, and the player starts tracking what
     * is in range at once (and is tracked).
     */
    public void m_8834_(ServerPlayer player) {
        player.f_8906_.m_9829_(new ClientboundLevelChunkWithLightPacket(this));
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

    /** An entity event sent to the clients. */
    public record EntityEventRecord(int entityId, byte event) {
    }
}
