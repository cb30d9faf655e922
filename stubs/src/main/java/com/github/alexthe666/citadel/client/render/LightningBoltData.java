// Stand-in for Citadel's LightningBoltData (not available here): only what this project calls.
package com.github.alexthe666.citadel.client.render;

public class LightningBoltData {
    public static class BoltRenderInfo {
    }
    public interface FadeFunction {
    }
    public interface SpawnFunction {
    }
}
