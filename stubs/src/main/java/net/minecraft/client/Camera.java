// Stand-in for the game's Camera (not available here): only what this project calls.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The view point: follows an entity's eyes, eases the eye height each tick, and in detached view
 * moves back along the look direction. The mixins reach {@code tick} and {@code setup} through the
 * refmap and the fields and helpers by their SRG names.
 */
public class Camera {
    /** Distance of the detached (third person) view. */
    private static final double DETACHED_DISTANCE = 4.0;

    /** entity */
    private Entity f_90551_;
    /** eyeHeight */
    private float f_90562_;
    /** eyeHeightOld */
    private float f_90563_;
    private BlockGetter level;
    private Vec3 position = new Vec3(0.0, 0.0, 0.0);
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);
    private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
    private final Vector3f left = new Vector3f(1.0F, 0.0F, 0.0F);

    /** setup: places the camera at the entity's interpolated eyes; detached views move back from there. */
    public void m_90575_(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        this.level = level;
        this.f_90551_ = entity;
        m_90572_(entity.m_146908_(), entity.m_146909_());
        m_90584_(Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()),
                Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_())
                        + Mth.m_14179_(partialTick, f_90563_, f_90562_),
                Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()));
        if (detached) {
            if (mirrored) {
                m_90572_(yRot + 180.0F, -xRot);
            }
            m_90568_(-m_90566_(DETACHED_DISTANCE), 0.0, 0.0);
        }
    }

    /** tick: eases the eye height halfway toward the entity's eye height. */
    public void m_90565_() {
        if (f_90551_ != null) {
            f_90563_ = f_90562_;
            f_90562_ += (f_90551_.m_20192_() - f_90562_) * 0.5F;
        }
    }

    /** setRotation, in degrees; rebuilds the look, up and left vectors. */
    protected void m_90572_(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ(-yRot * ((float) Math.PI / 180.0F), xRot * ((float) Math.PI / 180.0F), 0.0F);
        rotation.transform(0.0F, 0.0F, 1.0F, forwards);
        rotation.transform(0.0F, 1.0F, 0.0F, up);
        rotation.transform(1.0F, 0.0F, 0.0F, left);
    }

    /** setPosition */
    protected void m_90584_(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    /** move, along the look direction, up and to the right */
    protected void m_90568_(double forward, double upward, double right) {
        double dx = forwards.x * forward + up.x * upward - left.x * right;
        double dy = forwards.y * forward + up.y * upward - left.y * right;
        double dz = forwards.z * forward + up.z * upward - left.z * right;
        m_90584_(position.f_82479_ + dx, position.f_82480_ + dy, position.f_82481_ + dz);
    }

    /**
     * getMaxZoom: how far the view may move back. No block shapes exist to collide with here, so
     * the full distance is allowed.
     */
    protected double m_90566_(double distance) {
        return distance;
    }

    /** Forge's setAnglesInternal: the angles ViewportEvent.ComputeCameraAngles settled on. */
    public void setAnglesInternal(float yaw, float pitch) {
        this.yRot = yaw;
        this.xRot = pitch;
    }

    /** getYRot */
    public float m_90590_() {
        return yRot;
    }

    /** getXRot */
    public float m_90589_() {
        return xRot;
    }

    /** getEntity */
    public Entity m_90592_() {
        return f_90551_;
    }

    /** getPosition */
    public Vec3 m_90583_() {
        return position;
    }


    /** rotation */
    public Quaternionf m_253121_() {
        return rotation;
    }
}
