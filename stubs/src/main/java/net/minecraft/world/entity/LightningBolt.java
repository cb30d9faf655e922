// Stand-in for the game's LightningBolt (not available here): only what this project calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityStruckByLightningEvent;

/**
 * A lightning strike: on its first server tick it strikes every entity around it (Forge's
 * EntityStruckByLightningEvent, canceled: that entity is spared), then it is gone.
 */
public class LightningBolt extends Entity {
    /** Damage a strike does. */
    private static final float STRIKE_DAMAGE = 5.0F;
    /** Reach of a strike around the bolt, and up from it. */
    private static final double STRIKE_RADIUS = 3.0D;
    private static final double STRIKE_HEIGHT = 6.0D;

    private boolean struck;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            return;
        }
        if (!this.struck) {
            this.struck = true;
            AABB area = new AABB(this.m_20185_() - STRIKE_RADIUS, this.m_20186_() - STRIKE_RADIUS,
                    this.m_20189_() - STRIKE_RADIUS, this.m_20185_() + STRIKE_RADIUS,
                    this.m_20186_() + STRIKE_HEIGHT + STRIKE_RADIUS, this.m_20189_() + STRIKE_RADIUS);
            for (Entity entity : this.m_9236_().m_6249_(this, area, Entity::m_6084_)) {
                if (!MinecraftForge.EVENT_BUS.post(new EntityStruckByLightningEvent(entity, this))) {
                    entity.m_6469_(this.m_269291_().lightningBolt(), STRIKE_DAMAGE);
                }
            }
        } else {
            this.m_146870_();
        }
    }
}
