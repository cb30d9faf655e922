// Stand-in for the game's ClientPacketListener (not available here): only what this project calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The client's connection. Commands sent are kept in order and run on the integrated server
 * as the client player's ServerPlayer.
 */
public class ClientPacketListener {
    private final List<String> sentCommands = new ArrayList<>();

    /**
     * sendCommand (without the leading slash): runs it on the current server as the ServerPlayer
     * with the UUID of the client player whose connection this is. Nothing runs without them.
     */
    public void m_246623_(String command) {
        sentCommands.add(command);
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer local = minecraft != null ? minecraft.f_91074_ : null;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (local == null || local.f_108617_ != this || server == null) {
            return;
        }
        ServerPlayer player = server.m_6846_().m_11259_(local.m_20148_());
        if (player != null) {
            server.m_129892_().m_230957_(player.m_20203_(), command);
        }
    }

    /** The commands sent so far, oldest first. */
    public List<String> sentCommands() {
        return Collections.unmodifiableList(sentCommands);
    }
}
