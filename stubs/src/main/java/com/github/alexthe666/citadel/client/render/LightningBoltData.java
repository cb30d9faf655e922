// Stand-in for Citadel's LightningBoltData (not available here): only what this project calls.
package com.github.alexthe666.citadel.client.render;

import net.minecraft.world.phys.Vec3;

import org.joml.Vector4f;

/**
 * One lightning bolt: where it runs, in how many segments, how it looks, how long it lasts, and how
 * the next one follows it and how it fades.
 */
public class LightningBoltData {
    private final BoltRenderInfo renderInfo;
    private final Vec3 start;
    private final Vec3 end;
    private final int segments;
    private float size = 0.1F;
    private int lifespan = 30;
    private SpawnFunction spawnFunction = SpawnFunction.CONSECUTIVE;
    private FadeFunction fadeFunction = FadeFunction.NONE;

    public LightningBoltData(BoltRenderInfo renderInfo, Vec3 start, Vec3 end, int segments) {
        this.renderInfo = renderInfo;
        this.start = start;
        this.end = end;
        this.segments = segments;
    }

    public LightningBoltData size(float size) {
        this.size = size;
        return this;
    }

    /** How many ticks the bolt lasts. */
    public LightningBoltData lifespan(int lifespan) {
        this.lifespan = lifespan;
        return this;
    }

    public LightningBoltData spawn(SpawnFunction spawnFunction) {
        this.spawnFunction = spawnFunction;
        return this;
    }

    public LightningBoltData fade(FadeFunction fadeFunction) {
        this.fadeFunction = fadeFunction;
        return this;
    }

    BoltRenderInfo getRenderInfo() {
        return renderInfo;
    }

    Vec3 getStart() {
        return start;
    }

    Vec3 getEnd() {
        return end;
    }

    int getSegments() {
        return segments;
    }

    int getLifespan() {
        return lifespan;
    }

    SpawnFunction getSpawnFunction() {
        return spawnFunction;
    }

    /**
     * How a bolt looks: noise along the bolt, sideways spread, branching, colour (RGBA, 0 to 1)
     * and how close the segments keep to the straight line.
     */
    public static class BoltRenderInfo {
        private final float parallelNoise;
        private final float spreadFactor;
        private final float branchInitiationFactor;
        private final float branchContinuationFactor;
        private final Vector4f color;
        private final float closeness;

        public BoltRenderInfo(float parallelNoise, float spreadFactor, float branchInitiationFactor,
                              float branchContinuationFactor, Vector4f color, float closeness) {
            this.parallelNoise = parallelNoise;
            this.spreadFactor = spreadFactor;
            this.branchInitiationFactor = branchInitiationFactor;
            this.branchContinuationFactor = branchContinuationFactor;
            this.color = color;
            this.closeness = closeness;
        }

        float getSpreadFactor() {
            return spreadFactor;
        }
    }

    /** Which part of the bolt (0 = start, 1 = end) shows at a given point of its life (0 to 1). */
    public interface FadeFunction {
        /** The whole bolt shows for its whole life. */
        FadeFunction NONE = progress -> new float[]{0.0F, 1.0F};

        float[] visibleRange(float progress);
    }

    /** How many ticks after a bolt starts the next bolt of the same owner may start. */
    public interface SpawnFunction {
        /** The next bolt starts once the current one has ended. */
        SpawnFunction CONSECUTIVE = lifespan -> lifespan;

        int nextSpawnDelay(int lifespan);
    }
}
