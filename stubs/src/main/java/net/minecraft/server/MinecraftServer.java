// Stand-in for the game's MinecraftServer (not available here): only what this project calls.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.function.BooleanSupplier;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * A stand-in server: its levels, its player list, a tick counter and a queue of tasks. Making one
 * makes it the current server (ServerLifecycleHooks.getCurrentServer()).
 */
public class MinecraftServer {
    private final List<ServerLevel> levels = new ArrayList<>();
    private final PlayerList playerList = new PlayerList();
    private final LootDataManager lootData = new LootDataManager();
    private final Queue<TickTask> pendingTasks = new ArrayDeque<>();
    private final Commands commands = new Commands();
    private int tickCount;

    /** Becomes the current server, then makes its commands: RegisterCommandsEvent goes to the Forge bus. */
    public MinecraftServer() {
        ServerLifecycleHooks.handleServerAboutToStart(this);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.m_82094_()));
    }

    /** getCommands */
    public Commands m_129892_() {
        return commands;
    }

    public void addLevel(ServerLevel level) {
        levels.add(level);
    }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() {
        return levels;
    }

    /**
     * One server tick: runs the tasks queued since the last tick, counts the tick, then posts
     * ServerTickEvent START, ticks every level and posts END.
     */
    public void tickServer(BooleanSupplier haveTime) {
        runPendingTasks();
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, haveTime, this));
        for (ServerLevel level : new ArrayList<>(levels)) {
            level.tick(haveTime);
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, haveTime, this));
    }

    /** Runs the tasks queued so far; those they queue wait for the next round. */
    public void runPendingTasks() {
        int count = pendingTasks.size();
        for (int i = 0; i < count; i++) {
            pendingTasks.poll().run();
        }
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** getTickCount */
    public int m_129921_() {
        return tickCount;
    }

    /** tell: queues a task to run between ticks */
    public void m_6937_(TickTask task) {
        pendingTasks.add(task);
    }

    /** getLootData */
    public LootDataManager m_278653_() {
        return lootData;
    }
}
