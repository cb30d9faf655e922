package com.talmetix.acmorph.server;

import com.talmetix.acmorph.MorphEntities;
import com.talmetix.acmorph.entity.MorphTailEntity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps one server-side {@link MorphTailEntity} per player, tracked by entity id, spawned one block
 * behind the player's body.
 */
public final class MorphTail {

    private static final Map<UUID, Integer> TAILS = new ConcurrentHashMap<>();

    private MorphTail() {}

    /** Ensures the tail entity exists for this player, spawning a new one when it is missing. */
    public static void tick(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        Integer id = TAILS.get(player.m_20148_());
        Entity e = id == null ? null : level.m_6815_(id);
        if (e instanceof MorphTailEntity tail && tail.m_6084_() && tail.getOwner() == player) {
            return; // already present
        }

        MorphTailEntity tail = new MorphTailEntity(MorphEntities.CORRODENT_TAIL.get(), level);
        tail.setOwner(player);
        Vec3 behind = new Vec3(0.0, 0.0, -1.0)
            .m_82524_(-player.f_20883_ * ((float) Math.PI / 180F));
        tail.m_6034_(player.m_20185_() + behind.f_82479_,
            player.m_20186_() + player.m_20206_() * 0.5 - tail.m_20206_() * 0.5,
            player.m_20189_() + behind.f_82481_);
        tail.m_146922_(Mth.m_14177_(player.f_20883_));
        level.m_7967_(tail);
        TAILS.put(player.m_20148_(), tail.m_19879_());
    }

    /** Despawns the tail entity, if one was spawned. */
    public static void clear(ServerPlayer player) {
        Integer id = TAILS.remove(player.m_20148_());
        if (id != null && player.m_9236_() instanceof ServerLevel level
            && level.m_6815_(id) instanceof MorphTailEntity tail) {
            tail.m_146870_();
        }
    }
}
