package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.living.RaycatEntity;
import com.github.alexmodguy.alexscaves.server.item.ACItemRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.github.alexmodguy.alexscaves.server.potion.ACEffectRegistry;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.RaycatStateMessage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side Raycat kit.
 *
 * <p>Radgill feeding tames a wild cat or puts a tame one in love, which breeds
 * with a nearby partner. A tame cat can absorb its owner's irradiation, lowering
 * it by one level and healing itself.
 */
public final class RaycatAbilities {

    /** Maximum distance to the owner for an absorb. */
    private static final double ABSORB_RANGE = 20.0D;

    /** One in this many Radgill feedings tames a wild cat. */
    private static final int TAME_CHANCE = 3;

    /** Health a Radgill restores. */
    private static final float RADGILL_NUTRITION = 2.0F;

    /** Ticks in love after a tame cat is fed. */
    private static final int LOVE_TICKS = 600;
    /** Ticks at the start of love during which hearts are shown. */
    private static final int LOVE_HEART_TICKS = 40;
    /** Distance at which two Raycats in love breed. */
    private static final double BREED_RANGE = 3.0D;

    /**
     * Persistent-data key holding the UUID of the player who tamed this Raycat player.
     */
    private static final String OWNER_KEY = "acmorph:RaycatOwner";

    /** Ticks an absorb takes to complete. */
    public static final int ABSORB_TIME = 20;
    /** Health restored when an absorb completes. */
    private static final float ABSORB_HEAL = 10.0F;
    /** Ticks of afterglow healing after an absorb. */
    private static final int AFTERGLOW_TICKS = 200;
    /** Ticks between afterglow heals. */
    private static final int AFTERGLOW_HEAL_INTERVAL = 10;
    /** Cooldown after a completed absorb. */
    private static final int ABSORB_COOLDOWN = 300;

    /**
     * Per-player absorb and love state. Ownership lives in persistent data, not here.
     */
    private static final class State {
        int absorbCooldown;

        /** Remaining ticks of an absorption in progress; zero means none. */
        int absorbTicks;
        /** Id of the entity being absorbed from, or -1 if none. */
        int absorbTargetId = -1;

        /** Ticks of afterglow healing left after an absorb. */
        int afterglowTicks;

        /** Ticks left in love; counted down by {@link #tickLove}. */
        int loveTicks;
    }

    /** Server-authoritative state, keyed by player uuid. */
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    private RaycatAbilities() {
    }

    private static State state(ServerPlayer player) {
        return STATES.computeIfAbsent(player.m_20148_(), id -> new State());
    }

    /**
     * The player who tamed this Raycat, read from persistent data, or null if wild.
     */
    public static UUID getOwner(Player cat) {
        // An absent key means wild.
        CompoundTag persisted = cat.getPersistentData().m_128469_("PlayerPersisted");
        return persisted.m_128403_(OWNER_KEY) ? persisted.m_128342_(OWNER_KEY) : null;
    }

    /**
     * Written into persistent data, so ownership outlives clear(UUID).
     */
    private static void setOwner(ServerPlayer cat, UUID owner) {
        CompoundTag root = cat.getPersistentData();
        CompoundTag persisted = root.m_128469_("PlayerPersisted");
        persisted.m_128362_(OWNER_KEY, owner);
        root.m_128365_("PlayerPersisted", persisted);
    }

    public static boolean isOwnedBy(Player cat, Player who) {
        UUID owner = getOwner(cat);
        return owner != null && owner.equals(who.m_20148_());
    }

