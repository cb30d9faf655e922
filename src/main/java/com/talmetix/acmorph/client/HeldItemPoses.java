/*
 * Each tick, every player in the level except the local one is checked in both hands for a raygun,
 * galena gauntlet, dreadbow or resistor shield, and a Ramp stored per player UUID and hand is
 * advanced. Before anything is written, the held stack is swapped for a copy owned by that Ramp.
 * Previous and current use counters are then written into the copy's tag, along with ray end
 * points for the raygun. Hands holding other items drop their Ramp, and UUIDs the level no longer
 * resolves to a player lose their entry.
 */
package com.talmetix.acmorph.client;

import com.github.alexmodguy.alexscaves.server.enchantment.ACEnchantmentRegistry;
import com.github.alexmodguy.alexscaves.server.item.DreadbowItem;
import com.github.alexmodguy.alexscaves.server.item.GalenaGauntletItem;
import com.github.alexmodguy.alexscaves.server.item.RaygunItem;
import com.github.alexmodguy.alexscaves.server.item.ResistorShieldItem;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Drives the per-tick use-ramps (bow draw / charge / ray target / shield reset) for other players'
 * held items, writing the state into a private copy of each held stack so the renderers animate them.
 */
public final class HeldItemPoses {
    /**
     * Raygun and gauntlet ramps rise by one per tick of use, so they are full after 5 ticks, and
     * fall by one per tick once use stops.
     */
    private static final int USE_RAMP_MAX = 5;
    /**
     * Tick count of use after which the raygun beam reaches its full RAY_MAX_DIST length.
     */
    private static final int RAY_REACH_TICKS = 15;
    private static final double RAY_MAX_DIST = 25.0D;

    /** Per-hand state; replaced whenever the held item type changes, so a swapped item never reuses a stale ramp. */
    private static final class Ramp {
        private Item item;
        private int prev;
        private int value;
        private int useTicks;
        private Vec3 rayPrev;
        private Vec3 ray;
        private ItemStack owned;
    }

    /**
     * Each array has one slot per InteractionHand, indexed by ordinal; a slot is null when that
     * hand holds no tracked item.
     */
    private static final Map<UUID, Ramp[]> RAMPS = new HashMap<>();

    private HeldItemPoses() {
    }

    public static void tick(Level level, Player self) {
        // Pruned before the loop so state for players the level no longer finds does not
        // accumulate.
        RAMPS.keySet().removeIf(id -> level.m_46003_(id) == null);
        for (Player player : level.m_6907_()) {
            if (player == self) {
                continue;
            }
            for (InteractionHand hand : InteractionHand.values()) {
                Item item = player.m_21120_(hand).m_41720_();
                if (!(item instanceof RaygunItem) && !(item instanceof GalenaGauntletItem)
                        && !(item instanceof DreadbowItem) && !(item instanceof ResistorShieldItem)) {
                    forget(player, hand);
                    continue;
                }
                Ramp ramp = rampFor(player, hand, item);
                ItemStack stack = ours(player, hand, ramp);
                // Only the hand the player is actually using ramps up; the other hand ramps down
                // even if it holds a tracked item.
                boolean using = player.m_6117_() && player.m_7655_() == hand;
                if (item instanceof RaygunItem || item instanceof GalenaGauntletItem) {
                    stepUseRamp(ramp, stack, using, USE_RAMP_MAX);
                    if (item instanceof RaygunItem) {
                        stepRay(player, ramp, stack, using);
                    }
                } else if (item instanceof DreadbowItem) {
                    stepDreadbowDraw(ramp, stack, using);
                } else if (!using && ResistorShieldItem.getUseTime(stack) != 0) {
                    ResistorShieldItem.setUseTime(stack, 0);
                    stack.m_41784_().m_128405_("PrevUseTime", 0);
                }
            }
        }
    }

    /** Puts a private copy of the held stack into the hand so its tag can be written freely. */
    private static ItemStack ours(Player player, InteractionHand hand, Ramp ramp) {
        ItemStack inHand = player.m_21120_(hand);
        // Compared by identity: once the copy is in the hand, later ticks find and reuse it, and
        // any other stack instance in the hand gets a fresh copy.
        if (inHand != ramp.owned) {
            ramp.owned = inHand.m_41777_();
            player.m_21008_(hand, ramp.owned);
        }
        return ramp.owned;
    }

