// Stand-in for the caves mod's TeletorEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A teletor: a magnetic mob that holds up a weapon (a magnetic weapon entity, whose id is a
 * synched value) and trails two streaks from its helmet.
 */
public class TeletorEntity extends PathfinderMob {

    private static final EntityDataAccessor<Integer> WEAPON_ID = SynchedEntityData.m_135353_(TeletorEntity.class, EntityDataSerializers.f_135028_);
    /** Length of each helmet trail, in ticks. */
    private static final int TRAIL_LENGTH = 32;
    /** Ring buffers of past helmet positions, one per side; {@link #trailPointer} is the newest, -1 before the first. */
    private final Vec3[][] trailPositions = new Vec3[2][TRAIL_LENGTH];
    private int trailPointer = -1;

    private float controlProgress;
    private float prevControlProgress;

    public TeletorEntity(EntityType<? extends TeletorEntity> type, Level level) {
        super(type, level);
    }

    /** defineSynchedData */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(WEAPON_ID, -1);
    }

    /** The weapon it holds up, or null. */
    public Entity getWeapon() {
        int id = this.f_19804_.m_135370_(WEAPON_ID);
        return id == -1 ? null : this.m_9236_().m_6815_(id);
    }

    /** Where the helmet's left (0) or right (1) prong is now. */
    public Vec3 getHelmetPosition(int side) {
        float rad = this.f_20883_ * ((float) Math.PI / 180F);
        double out = side == 0 ? 0.4D : -0.4D;
        return new Vec3(this.m_20185_() + Mth.m_14089_(rad) * out, this.m_20186_() + this.m_20206_(), this.m_20189_() + Mth.m_14031_(rad) * out);
    }

    /** Whether the trails have started. */
    public boolean hasTrail() {
        return trailPointer >= 0;
    }

    /** The trail point {@code back} ticks old on the given side, blended from the one a tick older. */
    public Vec3 getTrailPosition(int back, int side, float partialTick) {
        if (trailPointer < 0) {
            return getHelmetPosition(side);
        }
        Vec3 older = trailPositions[side][Math.floorMod(trailPointer - back - 1, TRAIL_LENGTH)];
        Vec3 newer = trailPositions[side][Math.floorMod(trailPointer - back, TRAIL_LENGTH)];
        return older.m_82549_(newer.m_82546_(older).m_82490_(partialTick));
    }

    /** Records the helmet positions into the trails (one step per tick). */
    public void tickVisual() {
        if (trailPointer < 0) {
            for (int side = 0; side < 2; side++) {
                Vec3 at = getHelmetPosition(side);
                for (int i = 0; i < TRAIL_LENGTH; i++) {
                    trailPositions[side][i] = at;
                }
            }
        }
        trailPointer = (trailPointer + 1) % TRAIL_LENGTH;
        trailPositions[0][trailPointer] = getHelmetPosition(0);
        trailPositions[1][trailPointer] = getHelmetPosition(1);
    }

    /** tick */
    @Override
    public void m_8119_() {
        super.m_8119_();
        prevControlProgress = controlProgress;
        boolean controlling = getWeapon() != null;
        if (controlling && controlProgress < 5.0F) {
            controlProgress++;
        } else if (!controlling && controlProgress > 0.0F) {
            controlProgress--;
        }
        tickVisual();
    }
}
