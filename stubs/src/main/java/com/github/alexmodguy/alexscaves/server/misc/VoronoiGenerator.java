// Stand-in for the caves mod's VoronoiGenerator (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.misc;

public class VoronoiGenerator {
    public enum DistanceType {
    }
    public static class VoronoiInfo {
    }
}
