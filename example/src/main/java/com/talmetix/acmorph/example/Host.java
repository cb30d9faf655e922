package com.talmetix.acmorph.example;

import com.github.alexmodguy.alexscaves.client.ClientProxy;
import com.github.alexmodguy.alexscaves.client.gui.book.BookEntry;
import com.github.alexmodguy.alexscaves.client.gui.book.CaveBookScreen;
import com.github.alexmodguy.alexscaves.server.block.ACBlockRegistry;
import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.util.PossessedByLicowitch;
import com.github.alexmodguy.alexscaves.server.item.ACItemRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACKeybindRegistry;
import com.github.alexmodguy.alexscaves.server.potion.ACEffectRegistry;
import com.mojang.blaze3d.systems.RenderSystem;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.client.ClientMorphData;
import com.talmetix.acmorph.server.MorphManager;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryObject;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * The host's part: what Forge and the game do around the mod, and no more. A mod has no main;
 * Forge constructs its {@code @Mod} class and the game runs it. Here {@link #start()} makes the
 * client and the mod bus, constructs the mod through the stand-in loading context and posts the
 * registration and setup events it listens for (once per JVM, as the game loads mods once per
 * run), then starts a stand-in server, with a stone floor, for the client to join through the
 * stand-in connection. {@link #run(String)} does one host action (a player joining, a key held, a
 * click, a chat command, a tick...) and returns what came of it. Nothing here sets the mod's state.
 *
 * <p>Run after {@code mvn -B install}: {@code mvn -q -pl example exec:exec -Dscenario=FILE}; the
 * actions are read from the file, one a line (run directly, no file or {@code -} reads standard
 * input).
 */
public final class Host {
    /** Where players join; the floor is a square of stone just below. */
    private static final Vec3 SPAWN = new Vec3(0.5, 64.0, 0.5);
    private static final int FLOOR_Y = 63;
    private static final int FLOOR_RADIUS = 48;

    /** The mod and the client: loaded once per JVM, as the game loads them once per run. */
    private static IEventBus modBus;
    private static Object mod;
    private static Minecraft client;
    private static final List<Pack> clientPacks = new ArrayList<>();
    /** The host whose server runs (a new one's start closes the world of the one before). */
    private static Host current;

    private MinecraftServer server;
    private ServerLevel level;
    /** Spawned entities by label (server side). */
    private final Map<String, Entity> labels = new LinkedHashMap<>();
    /** Movement input held by players with no client of their own, sent each tick as their client would. */
    private final Map<String, ServerboundPlayerInputPacket> heldInput = new LinkedHashMap<>();
    private int serverMessagesSeen;
    private int clientMessagesSeen;

    /** Loads the mod as Forge does (the first time in this JVM), then starts a stand-in server for the client. */
    public Host start() {
        synchronized (Host.class) {
            if (mod == null) {
                load();
            }
            if (current != null) {
                current.stop();
            }
            current = this;
        }
        server = new MinecraftServer();
        level = new ServerLevel(server, 0L);
        server.addLevel(level);
        for (int x = -FLOOR_RADIUS; x < FLOOR_RADIUS; x++) {
            for (int z = -FLOOR_RADIUS; z < FLOOR_RADIUS; z++) {
                level.m_46597_(new BlockPos(x, FLOOR_Y, z), Blocks.f_50069_.m_49966_());
            }
        }
        return this;
    }

    /** Everyone leaves (the client's player first): the world closes. */
    public void stop() {
        if (client.f_91074_ != null && server.m_6846_().m_11259_(client.f_91074_.m_20148_()) != null) {
            leave(server.m_6846_().m_11259_(client.f_91074_.m_20148_()), new ArrayList<>());
        }
        for (ServerPlayer player : List.copyOf(server.m_6846_().m_11314_())) {
            leave(player, new ArrayList<>());
        }
    }

    private static void load() {
        // The game's and the caves mod's registries are filled before this mod loads.
        for (Class<?> loaded : List.of(EntityType.class, Items.class, Blocks.class, Potion.class,
                ACEntityRegistry.class, ACItemRegistry.class, ACBlockRegistry.class)) {
            init(loaded);
        }
        // The client exists while mods load; its options take the key mappings.
        client = new Minecraft();
        new RegisterKeyMappingsEvent(client.f_91066_).register(ACKeybindRegistry.KEY_SPECIAL_ABILITY);
        ClientProxy.registerParticles(client.f_91061_);
        ClientProxy.registerRenderers();
        // The caves mod's client listens for boundroids coming into view and for the camera's angles.
        MinecraftForge.EVENT_BUS.register(ClientProxy.class);

        modBus = new EventBus();
        new FMLJavaModLoadingContext(modBus);
        mod = construct(findModClass(readModId()));
        for (IForgeRegistry<?> registry : registries()) {
            modBus.post(new RegisterEvent(registry));
        }
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new RegisterKeyMappingsEvent(client.f_91066_));
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        for (PackType type : PackType.values()) {
            List<RepositorySource> sources = new ArrayList<>();
            modBus.post(new AddPackFindersEvent(type, sources::add));
            if (type == PackType.CLIENT_RESOURCES) {
                sources.forEach(source -> source.loadPacks(clientPacks::add));
            }
        }
    }

    /** Runs one action line and returns what came of it (empty for a blank line or a comment). */
    public String run(String line) {
        String text = line.strip();
        if (text.isEmpty() || text.startsWith("#")) {
            return "";
        }
        List<String> out = new ArrayList<>();
        try {
            act(text.split("\\s+"), out);
        } catch (RuntimeException e) {
            out.add("! " + text + ": " + e);
        }
        messages(out);
        return String.join("\n", out);
    }

    private void act(String[] a, List<String> out) {
        switch (a[0]) {
            case "join" -> join(a, out);
            case "leave" -> leave(player(a[1]), out);
            case "respawn" -> respawn(out);
            case "spawn" -> spawn(a, out);
            case "key" -> key(a[1], a[2].equals("down"), out);
            case "attack" -> attack(a, out);
            case "turn" -> {
                // The mouse moves with no screen open: the game turns the player by it (Entity.turn).
                client.f_91074_.m_19884_(num(a[1]), num(a[2]));
                out.add(String.format(Locale.ROOT, "turned: yaw %.1f, pitch %.1f", client.f_91074_.m_146908_(),
                        client.f_91074_.m_146909_()));
            }
            case "use" -> use(a, out);
            case "chat" -> chat(String.join(" ", List.of(a).subList(1, a.length)), out);
            case "as" -> as(a, out);
            case "give" -> give(a, out);
            case "effect" -> effect(a, out);
            case "swap" -> {
                ServerPlayer swapping = player(a[1]);
                ItemStack main = swapping.m_21205_();
                swapping.m_21008_(InteractionHand.MAIN_HAND, swapping.m_21206_());
                swapping.m_21008_(InteractionHand.OFF_HAND, main);
                out.add(a[1] + " swaps hands: " + swapping.m_21205_() + " | " + swapping.m_21206_());
            }
            case "select" -> {
                player(a[1]).m_150109_().f_35977_ = Integer.parseInt(a[2]) - 1;
                out.add(a[1] + " holds hotbar slot " + a[2] + ": " + player(a[1]).m_21205_());
            }
            case "slot" -> {
                // A left click on a slot of the client player's open menu, as its click does on the server.
                ServerPlayer clicking = player(client.f_91074_.m_6302_());
                clicking.f_36096_.clicked(Integer.parseInt(a[1]), clicking);
                out.add(clicking.m_6302_() + " clicks slot " + a[1] + " of its " + clicking.f_36096_.getClass().getSimpleName()
                        + ": on the cursor " + clicking.f_36096_.m_142621_() + ", in the slot "
                        + clicking.f_36096_.f_38839_.get(Integer.parseInt(a[1])).m_7993_());
            }
            case "close" -> {
                ServerPlayer closing = player(client.f_91074_.m_6302_());
                String menu = closing.f_36096_.getClass().getSimpleName();
                closing.closeContainer();
                out.add(closing.m_6302_() + " closes its " + menu);
            }
            case "lightning" -> lightning(a, out);
            case "fill" -> fill(a, out);
            case "jukebox" -> {
                BlockPos pos = new BlockPos(num(a[2]).intValue(), num(a[3]).intValue(), num(a[4]).intValue());
                level.gameEvent(a[1].equals("play") ? GameEvent.f_238690_ : GameEvent.f_238691_, pos);
                out.add("jukebox " + a[1] + " at " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
            }
            case "tick" -> {
                int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                for (int i = 0; i < n; i++) {
                    tick();
                }
                out.add("ticked " + n + " (server tick " + server.m_129921_() + ")");
            }
            case "frame" -> {
                client.f_91063_.render(1.0F);
                Camera camera = client.f_91063_.m_109153_();
                out.add("drew a frame: camera at " + pos(camera.m_90583_()) + " (" + client.f_91066_.m_92176_()
                        + String.format(Locale.ROOT, "), yaw %.1f, pitch %.1f, roll %.1f, fov %.1f, fog %.1f to %.1f,"
                        + " night vision %.1f", camera.m_90590_(), camera.m_90589_(), client.f_91063_.roll(),
                        client.f_91063_.fov(), RenderSystem.getShaderFogStart(), RenderSystem.getShaderFogEnd(),
                        client.f_91063_.nightVision()));
                client.f_91063_.drawn().forEach(call -> out.add("  " + call));
            }
            case "book" -> book(a[1], out);
            case "click" -> click(num(a[1]), num(a[2]), out);
            case "print" -> {
                if (a[1].equals("block")) {
                    BlockPos pos = new BlockPos(num(a[2]).intValue(), num(a[3]).intValue(), num(a[4]).intValue());
                    out.add("block " + a[2] + " " + a[3] + " " + a[4] + ": " + level.m_8055_(pos).m_60734_().getId());
                } else {
                    print(a[1], out);
                }
            }
            default -> out.add("? unknown action: " + a[0]);
        }
    }

    /** One server tick, then one client tick. */
    public void tick() {
        heldInput.forEach((name, input) -> input.handle(player(name).f_8906_));
        server.tickServer(() -> true);
        client.m_91398_();
    }

    // ---- players -------------------------------------------------------------------------

    /**
     * join NAME [op] [creative] [nbt FILE] [at X Y Z] [protocol V|absent]: the first player is the
     * client's; {@code protocol} makes the joining client advertise V for every mod channel, or none.
     */
    private void join(String[] a, List<String> out) {
        String name = a[1];
        if (server.m_6846_().m_11259_(offlineId(name)) != null) {
            out.add("! " + name + " is already here");
            return;
        }
        ServerPlayer player = new ServerPlayer(server, level, offlineId(name), name);
        Map<ResourceLocation, String> channels = NetworkRegistry.channelVersions();
        player.m_7678_(SPAWN.f_82479_, SPAWN.f_82480_, SPAWN.f_82481_, 0.0F, 0.0F);
        for (int i = 2; i < a.length; i++) {
            switch (a[i]) {
                case "op" -> player.setPermissionLevel(4);
                case "creative" -> player.setGameMode(true, false);
                case "nbt" -> player.m_20258_(readNbt(Path.of(a[++i])));
                case "at" -> player.m_6027_(num(a[++i]), num(a[++i]), num(a[++i]));
                case "protocol" -> {
                    String version = a[++i];
                    if (version.equals("absent")) {
                        channels.clear();
                    } else {
                        channels.replaceAll((channel, own) -> version);
                    }
                }
                default -> out.add("? unknown join option: " + a[i]);
            }
        }
        // The login: the client checks the server's channel list, then the server checks the client's.
        List<ResourceLocation> refused = new ArrayList<>(channels.isEmpty() ? List.of()
                : NetworkRegistry.refusedChannels(NetworkRegistry.channelVersions(), false));
        refused.addAll(NetworkRegistry.refusedChannels(channels, true));
        if (!refused.isEmpty()) {
            out.add("! " + name + " was refused at login: channel versions do not match " + refused);
            return;
        }
        server.m_6846_().load(player);
        boolean own = client.f_91074_ == null;
        if (own) {
            // The client's login: its level, and its own player under the server's id.
            ClientLevel clientLevel = new ClientLevel(client, 0L);
            client.f_91073_ = clientLevel;
            LocalPlayer local = new LocalPlayer(client, clientLevel, new ClientPacketListener(client), player.m_20148_(), name);
            local.m_20234_(player.m_19879_());
            client.f_91074_ = local;
            clientLevel.m_7967_(local);
            player.f_8906_.setReceiver(local.f_108617_::receive);
            serverMessagesSeen = 0;
            clientMessagesSeen = 0;
        } else {
            // No client of its own: what is sent to it goes nowhere.
            player.f_8906_.setReceiver(packet -> { });
        }
        level.m_8834_(player);
        server.m_6846_().add(player);
        player.f_8906_.m_9774_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        out.add("joined " + name + (own ? " (the client's player)" : "") + " as #" + player.m_19879_()
                + " at " + pos(player.m_20182_()));
    }

    /** respawn: the client's player, dead, clicks Respawn; the server makes it a new body, the client a new player. */
    private void respawn(List<String> out) {
        LocalPlayer old = client.f_91074_;
        ServerPlayer dead = server.m_6846_().m_11259_(old.m_20148_());
        if (dead.m_6084_()) {
            out.add("! " + dead.m_6302_() + " is alive");
            return;
        }
        ServerPlayer fresh = server.m_6846_().respawn(dead, false);
        serverMessagesSeen = 0;
        clientMessagesSeen = 0;
        client.f_91073_.m_171642_(old.m_19879_(), Entity.RemovalReason.DISCARDED);
        LocalPlayer local = new LocalPlayer(client, client.f_91073_, old.f_108617_, fresh.m_20148_(), fresh.m_6302_());
        local.m_20234_(fresh.m_19879_());
        client.f_91074_ = local;
        client.f_91073_.m_7967_(local);
        fresh.f_8906_.m_9774_(fresh.m_20185_(), fresh.m_20186_(), fresh.m_20189_(), fresh.m_146908_(), fresh.m_146909_());
        out.add("respawned " + fresh.m_6302_() + " as #" + fresh.m_19879_() + " at " + pos(fresh.m_20182_()));
    }

    private void leave(ServerPlayer player, List<String> out) {
        boolean own = isClientPlayer(player);
        heldInput.remove(player.m_6302_());
        if (own) {
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(client.f_91074_));
        }
        player.m_9230_();
        server.m_6846_().remove(player);
        if (own) {
            client.f_91074_ = null;
            client.f_91073_ = null;
            client.f_91077_ = null;
            // The game goes back to its title screen: the world's screen and sounds stop, every key is let go.
            client.m_91152_(null);
            client.m_91106_().stopAll();
            for (KeyMapping mapping : client.f_91066_.f_92059_) {
                mapping.m_7249_(false);
                while (mapping.m_90859_()) {
                    // drops the clicks still queued
                }
            }
        }
        out.add("left " + player.m_6302_());
    }

    // ---- the world -----------------------------------------------------------------------

    /** spawn TYPE X Y Z [as LABEL] */
    private void spawn(String[] a, List<String> out) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(a[1]));
        if (type == null) {
            out.add("! no entity type " + a[1]);
            return;
        }
        Entity entity = type.m_20615_(level);
        entity.m_7678_(num(a[2]), num(a[3]), num(a[4]), 0.0F, 0.0F);
        if (!level.m_7967_(entity)) {
            out.add("! " + a[1] + " was not added");
            return;
        }
        String label = a.length > 6 && a[5].equals("as") ? a[6] : a[1] + "#" + entity.m_19879_();
        labels.put(label, entity);
        out.add("spawned " + label + " (" + type + " #" + entity.m_19879_() + ") at " + pos(entity.m_20182_()));
    }

    /** give PLAYER ITEM [COUNT] [potion ID], as the give command does (with the potion named under the item's Potion tag). */
    private void give(String[] a, List<String> out) {
        ServerPlayer player = player(a[1]);
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(a[2]));
        if (item == null) {
            out.add("! no item " + a[2]);
            return;
        }
        int count = a.length > 3 ? Integer.parseInt(a[3]) : 1;
        ItemStack stack = new ItemStack(item, count);
        if (a.length > 5 && a[4].equals("potion")) {
            stack.m_41784_().m_128359_("Potion", a[5]);
        }
        player.m_150109_().m_36054_(stack);
        if (!stack.m_41619_()) {
            player.m_36176_(stack, false);
        }
        out.add("gave " + count + " " + a[2] + " to " + player.m_6302_());
    }

    /** effect TARGET EFFECT TICKS, as an operator's /effect give does (a caves mod's effect id, e.g. alexscaves:stunned). */
    private void effect(String[] a, List<String> out) {
        for (Field field : ACEffectRegistry.class.getFields()) {
            try {
                if (field.get(null) instanceof RegistryObject<?> held && held.getId().toString().equals(a[2])) {
                    boolean took = ((LivingEntity) target(a[1])).m_7292_(new MobEffectInstance((MobEffect) held.get(), Integer.parseInt(a[3])));
                    out.add(took ? a[1] + " has " + a[2] + " for " + a[3] + " ticks" : "! " + a[1] + " took no " + a[2]);
                    return;
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        out.add("! no effect " + a[2]);
    }

    /**
     * fill X1 Y1 Z1 X2 Y2 Z2 BLOCK[PROPERTY=VALUE,...]: every block of the box set to that block
     * (e.g. minecraft:water, or flowing water minecraft:water[level=3]), as the fill command does.
     */
    private void fill(String[] a, List<String> out) {
        String[] named = a[7].split("[\\[\\]]");
        Block block = null;
        for (Class<?> holder : List.of(Blocks.class, ACBlockRegistry.class)) {
            for (Field field : holder.getFields()) {
                try {
                    Object value = field.get(null) instanceof RegistryObject<?> held ? held.get() : field.get(null);
                    if (value instanceof Block found && found.getId().toString().equals(named[0])) {
                        block = found;
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        if (block == null) {
            out.add("! no block " + a[7]);
            return;
        }
        BlockState state = block.m_49966_();
        for (String value : named.length > 1 ? named[1].split(",") : new String[0]) {
            String[] pair = value.split("=");
            Property<?> property = state.properties().stream().filter(p -> p.m_61708_().equals(pair[0])).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException(a[7] + " has no property " + pair[0]));
            state = with(state, property, pair[1]);
        }
        BlockPos from = new BlockPos(num(a[1]).intValue(), num(a[2]).intValue(), num(a[3]).intValue());
        BlockPos to = new BlockPos(num(a[4]).intValue(), num(a[5]).intValue(), num(a[6]).intValue());
        int n = 0;
        for (BlockPos pos : BlockPos.m_121940_(from, to)) {
            level.m_46597_(pos, state);
            n++;
        }
        out.add("filled " + n + " blocks with " + a[7]);
    }

    /** The state with the property set to the value its name gives. */
    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        for (T possible : property.m_6908_()) {
            if (possible.toString().equals(value)) {
                return state.m_61124_(property, possible);
            }
        }
        throw new IllegalArgumentException(property + " can't be " + value);
    }

    /** lightning X Y Z | lightning at TARGET */
    private void lightning(String[] a, List<String> out) {
        Vec3 at = a[1].equals("at") ? target(a[2]).m_20182_() : new Vec3(num(a[1]), num(a[2]), num(a[3]));
        Entity bolt = EntityType.LIGHTNING_BOLT.m_20615_(level);
        bolt.m_20219_(at);
        level.m_7967_(bolt);
        out.add("lightning at " + pos(at));
    }

    // ---- the client player's hands -------------------------------------------------------

    /** key NAME down|up: the key that mapping is bound to, so every mapping bound to it. */
    private void key(String name, boolean down, List<String> out) {
        KeyMapping named = null;
        for (KeyMapping mapping : client.f_91066_.f_92059_) {
            if (mapping.m_90860_().equals(name)) {
                named = mapping;
            }
        }
        if (named == null) {
            out.add("! no key mapping " + name);
            return;
        }
        List<String> set = new ArrayList<>();
        for (KeyMapping mapping : client.f_91066_.f_92059_) {
            if (mapping.m_90850_(named)) {
                mapping.m_7249_(down);
                set.add(mapping.m_90860_());
            }
        }
        out.add((down ? "pressed " : "released ") + name + (set.size() > 1 ? " (its key also holds " + (set.size() - 1) + " other mappings)" : ""));
    }

    /** attack [TARGET] | attack block X Y Z: a left click with the crosshair on the target or block (the player turns to it). */
    private void attack(String[] a, List<String> out) {
        if (a.length > 4 && a[1].equals("block")) {
            aim(new Vec3(num(a[2]) + 0.5, num(a[3]) + 0.5, num(a[4]) + 0.5));
        } else if (a.length > 1) {
            aim(target(a[1]).m_20191_().m_82399_());
        }
        out.add("left click, crosshair on " + describe(client.f_91077_));
        boolean attacked = client.startAttack();
        out.add(attacked ? "the game attacked" : "no vanilla attack (nothing hit, or the mod took the click)");
    }

    /** use TARGET | use item | use block X Y Z: a right click. */
    private void use(String[] a, List<String> out) {
        if (a[1].equals("item")) {
            // Aiming at nothing: the hand is used on its own.
            Vec3 eye = client.f_91074_.m_146892_();
            client.f_91077_ = BlockHitResult.m_82426_(eye, Direction.UP, BlockPos.m_274446_(eye));
        } else if (a[1].equals("block")) {
            aim(new Vec3(num(a[2]) + 0.5, num(a[3]) + 1.0, num(a[4]) + 0.5));
        } else {
            aim(target(a[1]).m_20191_().m_82399_());
        }
        out.add("right click, crosshair on " + describe(client.f_91077_));
        client.startUseItem();
    }

    /** The player looks at the point (the mouse); the server is told, and the crosshair follows. */
    private void aim(Vec3 at) {
        LocalPlayer player = client.f_91074_;
        Vec3 d = at.m_82546_(player.m_146892_());
        float yaw = (float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_));
        float pitch = (float) -Math.toDegrees(Math.atan2(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_)));
        player.m_146922_(yaw);
        player.m_146926_(pitch);
        player.m_5616_(yaw);
        player.sendPosition();
        client.f_91063_.pick(1.0F);
    }

    /** chat /COMMAND: sent through the client player's connection. */
    private void chat(String message, List<String> out) {
        if (!message.startsWith("/")) {
            out.add("! only commands are sent (start with /)");
            return;
        }
        client.f_91074_.f_108617_.m_246623_(message.substring(1));
    }

    /**
     * as NAME chat /COMMAND | as NAME use TARGET|item | as NAME attack TARGET | as NAME input FORWARD STRAFE [jump] [sneak]: a player
     * with no client of its own acts, as its client's packets would on the server (a command, a right
     * click on an entity, each hand in turn and then the held item until one takes, or with the main
     * hand on nothing, a left click on an entity, a riding player's movement input, held and
     * sent every tick until another is given).
     */
    private void as(String[] a, List<String> out) {
        ServerPlayer player = player(a[1]);
        int seen = player.messages().size();
        switch (a[2]) {
            case "chat" -> server.m_129892_().m_230957_(player.m_20203_(),
                    String.join(" ", List.of(a).subList(3, a.length)).substring(1));
            case "use" -> {
                if (a[3].equals("item")) {
                    new ServerboundUseItemPacket(InteractionHand.MAIN_HAND).handle(player.f_8906_);
                    break;
                }
                Entity target = target(a[3]);
                Vec3 d = target.m_20191_().m_82399_().m_82546_(player.m_146892_());
                player.m_146922_((float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_)));
                player.m_146926_((float) -Math.toDegrees(Math.atan2(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_))));
                // As its client would: each hand in turn, on the target and then on its own, until one takes.
                for (InteractionHand hand : InteractionHand.values()) {
                    if (took(player.interactOn(target, hand))
                            || !player.m_21120_(hand).m_41619_() && took(player.useItem(hand))) {
                        break;
                    }
                }
            }
            case "attack" -> {
                Entity target = target(a[3]);
                Vec3 d = target.m_20191_().m_82399_().m_82546_(player.m_146892_());
                player.m_146922_((float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_)));
                ServerboundInteractPacket.createAttackPacket(target, player.m_6144_()).handle(player.f_8906_);
            }
            case "input" -> {
                ServerboundPlayerInputPacket input = new ServerboundPlayerInputPacket(a.length > 4 ? num(a[4]).floatValue() : 0.0F,
                        num(a[3]).floatValue(), List.of(a).contains("jump"), List.of(a).contains("sneak"));
                input.handle(player.f_8906_);
                heldInput.put(a[1], input);
            }
            default -> out.add("? unknown action for another player: " + a[2]);
        }
        out.add(a[1] + " " + String.join(" ", List.of(a).subList(2, a.length)));
        for (Component line : player.messages().subList(seen, player.messages().size())) {
            out.add("[chat to " + a[1] + "] " + line.getString());
        }
    }

    /**
     * book CHAPTER/ENTRY: the cave book opened at an entry (as its item opens it), its files found as
     * the game's resource manager finds a folder's files: the client packs that have the caves mod's
     * namespace list theirs under books/, the top pack's file winning; else they are read from the
     * caves mod's own file.
     */
    private void book(String entry, List<String> out) {
        List<String> from = new ArrayList<>();
        String text;
        String data;
        try (MultiPackResourceManager resources = new MultiPackResourceManager(PackType.CLIENT_RESOURCES,
                clientPacks.stream().map(Pack::open).toList())) {
            Map<ResourceLocation, Resource> listed = resources.listResources("books",
                    location -> location.m_135827_().equals("alexscaves"));
            text = clientResource(listed, "books/en_us/" + entry + ".txt", "text", from);
            data = clientResource(listed, "books/" + entry + ".json", "data", from);
        }
        if (text == null) {
            out.add("! no cave book entry " + entry);
            return;
        }
        client.m_91152_(new CaveBookScreen(BookEntry.read(entry, text)));
        out.add("opened the cave book at " + entry + " (" + String.join(", ", from) + ")"
                + (data == null ? "" : ", entry data " + data.replaceAll("\\s+", "")));
        text.lines().forEach(line -> out.add("  | " + line));
    }

    /** click X Y: the mouse moves to (X, Y) on the open screen, and its left button is pressed there. */
    private void click(double x, double y, List<String> out) {
        Screen screen = client.f_91080_;
        if (screen == null) {
            out.add("! no screen is open");
            return;
        }
        screen.m_94757_(x, y);
        // Forge's MouseButtonPressed.Pre comes first; canceled, the press never reaches the screen.
        boolean taken = MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, 0));
        if (!taken) {
            screen.m_6375_(x, y, 0);
        }
        out.add("clicked at " + x + " " + y + (taken ? " (taken before the screen)" : "")
                + (client.f_91080_ == null ? ", the screen closed" : ""));
    }

    /** A cave book file the client packs listed (saying which pack it came from), else the caves mod's own. */
    private static String clientResource(Map<ResourceLocation, Resource> listed, String path, String what,
                                         List<String> from) {
        try {
            Resource resource = listed.get(new ResourceLocation("alexscaves", path));
            if (resource != null) {
                from.add(what + " from pack " + resource.sourcePackId());
                try (InputStream in = resource.open()) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            IModFileInfo mod = ModList.get().getModFileById("alexscaves");
            Path file = mod == null ? null : mod.getFile().findResource("assets/alexscaves/" + path);
            if (file == null || !Files.exists(file)) {
                return null;
            }
            from.add(what + " from the caves mod's file");
            return Files.readString(file);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean took(InteractionResult result) {
        return result != InteractionResult.PASS && result != InteractionResult.FAIL;
    }

    // ---- printing ------------------------------------------------------------------------

    /** print TARGET | print client | print entities (print block X Y Z is in act) */
    private void print(String name, List<String> out) {
        if (name.equals("entities")) {
            for (Entity entity : level.allEntities()) {
                out.add("#" + entity.m_19879_() + " " + entity.m_6095_() + " at " + pos(entity.m_20182_()));
            }
            return;
        }
        if (name.equals("client")) {
            LocalPlayer player = client.f_91074_;
            out.add("client: player " + (player == null ? "none" : player.m_6302_() + " #" + player.m_19879_())
                    + ", " + (client.f_91073_ == null ? 0 : client.f_91073_.allEntities().size()) + " entities seen"
                    + ", crosshair on " + describe(client.f_91077_) + ", camera " + client.f_91066_.m_92176_());
            List<String> held = new ArrayList<>();
            for (KeyMapping mapping : client.f_91066_.f_92059_) {
                if (mapping.m_90857_()) {
                    held.add(mapping.m_90860_());
                }
            }
            out.add("  keys held: " + (held.isEmpty() ? "none" : String.join(", ", held)));
            out.add("  client packs: " + clientPacks.stream().map(Pack::getId).toList());
            out.add("  sounds playing: " + sounds(client.m_91106_().playing()));
            out.add("  sounds heard lately: " + sounds(client.m_91106_().heard()));
            return;
        }
        Entity entity = target(name);
        out.add(name + ": " + entity.m_6095_() + " #" + entity.m_19879_());
        out.add("  server: " + state(entity) + (entity instanceof Player p ? ", form " + form(MorphManager.getType(p))
                + (p.isPossessedByWatcher() ? ", possessed by a watcher" : "") : "")
                + (entity instanceof Mob mob && mob.m_5448_() != null ? ", targets #" + mob.m_5448_().m_19879_() : "")
                + possessor(entity));
        Entity seen = client.f_91073_ == null ? null : client.f_91073_.m_6815_(entity.m_19879_());
        out.add("  client: " + (seen == null ? "not seen"
                : state(seen) + (seen instanceof Player ? ", form " + form(ClientMorphData.getType(seen.m_20148_())) : "")
                + possessor(seen)));
    }

    /** The licowitch a candy mob answers to, by id and type as its level has it. */
    private static String possessor(Entity entity) {
        if (!(entity instanceof PossessedByLicowitch possessed) || possessed.getPossessedByLicowitchId() == -1) {
            return "";
        }
        Entity witch = entity.m_9236_().m_6815_(possessed.getPossessedByLicowitchId());
        return ", possessed by #" + possessed.getPossessedByLicowitchId() + (witch == null ? "" : " " + witch.m_6095_());
    }

    private static String sounds(List<SoundInstance> sounds) {
        return sounds.isEmpty() ? "none" : String.join("; ", sounds.stream().map(sound -> sound.m_7904_()
                + (sound.m_7796_() ? " at the listener" : " at " + pos(new Vec3(sound.m_7772_(), sound.m_7780_(), sound.m_7778_())))
                + (sound.m_7775_() ? ", looping" : "")
                + String.format(Locale.ROOT, ", volume %.2f, pitch %.2f", sound.m_7769_(), sound.m_7783_())).toList());
    }

    private static String state(Entity entity) {
        String health = entity instanceof LivingEntity living
                ? String.format(Locale.ROOT, ", health %.1f/%.1f", living.m_21223_(), living.m_21233_()) : "";
        return "at " + pos(entity.m_20182_()) + health + String.format(Locale.ROOT, ", size %.2fx%.2f",
                entity.m_20205_(), entity.m_20206_()) + (entity.m_213877_() ? ", removed" : "")
                + (entity instanceof Player p && p.m_150110_().f_35935_ ? ", flying"
                        : entity instanceof Player p && p.m_150110_().f_35936_ ? ", may fly" : "")
                + (entity.f_19794_ ? ", no clip" : "")
                + (entity.m_20202_() != null ? ", riding #" + entity.m_20202_().m_19879_() : "")
                + (entity instanceof LivingEntity living && living.m_6117_() ? ", using " + held(living) : "");
    }

    /** The item in the hand a living entity uses, with its tag. */
    private static String held(LivingEntity living) {
        ItemStack stack = living.m_21120_(living.m_7655_());
        return stack.m_41720_() + (stack.m_41783_() == null ? "" : " " + stack.m_41783_());
    }

    private static String form(MorphType type) {
        return type == null ? "none" : type.id;
    }

    private String describe(HitResult hit) {
        if (hit instanceof EntityHitResult entityHit) {
            Entity entity = entityHit.m_82443_();
            String label = labels.entrySet().stream().filter(e -> e.getValue().m_19879_() == entity.m_19879_())
                    .map(Map.Entry::getKey).findFirst().orElse(entity.m_6302_());
            return label + " (#" + entity.m_19879_() + ")";
        }
        if (hit instanceof BlockHitResult blockHit && hit.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos pos = blockHit.m_82425_();
            return "block " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_();
        }
        return "nothing";
    }

    /** The chat lines the client player got since the last action (from the server and from its client). */
    private void messages(List<String> out) {
        LocalPlayer local = client.f_91074_;
        ServerPlayer player = local == null ? null : server.m_6846_().m_11259_(local.m_20148_());
        if (player != null) {
            List<Component> got = player.messages();
            for (; serverMessagesSeen < got.size(); serverMessagesSeen++) {
                out.add("[chat] " + got.get(serverMessagesSeen).getString());
            }
            List<Component> shown = local.messages();
            for (; clientMessagesSeen < shown.size(); clientMessagesSeen++) {
                out.add("[client] " + shown.get(clientMessagesSeen).getString());
            }
        }
    }

    private static String pos(Vec3 v) {
        return String.format(Locale.ROOT, "%.2f %.2f %.2f", v.f_82479_, v.f_82480_, v.f_82481_);
    }

    // ---- lookups -------------------------------------------------------------------------

    /** A player by name, a spawned entity by label, any entity by its id, or the first of a type id (server side). */
    public Entity target(String name) {
        ServerPlayer player = server.m_6846_().m_11259_(offlineId(name));
        if (player != null) {
            return player;
        }
        if (labels.containsKey(name)) {
            return labels.get(name);
        }
        Entity entity = name.matches("#?\\d+") ? level.m_6815_(Integer.parseInt(name.replace("#", ""))) : null;
        if (name.contains(":")) {
            // A type id: the first entity of that type the level holds.
            entity = level.allEntities().stream().filter(e -> e.m_6095_().toString().equals(name)).findFirst().orElse(null);
        }
        if (entity == null) {
            throw new IllegalArgumentException("no player, label, entity id or entity of type " + name);
        }
        return entity;
    }

    /** A player on the server by name. */
    public ServerPlayer player(String name) {
        ServerPlayer player = server.m_6846_().m_11259_(offlineId(name));
        if (player == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        return player;
    }

    /** The client's copy of an entity (the client's own player for its name), or null. */
    public Entity clientEntity(String name) {
        Entity entity = target(name);
        return client.f_91073_ == null ? null : client.f_91073_.m_6815_(entity.m_19879_());
    }

    private boolean isClientPlayer(Player player) {
        return client.f_91074_ != null && client.f_91074_.m_20148_().equals(player.m_20148_());
    }

    /** The UUID an offline server gives a name. */
    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static Double num(String text) {
        return Double.parseDouble(text);
    }

    public IEventBus modBus() {
        return modBus;
    }

    public Object mod() {
        return mod;
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerLevel level() {
        return level;
    }

    public Minecraft client() {
        return client;
    }

    public ClientLevel clientLevel() {
        return client.f_91073_;
    }

    public LocalPlayer clientPlayer() {
        return client.f_91074_;
    }

    public List<Pack> clientPacks() {
        return clientPacks;
    }

    // ---- loading -------------------------------------------------------------------------

    /** The mod id in META-INF/mods.toml. */
    private static String readModId() {
        try (InputStream in = Host.class.getResourceAsStream("/META-INF/mods.toml")) {
            Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!m.find()) {
                throw new IllegalStateException("mods.toml names no modId");
            }
            return m.group(1);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Finds the class annotated {@code @Mod(modId)} next to mods.toml, reading class files as Forge's scan does. */
    private static String findModClass(String modId) {
        try {
            URI toml = Host.class.getResource("/META-INF/mods.toml").toURI();
            Path root = toml.getScheme().equals("jar")
                    ? FileSystems.newFileSystem(toml, Map.of()).getPath("/")
                    : Path.of(toml).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    String found = modClassIn(Files.readAllBytes(file), modId);
                    if (found != null) {
                        return found;
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("could not scan the mod for @Mod", e);
        }
        throw new IllegalStateException("no class is annotated @Mod(\"" + modId + "\")");
    }

    private static String modClassIn(byte[] bytes, String modId) {
        String[] found = new String[1];
        ClassReader reader = new ClassReader(bytes);
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (!descriptor.equals("Lnet/minecraftforge/fml/common/Mod;")) {
                    return null;
                }
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        if (name.equals("value") && modId.equals(value)) {
                            found[0] = reader.getClassName().replace('/', '.');
                        }
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
        return found[0];
    }

    private static Object construct(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("could not construct " + className, e);
        }
    }

    /** Every registry Forge fires a RegisterEvent for. */
    private static List<IForgeRegistry<?>> registries() {
        List<IForgeRegistry<?>> list = new ArrayList<>();
        for (Field field : ForgeRegistries.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && IForgeRegistry.class.isAssignableFrom(field.getType())) {
                try {
                    list.add((IForgeRegistry<?>) field.get(null));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return list;
    }

    private static void init(Class<?> type) {
        try {
            Class.forName(type.getName(), true, type.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A player data file: NBT, gzipped as the game writes it or plain. */
    private static CompoundTag readNbt(Path file) {
        try (PushbackInputStream in = new PushbackInputStream(Files.newInputStream(file), 2)) {
            byte[] head = in.readNBytes(2);
            in.unread(head);
            boolean gzip = head.length == 2 && (head[0] & 0xFF) == 0x1F && (head[1] & 0xFF) == 0x8B;
            return NbtIo.read(new DataInputStream(gzip ? new GZIPInputStream(in) : in));
        } catch (IOException e) {
            throw new IllegalArgumentException("could not read " + file + ": " + e.getMessage(), e);
        }
    }

    /** Runs the actions in the file named by the first argument ({@code -} or none: standard input). */
    public static void main(String[] args) throws IOException {
        Host host = new Host().start();
        InputStream in = args.length == 0 || args[0].equals("-") ? System.in : Files.newInputStream(Path.of(args[0]));
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String result = host.run(line);
                if (!result.isEmpty()) {
                    System.out.println("> " + line.strip());
                    System.out.println(result);
                }
            }
        }
    }
}
