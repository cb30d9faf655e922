// Stand-in for the game's EnderDragonPart (not available here): only what this project calls.
package net.minecraft.world.entity.boss;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraftforge.entity.PartEntity;

/** One named hitbox of the ender dragon. */
public class EnderDragonPart extends PartEntity<EnderDragon> {
    private final EntityDimensions size;

    public EnderDragonPart(EnderDragon parent, String name, float width, float height) {
        super(parent);
        this.size = EntityDimensions.m_20395_(width, height);
        this.m_6210_();
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return this.size == null ? super.m_6972_(pose) : this.size;
    }
}
