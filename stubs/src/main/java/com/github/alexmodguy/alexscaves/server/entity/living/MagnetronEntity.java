// Stand-in for the caves mod's MagnetronEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexmodguy.alexscaves.server.block.ACBlockRegistry;
import com.github.alexmodguy.alexscaves.server.entity.util.MagnetronJoint;
import java.util.Arrays;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

/**
 * A magnetron: a wheel that forms a body out of magnetic blocks. Formed, it is a multipart
 * mob: two arms of five joint blocks each ({@link #allParts}), and it punches or slams in attack
 * poses. The blocks it is made of (states and poses) are synched values. On the server it hunts
 * the nearest player and is formed while it has a target; it drops a Heart of Iron when it dies.
 */
public class MagnetronEntity extends PathfinderMob {

    private static final EntityDataAccessor<CompoundTag> BLOCKSTATES = SynchedEntityData.m_135353_(MagnetronEntity.class, EntityDataSerializers.f_135042_);
    private static final EntityDataAccessor<CompoundTag> BLOCK_POSES = SynchedEntityData.m_135353_(MagnetronEntity.class, EntityDataSerializers.f_135042_);
    /** Both sides: for each joint, the right then the left block (part N is joint N / 2, left when N is odd). */
    public final MagnetronPartEntity[] allParts;
    /** Small random offsets of the lightning between the body blocks. */
    public final Vec3[] lightningAnimOffsets = new Vec3[20];
    private AttackPose prevAttackPose = AttackPose.NONE;

    private boolean formed;
    private AttackPose attackPose = AttackPose.NONE;

    private float formProgress;
    private float prevFormProgress;
    private float attackPoseProgress;
    private float prevAttackPoseProgress;
    private float wheelRot;
    private float prevWheelRot;
    private float wheelYaw;
    private float prevWheelYaw;
    private float rollLeanProgress;
    private float prevRollLeanProgress;

    public MagnetronEntity(EntityType<? extends MagnetronEntity> type, Level level) {
        super(type, level);
        MagnetronJoint[] joints = MagnetronJoint.values();
        this.allParts = new MagnetronPartEntity[joints.length * 2];
        for (int i = 0; i < joints.length; i++) {
            allParts[i * 2] = new MagnetronPartEntity(this, joints[i], false);
            allParts[i * 2 + 1] = new MagnetronPartEntity(this, joints[i], true);
        }
        for (int i = 0; i < lightningAnimOffsets.length; i++) {
            lightningAnimOffsets[i] = Vec3.f_82478_;
        }
    }

    /** registerGoals: it hunts the nearest player. */
    @Override
    protected void m_8099_() {
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** die: it leaves its Heart of Iron. */
    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        this.m_19998_(ACBlockRegistry.HEART_OF_IRON.get());
    }

    public boolean isFormed() {
        return formed;
    }

    public void setFormed(boolean formed) {
        this.formed = formed;
    }

    public AttackPose getAttackPose() {
        return attackPose;
    }

    public void setAttackPose(AttackPose attackPose) {
        this.attackPose = attackPose;
    }

    /** defineSynchedData */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(BLOCKSTATES, new CompoundTag());
        this.f_19804_.m_135372_(BLOCK_POSES, new CompoundTag());
    }

    /**
     * The block a part shows: the one at the part's place in {@link #allParts} in the synched block
     * list ("BlockData"), air past its end.
     */
    BlockState partBlockState(MagnetronPartEntity part) {
        ListTag blocks = this.f_19804_.m_135370_(BLOCKSTATES).m_128437_("BlockData", 10);
        int index = Arrays.asList(allParts).indexOf(part);
        return index >= 0 && index < blocks.size() ? NbtUtils.readBlockState(blocks.m_128728_(index))
                : Blocks.f_50016_.m_49966_();
    }

    /** The pose before the current one, which the current one blends from. */
    public AttackPose getPrevAttackPose() {
        return prevAttackPose;
    }

    /** How far the current attack pose has blended in, 0 to 1. */
    public float getAttackPoseProgress(float partialTick) {
        return (prevAttackPoseProgress + (attackPoseProgress - prevAttackPoseProgress) * partialTick) / 5.0F;
    }

    /** How far the body has formed, 0 to 1. */
    public float getFormProgress(float partialTick) {
        return (prevFormProgress + (formProgress - prevFormProgress) * partialTick) / 40.0F;
    }

    /** Whether the arm blocks act as separate parts: only while formed. */
    public boolean isFunctionallyMultipart() {
        return formed;
    }

    /** The arm blocks (Forge's multipart hook); none while unformed. */
    public PartEntity<?>[] getParts() {
        return formed ? allParts : null;
    }

    /** Dust and sparks where the body meets the ground; drawing only, so nothing in the stand-in. */
    public void spawnGroundEffects() {
    }

    /** tick */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().m_5776_()) {
            formed = this.m_5448_() != null;
        }
        prevFormProgress = formProgress;
        if (formed && formProgress < 40.0F) {
            formProgress++;
        } else if (!formed && formProgress > 0.0F) {
            formProgress--;
        }
        prevAttackPoseProgress = attackPoseProgress;
        if (attackPose != AttackPose.NONE && attackPoseProgress < 5.0F) {
            attackPoseProgress++;
        } else if (attackPose == AttackPose.NONE && attackPoseProgress > 0.0F) {
            attackPoseProgress--;
        }
        if (formed) {
            for (MagnetronPartEntity part : allParts) {
                part.positionMultipart(this);
            }
        }
    }

    /** The poses of a magnetron's attacks. */
    public enum AttackPose {
        NONE,
        RIGHT_PUNCH,
        LEFT_PUNCH,
        SLAM;

        /** The pose with that ordinal; NONE for one out of range. */
        public static AttackPose get(int ordinal) {
            AttackPose[] all = values();
            return ordinal >= 0 && ordinal < all.length ? all[ordinal] : NONE;
        }

        /** Whether this pose turns the given joint of the given arm: the hand of the punching arm, both hands in a slam. */
        public boolean isRotatedJoint(MagnetronJoint joint, boolean left) {
            if (joint != MagnetronJoint.HAND) {
                return false;
            }
            return this == SLAM || (this == LEFT_PUNCH && left) || (this == RIGHT_PUNCH && !left);
        }
    }
}
