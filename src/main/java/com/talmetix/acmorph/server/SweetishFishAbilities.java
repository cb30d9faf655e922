package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.block.fluid.ACFluidRegistry;
import com.github.alexmodguy.alexscaves.server.entity.util.GummyColors;
import com.github.alexmodguy.alexscaves.server.item.ACItemRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.SweetishFishBeachedMessage;
import com.talmetix.acmorph.network.SweetishFishBucketMessage;
import com.talmetix.acmorph.network.SweetishFishFlyingMessage;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side abilities of the Sweetish Fish morph: drying out away from liquid,
 * the flying and beached pose flags, and capturing morphed players in buckets.
 */
public final class SweetishFishAbilities {

    private SweetishFishAbilities() {}

    private static final int MAX_AIR = 400;
    private static final int DRY_OUT_GRACE = -20;
    private static final float DRY_OUT_DAMAGE = 2.0F;

    /**
     * Tracked air per fish. A missing entry counts as full, MAX_AIR.
     */
    private static final Map<UUID, Integer> AIR = new ConcurrentHashMap<>();

    /** Sweetish-fish -> the player who bucketed it. */
    private static final Map<UUID, UUID> BUCKETED = new ConcurrentHashMap<>();

    /** NBT key storing the captured player's UUID on a filled bucket. */
    public static final String BUCKET_PLAYER_TAG = "acmorphBucketedPlayer";

    /** Fish currently flying or gliding - synced to tracking clients. */
    private static final Set<UUID> FLYING = ConcurrentHashMap.newKeySet();

    /** Fish currently lying beached on solid ground. */
    private static final Set<UUID> BEACHED = ConcurrentHashMap.newKeySet();

    /** How close above the foot-plane a solid block counts as touching. */
    private static final double GROUND_CONTACT_SLACK = 0.25;

    /** Body is in water or in purple soda. */
    public static boolean isInLiquid(Player player) {
        return player.m_20072_()
                || player.getFluidTypeHeight(ACFluidRegistry.PURPLE_SODA_FLUID_TYPE.get()) > 0.0;
    }

    /** Not in liquid, and no fluid at either feet or head height. */
    public static boolean isDry(Player player) {
        if (isInLiquid(player)) return false;
        return player.m_9236_().m_6425_(player.m_20183_()).m_76178_()
                && player.m_9236_().m_6425_(BlockPos.m_274561_(player.m_20185_(), player.m_20191_().f_82292_, player.m_20189_())).m_76178_();
    }

    public static void tick(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.SWEETISH_FISH) return;
        UUID id = player.m_20148_();

        // Flags are broadcast before the carry and liquid early returns, so they stay current in
        // every state.
        broadcastFlyingFlag(player);

        boolean dry = isDry(player);
        broadcastBeachedFlag(player, dry);

        // A carried fish always has full air and returns before the bear hunt, drying out and
        // flopping. The pose flags above are still updated first, so the beached flag clears once
        // the capture begins.
        if (tickCarryFor(player)) {
            AIR.put(id, MAX_AIR);
            // Air is only ever raised to the vanilla maximum here, never lowered.
            if (player.m_20146_() < player.m_6062_()) player.m_20301_(player.m_6062_());
            return;
        }

        GummyBearAbilities.tickNpcBearHunt(player);

        if (isInLiquid(player)) {
            AIR.put(id, MAX_AIR);
            if (player.m_20146_() < player.m_6062_()) player.m_20301_(player.m_6062_());
            return;
        }

        // Out of liquid the tracked air drops by one per call. Reaching DRY_OUT_GRACE deals damage
        // and resets it to 0. From a full 400, the first hit lands on the 420th dry call. Later
        // hits come every 20 calls, since 0 must fall back to -20.
        int air = AIR.getOrDefault(id, MAX_AIR) - 1;
        if (air <= DRY_OUT_GRACE) {
            air = 0;
            player.m_6469_(player.m_269291_().m_269483_(), DRY_OUT_DAMAGE);
        }
        AIR.put(id, air);

