/*
 * Adds a second pass after a water bolt's own damageMobs pass. It runs only when the bolt's owner
 * is a player in a Deep One morph, and it then also hits deep ones near the bolt.
 */
package com.talmetix.acmorph.mixin;

import com.github.alexmodguy.alexscaves.server.entity.item.WaterBoltEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneBaseEntity;
import com.github.alexmodguy.alexscaves.server.potion.ACEffectRegistry;
import com.talmetix.acmorph.MorphQuery;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Water bolts cast by a player in a Deep One morph also hit nearby deep ones: 3 damage,
 * plus the Bubbled effect if the bolt is bubbling.
 */
@Mixin(value = WaterBoltEntity.class, remap = false)
public abstract class WaterBoltEntityMixin {

    @Inject(method = "damageMobs", at = @At("TAIL"))
    private void acmorph$morphedMageBoltsHitTheFolk(CallbackInfo ci) {
        WaterBoltEntity self = (WaterBoltEntity) (Object) this;
        Entity owner = self.m_19749_();
        // If the owner is not a player or not a Deep One morph, the bolt keeps its original
        // behaviour.
        if (!(owner instanceof Player caster) || !MorphQuery.isDeepOneMorph(caster)) {
            return;
        }
        // The search box is the bolt's box grown by 2 on every side; for example, a box 0.5 wide
        // becomes 4.5 wide.
        AABB bashBox = self.m_20191_().m_82377_(2.0D, 2.0D, 2.0D);
        // The damage source is built once, from the bolt and the caster, and every hit in the loop
        // reuses it.
        var source = self.m_9236_().m_269111_().m_269299_(self, caster);
        for (DeepOneBaseEntity folk : self.m_9236_().m_45976_(DeepOneBaseEntity.class, bashBox)) {
            if (self.m_7307_(folk) || folk.m_7306_(owner) || folk.m_7307_(owner)) {
                continue; // skip the caster and its allies
            }
            // The effect lasts 200 ticks. It is only given when the damage call reports success,
            // so a deep one that took no damage isn't bubbled.
            if (folk.m_6469_(source, 3.0F) && self.isBubbling()) {
                folk.m_7292_(new MobEffectInstance(ACEffectRegistry.BUBBLED.get(), 200));
            }
        }
    }
}
