// Stand-in for the game's Projectile (not available here): only what this project calls.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Something thrown or shot: it keeps its owner, flies along its motion with gravity and drag,
 * and reports the first entity or block in its way to {@link #onHitEntity} / {@link #onHitBlock}.
 */
public class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;

    public Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    /** setOwner */
    public void m_5602_(Entity owner) {
        this.cachedOwner = owner;
        this.ownerUUID = owner == null ? null : owner.m_20148_();
    }

    /** getOwner */
    public Entity m_19749_() {
        // Unlike the game, which looks the owner up again by its stored UUID on the server, this
        // stub gives null once the cached owner is missing or removed.
        if (this.cachedOwner != null && !this.cachedOwner.m_213877_()) {
            return this.cachedOwner;
        }
        return null;
    }

    /** shoot: sets the motion along (x, y, z) at the velocity, spread by the inaccuracy. */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 dir = new Vec3(x, y, z).m_82541_();
        dir = dir.m_82520_(this.f_19796_.m_188583_() * 0.0075 * inaccuracy,
                this.f_19796_.m_188583_() * 0.0075 * inaccuracy,
                this.f_19796_.m_188583_() * 0.0075 * inaccuracy).m_82490_(velocity);
        this.m_20256_(dir);
        double horizontal = Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_);
        this.m_146922_((float) (Mth.m_14136_(dir.f_82479_, dir.f_82481_) * (180.0 / Math.PI)));
        this.m_146926_((float) (Mth.m_14136_(dir.f_82480_, horizontal) * (180.0 / Math.PI)));
        this.f_19859_ = this.m_146908_();
        this.f_19860_ = this.m_146909_();
    }

    /** shootFromRotation: along the shooter's look, plus the shooter's own motion. */
    public void m_37251_(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        float rad = (float) Math.PI / 180F;
        float x = -Mth.m_14031_(yRot * rad) * Mth.m_14089_(xRot * rad);
        float y = -Mth.m_14031_((xRot + roll) * rad);
        float z = Mth.m_14089_(yRot * rad) * Mth.m_14089_(xRot * rad);
        this.m_6686_(x, y, z, velocity, inaccuracy);
        Vec3 shooterMotion = shooter.m_20184_();
        this.m_20256_(this.m_20184_().m_82520_(shooterMotion.f_82479_,
                shooter.m_20096_() ? 0.0 : shooterMotion.f_82480_, shooterMotion.f_82481_));
    }

    /** Whether the projectile may hit that entity: not its owner's ride, not spectators. */
    protected boolean canHitEntity(Entity target) {
        if (target.m_5833_() || !target.m_6084_() || !target.m_6087_()) {
            return false;
        }
        Entity owner = this.m_19749_();
        // The game also lets a projectile hit an entity riding with its owner once it has left the
        // owner. This stub has no such exception.
        return owner == null || !owner.m_20365_(target);
    }

    /** Downward pull per tick. */
    protected float gravity() {
        return 0.03F;
    }

    @Override
    public void m_8119_() {
        // The game's Projectile tick does no movement, drag or hit tests, since its subclasses do
        // them. This stub does all of them here for every projectile.
        super.m_8119_();
        Vec3 motion = this.m_20184_();
        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(motion);
        HitResult hit = this.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() != HitResult.Type.MISS) {
            to = hit.m_82450_();
        }
        AABB sweep = this.m_20191_().m_82369_(motion).m_82400_(1.0);
        EntityHitResult entityHit = ProjectileUtil.m_37287_(this, from, to, sweep, this::canHitEntity, Double.MAX_VALUE);
        if (entityHit != null) {
            hit = entityHit;
        }
        if (hit.m_6662_() == HitResult.Type.ENTITY) {
            this.onHitEntity((EntityHitResult) hit);
        } else if (hit.m_6662_() == HitResult.Type.BLOCK) {
            this.onHitBlock((BlockHitResult) hit);
        }
        if (this.m_213877_()) {
            return;
        }
        motion = this.m_20184_();
        this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_, this.m_20189_() + motion.f_82481_);
        float drag = this.m_20069_() ? 0.8F : 0.99F;
        this.m_20334_(motion.f_82479_ * drag, motion.f_82480_ * drag - (this.m_20068_() ? 0.0 : this.gravity()),
                motion.f_82481_ * drag);
    }

    /** onHitEntity */
    protected void onHitEntity(EntityHitResult result) {
    }

    /** onHitBlock */
    protected void onHitBlock(BlockHitResult result) {
    }
}
