// Stand-in for the caves mod's ModFishBucketItem (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.item;

import java.util.function.Supplier;

import com.github.alexmodguy.alexscaves.server.entity.living.GossamerWormEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SweetishFishEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.Vec3;

/** A bucket holding a fluid and a mob; emptying it lets the mob out, marked as from a bucket. */
public class ModFishBucketItem extends BucketItem {

    private final Supplier<? extends EntityType<?>> fishType;

    public ModFishBucketItem(Supplier<? extends EntityType<?>> fishType, Supplier<? extends Fluid> fluid,
                             Item.Properties properties) {
        super(fluid, properties);
        this.fishType = fishType;
    }

    /** checkExtraContent (mixin target "checkExtraContent"): spawns the bucket's mob at pos. */
    @Override
    public void m_142131_(Player player, Level level, ItemStack stack, BlockPos pos) {
        if (level instanceof ServerLevel) {
            Entity fish = fishType.get().m_20615_(level);
            if (fish != null) {
                fish.m_146884_(Vec3.m_82539_(pos));
                // As the game's mob buckets do: the mob let out is from a bucket.
                if (fish instanceof SweetishFishEntity bucketed) {
                    bucketed.m_27497_(true);
                } else if (fish instanceof GossamerWormEntity bucketed) {
                    bucketed.m_27497_(true);
                }
                prepareFish(fish);
                level.m_7967_(fish);
            }
        }
    }

    /** Sets up the bucket's mob before it is added to the level (nothing here). */
    protected void prepareFish(Entity fish) {
    }
}