    /** Dreadbow draw progress; Relentless Darkness loads faster and restarts once fully drawn. */
    private static void stepDreadbowDraw(Ramp ramp, ItemStack stack, boolean using) {
        boolean relentless = stack.getEnchantmentLevel(ACEnchantmentRegistry.RELENTLESS_DARKNESS.get()) > 0;
        // For example, Dark Nock level 2 gives 40 - 16 = 24 ticks to draw fully, and Relentless
        // Darkness gives 5 regardless of Dark Nock.
        int maxLoadTime = relentless ? 5 : 40 - 8 * stack.getEnchantmentLevel(ACEnchantmentRegistry.DARK_NOCK.get());
        // All three branches below test the value from before this tick, so at most one of them
        // changes it.
        int useTime = ramp.value;
        ramp.prev = useTime;
        if (using && useTime < maxLoadTime) {
            ramp.value = useTime + (relentless ? 3 : 1);
        }
        // With Relentless Darkness the draw goes 0, 3, 6 and then back to 0, because 6 is not
        // below 5.
        if (relentless && using && useTime >= maxLoadTime) {
            ramp.value = 0;
        }
        if (!using && useTime > 0) {
            // Releasing drains 5 per tick, so a full 24-tick draw goes 24, 19, 14, 9, 4, 0.
            ramp.value = Math.max(0, useTime - 5);
        }
        stamp(stack, ramp);
    }

    private static void stepUseRamp(Ramp ramp, ItemStack stack, boolean using, int max) {
        ramp.prev = ramp.value;
        if (using && ramp.value < max) {
            ramp.value++;
        } else if (!using && ramp.value > 0) {
            ramp.value--;
        }
        stamp(stack, ramp);
    }

    /**
     * Ray end point that grows out over the first ticks of use, clipped against blocks from the
     * player's eye unless the stack has X-Ray. The previous end point is stored as well so the
     * renderer can interpolate.
     */
    private static void stepRay(Player player, Ramp ramp, ItemStack stack, boolean using) {
        if (!using) {
            ramp.useTicks = 0;
            ramp.ray = null;
            ramp.rayPrev = null;
            return;
        }
        // useTicks is read before it is incremented, so the first tick gives zero reach; on the
        // third tick 2/15 of 25 gives about 3.3 blocks, and full reach comes on the sixteenth
        // tick.
        float reach = Math.min(ramp.useTicks++, RAY_REACH_TICKS) / (float) RAY_REACH_TICKS;
        double maxDist = RAY_MAX_DIST * reach;
        Vec3 eye = player.m_20299_(1.0F);
        Vec3 view = player.m_20252_(1.0F);
        Vec3 far = eye.m_82549_(view.m_82490_(maxDist));
        Vec3 end;
        if (stack.getEnchantmentLevel(ACEnchantmentRegistry.X_RAY.get()) > 0) {
            end = far;
        } else {
            BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(eye, far, ClipContext.Block.OUTLINE,
                    ClipContext.Fluid.NONE, player));
            end = hit.m_82450_();
        }
        // On the first tick with a ray there is no earlier point, so previous equals current and
        // the beam does not interpolate from nothing.
        ramp.rayPrev = ramp.ray == null ? end : ramp.ray;
        ramp.ray = end;
        CompoundTag tag = stack.m_41784_();
        tag.m_128347_("PrevRayX", ramp.rayPrev.f_82479_);
        tag.m_128347_("PrevRayY", ramp.rayPrev.f_82480_);
        tag.m_128347_("PrevRayZ", ramp.rayPrev.f_82481_);
        tag.m_128347_("RayX", end.f_82479_);
        tag.m_128347_("RayY", end.f_82480_);
        tag.m_128347_("RayZ", end.f_82481_);
    }

    private static Ramp rampFor(Player player, InteractionHand hand, Item item) {
        Ramp[] hands = RAMPS.computeIfAbsent(player.m_20148_(), id -> new Ramp[InteractionHand.values().length]);
        Ramp ramp = hands[hand.ordinal()];
        if (ramp == null || ramp.item != item) {
            ramp = new Ramp();
            ramp.item = item;
            hands[hand.ordinal()] = ramp;
        }
        return ramp;
    }

    private static void forget(Player player, InteractionHand hand) {
        Ramp[] hands = RAMPS.get(player.m_20148_());
        if (hands != null) {
            // Only the slot is cleared; the player's array stays until the pruning at the start of
            // tick removes it.
            hands[hand.ordinal()] = null;
        }
    }

    private static void stamp(ItemStack stack, Ramp ramp) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128405_("PrevUseTime", ramp.prev);
        tag.m_128405_("UseTime", ramp.value);
    }
}
