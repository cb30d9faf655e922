// Stand-in for Forge's SimpleChannel (not available here): only what this project calls.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * A channel of indexed messages. Sending encodes the message (its index as one unsigned byte,
 * then its encoder's output) into a FriendlyByteBuf; the receiving side decodes it and calls the
 * handler. Server-to-client messages reach the stand-in client when a target player is the client
 * player (same UUID); client-to-server messages reach the current server, sent by the ServerPlayer
 * with the client player's UUID.
 */
public class SimpleChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger("SimpleChannel");

    private final ResourceLocation name;
    private final Supplier<String> networkProtocolVersion;
    private final Predicate<String> clientAcceptedVersions;
    private final Predicate<String> serverAcceptedVersions;
    private final Map<Integer, MessageType<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, MessageType<?>> byClass = new HashMap<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
                         Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        this.name = name;
        this.networkProtocolVersion = networkProtocolVersion;
        this.clientAcceptedVersions = clientAcceptedVersions;
        this.serverAcceptedVersions = serverAcceptedVersions;
    }

    /** The version this side advertises. */
    public String getNetworkProtocolVersion() {
        return networkProtocolVersion.get();
    }

    /** Run on the client against the server's version (NetworkRegistry.ABSENT when it lacks the channel). */
    public boolean tryServerVersionOnClient(String serverVersion) {
        return clientAcceptedVersions.test(serverVersion);
    }

    /** Run on the server against the client's version (NetworkRegistry.ABSENT when it lacks the channel). */
    public boolean tryClientVersionOnServer(String clientVersion) {
        return serverAcceptedVersions.test(clientVersion);
    }

    /** Registers a message accepted both ways. */
    public <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                      Function<FriendlyByteBuf, MSG> decoder,
                                      BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer) {
        registerMessage(index, messageType, encoder, decoder, messageConsumer, Optional.empty());
    }

    /** Registers a message; with a direction, a packet arriving the other way is dropped. */
    public <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                      Function<FriendlyByteBuf, MSG> decoder,
                                      BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer,
                                      Optional<NetworkDirection> networkDirection) {
        if (index < 0 || index > 255) {
            throw new IllegalArgumentException("Message index " + index + " does not fit in one unsigned byte");
        }
        MessageType<MSG> type = new MessageType<>(index, messageType, encoder, decoder, messageConsumer, networkDirection);
        byIndex.put(index, type);
        byClass.put(messageType, type);
    }

    /** Sends a server-to-client message to the target's players. */
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        byte[] packet = encode(message);
        Minecraft minecraft = Minecraft.m_91087_();
        UUID client = minecraft == null || minecraft.f_91074_ == null ? null : minecraft.f_91074_.m_20148_();
        for (ServerPlayer player : target.getPlayers()) {
            if (client != null && client.equals(player.m_20148_())) {
                receive(packet, NetworkDirection.PLAY_TO_CLIENT, null);
            }
        }
    }

    /** Sends a client-to-server message from the client player; dropped when it has no server player. */
    public <MSG> void sendToServer(MSG message) {
        byte[] packet = encode(message);
        Minecraft minecraft = Minecraft.m_91087_();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (minecraft == null || minecraft.f_91074_ == null || server == null) {
            return;
        }
        ServerPlayer sender = server.m_6846_().m_11259_(minecraft.f_91074_.m_20148_());
        if (sender == null) {
            return;
        }
        receive(packet, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    @SuppressWarnings("unchecked")
    private <MSG> byte[] encode(MSG message) {
        MessageType<MSG> type = (MessageType<MSG>) byClass.get(message.getClass());
        if (type == null) {
            throw new IllegalArgumentException("Message " + message.getClass().getName() + " is not registered on channel " + name);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeByte(type.index);
        type.encoder.accept(message, buf);
        return buf.toByteArray();
    }

    private void receive(byte[] packet, NetworkDirection direction, ServerPlayer sender) {
        FriendlyByteBuf buf = new FriendlyByteBuf(packet);
        int index = buf.readByte() & 0xFF;
        MessageType<?> type = byIndex.get(index);
        if (type == null) {
            LOGGER.warn("Received message with unknown index {} on channel {}", index, name);
            return;
        }
        if (type.direction.isPresent() && type.direction.get() != direction) {
            LOGGER.warn("Dropped {} on channel {}: it is registered for {} but arrived as {}",
                    type.messageType.getSimpleName(), name, type.direction.get(), direction);
            return;
        }
        type.handle(buf, new NetworkEvent.Context(direction, sender));
    }

    private static final class MessageType<MSG> {
        final int index;
        final Class<MSG> messageType;
        final BiConsumer<MSG, FriendlyByteBuf> encoder;
        final Function<FriendlyByteBuf, MSG> decoder;
        final BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler;
        final Optional<NetworkDirection> direction;

        MessageType(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
                    Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler,
                    Optional<NetworkDirection> direction) {
            this.index = index;
            this.messageType = messageType;
            this.encoder = encoder;
            this.decoder = decoder;
            this.handler = handler;
            this.direction = direction;
        }

        void handle(FriendlyByteBuf buf, NetworkEvent.Context context) {
            MSG message = decoder.apply(buf);
            handler.accept(message, () -> context);
            if (!context.getPacketHandled()) {
                LOGGER.warn("{} was not marked handled", messageType.getSimpleName());
            }
        }
    }
}
