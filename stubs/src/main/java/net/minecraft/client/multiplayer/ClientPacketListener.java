// Stand-in for the game's ClientPacketListener (not available here): only what this project calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateAttributesPacket;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The client's connection to the integrated server. Clientbound packets are applied as they
 * arrive (the host makes {@link #receive} the receiver of the player's server connection);
 * serverbound packets and commands go to the current server's connection of the player with the
 * client player's UUID.
 */
public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;
    private final List<String> sentCommands = new ArrayList<>();

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * sendCommand (without the leading slash): runs it on the current server as the ServerPlayer
     * with the UUID of the client player whose connection this is. Nothing runs without them.
     */
    public void m_246623_(String command) {
        sentCommands.add(command);
        ServerPlayer player = serverPlayer();
        if (player != null) {
            player.m_20194_().m_129892_().m_230957_(player.m_20203_(), command);
        }
    }

    /** The commands sent so far, oldest first. */
    public List<String> sentCommands() {
        return Collections.unmodifiableList(sentCommands);
    }

    /** send: hands a serverbound packet to the server's connection of the client player. */
    @SuppressWarnings("unchecked")
    public void m_104955_(Packet<?> packet) {
        ServerPlayer player = serverPlayer();
        if (player != null) {
            ((Packet<ServerGamePacketListener>) packet).handle(player.f_8906_);
        }
    }

    /** Stand-in: a clientbound packet arrives and is applied. */
    @SuppressWarnings("unchecked")
    public void receive(Packet<?> packet) {
        ((Packet<ClientGamePacketListener>) packet).handle(this);
    }

    private ServerPlayer serverPlayer() {
        LocalPlayer local = minecraft.f_91074_;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (local == null || local.f_108617_ != this || server == null) {
            return null;
        }
        return server.m_6846_().m_11259_(local.m_20148_());
    }

    private Entity entity(int id) {
        return minecraft.f_91073_ == null ? null : minecraft.f_91073_.m_6815_(id);
    }

    @Override
    public void handleLevelChunkWithLight(ClientboundLevelChunkWithLightPacket packet) {
        if (minecraft.f_91073_ != null) {
            for (Map.Entry<BlockPos, BlockState> block : packet.getBlocks().entrySet()) {
                minecraft.f_91073_.m_7731_(block.getKey(), block.getValue(), 19);
            }
        }
    }

    @Override
    public void handleBlockUpdate(ClientboundBlockUpdatePacket packet) {
        if (minecraft.f_91073_ != null) {
            minecraft.f_91073_.m_7731_(packet.getPos(), packet.getBlockState(), 19);
        }
    }

    /** Makes the client's copy from the same type (another player as a client player) under the same id. */
    @Override
    public void handleAddEntity(ClientboundAddEntityPacket packet) {
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            return;
        }
        EntityType<?> type = packet.getType();
        Entity entity = type == EntityType.PLAYER
                ? new AbstractClientPlayer(level, packet.getUUID(), packet.getName())
                : type.m_20615_(level);
        if (entity == null) {
            return;
        }
        entity.m_20084_(packet.getUUID());
        entity.m_7678_(packet.getX(), packet.getY(), packet.getZ(), packet.getYRot(), packet.getXRot());
        entity.m_5616_(packet.getYHeadRot());
        entity.m_5618_(packet.getYHeadRot());
        entity.m_20256_(packet.getMotion());
        level.m_104627_(packet.getId(), entity);
    }

    @Override
    public void handleRemoveEntities(ClientboundRemoveEntitiesPacket packet) {
        if (minecraft.f_91073_ != null) {
            for (int id : packet.getEntityIds()) {
                minecraft.f_91073_.m_171642_(id, Entity.RemovalReason.DISCARDED);
            }
        }
    }

    @Override
    public void handleTeleportEntity(ClientboundTeleportEntityPacket packet) {
        Entity entity = entity(packet.getId());
        if (entity == null) {
            return;
        }
        entity.m_6453_(packet.getX(), packet.getY(), packet.getZ(), packet.getYRot(), packet.getXRot(), 3, true);
        entity.m_5616_(packet.getYHeadRot());
        entity.m_6853_(packet.isOnGround());
    }

    @Override
    public void handleSetEntityMotion(ClientboundSetEntityMotionPacket packet) {
        Entity entity = entity(packet.getId());
        if (entity != null) {
            entity.m_20256_(packet.getMotion());
        }
    }

    @Override
    public void handleSetEntityData(ClientboundSetEntityDataPacket packet) {
        Entity entity = entity(packet.getId());
        if (entity != null) {
            packet.applyTo(entity);
        }
    }

    @Override
    public void handleUpdateAttributes(ClientboundUpdateAttributesPacket packet) {
        if (entity(packet.getEntityId()) instanceof LivingEntity living) {
            packet.applyTo(living);
        }
    }

    /** Riders not in the list get off; those in it get on (the local player is shown the "mount.onboard" hint). */
    @Override
    public void handleSetEntityPassengersPacket(ClientboundSetPassengersPacket packet) {
        Entity vehicle = entity(packet.getVehicle());
        if (vehicle == null) {
            return;
        }
        List<Integer> ids = new ArrayList<>();
        for (int id : packet.getPassengers()) {
            ids.add(id);
        }
        for (Entity rider : new ArrayList<>(vehicle.m_20197_())) {
            if (!ids.contains(rider.m_19879_())) {
                rider.m_8127_();
            }
        }
        for (int id : ids) {
            Entity rider = entity(id);
            if (rider != null && rider.m_20202_() != vehicle) {
                rider.m_7998_(vehicle, true);
                if (rider == minecraft.f_91074_) {
                    // The local player got on: the HUD tells it how to get off.
                    minecraft.f_91065_.m_93063_(Component.m_237115_("mount.onboard"), false);
                }
            }
        }
    }

    /** The player is put where the server says, and the client answers with that place (not on the ground). */
    @Override
    public void handleMovePlayer(ClientboundPlayerPositionPacket packet) {
        LocalPlayer player = minecraft.f_91074_;
        if (player != null) {
            player.m_7678_(packet.getX(), packet.getY(), packet.getZ(), packet.getYRot(), packet.getXRot());
            player.m_20256_(Vec3.f_82478_);
            m_104955_(new ServerboundMovePlayerPacket.PosRot(packet.getX(), packet.getY(), packet.getZ(),
                    packet.getYRot(), packet.getXRot(), false));
        }
    }

    @Override
    public void handlePlayerAbilities(ClientboundPlayerAbilitiesPacket packet) {
        if (minecraft.f_91074_ != null) {
            packet.applyTo(minecraft.f_91074_.m_150110_());
        }
    }

    @Override
    public void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet) {
        if (minecraft.f_91074_ != null) {
            minecraft.f_91074_.m_150109_().m_6836_(packet.getSlot(), packet.getItem());
        }
    }

    @Override
    public void handleEntityEvent(ClientboundEntityEventPacket packet) {
        // The op level events (24 to 28) give the client's own player its permission level.
        int level = packet.getEventId() - 24;
        if (minecraft.f_91074_ != null && minecraft.f_91074_.m_19879_() == packet.getEntityId() && level >= 0 && level <= 4) {
            minecraft.f_91074_.setPermissionLevel(level);
        }
    }

    @Override
    public void handleSetCarriedItem(ClientboundSetCarriedItemPacket packet) {
        if (minecraft.f_91074_ != null) {
            minecraft.f_91074_.m_150109_().f_35977_ = packet.getSlot();
        }
    }

    @Override
    public void handleSetEquipment(ClientboundSetEquipmentPacket packet) {
        if (entity(packet.getEntity()) instanceof LivingEntity living) {
            packet.applyTo(living);
        }
    }

    /** A world sound: played for the local player, as a sound the server played at a point. */
    @Override
    public void handleSoundEvent(ClientboundSoundPacket packet) {
        if (minecraft.f_91073_ != null) {
            minecraft.f_91073_.m_6263_(minecraft.f_91074_, packet.getX(), packet.getY(), packet.getZ(),
                    packet.getSound(), packet.getSource(), packet.getVolume(), packet.getPitch());
        }
    }

    @Override
    public void handleGameEvent(ClientboundGameEventPacket packet) {
        if (packet.getEvent() == ClientboundGameEventPacket.CHANGE_GAME_MODE && minecraft.f_91074_ != null) {
            int mode = (int) packet.getParam();
            minecraft.f_91074_.setGameMode(mode == 1, mode == 3);
        }
    }
}
