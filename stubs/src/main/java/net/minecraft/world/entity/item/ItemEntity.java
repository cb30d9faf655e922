// Stand-in for the game's ItemEntity (not available here): only what this project calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * A dropped stack: it falls, waits out its pick-up delay, goes into the inventory of a player
 * touching it, and vanishes after five minutes.
 */
public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        this.m_6034_(x, y, z);
        this.m_146867_();
        this.m_146922_(this.f_19796_.m_188501_() * 360.0F);
        this.m_20334_(this.f_19796_.m_188500_() * 0.2 - 0.1, 0.2, this.f_19796_.m_188500_() * 0.2 - 0.1);
        this.item = stack;
    }

    /** setDefaultPickUpDelay */
    public void m_32060_() {
        this.pickupDelay = 10;
    }

    /** setPickUpDelay */
    public void m_32010_(int ticks) {
        this.pickupDelay = ticks;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.item.m_41619_()) {
            this.m_146870_();
            return;
        }
        if (this.pickupDelay > 0) {
            this.pickupDelay--;
        }
        if (!this.m_20068_()) {
            this.m_20256_(this.m_20184_().m_82520_(0.0, -0.04, 0.0));
        }
        this.m_6478_(MoverType.SELF, this.m_20184_());
        Vec3 motion = this.m_20184_();
        // Ground friction is fixed here at 0.6 times 0.98, unlike the game, which uses the
        // friction of the block underneath, so an item slides the same on ice as on stone in this
        // stub.
        float friction = this.m_20096_() ? 0.6F * 0.98F : 0.98F;
        this.m_20334_(motion.f_82479_ * friction, motion.f_82480_ * 0.98, motion.f_82481_ * friction);
        if (this.m_20096_() && motion.f_82480_ < 0.0) {
            this.m_20334_(this.m_20184_().f_82479_, motion.f_82480_ * -0.5, this.m_20184_().f_82481_);
        }
        if (!this.m_9236_().m_5776_()) {
            if (this.pickupDelay == 0) {
                this.offerToPlayers();
            }
            if (++this.age >= LIFETIME) {
                this.m_146870_();
            }
        }
    }

    private void offerToPlayers() {
        for (Player player : this.m_9236_().m_6907_()) {
            if (this.item.m_41619_() || player.m_5833_() || !player.m_6084_()) {
                continue;
            }
            if (player.m_20191_().m_82400_(1.0).m_82381_(this.m_20191_())) {
                ItemStack taken = this.item.m_41777_();
                int before = this.item.m_41613_();
                player.m_150109_().m_36054_(this.item);
                int picked = before - this.item.m_41613_();
                if (picked > 0) {
                    // Forge's PlayerEvent.ItemPickupEvent, with what was taken.
                    taken.m_41764_(picked);
                    // Only the event after pick-up is posted; Forge's cancellable
                    // EntityItemPickupEvent, which the game fires first, is never posted in this
                    // stub.
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemPickupEvent(player, this, taken));
                }
            }
        }
        if (this.item.m_41619_()) {
            this.m_146870_();
        }
    }
}
