package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.block.fluid.ACFluidRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.RadgillStateMessage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side Radgill kit.
 *
 * <p>A snap attack, and a breath clock of our own: in water or acid the caster
 * breathes, out of it the air drains and then hurts them.
 */
public final class RadgillAbilities {

    /** Breath ticks available out of liquid. */
    private static final int MAX_AIR = 500;
    /** Air below empty at which drying out deals damage. */
    private static final int DRY_OUT_GRACE = -20;
    /** Damage dealt each time the breath clock runs past the grace. */
    private static final float DRY_OUT_DAMAGE = 2.0F;

    /** Air remaining out of liquid, counted down by {@link #tick(ServerPlayer)}. */
    private static final Map<UUID, Integer> AIR = new ConcurrentHashMap<>();

    /** Ticks between snap attacks. */
    private static final int SNAP_COOLDOWN = 20;
    /** Squared snap reach, before the target's width is added. */
    private static final double SNAP_REACH_SQR = 3.24;
    /** Remaining snap cooldown per player. */
    private static final Map<UUID, Integer> SNAP_COOLDOWNS = new ConcurrentHashMap<>();

    public static void requestAttack(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.RADGILL) {
            return;
        }
        // No snap while bucketed.
        if (SweetishFishAbilities.isBucketed(player.m_20148_())) {
            return;
        }
        if (SNAP_COOLDOWNS.getOrDefault(player.m_20148_(), 0) > 0) {
            return;
        }
        // The pick reaches 3.0 blocks, but the squared check below is stricter. 3.24 is 1.8
        // squared, and the width is added to the squared value: a 0.6-wide target is hit up to
        // 3.84, about 1.96 blocks away.
        LivingEntity target = MorphTargets.pickAimedTarget(player, 3.0D);
        if (target == null || target == player || !target.m_6084_()) {
            return;
        }
        if (player.m_20280_(target) > SNAP_REACH_SQR + target.m_20205_()) {
            return;
        }
        if (!player.m_142582_(target)) {
            return;
        }
        // The cooldown is set before damage is applied, so a snap is spent even if the hit does
        // nothing.
        SNAP_COOLDOWNS.put(player.m_20148_(), SNAP_COOLDOWN);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ACSoundRegistry.RADGILL_FLOP.get(), SoundSource.NEUTRAL, 1.0F, 1.5F);
        // Melee damage from the player's attack attribute.
        target.m_6469_(player.m_269291_().m_269075_(player),
                (float) player.m_21133_(Attributes.f_22281_));
        MorphNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new RadgillStateMessage(player.m_20148_()));
    }
    private RadgillAbilities() {
    }

    /**
     * True while the caster is in water or in acid.
     */
    public static boolean isInLiquid(Player player) {
        return player.m_20072_()
                || player.getFluidTypeHeight(ACFluidRegistry.ACID_FLUID_TYPE.get()) > 0.0;
    }

    /**
     * True when the caster is out of any fluid and so beached.
     */
    public static boolean isDry(Player player) {
        if (isInLiquid(player)) {
            return false;
        }
        // No fluid at the player's block position nor at the top of its box.
        return player.m_9236_().m_6425_(player.m_20183_()).m_76178_()
                && player.m_9236_().m_6425_(BlockPos.m_274561_(
                        player.m_20185_(), player.m_20191_().f_82292_, player.m_20189_())).m_76178_();
    }

    public static void tick(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.RADGILL) {
            return;
        }
        UUID id = player.m_20148_();

        // Counts down only on ticks spent as a Radgill, because the type check above returns
        // first.
        int snap = SNAP_COOLDOWNS.getOrDefault(id, 0);
        if (snap > 0) {
            SNAP_COOLDOWNS.put(id, snap - 1);
        }

        // Broadcast before the carry and liquid early returns, so both flags go out every Radgill
        // tick.
        SweetishFishAbilities.broadcastFlyingFlag(player);
        // Report whether the caster is beached.
        SweetishFishAbilities.broadcastBeachedFlag(player, isDry(player));

        // While carried, the breath clock stays full.
        if (SweetishFishAbilities.tickCarryFor(player)) {
            AIR.put(id, MAX_AIR);
            if (player.m_20146_() < player.m_6062_()) {
                player.m_20301_(player.m_6062_());
            }
            return;
        }

        if (isInLiquid(player)) {
            AIR.put(id, MAX_AIR);
            if (player.m_20146_() < player.m_6062_()) {
                player.m_20301_(player.m_6062_());
            }
            return;
        }

        // A missing entry starts full. Damage first comes 520 ticks out of liquid, when air
        // reaches -20. Air then resets to 0, so each later hit comes 20 ticks apart.
        int air = AIR.getOrDefault(id, MAX_AIR) - 1;
        if (air <= DRY_OUT_GRACE) {
            air = 0;
            // Drying out hurts like drowning.
            player.m_6469_(player.m_269291_().m_269483_(), DRY_OUT_DAMAGE);
        }
        AIR.put(id, air);

        // Flop sound while beached on the ground.
        boolean grounded = player.m_20096_() || player.f_201939_;
        boolean flopping = isDry(player) && player.m_6084_()
                && !player.m_150110_().f_35935_ && !player.m_20159_();
        // Plays on every qualifying tick, with no spacing of its own: the client's hop lifts a
        // beached fish off the ground again, so that is once per landing.
        if (flopping && grounded) {
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ACSoundRegistry.RADGILL_FLOP.get(), SoundSource.NEUTRAL, 1.0F, player.m_6100_());
        }
    }

    /**
     * The Sweetish Fish state is cleared by both overloads, once with the player and once with the
     * uuid.
     */
    public static void clear(ServerPlayer player) {
        SweetishFishAbilities.clear(player);
        clear(player.m_20148_());
    }

    public static void clear(UUID player) {
        AIR.remove(player);
        SNAP_COOLDOWNS.remove(player);
        SweetishFishAbilities.clear(player);
    }
}
