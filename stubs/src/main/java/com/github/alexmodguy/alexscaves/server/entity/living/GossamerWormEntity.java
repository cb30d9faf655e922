// Stand-in for the caves mod's GossamerWormEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraftforge.entity.PartEntity;

/** A gossamer worm: a long see-through sea worm of five tail pieces; it can be kept in a bucket. */
public class GossamerWormEntity extends PathfinderMob {

    public final GossamerWormPartEntity tail1Part;
    public final GossamerWormPartEntity tail2Part;
    public final GossamerWormPartEntity tail3Part;
    public final GossamerWormPartEntity tail4Part;
    public final GossamerWormPartEntity tail5Part;
    private final GossamerWormPartEntity[] allParts;
    private boolean fromBucket;

    private float fakeYRot;
    private float fishPitch;
    private float prevFishPitch;
    private float squishProgress;
    private float prevSquishProgress;

    public GossamerWormEntity(EntityType<? extends GossamerWormEntity> type, Level level) {
        super(type, level);
        this.tail1Part = new GossamerWormPartEntity(this, 0.5F, 0.5F);
        this.tail2Part = new GossamerWormPartEntity(this, 0.5F, 0.5F);
        this.tail3Part = new GossamerWormPartEntity(this, 0.5F, 0.5F);
        this.tail4Part = new GossamerWormPartEntity(this, 0.5F, 0.5F);
        this.tail5Part = new GossamerWormPartEntity(this, 0.5F, 0.5F);
        this.allParts = new GossamerWormPartEntity[]{tail1Part, tail2Part, tail3Part, tail4Part, tail5Part};
    }

    /** fromBucket */
    public boolean m_27487_() {
        return fromBucket;
    }

    /** setFromBucket */
    public void m_27497_(boolean fromBucket) {
        this.fromBucket = fromBucket;
    }

    /** The body parts (Forge's multipart hook). */
    public PartEntity<?>[] getParts() {
        return allParts;
    }

    /** Lines the tail pieces up behind the body, 1, 0.9, 0.8, 0.7 and 0.6 blocks apart. */
    private void tickMultipart() {
        float rad = this.f_20883_ * ((float) Math.PI / 180F);
        double back = 0.0D;
        for (int i = 0; i < allParts.length; i++) {
            back += 1.0D - 0.1D * i;
            allParts[i].m_6034_(this.m_20185_() + Mth.m_14031_(rad) * back, this.m_20186_(), this.m_20189_() - Mth.m_14089_(rad) * back);
        }
    }

    /** tick */
    @Override
    public void m_8119_() {
        super.m_8119_();
        tickMultipart();
    }
}
