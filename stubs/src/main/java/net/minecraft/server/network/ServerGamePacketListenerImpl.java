// Stand-in for the game's ServerGamePacketListenerImpl (not available here): only what this project calls.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerAbilitiesPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.PlayerRideableJumping;
import net.minecraft.world.phys.Vec3;

/**
 * A player's connection on the server. Packets sent to it go to the receiver the host sets
 * (the stand-in client), or are kept until one is set. Packets from the client are handled at
 * once: as in the game, the client moves its own player and the server follows it the same way
 * and takes its place and rotations; the server moves it only by teleport or, with hurtMarked, by
 * a push.
 */
public class ServerGamePacketListenerImpl implements ServerGamePacketListener {
    /** player: a respawned player takes over its predecessor's connection. */
    public ServerPlayer player;
    private final MinecraftServer server;
    private final List<Packet<?>> pending = new ArrayList<>();
    private Consumer<Packet<?>> receiver;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** send */
    public void m_9829_(Packet<?> packet) {
        if (this.receiver != null) {
            this.receiver.accept(packet);
        } else {
            this.pending.add(packet);
        }
    }

    /** teleport: moves the player there, facing the given way, and tells its client. */
    public void m_9774_(double x, double y, double z, float yRot, float xRot) {
        this.player.m_7678_(x, y, z, yRot, xRot);
        this.m_9829_(new ClientboundPlayerPositionPacket(x, y, z, yRot, xRot));
    }

    /** Stand-in: where this connection's packets go (the packets kept so far are handed over). */
    public void setReceiver(Consumer<Packet<?>> receiver) {
        this.receiver = receiver;
        if (receiver != null) {
            List<Packet<?>> kept = new ArrayList<>(this.pending);
            this.pending.clear();
            kept.forEach(receiver);
        }
    }

    /**
     * The server moves the player the way its client went (so its steps, and what it walks into,
     * happen on the server too), then takes the client's place. A riding player's place comes from
     * its vehicle, so only its rotations are taken then.
     */
    @Override
    public void handleMovePlayer(ServerboundMovePlayerPacket packet) {
        double dy = packet.getY() - this.player.m_20186_();
        // Leaving the ground going up is a jump, which the server makes too.
        boolean jumped = packet.hasPosition() && this.player.m_20096_() && !packet.isOnGround() && dy > 0.0;
        if (packet.hasPosition() && !this.player.m_20159_()) {
            this.player.moveByClient(new Vec3(packet.getX() - this.player.m_20185_(), dy,
                    packet.getZ() - this.player.m_20189_()));
            this.player.m_6034_(packet.getX(), packet.getY(), packet.getZ());
        }
        if (packet.hasRotation()) {
            this.player.m_146922_(packet.getYRot());
            this.player.m_146926_(packet.getXRot());
        }
        this.player.m_6853_(packet.isOnGround());
        if (jumped) {
            this.player.m_6135_();
        }
        if (packet.hasPosition() && !this.player.m_20159_()) {
            this.player.doCheckFallDamage(dy, packet.isOnGround());
        }
    }

    @Override
    public void handlePlayerInput(ServerboundPlayerInputPacket packet) {
        this.player.setPlayerInput(packet.getXxa(), packet.getZza(), packet.isJumping(), packet.isShiftKeyDown());
    }

    @Override
    public void handlePlayerCommand(ServerboundPlayerCommandPacket packet) {
        switch (packet.getAction()) {
            case PRESS_SHIFT_KEY -> this.player.m_20260_(true);
            case RELEASE_SHIFT_KEY -> this.player.m_20260_(false);
            case START_SPRINTING -> this.player.m_6858_(true);
            case STOP_SPRINTING -> this.player.m_6858_(false);
            case START_RIDING_JUMP -> {
                if (this.player.m_20202_() instanceof PlayerRideableJumping jumping && packet.getData() > 0
                        && jumping.m_7132_()) {
                    jumping.m_7199_(packet.getData());
                }
            }
        }
    }

    @Override
    public void handlePlayerAbilities(ServerboundPlayerAbilitiesPacket packet) {
        this.player.m_150110_().f_35935_ = packet.isFlying() && this.player.m_150110_().f_35936_;
    }

    @Override
    public void handleInteract(ServerboundInteractPacket packet) {
        Entity target = this.player.m_284548_().m_6815_(packet.getEntityId());
        if (target == null || target == this.player) {
            return;
        }
        if (packet.isAttack()) {
            this.player.m_5706_(target);
        } else {
            this.player.interactOn(target, packet.getHand());
        }
    }

    @Override
    public void handleUseItem(ServerboundUseItemPacket packet) {
        this.player.useItem(packet.getHand());
    }

    @Override
    public void handleUseItemOn(ServerboundUseItemOnPacket packet) {
        this.player.useItemOn(packet.getHand(), packet.getHitResult());
    }
}
