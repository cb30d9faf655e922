package com.talmetix.acmorph.mixin;

import com.github.alexmodguy.alexscaves.server.entity.item.WaveEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneBaseEntity;
import com.talmetix.acmorph.MorphQuery;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Waves cast by a player in a Deep One morph also hit nearby deep ones, damaging them,
 * knocking them back along the wave's heading and setting the wave slamming.
 */
@Mixin(value = WaveEntity.class, remap = false)
public abstract class WaveEntityMixin {

    @Inject(method = "attackEntities", at = @At("TAIL"))
    private void acmorph$morphedMageWavesHitTheFolk(float scale, CallbackInfo ci) {
        WaveEntity self = (WaveEntity) (Object) this;
        LivingEntity owner = self.getOwner();
        // Waves without a player owner, or cast by an unmorphed player, are left as they are.
        if (!(owner instanceof Player caster) || !MorphQuery.isDeepOneMorph(caster)) {
            return;
        }
        // Grown by only 0.5 per side, a much tighter reach than the water bolt's 2.
        AABB bashBox = self.m_20191_().m_82377_(0.5D, 0.5D, 0.5D);
        var source = self.m_9236_().m_269111_().m_269299_(self, owner);
        for (DeepOneBaseEntity folk : self.m_9236_().m_45976_(DeepOneBaseEntity.class, bashBox)) {
            if (self.m_7307_(folk) || owner.equals(folk) || owner.m_7307_(folk)) {
                continue; // skip the caster and its allies
            }
            // Damage grows with scale: scale 1 deals 2 and scale 2 deals 3. The result is not
            // checked.
            folk.m_6469_(source, scale + 1);
            // Set on every deep one reached, even when the damage was refused.
            self.setSlamming(true);
            // Strength is 0.1 + 0.5 × scale, so scale 2 gives 1.1. The yaw is converted from
            // degrees to radians before the two direction terms.
            folk.m_147240_(0.1D + 0.5D * scale, Mth.m_14031_(self.m_146908_() * ((float) Math.PI / 180F)),
                    -Mth.m_14089_(self.m_146908_() * ((float) Math.PI / 180F)));
        }
    }
}
