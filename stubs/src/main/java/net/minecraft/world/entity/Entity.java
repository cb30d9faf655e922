// Stand-in for the game's Entity (not available here): only what this project calls.
package net.minecraft.world.entity;

import com.github.alexthe666.citadel.server.entity.collision.ICustomCollisions;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.scores.Team;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.fluids.FluidType;

/**
 * Plain entity: position, old position, motion, rotation, size, box, flags, tick count,
 * passengers and persistent data. The mixins reach their targets here by SRG name, through the
 * refmap.
 */
public class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource f_19796_ = RandomSource.m_216327_();

    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    private float eyeHeight;
    private Pose pose = Pose.STANDING;
    private boolean onGround;

    /** xo, yo, zo: position at the start of the tick. */
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    /** xOld, yOld, zOld. */
    public double f_19790_;
    public double f_19791_;
    public double f_19792_;
    /** yRotO, xRotO. */
    public float f_19859_;
    public float f_19860_;
    /** horizontalCollision, verticalCollision, verticalCollisionBelow. */
    public boolean f_19862_;
    public boolean f_19863_;
    public boolean f_201939_;
    /** hurtMarked */
    public boolean f_19864_;
    /** hasImpulse */
    public boolean f_19812_;
    /** noPhysics */
    public boolean f_19794_;
    /** blocksBuilding */
    public boolean f_19850_;
    /** tickCount */
    public int f_19797_;
    /** invulnerableTime */
    public int f_19802_;
    /** fallDistance */
    public float f_19789_;
    /** entityData */
    protected final SynchedEntityData f_19804_;

    /** firstTick */
    private boolean f_19803_ = true;
    /** passengers */
    private ImmutableList<Entity> f_19823_ = ImmutableList.of();
    private Entity vehicle;
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private final Set<String> tags = new HashSet<>();

    private boolean noGravity;
    private boolean silent;
    private boolean invulnerable;
    private boolean invisible;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private boolean swimming;
    private int remainingFireTicks = -1;
    private int airSupply = 300;
    protected boolean wasTouchingWater;
    protected boolean wasEyeInWater;
    protected boolean inLava;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.dimensions = this.m_6972_(Pose.STANDING);
        this.eyeHeight = this.standingEyeHeight(Pose.STANDING, this.dimensions);
        this.m_6034_(0.0, 0.0, 0.0);
    }

    // ---- identity -------------------------------------------------------------------------

    /** level */
    public Level m_9236_() {
        return this.level;
    }

    /** Stand-in only: moves the entity to another level (players joining, dimension change). */
    public void setLevel(Level level) {
        this.level = level;
    }

    /** getId */
    public int m_19879_() {
        return this.id;
    }

    /** setId */
    public void m_20234_(int id) {
        this.id = id;
    }

    /** setUUID */
    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    /** getUUID */
    public UUID m_20148_() {
        return this.uuid;
    }

    /** getType */
    public EntityType<?> m_6095_() {
        return this.type;
    }

    /** getRandom */
    public RandomSource m_217043_() {
        return this.f_19796_;
    }

    /** getEntityData */
    public SynchedEntityData m_20088_() {
        return this.f_19804_;
    }

    /** defineSynchedData: subclasses define their synced values here. */
    protected void m_8097_() {
    }

    /** onSyncedDataUpdated */
    public void m_7350_(EntityDataAccessor<?> accessor) {
    }

    /** getTags */
    public Set<String> m_19880_() {
        return this.tags;
    }

    /** addTag */
    public boolean m_20049_(String tag) {
        return this.tags.add(tag);
    }

    /** Forge: data kept on the entity across saves. */
    public CompoundTag getPersistentData() {
        if (this.persistentData == null) {
            this.persistentData = new CompoundTag();
        }
        return this.persistentData;
    }

    /** getServer */
    public MinecraftServer m_20194_() {
        return this.level instanceof ServerLevel serverLevel ? serverLevel.m_7654_() : null;
    }

    /** damageSources */
    public DamageSources m_269291_() {
        return this.level.m_269111_();
    }

    // ---- position and motion --------------------------------------------------------------

    /** getX */
    public double m_20185_() {
        return this.position.f_82479_;
    }

    /** getY */
    public double m_20186_() {
        return this.position.f_82480_;
    }

    /** getZ */
    public double m_20189_() {
        return this.position.f_82481_;
    }

    /** getY(scale): the height at the given fraction of the box. */
    public double m_20227_(double scale) {
        return this.position.f_82480_ + this.m_20206_() * scale;
    }

    /** getRandomX */
    public double m_20208_(double scale) {
        return this.m_20185_() + this.m_20205_() * (2.0 * this.f_19796_.m_188500_() - 1.0) * scale;
    }

    /** getRandomY */
    public double m_20187_() {
        return this.m_20227_(this.f_19796_.m_188500_());
    }

    /** getRandomZ */
    public double m_20262_(double scale) {
        return this.m_20189_() + this.m_20205_() * (2.0 * this.f_19796_.m_188500_() - 1.0) * scale;
    }

    /** position */
    public Vec3 m_20182_() {
        return this.position;
    }

    /** blockPosition */
    public BlockPos m_20183_() {
        return BlockPos.m_274446_(this.position);
    }

    /** getBlockX */
    public int m_146903_() {
        return Mth.m_14107_(this.position.f_82479_);
    }

    /** getBlockY */
    public int m_146904_() {
        return Mth.m_14107_(this.position.f_82480_);
    }

    /** getBlockZ */
    public int m_146907_() {
        return Mth.m_14107_(this.position.f_82481_);
    }

    /** setPos: also moves the box. */
    public void m_6034_(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.bb = this.makeBoundingBox();
    }

    /** setPos(Vec3) */
    public void m_146884_(Vec3 pos) {
        this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    /** moveTo(Vec3): sets position and old position. */
    public void m_20219_(Vec3 pos) {
        this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        this.m_146867_();
    }

    /** moveTo(x, y, z): sets position and old position. */
    public void m_6027_(double x, double y, double z) {
        this.m_6034_(x, y, z);
        this.m_146867_();
    }

    /** moveTo(x, y, z, yRot, xRot) */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        this.m_146922_(yRot);
        this.m_146926_(xRot);
        this.m_6034_(x, y, z);
        this.m_146867_();
    }

    /** teleportTo */
    public void m_6021_(double x, double y, double z) {
        this.m_20219_(new Vec3(x, y, z));
    }

    /** lerpTo: the stand-in applies the target at once. */
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        this.m_6034_(x, y, z);
        this.m_146922_(yRot);
        this.m_146926_(xRot);
    }

    /** copyPosition */
    public void m_20359_(Entity other) {
        this.m_7678_(other.m_20185_(), other.m_20186_(), other.m_20189_(), other.m_146908_(), other.m_146909_());
    }

    /** setOldPosAndRot */
    public void m_146867_() {
        this.f_19854_ = this.f_19790_ = this.m_20185_();
        this.f_19855_ = this.f_19791_ = this.m_20186_();
        this.f_19856_ = this.f_19792_ = this.m_20189_();
        this.f_19859_ = this.yRot;
        this.f_19860_ = this.xRot;
    }

    /** getPosition(partialTicks): between the old and the current position. */
    public Vec3 m_20318_(float partialTicks) {
        return new Vec3(Mth.m_14139_(partialTicks, this.f_19854_, this.m_20185_()),
                Mth.m_14139_(partialTicks, this.f_19855_, this.m_20186_()),
                Mth.m_14139_(partialTicks, this.f_19856_, this.m_20189_()));
    }

    /** getDeltaMovement */
    public Vec3 m_20184_() {
        return this.deltaMovement;
    }

    /** setDeltaMovement */
    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    /** setDeltaMovement(x, y, z) */
    public void m_20334_(double x, double y, double z) {
        this.deltaMovement = new Vec3(x, y, z);
    }

    /** push */
    public void m_5997_(double x, double y, double z) {
        this.deltaMovement = this.deltaMovement.m_82520_(x, y, z);
        this.f_19812_ = true;
    }

    /**
     * push(Entity): this entity and one whose box meets its own push each other apart, each by 0.05
     * a tick along the level line between them (none for two riding the same vehicle, with one of
     * them without physics (noPhysics), or standing at one point).
     */
    public void push(Entity other) {
        double dx = other.m_20185_() - this.m_20185_();
        double dz = other.m_20189_() - this.m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (this.m_20365_(other) || this.f_19794_ || other.f_19794_ || distance < 0.01) {
            return;
        }
        this.pushedBy(-dx / distance * 0.05, -dz / distance * 0.05);
        other.pushedBy(dx / distance * 0.05, dz / distance * 0.05);
    }

    /**
     * Stand-in: a push moves a pushable entity (isPushable) where it is moved, on the server (a
     * client moves only its own player).
     */
    protected void pushedBy(double x, double z) {
        if (this.m_6094_() && !this.level.m_5776_()) {
            this.m_5997_(x, 0.0, z);
        }
    }

    /** distanceTo */
    public float m_20270_(Entity other) {
        return (float) Math.sqrt(this.m_20280_(other));
    }

    /** distanceToSqr(Entity) */
    public double m_20280_(Entity other) {
        return this.m_20275_(other.m_20185_(), other.m_20186_(), other.m_20189_());
    }

    /** distanceToSqr(Vec3) */
    public double m_20238_(Vec3 pos) {
        return this.m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    /** distanceToSqr(x, y, z) */
    public double m_20275_(double x, double y, double z) {
        double dx = this.m_20185_() - x;
        double dy = this.m_20186_() - y;
        double dz = this.m_20189_() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- rotation and look ----------------------------------------------------------------

    /** getYRot */
    public float m_146908_() {
        return this.yRot;
    }

    /** setYRot */
    public void m_146922_(float yRot) {
        if (Float.isFinite(yRot)) {
            this.yRot = yRot;
        }
    }

    /** getXRot */
    public float m_146909_() {
        return this.xRot;
    }

    /** setXRot */
    public void m_146926_(float xRot) {
        if (Float.isFinite(xRot)) {
            this.xRot = xRot;
        }
    }

    /** getYHeadRot: an entity without a head turns as a whole. */
    public float m_6080_() {
        return 0.0F;
    }

    /** setYHeadRot */
    public void m_5616_(float yHeadRot) {
    }

    /** setYBodyRot */
    public void m_5618_(float yBodyRot) {
    }

    /** turn: mouse look, 0.15 degrees per unit. */
    public void m_19884_(double yRot, double xRot) {
        float dx = (float) xRot * 0.15F;
        float dy = (float) yRot * 0.15F;
        this.m_146926_(this.m_146909_() + dx);
        this.m_146922_(this.m_146908_() + dy);
        this.m_146926_(Mth.m_14036_(this.m_146909_(), -90.0F, 90.0F));
        this.f_19860_ += dx;
        this.f_19859_ += dy;
        this.f_19860_ = Mth.m_14036_(this.f_19860_, -90.0F, 90.0F);
        if (this.vehicle != null) {
            this.vehicle.m_7340_(this);
        }
    }

    /** getLookAngle */
    public Vec3 m_20154_() {
        return this.m_20252_(1.0F);
    }

    /** getViewVector */
    public Vec3 m_20252_(float partialTicks) {
        float pitch = partialTicks == 1.0F ? this.m_146909_() : Mth.m_14179_(partialTicks, this.f_19860_, this.m_146909_());
        float yaw = partialTicks == 1.0F ? this.m_146908_() : Mth.m_14179_(partialTicks, this.f_19859_, this.m_146908_());
        return calculateViewVector(pitch, yaw);
    }

    private static Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * ((float) Math.PI / 180F);
        float yaw = -yRot * ((float) Math.PI / 180F);
        float cosYaw = Mth.m_14089_(yaw);
        float sinYaw = Mth.m_14031_(yaw);
        float cosPitch = Mth.m_14089_(pitch);
        float sinPitch = Mth.m_14031_(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    /** lookAt: turns to face the point, from the eyes (or the feet). */
    public void m_7618_(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == EntityAnchorArgument.Anchor.EYES ? this.m_146892_() : this.m_20182_();
        double dx = target.f_82479_ - from.f_82479_;
        double dy = target.f_82480_ - from.f_82480_;
        double dz = target.f_82481_ - from.f_82481_;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        this.m_146926_(Mth.m_14177_((float) (-(Mth.m_14136_(dy, horizontal) * (180.0 / Math.PI)))));
        this.m_146922_(Mth.m_14177_((float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0F));
        this.m_5616_(this.m_146908_());
        this.f_19860_ = this.m_146909_();
        this.f_19859_ = this.m_146908_();
    }

    /** moveRelative: adds the input, turned by the yaw, to the motion. */
    public void m_19920_(float speed, Vec3 input) {
        double length = input.m_82556_();
        if (length < 1.0E-7) {
            return;
        }
        Vec3 scaled = (length > 1.0 ? input.m_82541_() : input).m_82490_(speed);
        float sin = Mth.m_14031_(this.m_146908_() * ((float) Math.PI / 180F));
        float cos = Mth.m_14089_(this.m_146908_() * ((float) Math.PI / 180F));
        this.m_20256_(this.m_20184_().m_82520_(scaled.f_82479_ * cos - scaled.f_82481_ * sin, scaled.f_82480_,
                scaled.f_82481_ * cos + scaled.f_82479_ * sin));
    }

    /** getDirection: the horizontal facing from the yaw. */
    public Direction m_6350_() {
        return Direction.m_122364_(this.m_146908_());
    }

    // ---- size, box and eyes ---------------------------------------------------------------

    /** getDimensions: from the type unless overridden. */
    public EntityDimensions m_6972_(Pose pose) {
        return this.type.m_20680_();
    }

    /** Eye height for a pose and size (the game's getStandingEyeHeight). */
    protected float standingEyeHeight(Pose pose, EntityDimensions dims) {
        return dims.f_20378_ * 0.85F;
    }

    /** refreshDimensions: Forge's EntityEvent.Size may set another size and eye height. */
    public void m_6210_() {
        EntityDimensions size = this.m_6972_(this.pose);
        EntityEvent.Size event = new EntityEvent.Size(this, size, this.standingEyeHeight(this.pose, size));
        MinecraftForge.EVENT_BUS.post(event);
        this.dimensions = event.getNewSize();
        this.eyeHeight = event.getNewEyeHeight();
        this.bb = this.makeBoundingBox();
    }

    /** getPose */
    public Pose m_20089_() {
        return this.pose;
    }

    /** setPose */
    public void m_20124_(Pose pose) {
        this.pose = pose;
        this.m_6210_();
    }

    /** getBbWidth */
    public float m_20205_() {
        return this.dimensions.f_20377_;
    }

    /** getBbHeight */
    public float m_20206_() {
        return this.dimensions.f_20378_;
    }

    protected AABB makeBoundingBox() {
        double half = this.dimensions.f_20377_ / 2.0;
        double x = this.m_20185_();
        double y = this.m_20186_();
        double z = this.m_20189_();
        return new AABB(x - half, y, z - half, x + half, y + this.dimensions.f_20378_, z + half);
    }

    /** getBoundingBox (mixin target "getBoundingBox") */
    public final AABB m_20191_() {
        return this.bb;
    }

    /** setBoundingBox */
    public final void m_20011_(AABB box) {
        this.bb = box;
    }

    /** getBoundingBoxForCulling */
    public AABB m_6921_() {
        return this.m_20191_();
    }

    /** getPickRadius */
    public float m_6143_() {
        return 0.0F;
    }

    /** getEyeHeight (mixin target "getEyeHeight()F") */
    public final float m_20192_() {
        return this.eyeHeight;
    }

    /** getEyeY */
    public final double m_20188_() {
        return this.m_20186_() + this.m_20192_();
    }

    /** getEyePosition */
    public final Vec3 m_146892_() {
        return new Vec3(this.m_20185_(), this.m_20188_(), this.m_20189_());
    }

    /** getEyePosition(partialTicks) */
    public final Vec3 m_20299_(float partialTicks) {
        double x = Mth.m_14139_(partialTicks, this.f_19854_, this.m_20185_());
        double y = Mth.m_14139_(partialTicks, this.f_19855_, this.m_20186_()) + this.m_20192_();
        double z = Mth.m_14139_(partialTicks, this.f_19856_, this.m_20189_());
        return new Vec3(x, y, z);
    }

    /** getNameTagOffsetY */
    public float m_278726_() {
        return this.m_20206_() + 0.5F;
    }

    // ---- flags ----------------------------------------------------------------------------

    /** onGround */
    public boolean m_20096_() {
        return this.onGround;
    }

    /** setOnGround */
    public void m_6853_(boolean onGround) {
        this.onGround = onGround;
    }

    /** isNoGravity */
    public boolean m_20068_() {
        return this.noGravity;
    }

    /** setNoGravity */
    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    /** isSilent */
    public boolean m_20067_() {
        return this.silent;
    }

    /** setSilent */
    public void m_20225_(boolean silent) {
        this.silent = silent;
    }

    /** setInvulnerable */
    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /** isInvulnerable */
    public boolean m_20147_() {
        return this.invulnerable;
    }

    /** isInvulnerableTo */
    public boolean m_6673_(DamageSource source) {
        return this.m_213877_() || this.invulnerable;
    }

    /** isInvisible */
    public boolean m_20145_() {
        return this.invisible;
    }

    /** setInvisible */
    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    /** isInvisibleTo: hidden unless the viewer is a spectator. */
    public boolean m_20177_(Player viewer) {
        if (viewer.m_5833_()) {
            return false;
        }
        return this.m_20145_();
    }

    /** isSprinting */
    public boolean m_20142_() {
        return this.sprinting;
    }

    /** setSprinting */
    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    /** isShiftKeyDown */
    public boolean m_6144_() {
        return this.shiftKeyDown;
    }

    /** setShiftKeyDown */
    public void m_20260_(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    /** isDiscrete */
    public boolean m_20163_() {
        return this.m_6144_();
    }

    /** isCrouching */
    public boolean m_6047_() {
        return this.pose == Pose.CROUCHING;
    }

    /** isSwimming */
    public boolean m_6069_() {
        return this.swimming;
    }

    /** updateSwimming: sprinting in water swims, while not riding. */
    private void updateSwimming() {
        if (this.swimming) {
            this.swimming = this.sprinting && this.wasTouchingWater && !this.m_20159_();
        } else {
            this.swimming = this.sprinting && this.wasEyeInWater && !this.m_20159_();
        }
    }

    /** hasPermissions: plain entities have none. */
    public boolean m_20310_(int level) {
        return false;
    }

    /** createCommandSourceStack: this entity, where it stands, with its permission level (0 to 4). */
    public CommandSourceStack m_20203_() {
        int permission = 0;
        while (permission < 4 && this.m_20310_(permission + 1)) {
            permission++;
        }
        return new CommandSourceStack(this, this.m_20182_(),
                this.level instanceof ServerLevel serverLevel ? serverLevel : null, permission, this.m_20194_());
    }

    /** isSpectator */
    public boolean m_5833_() {
        return false;
    }

    /** isPickable */
    public boolean m_6087_() {
        return false;
    }

    /** isPushable */
    public boolean m_6094_() {
        return false;
    }

    /** canBeCollidedWith */
    public boolean m_5829_() {
        return false;
    }

    /** isAttackable */
    public boolean m_6072_() {
        return true;
    }

    /** shouldBeSaved */
    public boolean m_142391_() {
        return this.removalReason == null;
    }

    /** is */
    public boolean m_7306_(Entity other) {
        return this == other;
    }

    /** isAlliedTo */
    public boolean m_7307_(Entity other) {
        Team team = this.m_5647_();
        return team != null && team == other.m_5647_();
    }

    /** isCurrentlyGlowing: the stand-in has no glowing effect or tag, so nothing glows of itself. */
    public boolean m_142038_() {
        return false;
    }

    /** getTeamColor: the outline colour; no stand-in team carries a colour, so white. */
    public int m_19876_() {
        return 0xFFFFFF;
    }

    /** getTeam */
    public Team m_5647_() {
        return this.level.m_6188_().m_83500_(this.m_6302_());
    }

    /** getScoreboardName */
    public String m_6302_() {
        return this.uuid.toString();
    }

    /** getName */
    public Component m_7755_() {
        return this.type == null ? Component.m_237113_("entity") : this.type.m_20676_();
    }

    /** getDisplayName */
    public Component m_5446_() {
        return this.m_7755_();
    }

    // ---- fluids, fire and air -------------------------------------------------------------

    /** isInWater */
    public boolean m_20069_() {
        return this.wasTouchingWater;
    }

    /** isInWaterOrBubble (bubble columns are not modelled) */
    public boolean m_20072_() {
        return this.wasTouchingWater;
    }

    /** isInLava */
    public boolean m_20077_() {
        return this.inLava;
    }

    /** isEyeInFluid */
    public boolean m_204029_(TagKey<Fluid> fluidTag) {
        BlockPos eyePos = BlockPos.m_274446_(this.m_146892_());
        FluidState atEyes = this.level.m_6425_(eyePos);
        return !atEyes.m_76178_() && atEyes.m_205070_(fluidTag)
                && this.m_20188_() < eyePos.m_123342_() + atEyes.m_76182_();
    }

    /** Forge: whether the box is in the given fluid. */
    public boolean isInFluidType(FluidType type) {
        return this.getFluidTypeHeight(type) > 0.0;
    }

    /** isInWall: something solid at the eyes. */
    public boolean m_5830_() {
        if (this.f_19794_) {
            return false;
        }
        double half = this.m_20205_() * 0.4;
        Vec3 eye = this.m_146892_();
        AABB eyes = new AABB(eye.f_82479_ - half, eye.f_82480_ - 5.0E-7, eye.f_82481_ - half,
                eye.f_82479_ + half, eye.f_82480_ + 5.0E-7, eye.f_82481_ + half);
        for (VoxelShape shape : this.level.m_186434_(this, eyes)) {
            if (!shape.m_83281_()) {
                return true;
            }
        }
        return false;
    }

    /** Forge: the fluid the eyes are in. */
    public FluidType getEyeInFluidType() {
        return this.eyeInFluidType == null ? ForgeMod.EMPTY_TYPE.get() : this.eyeInFluidType;
    }

    /** Forge: how high the given fluid reaches into the box (0 when not in it). */
    public double getFluidTypeHeight(FluidType type) {
        return this.fluidHeights.getOrDefault(type, 0.0);
    }

    private final Map<FluidType, Double> fluidHeights = new HashMap<>();
    private FluidType eyeInFluidType;

    /** Keeps the height of each fluid in the box and the fluid at the eyes. */
    private void updateFluidTypes() {
        this.fluidHeights.clear();
        AABB box = this.m_20191_();
        int minX = Mth.m_14107_(box.f_82288_);
        int maxX = Mth.m_14165_(box.f_82291_);
        int minY = Mth.m_14107_(box.f_82289_);
        int maxY = Mth.m_14165_(box.f_82292_);
        int minZ = Mth.m_14107_(box.f_82290_);
        int maxZ = Mth.m_14165_(box.f_82293_);
        for (int x = minX; x < maxX; x++) {
            for (int y = minY; y < maxY; y++) {
                for (int z = minZ; z < maxZ; z++) {
                    FluidState fluid = this.level.m_6425_(new BlockPos(x, y, z));
                    if (fluid.m_76178_()) {
                        continue;
                    }
                    double top = y + fluid.m_76182_();
                    if (top >= box.f_82289_) {
                        this.fluidHeights.merge(fluid.getFluidType(), top - box.f_82289_, Math::max);
                    }
                }
            }
        }
        BlockPos eyePos = BlockPos.m_274446_(this.m_146892_());
        FluidState atEyes = this.level.m_6425_(eyePos);
        boolean under = !atEyes.m_76178_() && this.m_20188_() < eyePos.m_123342_() + atEyes.m_76182_();
        this.eyeInFluidType = under ? atEyes.getFluidType() : ForgeMod.EMPTY_TYPE.get();
        this.wasEyeInWater = under && atEyes.m_205070_(FluidTags.f_13131_);
    }

    /** getFluidJumpThreshold */
    public double m_20204_() {
        return this.eyeHeight < 0.4 ? 0.0 : 0.4;
    }

    /**
     * updateFluidHeightAndDoFluidPushing: whether the box touches the fluid. The current pushes
     * what isPushedByFluid lets it push: the flows of the fluid's blocks in the box
     * (FluidState.flow), summed and scaled to motionScale, are added to the motion.
     */
    public boolean m_204031_(TagKey<Fluid> fluidTag, double motionScale) {
        AABB box = this.m_20191_();
        int minX = Mth.m_14107_(box.f_82288_);
        int maxX = Mth.m_14165_(box.f_82291_);
        int minY = Mth.m_14107_(box.f_82289_);
        int maxY = Mth.m_14165_(box.f_82292_);
        int minZ = Mth.m_14107_(box.f_82290_);
        int maxZ = Mth.m_14165_(box.f_82293_);
        boolean touching = false;
        Vec3 flow = Vec3.f_82478_;
        for (int x = minX; x < maxX; x++) {
            for (int y = minY; y < maxY; y++) {
                for (int z = minZ; z < maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    FluidState fluid = this.level.m_6425_(pos);
                    if (fluid.m_205070_(fluidTag)) {
                        touching = true;
                        flow = flow.m_82549_(fluid.flow(this.level, pos));
                    }
                }
            }
        }
        if (flow.m_82553_() > 1.0E-7 && this.m_6063_()) {
            this.m_20256_(this.m_20184_().m_82549_(flow.m_82541_().m_82490_(motionScale)));
        }
        return touching;
    }

    /** isOnFire */
    public boolean m_6060_() {
        return !this.m_5825_() && this.remainingFireTicks > 0;
    }

    /** fireImmune (mixin target "fireImmune") */
    public boolean m_5825_() {
        return this.type != null && this.type.m_20672_();
    }

    /** getRemainingFireTicks */
    public int m_20094_() {
        return this.remainingFireTicks;
    }

    /** setSecondsOnFire */
    public void m_20254_(int seconds) {
        int ticks = seconds * 20;
        if (this.remainingFireTicks < ticks) {
            this.remainingFireTicks = ticks;
        }
    }

    /** clearFire */
    public void m_20095_() {
        this.remainingFireTicks = 0;
    }

    /** getAirSupply */
    public int m_20146_() {
        return this.airSupply;
    }

    /** setAirSupply */
    public void m_20301_(int air) {
        this.airSupply = air;
    }

    /** getMaxAirSupply */
    public int m_6062_() {
        return 300;
    }

    /** makeStuckInBlock: slows the next move (cobwebs, berry bushes). */
    public void m_7601_(BlockState state, Vec3 speedMultiplier) {
        this.f_19789_ = 0.0F;
        this.stuckSpeedMultiplier = speedMultiplier;
    }

    private Vec3 stuckSpeedMultiplier = Vec3.f_82478_;

    // ---- ticking --------------------------------------------------------------------------

    /** tick */
    public void m_8119_() {
        this.m_6075_();
    }

    /**
     * baseTick (mixin target "baseTick"): remembers the old position and rotation, counts the
     * tick, refreshes the fluid flags, burns and places the passengers.
     */
    public void m_6075_() {
        this.m_146867_();
        this.f_19797_++;
        this.wasTouchingWater = this.m_204031_(FluidTags.f_13131_, 0.014);
        this.inLava = this.m_204031_(FluidTags.f_13132_, 0.0023);
        this.updateFluidTypes();
        this.updateSwimming();
        if (this.wasTouchingWater) {
            this.f_19789_ = 0.0F;
            this.remainingFireTicks = Math.min(this.remainingFireTicks, 0);
        }
        if (this.remainingFireTicks > 0) {
            if (this.m_5825_()) {
                this.remainingFireTicks = Math.max(0, this.remainingFireTicks - 4);
            } else {
                if (this.remainingFireTicks % 20 == 0 && !this.level.m_5776_()) {
                    this.m_6469_(this.m_269291_().m_269387_(), 1.0F);
                }
                this.remainingFireTicks--;
            }
        }
        if (this.inLava) {
            this.m_20254_(15);
        }
        if (this.sprinting && this.onGround && !this.wasTouchingWater && !this.m_5833_()) {
            this.m_20076_();
        }
        if (this.f_19802_ > 0) {
            this.f_19802_--;
        }
        if (this.vehicle != null) {
            this.vehicle.positionRider(this);
        }
        this.f_19803_ = false;
    }

    /** move: moves by the given motion, stopping at block boxes unless noPhysics. */
    public void m_6478_(MoverType type, Vec3 movement) {
        if (this.f_19794_) {
            this.m_6034_(this.m_20185_() + movement.f_82479_, this.m_20186_() + movement.f_82480_,
                    this.m_20189_() + movement.f_82481_);
            return;
        }
        if (this.stuckSpeedMultiplier.m_82556_() > 1.0E-7) {
            movement = new Vec3(movement.f_82479_ * this.stuckSpeedMultiplier.f_82479_,
                    movement.f_82480_ * this.stuckSpeedMultiplier.f_82480_,
                    movement.f_82481_ * this.stuckSpeedMultiplier.f_82481_);
            this.stuckSpeedMultiplier = Vec3.f_82478_;
            this.deltaMovement = Vec3.f_82478_;
        }
        Vec3 allowed = this.m_20272_(movement);
        AABB box = this.m_20191_().m_82386_(allowed.f_82479_, allowed.f_82480_, allowed.f_82481_);
        this.m_20011_(box);
        this.position = new Vec3((box.f_82288_ + box.f_82291_) / 2.0, box.f_82289_, (box.f_82290_ + box.f_82293_) / 2.0);
        this.f_19862_ = !same(movement.f_82479_, allowed.f_82479_)
                || !same(movement.f_82481_, allowed.f_82481_);
        this.f_19863_ = movement.f_82480_ != allowed.f_82480_;
        this.f_201939_ = this.f_19863_ && movement.f_82480_ < 0.0;
        // A level move keeps an entity with gravity on the ground it stood on (a player the server
        // moves the way its client went moves level while it walks).
        this.m_6853_(this.f_201939_ || movement.f_82480_ == 0.0 && this.m_20096_() && !this.m_20068_());
        this.checkFallDamage(allowed.f_82480_, this.m_20096_());
        this.stepSounds(allowed);
        this.checkInsideBlocks();
        Vec3 motion = this.m_20184_();
        if (this.f_19862_) {
            this.m_20334_(same(movement.f_82479_, allowed.f_82479_) ? motion.f_82479_ : 0.0,
                    motion.f_82480_, same(movement.f_82481_, allowed.f_82481_) ? motion.f_82481_ : 0.0);
        }
        if (this.f_19863_) {
            this.m_20334_(this.m_20184_().f_82479_, 0.0, this.m_20184_().f_82481_);
        }
    }

    /** checkFallDamage: a move that ends on the ground lands; one going down adds to the fall. */
    protected void checkFallDamage(double dy, boolean onGround) {
        if (onGround) {
            this.landed();
        } else if (dy < 0.0) {
            this.f_19789_ -= (float) dy;
        }
    }

    private float moveDist;
    private float nextStep = 1.0F;

    /** Every block walked on the ground plays a step; every block moved in water a swim sound. */
    private void stepSounds(Vec3 moved) {
        if (this.m_20159_() || this.level.m_5776_() && !(this instanceof Player)) {
            return;
        }
        this.moveDist += (float) Math.sqrt(moved.f_82479_ * moved.f_82479_ + moved.f_82481_ * moved.f_82481_) * 0.6F;
        if (this.moveDist <= this.nextStep) {
            return;
        }
        this.nextStep = this.moveDist + 1.0F;
        if (this.wasTouchingWater) {
            this.m_5625_(0.35F * (float) Math.min(1.0, moved.m_82553_()));
        } else if (this.m_20096_()) {
            BlockPos below = BlockPos.m_274561_(this.m_20185_(), this.m_20186_() - 0.2, this.m_20189_());
            BlockState state = this.level.m_8055_(below);
            if (!state.m_60795_()) {
                this.m_7355_(below, state);
            }
        }
    }

    /** checkInsideBlocks: each block the box is in gets its entityInside call. */
    private void checkInsideBlocks() {
        AABB box = this.m_20191_();
        int minX = Mth.m_14107_(box.f_82288_ + 1.0E-7);
        int minY = Mth.m_14107_(box.f_82289_ + 1.0E-7);
        int minZ = Mth.m_14107_(box.f_82290_ + 1.0E-7);
        int maxX = Mth.m_14107_(box.f_82291_ - 1.0E-7);
        int maxY = Mth.m_14107_(box.f_82292_ - 1.0E-7);
        int maxZ = Mth.m_14107_(box.f_82293_ - 1.0E-7);
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = this.level.m_8055_(pos);
                    if (!state.m_60795_()) {
                        state.m_60682_(this.level, pos, this);
                    }
                }
            }
        }
    }

    /**
     * Called when a move ends on the ground (the game's checkFallDamage): the block landed on
     * takes the fall (by default it hands the damage to causeFallDamage), and the fall is over.
     */
    protected void landed() {
        if (this.f_19789_ > 0.0F && !this.level.m_5776_()) {
            BlockPos below = BlockPos.m_274561_(this.m_20185_(), this.m_20186_() - 0.2, this.m_20189_());
            BlockState state = this.level.m_8055_(below);
            state.m_60734_().m_142072_(this.level, state, below, this, this.f_19789_);
        }
        this.f_19789_ = 0.0F;
    }

    /** isPushedByFluid */
    public boolean m_6063_() {
        return true;
    }

    /** collide: clips the motion against the block boxes around the path, y first, then x, z. */
    private Vec3 m_20272_(Vec3 movement) {
        AABB box = this.m_20191_();
        List<AABB> blocks = new ArrayList<>();
        for (VoxelShape shape : this.level.m_186434_(this, box.m_82369_(movement))) {
            if (shape.m_83281_()) {
                continue;
            }
            AABB bounds = shape.m_83215_();
            if (this instanceof ICustomCollisions custom) {
                BlockPos pos = BlockPos.m_274561_(bounds.f_82288_ + 1.0E-4, bounds.f_82289_ + 1.0E-4, bounds.f_82290_ + 1.0E-4);
                if (custom.canPassThrough(pos, this.level.m_8055_(pos), shape)) {
                    continue;
                }
            }
            blocks.add(bounds);
        }
        if (blocks.isEmpty()) {
            return movement;
        }
        double dy = clip(blocks, box, 1, movement.f_82480_);
        box = box.m_82386_(0.0, dy, 0.0);
        double dx = clip(blocks, box, 0, movement.f_82479_);
        box = box.m_82386_(dx, 0.0, 0.0);
        double dz = clip(blocks, box, 2, movement.f_82481_);
        return new Vec3(dx, dy, dz);
    }

    private static boolean same(double a, double b) {
        return Math.abs(a - b) < 1.0E-7;
    }

    private static double clip(List<AABB> blocks, AABB box, int axis, double move) {
        if (Math.abs(move) < 1.0E-7) {
            return 0.0;
        }
        for (AABB block : blocks) {
            if (!overlapsOther(block, box, axis)) {
                continue;
            }
            double boxMin = min(box, axis), boxMax = max(box, axis);
            double blockMin = min(block, axis), blockMax = max(block, axis);
            if (move > 0.0 && boxMax <= blockMin + 1.0E-7) {
                move = Math.min(move, blockMin - boxMax);
            } else if (move < 0.0 && boxMin >= blockMax - 1.0E-7) {
                move = Math.max(move, blockMax - boxMin);
            }
        }
        return move;
    }

    private static boolean overlapsOther(AABB a, AABB b, int axis) {
        for (int other = 0; other < 3; other++) {
            if (other != axis && (max(a, other) <= min(b, other) + 1.0E-7 || min(a, other) >= max(b, other) - 1.0E-7)) {
                return false;
            }
        }
        return true;
    }

    private static double min(AABB box, int axis) {
        return axis == 0 ? box.f_82288_ : axis == 1 ? box.f_82289_ : box.f_82290_;
    }

    private static double max(AABB box, int axis) {
        return axis == 0 ? box.f_82291_ : axis == 1 ? box.f_82292_ : box.f_82293_;
    }

    /** spawnSprintParticle: the stand-in draws no particles. */
    protected void m_20076_() {
    }

    // ---- sounds ---------------------------------------------------------------------------

    /** getSoundSource */
    public SoundSource m_5720_() {
        return SoundSource.NEUTRAL;
    }

    /** playSound(SoundEvent, float, float) (mixin target "playSound(Lnet/minecraft/sounds/SoundEvent;FF)V") */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        if (!this.m_20067_()) {
            this.level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), sound, this.m_5720_(), volume, pitch);
        }
    }

    /** playStepSound: the step sound of the block walked on. */
    protected void m_7355_(BlockPos pos, BlockState state) {
        SoundType type = state.m_60827_();
        this.m_5496_(type.m_56776_(), type.m_56773_() * 0.15F, type.m_56774_());
    }

    /** The sound of swimming. */
    protected SoundEvent swimSound() {
        return SoundEvents.GENERIC_SWIM;
    }

    /** playSwimSound */
    protected void m_5625_(float volume) {
        this.m_5496_(this.swimSound(), volume, 1.0F + (this.f_19796_.m_188501_() - this.f_19796_.m_188501_()) * 0.4F);
    }

    // ---- damage and removal ---------------------------------------------------------------

    /** hurt: a plain entity takes no damage. */
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_6673_(source)) {
            return false;
        }
        this.f_19864_ = true;
        return false;
    }

    /** causeFallDamage: a plain entity takes none. */
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    /** spawnAtLocation(item) */
    public ItemEntity m_19998_(ItemLike item) {
        return this.m_19983_(new ItemStack(item));
    }

    /** spawnAtLocation(stack): drops it where the entity stands (server only). */
    public ItemEntity m_19983_(ItemStack stack) {
        return this.m_5552_(stack, 0.0F);
    }

    /** spawnAtLocation(stack, yOffset): drops it yOffset above the entity's feet (server only). */
    public ItemEntity m_5552_(ItemStack stack, float yOffset) {
        if (stack.m_41619_() || this.level.m_5776_()) {
            return null;
        }
        ItemEntity item = new ItemEntity(this.level, this.m_20185_(), this.m_20186_() + yOffset, this.m_20189_(), stack);
        item.m_32060_();
        this.level.m_7967_(item);
        return item;
    }

    /** sendSystemMessage: a plain entity has no one to tell. */
    public void m_213846_(Component message) {
    }

    /** doEnchantDamageEffects: no enchantments are modelled. */
    public void m_19970_(LivingEntity attacker, Entity target) {
    }

    /** interact: what a player's right click on this entity does (nothing here). */
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** isAlive */
    public boolean m_6084_() {
        return !this.m_213877_();
    }

    /** isRemoved */
    public boolean m_213877_() {
        return this.removalReason != null;
    }

    /** remove */
    public void m_142687_(RemovalReason reason) {
        this.setRemoved(reason);
    }

    /** discard */
    public void m_146870_() {
        this.m_142687_(RemovalReason.DISCARDED);
    }

    private void setRemoved(RemovalReason reason) {
        if (this.removalReason == null) {
            this.removalReason = reason;
        }
        this.m_8127_();
        this.m_20153_();
    }

    // ---- passengers -----------------------------------------------------------------------

    /** getPassengers */
    public List<Entity> m_20197_() {
        return this.f_19823_;
    }

    /** getFirstPassenger */
    public Entity m_146895_() {
        return this.f_19823_.isEmpty() ? null : this.f_19823_.get(0);
    }

    /** getControllingPassenger */
    public LivingEntity m_6688_() {
        return null;
    }

    /** isVehicle */
    public boolean m_20160_() {
        return !this.f_19823_.isEmpty();
    }

    /** hasExactlyOnePlayerPassenger */
    public boolean m_217005_() {
        return this.f_19823_.size() == 1 && this.f_19823_.get(0) instanceof Player;
    }

    /** isPassenger */
    public boolean m_20159_() {
        return this.vehicle != null;
    }

    /** getVehicle */
    public Entity m_20202_() {
        return this.vehicle;
    }

    /** getRootVehicle */
    public Entity m_20201_() {
        Entity root = this;
        while (root.m_20159_()) {
            root = root.m_20202_();
        }
        return root;
    }

    /** hasPassenger */
    public boolean m_20363_(Entity entity) {
        return this.f_19823_.contains(entity);
    }

    /** isPassengerOfSameVehicle */
    public boolean m_20365_(Entity other) {
        return this.m_20201_() == other.m_20201_();
    }

    /** startRiding */
    public boolean m_20329_(Entity vehicle) {
        return this.m_7998_(vehicle, false);
    }

    /** startRiding(vehicle, force) */
    public boolean m_7998_(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || vehicle == this) {
            return false;
        }
        for (Entity e = vehicle; e.vehicle != null; e = e.vehicle) {
            if (e.vehicle == this) {
                return false;
            }
        }
        if (!force && !vehicle.canAddPassenger(this)) {
            return false;
        }
        if (!ForgeEventFactory.canMountEntity(this, vehicle, true)) {
            return false;
        }
        if (this.m_20159_()) {
            this.m_8127_();
        }
        this.m_20124_(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        return true;
    }

    /** stopRiding */
    public void m_8127_() {
        this.m_6038_();
    }

    /** removeVehicle */
    public void m_6038_() {
        if (this.vehicle != null) {
            Entity old = this.vehicle;
            if (!ForgeEventFactory.canMountEntity(this, old, false)) {
                return;
            }
            this.vehicle = null;
            old.removePassenger(this);
            if (this instanceof LivingEntity living && !this.m_213877_()) {
                Vec3 at = old.m_7688_(living);
                this.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
            }
        }
    }

    /** ejectPassengers */
    public void m_20153_() {
        for (int i = this.f_19823_.size() - 1; i >= 0; i--) {
            this.f_19823_.get(i).m_8127_();
        }
    }

    protected boolean canAddPassenger(Entity passenger) {
        return this.f_19823_.isEmpty();
    }

    protected void addPassenger(Entity passenger) {
        this.f_19823_ = ImmutableList.<Entity>builder().addAll(this.f_19823_).add(passenger).build();
        this.positionRider(passenger);
    }

    protected void removePassenger(Entity passenger) {
        List<Entity> rest = new ArrayList<>(this.f_19823_);
        rest.remove(passenger);
        this.f_19823_ = ImmutableList.copyOf(rest);
    }

    /** onPassengerTurned */
    public void m_7340_(Entity passenger) {
    }

    /** getPassengersRidingOffset (mixin target "getPassengersRidingOffset") */
    public double m_6048_() {
        return this.m_20206_() * 0.75;
    }

    /** getMyRidingOffset */
    public double m_6049_() {
        return 0.0;
    }

    /** Places a passenger on this vehicle (the game's one-argument positionRider). */
    public void positionRider(Entity passenger) {
        this.m_19956_(passenger, Entity::m_6034_);
    }

    /** positionRider(Entity, MoveFunction) */
    protected void m_19956_(Entity passenger, MoveFunction moveFunction) {
        if (this.m_20363_(passenger)) {
            double y = this.m_20186_() + this.m_6048_() + passenger.m_6049_();
            moveFunction.m_20372_(passenger, this.m_20185_(), y, this.m_20189_());
        }
    }

    /** getDismountLocationForPassenger: the vehicle's position, on top of its box. */
    public Vec3 m_7688_(LivingEntity passenger) {
        return new Vec3(this.m_20185_(), this.m_20191_().f_82292_, this.m_20189_());
    }

    /** Forge: the part entities of a multipart entity (null for a single body). */
    public PartEntity<?>[] getParts() {
        return null;
    }

    // ---- saving ---------------------------------------------------------------------------

    /** readAdditionalSaveData */
    protected void m_7378_(CompoundTag tag) {
    }

    /** addAdditionalSaveData */
    protected void m_7380_(CompoundTag tag) {
    }

    /** saveWithoutId */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128347_("PosX", this.m_20185_());
        tag.m_128347_("PosY", this.m_20186_());
        tag.m_128347_("PosZ", this.m_20189_());
        tag.m_128347_("MotionX", this.deltaMovement.f_82479_);
        tag.m_128347_("MotionY", this.deltaMovement.f_82480_);
        tag.m_128347_("MotionZ", this.deltaMovement.f_82481_);
        tag.m_128350_("YRot", this.yRot);
        tag.m_128350_("XRot", this.xRot);
        tag.m_128350_("FallDistance", this.f_19789_);
        tag.m_128405_("Fire", this.remainingFireTicks);
        tag.m_128405_("Air", this.airSupply);
        tag.m_128379_("OnGround", this.onGround);
        tag.m_128379_("Invulnerable", this.invulnerable);
        tag.m_128379_("Silent", this.silent);
        tag.m_128379_("NoGravity", this.noGravity);
        tag.m_128362_("UUID", this.uuid);
        if (this.persistentData != null) {
            tag.m_128365_("ForgeData", this.persistentData.m_6426_());
        }
        this.m_7380_(tag);
        return tag;
    }

    /** load */
    public void m_20258_(CompoundTag tag) {
        this.m_6034_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"));
        this.m_146867_();
        this.m_20334_(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        this.m_146922_(tag.m_128457_("YRot"));
        this.m_146926_(tag.m_128457_("XRot"));
        this.f_19859_ = this.yRot;
        this.f_19860_ = this.xRot;
        this.f_19789_ = tag.m_128457_("FallDistance");
        this.remainingFireTicks = tag.m_128451_("Fire");
        if (tag.m_128441_("Air")) {
            this.airSupply = tag.m_128451_("Air");
        }
        this.onGround = tag.m_128471_("OnGround");
        this.invulnerable = tag.m_128471_("Invulnerable");
        this.silent = tag.m_128471_("Silent");
        this.noGravity = tag.m_128471_("NoGravity");
        if (tag.m_128403_("UUID")) {
            this.uuid = tag.m_128342_("UUID");
        }
        if (tag.m_128441_("ForgeData")) {
            this.persistentData = tag.m_128469_("ForgeData");
        }
        this.m_7378_(tag);
    }

    /** Places an entity: the game's mount/dismount and position callbacks. */
    @FunctionalInterface
    public interface MoveFunction {
        /** accept */
        void m_20372_(Entity entity, double x, double y, double z);
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        CHANGED_DIMENSION
    }
}
