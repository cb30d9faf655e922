// Stand-in for the caves mod's LicowitchEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import com.github.alexmodguy.alexscaves.server.item.ACItemRegistry;
import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.AnimationHandler;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A licowitch: a witch of licorice that swings, casts spells, eats and teleports; it leaves its
 * radiant essence when it dies.
 */
public class LicowitchEntity extends PathfinderMob implements IAnimatedEntity {

    /**
     * The swings run 20 ticks, the peppermint spell 45 and the hex and summon spell 50: as long as the
     * casts the mod's licowitch form runs on the server, whose client floats the player through the
     * first 36 ticks of the hex.
     */
    public static final Animation ANIMATION_SWING_RIGHT = Animation.create(20);
    public static final Animation ANIMATION_SWING_LEFT = Animation.create(20);
    public static final Animation ANIMATION_SPELL_0 = Animation.create(45);
    public static final Animation ANIMATION_SPELL_1 = Animation.create(50);
    /** The eat runs 100 ticks: as long as the eat the mod's licowitch form plays, whose client ends the candy cane with it. */
    public static final Animation ANIMATION_EAT = Animation.create(100);

    /** The splash potion it throws to make its foes hungry (its potion registered as alexscaves:hunger). */
    public static final ItemStack hungerPotion = PotionUtils.setPotion(new ItemStack(Items.f_42736_), hunger());

    private static Potion hunger() {
        Potion hunger = new Potion(new MobEffectInstance(MobEffects.f_19612_, 600));
        ForgeRegistries.POTIONS.register(new ResourceLocation("alexscaves", "hunger"), hunger);
        return hunger;
    }

    private boolean armsCrossed = true;
    private Vec3 teleportingToPos;

    private float teleportingProgress;
    private float prevTeleportingProgress;
    private float uncrossedArmsProgress;
    private float prevUncrossedArmsProgress;

    private Animation animation = NO_ANIMATION;
    private int animationTick;

    public LicowitchEntity(EntityType<? extends LicowitchEntity> type, Level level) {
        super(type, level);
    }

    public void setArmsCrossed(boolean armsCrossed) {
        this.armsCrossed = armsCrossed;
    }

    public void setTeleportingToPos(Vec3 teleportingToPos) {
        this.teleportingToPos = teleportingToPos;
    }

    /** die: it leaves its radiant essence. */
    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        this.m_19998_(ACItemRegistry.LICOWITCH_RADIANT_ESSENCE.get());
    }

    /** tick */
    @Override
    public void m_8119_() {
        super.m_8119_();
        AnimationHandler.INSTANCE.updateAnimations(this);
    }

    @Override
    public int getAnimationTick() {
        return animationTick;
    }

    @Override
    public void setAnimationTick(int tick) {
        this.animationTick = tick;
    }

    @Override
    public Animation getAnimation() {
        return animation;
    }

    @Override
    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    @Override
    public Animation[] getAnimations() {
        return new Animation[]{ANIMATION_SWING_RIGHT, ANIMATION_SWING_LEFT, ANIMATION_SPELL_0, ANIMATION_SPELL_1, ANIMATION_EAT};
    }
}
