// Stand-in for the game's Level (not available here): only what this project calls.
package net.minecraft.world.level;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.VanillaGameEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * A world: entities by id, block states by position (air where unset), block entities, time,
 * difficulty, game rules and a seeded random. There is no lighting engine: block light falls off
 * by one per block (Manhattan distance) from each light-giving block, sky light is full where no
 * block stands above. Sounds, particles and level events are kept as a record of the last ones.
 */
public class Level implements LevelReader {
    private static final int MIN_BUILD_HEIGHT = -64;
    private static final int MAX_BUILD_HEIGHT = 320;
    private static final int RECORD_LIMIT = 512;

    /** random */
    public final RandomSource f_46441_;
    /** isClientSide */
    public final boolean f_46443_;

    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<BlockPos, Integer> lightSources = new HashMap<>();
    private final GameRules gameRules = new GameRules();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final DamageSources damageSources = new DamageSources();
    private final Scoreboard scoreboard = new Scoreboard();
    private Difficulty difficulty = Difficulty.NORMAL;
    protected long gameTime;
    protected long dayTime;

    private final Deque<SoundRecord> sounds = new ArrayDeque<>();
    private final Deque<ParticleRecord> particles = new ArrayDeque<>();
    private final Deque<LevelEventRecord> levelEvents = new ArrayDeque<>();

    protected Level(boolean isClientSide, long seed) {
        this.f_46443_ = isClientSide;
        this.f_46441_ = RandomSource.m_216335_(seed);
    }

    protected Level(boolean isClientSide) {
        this(isClientSide, new java.util.Random().nextLong());
    }

    // ---- basics ----

    /** isClientSide */
    public boolean m_5776_() {
        return f_46443_;
    }

    /** getServer: null on the client side */
    public MinecraftServer m_7654_() {
        return null;
    }

    /** getGameTime */
    public long m_46467_() {
        return gameTime;
    }

    /** getDayTime */
    public long m_46468_() {
        return dayTime;
    }

    /** getGameRules */
    public GameRules m_46469_() {
        return gameRules;
    }

    /** getDifficulty */
    public Difficulty m_46791_() {
        return difficulty;
    }

    /** getCurrentDifficultyAt */
    public DifficultyInstance m_6436_(BlockPos pos) {
        return new DifficultyInstance(difficulty);
    }

    /** registryAccess */
    public RegistryAccess m_9598_() {
        return registryAccess;
    }

    /** damageSources */
    public DamageSources m_269111_() {
        return damageSources;
    }

    /** getScoreboard */
    public Scoreboard m_6188_() {
        return scoreboard;
    }

    @Override
    public int m_141937_() {
        return MIN_BUILD_HEIGHT;
    }

    @Override
    public int m_151558_() {
        return MAX_BUILD_HEIGHT;
    }

    // ---- entities ----

