// Stand-in for the game's BlockState (not available here): only what this project calls.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagData;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block with values for its properties. States with the same block and values are equal. */
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    /** getBlock */
    public Block m_60734_() {
        return block;
    }

    /** is(block) */
    public boolean m_60713_(Block other) {
        return block == other;
    }

    /** is(tag): tags the block carries, then the classpath tag data */
    public boolean m_204336_(TagKey<Block> tag) {
        return block.carriedTags().contains(tag) || TagData.contains(tag, block.getId());
    }

    /** hasProperty */
    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    /** getValue */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        return (T) value;
    }

    /** setValue: the state with one value changed */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (!property.m_6908_().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    /** isAir */
    public boolean m_60795_() {
        return block.isAirBlock();
    }

    /** getLightEmission */
    public int m_60791_() {
        return block.lightEmission();
    }

    /** liquid */
    public boolean m_278721_() {
        return !block.fluidState().m_76178_();
    }

    /** getFluidState: a fluid block's level picks it (FluidState.atLevel) */
    public FluidState m_60819_() {
        Comparable<?> level = values.get(BlockStateProperties.LEVEL);
        return level == null ? block.fluidState() : block.fluidState().atLevel((Integer) level);
    }

    /** Stand-in: the properties this state has values for (as a block state argument names them). */
    public Collection<Property<?>> properties() {
        return values.keySet();
    }

    /** canBeReplaced */
    public boolean m_247087_() {
        return block.isReplaceable();
    }

    /** blocksMotion */
    public boolean m_280296_() {
        return block.hasCollision();
    }

    /** isSolid */
    public boolean m_280555_() {
        return block.hasCollision();
    }

    /** getSoundType */
    public SoundType m_60827_() {
        return block.soundType();
    }

    /** getShape: the outline, block-local (none for air and for a fluid's own block) */
    public VoxelShape m_60808_(BlockGetter level, BlockPos pos) {
        // Any block that is neither air nor a fluid's own block gets a full cube here; in the game
        // each block has its own outline, so a slab or a fence gives a smaller one.
        return block.isAirBlock() || m_278721_() ? Shapes.m_83040_() : Shapes.m_83144_();
    }

    /** getCollisionShape, block-local */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        // Collision is a full cube or nothing, chosen by the collision flag alone; the game gives
        // each block its own collision shape.
        return block.hasCollision() ? Shapes.m_83144_() : Shapes.m_83040_();
    }

    /** isCollisionShapeFullBlock */
    public boolean m_60838_(BlockGetter level, BlockPos pos) {
        return block.hasCollision();
    }

    /** isSuffocating */
    public boolean m_60828_(BlockGetter level, BlockPos pos) {
        // Any colliding block suffocates here, while in the game glass, for one, does not.
        return block.hasCollision();
    }

    /** isViewBlocking */
    public boolean m_60831_(BlockGetter level, BlockPos pos) {
        // Any colliding block blocks view here; in the game glass does not.
        return block.hasCollision();
    }

    /** isFaceSturdy: full cubes are sturdy on every face */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
        // Every face of every colliding block counts as sturdy here; the game checks the face's
        // shape, so a bottom slab's top face is not.
        return block.hasCollision();
    }

    /** entityInside */
    public void m_60682_(Level level, BlockPos pos, Entity entity) {
        block.m_7892_(this, level, pos, entity);
    }

    /** Forge's canEntityDestroy: any entity may, but dragons and withers not unbreakable blocks. */
    public boolean canEntityDestroy(BlockGetter level, BlockPos pos, Entity entity) {
        if (entity instanceof EnderDragon || entity instanceof WitherBoss) {
            return block.destroyTime() >= 0.0F;
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BlockState)) {
            return false;
        }
        BlockState s = (BlockState) o;
        return block == s.block && values.equals(s.values);
    }

    @Override
    public int hashCode() {
        return 31 * System.identityHashCode(block) + values.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(block.toString());
        if (!values.isEmpty()) {
            sb.append('[');
            boolean first = true;
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                sb.append(e.getKey().m_61708_()).append('=').append(e.getValue());
            }
            sb.append(']');
        }
        return sb.toString();
    }
}
