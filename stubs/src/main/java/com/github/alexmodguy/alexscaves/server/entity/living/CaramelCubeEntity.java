// Stand-in for the caves mod's CaramelCubeEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexmodguy.alexscaves.server.entity.util.PossessedByLicowitch;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;

/**
 * A caramel cube: a slime of caramel; its size goes from 0 (small) upwards, and each step adds its
 * type's size again (size + 1 times the type's width and height). A new cube is of size 2.
 */
public class CaramelCubeEntity extends PathfinderMob implements PossessedByLicowitch {

    /** The entity id of the licowitch possessing it (-1 for none), synched so its clients know it. */
    private static final EntityDataAccessor<Integer> POSSESSED_BY_LICOWITCH_ID = SynchedEntityData.m_135353_(CaramelCubeEntity.class, EntityDataSerializers.f_135028_);

    private int slimeSize = 2;

    private float squishProgress;
    private float prevSquishProgress;
    private float jumpProgress;
    private float prevJumpProgress;
    private float jiggleTime;
    private float prevJiggleTime;

    public CaramelCubeEntity(EntityType<? extends CaramelCubeEntity> type, Level level) {
        super(type, level);
        this.m_6210_();
    }

    /** getDimensions: the type's, times the size plus one. */
    @Override
    public EntityDimensions m_6972_(Pose pose) {
        EntityDimensions base = super.m_6972_(pose);
        return EntityDimensions.m_20395_(base.f_20377_ * (slimeSize + 1), base.f_20378_ * (slimeSize + 1));
    }

    /** defineSynchedData */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(POSSESSED_BY_LICOWITCH_ID, -1);
    }

    public int getSlimeSize() {
        return slimeSize;
    }

    /** Sets the size; {@code resetHealth} heals the cube to its new full health. */
    public void setSlimeSize(int size, boolean resetHealth) {
        this.slimeSize = size;
        this.m_6210_();
        if (resetHealth) {
            this.m_21153_(this.m_21233_());
        }
    }

    @Override
    public int getPossessedByLicowitchId() {
        return this.f_19804_.m_135370_(POSSESSED_BY_LICOWITCH_ID);
    }

    @Override
    public void setPossessedByLicowitchId(int id) {
        this.f_19804_.m_135381_(POSSESSED_BY_LICOWITCH_ID, id);
    }
}
