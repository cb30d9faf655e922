// Stand-in for the caves mod's common config (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.config;

public class ACServerConfig {

    public final ACConfigValue<Boolean> watcherPossession = new ACConfigValue<>(true);
    public final ACConfigValue<Integer> watcherPossessionCooldown = new ACConfigValue<>(1200);
    public final ACConfigValue<Integer> nucleeperFuseTime = new ACConfigValue<>(300);
    public final ACConfigValue<Integer> atlatitanMaxExplosionResistance = new ACConfigValue<>(10);
    public final ACConfigValue<Double> luxtructosaurusBlockDropChance = new ACConfigValue<>(0.2);
    public final ACConfigValue<Boolean> devastatingTremorzillaBeam = new ACConfigValue<>(true);
}
