// Stand-in for the game's PlayerList (not available here): only what this project calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** The players logged in to a server. */
public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    /** The players' saved data, by UUID (the game's playerdata files). */
    private final Map<UUID, CompoundTag> savedPlayers = new HashMap<>();

    public PlayerList() {
    }

    /** Logs a player in (the host's join); Forge's PlayerLoggedInEvent follows. */
    public void add(ServerPlayer player) {
        if (!players.contains(player)) {
            players.add(player);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        }
    }

    /**
     * Logs a player out: Forge's PlayerLoggedOutEvent first, then the player is saved (the stand-in
     * keeps player data in memory, by UUID) and leaves its level.
     */
    public void remove(ServerPlayer player) {
        if (players.contains(player)) {
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            savedPlayers.put(player.m_20148_(), player.m_20240_(new CompoundTag()));
            player.m_142687_(Entity.RemovalReason.DISCARDED);
            players.remove(player);
        }
    }

    /**
     * load: a joining player takes the data saved when it last left (none for a new player, then
     * null). The host calls it before the player enters its level, as the game does.
     */
    public CompoundTag load(ServerPlayer player) {
        CompoundTag saved = savedPlayers.get(player.m_20148_());
        if (saved != null) {
            player.m_20258_(saved);
        }
        return saved;
    }

    /**
     * respawn: a new player in the old one's place, after death or on leaving the End. It keeps
     * the connection, the UUID and name, the data Forge carries over (PlayerPersisted) and, in the
     * stand-in, where the old one was; the old one leaves its level. Forge's PlayerRespawnEvent
     * follows.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean endConquered) {
        ServerLevel level = old.m_284548_();
        ServerPlayer fresh = new ServerPlayer(old.f_8924_, level, old.m_20148_(), old.m_6302_());
        fresh.f_8906_ = old.f_8906_;
        fresh.f_8906_.player = fresh;
        CompoundTag persisted = old.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        fresh.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, persisted.m_6426_());
        fresh.m_7678_(old.m_20185_(), old.m_20186_(), old.m_20189_(), old.m_146908_(), old.m_146909_());
        old.m_142687_(endConquered ? Entity.RemovalReason.CHANGED_DIMENSION : Entity.RemovalReason.KILLED);
        players.set(players.indexOf(old), fresh);
        level.m_8834_(fresh);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, endConquered));
        return fresh;
    }

    /** getPlayer by UUID, or null */
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() {
        return Collections.unmodifiableList(players);
    }
}
