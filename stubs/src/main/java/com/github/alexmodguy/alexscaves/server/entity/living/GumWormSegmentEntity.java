// Stand-in for the caves mod's GumWormSegmentEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PlayerRideableJumping;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * One body segment of a gum worm. Segments form a chain: each knows the head of the worm, the
 * segment (or head) in front of it and the one behind, by UUID on the server and by synched entity
 * id on clients. Each tick a segment moves to its ideal place behind its front, turns towards it,
 * rolls with it, and pushes aside what it runs into. A rider on a segment can make the worm jump.
 */
public class GumWormSegmentEntity extends Entity implements PlayerRideableJumping {

    private static final EntityDataAccessor<Integer> HEAD_ENTITY_ID = SynchedEntityData.m_135353_(GumWormSegmentEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> FRONT_ENTITY_ID = SynchedEntityData.m_135353_(GumWormSegmentEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> BACK_ENTITY_ID = SynchedEntityData.m_135353_(GumWormSegmentEntity.class, EntityDataSerializers.f_135028_);
    /** Distance kept behind the front, in blocks. */
    private static final double SEGMENT_SPACING = 2.5D;
    /** How far above a segment the surface is looked for, in blocks. */
    private static final int SURFACE_SEARCH = 32;

    /** True while the segment flashes red as if hurt. */
    public boolean renderHurtFlag;
    private UUID headUUID;
    private UUID frontEntityUUID;
    private UUID backEntityUUID;
    private int index;
    private float zRot;
    private float prevZRot;
    /** Ticks the roll waits before following the front again; negative: it follows now. */
    private int zRotTickOffset = -1;
    /** Client interpolation steps left. */
    private int lSteps;
    private Vec3 surfacePosition;
    private Vec3 prevSurfacePosition;
    private double surfaceY;
    /** Strength of the last jump a rider started. */
    private int jumpCharge;

    public GumWormSegmentEntity(EntityType<? extends GumWormSegmentEntity> type, Level level) {
        super(type, level);
    }

    /** defineSynchedData */
    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(HEAD_ENTITY_ID, -1);
        this.f_19804_.m_135372_(FRONT_ENTITY_ID, -1);
        this.f_19804_.m_135372_(BACK_ENTITY_ID, -1);
    }

    public UUID getHeadUUID() {
        return headUUID;
    }

    public void setHeadUUID(UUID uuid) {
        this.headUUID = uuid;
    }

    public void setFrontEntityUUID(UUID uuid) {
        this.frontEntityUUID = uuid;
    }

    public void setBackEntityUUID(UUID uuid) {
        this.backEntityUUID = uuid;
    }

    /** Place in the chain, 0 right behind the head. */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Entity getHeadEntity() {
        return resolve(headUUID, HEAD_ENTITY_ID);
    }

    public Entity getFrontEntity() {
        return resolve(frontEntityUUID, FRONT_ENTITY_ID);
    }

    public Entity getBackEntity() {
        return resolve(backEntityUUID, BACK_ENTITY_ID);
    }

    /** By UUID on the server, by the synched id on clients. */
    private Entity resolve(UUID uuid, EntityDataAccessor<Integer> idAccessor) {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            return uuid == null ? null : serverLevel.m_8791_(uuid);
        }
        int id = this.f_19804_.m_135370_(idAccessor);
        return id == -1 ? null : this.m_9236_().m_6815_(id);
    }

    /** Where this segment belongs: {@link #SEGMENT_SPACING} behind {@code parent}, along its heading; null means its own front. */
    public Vec3 getIdealPosition(Entity parent) {
        if (parent == null) {
            parent = getFrontEntity();
        }
        if (parent == null) {
            return this.m_20182_();
        }
        Vec3 offset = new Vec3(0.0D, 0.0D, -SEGMENT_SPACING)
                .m_82496_(-(float) Math.toRadians(parent.m_146909_()))
                .m_82524_(-(float) Math.toRadians(parent.m_146908_()));
        return parent.m_20182_().m_82549_(offset);
    }

    /** Where a rider sits: on top of the segment. */
    public Vec3 getRiderPosition(Entity rider) {
        return this.m_20182_().m_82520_(0.0D, this.m_20206_(), 0.0D);
    }

