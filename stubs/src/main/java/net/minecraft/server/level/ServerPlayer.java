// Stand-in for the game's ServerPlayer (not available here): only what this project calls.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * A player on the server, with its connection. The host makes one per joining player:
 * {@code new ServerPlayer(server, level, uuid, name)}, then adds it to the level.
 */
public class ServerPlayer extends Player {
    /** connection */
    public ServerGamePacketListenerImpl f_8906_;
    /** server */
    public final MinecraftServer f_8924_;
    private boolean disconnected;
    /** Stand-in: set once its client sends a place; from then on the client alone moves it. */
    private boolean movedByClient;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.f_8924_ = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(server, this);
    }

    /** serverLevel */
    public ServerLevel m_284548_() {
        return (ServerLevel) this.m_9236_();
    }

    @Override
    public MinecraftServer m_20194_() {
        return this.f_8924_;
    }

    /** teleportTo: the client is told (connection.teleport). */
    @Override
    public void m_6021_(double x, double y, double z) {
        this.f_8906_.m_9774_(x, y, z, this.m_146908_(), this.m_146909_());
    }

    /**
     * travel: as in the game the server does not move a player its client moves (a player of the
     * host's with no client of its own is moved here instead).
     */
    @Override
    public void m_7023_(Vec3 input) {
        if (!this.movedByClient) {
            super.m_7023_(input);
        }
    }

    /**
     * Stand-in: the server's part of a move its client made (the move handler): the player moves
     * the way its client went; from then on the client alone moves it.
     */
    public void moveByClient(Vec3 movement) {
        this.movedByClient = true;
        this.m_6478_(MoverType.PLAYER, movement);
    }

    /** checkFallDamage: a player its client moves falls by its client's word (doCheckFallDamage). */
    @Override
    protected void checkFallDamage(double dy, boolean onGround) {
        if (!this.movedByClient) {
            super.checkFallDamage(dy, onGround);
        }
    }

    /** A player its client moves is pushed there. */
    @Override
    protected void pushedBy(double x, double z) {
        if (!this.movedByClient) {
            super.pushedBy(x, z);
        }
    }

    /** jumpFromGround: the server's part of a jump its client made (see the move handler). */
    @Override
    public void m_6135_() {
        super.m_6135_();
    }

    /** doCheckFallDamage: a move from the client adds to the fall, or, on the ground, ends it. */
    public void doCheckFallDamage(double dy, boolean onGround) {
        this.movedByClient = true;
        if (onGround) {
            this.landed();
        } else if (dy < 0.0) {
            this.f_19789_ -= (float) dy;
        }
    }

    /** setPlayerInput: a riding player's movement input from its client; ignored when not riding. */
    public void setPlayerInput(float xxa, float zza, boolean jumping, boolean shiftKeyDown) {
        if (this.m_20159_()) {
            if (xxa >= -1.0F && xxa <= 1.0F) {
                this.f_20900_ = xxa;
            }
            if (zza >= -1.0F && zza <= 1.0F) {
                this.f_20902_ = zza;
            }
            this.f_20899_ = jumping;
            this.m_20260_(shiftKeyDown);
        }
    }

    /** hasDisconnected */
    public boolean m_9232_() {
        return this.disconnected;
    }

    /** disconnect: the player left; it stops riding and carries no one. */
    public void m_9230_() {
        this.disconnected = true;
        this.m_20153_();
        this.m_8127_();
    }
}
