/*
 * Unlocks morphs when players complete creature-specific challenges. Server event hooks (death,
 * damage, hurt, block placement, item pickup, eating, soup feeding) and a per-player tick feed the
 * checks. creatureOf maps both real mobs and morphed players to a MorphType, and most helper
 * checks read the mob's own state or, for a player, the matching abilities class. Per-player State
 * holds placed torches and waste drums, possession time, ride meters and the gumbeeper window; it
 * lives in STATES, is created on first use and is removed only by clear. BOUND holds short claims
 * of a creature by a player: onHurt, onFedSoup and tick scanning create them, and onDeath or
 * scanFor read them. Some challenges take two steps: a kill sets a MorphProgression flag, and a
 * later item pickup turns that flag into the grant.
 */
package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.block.ACBlockRegistry;
import com.github.alexmodguy.alexscaves.server.block.fluid.ACFluidRegistry;
import com.github.alexmodguy.alexscaves.server.entity.item.CandyCaneHookEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.ExtinctionSpearEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.AtlatitanEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.BoundroidEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.BoundroidWinchEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.BrainiacEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CandicornEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CaniacEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CaramelCubeEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CorrodentEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneKnightEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneMageEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.FerrouslimeEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.ForsakenEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GammaroachEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GingerbreadManEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GloomothEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GossamerWormEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GrottoceratopsEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GumWormEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GumbeeperEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GummyBearEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.HullbreakerEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.LanternfishEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.LicowitchEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.LuxtructosaurusEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.MagnetronEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.MineGuardianEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.NotorEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.NucleeperEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.RadgillEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.RaycatEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.RelicheirusEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SeaPigEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SubterranodonEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SweetishFishEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TeletorEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TremorsaurusEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TremorzillaEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TrilocarisEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TripodfishEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.UnderzealotEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.VallumraptorEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.VesperEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.WatcherEntity;
import com.github.alexmodguy.alexscaves.server.item.ACItemRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACDamageTypes;
import com.github.alexmodguy.alexscaves.server.misc.ACTagRegistry;
import com.github.alexmodguy.alexscaves.server.potion.ACEffectRegistry;
import com.talmetix.acmorph.MorphFamily;
import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class MorphChallenges {

    /**
     * tick runs the entity scan only on ticks where the player's tick count is divisible by this,
     * so with 4 it runs on one tick in four.
     */
    private static final int SCAN_INTERVAL = 4;

    /**
     * SCAN_RANGE is a plain distance for scanned creatures and hunters. WATCH_RANGE sizes the box
     * tick searches, so possessing watchers and grottoceratops beyond SCAN_RANGE are still found.
     * TORCH_RANGE is compared squared, so 8 blocks means a squared distance of 64.
     */
    private static final double SCAN_RANGE = 24.0;
    private static final double WATCH_RANGE = 32.0;
    private static final double TORCH_RANGE = 8.0;
    private static final double WITNESS_RANGE = 8.0;
    private static final double BUCKET_CLAIM_RANGE = 8.0;

    /**
     * Half-size of the box around a dying nucleeper that is searched for raycats.
     */
    private static final double RAYCAT_SCARE_RANGE = 16.0;

    /**
     * Largest distance between a player's remembered waste drum and a dying brainiac (compared
     * squared, 1024) for the drum to count.
     */
    private static final double BARREL_RANGE = 32.0;

    /**
     * Half-size of the box around a morphed gum worm that is searched for candy cane hooks.
     */
    private static final double HOOK_RANGE = 8.0;

    /**
     * Game ticks after the last moment the player was seen possessed during which a watcher kill
     * still counts.
     */
    private static final int POSSESSION_GRACE = 200;

    /**
     * Length of the claim a tamed wolf's bite puts on a caniac for the wolf's owner.
     */
    private static final int WOLF_BITE_GRACE = 200;

    /**
     * Compared with the player's tick count minus its m_21213_ value in huntedBy, so a morphed
     * attacker only counts as hunting for this long after its last hit.
     */
    private static final int ATTACKER_GRACE = 100;

    /**
     * How long a relicheirus stays claimed by the player who fed it soup.
     */
    private static final int SOUP_GRACE = 1200;

    /**
     * How long a bucket-released sweetish fish or gossamer worm stays claimed by the nearby
     * player.
     */
    private static final int BUCKET_CLAIM_TICKS = 1200;

    /**
     * After a seen gumbeeper blast, the player must go this many ticks without gumball damage to
     * earn GUMBEEPER.
     */
    private static final int GUMBEEPER_CLEAN_TICKS = 200;

    /**
     * Cap on each remembered placement list; remember drops the oldest entries beyond it.
     */
    private static final int PLACEMENT_MEMORY = 64;

    /**
     * RAYCAT_ODDS gives a one in three chance per radgill eaten. The cube width threshold marks a
     * large caramel cube, and the head count marks a fully merged ferrouslime.
     */
    private static final int RAYCAT_ODDS = 3;
    private static final float CARAMEL_CUBE_LARGE_WIDTH = 3.0F;
    private static final int FERROUSLIME_MERGED_HEADS = 3;

    /**
     * Matched case-insensitively against the display name of a knight that is not a
     * DeepOneKnightEntity, which in practice means a morphed player.
     */
    private static final String NOON = "Noon";

    /**
     * Keys stored through MorphProgression: the two flags bridge a kill to a later pickup, and the
     * id key stores one vesper UUID per player.
     */
    private static final String FLAG_MAGNETRON_HEART = "magnetron_heart";
    private static final String FLAG_LICOWITCH_ESSENCE = "licowitch_essence";
    private static final String ID_VESPER_GRUDGE = "vesper_grudge";


    /**
     * Per-player challenge memory, reached only through state(player) and never shared between
     * players.
     */
    private static final class State {

        /**
         * Positions this player placed, oldest at the head; atOwnTorch and tookOwnWasteDrum scan
         * them in full.
         */
        final Deque<BlockPos> torches = new ArrayDeque<>();

        final Deque<BlockPos> wasteDrums = new ArrayDeque<>();

        /**
         * Game time at which the player was last seen possessed; Long.MIN_VALUE means never, and
         * onDeath checks for it before subtracting.
         */
        long possessedAt = Long.MIN_VALUE;

        /**
         * Meter values from the previous tick, compared with the current ones; -1 means not
         * riding, so dismounting never looks like a drop to zero.
         */
        float atlatitanMeter = -1.0F;
        float subterranodonMeter = -1.0F;

        /**
         * Long.MIN_VALUE means no gumbeeper window is open. gumballHit is set by onDamaged and
         * cleared whenever a window opens or closes.
         */
        long gumbeeperBlastAt = Long.MIN_VALUE;
        boolean gumballHit;
    }

    /**
     * Keyed by player UUID and concurrent so the map itself tolerates access from more than one
     * thread; the State fields are plain.
     */
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    // A creature claimed by a player until the given game time.
    private record Bind(UUID player, long expiresAt) {}

    /**
     * Keyed by the claimed creature's UUID, so each creature has at most one owner and a new bind
     * replaces the old one.
     */
    private static final Map<UUID, Bind> BOUND = new ConcurrentHashMap<>();

    private MorphChallenges() {}

    /**
     * Creates an empty State on first access, so callers never see null.
     */
    private static State state(Player player) {
        return STATES.computeIfAbsent(player.m_20148_(), id -> new State());
    }

    /**
     * Removes only the per-player State; claims in BOUND and MorphProgression data are left alone.
     */
    public static void clear(UUID player) {
        STATES.remove(player);
    }


    /**
     * The first matching instanceof wins, so the knight and mage tests sit before the general
     * DeepOneEntity test, and every Frog counts as GOLDEN_FROG. Both boundroid parts map to
     * BOUNDROID. A player maps to its current morph, which may be null. Any other entity, or null,
     * gives null.
     */
    public static MorphType creatureOf(Entity entity) {
        if (entity == null) return null;
        if (entity instanceof Player player) {
            return MorphQuery.getType(player);
        }
        if (entity instanceof GloomothEntity) return MorphType.GLOOMOTH;
        if (entity instanceof CorrodentEntity) return MorphType.CORRODENT;
        if (entity instanceof UnderzealotEntity) return MorphType.UNDERZEALOT;
        if (entity instanceof WatcherEntity) return MorphType.WATCHER;
        if (entity instanceof VesperEntity) return MorphType.VESPER;
        if (entity instanceof ForsakenEntity) return MorphType.FORSAKEN;
        if (entity instanceof RadgillEntity) return MorphType.RADGILL;
        if (entity instanceof RaycatEntity) return MorphType.RAYCAT;
        if (entity instanceof GammaroachEntity) return MorphType.GAMMAROACH;
        if (entity instanceof NucleeperEntity) return MorphType.NUCLEEPER;
        if (entity instanceof BrainiacEntity) return MorphType.BRAINIAC;
        if (entity instanceof TremorzillaEntity) return MorphType.TREMORZILLA;
        if (entity instanceof NotorEntity) return MorphType.NOTOR;
        if (entity instanceof BoundroidEntity || entity instanceof BoundroidWinchEntity) return MorphType.BOUNDROID;
        if (entity instanceof FerrouslimeEntity) return MorphType.FERROUSLIME;
        if (entity instanceof MagnetronEntity) return MorphType.MAGNETRON;
        if (entity instanceof TeletorEntity) return MorphType.TELETOR;
        if (entity instanceof AtlatitanEntity) return MorphType.ATLATITAN;
        if (entity instanceof Frog) return MorphType.GOLDEN_FROG;
        if (entity instanceof GrottoceratopsEntity) return MorphType.GROTTOCERATOPS;
        if (entity instanceof LuxtructosaurusEntity) return MorphType.LUXTRUCTOSAURUS;
        if (entity instanceof RelicheirusEntity) return MorphType.RELICHEIRUS;
        if (entity instanceof SubterranodonEntity) return MorphType.SUBTERRANODON;
        if (entity instanceof TremorsaurusEntity) return MorphType.TREMORSAURUS;
        if (entity instanceof TrilocarisEntity) return MorphType.TRILOCARIS;
        if (entity instanceof VallumraptorEntity) return MorphType.VALLUMRAPTOR;
        if (entity instanceof CandicornEntity) return MorphType.CANDICORN;
        if (entity instanceof CaniacEntity) return MorphType.CANIAC;
        if (entity instanceof CaramelCubeEntity) return MorphType.CARAMEL_CUBE;
        if (entity instanceof GingerbreadManEntity) return MorphType.GINGERBREAD_MAN;
        if (entity instanceof GumWormEntity) return MorphType.GUM_WORM;
        if (entity instanceof GummyBearEntity) return MorphType.GUMMY_BEAR;
        if (entity instanceof SweetishFishEntity) return MorphType.SWEETISH_FISH;
        if (entity instanceof LicowitchEntity) return MorphType.LICOWITCH;
        if (entity instanceof GumbeeperEntity) return MorphType.GUMBEEPER;
        if (entity instanceof DeepOneKnightEntity) return MorphType.DEEP_ONE_KNIGHT;
        if (entity instanceof DeepOneMageEntity) return MorphType.DEEP_ONE_MAGE;
        if (entity instanceof DeepOneEntity) return MorphType.DEEP_ONE;
        if (entity instanceof GossamerWormEntity) return MorphType.GOSSAMER_WORM;
        if (entity instanceof HullbreakerEntity) return MorphType.HULLBREAKER;
        if (entity instanceof LanternfishEntity) return MorphType.LANTERNFISH;
        if (entity instanceof MineGuardianEntity) return MorphType.MINE_GUARDIAN;
        if (entity instanceof SeaPigEntity) return MorphType.SEA_PIG;
        if (entity instanceof TripodfishEntity) return MorphType.TRIPODFISH;
        return null;
    }

    /**
     * A null entity gives null, which never equals a non-null type, so callers can pass
     * possibly-null source entities.
     */
    private static boolean is(Entity entity, MorphType type) {
        return creatureOf(entity) == type;
    }

    /**
     * Overwrites any earlier claim on the creature. The expiry is the creature's level game time
     * plus ticks; for example, binding at 1000 for 200 ticks lasts through 1200.
     */
    private static void bind(Entity animal, Player owner, int ticks) {
        BOUND.put(animal.m_20148_(), new Bind(owner.m_20148_(), animal.m_9236_().m_46467_() + ticks));
    }

    /** Removes the creature's bind once it has expired (the expiry tick itself still counts). */
    private static void dropExpiredBind(Entity animal) {
        // Returning null from computeIfPresent removes the entry in the same atomic step.
        BOUND.computeIfPresent(animal.m_20148_(), (id, held) -> animal.m_9236_().m_46467_() > held.expiresAt() ? null : held);
    }

    /**
     * Returns null when there is no bind, when the bind has expired (it is removed), or when the
     * owner cannot be found on the server.
     */
    private static ServerPlayer boundOwner(Entity animal) {
        // Expiry is checked before reading. An owner who is offline gives null, but the claim
        // stays until it expires.
        dropExpiredBind(animal);
        Bind bind = BOUND.get(animal.m_20148_());
        if (bind == null) return null;
        return animal.m_9236_().m_7654_() == null ? null
                : animal.m_9236_().m_7654_().m_6846_().m_11259_(bind.player());
    }


    /**
     * Checks that need no player killer run first: the vesper grudge, bucket claims and the frog.
     * It then returns unless a server player killed a known creature. After that, each if/else-if
     * group grants at most one morph, but separate groups can fire on the same death. For example,
     * a sweetish fish killed by a gummy-bear-morphed player can grant GUMMY_BEAR to the fish's
     * claimer and SWEETISH_FISH to the killer.
     */
    public static void onDeath(LivingEntity victim, DamageSource source) {
        MorphType died = creatureOf(victim);
        // The credited source entity may be a mob or a morphed player; killer is set only when it
        // is a server player.
        Entity slayer = source.m_7639_();
        ServerPlayer killer = slayer instanceof ServerPlayer player ? player : null;

        // When a vesper kills a gloomoth, each underzealot-morphed player within 8 blocks records
        // that vesper's UUID, replacing any earlier grudge; killing that same vesper later grants
        // VESPER.
        if (is(slayer, MorphType.VESPER) && died == MorphType.GLOOMOTH) {
            for (ServerPlayer witness : nearbyPlayers(victim, WITNESS_RANGE)) {
                if (MorphQuery.getType(witness) == MorphType.UNDERZEALOT) {
                    MorphProgression.setId(witness, ID_VESPER_GRUDGE, slayer.m_20148_());
                }
            }
        }

        // The player who claimed this worm from a bucket in the last BUCKET_CLAIM_TICKS is
        // rewarded, not the hullbreaker.
        if (died == MorphType.GOSSAMER_WORM && is(slayer, MorphType.HULLBREAKER)) {
            grantBound(victim, MorphType.GOSSAMER_WORM);
        }

        // Same claim rule for a sweetish fish eaten by a gummy bear, whether the bear is a mob or
        // a morph.
        if (died == MorphType.SWEETISH_FISH && is(slayer, MorphType.GUMMY_BEAR)) {
            grantBound(victim, MorphType.GUMMY_BEAR);
        }

        // The frog must have killed the magma cube while its m_21524_ result was a server player;
        // that player is granted GOLDEN_FROG.
        if (victim instanceof MagmaCube && slayer instanceof Frog frog
                && frog.m_21524_() instanceof ServerPlayer holder) {
            MorphProgression.grant(holder, MorphType.GOLDEN_FROG);
        }

        // Every check below needs a player killer and a known creature.
        if (killer == null || died == null) return;

        // Gloomoth needs a torch this player placed nearby. Corrodent and underzealot must die
        // while afraid or mid-ritual.
        if (died == MorphType.GLOOMOTH && atOwnTorch(killer, victim)) {
            MorphProgression.grant(killer, MorphType.GLOOMOTH);
        } else if (died == MorphType.CORRODENT && corrodentAfraid(victim)) {
            MorphProgression.grant(killer, MorphType.CORRODENT);
        } else if (died == MorphType.UNDERZEALOT && underzealotInRitual(victim)) {
            MorphProgression.grant(killer, MorphType.UNDERZEALOT);
        } else if (died == MorphType.WATCHER && state(killer).possessedAt != Long.MIN_VALUE
                && killer.m_9236_().m_46467_() - state(killer).possessedAt <= POSSESSION_GRACE) {
            MorphProgression.grant(killer, MorphType.WATCHER);
        } else if (died == MorphType.VESPER && victim.m_20148_().equals(MorphProgression.id(killer, ID_VESPER_GRUDGE))) {
            MorphProgression.setId(killer, ID_VESPER_GRUDGE, null);
            MorphProgression.grant(killer, MorphType.VESPER);
        }

        // Radiation group: the killer must be in acid, irradiated, near its own raycat, or the
        // brainiac must have held a barrel from a drum this player placed and that is now gone.
        if (died == MorphType.RADGILL && inAcid(killer)) {
            MorphProgression.grant(killer, MorphType.RADGILL);
        } else if (died == MorphType.GAMMAROACH && killer.m_21023_(ACEffectRegistry.IRRADIATED.get())) {
            MorphProgression.grant(killer, MorphType.GAMMAROACH);
        } else if (died == MorphType.NUCLEEPER && scaredByOwnRaycat(killer, victim)) {
            MorphProgression.grant(killer, MorphType.NUCLEEPER);
        } else if (died == MorphType.BRAINIAC && brainiacHasBarrel(victim) && tookOwnWasteDrum(killer, victim)) {
            MorphProgression.grant(killer, MorphType.BRAINIAC);
        }

        // Killing a magnetron only sets a flag; MAGNETRON itself is granted when the player later
        // picks up a heart of iron item.
        if (died == MorphType.FERROUSLIME && ferrouslimeHeads(victim) >= FERROUSLIME_MERGED_HEADS) {
            MorphProgression.grant(killer, MorphType.FERROUSLIME);
        } else if (died == MorphType.MAGNETRON && magnetronFormed(victim)) {
            MorphProgression.setFlag(killer, FLAG_MAGNETRON_HEART, true);
        } else if (died == MorphType.TELETOR && killer.m_21205_().m_150930_(ACItemRegistry.GALENA_GAUNTLET.get())) {
            MorphProgression.grant(killer, MorphType.TELETOR);
        } else if (died == MorphType.BOUNDROID && shotOffTheCeiling(victim, source)) {
            MorphProgression.grant(killer, MorphType.BOUNDROID);
        }
        // Either the spear entity dealt the blow or the killer's item from m_21205_ is the
        // extinction spear.
        if (died == MorphType.LUXTRUCTOSAURUS && byExtinctionSpear(killer, source)) {
            MorphProgression.grant(killer, MorphType.LUXTRUCTOSAURUS);
        } else if (died == MorphType.TREMORSAURUS && victim.m_21023_(ACEffectRegistry.STUNNED.get())) {
            MorphProgression.grant(killer, MorphType.TREMORSAURUS);
        } else if (died == MorphType.TRILOCARIS && MorphQuery.getType(killer) == MorphType.RELICHEIRUS) {
            MorphProgression.grant(killer, MorphType.TRILOCARIS);
        }
        // Candy group. A caniac counts only if the killer owns the wolf that bit it within
        // WOLF_BITE_GRACE. Any licowitch kill sets the essence flag that onItemPickup redeems.
        if (died == MorphType.CARAMEL_CUBE && caramelCubeLarge(victim)) {
            MorphProgression.grant(killer, MorphType.CARAMEL_CUBE);
        } else if (died == MorphType.CANIAC && boundOwner(victim) == killer) {
            MorphProgression.grant(killer, MorphType.CANIAC);
        } else if (died == MorphType.LICOWITCH) {
            MorphProgression.setFlag(killer, FLAG_LICOWITCH_ESSENCE, true);
        } else if (died == MorphType.SWEETISH_FISH && MorphQuery.getType(killer) == MorphType.GUMMY_BEAR) {
            MorphProgression.grant(killer, MorphType.SWEETISH_FISH);
        }

        // Runs apart from the chains above, so a candy kill during a charge can grant CANDICORN
        // alongside another candy grant.
        if (isCandyCreature(victim, died) && midCharge(killer)) {
            MorphProgression.grant(killer, MorphType.CANDICORN);
        }

        // Any hullbreaker kill grants it. A mage must die bubbled. Lanternfish, sea pig and
        // tripodfish need the killer to currently wear any deep one morph.
        if (died == MorphType.HULLBREAKER) {
            MorphProgression.grant(killer, MorphType.HULLBREAKER);
        } else if (died == MorphType.DEEP_ONE_MAGE && victim.m_21023_(ACEffectRegistry.BUBBLED.get())) {
            MorphProgression.grant(killer, MorphType.DEEP_ONE_MAGE);
        } else if (DeepOneAbilities.isDeepOne(MorphQuery.getType(killer))) {
            if (died == MorphType.LANTERNFISH) {
                MorphProgression.grant(killer, MorphType.LANTERNFISH);
            } else if (died == MorphType.SEA_PIG) {
                MorphProgression.grant(killer, MorphType.SEA_PIG);
            } else if (died == MorphType.TRIPODFISH) {
                MorphProgression.grant(killer, MorphType.TRIPODFISH);
            }
        }
    }

    /**
     * The claim is removed only when the owner is online, so an offline owner's claim can still
     * pay out later, and each claim pays out once.
     */
    private static void grantBound(Entity animal, MorphType type) {
        ServerPlayer owner = boundOwner(animal);
        if (owner != null) {
            BOUND.remove(animal.m_20148_());
            MorphProgression.grant(owner, type);
        }
    }

    /**
     * Only torches this player placed count. Each must be within 8 blocks of the victim (squared
     * distance 64) and still be a torch block now, so broken or replaced torches are ignored.
     */
    private static boolean atOwnTorch(ServerPlayer player, Entity near) {
        for (BlockPos pos : state(player).torches) {
            if (pos.m_203198_(near.m_20185_(), near.m_20186_(), near.m_20189_()) <= TORCH_RANGE * TORCH_RANGE
                    && isTorch(near.m_9236_().m_8055_(pos))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True whenever any acid fluid height is reported on the player, even partial submersion.
     */
    private static boolean inAcid(Player player) {
        return player.getFluidTypeHeight(ACFluidRegistry.ACID_FLUID_TYPE.get()) > 0.0;
    }

    /**
     * Like the helpers after it: a mob reports its own state, a morphed player reports its
     * abilities state, and any other entity is false.
     */
    private static boolean corrodentAfraid(Entity rat) {
        if (rat instanceof CorrodentEntity npc) return npc.isAfraid();
        return rat instanceof ServerPlayer player && CorrodentAbilities.isAfraid(player);
    }

    private static boolean underzealotInRitual(Entity zealot) {
        if (zealot instanceof UnderzealotEntity npc) return npc.isPraying() || npc.isCarrying();
        return zealot instanceof Player player
                && (MorphRitual.isRitualParticipant(player.m_20148_()) || MorphRitual.isHolding(player.m_20148_()));
    }

    private static boolean brainiacHasBarrel(Entity brute) {
        if (brute instanceof BrainiacEntity npc) return npc.hasBarrel();
        return brute instanceof Player player && BrainiacAbilities.hasBarrel(player.m_20148_());
    }

    /**
     * Non-ferrouslime, non-player entities report zero heads, which is below the merged threshold.
     */
    private static int ferrouslimeHeads(Entity slime) {
        if (slime instanceof FerrouslimeEntity npc) return npc.getHeadCount();
        return slime instanceof Player player ? FerrouslimeAbilities.getHeads(player.m_20148_()) : 0;
    }

    private static boolean magnetronFormed(Entity magnetron) {
        if (magnetron instanceof MagnetronEntity npc) return npc.isFormed();
        return magnetron instanceof Player player && MorphQuery.isMagnetronFormed(player);
    }

    private static boolean caramelCubeLarge(Entity cube) {
        // Only a caramel cube mob is measured, needing width 3.0 or more; a morphed player, or any
        // other entity, always passes.
        return !(cube instanceof CaramelCubeEntity) || cube.m_20205_() >= CARAMEL_CUBE_LARGE_WIDTH;
    }

    private static boolean onTheCeiling(Entity boundroid) {
        // A boundroid head counts as on the ceiling whenever it has a winch at all, not only when
        // that winch is latched.
        if (boundroid instanceof BoundroidEntity head) return head.getWinch() != null;
        if (boundroid instanceof BoundroidWinchEntity winch) return winch.isLatched();
        return boundroid instanceof Player player && BoundroidAbilities.isLatched(player.m_20148_());
    }

    private static boolean shotOffTheCeiling(LivingEntity victim, DamageSource source) {
        return source.m_7640_() instanceof Projectile && onTheCeiling(victim);
    }

    private static boolean byExtinctionSpear(ServerPlayer killer, DamageSource source) {
        return source.m_7640_() instanceof ExtinctionSpearEntity
                || killer.m_21205_().m_150930_(ACItemRegistry.EXTINCTION_SPEAR.get());
    }

    /**
     * A tag match covers candy mobs with no MorphType; the family check covers candy morphs. died
     * may be null here, hence the guard.
     */
    private static boolean isCandyCreature(LivingEntity victim, MorphType died) {
        return victim.m_6095_().m_204039_(ACTagRegistry.CANDY_MOBS)
                || (died != null && died.family == MorphFamily.CANDY_CAVITY);
    }

    /**
     * Looks for any raycat within 16 blocks of the nucleeper box; it does not check that the
     * raycat caused the kill.
     */
    private static boolean scaredByOwnRaycat(ServerPlayer player, Entity nucleeper) {
        for (Entity cat : nucleeper.m_9236_().m_6249_(null,
                nucleeper.m_20191_().m_82400_(RAYCAT_SCARE_RANGE),
                other -> is(other, MorphType.RAYCAT))) {
            // A raycat mob must be tamed by the player; a raycat-morphed player always counts.
            if (cat instanceof RaycatEntity npc ? npc.m_21824_() && npc.m_21830_(player) : true) {
                return true;
            }
        }
        return false;
    }

    /**
     * The brainiac must be within 32 blocks of a waste drum this player placed, and that position
     * must no longer hold a waste drum block.
     */
    private static boolean tookOwnWasteDrum(ServerPlayer player, Entity brainiac) {
        Block drum = ACBlockRegistry.WASTE_DRUM.get();
        for (BlockPos pos : state(player).wasteDrums) {
            if (pos.m_203198_(brainiac.m_20185_(), brainiac.m_20186_(), brainiac.m_20189_()) <= BARREL_RANGE * BARREL_RANGE
                    && !brainiac.m_9236_().m_8055_(pos).m_60713_(drum)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts only while the player rides a charging candicorn they tamed, or rides a
     * candicorn-morphed player whose ability reports charging.
     */
    private static boolean midCharge(ServerPlayer player) {
        if (player.m_20202_() instanceof CandicornEntity steed) {
            return steed.isCharging() && steed.m_21824_() && steed.m_21830_(player);
        }
        Player worn = MorphQuery.candicornSteedOf(player);
        return worn != null && CandicornAbilities.isCharging(worn.m_20148_());
    }


    /**
     * Survival is judged from current health minus the raw amount. With 6 health, a 5 damage hit
     * survives; a 6 damage hit leaves 0, which is not above 0.
     */
    public static void onDamaged(ServerPlayer player, DamageSource source, float amount) {
        boolean survives = player.m_21223_() - amount > 0.0F;

        if (source.m_276093_(ACDamageTypes.TREMORZILLA_BEAM) && survives) {
            MorphProgression.grant(player, MorphType.TREMORZILLA);
        }

        // Marks the hit even if fatal, which spoils any open gumbeeper window on its next
        // evaluation.
        if (source.m_276093_(ACDamageTypes.GUMBALL)) {
            state(player).gumballHit = true;
        }

        // Either the credited or the direct source entity may be the exploding mine guardian.
        if (survives && (detonating(source.m_7639_()) || detonating(source.m_7640_()))) {
            MorphProgression.grant(player, MorphType.MINE_GUARDIAN);
        }
    }

    /**
     * A morphed player counts while its explosion runs or while its own blast is still running.
     */
    private static boolean detonating(Entity mine) {
        if (mine instanceof MineGuardianEntity npc) return npc.isExploding();
        return is(mine, MorphType.MINE_GUARDIAN) && mine instanceof Player player
                && (MineGuardianAbilities.isExploding(player.m_20148_())
                || MineGuardianAbilities.isOwnBlastRunning(player.m_20148_()));
    }


    /**
     * Each bite by a tamed wolf with a server player owner renews the claim for another
     * WOLF_BITE_GRACE ticks; the owner must then land the kill in onDeath.
     */
    public static void onHurt(LivingEntity victim, DamageSource source) {
        if (is(victim, MorphType.CANIAC) && source.m_7639_() instanceof Wolf wolf
                && wolf.m_21824_() && wolf.m_269323_() instanceof ServerPlayer owner) {
            bind(victim, owner, WOLF_BITE_GRACE);
        }
    }

    /**
     * Torches are checked first, and a block is only stored in one list.
     */
    public static void onBlockPlaced(ServerPlayer player, BlockPos pos, BlockState placed) {
        if (isTorch(placed)) {
            remember(state(player).torches, pos);
        } else if (placed.m_60713_(ACBlockRegistry.WASTE_DRUM.get())) {
            remember(state(player).wasteDrums, pos);
        }
    }

    /**
     * Each flag is spent on the first matching pickup, so one earlier kill allows exactly one
     * grant.
     */
    public static void onItemPickup(ServerPlayer player, ItemStack stack) {
        if (stack.m_150930_(ACBlockRegistry.HEART_OF_IRON.get().m_5456_())
                && MorphProgression.flag(player, FLAG_MAGNETRON_HEART)) {
            MorphProgression.setFlag(player, FLAG_MAGNETRON_HEART, false);
            MorphProgression.grant(player, MorphType.MAGNETRON);
        }
        if ((stack.m_150930_(ACItemRegistry.RADIANT_ESSENCE.get())
                || stack.m_150930_(ACItemRegistry.LICOWITCH_RADIANT_ESSENCE.get()))
                && MorphProgression.flag(player, FLAG_LICOWITCH_ESSENCE)) {
            MorphProgression.setFlag(player, FLAG_LICOWITCH_ESSENCE, false);
            MorphProgression.grant(player, MorphType.LICOWITCH);
        }
    }

    /**
     * Raw or cooked radgill wins on one roll in RAYCAT_ODDS. Crumbs count only while a gingerbread
     * man is hunting the player.
     */
    public static void onFinishEating(ServerPlayer player, ItemStack stack) {
        if ((stack.m_150930_(ACItemRegistry.RADGILL.get()) || stack.m_150930_(ACItemRegistry.COOKED_RADGILL.get()))
                && player.m_217043_().m_188503_(RAYCAT_ODDS) == 0) {
            MorphProgression.grant(player, MorphType.RAYCAT);
        }
        if (stack.m_150930_(ACItemRegistry.GINGERBREAD_CRUMBS.get())
                && huntedBy(player, MorphType.GINGERBREAD_MAN)) {
            MorphProgression.grant(player, MorphType.GINGERBREAD_MAN);
        }
    }

    // Keeps only the most recent placements, oldest dropped first.
    private static void remember(Deque<BlockPos> memory, BlockPos pos) {
        memory.remove(pos);
        memory.addLast(pos.m_7949_());
        while (memory.size() > PLACEMENT_MEMORY) {
            memory.removeFirst();
        }
    }

    /**
     * Searches the SCAN_RANGE box around the player, excluding the player. A mob counts if its
     * m_5448_ target is the player. A morphed player counts if it is the player's m_21188_
     * attacker within ATTACKER_GRACE ticks.
     */
    private static boolean huntedBy(ServerPlayer player, MorphType type) {
        for (Entity entity : player.m_9236_().m_6249_(player, player.m_20191_().m_82400_(SCAN_RANGE),
                other -> is(other, type))) {
            if (entity instanceof Mob mob && mob.m_5448_() == player) return true;
            if (entity instanceof Player attacker
                    && player.m_21188_() == attacker
                    && player.f_19797_ - player.m_21213_() <= ATTACKER_GRACE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Six vanilla Blocks constants plus the two bioluminescent torch blocks; both atOwnTorch and
     * onBlockPlaced depend on this single list.
     */
    private static boolean isTorch(BlockState state) {
        return state.m_60713_(Blocks.f_50081_) || state.m_60713_(Blocks.f_50082_)
                || state.m_60713_(Blocks.f_50139_) || state.m_60713_(Blocks.f_50140_)
                || state.m_60713_(Blocks.f_50174_) || state.m_60713_(Blocks.f_50123_)
                || state.m_60713_(ACBlockRegistry.BIOLUMINESCENT_TORCH.get())
                || state.m_60713_(ACBlockRegistry.BIOLUMINESCENT_WALL_TORCH.get());
    }


    /**
     * Ride meters, the gumbeeper window and morph possession update every tick. The costlier
     * entity scan runs only every SCAN_INTERVAL ticks, and only while a scan-earned morph is still
     * missing. A grottoceratops anywhere in the WATCH_RANGE box is scanned; other creatures must
     * be within SCAN_RANGE.
     */
    public static void tick(ServerPlayer player) {
        tickRideMeters(player);
        tickGumbeeperEscape(player);

        if (WatcherPossession.isPossessedByMorph(player.m_20148_())) {
            state(player).possessedAt = player.m_9236_().m_46467_();
        }

        if (player.f_19797_ % SCAN_INTERVAL != 0 || !anythingLeftToSee(player)) return;

        for (Entity entity : player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(WATCH_RANGE))) {
            if (entity instanceof WatcherEntity watcher && watcher.getPossessedEntity() == player) {
                state(player).possessedAt = player.m_9236_().m_46467_();
            } else if (entity.m_20270_(player) <= SCAN_RANGE || is(entity, MorphType.GROTTOCERATOPS)) {
                scanFor(player, entity);
            }
        }
    }

    /**
     * Morphs earned by watching during the scan. Once all are earned, the scan stops, which also
     * stops bucket claims for sweetish fish and gossamer worms.
     */
    private static final Set<MorphType> SEEN_DEEDS = EnumSet.of(MorphType.NOTOR, MorphType.GROTTOCERATOPS,
            MorphType.DEEP_ONE_KNIGHT, MorphType.DEEP_ONE, MorphType.VALLUMRAPTOR, MorphType.RELICHEIRUS,
            MorphType.GUM_WORM, MorphType.GUMBEEPER, MorphType.GUMMY_BEAR, MorphType.GOSSAMER_WORM,
            MorphType.WATCHER, MorphType.VESPER);

    private static boolean anythingLeftToSee(ServerPlayer player) {
        for (MorphType type : SEEN_DEEDS) {
            if (!MorphProgression.hasEarned(player, type)) return true;
        }
        return false;
    }

    /**
     * Players are scanned through their morph, so watching a morphed player can earn the same
     * morph as watching the mob.
     */
    private static void scanFor(ServerPlayer player, Entity entity) {
        MorphType creature = creatureOf(entity);
        if (creature == null) return;

        switch (creature) {
            // The notor must be scanning this particular player.
            case NOTOR -> {
                if (scanning(entity, player)) {
                    MorphProgression.grant(player, MorphType.NOTOR);
                }
            }
            // The creature must be eating from the ground and pass the player's m_142582_ check.
            case GROTTOCERATOPS -> {
                if (grazing(entity) && player.m_142582_(entity)) {
                    MorphProgression.grant(player, MorphType.GROTTOCERATOPS);
                }
            }
            case DEEP_ONE_KNIGHT -> {
                if (namedNoon(entity) && player.m_142582_(entity)) {
                    MorphProgression.grant(player, MorphType.DEEP_ONE_KNIGHT);
                }
            }
            // The mob must be playing its trading animation; morphed players never match this
            // case.
            case DEEP_ONE -> {
                if (entity instanceof DeepOneEntity npc && npc.getAnimation() == npc.getTradingAnimation()) {
                    MorphProgression.grant(player, MorphType.DEEP_ONE);
                }
            }
            // The raptor's item from m_21205_ must be a dinosaur nugget.
            case VALLUMRAPTOR -> {
                if (entity instanceof LivingEntity raptor
                        && raptor.m_21205_().m_150930_(ACItemRegistry.DINOSAUR_NUGGET.get())) {
                    MorphProgression.grant(player, MorphType.VALLUMRAPTOR);
                }
            }
            // The player must have fed it soup within SOUP_GRACE. The claim is not consumed here,
            // unlike in grantBound.
            case RELICHEIRUS -> {
                if (pushingTree(entity) && boundOwner(entity) == player) {
                    MorphProgression.grant(player, MorphType.RELICHEIRUS);
                }
            }
            case GUM_WORM -> {
                if (hookedTwiceBy(entity, player)) {
                    MorphProgression.grant(player, MorphType.GUM_WORM);
                }
            }
            // Each scan that sees a gumbeeper exploding restarts the window at the current time
            // and forgets earlier gumball hits.
            case GUMBEEPER -> {
                if (gumbeeperExploding(entity)) {
                    State state = state(player);
                    state.gumbeeperBlastAt = player.m_9236_().m_46467_();
                    state.gumballHit = false;
                }
            }
            case SWEETISH_FISH, GOSSAMER_WORM -> claimTippedOut(player, entity);
            default -> {}
        }
    }

    /**
     * A morphed notor stores its target as an entity id, compared with the target's m_19879_
     * value.
     */
    private static boolean scanning(Entity notor, ServerPlayer target) {
        if (notor instanceof NotorEntity npc) return npc.getScanningMob() == target;
        return notor instanceof Player player
                && NotorAbilities.scanTargetId(player.m_20148_()) == target.m_19879_();
    }

    private static boolean grazing(Entity ceratops) {
        if (ceratops instanceof GrottoceratopsEntity npc) {
            return npc.getAnimation() == GrottoceratopsEntity.ANIMATION_CHEW_FROM_GROUND;
        }
        return ceratops instanceof Player player && GrottoceratopsAbilities.isGrazing(player.m_20148_());
    }

    private static boolean pushingTree(Entity relicheirus) {
        if (relicheirus instanceof RelicheirusEntity npc) return npc.getPushingTreesFor() > 0;
        return relicheirus instanceof Player player && RelicheirusAbilities.isPushingTree(player.m_20148_());
    }

    private static boolean gumbeeperExploding(Entity beeper) {
        if (beeper instanceof GumbeeperEntity npc) return npc.isExploding();
        return beeper instanceof Player player && GumbeeperAbilities.isExploding(player.m_20148_());
    }

    /**
     * Mob knights use their own flag; any other entity matches on display name "Noon", ignoring
     * case.
     */
    private static boolean namedNoon(Entity knight) {
        if (knight instanceof DeepOneKnightEntity npc) return npc.isNoon();
        return NOON.equalsIgnoreCase(knight.m_7755_().getString());
    }

    // Claims a bucket-released creature for the nearby player, unless someone already holds it.
    private static void claimTippedOut(ServerPlayer player, Entity animal) {
        boolean bucketed = (animal instanceof SweetishFishEntity fish && fish.m_27487_())
                || (animal instanceof GossamerWormEntity worm && worm.m_27487_());
        dropExpiredBind(animal);
        if (!bucketed || BOUND.containsKey(animal.m_20148_()) || animal.m_20270_(player) > BUCKET_CLAIM_RANGE) {
            return;
        }
        bind(animal, player, BUCKET_CLAIM_TICKS);
    }

    /**
     * A mob needs a set gobthumper position and both hooks owned by the player. A morphed worm
     * needs at least two of the player's hooks within 8 blocks that report it as hooked.
     */
    private static boolean hookedTwiceBy(Entity worm, ServerPlayer player) {
        if (worm instanceof GumWormEntity npc) {
            return npc.getGobthumperPos() != null
                    && isOwnHook(npc.getHook(true), player)
                    && isOwnHook(npc.getHook(false), player);
        }
        int hooks = 0;
        for (CandyCaneHookEntity hook : worm.m_9236_().m_45976_(CandyCaneHookEntity.class,
                worm.m_20191_().m_82400_(HOOK_RANGE))) {
            if (hook.getHookedEntity() == worm && hook.getPlayerOwner() == player) hooks++;
        }
        return hooks >= 2;
    }

    private static boolean isOwnHook(Entity hook, ServerPlayer player) {
        return hook instanceof CandyCaneHookEntity cane && cane.getPlayerOwner() == player;
    }

    // Grants a mount's morph when its meter drops to zero during a ride.
    private static void tickRideMeters(ServerPlayer player) {
        State state = state(player);

        float atlatitan = atlatitanMeter(player);
        if (state.atlatitanMeter >= 1.0F && atlatitan == 0.0F) {
            MorphProgression.grant(player, MorphType.ATLATITAN);
        }
        state.atlatitanMeter = atlatitan;

        float subterranodon = subterranodonMeter(player);
        if (state.subterranodonMeter > 0.0F && subterranodon == 0.0F) {
            MorphProgression.grant(player, MorphType.SUBTERRANODON);
        }
        state.subterranodonMeter = subterranodon;
    }

    /**
     * A mob counts only when the player is its m_6688_ passenger; otherwise a ridden
     * atlatitan-morphed server player supplies the meter.
     */
    private static float atlatitanMeter(ServerPlayer player) {
        if (player.m_20202_() instanceof AtlatitanEntity npc && npc.m_6688_() == player) {
            return npc.getMeterAmount();
        }
        Player worn = MorphQuery.atlatitanMountOf(player);
        return worn instanceof ServerPlayer mount ? AtlatitanAbilities.meter(mount) : -1.0F;
    }

    /**
     * The mob must also be tamed; a ridden subterranodon-morphed player supplies its meter
     * otherwise.
     */
    private static float subterranodonMeter(ServerPlayer player) {
        if (player.m_20202_() instanceof SubterranodonEntity npc
                && npc.m_6688_() == player && npc.m_21824_()) {
            return npc.getMeterAmount();
        }
        Player worn = MorphQuery.subterranodonMountOf(player);
        return worn == null ? -1.0F : SubterranodonAbilities.getMeter(worn.m_20148_());
    }

    /**
     * Judges an open window once GUMBEEPER_CLEAN_TICKS have passed. A blast stamped at 1000 is
     * judged at 1200; the window then closes whether or not it grants.
     */
    private static void tickGumbeeperEscape(ServerPlayer player) {
        State state = state(player);
        if (state.gumbeeperBlastAt == Long.MIN_VALUE) return;
        if (player.m_9236_().m_46467_() - state.gumbeeperBlastAt < GUMBEEPER_CLEAN_TICKS) return;

        boolean clean = !state.gumballHit;
        state.gumbeeperBlastAt = Long.MIN_VALUE;
        state.gumballHit = false;
        if (clean) MorphProgression.grant(player, MorphType.GUMBEEPER);
    }

    /**
     * Feeding claims the relicheirus for SOUP_GRACE ticks, which scanFor checks when it sees the
     * creature pushing a tree.
     */
    public static void onFedSoup(ServerPlayer player, Entity fed) {
        if (is(fed, MorphType.RELICHEIRUS)) {
            bind(fed, player, SOUP_GRACE);
        }
    }

    /**
     * Uses an axis-aligned box, so corners reach further than range.
     */
    private static List<ServerPlayer> nearbyPlayers(Entity entity, double range) {
        return entity.m_9236_().m_45976_(ServerPlayer.class, entity.m_20191_().m_82400_(range));
    }
}