    /**
     * addFreshEntity: adds the entity under its id; false if it is removed, the id is taken or a
     * listener of Forge's EntityJoinLevelEvent (posted when it is not here yet) turns it away.
     */
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_()) {
            return false;
        }
        if (m_6815_(entity.m_19879_()) != entity
                && MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        synchronized (entities) {
            Entity present = entities.get(entity.m_19879_());
            if (present != null && present != entity && !present.m_213877_()) {
                return false;
            }
            entities.put(entity.m_19879_(), entity);
        }
        if (entity.m_9236_() != this) {
            entity.setLevel(this);
        }
        return true;
    }

    /** Stand-in for the game's gameEvent at a block: posts Forge's VanillaGameEvent at its centre. */
    public void gameEvent(GameEvent event, BlockPos pos) {
        MinecraftForge.EVENT_BUS.post(new VanillaGameEvent(this, event, Vec3.m_82512_(pos)));
    }

    /** getEntity(id): null when absent or removed */
    public Entity m_6815_(int id) {
        Entity entity;
        synchronized (entities) {
            entity = entities.get(id);
        }
        return entity == null || entity.m_213877_() ? null : entity;
    }

    /** Stand-in: every entity present and not removed, in the order they were added. */
    public List<Entity> allEntities() {
        List<Entity> list = new ArrayList<>();
        synchronized (entities) {
            for (Entity entity : entities.values()) {
                if (!entity.m_213877_()) {
                    list.add(entity);
                }
            }
        }
        return list;
    }

    /** Stand-in: every block that is not air, by position (a copy). */
    public Map<BlockPos, BlockState> allBlocks() {
        synchronized (blocks) {
            return new LinkedHashMap<>(blocks);
        }
    }

    /** Drops removed entities from the store. */
    protected void dropRemovedEntities() {
        synchronized (entities) {
            entities.values().removeIf(Entity::m_213877_);
        }
    }

    /**
     * Ticks each entity that is not removed and not riding another entity; riders are ticked after
     * their vehicle. Removed entities are dropped afterwards.
     */
    protected void tickEntities() {
        for (Entity entity : allEntities()) {
            if (entity.m_213877_() || entity.m_20159_()) {
                continue;
            }
            tickWithPassengers(entity);
        }
        dropRemovedEntities();
    }

    private void tickWithPassengers(Entity entity) {
        entity.m_8119_();
        for (Entity passenger : new ArrayList<>(entity.m_20197_())) {
            if (!passenger.m_213877_() && passenger.m_20202_() == entity) {
                tickWithPassengers(passenger);
            }
        }
    }

    /** players */
    public List<? extends Player> m_6907_() {
        List<Player> list = new ArrayList<>();
        for (Entity entity : allEntities()) {
            if (entity instanceof Player) {
                list.add((Player) entity);
            }
        }
        return list;
    }

    /** getPlayerByUUID */
    public Player m_46003_(UUID uuid) {
        for (Player player : m_6907_()) {
            if (player.m_20148_().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    /** getEntitiesOfClass: entities of the class whose box meets the box, spectators left out */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, entity -> !entity.m_5833_());
    }

    /** getEntitiesOfClass: entities of the class whose box meets the box and that pass the test */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> test) {
        List<T> list = new ArrayList<>();
        for (Entity entity : allEntities()) {
            if (type.isInstance(entity) && entity.m_20191_().m_82381_(box)) {
                T cast = type.cast(entity);
                if (test.test(cast)) {
                    list.add(cast);
                }
            }
        }
        return list;
    }

    /** getEntities: entities other than except whose box meets the box and that pass the test */
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> test) {
        List<Entity> list = new ArrayList<>();
        for (Entity entity : allEntities()) {
            if (entity != except && entity.m_20191_().m_82381_(box) && test.test(entity)) {
                list.add(entity);
            }
        }
        return list;
    }

    /** getEntities: entities other than except whose box meets the box, spectators left out */
    public List<Entity> m_45933_(Entity except, AABB box) {
        return m_6249_(except, box, entity -> !entity.m_5833_());
    }

    // ---- blocks ----

    private static boolean outsideWorld(BlockPos pos) {
        return pos.m_123341_() < -30000000 || pos.m_123341_() >= 30000000
                || pos.m_123343_() < -30000000 || pos.m_123343_() >= 30000000;
    }

    private boolean outsideBuildHeight(BlockPos pos) {
        return pos.m_123342_() < MIN_BUILD_HEIGHT || pos.m_123342_() >= MAX_BUILD_HEIGHT;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state;
        synchronized (blocks) {
            state = blocks.get(pos);
        }
        return state != null ? state : Blocks.f_50016_.m_49966_();
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        synchronized (blocks) {
            return blockEntities.get(pos);
        }
    }

    /** removeBlockEntity */
    public void m_46747_(BlockPos pos) {
        synchronized (blocks) {
            blockEntities.remove(pos);
        }
    }

    /** isLoaded: every position inside the world is loaded here */
    public boolean m_46749_(BlockPos pos) {
        return !outsideWorld(pos) && !outsideBuildHeight(pos);
    }

    /** isEmptyBlock */
    public boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).m_60795_();
    }

    /**
     * setBlock: stores the state; false when outside the build height or nothing changes. A block
     * entity is dropped when the block changes, and a block that keeps one (EntityBlock) gets a new
     * one. Neighbour updates are not modelled (flags unused).
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (outsideWorld(pos) || outsideBuildHeight(pos)) {
            return false;
        }
        BlockPos key = pos.m_7949_();
        synchronized (blocks) {
            BlockState old = blocks.get(key);
            if (old == null) {
                old = Blocks.f_50016_.m_49966_();
            }
            if (old.equals(state)) {
                return false;
            }
            if (state.m_60795_()) {
                blocks.remove(key);
            } else {
                blocks.put(key, state);
            }
            if (old.m_60734_() != state.m_60734_()) {
                blockEntities.remove(key);
                if (state.m_60734_() instanceof EntityBlock entityBlock) {
                    blockEntities.put(key, entityBlock.newBlockEntity(key, state));
                }
            }
            int light = state.m_60734_().lightEmission();
            if (light > 0) {
                lightSources.put(key, light);
            } else {
                lightSources.remove(key);
            }
        }
        return true;
    }

    /** setBlockAndUpdate */
    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    /** destroyBlock */
    public boolean m_46961_(BlockPos pos, boolean dropBlock) {
        return m_46953_(pos, dropBlock, null);
    }

    /**
     * destroyBlock: replaces the block with air (a fluid block keeps its fluid) and records level
     * event 2001. Drops are not made here (there are no loot tables in the stand-in).
     */
    public boolean m_46953_(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) {
            return false;
        }
        m_46796_(2001, pos, 0);
        BlockState after = state.m_278721_() ? state : Blocks.f_50016_.m_49966_();
        return m_7731_(pos, after, 3);
    }

    /** addDestroyBlockEffect: particles only, nothing to keep */
    public void m_142052_(BlockPos pos, BlockState state) {
    }

    // ---- rays and collisions ----

    /**
     * clip: walks the blocks along the ray and stops at the first one whose shape (collision shape
     * or outline, as the context asks) is not empty; the shapes are full cubes. Fluids never stop
     * the ray.
     */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.from();
        Vec3 to = context.to();
        double dx = to.f_82479_ - from.f_82479_;
        double dy = to.f_82480_ - from.f_82480_;
        double dz = to.f_82481_ - from.f_82481_;
        int x = Mth.m_14107_(from.f_82479_);
        int y = Mth.m_14107_(from.f_82480_);
        int z = Mth.m_14107_(from.f_82481_);
        if (stopsRay(context, new BlockPos(x, y, z))) {
            return new BlockHitResult(from, nearest(-dx, -dy, -dz), new BlockPos(x, y, z), true);
        }
        int stepX = (int) Math.signum(dx);
        int stepY = (int) Math.signum(dy);
        int stepZ = (int) Math.signum(dz);
        double deltaX = stepX == 0 ? Double.MAX_VALUE : 1.0D / Math.abs(dx);
        double deltaY = stepY == 0 ? Double.MAX_VALUE : 1.0D / Math.abs(dy);
        double deltaZ = stepZ == 0 ? Double.MAX_VALUE : 1.0D / Math.abs(dz);
        double maxX = stepX == 0 ? Double.MAX_VALUE : deltaX * (stepX > 0 ? 1.0D - frac(from.f_82479_) : frac(from.f_82479_));
        double maxY = stepY == 0 ? Double.MAX_VALUE : deltaY * (stepY > 0 ? 1.0D - frac(from.f_82480_) : frac(from.f_82480_));
        double maxZ = stepZ == 0 ? Double.MAX_VALUE : deltaZ * (stepZ > 0 ? 1.0D - frac(from.f_82481_) : frac(from.f_82481_));
        while (true) {
            double t;
            Direction face;
            if (maxX <= maxY && maxX <= maxZ) {
                t = maxX;
                x += stepX;
                maxX += deltaX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (maxY <= maxZ) {
                t = maxY;
                y += stepY;
                maxY += deltaY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = maxZ;
                z += stepZ;
                maxZ += deltaZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
            if (t > 1.0D) {
                break;
            }
            BlockPos pos = new BlockPos(x, y, z);
            if (stopsRay(context, pos)) {
                return new BlockHitResult(new Vec3(from.f_82479_ + dx * t, from.f_82480_ + dy * t, from.f_82481_ + dz * t),
                        face, pos, false);
            }
        }
        return BlockHitResult.m_82426_(to, nearest(-dx, -dy, -dz), BlockPos.m_274446_(to));
    }

    private boolean stopsRay(ClipContext context, BlockPos pos) {
        BlockState state = m_8055_(pos);
        VoxelShape shape = context.block() == ClipContext.Block.COLLIDER ? state.m_60812_(this, pos) : state.m_60808_(this, pos);
        return !shape.m_83281_();
    }

    private static double frac(double v) {
        return v - Math.floor(v);
    }

    /** The direction closest to a vector (north for a zero vector). */
    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x);
        double ay = Math.abs(y);
        double az = Math.abs(z);
        if (ax == 0.0D && ay == 0.0D && az == 0.0D) {
            return Direction.NORTH;
        }
        if (ax >= ay && ax >= az) {
            return x > 0.0D ? Direction.EAST : Direction.WEST;
        }
        if (ay >= az) {
            return y > 0.0D ? Direction.UP : Direction.DOWN;
        }
        return z > 0.0D ? Direction.SOUTH : Direction.NORTH;
    }

    /**
     * getBlockCollisions: the collision shape of each block that overlaps the box (with volume),
     * moved to world coordinates.
     */
    public Iterable<VoxelShape> m_186434_(Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        for (BlockPos pos : BlockPos.m_121976_(Mth.m_14107_(box.f_82288_), Mth.m_14107_(box.f_82289_), Mth.m_14107_(box.f_82290_),
                Mth.m_14107_(box.f_82291_), Mth.m_14107_(box.f_82292_), Mth.m_14107_(box.f_82293_))) {
            BlockState state = m_8055_(pos);
            if (state.m_60795_()) {
                continue;
            }
            VoxelShape shape = entity == null ? state.m_60812_(this, pos) : state.m_60734_().collisionShapeFor(state, this, pos, entity);
            if (shape.m_83281_()) {
                continue;
            }
            VoxelShape moved = shape.m_83216_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            for (AABB part : moved.m_83299_()) {
                if (part.m_82381_(box)) {
                    shapes.add(moved);
                    break;
                }
            }
        }
        return shapes;
    }

    /** noCollision: no block's collision shape overlaps the box */
    public boolean m_45756_(Entity entity, AABB box) {
        return !m_186434_(entity, box).iterator().hasNext();
    }

    // ---- light ----

    /** getBrightness: sky light 15 under open sky (else 0); block light from the nearby light sources */
    public int m_45517_(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) {
            return m_45527_(pos) ? 15 : 0;
        }
        int best = 0;
        synchronized (blocks) {
            for (Map.Entry<BlockPos, Integer> source : lightSources.entrySet()) {
                best = Math.max(best, source.getValue() - source.getKey().m_123333_(pos));
            }
        }
        return best;
    }

    /** canSeeSky: no block above the position */
    public boolean m_45527_(BlockPos pos) {
        for (int y = Math.max(pos.m_123342_() + 1, MIN_BUILD_HEIGHT); y < MAX_BUILD_HEIGHT; y++) {
            if (!m_8055_(new BlockPos(pos.m_123341_(), y, pos.m_123343_())).m_60795_()) {
                return false;
            }
        }
        return true;
    }

    /** getMaxLocalRawBrightness: the brighter of block light and sky light (darkened at night) */
    public int m_46803_(BlockPos pos) {
        int sky = m_45517_(LightLayer.SKY, pos) - skyDarken();
        return Math.max(Math.max(sky, 0), m_45517_(LightLayer.BLOCK, pos));
    }

    /** 0 at noon, 11 at midnight, following the sun over the day (24000 ticks, 0 = sunrise). */
    private int skyDarken() {
        double sun = Math.sin(2.0D * Math.PI * (dayTime % 24000L) / 24000.0D);
        double brightness = Mth.m_14008_(0.5D + 2.0D * sun, 0.0D, 1.0D);
        return (int) Math.round((1.0D - brightness) * 11.0D);
    }

    // ---- sounds, particles, events (kept as a record) ----

    private static <T> void keep(Deque<T> deque, T item) {
        synchronized (deque) {
            deque.addLast(item);
            while (deque.size() > RECORD_LIMIT) {
                deque.removeFirst();
            }
        }
    }

    private static <T> List<T> copy(Deque<T> deque) {
        synchronized (deque) {
            return Collections.unmodifiableList(new ArrayList<>(deque));
        }
    }

    /** playSound at a point; except is the player who hears it locally instead */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        keep(sounds, new SoundRecord(except, x, y, z, sound, source, volume, pitch));
    }

    /** playSound at a block's center */
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, sound, source, volume, pitch);
    }

    /** playSound at an entity */
    public void m_6269_(Player except, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), sound, source, volume, pitch);
    }

    /** playLocalSound: heard only on this side */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        keep(sounds, new SoundRecord(null, x, y, z, sound, source, volume, pitch));
    }

    /** addParticle */
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        keep(particles, new ParticleRecord(particle, x, y, z, dx, dy, dz, 1));
    }

    /** addParticle, forced past the distance limit */
    public void m_6493_(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {
        m_7106_(particle, x, y, z, dx, dy, dz);
    }

    /** addAlwaysVisibleParticle */
    public void m_6485_(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {
        m_7106_(particle, x, y, z, dx, dy, dz);
    }

    /** Keeps a particle batch (ServerLevel.sendParticles uses it). */
    protected void keepParticles(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz, int count) {
        keep(particles, new ParticleRecord(particle, x, y, z, dx, dy, dz, count));
    }

    /** levelEvent (sounds and effects by number) */
    public void m_5898_(Player except, int type, BlockPos pos, int data) {
        keep(levelEvents, new LevelEventRecord(type, pos.m_7949_(), data));
    }

    /** levelEvent */
    public void m_46796_(int type, BlockPos pos, int data) {
        m_5898_(null, type, pos, data);
    }

    /** Stand-in: the last sounds played (oldest first). */
    public List<SoundRecord> recentSounds() {
        return copy(sounds);
    }

    /** Stand-in: the last level events (oldest first). */
    public List<LevelEventRecord> recentLevelEvents() {
        return copy(levelEvents);
    }

    /** A played sound. */
    public record SoundRecord(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                              float volume, float pitch) {
    }

    /** Added particles (count of them at once). */
    public record ParticleRecord(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz,
                                 int count) {
    }

    /** A level event. */
    public record LevelEventRecord(int type, BlockPos pos, int data) {
    }
}
