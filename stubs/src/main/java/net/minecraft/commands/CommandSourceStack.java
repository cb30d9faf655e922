// Stand-in for the game's CommandSourceStack (not available here): only what this project calls.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Who runs a command: the entity (a player, for a typed command), where, in which level, on which
 * server and with what permission level. Messages go to the entity's chat (a player's messages()).
 * Made by Entity.m_20203_ (createCommandSourceStack).
 */
public class CommandSourceStack {
    private final Entity entity;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;
    private final MinecraftServer server;

    public CommandSourceStack(Entity entity, Vec3 position, ServerLevel level, int permissionLevel,
            MinecraftServer server) {
        this.entity = entity;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.server = server;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        if (entity != null) {
            entity.m_213846_(message);
        }
    }

    /** sendSuccess; allowLogging would also tell the server's admins, of which the stand-in has none. */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        if (entity != null) {
            entity.m_213846_(message.get());
        }
    }
}
