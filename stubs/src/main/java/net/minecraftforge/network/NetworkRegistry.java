// Stand-in for Forge's NetworkRegistry (not available here): only what this project calls.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    /** The version a peer reports for a channel it does not have. */
    public static final String ABSENT = "ABSENT \uD83E\uDD14";

    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new LinkedHashMap<>();

    private NetworkRegistry() {
    }

    /**
     * Makes a channel. It keeps its version and the two checks a connection runs: the client's
     * check of the server's version and the server's check of the client's.
     */
    public static synchronized SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
                                                              Predicate<String> clientAcceptedVersions,
                                                              Predicate<String> serverAcceptedVersions) {
        if (CHANNELS.containsKey(name)) {
            throw new IllegalArgumentException("Network channel " + name + " already registered.");
        }
        SimpleChannel channel = new SimpleChannel(name, networkProtocolVersion, clientAcceptedVersions, serverAcceptedVersions);
        CHANNELS.put(name, channel);
        return channel;
    }

    /** The version this side advertises for each of its channels, as its login sends the list. */
    public static synchronized Map<ResourceLocation, String> channelVersions() {
        Map<ResourceLocation, String> versions = new LinkedHashMap<>();
        CHANNELS.forEach((name, channel) -> versions.put(name, channel.getNetworkProtocolVersion()));
        return versions;
    }

    /**
     * The login's check of the peer's channel list, run on each side: every channel of this side
     * tries the peer's version (ABSENT for one the peer lacks) with its client or server check.
     * Returns the channels that refuse it, empty when the peer may join.
     */
    public static synchronized List<ResourceLocation> refusedChannels(Map<ResourceLocation, String> peerVersions, boolean onServer) {
        List<ResourceLocation> refused = new ArrayList<>();
        CHANNELS.forEach((name, channel) -> {
            String version = peerVersions.getOrDefault(name, ABSENT);
            if (!(onServer ? channel.tryClientVersionOnServer(version) : channel.tryServerVersionOnClient(version))) {
                refused.add(name);
            }
        });
        return refused;
    }

    /** The channel of that name, or null. */
    public static synchronized SimpleChannel findChannel(ResourceLocation name) {
        return CHANNELS.get(name);
    }
}
