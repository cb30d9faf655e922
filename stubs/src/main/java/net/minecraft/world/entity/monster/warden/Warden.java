// Stand-in for the game's Warden (not available here): only what this project calls.
package net.minecraft.world.entity.monster.warden;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

/** A boss-like mob the project only tells apart by its class. */
public class Warden extends Mob implements Enemy {
    public Warden(EntityType<? extends Warden> type, Level level) {
        super(type, level);
    }
}
