/*
 * Routes Forge events to the morph ability classes. Each server tick, a player gets shared work
 * (progression and radiation even when unmorphed, then motion, stun, ritual and weapon tags) and
 * then a switch on their MorphType. Damage, death, interaction, riding, effect, jukebox, mount and
 * entity-join events are passed to the form classes they concern. The two static relay flags are
 * set from outside through their setters and read only in onLivingHurt, so a flag left set would
 * also cut the next hit the player takes. syncAll sends a player's full state on tracking start
 * and at login, and the /acmorph command takes or sheds a form after unlock and cooldown checks.
 */
package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.block.ACBlockRegistry;
import com.github.alexmodguy.alexscaves.server.entity.living.BoundroidEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.NotorEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.UnderzealotEntity;
import com.github.alexmodguy.alexscaves.server.misc.ACTagRegistry;
import com.github.alexmodguy.alexscaves.server.potion.ACEffectRegistry;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.talmetix.acmorph.MorphFamily;
import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.entity.MorphHullbreakerPartEntity;
import com.talmetix.acmorph.mixin.MobAccessor;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowlFoodItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.VanillaGameEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.EntityStruckByLightningEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;

/**
 * The Forge-bus hub: runs each form's per-tick work and passes the game's events on to the ability
 * classes. Everything but the size event acts on the server only.
 */
public class CommonEvents {

    /** How far from a playing jukebox a bear or gingerbread man is pinged: the range they dance in. */
    private static final double JUKEBOX_RANGE = 15.0D;

    /** One chance in this many per tick for a Grottoceratops to voice an ambient call. */
    private static final int GROTTOCERATOPS_AMBIENT_CHANCE = 120;

    /** Goal priority of the hologram showing given to Notors. */
    private static final int NOTOR_HOLOGRAM_PRIORITY = 2;

    /** Set while a Magnetron joint (not the core) passes a hit on to its owner. */
    private static boolean magnetronJointHit;

    /** Set while a Corrodent tail passes a hit on to its owner. */
    private static boolean corrodentTailHit;

    /**
     * Static and shared by every player. onLivingHurt reads it only when the hurt player's form is
     * MAGNETRON, so it covers whichever joint hit is being relayed at that moment.
     */
    public static void setMagnetronJointHit(boolean hit) {
        magnetronJointHit = hit;
    }

    /**
     * Same static pattern as the Magnetron flag. onLivingHurt reads it only when the hurt player's
     * form is CORRODENT.
     */
    public static void setCorrodentTailHit(boolean hit) {
        corrodentTailHit = hit;
    }

    /** A Candy Cavity creature of the caves mod, or a player in a Candy Cavity form. */
    public static boolean isCandyKin(LivingEntity entity) {
        // A player is judged by form family, never by entity tag. An unmorphed player, whose
        // MorphQuery type is null, is never candy kin. Any other entity is judged by the caves
        // mod's CANDY_MOBS tag on its type.
        if (entity instanceof Player player) {
            MorphType type = MorphQuery.getType(player);
            return type != null && type.family == MorphFamily.CANDY_CAVITY;
        }
        return entity.m_6095_().m_204039_(ACTagRegistry.CANDY_MOBS);
    }

    /** Whether this creature targets the player, or is the one that last hurt them. */
    public static boolean isHostileToward(LivingEntity entity, ServerPlayer player) {
        // There are two routes to true, and a non-Mob can only pass the second. A Mob whose target
        // is this player returns at once. Otherwise the result is whether the player's recorded
        // last attacker is this very entity.
        if (entity instanceof Mob mob && mob.m_5448_() == player) {
            return true;
        }
        return player.m_21188_() == entity;
    }

