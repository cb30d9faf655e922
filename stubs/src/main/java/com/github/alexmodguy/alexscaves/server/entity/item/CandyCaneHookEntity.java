// Stand-in for the caves mod's CandyCaneHookEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A candy cane hook on its line. In flight it catches the first living entity it touches and then
 * stays on it; while its owner sneaks it reels in, flinging the hooked entity towards the owner
 * ({@link #fling()}).
 */
public class CandyCaneHookEntity extends Projectile {

    /** Strength of the yank that flings a hooked entity. */
    private static final double FLING_STRENGTH = 1.2D;

    private int hookedEntityId = -1;
    private boolean reeling;
    private InteractionHand handLaunchedFrom = InteractionHand.MAIN_HAND;

    public CandyCaneHookEntity(EntityType<? extends CandyCaneHookEntity> type, Level level) {
        super(type, level);
    }

    /** The entity on the hook, or null. */
    public Entity getHookedEntity() {
        return hookedEntityId == -1 ? null : this.m_9236_().m_6815_(hookedEntityId);
    }

    /** The owner if it is a player. */
    public Player getPlayerOwner() {
        return this.m_19749_() instanceof Player player ? player : null;
    }

    public boolean isReeling() {
        return reeling;
    }

    /** The hand of the owner holding the candy cane. */
    public InteractionHand getHandLaunchedFrom() {
        return handLaunchedFrom;
    }

    public void setHandLaunchedFrom(InteractionHand hand) {
        this.handLaunchedFrom = hand;
    }

    /** tick */
    @Override
    public void m_8119_() {
        super.m_8119_();
        Entity owner = this.m_19749_();
        Entity hooked = getHookedEntity();
        if (hooked == null) {
            hookedEntityId = -1;
            this.m_146884_(this.m_20182_().m_82549_(this.m_20184_()));
            for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_(),
                    e -> e != owner && e.m_6084_())) {
                hookedEntityId = living.m_19879_();
                this.m_20256_(Vec3.f_82478_);
                break;
            }
            return;
        }
        this.m_146884_(hooked.m_20182_());
        reeling = owner != null && owner.m_6144_();
        if (reeling && !this.m_9236_().f_46443_) {
            fling();
        }
    }

    /** Yanks the hooked entity towards the owner, then the hook lets go. */
    private void fling() {
        Entity hooked = getHookedEntity();
        Entity owner = this.m_19749_();
        if (hooked == null || owner == null) {
            return;
        }
        Vec3 toOwner = owner.m_20182_().m_82546_(hooked.m_20182_());
        if (toOwner.m_82553_() > 0.0D) {
            hooked.m_20256_(hooked.m_20184_().m_82549_(toOwner.m_82541_().m_82490_(FLING_STRENGTH)));
        }
        this.m_146870_();
    }

    /** defineSynchedData */
    @Override
    protected void m_8097_() {
    }
}
