// Stand-in for the caves mod's VoronoiGenerator (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.misc;

/**
 * Plain 2D cell noise: each unit cell holds one feature point, placed from a hash of the seed and
 * the cell; get2 gives the distances to the nearest and second nearest feature points.
 */
public class VoronoiGenerator {

    private final long seed;
    private double offsetAmount = 1.0;
    private DistanceType distanceType = DistanceType.euclidean;

    public VoronoiGenerator(long seed) {
        this.seed = seed;
    }

    /** How far (0..1) a feature point may stray from its cell's centre. */
    public void setOffsetAmount(double offsetAmount) {
        this.offsetAmount = offsetAmount;
    }

    public void setDistanceType(DistanceType distanceType) {
        this.distanceType = distanceType;
    }

    public VoronoiInfo get2(double x, double z) {
        int cellX = (int) Math.floor(x);
        int cellZ = (int) Math.floor(z);
        double nearest = Double.MAX_VALUE;
        double second = Double.MAX_VALUE;
        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                int cx = cellX + i;
                int cz = cellZ + j;
                double px = cx + 0.5 + (unit(cx, cz, 0) - 0.5) * offsetAmount;
                double pz = cz + 0.5 + (unit(cx, cz, 1) - 0.5) * offsetAmount;
                double d = distance(px - x, pz - z);
                if (d < nearest) {
                    second = nearest;
                    nearest = d;
                } else if (d < second) {
                    second = d;
                }
            }
        }
        return new VoronoiInfo(nearest, second);
    }

    private double distance(double dx, double dz) {
        switch (distanceType) {
            case euclidean:
            default:
                return Math.sqrt(dx * dx + dz * dz);
        }
    }

    /** A value in [0, 1) from the seed, the cell and a channel. */
    private double unit(int cx, int cz, int channel) {
        long h = seed;
        h ^= cx * 0x9E3779B97F4A7C15L;
        h ^= cz * 0xC2B2AE3D27D4EB4FL;
        h ^= channel * 0x165667B19E3779F9L;
        h = (h ^ (h >>> 33)) * 0xFF51AFD7ED558CCDL;
        h = (h ^ (h >>> 33)) * 0xC4CEB9FE1A85EC53L;
        h ^= h >>> 33;
        return (h >>> 11) * 0x1.0p-53;
    }

    public enum DistanceType {
        euclidean
    }

    /** The distances to the nearest and second nearest points. */
    public static class VoronoiInfo {
        private final double distance;
        private final double distance1;

        public VoronoiInfo(double distance, double distance1) {
            this.distance = distance;
            this.distance1 = distance1;
        }

        public double distance() {
            return distance;
        }

        public double distance1() {
            return distance1;
        }
    }
}
