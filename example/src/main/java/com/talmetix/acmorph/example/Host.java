package com.talmetix.acmorph.example;

import com.github.alexmodguy.alexscaves.client.ClientProxy;
import com.github.alexmodguy.alexscaves.server.block.ACBlockRegistry;
import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.item.ACItemRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACKeybindRegistry;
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

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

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
        for (Class<?> loaded : List.of(EntityType.class, Items.class, Blocks.class,
                ACEntityRegistry.class, ACItemRegistry.class, ACBlockRegistry.class)) {
            init(loaded);
        }
        // The client exists while mods load; its options take the key mappings.
        client = new Minecraft();
        new RegisterKeyMappingsEvent(client.f_91066_).register(ACKeybindRegistry.KEY_SPECIAL_ABILITY);
        ClientProxy.registerParticles(client.f_91061_);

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
            case "spawn" -> spawn(a, out);
            case "key" -> key(a[1], a[2].equals("down"), out);
            case "attack" -> attack(a, out);
            case "use" -> use(a, out);
            case "chat" -> chat(String.join(" ", List.of(a).subList(1, a.length)), out);
            case "give" -> give(a, out);
            case "lightning" -> lightning(a, out);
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
                out.add("drew a frame");
            }
            case "print" -> print(a[1], out);
            default -> out.add("? unknown action: " + a[0]);
        }
    }

    /** One server tick, then one client tick. */
    public void tick() {
        server.tickServer(() -> true);
        client.m_91398_();
    }

    // ---- players -------------------------------------------------------------------------

    /** join NAME [op] [creative] [nbt FILE] [at X Y Z]: the first player is the client's. */
    private void join(String[] a, List<String> out) {
        String name = a[1];
        if (server.m_6846_().m_11259_(offlineId(name)) != null) {
            out.add("! " + name + " is already here");
            return;
        }
        ServerPlayer player = new ServerPlayer(server, level, offlineId(name), name);
        player.m_7678_(SPAWN.f_82479_, SPAWN.f_82480_, SPAWN.f_82481_, 0.0F, 0.0F);
        for (int i = 2; i < a.length; i++) {
            switch (a[i]) {
                case "op" -> player.setPermissionLevel(4);
                case "creative" -> player.setGameMode(true, false);
                case "nbt" -> player.m_20258_(readNbt(Path.of(a[++i])));
                case "at" -> player.m_6027_(num(a[++i]), num(a[++i]), num(a[++i]));
                default -> out.add("? unknown join option: " + a[i]);
            }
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

    private void leave(ServerPlayer player, List<String> out) {
        boolean own = isClientPlayer(player);
        if (own) {
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(client.f_91074_));
        }
        player.m_9230_();
        server.m_6846_().remove(player);
        if (own) {
            client.f_91074_ = null;
            client.f_91073_ = null;
            client.f_91077_ = null;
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

    /** give PLAYER ITEM [COUNT], as the give command does. */
    private void give(String[] a, List<String> out) {
        ServerPlayer player = player(a[1]);
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(a[2]));
        if (item == null) {
            out.add("! no item " + a[2]);
            return;
        }
        int count = a.length > 3 ? Integer.parseInt(a[3]) : 1;
        ItemStack stack = new ItemStack(item, count);
        player.m_150109_().m_36054_(stack);
        if (!stack.m_41619_()) {
            player.m_36176_(stack, false);
        }
        out.add("gave " + count + " " + a[2] + " to " + player.m_6302_());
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

    /** attack [TARGET]: a left click with the crosshair on the target (the player turns to it). */
    private void attack(String[] a, List<String> out) {
        if (a.length > 1) {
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

    // ---- printing ------------------------------------------------------------------------

    /** print TARGET | print client */
    private void print(String name, List<String> out) {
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
            return;
        }
        Entity entity = target(name);
        out.add(name + ": " + entity.m_6095_() + " #" + entity.m_19879_());
        out.add("  server: " + state(entity) + (entity instanceof Player p ? ", form " + form(MorphManager.getType(p)) : ""));
        Entity seen = client.f_91073_ == null ? null : client.f_91073_.m_6815_(entity.m_19879_());
        out.add("  client: " + (seen == null ? "not seen"
                : state(seen) + (seen instanceof Player ? ", form " + form(ClientMorphData.getType(seen.m_20148_())) : "")));
    }

    private static String state(Entity entity) {
        String health = entity instanceof LivingEntity living
                ? String.format(Locale.ROOT, ", health %.1f/%.1f", living.m_21223_(), living.m_21233_()) : "";
        return "at " + pos(entity.m_20182_()) + health + String.format(Locale.ROOT, ", size %.2fx%.2f",
                entity.m_20205_(), entity.m_20206_()) + (entity.m_213877_() ? ", removed" : "");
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

    /** A player by name, a spawned entity by label, or any entity by its id (server side). */
    public Entity target(String name) {
        ServerPlayer player = server.m_6846_().m_11259_(offlineId(name));
        if (player != null) {
            return player;
        }
        if (labels.containsKey(name)) {
            return labels.get(name);
        }
        Entity entity = name.matches("#?\\d+") ? level.m_6815_(Integer.parseInt(name.replace("#", ""))) : null;
        if (entity == null) {
            throw new IllegalArgumentException("no player, label or entity id " + name);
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