        boolean grounded = player.m_20096_() || player.f_201939_;
        boolean flopping = isDry(player) && player.m_6084_() && !player.m_150110_().f_35935_ && !player.m_20159_();
        if (flopping && grounded) {
            // There is no cooldown, so the flop sound plays on every call while the fish is dry
            // and grounded: once per landing, as the client's hop lifts it off the ground again.
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ACSoundRegistry.SWEETISH_FISH_FLOP.get(), SoundSource.NEUTRAL, 1.0F, player.m_6100_());
        }
    }

    /** Keep the flying pose state in sync to every client that can see (or be) this player. */
    public static void broadcastFlyingFlag(ServerPlayer player) {
        UUID id = player.m_20148_();
        boolean flying = player.m_150110_().f_35935_ || player.m_21255_();
        // A packet goes out only when the state changes. The set mirrors the last value sent, and
        // syncTo covers viewers who start tracking later.
        if (flying == FLYING.contains(id)) return;
        if (flying) FLYING.add(id);
        else FLYING.remove(id);
        MorphNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new SweetishFishFlyingMessage(id, flying));
    }

    /** Keep the beached flat-on-the-ground pose in sync while the dry fish rests on terrain. */
    public static void broadcastBeachedFlag(ServerPlayer player, boolean dry) {
        UUID id = player.m_20148_();
        boolean was = BEACHED.contains(id);

        // Once beached, the flag holds without a ground check until another condition fails.
        boolean beached = dry && player.m_6084_() && !player.m_5833_() && !player.m_20159_() && !isBucketed(id)
                && !player.m_150110_().f_35935_ && !player.m_21255_()
                && (was || isTouchingGround(player));
        if (beached == was) return;
        if (beached) BEACHED.add(id);
        else BEACHED.remove(id);
        MorphNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new SweetishFishBeachedMessage(id, beached));
    }

    /** True when on the ground, or a solid block lies within the contact slack below the feet. */
    private static boolean isTouchingGround(ServerPlayer player) {
        if (player.m_20096_() || player.f_201939_) return true;
        // The ray starts 0.05 above the feet and ends 1.2 below them, hitting collision shapes and
        // ignoring fluids. A hit only counts within the slack: feet at 64.3 over a surface at 64.0
        // leave a 0.3 gap, which is not touching.
        Vec3 from = new Vec3(player.m_20185_(), player.m_20186_() + 0.05, player.m_20189_());
        BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(from,
                from.m_82520_(0.0, -1.25, 0.0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (hit.m_6662_() != HitResult.Type.BLOCK) return false;
        return player.m_20186_() - hit.m_82450_().f_82480_ <= GROUND_CONTACT_SLACK;
    }

    private static void syncBeachedTo(ServerPlayer viewer, ServerPlayer about) {
        if (BEACHED.contains(about.m_20148_())) {
            MorphNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> viewer),
                    new SweetishFishBeachedMessage(about.m_20148_(), true));
        }
    }

    /** Keeps a bucketed player at its carrier; true while it stays captured. */
    public static boolean tickCarryFor(ServerPlayer player) {
        return BUCKETED.containsKey(player.m_20148_()) && tickBucketed(player);
    }

    /** Sets both the tracked and the vanilla air supply of the fish. */
    public static void pinHeldAir(ServerPlayer fish, int air) {
        // The tracked and vanilla values are written together so the next tick starts from the
        // same number.
        AIR.put(fish.m_20148_(), air);
        fish.m_20301_(air);
    }

    /** True while the player is captured in a bucket. */
    public static boolean isBucketed(java.util.UUID player) {
        return BUCKETED.containsKey(player);
    }

    /** Captures a sweetish fish player (not in Creative or spectating) with a purple soda bucket. */
    public static boolean pickUp(ServerPlayer picker, ServerPlayer fish, InteractionHand hand) {
        // A player cannot bucket itself. Fish already captured, in Creative, or spectating are
        // refused before the held item is even examined.
        if (MorphManager.getType(fish) != MorphType.SWEETISH_FISH || fish == picker || !fish.m_6084_()) return false;
        if (isBucketed(fish.m_20148_()) || fish.m_7500_() || fish.m_5833_()) return false;
        ItemStack held = picker.m_21120_(hand);
        if (!held.m_150930_(ACItemRegistry.PURPLE_SODA_BUCKET.get())) return false;
        completeCapture(picker, fish, hand, held, new ItemStack(bucketItemFor(MorphManager.getGummyColor(fish))));
        return true;
    }

    public static boolean pickUpRadgill(ServerPlayer picker, ServerPlayer fish, InteractionHand hand) {
        if (MorphManager.getType(fish) != MorphType.RADGILL || fish == picker || !fish.m_6084_()) return false;
        if (isBucketed(fish.m_20148_()) || fish.m_7500_() || fish.m_5833_()) return false;
        ItemStack held = picker.m_21120_(hand);
        if (!held.m_150930_(ACItemRegistry.ACID_BUCKET.get())) return false;
        completeCapture(picker, fish, hand, held, new ItemStack(ACItemRegistry.RADGILL_BUCKET.get()));
        return true;
    }

    public static boolean pickUpTrilocaris(ServerPlayer picker, ServerPlayer shrimp, InteractionHand hand) {
        if (MorphManager.getType(shrimp) != MorphType.TRILOCARIS || shrimp == picker || !shrimp.m_6084_()) return false;
        if (isBucketed(shrimp.m_20148_()) || shrimp.m_7500_() || shrimp.m_5833_()) return false;
        ItemStack held = picker.m_21120_(hand);
        if (!held.m_150930_(Items.f_42447_)) return false;
        completeCapture(picker, shrimp, hand, held, new ItemStack(ACItemRegistry.TRILOCARIS_BUCKET.get()));
        return true;
    }

    /** Captures any deep-sea morph that has a bucket, using a water bucket. */
    public static boolean pickUpAbyssal(ServerPlayer picker, ServerPlayer fish, InteractionHand hand) {
        // The morph type alone selects the bucket. A null result means the type is not a
        // bucketable deep-sea morph.
        Item bucket = abyssalBucketFor(MorphManager.getType(fish));
        if (bucket == null || fish == picker || !fish.m_6084_()) return false;
        if (isBucketed(fish.m_20148_()) || fish.m_7500_() || fish.m_5833_()) return false;
        ItemStack held = picker.m_21120_(hand);
        if (!held.m_150930_(Items.f_42447_)) return false;
        completeCapture(picker, fish, hand, held, new ItemStack(bucket));
        return true;
    }

    @Nullable
    private static Item abyssalBucketFor(@Nullable MorphType type) {
        if (type == null) return null;
        return switch (type) {
            case LANTERNFISH -> ACItemRegistry.LANTERNFISH_BUCKET.get();
            case SEA_PIG -> ACItemRegistry.SEA_PIG_BUCKET.get();
            case TRIPODFISH -> ACItemRegistry.TRIPODFISH_BUCKET.get();
            case GOSSAMER_WORM -> ACItemRegistry.GOSSAMER_WORM_BUCKET.get();
            default -> null;
        };
    }

    /** True for the deep-sea morph types that can be captured in a bucket. */
    public static boolean isAbyssalBucketable(@Nullable MorphType type) {
        return abyssalBucketFor(type) != null;
    }

    private static void completeCapture(ServerPlayer picker, ServerPlayer fish, InteractionHand hand,
                                        ItemStack held, ItemStack filled) {
        // The tag goes on before the stack is handed over. Carrying, placing and releasing all
        // find this exact bucket by the fish's UUID, not by item type.
        filled.m_41784_().m_128362_(BUCKET_PLAYER_TAG, fish.m_20148_());
        picker.m_9236_().m_6263_(null, picker.m_20185_(), picker.m_20186_(), picker.m_20189_(),
                SoundEvents.f_11782_, SoundSource.NEUTRAL, 1.0F, 1.0F);
        picker.m_21008_(hand, ItemUtils.m_41817_(held, picker, filled, false));
        CriteriaTriggers.f_10576_.m_38772_(picker, filled);

        // Registering the capture makes every later pickUp call refuse this fish, so one carrier
        // holds it at a time.
        BUCKETED.put(fish.m_20148_(), picker.m_20148_());
        fish.m_8127_();
        fish.m_6021_(picker.m_20185_(), picker.m_20186_(), picker.m_20189_());
        broadcastBucketed(fish, true);
    }

    /** Follows the carrier while it still holds the tagged bucket; otherwise releases. True when still captured. */
    private static boolean tickBucketed(ServerPlayer fish) {
        java.util.UUID carrierId = BUCKETED.get(fish.m_20148_());
        ServerPlayer carrier = carrierId == null ? null
                : fish.f_8924_.m_6846_().m_11259_(carrierId);
        // Capture ends when the carrier is offline, has m_6084_ false, is in another level, or no
        // longer holds the tagged bucket.
        if (carrier == null || !carrier.m_6084_() || carrier.m_9236_() != fish.m_9236_()
                || !hasTaggedBucket(carrier, fish.m_20148_())) {
            release(fish);
            return false;
        }
        fish.f_19789_ = 0.0F;
        // The fish is moved to the carrier on every call while captured.
        fish.m_6021_(carrier.m_20185_(), carrier.m_20186_(), carrier.m_20189_());
        return true;
    }

    private static void broadcastBucketed(ServerPlayer fish, boolean bucketed) {
        MorphNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> fish),
                new SweetishFishBucketMessage(fish.m_20148_(), bucketed));
    }

    /** Catch-up for a viewer who missed earlier state changes. */
    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        // Only states that are set are sent. Anything not sent is left as the viewer already has
        // it.
        if (isBucketed(about.m_20148_())) {
            MorphNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> viewer),
                    new SweetishFishBucketMessage(about.m_20148_(), true));
        }
        if (FLYING.contains(about.m_20148_())) {
            MorphNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> viewer),
                    new SweetishFishFlyingMessage(about.m_20148_(), true));
        }
        syncBeachedTo(viewer, about);
        GummyBearAbilities.syncNpcHoldTo(viewer, about);
    }

    /** True if the carrier still holds a bucket tagged with this fish. */
    private static boolean hasTaggedBucket(ServerPlayer carrier, java.util.UUID fish) {
        for (int slot = 0; slot < carrier.m_150109_().m_6643_(); slot++) {
            if (isBucketOf(carrier.m_150109_().m_8020_(slot), fish)) return true;
        }
        return isBucketOf(carrier.m_150109_().f_35976_.get(0), fish);
    }

    /** The exact bucket a capture produced - identified by its tag, not by its item. */
    public static boolean isBucketOf(ItemStack stack, java.util.UUID fish) {
        // Matching on the stored UUID keeps two buckets of the same item for different players
        // apart.
        return !stack.m_41619_() && stack.m_41783_() != null
                && stack.m_41783_().m_128403_(BUCKET_PLAYER_TAG)
                && stack.m_41783_().m_128342_(BUCKET_PLAYER_TAG).equals(fish);
    }

    /** Resolve which player a captured bucket holds, if any. */
    public static ServerPlayer bucketedPlayerOf(ItemStack stack, MinecraftServer server) {
        if (stack.m_41619_() || stack.m_41783_() == null || !stack.m_41783_().m_128403_(BUCKET_PLAYER_TAG)) return null;
        ServerPlayer fish = server.m_6846_().m_11259_(stack.m_41783_().m_128342_(BUCKET_PLAYER_TAG));
        // A tagged bucket resolves to nothing if the player is offline, is no longer captured, or
        // has since changed to a morph type that cannot be bucketed.
        if (fish == null || !isBucketed(fish.m_20148_())) return null;
        MorphType type = MorphManager.getType(fish);
        if (type != MorphType.SWEETISH_FISH && type != MorphType.RADGILL && type != MorphType.TRILOCARIS
                && !isAbyssalBucketable(type)) return null;
        return fish;
    }

    /** Empties a capture bucket at the looked-at block and releases the captured player there. */
    public static boolean placeFrom(ServerPlayer user, InteractionHand hand) {
        ItemStack stack = user.m_21120_(hand);
        ServerPlayer fish = bucketedPlayerOf(stack, user.f_8924_);
        // Only a real bucket item holding a still-captured player can be placed this way.
        if (fish == null || !(stack.m_41720_() instanceof net.minecraft.world.item.BucketItem bucket)) return false;

        Vec3 eye = user.m_146892_();
        // The placement ray reaches 5 blocks from the eyes and ignores fluids.
        Vec3 reach = eye.m_82549_(user.m_20252_(1.0F).m_82490_(5.0));
        BlockHitResult hit = user.m_9236_().m_45547_(new ClipContext(eye, reach,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, user));
        if (hit.m_6662_() != HitResult.Type.BLOCK) return false;

        BlockPos clicked = hit.m_82425_();
        // The fluid goes into the clicked block itself when m_247087_ holds for it, otherwise into
        // the neighbour on the face that was hit.
        BlockPos target = user.m_9236_().m_8055_(clicked).m_247087_()
                ? clicked : clicked.m_121945_(hit.m_82434_());
        if (!bucket.m_142073_(user, user.m_9236_(), target, hit)) return false;

        // Release must come before the teleport below. Otherwise the next tick would still find
        // the capture entry and pull the fish back to its carrier. Release also rewrites the
        // carrier's tagged buckets into plain ones.
        release(fish);
        // The fish lands centred on the target block, at its bottom face.
        fish.m_6021_(target.m_123341_() + 0.5, target.m_123342_(), target.m_123343_() + 0.5);
        ItemStack emptied = net.minecraft.world.item.BucketItem.m_40699_(stack, user);
        // The capture key is stripped so the emptied bucket can never resolve back to the player.
        if (emptied.m_41783_() != null) emptied.m_41783_().m_128473_(BUCKET_PLAYER_TAG);
        user.m_21008_(hand, emptied);
        return true;
    }

    private static void release(ServerPlayer fish) {
        // Removing the entry first means a second call finds nothing and sends no duplicate
        // release packet.
        java.util.UUID carrierId = BUCKETED.remove(fish.m_20148_());
        if (carrierId == null) return;
        broadcastBucketed(fish, false);
        ServerPlayer carrier = fish.f_8924_.m_6846_().m_11259_(carrierId);
        if (carrier != null) {
            // Every tagged bucket in the carrier's slots is turned back into its plain fluid
            // bucket, so no leftover copy can name this player.
            for (int slot = 0; slot < carrier.m_150109_().m_6643_(); slot++) {
                ItemStack stack = carrier.m_150109_().m_8020_(slot);
                if (isBucketOf(stack, fish.m_20148_())) {
                    carrier.m_150109_().m_6836_(slot, emptiedBucket(stack));
                }
            }
        }
    }

    /** Any bucket tagged with a captured player. */
    public static boolean isCaptureBucket(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41783_() != null
                && stack.m_41783_().m_128403_(BUCKET_PLAYER_TAG);
    }

    /** The plain fluid bucket a capture bucket turns back into, keeping its count. */
    private static ItemStack emptiedBucket(ItemStack stack) {
        // Radgill buckets go back to acid and sweetish fish buckets to purple soda. Every other
        // capture bucket, trilocaris and deep-sea alike, goes back to water. The stack count is
        // kept.
        net.minecraft.world.item.Item source = Items.f_42447_;
        if (stack.m_150930_(ACItemRegistry.RADGILL_BUCKET.get())) {
            source = ACItemRegistry.ACID_BUCKET.get();
        } else if (stack.m_41720_() instanceof com.github.alexmodguy.alexscaves.server.item.SweetishFishBucketItem) {
            source = ACItemRegistry.PURPLE_SODA_BUCKET.get();
        }
        return new ItemStack(source, stack.m_41613_());
    }

    public static ItemStack breakCapture(ItemStack stack, MinecraftServer server) {
        // A stack without the capture tag is returned unchanged, as the same instance.
        if (!isCaptureBucket(stack)) return stack;
        java.util.UUID id = stack.m_41783_().m_128342_(BUCKET_PLAYER_TAG);
        ServerPlayer fish = server.m_6846_().m_11259_(id);
        if (fish != null) {
            release(fish);
        } else {
            BUCKETED.remove(id);
        }
        return emptiedBucket(stack);
    }

    /** Sweetish fish bucket matching the gummy color, pink by default. */
    private static Item bucketItemFor(int colorOrdinal) {
        // Negative ordinals are clamped to 0 before the lookup. Colors not listed fall back to the
        // pink bucket.
        return switch (GummyColors.fromOrdinal(Math.max(colorOrdinal, 0))) {
            case RED -> ACItemRegistry.SWEETISH_FISH_RED_BUCKET.get();
            case GREEN -> ACItemRegistry.SWEETISH_FISH_GREEN_BUCKET.get();
            case YELLOW -> ACItemRegistry.SWEETISH_FISH_YELLOW_BUCKET.get();
            case BLUE -> ACItemRegistry.SWEETISH_FISH_BLUE_BUCKET.get();
            default -> ACItemRegistry.SWEETISH_FISH_PINK_BUCKET.get();
        };
    }

    public static void clear(ServerPlayer player) {
        // Release runs before the state is cleared, so the carrier's buckets are emptied and
        // clients are told. Clearing by UUID alone sends nothing and leaves buckets tagged.
        release(player);
        GummyBearAbilities.clearNpcBearHunt(player);
        clear(player.m_20148_());
    }

    public static void clear(UUID player) {
        AIR.remove(player);
        BUCKETED.remove(player);
        FLYING.remove(player);
        BEACHED.remove(player);
        GummyBearAbilities.clearNpcBearHunt(player);
    }

    /** Forget only the flying and beached pose flags. */
    public static void clearFlyingFlag(UUID player) {
        FLYING.remove(player);
        BEACHED.remove(player);
    }
}
