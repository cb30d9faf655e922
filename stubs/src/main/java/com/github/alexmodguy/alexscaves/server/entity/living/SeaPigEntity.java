// Stand-in for the caves mod's SeaPigEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** A sea pig: it digests what it eats into loot. */
public class SeaPigEntity extends PathfinderMob {

    public static final ResourceLocation DIGESTION_LOOT_TABLE = new ResourceLocation("alexscaves", "gameplay/sea_pig_digestion");

    private boolean digesting;

    private float digestProgress;
    private float prevDigestProgress;
    private float squishProgress;
    private float prevSquishProgress;

    public SeaPigEntity(EntityType<? extends SeaPigEntity> type, Level level) {
        super(type, level);
    }

    public boolean isDigesting() {
        return digesting;
    }
}