    /** Bond particles around the cat, visible to everyone nearby. */
    private static void spawnBondParticles(ServerPlayer cat, SimpleParticleType particle) {
        if (!(cat.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Sent to every player tracking this spot.
        for (int i = 0; i < 7; i++) {
            level.m_8767_(particle,
                    cat.m_20208_(1.0D),
                    cat.m_20187_() + 0.5D,
                    cat.m_20262_(1.0D),
                    1,
                    cat.m_217043_().m_188583_() * 0.02D,
                    cat.m_217043_().m_188583_() * 0.02D,
                    cat.m_217043_().m_188583_() * 0.02D,
                    0.02D);
        }
    }

    public static boolean isInLove(UUID cat) {
        State state = STATES.get(cat);
        return state != null && state.loveTicks > 0;
    }

    /** Emits hearts and breeds with any loved partner, Raycat and player alike. */
    private static void tickLove(ServerPlayer cat, State state) {
        // Decremented first, so a fresh 600 reads 599 on the first tick.
        state.loveTicks--;

        // Hearts show while loveTicks is between 560 and 599 and divisible by 10: four bursts, at
        // 590, 580, 570 and 560.
        if (state.loveTicks >= LOVE_TICKS - LOVE_HEART_TICKS && state.loveTicks % 10 == 0
                && cat.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123750_, cat.m_20208_(1.0D), cat.m_20187_() + 0.5D, cat.m_20262_(1.0D), 1,
                    cat.m_217043_().m_188583_() * 0.02D,
                    cat.m_217043_().m_188583_() * 0.02D,
                    cat.m_217043_().m_188583_() * 0.02D,
                    0.02D);
        }

        // Breeding ends the countdown for both partners.
        for (Player other : cat.m_9236_().m_45976_(Player.class, cat.m_20191_().m_82400_(BREED_RANGE))) {
            if (other == cat || !(other instanceof ServerPlayer partner)) {
                continue;
            }
            if (MorphManager.getType(partner) == MorphType.RAYCAT && isInLove(partner.m_20148_())) {
                state.loveTicks = 0;
                state(partner).loveTicks = 0;
                breed(cat, partner.m_20182_());
                return;
            }
        }
        // A real adult Raycat in love nearby works as a partner too.
        for (RaycatEntity real : cat.m_9236_().m_45976_(RaycatEntity.class, cat.m_20191_().m_82400_(BREED_RANGE))) {
            // Only an adult in love qualifies. The first match breeds and the search ends.
            if (real.m_27593_() && !real.m_6162_()) {
                state.loveTicks = 0;
                real.m_27594_();
                breed(cat, real.m_20182_());
                return;
            }
        }
    }

    /** Spawns a baby Raycat between the parents, tamed to the cat's owner if any. */
    private static void breed(ServerPlayer cat, Vec3 partner) {
        if (!(cat.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        RaycatEntity baby = ACEntityRegistry.RAYCAT.get().m_20615_(level);
        if (baby == null) {
            return;
        }
        baby.m_6863_(true);
        UUID owner = getOwner(cat);
        if (owner != null) {
            baby.m_7105_(true);
            baby.m_21816_(owner);
        }
        // Placed at the x/z midpoint, at the cat's height. A cat at x=10 and a partner at x=14
        // give x=12.
        baby.m_7678_(cat.m_20185_() + (partner.f_82479_ - cat.m_20185_()) * 0.5D, cat.m_20186_(),
                cat.m_20189_() + (partner.f_82481_ - cat.m_20189_()) * 0.5D, 0.0F, 0.0F);
        level.m_47205_(baby);
        level.m_7605_(baby, (byte) 18);
        if (level.m_46469_().m_46207_(GameRules.f_46135_)) {
            // An orb worth 1 to 7, only when the gamerule is on.
            level.m_7967_(new ExperienceOrb(level, cat.m_20185_(), cat.m_20186_(), cat.m_20189_(),
                    cat.m_217043_().m_188503_(7) + 1));
        }
    }

    public static boolean interact(ServerPlayer cat, ServerPlayer other, ItemStack stack) {
        if (MorphManager.getType(cat) != MorphType.RAYCAT
                || !stack.m_150930_(ACItemRegistry.RADGILL.get())) {
            return false;
        }
        // Decided before feeding, so the meal that tames a wild cat does not also start love.
        boolean wild = getOwner(cat) == null;
        if (!MorphFeeding.accepts(cat, !wild)) {
            return false;
        }
        // A tame cat already in love does not restart its love timer.
        boolean smitten = !wild && isInLove(cat.m_20148_());

        cat.m_9236_().m_6263_(null, cat.m_20185_(), cat.m_20186_(), cat.m_20189_(),
                ACSoundRegistry.RAYCAT_EAT.get(), SoundSource.NEUTRAL, 1.0F, 1.0F);
        if (!other.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        cat.m_5634_(RADGILL_NUTRITION);

        if (wild) {
            // A wild cat is tamed by the feeder on a one-in-TAME_CHANCE roll.
            boolean tamed = cat.m_217043_().m_188503_(TAME_CHANCE) == 0;
            if (tamed) {
                setOwner(cat, other.m_20148_());
            }
            spawnBondParticles(cat, tamed ? ParticleTypes.f_123750_ : ParticleTypes.f_123762_);
        } else {
            if (!smitten) {
                state(cat).loveTicks = LOVE_TICKS;
            }
            spawnBondParticles(cat, ParticleTypes.f_123750_);
        }
        return true;
    }

    /** Starts absorbing the owner's irradiation. */
    public static void requestAbsorb(ServerPlayer player) {
        if (MorphManager.getType(player) != MorphType.RAYCAT) {
            return;
        }
        State state = state(player);
        // Refused while an absorb is channelling or cooling down.
        if (state.absorbTicks > 0 || state.absorbCooldown > 0) {
            return;
        }
        LivingEntity target = findAbsorbTarget(player);
        if (target == null) {
            return;
        }
        state.absorbTicks = ABSORB_TIME;
        state.absorbTargetId = target.m_19879_();
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ACSoundRegistry.RAYCAT_ABSORB.get(), SoundSource.NEUTRAL, 1.0F, player.m_6100_());
        sync(player, target.m_19879_());
    }

    private static LivingEntity findAbsorbTarget(ServerPlayer player) {
        UUID owner = getOwner(player);
        if (owner == null) {
            return null;
        }
        // Only the owner, and only within range.
        Player target = player.m_9236_().m_46003_(owner);
        if (target != null && isAbsorbable(player, target) && player.m_20270_(target) <= ABSORB_RANGE) {
            return target;
        }
        return null;
    }

    private static boolean isAbsorbable(ServerPlayer player, LivingEntity entity) {
        return entity != player
                && entity.m_6084_()
                && !(entity instanceof Player p && p.m_5833_())
                && entity.m_21023_(ACEffectRegistry.IRRADIATED.get());
    }

    /** Starts the afterglow after radiation is absorbed. */
    public static void onRadiationAbsorbed(ServerPlayer player) {
        state(player).afterglowTicks = AFTERGLOW_TICKS;
    }

    public static void tick(ServerPlayer player) {
        State state = state(player);
        if (state.absorbCooldown > 0) {
            state.absorbCooldown--;
        }
        if (state.loveTicks > 0) {
            tickLove(player, state);
        }
        // Counted before the absorb early-return below, so the afterglow keeps
        // ticking out while the next absorb is already channelling.
        if (state.afterglowTicks > 0) {
            state.afterglowTicks--;
            // Heals when the remaining ticks hit a multiple of 10. Over 200 ticks that is 190,
            // 180, ... 0: twenty heals of one point.
            if (state.afterglowTicks % AFTERGLOW_HEAL_INTERVAL == 0) {
                player.m_5634_(1.0F);
            }
        }
        if (state.absorbTicks <= 0) {
            return;
        }

        // Each tick rechecks only that the target exists and lives. Range and irradiation are
        // checked at the start only.
        LivingEntity target = player.m_9236_().m_6815_(state.absorbTargetId) instanceof LivingEntity living && living.m_6084_()
                ? living : null;
        if (target == null) {
            // Target lost: end without a cooldown.
            endAbsorb(player, state, false);
            return;
        }

        // With ABSORB_TIME 20, the absorb completes on the 20th tick after the request.
        state.absorbTicks--;
        if (state.absorbTicks > 0) {
            return;
        }

        player.m_5634_(ABSORB_HEAL);
        state.afterglowTicks = AFTERGLOW_TICKS;
        // Lower the irradiation by one level, keeping its remaining duration.
        MobEffectInstance dose = target.m_21124_(ACEffectRegistry.IRRADIATED.get());
        if (dose != null) {
            int timeLeft = dose.m_19557_();
            int level = dose.m_19564_();
            target.m_21195_(ACEffectRegistry.IRRADIATED.get());
            // A level-0 dose is removed outright. A higher one comes back one level lower with the
            // same time left.
            if (level > 0) {
                target.m_7292_(new MobEffectInstance(ACEffectRegistry.IRRADIATED.get(), timeLeft, level - 1));
            }
        }
        endAbsorb(player, state, true);
    }

    private static void endAbsorb(ServerPlayer player, State state, boolean completed) {
        state.absorbTicks = 0;
        state.absorbTargetId = -1;
        // A cancelled absorb leaves no cooldown, so it can be retried at once.
        state.absorbCooldown = completed ? ABSORB_COOLDOWN : 0;
        // -1 tells clients that no absorb target remains.
        sync(player, -1);
    }

    private static void sync(ServerPlayer player, int absorbTargetId) {
        MorphNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new RaycatStateMessage(player.m_20148_(), absorbTargetId));
    }

    /** Full state toward a (re)joiner. */
    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        State state = STATES.get(about.m_20148_());
        // Sent only while an absorb is channelling. An idle cat sends nothing.
        if (state == null || state.absorbTicks <= 0) {
            return;
        }
        MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new RaycatStateMessage(about.m_20148_(), state.absorbTargetId));
    }

    public static void clear(UUID player) {
        // The owner lives in persistent data and is kept.
        STATES.remove(player);
    }
}
