// Stand-in for the caves mod's CaramelCubeEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexmodguy.alexscaves.server.entity.util.PossessedByLicowitch;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** A caramel cube: a slime of caramel; its size goes from 0 (small) upwards. */
public class CaramelCubeEntity extends PathfinderMob implements PossessedByLicowitch {

    private int slimeSize = 1;

    private float squishProgress;
    private float prevSquishProgress;
    private float jumpProgress;
    private float prevJumpProgress;
    private float jiggleTime;
    private float prevJiggleTime;
    private int possessedByLicowitchId = -1;

    public CaramelCubeEntity(EntityType<? extends CaramelCubeEntity> type, Level level) {
        super(type, level);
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
        return possessedByLicowitchId;
    }

    @Override
    public void setPossessedByLicowitchId(int id) {
        this.possessedByLicowitchId = id;
    }
}