    // ---- ticks ----

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Keeps the body to the END phase on the logical server, for ServerPlayer only. The whole
        // chain therefore runs once per tick per player, and client copies of players never run
        // form logic.
        if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.SERVER
                || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        // Unmorphed players work toward forms too, and anyone can glow with radiation.
        MorphProgression.tick(player);
        MorphRadiation.tick(player);
        // A null type means no form is worn. The tick stops here, after progression and radiation
        // have already run for the unmorphed player.
        MorphType type = MorphManager.getType(player);
        if (type == null) {
            return;
        }
        // Taken once for the sound ticks that need a per-player flag looked up by UUID: Vesper
        // hanging, Magnetron formed, Gum Worm digging and Gummy Bear sleeping.
        UUID id = player.m_20148_();
        // First, so the abilities below read this tick's movement.
        MorphMotion.update(player);
        // Stun, ritual and weapon tags run for every form, before the form switch below.
        MorphStun.tick(player);
        // Checks the Underzealot form itself and clears a stale prayer pose for any other.
        MorphRitual.tick(player);
        HeldWeaponTags.tick(player);
        // One case per form, with no default. A MorphType left out here gets only the shared work
        // above. Within each case the ability tick comes first, then any riding or sacrifice tick,
        // attribute tick and sound tick, so the later ticks see state the ability tick set this
        // same tick.
        switch (type) {
            case FORSAKEN -> {
                MorphAbilities.tick(player);
                MorphDarkness.tick(player);
                MorphBlockBreaker.tick(player);
                MorphAttributes.tickForsakenSprintBoost(player);
                MorphSounds.tick(player);
            }
            case UNDERZEALOT -> {
                UnderzealotAbilities.tick(player);
                MorphBurrow.tick(player);
                MorphSounds.tickUnderzealot(player);
            }
            case WATCHER -> {
                WatcherAbilities.tick(player);
                WatcherPossession.tick(player);
                MorphSounds.tickWatcher(player);
            }
            case CORRODENT -> {
                CorrodentAbilities.tick(player);
                MorphTail.tick(player);
                MorphAttributes.tickCorrodentSprintBoost(player);
                MorphSounds.tickCorrodent(player);
            }
            case GLOOMOTH -> {
                GloomothAbilities.tick(player);
                GloomothSacrifice.tick(player);
                MorphSounds.tickGloomoth(player);
            }
            // The Vesper shares GloomothSacrifice's tick with the Gloomoth. Its sound tick is told
            // whether it hangs this tick, as read after VesperAbilities.tick has run.
            case VESPER -> {
                VesperAbilities.tick(player);
                GloomothSacrifice.tick(player);
                MorphSounds.tickVesper(player, VesperAbilities.isHanging(id));
            }
            // Boundroid, Ferrouslime, Gumbeeper, Sweetish Fish, Caramel Cube, Radgill, Trilocaris,
            // Lanternfish and Tripodfish get no sound tick here, only their ability tick.
            case BOUNDROID -> BoundroidAbilities.tick(player);
            case NOTOR -> {
                NotorAbilities.tick(player);
                MorphSounds.tickNotor(player);
            }
            case MAGNETRON -> {
                MagnetronAbilities.tick(player);
                MorphSounds.tickMagnetron(player, MagnetronAbilities.isFormed(id));
            }
            case TELETOR -> {
                TeletorAbilities.tick(player);
                MorphSounds.tickTeletor(player);
            }
            case FERROUSLIME -> FerrouslimeAbilities.tick(player);
            case GUM_WORM -> {
                GumWormAbilities.tick(player);
                MorphSounds.tickGumWorm(player, GumWormAbilities.isDigging(id));
            }
            case LICOWITCH -> {
                LicowitchAbilities.tick(player);
                MorphSounds.tickLicowitch(player);
            }
            case CANIAC -> {
                CaniacAbilities.tick(player);
                MorphAttributes.tickCaniacSprint(player);
                MorphSounds.tickCaniac(player);
            }
            case GUMBEEPER -> GumbeeperAbilities.tick(player);
            case SWEETISH_FISH -> SweetishFishAbilities.tick(player);
            case GUMMY_BEAR -> {
                GummyBearAbilities.tick(player);
                MorphSounds.tickGummyBear(player, GummyBearAbilities.isSleeping(id));
            }
            case GINGERBREAD_MAN -> {
                GingerbreadManAbilities.tick(player);
                MorphSounds.tickGingerbreadMan(player);
            }
            case CARAMEL_CUBE -> CaramelCubeAbilities.tick(player);
            case CANDICORN -> {
                CandicornAbilities.tick(player);
                CandicornRiding.tick(player);
                MorphAttributes.tickCandicornSprint(player);
                MorphSounds.tickCandicorn(player);
            }
            case BRAINIAC -> {
                BrainiacAbilities.tick(player);
                MorphSounds.tickBrainiac(player);
            }
            case NUCLEEPER -> {
                NucleeperAbilities.tick(player);
                MorphSounds.tickNucleeper(player);
            }
            case GAMMAROACH -> {
                GammaroachAbilities.tick(player);
                MorphSounds.tickGammaroach(player);
            }
            case TREMORZILLA -> {
                TremorzillaAbilities.tick(player);
                TremorzillaRiding.tick(player);
                MorphAttributes.tickTremorzillaRide(player);
                MorphSounds.tickTremorzilla(player);
            }
            case RAYCAT -> {
                RaycatAbilities.tick(player);
                MorphSounds.tickRaycat(player);
            }
            case RADGILL -> RadgillAbilities.tick(player);
            case LUXTRUCTOSAURUS -> {
                LuxtructosaurusAbilities.tick(player);
                MorphSounds.tickLuxtructosaurus(player);
            }
            case TREMORSAURUS -> {
                TremorsaurusAbilities.tick(player);
                TremorsaurusRiding.tick(player);
                MorphAttributes.tickTremorsaurusSprint(player);
                MorphSounds.tickTremorsaurus(player);
            }
            case GROTTOCERATOPS -> {
                GrottoceratopsAbilities.tick(player);
                // With GROTTOCERATOPS_AMBIENT_CHANCE at 120, this draws 0 once in 120 ticks on
                // average. At 20 ticks a second, that is about one ambient call every 6 seconds,
                // on top of whatever the form's sound tick plays.
                if (player.m_217043_().m_188503_(GROTTOCERATOPS_AMBIENT_CHANCE) == 0) {
                    GrottoceratopsAbilities.playAmbient(player);
                }
                MorphSounds.tickGrottoceratops(player);
            }
            case ATLATITAN -> {
                AtlatitanAbilities.tick(player);
                AtlatitanRiding.tick(player);
                MorphSounds.tickAtlatitan(player);
            }
            case RELICHEIRUS -> {
                RelicheirusAbilities.tick(player);
                MorphSounds.tickRelicheirus(player);
            }
            case SUBTERRANODON -> {
                SubterranodonAbilities.tick(player);
                SubterranodonRiding.tick(player);
                MorphSounds.tickSubterranodon(player);
            }
            case TRILOCARIS -> TrilocarisAbilities.tick(player);
            case GOLDEN_FROG -> {
                GoldenFrogAbilities.tick(player);
                MorphSounds.tickGoldenFrog(player);
            }
            case VALLUMRAPTOR -> {
                VallumraptorAbilities.tick(player);
                VallumraptorRiding.tick(player);
                MorphAttributes.tickVallumraptorSprint(player);
                MorphSounds.tickVallumraptor(player);
            }
            case HULLBREAKER -> {
                HullbreakerAbilities.tick(player);
                MorphSounds.tickHullbreaker(player);
            }
            case SEA_PIG -> {
                SeaPigAbilities.tick(player);
                MorphSounds.tickSeaPig(player);
            }
            case LANTERNFISH -> LanternfishAbilities.tick(player);
            case TRIPODFISH -> TripodfishAbilities.tick(player);
            case GOSSAMER_WORM -> {
                GossamerWormAbilities.tick(player);
                MorphSounds.tickGossamerWorm(player);
            }
            case MINE_GUARDIAN -> {
                MineGuardianAbilities.tick(player);
                MorphSounds.tickMineGuardian(player);
            }
            // The three Deep One forms share one ability tick. The exact type goes to the sound
            // tick so each variant can pick its own sounds.
            case DEEP_ONE, DEEP_ONE_KNIGHT, DEEP_ONE_MAGE -> {
                DeepOneAbilities.tick(player);
                MorphSounds.tickDeepOne(player, type);
            }
        }
    }

    // ---- players coming and going ----

    @SubscribeEvent
    public void onStartTracking(PlayerEvent.StartTracking event) {
        // Only player-on-player tracking syncs. A viewer that starts tracking another player
        // receives that player's form and every ability state through syncAll.
        if (event.getEntity() instanceof ServerPlayer viewer && event.getTarget() instanceof ServerPlayer about) {
            syncAll(viewer, about);
        }
    }

    @SubscribeEvent
    public void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only a ServerPlayer is set up. The alt skin is rebuilt from the stored form before
        // anything is sent, so the sync below already carries it.
        if (event.getEntity() instanceof ServerPlayer player) {
            // The skin kept for the current form was forgotten at logout.
            MorphAltSkin.onMorphChanged(player, MorphManager.getType(player));
            player.m_6210_();
            // The player is both viewer and subject here, so their own client gets their own form
            // and all its ability state.
            syncAll(player, player);
        }
    }

    @SubscribeEvent
    public void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // These four per-UUID stores are cleared at logout. The alt skin store is rebuilt at the
        // next login by onLoggedIn.
        UUID id = event.getEntity().m_20148_();
        MorphAltSkin.forget(id);
        MorphMotion.clear(id);
        MorphProgression.clear(id);
        MorphRadiation.clear(id);
    }

    /** A new body after death or the End: the form goes on, so it is rebuilt on it. */
    @SubscribeEvent
    public void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The mark only describes the death just respawned from.
        FerrouslimeAbilities.consumeSplitDeath(player.m_20148_());
        // The split-death mark above is consumed even for an unmorphed player. Only a morphed one
        // goes on to be rebuilt.
        MorphType type = MorphManager.getType(player);
        if (type == null) {
            return;
        }
        // A dig ends with the body that dug: the new one is not digging.
        if (type == MorphType.CORRODENT) {
            CorrodentAbilities.clear(player);
        } else if (type == MorphType.GUM_WORM) {
            GumWormAbilities.clear(player);
        }
        // Returning from the End is not a death. Only a real death drops the form's remembered
        // health, and apply is told which case it is through died.
        boolean died = !event.isEndConquered();
        if (died) {
            MorphHealth.forget(player, type);
        }
        MorphAttributes.apply(player, type, died);
        player.m_6210_();
    }

    /** Everything a viewer needs to show {@code about}; the form itself goes first. */
    private static void syncAll(ServerPlayer viewer, ServerPlayer about) {
        // Each call sends one class's state to the viewer. Four of them (darkness, ritual, Vesper
        // hang, Watcher shade) take only the UUID, and the rest take the player. A new ability
        // class whose state a viewer must see needs its own line here, or players who come into
        // range later will not see that state.
        UUID id = about.m_20148_();
        MorphManager.syncTo(viewer, about);
        MorphAltSkin.syncTo(viewer, about);
        MorphYaws.syncTo(viewer, about);
        MorphStun.syncTo(viewer, about);
        MorphRadiation.syncTo(viewer, about);
        MorphBurrow.syncTo(viewer, about);
        MorphDarkness.syncTo(viewer, id);
        MorphRitual.syncTo(viewer, id);
        VesperAbilities.syncHangTo(viewer, id);
        WatcherAbilities.syncShadeTo(viewer, id);
        CorrodentAbilities.syncTo(viewer, about);
        BoundroidAbilities.syncTo(viewer, about);
        NotorAbilities.syncTo(viewer, about);
        MagnetronAbilities.syncTo(viewer, about);
        TeletorAbilities.syncTo(viewer, about);
        FerrouslimeAbilities.syncTo(viewer, about);
        GumWormAbilities.syncTo(viewer, about);
        LicowitchAbilities.syncTo(viewer, about);
        CaniacAbilities.syncTo(viewer, about);
        GumbeeperAbilities.syncTo(viewer, about);
        SweetishFishAbilities.syncTo(viewer, about);
        GummyBearAbilities.syncTo(viewer, about);
        GingerbreadManAbilities.syncTo(viewer, about);
        CaramelCubeAbilities.syncTo(viewer, about);
        CandicornAbilities.syncTo(viewer, about);
        CandicornRiding.syncTo(viewer, about);
        BrainiacAbilities.syncTo(viewer, about);
        NucleeperAbilities.syncTo(viewer, about);
        TremorzillaAbilities.syncTo(viewer, about);
        TremorzillaRiding.syncTo(viewer, about);
        RaycatAbilities.syncTo(viewer, about);
        LuxtructosaurusAbilities.syncTo(viewer, about);
        TremorsaurusRiding.syncTo(viewer, about);
        AtlatitanRiding.syncTo(viewer, about);
        RelicheirusAbilities.syncTo(viewer, about);
        SubterranodonAbilities.syncTo(viewer, about);
        SubterranodonRiding.syncTo(viewer, about);
        TrilocarisAbilities.syncTo(viewer, about);
        GoldenFrogAbilities.syncTo(viewer, about);
        VallumraptorAbilities.syncTo(viewer, about);
        VallumraptorRiding.syncTo(viewer, about);
        HullbreakerAbilities.syncTo(viewer, about);
        SeaPigAbilities.syncTo(viewer, about);
        TripodfishAbilities.syncTo(viewer, about);
        MineGuardianAbilities.syncTo(viewer, about);
        DeepOneAbilities.syncTo(viewer, about);
    }

    // ---- damage and death ----

    @SubscribeEvent
    public void onLivingAttack(LivingAttackEvent event) {
        LivingEntity victim = event.getEntity();
        // This early return keeps the handler on the server, as the other handlers here do.
        if (victim.m_9236_().f_46443_) {
            return;
        }
        DamageSource source = event.getSource();
        // A Boundroid's companion head passes its hits on to its winch; the owner's own are lost.
        if (victim instanceof BoundroidEntity head && head.getWinch() instanceof ServerPlayer winch
                && BoundroidAbilities.isCurrentCompanion(winch.m_20148_(), head.m_20148_())) {
            // Cancelling means the head itself never takes this hit. The return skips the dazed
            // and immunity checks below, which therefore never apply to a companion head.
            event.setCanceled(true);
            if (source.m_7639_() != winch) {
                BoundroidAbilities.hurtThroughHead(winch, source, event.getAmount());
            }
            return;
        }
        // A dazed Boundroid lands no blows.
        if (source.m_7639_() instanceof ServerPlayer attacker && BoundroidAbilities.isDazed(attacker.m_20148_())) {
            event.setCanceled(true);
            return;
        }
        // Nothing hurts a Luxtructosaurus in its death throes, nor a blast its own maker.
        if (victim instanceof ServerPlayer player && (LuxtructosaurusAbilities.isDying(player.m_20148_())
                || NucleeperAbilities.isOwnBlastRunning(player)
                || MineGuardianAbilities.isOwnBlastRunning(player.m_20148_()))) {
            // Any one of the three conditions is enough to cancel. Each is checked only for a
            // player victim, so mobs hit by the same blast are unaffected here.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        // Only players have their incoming damage reshaped. The type may be null, and then no
        // branch below matches except the chew check.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        MorphType type = MorphManager.getType(player);
        DamageSource source = event.getSource();
        float amount = event.getAmount();
        // A hit taken through a joint, the tail or a body part rather than the core or the body
        // counts as the game's dragon counts hits away from its head.
        if (type == MorphType.MAGNETRON && magnetronJointHit
                || type == MorphType.CORRODENT && corrodentTailHit
                || type == MorphType.HULLBREAKER && MorphHullbreakerPartEntity.isRelayingHit()) {
            // For example, 20 damage becomes 20/4 + 1 = 6, and 0.5 becomes 0.125 + 0.5 = 0.625, so
            // a hit of 1.33 or less is not reduced. && binds tighter than ||, so each form is
            // paired only with its own flag.
            amount = amount / 4.0F + Math.min(amount, 1.0F);
        }
        // Form-specific scaling for two forms that take no relay cut, so the two steps never stack
        // on one hit.
        if (type == MorphType.ATLATITAN) {
            amount = AtlatitanAbilities.scaleIncomingDamage(source, amount);
        } else if (type == MorphType.LUXTRUCTOSAURUS) {
            amount = LuxtructosaurusAbilities.scaleIncomingDamage(player, source, amount);
        }
        // A bear's chew bites for its own amount, whatever the difficulty makes of mob attacks.
        if (GummyBearAbilities.isNpcChew(player.m_20148_())) {
            amount = GummyBearAbilities.CHEW_DAMAGE;
        }
        event.setAmount(amount);
    }

    @SubscribeEvent
    public void onLivingDamage(LivingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        DamageSource source = event.getSource();
        float amount = event.getAmount();
        // Runs for every damaged living entity, player or not, and before the player-only part, so
        // challenges can count damage dealt to mobs too.
        MorphChallenges.onHurt(victim, source);
        // Any hit whose source entity is a player lets DeepOneAbilities try its bubble on the
        // victim. The mage's form is not checked here.
        if (source.m_7640_() instanceof ServerPlayer mage) {
            DeepOneAbilities.tryBubbleOnHit(mage, victim);
        }
        if (!(victim instanceof ServerPlayer player)) {
            return;
        }
        MorphChallenges.onDamaged(player, source, amount);
        // Reputation is recorded against the attacking player's UUID in the victim's level. The
        // attacker != player test skips self-inflicted damage.
        if (MorphQuery.isDeepOneMorph(player) && source.m_7639_() instanceof Player attacker && attacker != player) {
            DeepOneAbilities.addReputation(player.m_9236_(), attacker.m_20148_(), DeepOneAbilities.REPUTATION_HURT);
        }
        MorphType type = MorphManager.getType(player);
        if (type == null) {
            return;
        }
        // Only these five forms react to the damage itself, and every other form falls through the
        // empty default.
        switch (type) {
            case BOUNDROID -> BoundroidAbilities.onWinchHurt(player, source);
            case CARAMEL_CUBE -> CaramelCubeAbilities.onHurt(player);
            case TRIPODFISH -> TripodfishAbilities.onHurt(player);
            case VALLUMRAPTOR -> VallumraptorAbilities.onHurt(player);
            case GINGERBREAD_MAN -> GingerbreadManAbilities.onHurt(player, amount);
            default -> {
            }
        }
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        // Server only, for players and mobs alike.
        if (victim.m_9236_().f_46443_) {
            return;
        }
        DamageSource source = event.getSource();
        if (victim instanceof ServerPlayer player) {
            MorphType type = MorphManager.getType(player);
            if (type == MorphType.LUXTRUCTOSAURUS) {
                // A true result means the throes begin instead of death. The event is cancelled
                // and the return skips the challenges and death hooks, so none of them see this
                // blow.
                if (LuxtructosaurusAbilities.onFatalBlow(player)) {
                    event.setCanceled(true);
                    return;
                }
                // The kill at the end of the throes: they are over, so they may not run again.
                LuxtructosaurusAbilities.clear(player);
            }
            // The challenges read the dying form's state (heads, barrel, formed body) before its handlers reset it.
            MorphChallenges.onDeath(victim, source);
            // Each case hands off or resets its form's state on death, after the challenges have
            // read it. Forms not listed need nothing here.
            if (type != null) {
                switch (type) {
                    case BRAINIAC -> BrainiacAbilities.onDeath(player, source);
                    case MAGNETRON -> MagnetronAbilities.onDeath(player, source);
                    case CARAMEL_CUBE -> CaramelCubeAbilities.onDeath(player);
                    case FERROUSLIME -> FerrouslimeAbilities.onDeath(player);
                    case TELETOR -> TeletorAbilities.onDeath(player);
                    case CANDICORN -> CandicornRiding.onDeath(player);
                    case SUBTERRANODON -> SubterranodonRiding.onDeath(player);
                    case TREMORSAURUS -> TremorsaurusRiding.onDeath(player);
                    case TREMORZILLA -> TremorzillaRiding.onDeath(player);
                    case VALLUMRAPTOR -> VallumraptorRiding.onDeath(player);
                    default -> {
                    }
                }
            }
            // This uses the same rule as in onLivingDamage: it is tied to the killing player's
            // UUID and skipped for a self-inflicted death.
            if (MorphQuery.isDeepOneMorph(player) && source.m_7639_() instanceof Player killer && killer != player) {
                DeepOneAbilities.addReputation(player.m_9236_(), killer.m_20148_(), DeepOneAbilities.REPUTATION_KILL_EXTRA);
            }
        } else {
            // A non-player death only feeds the challenges.
            MorphChallenges.onDeath(victim, source);
        }
    }

    // ---- interaction ----

    @SubscribeEvent
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Entity target = event.getTarget();
        InteractionHand hand = event.getHand();
        ItemStack stack = event.getItemStack();
        // Feeding soup counts toward challenges for any target, player or mob, and does not
        // consume the click.
        if (stack.m_41720_() instanceof BowlFoodItem) {
            MorphChallenges.onFedSoup(player, target);
        }
        if (!(target instanceof ServerPlayer other)) {
            return;
        }
        // A short-circuit chain: the first handler that returns true wins, and the rest are never
        // asked, so this order sets priority. The Sweetish Fish pickups take (player, other),
        // while the rest take the clicked player first. In the last term, && binds tighter than
        // ||, so the owner test gates only the Raycat's interact.
        boolean consumed = SweetishFishAbilities.pickUp(player, other, hand)
                || SweetishFishAbilities.pickUpRadgill(player, other, hand)
                || SweetishFishAbilities.pickUpTrilocaris(player, other, hand)
                || SweetishFishAbilities.pickUpAbyssal(player, other, hand)
                || MorphAltSkin.interact(other, player, stack, hand)
                || AtlatitanRiding.interact(other, player, stack, hand)
                || CandicornRiding.interact(other, player, stack, hand)
                || SubterranodonRiding.interact(other, player, stack, hand)
                || TremorsaurusRiding.interact(other, player, stack, hand)
                || TremorzillaRiding.interact(other, player, stack, hand)
                || VallumraptorRiding.interact(other, player, stack, hand)
                // A tame Raycat takes food from its owner only.
                || (RaycatAbilities.getOwner(other) == null || RaycatAbilities.isOwnedBy(other, player))
                        && RaycatAbilities.interact(other, player, stack);
        // Cancelling with SUCCESS stops the usual entity interaction from also running once a form
        // handler has used the click.
        if (consumed) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        BlockPos pos = event.getPos();
        BlockState state = event.getLevel().m_8055_(pos);
        // The click is cancelled only when a backscratch actually starts. A waste drum pickup
        // request leaves the click uncancelled, so the block's own use still runs.
        if (GummyBearAbilities.isScratchingPost(state) && GummyBearAbilities.startBackscratch(player)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        } else if (state.m_60713_(ACBlockRegistry.WASTE_DRUM.get())) {
            BrainiacAbilities.requestPickup(player, pos);
        }
    }

    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        InteractionHand hand = event.getHand();
        ItemStack stack = event.getItemStack();
        // Only a capture bucket is handled, and any other item is left alone.
        if (!SweetishFishAbilities.isCaptureBucket(stack)) {
            return;
        }
        if (!SweetishFishAbilities.placeFrom(player, hand)) {
            // A live capture that found no spot is left to the bucket; one whose player is gone
            // is broken back into a plain bucket.
            if (SweetishFishAbilities.bucketedPlayerOf(stack, player.f_8924_) != null) {
                return;
            }
            // The broken-back bucket replaces the stack in the used hand. Execution then falls
            // through to the cancel below.
            player.m_21008_(hand, SweetishFishAbilities.breakCapture(stack, player.f_8924_));
        }
        // Reached when placing worked or the capture was broken. In both cases the bucket's own
        // use is blocked.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    @SubscribeEvent
    public void onItemPickup(PlayerEvent.ItemPickupEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Pickups only feed the challenges.
            MorphChallenges.onItemPickup(player, event.getStack());
        }
    }

    @SubscribeEvent
    public void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Placements by players only feed the challenges.
            MorphChallenges.onBlockPlaced(player, event.getPos(), event.getPlacedBlock());
        }
    }

    @SubscribeEvent
    public void onFinishUsingItem(LivingEntityUseItemEvent.Finish event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            MorphChallenges.onFinishEating(player, event.getItem());
            // Called for every finished item and every form, so eatNugget has to check both the
            // item and the form itself.
            VallumraptorAbilities.eatNugget(player, event.getItem());
        }
    }

    // ---- the world acting on players ----

    @SubscribeEvent
    public void onStruckByLightning(EntityStruckByLightningEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Both classes are told of every strike on a player, whatever the form, and each
            // decides whether it applies.
            GumbeeperAbilities.onLightningStrike(player);
            NucleeperAbilities.onLightning(player);
        }
    }

    /** Radiation is taken in rather than suffered by the Tremorzilla and the Raycat. */
    @SubscribeEvent
    public void onEffectApplicable(MobEffectEvent.Applicable event) {
        // Only the IRRADIATED effect on a player is examined. A DENY result keeps the effect off,
        // so these two forms absorb it instead of suffering it.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || event.getEffectInstance().m_19544_() != ACEffectRegistry.IRRADIATED.get()) {
            return;
        }
        MorphType type = MorphManager.getType(player);
        if (type == MorphType.TREMORZILLA) {
            TremorzillaAbilities.absorbRadiation(player, event.getEffectInstance());
            event.setResult(Event.Result.DENY);
        } else if (type == MorphType.RAYCAT) {
            RaycatAbilities.onRadiationAbsorbed(player);
            event.setResult(Event.Result.DENY);
        }
    }

    @SubscribeEvent
    public void onVanillaGameEvent(VanillaGameEvent event) {
        if (event.getLevel().f_46443_) {
            return;
        }
        GameEvent happened = event.getVanillaEvent();
        Vec3 at = event.getEventPosition();
        // The event position is turned into a block position, which both jukebox branches use as
        // the jukebox's key.
        BlockPos jukebox = BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_);
        // JUKEBOX_PLAY
        if (happened == GameEvent.f_238690_) {
            // Scans every player in the level and skips any beyond JUKEBOX_RANGE of the jukebox.
            // Only bears and gingerbread men are pinged.
            for (Player nearby : event.getLevel().m_6907_()) {
                if (!(nearby instanceof ServerPlayer player) || !jukebox.m_203195_(player.m_20182_(), JUKEBOX_RANGE)) {
                    continue;
                }
                MorphType type = MorphManager.getType(player);
                if (type == MorphType.GUMMY_BEAR) {
                    GummyBearAbilities.onJukeboxPing(player, jukebox);
                } else if (type == MorphType.GINGERBREAD_MAN) {
                    GingerbreadManAbilities.onJukeboxPing(player, jukebox);
                }
            }
        // JUKEBOX_STOP_PLAY
        } else if (happened == GameEvent.f_238691_) {
            // A stop is sent to both classes whatever forms are nearby, keyed only by the jukebox
            // position.
            GummyBearAbilities.onJukeboxStop(jukebox);
            GingerbreadManAbilities.onJukeboxStop(jukebox);
        }
    }

    // ---- riding ----

    @SubscribeEvent
    public void onEntityMount(EntityMountEvent event) {
        // Mounting is judged on the server only.
        if (event.getLevel().f_46443_) {
            return;
        }
        Entity passenger = event.getEntityMounting();
        Entity vehicle = event.getEntityBeingMounted();
        if (event.isDismounting()) {
            // A carried or counting-down sacrifice stays on until the sacrifice itself lets it off.
            if (passenger instanceof ServerPlayer player && !GloomothSacrifice.isDismountAllowed()
                    && (vehicle instanceof UnderzealotEntity carrier && carrier.m_6084_()
                            || GloomothSacrifice.isCountingDown(player.m_20148_()))) {
                event.setCanceled(true);
                return;
            }
            // A Candicorn rides on its rider's back, so the Candicorn is the passenger here.
            if (passenger instanceof ServerPlayer mount && vehicle instanceof ServerPlayer rider
                    && MorphManager.getType(mount) == MorphType.CANDICORN) {
                // This runs whenever a Candicorn player stops riding another player; the dismount
                // itself is never cancelled here.
                CandicornRiding.onRideEnded(mount, rider);
            }
            return;
        }
        // Only a tamed Tremorsaurus or Vallumraptor carries a player, and an Atlatitan one at a time.
        if (passenger instanceof Player && vehicle instanceof ServerPlayer mount) {
            UUID id = mount.m_20148_();
            MorphType type = MorphManager.getType(mount);
            // && binds tighter than ||, so each form carries its own test. For example, an untamed
            // Tremorsaurus is refused, and an Atlatitan already carrying a rider refuses a second
            // one.
            if (type == MorphType.TREMORSAURUS && !TremorsaurusRiding.isTamed(id)
                    || type == MorphType.VALLUMRAPTOR && !VallumraptorRiding.isTamed(id)
                    || type == MorphType.ATLATITAN && AtlatitanRiding.isRidden(mount)) {
                event.setCanceled(true);
            }
        }
    }

    // ---- entities ----

    @SubscribeEvent
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Each Notor that joins a server level gets the hologram goal at NOTOR_HOLOGRAM_PRIORITY,
        // through the accessor on its goal selector.
        if (!event.getLevel().f_46443_ && event.getEntity() instanceof NotorEntity notor) {
            ((MobAccessor) notor).acmorph$getGoalSelector().m_25352_(NOTOR_HOLOGRAM_PRIORITY,
                    new NotorShowPlayerHologramGoal(notor));
        }
    }

    /** A morphed player takes its form's size, and the eye height the form has in its state. */
    @SubscribeEvent
    public void onEntitySize(EntityEvent.Size event) {
        // This is the size handler the class comment exempts: it works for any Player on either
        // side.
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        MorphType type = MorphQuery.getType(player);
        if (type == null) {
            return;
        }
        // 1 for every form but the Ferrouslime, which grows with its heads.
        float scale = MorphQuery.ferrouslimeSize(player);
        // Width and height are both multiplied by the same scale. For example, a form 1.0 wide and
        // 2.0 tall at scale 1.5 gets 1.5 by 3.0.
        event.setNewSize(EntityDimensions.m_20395_(type.width * scale, type.height * scale));
        // The eye height the event already computed is passed in, so MorphQuery can fall back to
        // it.
        event.setNewEyeHeight(MorphQuery.getEyeHeight(player, event.getNewEyeHeight()));
    }

    // ---- the /acmorph command ----

    /** {@code /acmorph <id>}, which the cave book's morph links send: takes that form, or sheds it when worn. */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // The id is a single word argument. No permission is required to run the command, so every
        // rule is checked in morph.
        event.getDispatcher().register(Commands.m_82127_("acmorph")
                .then(Commands.m_82129_("id", StringArgumentType.word())
                        .executes(ctx -> morph(ctx.getSource(), StringArgumentType.getString(ctx, "id")))));
    }

    private static int morph(CommandSourceStack source, String id) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        // An unknown id reports an error and returns 0, the failure result.
        MorphType type = MorphType.byId(id);
        if (type == null) {
            source.m_81352_(Component.m_237113_("Unknown form: " + id));
            return 0;
        }
        // Choosing the form worn sheds it, which starts the cooldown.
        if (MorphManager.getType(player) == type) {
            MorphManager.setMorph(player, null);
            source.m_288197_(() -> Component.m_237113_("Left the ").m_7220_(type.displayName()).m_130946_(" form."), false);
            return 1;
        }
        // Available as the book shows it: earned, or in creative, or an operator.
        if (!player.m_7500_() && !player.m_20310_(2) && !MorphProgression.isUnlocked(player, type)) {
            source.m_81352_(Component.m_237113_("Not yet earned: ").m_7220_(type.displayName()));
            return 0;
        }
        long cooldown = MorphManager.morphCooldownRemaining(player);
        // The remaining time is in ticks. Only a positive value blocks, and the count is shown to
        // the player.
        if (cooldown > 0) {
            source.m_81352_(Component.m_237113_("Too soon to take a form: " + cooldown + " ticks left."));
            return 0;
        }
        // Reached only for a known, available form that is not worn, with no cooldown left. It
        // returns 1, the success result.
        MorphManager.setMorph(player, type);
        source.m_288197_(() -> Component.m_237113_("Took the ").m_7220_(type.displayName()).m_130946_(" form."), false);
        return 1;
    }
}
