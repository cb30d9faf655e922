// Stand-in for the game's TamableAnimal (not available here): only what this project calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

/** An animal that can be tamed: tame flag, owner and sitting order. */
public class TamableAnimal extends Animal {
    private boolean tame;
    /** Nobody orders a sit in the stand-in; the flag is kept for the mobs that read it. */
    private boolean orderedToSit;
    private UUID ownerUUID;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /** isTame */
    public boolean m_21824_() {
        return this.tame;
    }

    /** setTame */
    public void m_7105_(boolean tame) {
        this.tame = tame;
    }

    /** isOrderedToSit */
    public boolean m_21825_() {
        return this.orderedToSit;
    }

    /** setOwnerUUID */
    public void m_21816_(UUID owner) {
        this.ownerUUID = owner;
    }

    /** getOwner: the owner when it is a living entity in this level. */
    public LivingEntity m_269323_() {
        if (this.ownerUUID == null) {
            return null;
        }
        return this.m_9236_().m_46003_(this.ownerUUID);
    }

    /** isOwnedBy */
    public boolean m_21830_(LivingEntity entity) {
        return entity == this.m_269323_();
    }
}
