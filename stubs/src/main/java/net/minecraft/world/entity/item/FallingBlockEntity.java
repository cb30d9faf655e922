// Stand-in for the game's FallingBlockEntity (not available here): only what this project calls.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A block falling as an entity: it leaves its place, falls, and is set down where it lands. */
public class FallingBlockEntity extends Entity {
    private BlockState blockState;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    private FallingBlockEntity(Level level, double x, double y, double z, BlockState state) {
        this(EntityType.FALLING_BLOCK, level);
        this.blockState = state;
        this.m_6034_(x, y, z);
        this.m_146867_();
    }

    /** fall: takes the block out of the level and lets it fall from there. */
    public static FallingBlockEntity m_201971_(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity falling = new FallingBlockEntity(level, pos.m_123341_() + 0.5, pos.m_123342_(),
                pos.m_123343_() + 0.5, state);
        level.m_46961_(pos, false);
        level.m_7967_(falling);
        return falling;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.blockState == null) {
            this.m_146870_();
            return;
        }
        if (!this.m_20068_()) {
            this.m_20256_(this.m_20184_().m_82520_(0.0, -0.04, 0.0));
        }
        this.m_6478_(MoverType.SELF, this.m_20184_());
        this.m_20256_(this.m_20184_().m_82490_(0.98));
        if (!this.m_9236_().m_5776_() && (this.m_20096_() || this.f_19797_ > 600)) {
            this.m_9236_().m_46597_(this.m_20183_(), this.blockState);
            this.m_146870_();
        }
    }
}
