// Stand-in for the caves mod's LuxtructosaurusLegSolver (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Finds how far each of four feet hangs above the ground, so a model can lower its legs onto uneven
 * ground. The stand-in's mobs use this one solver for all their legs.
 */
public class LuxtructosaurusLegSolver {

    public final Leg frontLeft;
    public final Leg frontRight;
    public final Leg backLeft;
    public final Leg backRight;

    /**
     * Feet sit around the body center: the front pair {@code frontDistance} ahead and the back pair
     * {@code backDistance} behind the point {@code bodyOffset} ahead of the center, each pair spread
     * by its width to the sides. All lengths are in blocks at scale 1.
     */
    public LuxtructosaurusLegSolver(float bodyOffset, float frontDistance, float frontWidth, float backDistance, float backWidth) {
        this.frontLeft = new Leg(bodyOffset + frontDistance, frontWidth);
        this.frontRight = new Leg(bodyOffset + frontDistance, -frontWidth);
        this.backLeft = new Leg(bodyOffset - backDistance, backWidth);
        this.backRight = new Leg(bodyOffset - backDistance, -backWidth);
    }

    /** Moves every foot towards the ground under it, for a body facing {@code yaw} degrees at {@code scale}. */
    public void update(LivingEntity entity, float yaw, float scale) {
        frontLeft.update(entity, yaw, scale);
        frontRight.update(entity, yaw, scale);
        backLeft.update(entity, yaw, scale);
        backRight.update(entity, yaw, scale);
    }

    /** One foot: its offset from the body and its current height above the ground. */
    public static class Leg {
        /** How far below the body a foot may reach for the ground, in blocks at scale 1. */
        private static final float MAX_DROP = 4.0F;

        private final float forward;
        private final float side;
        private float height;
        private float prevHeight;

        Leg(float forward, float side) {
            this.forward = forward;
            this.side = side;
        }

        /** The foot's height above the ground, blended between the last two updates. */
        public float getHeight(float partialTick) {
            return prevHeight + (height - prevHeight) * partialTick;
        }

        void update(LivingEntity entity, float yaw, float scale) {
            prevHeight = height;
            double rad = Math.toRadians(yaw);
            double dx = -Math.sin(rad) * forward * scale + Math.cos(rad) * side * scale;
            double dz = Math.cos(rad) * forward * scale + Math.sin(rad) * side * scale;
            double footX = entity.m_20185_() + dx;
            double footY = entity.m_20186_();
            double footZ = entity.m_20189_() + dz;
            Level level = entity.m_9236_();
            float target = 0.0F;
            if (level != null) {
                float maxDrop = MAX_DROP * scale;
                int x = (int) Math.floor(footX);
                int z = (int) Math.floor(footZ);
                int top = (int) Math.floor(footY - 0.001D);
                float drop = maxDrop;
                for (int y = top; footY - (y + 1) <= maxDrop; y--) {
                    if (!level.m_46859_(new BlockPos(x, y, z))) {
                        drop = (float) (footY - (y + 1));
                        break;
                    }
                }
                target = Math.max(0.0F, Math.min(drop, maxDrop));
            }
            height += (target - height) * 0.5F;
        }
    }
}
