// Stand-in for the game's Block (not available here): only what this project calls.
package net.minecraft.world.level.block;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.material.FluidState;

/**
 * A kind of block. By default a solid full cube (stone-like). The chainable stand-in setters below
 * (id, noCollision, air, ...) configure a block where it is made, as the game's block properties do.
 */
public class Block implements ItemLike {
    /** Every block that has an id, by its id (the game's block registry). */
    private static final Map<ResourceLocation, Block> BY_ID = new ConcurrentHashMap<>();
    private ResourceLocation id;
    private boolean collision = true;
    private boolean air;
    private boolean replaceable;
    private FluidState fluid = FluidState.EMPTY;
    private float destroyTime = 1.5F;
    private float explosionResistance = 6.0F;
    private int lightEmission;
    private SoundType soundType = SoundType.STONE;
    private final Set<TagKey<Block>> tags = new HashSet<>();
    private final Map<Property<?>, Comparable<?>> defaults = new LinkedHashMap<>();
    private BlockState defaultState;
    private Vec3 stuckMultiplier;

    public Block() {
    }

    public Block(ResourceLocation id) {
        id(id);
    }

    // ---- stand-in setup ----

    /** Sets the block's registry id (used for tag data and printing). */
    public Block id(ResourceLocation id) {
        this.id = id;
        BY_ID.put(id, this);
        return this;
    }

    /** The block with that id, air when there is none (as the game's block registry answers). */
    public static Block byId(ResourceLocation id) {
        return BY_ID.getOrDefault(id, Blocks.f_50016_);
    }

    /** No collision shape (torches, plants, fire...). */
    public Block noCollision() {
        this.collision = false;
        return this;
    }

    /** Air: no shape, replaceable. */
    public Block air() {
        this.air = true;
        this.collision = false;
        this.replaceable = true;
        this.soundType = SoundType.EMPTY;
        return this;
    }

    /** Entities inside are slowed: their next move is scaled by the multiplier (like cobwebs). */
    public Block stuckInside(Vec3 multiplier) {
        this.stuckMultiplier = multiplier;
        return this;
    }

    /** Other blocks may be placed into this one. */
    public Block replaceable() {
        this.replaceable = true;
        return this;
    }

    /** A fluid block: no collision, replaceable, holding the given fluid (its source at level 0). */
    public Block fluid(FluidState fluid) {
        this.fluid = fluid;
        fluid.heldIn(this);
        this.property(BlockStateProperties.LEVEL, 0);
        this.collision = false;
        this.replaceable = true;
        return this;
    }

    /** Destroy time and explosion resistance. A negative destroy time means unbreakable. */
    public Block strength(float destroyTime, float explosionResistance) {
        this.destroyTime = destroyTime;
        this.explosionResistance = explosionResistance;
        return this;
    }

    /** Light emitted, 0 to 15. */
    public Block lightLevel(int light) {
        this.lightEmission = light;
        return this;
    }

    public Block sound(SoundType soundType) {
        this.soundType = soundType;
        return this;
    }

    /** Tags this block is in, besides those the classpath tag data lists. */
    @SafeVarargs
    public final Block tags(TagKey<Block>... keys) {
        Collections.addAll(tags, keys);
        return this;
    }

    /** Declares a state property with its default value (subclasses call this). */
    protected <T extends Comparable<T>> void property(Property<T> property, T defaultValue) {
        defaults.put(property, defaultValue);
        defaultState = null;
    }

    // ---- the game's members ----

    /** defaultBlockState */
    public BlockState m_49966_() {
        if (defaultState == null) {
            defaultState = new BlockState(this, defaults);
        }
        return defaultState;
    }

    /** asItem: the block item made for this block (air when none) */
    @Override
    public Item m_5456_() {
        return Item.BY_BLOCK.getOrDefault(this, Items.f_41852_);
    }

    /** entityInside: an entity's box is in this block; blocks that hold entities slow them */
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (stuckMultiplier != null) {
            entity.m_7601_(state, stuckMultiplier);
        }
    }

    /** getCollisionShape as the game asks it for a moving entity (its collision context), block-local. */
    public VoxelShape collisionShapeFor(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return state.m_60812_(level, pos);
    }

    /** fallOn: an entity landed on this block after falling; it takes the normal fall damage */
    public void m_142072_(Level level, BlockState state, BlockPos pos, Entity entity, float fallDistance) {
        entity.m_142535_(fallDistance, 1.0F, entity.m_269291_().m_268989_());
    }

    /** The game's use: a right click on the block (a chest opens); most blocks pass. */
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
                                 BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** getExplosionResistance */
    public float m_7325_() {
        return explosionResistance;
    }

    // ---- read by BlockState ----

    public ResourceLocation getId() {
        return id;
    }

    public boolean hasCollision() {
        return collision;
    }

    public boolean isAirBlock() {
        return air;
    }

    public boolean isReplaceable() {
        return replaceable;
    }

    public FluidState fluidState() {
        return fluid;
    }

    public float destroyTime() {
        return destroyTime;
    }

    public int lightEmission() {
        return lightEmission;
    }

    public SoundType soundType() {
        return soundType;
    }

    public Set<TagKey<Block>> carriedTags() {
        return Collections.unmodifiableSet(tags);
    }

    @Override
    public String toString() {
        return "Block{" + (id != null ? id.toString() : getClass().getSimpleName()) + "}";
    }
}