    /** tick */
    @Override
    public void m_8119_() {
        super.m_8119_();
        prevZRot = zRot;
        prevSurfacePosition = surfacePosition;
        surfacePosition = calculateLightAbovePosition();
        surfaceY = calculateSurfaceY();
        if (lSteps > 0) {
            lSteps--;
        }
        Entity front = getFrontEntity();
        if (front != null) {
            this.m_146884_(getIdealPosition(front));
            Vec3 toFront = front.m_20182_().m_82546_(this.m_20182_());
            double horizontal = Math.sqrt(toFront.f_82479_ * toFront.f_82479_ + toFront.f_82481_ * toFront.f_82481_);
            this.m_146926_(Mth.m_14177_((float) -(Mth.m_14136_(toFront.f_82480_, horizontal) * (180F / Math.PI))));
            this.m_146922_(Mth.m_14177_((float) (Mth.m_14136_(toFront.f_82481_, toFront.f_82479_) * (180F / Math.PI)) - 90.0F));
            if (zRotTickOffset > 0) {
                zRotTickOffset--;
            } else if (front instanceof GumWormSegmentEntity frontSegment) {
                zRot = Mth.m_14148_(zRot, frontSegment.zRot, 8.0F);
            }
        }
        if (!this.m_9236_().f_46443_) {
            Entity head = getHeadEntity();
            Entity back = getBackEntity();
            this.f_19804_.m_135381_(HEAD_ENTITY_ID, head == null ? -1 : head.m_19879_());
            this.f_19804_.m_135381_(FRONT_ENTITY_ID, front == null ? -1 : front.m_19879_());
            this.f_19804_.m_135381_(BACK_ENTITY_ID, back == null ? -1 : back.m_19879_());
        }
        pushEntities();
    }

    /** Pushes the entities it overlaps (other segments and its riders aside) out of its way. */
    private void pushEntities() {
        for (Entity entity : this.m_9236_().m_6249_(this, this.m_20191_(),
                e -> !(e instanceof GumWormSegmentEntity) && e.m_20202_() != this)) {
            Vec3 away = entity.m_20182_().m_82546_(this.m_20182_());
            if (away.m_82553_() > 0.0D) {
                entity.m_20256_(entity.m_20184_().m_82549_(away.m_82541_().m_82490_(0.1D)));
            }
        }
    }

    /** The point above the segment where the ground ends and open air begins (itself if no such point is near). */
    private Vec3 calculateLightAbovePosition() {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int x = Mth.m_14107_(this.m_20185_());
        int z = Mth.m_14107_(this.m_20189_());
        int y = Mth.m_14107_(this.m_20186_());
        for (int up = 0; up <= SURFACE_SEARCH; up++) {
            pos.m_122178_(x, y + up, z);
            if (this.m_9236_().m_46859_(pos)) {
                return new Vec3(this.m_20185_(), y + up, this.m_20189_());
            }
        }
        return this.m_20182_();
    }

    /** The height of the surface above the segment. */
    private double calculateSurfaceY() {
        return surfacePosition == null ? this.m_20186_() : surfacePosition.f_82480_;
    }

    /** canJump: a rider can make the worm jump while the segment belongs to a worm. */
    public boolean m_7132_() {
        return getHeadEntity() != null;
    }

    /** handleStartJump: a rider starts a jump of the given charge. */
    public void m_7199_(int charge) {
        this.jumpCharge = charge;
    }

    /** readAdditionalSaveData */
    @Override
    protected void m_7378_(CompoundTag tag) {
        headUUID = tag.m_128403_("HeadUUID") ? tag.m_128342_("HeadUUID") : null;
        frontEntityUUID = tag.m_128403_("FrontUUID") ? tag.m_128342_("FrontUUID") : null;
        backEntityUUID = tag.m_128403_("BackUUID") ? tag.m_128342_("BackUUID") : null;
        index = tag.m_128451_("Index");
    }

    /** addAdditionalSaveData */
    @Override
    protected void m_7380_(CompoundTag tag) {
        if (headUUID != null) {
            tag.m_128362_("HeadUUID", headUUID);
        }
        if (frontEntityUUID != null) {
            tag.m_128362_("FrontUUID", frontEntityUUID);
        }
        if (backEntityUUID != null) {
            tag.m_128362_("BackUUID", backEntityUUID);
        }
        tag.m_128405_("Index", index);
    }
}
