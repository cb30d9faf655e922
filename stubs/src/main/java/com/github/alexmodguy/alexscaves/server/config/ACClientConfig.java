// Stand-in for the caves mod's client config (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.config;

public class ACClientConfig {

    public final ACConfigValue<Boolean> radiationGlowEffect = new ACConfigValue<>(true);
    public final ACConfigValue<Integer> subterranodonIndicatorX = new ACConfigValue<>(22);
    public final ACConfigValue<Integer> subterranodonIndicatorY = new ACConfigValue<>(-40);
}
