// Stand-in for the caves mod's DinosaurEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

/** What all the caves mod's dinosaurs share: an alternative skin and sitting. */
public abstract class DinosaurEntity extends TamableAnimal {

    private int altSkin;

    private float sitProgress;
    private float prevSitProgress;

    protected DinosaurEntity(EntityType<? extends DinosaurEntity> type, Level level) {
        super(type, level);
    }

    public void setAltSkin(int altSkin) {
        this.altSkin = altSkin;
    }
}
