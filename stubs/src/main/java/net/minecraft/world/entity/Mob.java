// Stand-in for the game's Mob (not available here): only what this project calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** A mob: goals, a target, navigation, a look control, leash and despawn rules. */
public class Mob extends LivingEntity {
    /** goalSelector */
    protected final GoalSelector f_21345_ = new GoalSelector();
    /** targetSelector */
    protected final GoalSelector f_21346_ = new GoalSelector();
    protected PathNavigation navigation;
    protected LookControl lookControl;
    private LivingEntity target;
    private boolean noAi;
    private boolean persistenceRequired;
    private Entity leashHolder;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = new PathNavigation(this);
        this.lookControl = new LookControl(this);
        if (level != null && !level.m_5776_()) {
            this.m_8099_();
        }
    }

    /** registerGoals: the mob's goals and target goals, on the server only (none by default). */
    protected void m_8099_() {
    }

    /** createMobAttributes */
    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.livingAttributes().m_22266_(Attributes.f_22282_);
    }

    /** getNavigation */
    public PathNavigation m_21573_() {
        return this.navigation;
    }

    /** getLookControl */
    public LookControl m_21563_() {
        return this.lookControl;
    }

    /** getTarget */
    public LivingEntity m_5448_() {
        return this.target;
    }

    /** setTarget */
    public void m_6710_(LivingEntity target) {
        this.target = target;
    }

    /** setNoAi */
    public void m_21557_(boolean noAi) {
        this.noAi = noAi;
    }

    /** setPersistenceRequired */
    public void m_21530_() {
        this.persistenceRequired = true;
    }

    /** isLeashed */
    public boolean m_21523_() {
        return this.leashHolder != null;
    }

    /** getLeashHolder */
    public Entity m_21524_() {
        return this.leashHolder;
    }

    /**
     * interact: a lead in the hand leashes a mob not yet leashed to the player (on the server, the
     * lead used up unless the player is in creative); else the mob's own answer.
     */
    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        if (held.m_150930_(Items.LEAD) && !this.m_21523_()) {
            if (!this.m_9236_().m_5776_()) {
                this.leashHolder = player;
                if (!player.m_150110_().f_35937_) {
                    held.m_41774_(1);
                }
            }
            return InteractionResult.SUCCESS;
        }
        return this.m_6071_(player, hand);
    }

    /** mobInteract: the mob's own answer to a player's right click (nothing here). */
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** dropLeash(broadcast, dropItem): no lead item is dropped in the stand-in. */
    public void m_21455_(boolean broadcast, boolean dropItem) {
        this.leashHolder = null;
    }

    /**
     * convertTo: a new mob of that type takes this one's place, position, look, health and
     * name tag state; this one is discarded. Null when the type makes no mob.
     */
    public <T extends Mob> T m_21406_(EntityType<T> type, boolean keepEquipment) {
        if (this.m_213877_()) {
            return null;
        }
        T converted = type.m_20615_(this.m_9236_());
        if (converted == null) {
            return null;
        }
        converted.m_20359_(this);
        converted.m_5618_(this.f_20883_);
        converted.m_5616_(this.f_20885_);
        converted.m_21557_(this.noAi);
        if (this.persistenceRequired) {
            converted.m_21530_();
        }
        converted.m_20331_(this.m_20147_());
        if (keepEquipment) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                ItemStack stack = this.m_6844_(slot);
                if (!stack.m_41619_()) {
                    converted.m_8061_(slot, stack.m_41777_());
                    this.m_8061_(slot, ItemStack.f_41583_);
                }
            }
        }
        this.m_9236_().m_7967_(converted);
        this.m_146870_();
        return converted;
    }

    /** finalizeSpawn: nothing to roll in the stand-in; the group data is handed on. */
    public SpawnGroupData m_6518_(ServerLevel level, DifficultyInstance difficulty, MobSpawnType reason,
            SpawnGroupData groupData, CompoundTag tag) {
        return groupData;
    }

    /** removeWhenFarAway */
    public boolean m_6785_(double distanceSqr) {
        return true;
    }

    /** checkDespawn: gone when there are players but none within 128 blocks. */
    public void m_6043_() {
        if (this.persistenceRequired || this.m_21523_()) {
            return;
        }
        double nearest = Double.MAX_VALUE;
        for (Player player : this.m_9236_().m_6907_()) {
            if (!player.m_5833_()) {
                nearest = Math.min(nearest, player.m_20280_(this));
            }
        }
        // With no player in the level nothing despawns.
        if (nearest != Double.MAX_VALUE && nearest > 128.0 * 128.0 && this.m_6785_(nearest)) {
            this.m_146870_();
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().m_5776_() && !this.m_213877_()) {
            this.m_6043_();
        }
    }

    /** aiStep: on the server, goals, navigation and look first; then the walk. */
    @Override
    public void m_8107_() {
        if (!this.m_9236_().m_5776_() && !this.noAi && this.m_6084_()) {
            this.f_21346_.m_25373_();
            this.f_21345_.m_25373_();
            this.navigation.tick();
            this.lookControl.tick();
        }
        if (this.noAi) {
            this.f_20900_ = 0.0F;
            this.f_20902_ = 0.0F;
        }
        super.m_8107_();
    }
}
