// Stand-in for the caves mod's SweetishFishEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexmodguy.alexscaves.server.entity.util.GummyColors;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** A sweetish fish: a gummy fish of one of the gummy colors; it can be kept in a bucket. */
public class SweetishFishEntity extends PathfinderMob {

    private GummyColors gummyColor = GummyColors.RED;
    private boolean fromBucket;

    private float landProgress;
    private float prevLandProgress;
    private float fishPitch;
    private float prevFishPitch;

    public SweetishFishEntity(EntityType<? extends SweetishFishEntity> type, Level level) {
        super(type, level);
    }

    public void setGummyColor(GummyColors gummyColor) {
        this.gummyColor = gummyColor;
    }

    /** fromBucket */
    public boolean m_27487_() {
        return fromBucket;
    }

    /** setFromBucket */
    public void m_27497_(boolean fromBucket) {
        this.fromBucket = fromBucket;
    }
}
