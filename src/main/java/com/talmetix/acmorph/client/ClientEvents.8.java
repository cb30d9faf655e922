package com.talmetix.acmorph.client;
import com.github.alexmodguy.alexscaves.server.entity.living.AtlatitanEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.BoundroidWinchEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.BrainiacEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CandicornEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CaniacEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CaramelCubeEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CorrodentEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneBaseEntity;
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
import com.github.alexmodguy.alexscaves.server.misc.ACKeybindRegistry;
import com.google.common.collect.ImmutableList;
import com.talmetix.acmorph.GumWormHeading;
import com.talmetix.acmorph.HullbreakerBodyYaw;
import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.SauropodBodyYaw;
import com.talmetix.acmorph.TremorzillaBodyYaw;
import com.talmetix.acmorph.mixin.client.EntityPassengerAccessor;
import com.talmetix.acmorph.network.AbilityRequestMessage;
import com.talmetix.acmorph.network.AtlatitanEatRequestMessage;
import com.talmetix.acmorph.network.AtlatitanStompRequestMessage;
import com.talmetix.acmorph.network.BiteRequestMessage;
import com.talmetix.acmorph.network.BrainiacAbilityRequestMessage;
import com.talmetix.acmorph.network.BurrowRequestMessage;
import com.talmetix.acmorph.network.CandicornChargeRequestMessage;
import com.talmetix.acmorph.network.CandicornRideInputMessage;
import com.talmetix.acmorph.network.CaniacSpinRequestMessage;
import com.talmetix.acmorph.network.DeepOneAbilityRequestMessage;
import com.talmetix.acmorph.network.FerrouslimeSplitRequestMessage;
import com.talmetix.acmorph.network.GammaroachSprayRequestMessage;
import com.talmetix.acmorph.network.GoldenFrogJumpRequestMessage;
import com.talmetix.acmorph.network.GrottoceratopsGrazeRequestMessage;
import com.talmetix.acmorph.network.GroundSmashRequestMessage;
import com.talmetix.acmorph.network.GumbeeperExplodeRequestMessage;
import com.talmetix.acmorph.network.GummyBearGrabRequestMessage;
import com.talmetix.acmorph.network.LeapChargeRequestMessage;
import com.talmetix.acmorph.network.LeapRequestMessage;
import com.talmetix.acmorph.network.LicowitchCastRequestMessage;
import com.talmetix.acmorph.network.LuxtructosaurusAbilityRequestMessage;
import com.talmetix.acmorph.network.MagnetronFormRequestMessage;
import com.talmetix.acmorph.network.MineGuardianExplodeRequestMessage;
import com.talmetix.acmorph.network.MineGuardianEyeRequestMessage;
import com.talmetix.acmorph.network.MineGuardianScanRequestMessage;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.NotorHologramRequestMessage;
import com.talmetix.acmorph.network.NucleeperTriggerRequestMessage;
import com.talmetix.acmorph.network.RaycatAbsorbRequestMessage;
import com.talmetix.acmorph.network.RelicheirusNibbleRequestMessage;
import com.talmetix.acmorph.network.RelicheirusPushTreeRequestMessage;
import com.talmetix.acmorph.network.RelicheirusSnatchRequestMessage;
import com.talmetix.acmorph.network.SubterranodonClimbRequestMessage;
import com.talmetix.acmorph.network.SubterranodonRideClimbRequestMessage;
import com.talmetix.acmorph.network.SubterranodonRideDescendRequestMessage;
import com.talmetix.acmorph.network.TeletorLiftRequestMessage;
import com.talmetix.acmorph.network.TremorsaurusGrabRequestMessage;
import com.talmetix.acmorph.network.TremorsaurusRideRoarRequestMessage;
import com.talmetix.acmorph.network.TremorsaurusRoarRequestMessage;
import com.talmetix.acmorph.network.TremorzillaAbilityRequestMessage;
import com.talmetix.acmorph.network.TremorzillaBeamRideRequestMessage;
import com.talmetix.acmorph.network.TrilocarisCrawlRequestMessage;
import com.talmetix.acmorph.network.TripodfishStandRequestMessage;
import com.talmetix.acmorph.network.UnderzealotRitualRequestMessage;
import com.talmetix.acmorph.network.VallumraptorLeapRequestMessage;
import com.talmetix.acmorph.network.VallumraptorRideLeapRequestMessage;
import com.talmetix.acmorph.network.VesperHangRequestMessage;
import com.talmetix.acmorph.network.WatcherShadeRequestMessage;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Client tick driver for morphs. First it turns key presses into server requests for the local
 * player. Then it syncs every morphed player's dummy mob to that player's position, rotation and
 * walk speed. Every field is static and belongs to the local client; the per-morph flags are reset
 * by the checks in the tick rather than by any other call.
 */
public final class ClientEvents {

    /** Hold-to-charge leap (Forsaken). */
    private static int leapCharge;
    /** A finished charge, held back briefly so the FORSAKEN can land first. */
    private static int pendingLeapCharge;
    /**
     * Counts down from 10 on each tick the pending charge cannot fire, either because the player
     * is not grounded or is no longer a Forsaken. At zero the charge is dropped.
     */
    private static int pendingLeapTimer;
    /** Consecutive airborne ticks while charging, to tell real air from a single
     *  bobbing step. */
    private static int leapAirborneTicks;

    /** Consecutive airborne ticks of each Forsaken, keyed by player; the leap pose
     *  only shows after more than one. */
    private static final Map<UUID, Integer> FORSAKEN_AIRBORNE_TICKS = new ConcurrentHashMap<>();

    /** Vesper wing-fold eases toward its hang flag. */
    private static float vesperHangRollO, vesperHangRoll;

    /** The Boundroid's winch toggle. */
    private static boolean boundroidWantUp;
    /** Ticks before a held Subterranodon climb/descend key is re-sent. */
    private static int subterranodonClimbCooldown;
    /**
     * Kept apart from the climb cooldown so a held climb key and a held descend key each repeat on
     * their own five-tick cycle.
     */
    private static int subterranodonDescendCooldown;
    /** Last crawl state sent to the server. */
    private static boolean trilocarisCrawlSent;
    /** Last eye-close key state sent to the server. */
    private static boolean mineGuardianEyeClosedSent;
    /** Last run state sent to the server for a ridden Candicorn. */
    private static boolean candicornRideRunningSent;
    /** Last special-ability key state, so the ridden Tremorzilla beam is sent on press. */
    private static boolean tremorzillaRideBeamKeyHeld;

    /** Last replicated [head, body] yaw drawn for each other morphed player; it becomes
     *  the previous-tick yaw on the next update. */
    private static final Map<UUID, float[]> MORPH_YAW_DRAWN = new ConcurrentHashMap<>();

    /** Ticks left for a waking Vallumraptor to turn back toward the player's yaw. */
    private static final Map<UUID, Integer> VALLUMRAPTOR_WAKE_TURN = new ConcurrentHashMap<>();
    /** Last leap-charging state reported to the server. */
    private static boolean selfLeapCharging;
    /** Held Caniac spin key — sent to the server as it changes. */
    private static boolean caniacSpinHeldSent;
    /** Held Gumbeeper and Mine Guardian explode keys — sent to the server as they change. */
    private static boolean gumbeeperExplodeHeldSent;
    /**
     * These held-state flags are only written when the value changes, so each one sends one
     * message per press and one per release.
     */
    private static boolean mineGuardianExplodeHeldSent;

    /**
     * Runs once per client tick. Key handling comes first, then the dummy sync for every morphed
     * player, then the level-wide sweeps. Every key loop below drains all of its queued presses,
     * even when the morph does not match, so a press made in one form never fires after switching
     * to another.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Skips the START phase so that all of this runs exactly once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91104_()) return; // nothing advances while paused
        Level level = mc.f_91073_;
        // With no level loaded there are no players or dummies to update, so the whole tick is
        // skipped.
        if (level == null) return;
        // Runs for every player in the level, morphed or not, before anything else.
        for (Player other : level.m_6907_()) ClientMorphData.reconcileRadiationGlow(other);
        HeldItemPoses.tick(level, mc.f_91074_);
        MorphHighlights.tick();
        tickMorphSenses(mc, level);

        // Each queued press toggles once, so two presses landing in the same tick cancel out.
        while (MorphKeybinds.TOGGLE_BLINDNESS.m_90859_()) {
            MorphVision.toggleBlindness();
        }

        ClientPossession.tick(mc);
        ClientMorphData.tickTremorsaurusGrab();
        tickSweetishFishBucketCamera(mc);

        // Keybinds only fire for the local player when morphed
        Player self = mc.f_91074_;
        // Despite the comment's wording, the five keys that follow check isForsaken, not any
        // morph. Other morph types send nothing through them.
        boolean selfMorphed = self != null && ClientMorphData.isForsaken(self.m_20148_());
        while (MorphKeybinds.BITE.m_90859_()) {
            if (selfMorphed) {
                MorphNetwork.CHANNEL.sendToServer(new BiteRequestMessage());
            }
        }
        // Read before the loop so that presses are still drained when the grab key shares the use
        // key's binding. In that case no grab request is sent from here.
        boolean grabOnUseKey = MorphKeybinds.GRAB.m_90850_(mc.f_91066_.f_92095_);
        while (MorphKeybinds.GRAB.m_90859_()) {
            if (selfMorphed && !grabOnUseKey) {
                // The grab, sonic blast and sonic screech keys all share one message type. Only
                // the index differs: 0, 1 and 2.
                MorphNetwork.CHANNEL.sendToServer(new AbilityRequestMessage(0));
            }
        }
        while (MorphKeybinds.GROUND_SMASH.m_90859_()) {
            if (selfMorphed) {
                MorphNetwork.CHANNEL.sendToServer(new GroundSmashRequestMessage());
            }
        }
        while (MorphKeybinds.SONIC_BLAST.m_90859_()) {
            if (selfMorphed) {
                MorphNetwork.CHANNEL.sendToServer(new AbilityRequestMessage(1));
            }
        }
        while (MorphKeybinds.SONIC_SCREECH.m_90859_()) {
            if (selfMorphed) {
                MorphNetwork.CHANNEL.sendToServer(new AbilityRequestMessage(2));
            }
        }
        boolean selfWatcher = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.WATCHER;
        while (MorphKeybinds.WATCHER_LASH.m_90859_()) {
            if (selfWatcher) MorphNetwork.CHANNEL.sendToServer(new WatcherShadeRequestMessage());
        }
        boolean selfCorrodent = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.CORRODENT;
        while (MorphKeybinds.CORRODENT_DIG.m_90859_()) {
            // Corrodent dig and Gum Worm dig and leap call helper methods rather than sending a
            // message directly.
            if (selfCorrodent) pressCorrodentDig(self);
        }
        boolean selfGumWorm = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.GUM_WORM;
        while (MorphKeybinds.GUM_WORM_DIG.m_90859_()) {
            if (selfGumWorm) pressGumWormDig(self);
        }
        while (MorphKeybinds.GUM_WORM_LEAP.m_90859_()) {
            if (selfGumWorm) pressGumWormLeap(self);
        }

        // Licowitch spells.
        boolean selfLicowitch = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.LICOWITCH;
        while (MorphKeybinds.LICOWITCH_PEPPERMINT.m_90859_()) {
            if (selfLicowitch) MorphNetwork.CHANNEL.sendToServer(new LicowitchCastRequestMessage(0));
        }
        while (MorphKeybinds.LICOWITCH_HEX.m_90859_()) {
            if (selfLicowitch) MorphNetwork.CHANNEL.sendToServer(new LicowitchCastRequestMessage(1));
        }
        while (MorphKeybinds.LICOWITCH_TELEPORT.m_90859_()) {
            if (selfLicowitch) MorphNetwork.CHANNEL.sendToServer(new LicowitchCastRequestMessage(2));
        }
        while (MorphKeybinds.LICOWITCH_SUMMON.m_90859_()) {
            // The summon spell sends index 4. Index 3 is not sent by any Licowitch key in this
            // method.
            if (selfLicowitch) MorphNetwork.CHANNEL.sendToServer(new LicowitchCastRequestMessage(4));
        }
        boolean selfGummyBear = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.GUMMY_BEAR;
        boolean bearGrabOnUseKey = MorphKeybinds.GUMMY_BEAR_GRAB.m_90850_(mc.f_91066_.f_92095_);
        // A bear already holding something, or crouching, does not send a grab.
        // Read before the clicks are consumed.
        boolean bearGrabLocked = self != null
                && (ClientMorphData.isGummyBearHolding(self.m_20148_()) || self.m_6047_());
        // The lock was read before this loop, so holding something or crouching blocks every
        // queued press this tick, not just the first one.
        while (MorphKeybinds.GUMMY_BEAR_GRAB.m_90859_()) {
            if (selfGummyBear && !bearGrabOnUseKey && !bearGrabLocked) {
                MorphNetwork.CHANNEL.sendToServer(new GummyBearGrabRequestMessage());
            }
        }
        // Runs every tick, whether or not the player is a Licowitch; the flag is passed in.
        tickLicowitchEatAndFlight(self, selfLicowitch);

        boolean selfCaniac = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.CANIAC;
        // Presses are drained only so they do not pile up. The spin is driven by whether the key
        // is held down.
        while (MorphKeybinds.CANIAC_SPIN.m_90859_()) { /* consumed; state is the held key */ }
        // Possession or leaving the Caniac morph makes this false. That sends a release even while
        // the key is still physically down.
        boolean spinHeld = selfCaniac && !ClientPossession.isPossessed() && MorphKeybinds.CANIAC_SPIN.m_90857_();
        if (spinHeld != caniacSpinHeldSent) {
            caniacSpinHeldSent = spinHeld;
            MorphNetwork.CHANNEL.sendToServer(new CaniacSpinRequestMessage(spinHeld));
            // Set locally at the same moment as the request, so the player's own view does not
            // wait for the server's reply.
            if (self != null) ClientMorphData.setCaniacSpinning(self.m_20148_(), spinHeld);
        }
        // Candicorn charge; a rider of a Candicorn uses the same key.
        boolean selfCandicorn = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.CANDICORN;
        // The morphed Candicorn is the rider's vehicle, so a player riding one is recognised by
        // looking at their vehicle's morph type.
        boolean ridingCandicorn = self != null
                && self.m_146895_() instanceof Player candicornMount
                && ClientMorphData.getType(candicornMount.m_20148_()) == MorphType.CANDICORN;
        while (MorphKeybinds.CANDICORN_CHARGE.m_90859_()) {
            // A Candicorn player gets the charge request. A rider gets ride input 0 instead, and
            // only when the self-check fails.
            if (selfCandicorn && !ClientPossession.isPossessed()) {
                MorphNetwork.CHANNEL.sendToServer(new CandicornChargeRequestMessage());
            } else if (ridingCandicorn) {
                MorphNetwork.CHANNEL.sendToServer(new CandicornRideInputMessage(0));
            }
        }
        // Sends ride input 0 on every tick the special-ability key is held, the mount's meter is
        // at 1.0 and the last sent run state was true. It is not edge-triggered.
        if (ridingCandicorn && self.m_146895_() instanceof Player abilityMount
                && (ACKeybindRegistry.KEY_SPECIAL_ABILITY.m_90857_()
                && ClientMorphData.getCandicornMeter(abilityMount.m_20148_()) >= 1.0F && candicornRideRunningSent)) {
            MorphNetwork.CHANNEL.sendToServer(new CandicornRideInputMessage(0));
        }
        Player roarMount = riddenTremorsaurusMount();
        // Sent on every tick the special-ability key is held while the mount's ride meter is at
        // least 1.0.
        if (roarMount != null && ACKeybindRegistry.KEY_SPECIAL_ABILITY.m_90857_()
                && ClientMorphData.getTremorsaurusRideMeter(roarMount.m_20148_()) >= 1.0F) {
            MorphNetwork.CHANNEL.sendToServer(new TremorsaurusRideRoarRequestMessage());
        }
        Player beamMount = self != null ? MorphQuery.tremorzillaMountOf(self) : null;
        boolean specialAbilityDown = ACKeybindRegistry.KEY_SPECIAL_ABILITY.m_90857_();
        // Unlike the roar, the beam fires only on the tick the key goes down. Holding the key does
        // not repeat it.
        if (beamMount != null && specialAbilityDown && !tremorzillaRideBeamKeyHeld
                && ClientMorphData.getTremorzillaRideMeter(beamMount.m_20148_()) >= 1.0F) {
            MorphNetwork.CHANNEL.sendToServer(new TremorzillaBeamRideRequestMessage());
        }
        // Updated every tick, mounted or not. A key that is already held when mounting therefore
        // does not fire the beam until it is pressed again.
        tremorzillaRideBeamKeyHeld = specialAbilityDown;
        boolean selfGumbeeper = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.GUMBEEPER;
        while (MorphKeybinds.GUMBEEPER_EXPLODE.m_90859_()) { /* consumed; state is the held key */ }
        // This follows the same held-state pattern as the Caniac spin. Possession or changing form
        // sends a release.
        boolean explodeHeld = selfGumbeeper && !ClientPossession.isPossessed()
                && MorphKeybinds.GUMBEEPER_EXPLODE.m_90857_();
        if (explodeHeld != gumbeeperExplodeHeldSent) {
            gumbeeperExplodeHeldSent = explodeHeld;
            MorphNetwork.CHANNEL.sendToServer(new GumbeeperExplodeRequestMessage(explodeHeld));
        }
        boolean selfMineGuardian = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.MINE_GUARDIAN;
        while (MorphKeybinds.MINE_GUARDIAN_EXPLODE.m_90859_()) { /* consumed; state is the held key */ }
        // The Mine Guardian's explode key uses the same held-state pattern and has its own sent
        // flag.
        boolean mineExplodeHeld = selfMineGuardian && !ClientPossession.isPossessed()
                && MorphKeybinds.MINE_GUARDIAN_EXPLODE.m_90857_();
        if (mineExplodeHeld != mineGuardianExplodeHeldSent) {
            mineGuardianExplodeHeldSent = mineExplodeHeld;
            MorphNetwork.CHANNEL.sendToServer(new MineGuardianExplodeRequestMessage(mineExplodeHeld));
        }
        while (MorphKeybinds.MINE_GUARDIAN_SCAN.m_90859_()) {
            if (selfMineGuardian && !ClientPossession.isPossessed()) MorphNetwork.CHANNEL.sendToServer(new MineGuardianScanRequestMessage());
        }

        boolean selfTripodfish = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.TRIPODFISH;
        while (MorphKeybinds.TRIPODFISH_STAND.m_90859_()) {
            if (selfTripodfish && !ClientPossession.isPossessed()) MorphNetwork.CHANNEL.sendToServer(new TripodfishStandRequestMessage());
        }

        // Deep One lineage abilities — one key per form, one request message.
        MorphType selfDeepOne = self != null ? ClientMorphData.getType(self.m_20148_()) : null;
        while (MorphKeybinds.DEEP_ONE_THROW.m_90859_()) {
            // All three forms send the same empty message. Which form's ability runs is left to
            // the receiver.
            if (selfDeepOne == MorphType.DEEP_ONE && !ClientPossession.isPossessed()) MorphNetwork.CHANNEL.sendToServer(new DeepOneAbilityRequestMessage());
        }
        while (MorphKeybinds.DEEP_ONE_KNIGHT_THROW.m_90859_()) {
            if (selfDeepOne == MorphType.DEEP_ONE_KNIGHT && !ClientPossession.isPossessed()) MorphNetwork.CHANNEL.sendToServer(new DeepOneAbilityRequestMessage());
        }
        while (MorphKeybinds.DEEP_ONE_MAGE_SPIN.m_90859_()) {
            if (selfDeepOne == MorphType.DEEP_ONE_MAGE && !ClientPossession.isPossessed()) MorphNetwork.CHANNEL.sendToServer(new DeepOneAbilityRequestMessage());
        }

        boolean selfVesper = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.VESPER;
        while (MorphKeybinds.VESPER_HANG.m_90859_()) {
            if (selfVesper) MorphNetwork.CHANNEL.sendToServer(new VesperHangRequestMessage());
        }
        boolean selfBoundroid = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.BOUNDROID;
        while (MorphKeybinds.BOUNDROID_WINCH.m_90859_()) {
            // Toggles only the local intent. Nothing is sent from this method.
            if (selfBoundroid && !ClientPossession.isPossessed()) boundroidWantUp = !boundroidWantUp;
        }
        // Changing out of the Boundroid clears the toggle, so the next Boundroid morph starts with
        // the winch down.
        if (!selfBoundroid) boundroidWantUp = false; // not a Boundroid: winch down
        boolean selfNotor = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.NOTOR;
        while (MorphKeybinds.NOTOR_HOLOGRAM.m_90859_()) {
            if (selfNotor && !ClientPossession.isPossessed()) MorphNetwork.CHANNEL.sendToServer(new NotorHologramRequestMessage());
        }
        boolean selfMagnetron = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.MAGNETRON;
        while (MorphKeybinds.MAGNETRON_FORM.m_90859_()) {
            if (selfMagnetron && !ClientPossession.isPossessed()) MorphNetwork.CHANNEL.sendToServer(new MagnetronFormRequestMessage());
        }
        boolean selfTeletor = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.TELETOR;
        while (MorphKeybinds.TELETOR_LIFT.m_90859_()) {
            if (selfTeletor && !ClientPossession.isPossessed()) MorphNetwork.CHANNEL.sendToServer(new TeletorLiftRequestMessage());
        }
        boolean selfFerrouslime = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.FERROUSLIME;
        while (MorphKeybinds.FERROUSLIME_SPLIT.m_90859_()) {
            if (selfFerrouslime && !ClientPossession.isPossessed()) MorphNetwork.CHANNEL.sendToServer(new FerrouslimeSplitRequestMessage());
        }
        boolean selfBrainiac = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.BRAINIAC;
        while (MorphKeybinds.BRAINIAC_TONGUE.m_90859_()) {
            if (selfBrainiac && !ClientPossession.isPossessed()) MorphNetwork.CHANNEL.sendToServer(new BrainiacAbilityRequestMessage(0));
        }
        while (MorphKeybinds.BRAINIAC_THROW.m_90859_()) {
            if (selfBrainiac && !ClientPossession.isPossessed()) MorphNetwork.CHANNEL.sendToServer(new BrainiacAbilityRequestMessage(1));
        }
        while (MorphKeybinds.BRAINIAC_DRINK.m_90859_()) {
            if (selfBrainiac && !ClientPossession.isPossessed()) MorphNetwork.CHANNEL.sendToServer(new BrainiacAbilityRequestMessage(2));
        }
        boolean selfNucleeper = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.NUCLEEPER;
        while (MorphKeybinds.NUCLEEPER_TRIGGER.m_90859_()) {
            if (selfNucleeper && !ClientPossession.isPossessed()) MorphNetwork.CHANNEL.sendToServer(new NucleeperTriggerRequestMessage());
        }
        boolean selfTremorsaurus = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.TREMORSAURUS;
        while (MorphKeybinds.TREMORSAURUS_ROAR.m_90859_()) {
            if (selfTremorsaurus && !ClientPossession.isPossessed()) MorphNetwork.CHANNEL.sendToServer(new TremorsaurusRoarRequestMessage());
        }
        while (MorphKeybinds.TREMORSAURUS_GRAB.m_90859_()) {
            if (selfTremorsaurus && !ClientPossession.isPossessed()) MorphNetwork.CHANNEL.sendToServer(new TremorsaurusGrabRequestMessage());
        }
        boolean selfGrottoceratops = self != null
                && ClientMorphData.getType(self.m_20148_()) == MorphType.GROTTOCERATOPS;
        while (MorphKeybinds.GROTTOCERATOPS_GRAZE.m_90859_()) {
            if (selfGrottoceratops && !ClientPossession.isPossessed()) {
                MorphNetwork.CHANNEL.sendToServer(new GrottoceratopsGrazeRequestMessage());
            }
        }
        boolean selfAtlatitan = self != null
                && ClientMorphData.getType(self.m_20148_()) == MorphType.ATLATITAN;
        // Null unless the local player is riding an Atlatitan. This lets a rider use the stomp key
        // as well as the Atlatitan itself.
        Player stompMount = riddenAtlatitanMount();
        while (MorphKeybinds.ATLATITAN_STOMP.m_90859_()) {
            if ((selfAtlatitan || stompMount != null) && !ClientPossession.isPossessed()) {
                MorphNetwork.CHANNEL.sendToServer(new AtlatitanStompRequestMessage());
            }
        }
        // Like the Tremorsaurus roar, this is sent on every tick the special-ability key is held
        // with a full meter.
        if (stompMount != null && ACKeybindRegistry.KEY_SPECIAL_ABILITY.m_90857_()
                && ClientMorphData.getAtlatitanMeter(stompMount.m_20148_()) >= 1.0F) {
            MorphNetwork.CHANNEL.sendToServer(new AtlatitanStompRequestMessage());
        }
        while (MorphKeybinds.ATLATITAN_EAT.m_90859_()) {
            if (selfAtlatitan && !ClientPossession.isPossessed()) {
                MorphNetwork.CHANNEL.sendToServer(new AtlatitanEatRequestMessage());
            }
        }
        boolean selfRelicheirus = self != null
                && ClientMorphData.getType(self.m_20148_()) == MorphType.RELICHEIRUS;
        while (MorphKeybinds.RELICHEIRUS_PUSH_TREE.m_90859_()) {
            if (selfRelicheirus && !ClientPossession.isPossessed()) {
                MorphNetwork.CHANNEL.sendToServer(new RelicheirusPushTreeRequestMessage());
            }
        }
        while (MorphKeybinds.RELICHEIRUS_NIBBLE.m_90859_()) {
            if (selfRelicheirus && !ClientPossession.isPossessed()) {
                MorphNetwork.CHANNEL.sendToServer(new RelicheirusNibbleRequestMessage());
            }
        }
        while (MorphKeybinds.RELICHEIRUS_SNATCH.m_90859_()) {
            if (selfRelicheirus && !ClientPossession.isPossessed()) {
                MorphNetwork.CHANNEL.sendToServer(new RelicheirusSnatchRequestMessage());
            }
        }
        boolean selfSubterranodon = self != null
                && ClientMorphData.getType(self.m_20148_()) == MorphType.SUBTERRANODON;
        // True only for a Subterranodon that currently has ride data, meaning it is carrying
        // someone. A carrying Subterranodon does not send the solo climb below.
        boolean carryingSubterranodon = selfSubterranodon
                && ClientMorphData.getSubterranodonRide(self.m_20148_()) != null;
        boolean selfGoldenFrog = self != null
                && ClientMorphData.getType(self.m_20148_()) == MorphType.GOLDEN_FROG;
        while (MorphKeybinds.GOLDEN_FROG_JUMP.m_90859_()) {
            if (selfGoldenFrog && !ClientPossession.isPossessed()) {
                MorphNetwork.CHANNEL.sendToServer(new GoldenFrogJumpRequestMessage());
            }
        }
        boolean selfVallumraptor = self != null
                && ClientMorphData.getType(self.m_20148_()) == MorphType.VALLUMRAPTOR;
        Player raptorSaddle = self != null ? MorphQuery.vallumraptorMountOf(self) : null;
        while (MorphKeybinds.VALLUMRAPTOR_LEAP.m_90859_()) {
            // While possessed, presses are drained and ignored, for both the morph and its rider.
            if (ClientPossession.isPossessed()) continue;
            // The Vallumraptor itself gets the leap. Otherwise a player saddled on one gets the
            // ride leap, so one key serves both.
            if (selfVallumraptor) MorphNetwork.CHANNEL.sendToServer(new VallumraptorLeapRequestMessage());
            else if (raptorSaddle != null) MorphNetwork.CHANNEL.sendToServer(new VallumraptorRideLeapRequestMessage());
        }
        boolean selfGammaroach = self != null
                && ClientMorphData.getType(self.m_20148_()) == MorphType.GAMMAROACH;
        while (MorphKeybinds.GAMMAROACH_SPRAY.m_90859_()) {
            if (selfGammaroach && !ClientPossession.isPossessed()) {
                MorphNetwork.CHANNEL.sendToServer(new GammaroachSprayRequestMessage());
            }
        }
        boolean selfRaycat = self != null
                && ClientMorphData.getType(self.m_20148_()) == MorphType.RAYCAT;
        while (MorphKeybinds.RAYCAT_ABSORB.m_90859_()) {
            if (selfRaycat && !ClientPossession.isPossessed()) {
                MorphNetwork.CHANNEL.sendToServer(new RaycatAbsorbRequestMessage());
            }
        }
        boolean selfTremorzilla = self != null
                && ClientMorphData.getType(self.m_20148_()) == MorphType.TREMORZILLA;
        while (MorphKeybinds.TREMORZILLA_BEAM.m_90859_()) {
            if (selfTremorzilla && !ClientPossession.isPossessed()) {
                MorphNetwork.CHANNEL.sendToServer(new TremorzillaAbilityRequestMessage(0));
            }
        }
        while (MorphKeybinds.TREMORZILLA_TAIL.m_90859_()) {
            if (selfTremorzilla && !ClientPossession.isPossessed()) {
                MorphNetwork.CHANNEL.sendToServer(new TremorzillaAbilityRequestMessage(1));
            }
        }
        while (MorphKeybinds.TREMORZILLA_ROAR.m_90859_()) {
            if (selfTremorzilla && !ClientPossession.isPossessed()) {
                MorphNetwork.CHANNEL.sendToServer(new TremorzillaAbilityRequestMessage(2));
            }
        }
        boolean selfLuxtructosaurus = self != null
                && ClientMorphData.getType(self.m_20148_()) == MorphType.LUXTRUCTOSAURUS;
        while (MorphKeybinds.LUXTRUCTOSAURUS_FLAMES.m_90859_()) {
            if (selfLuxtructosaurus && !ClientPossession.isPossessed()) {
                MorphNetwork.CHANNEL.sendToServer(new LuxtructosaurusAbilityRequestMessage(0));
            }
        }
        while (MorphKeybinds.LUXTRUCTOSAURUS_JUMP.m_90859_()) {
            if (selfLuxtructosaurus && !ClientPossession.isPossessed()) {
                MorphNetwork.CHANNEL.sendToServer(new LuxtructosaurusAbilityRequestMessage(1));
            }
        }
        while (MorphKeybinds.LUXTRUCTOSAURUS_ROAR.m_90859_()) {
            if (selfLuxtructosaurus && !ClientPossession.isPossessed()) {
                MorphNetwork.CHANNEL.sendToServer(new LuxtructosaurusAbilityRequestMessage(2));
            }
        }
        // Solo climb needs all of these: flying, not carrying, a meter above 0.1, the key held and
        // the cooldown at zero.
        if (selfSubterranodon && !carryingSubterranodon
                && ClientMorphData.isSubterranodonFlying(self.m_20148_())
                && ClientMorphData.getSubterranodonMeter(self.m_20148_()) > 0.1F
                && mc.f_91066_.f_92089_.m_90857_() && subterranodonClimbCooldown <= 0) {
            // The cooldown is set to 5 and then counted down at the end of the same tick. A held
            // key therefore resends every 5 ticks: fire, then 4, 3, 2, 1, 0, fire.
            subterranodonClimbCooldown = 5;
            MorphNetwork.CHANNEL.sendToServer(new SubterranodonClimbRequestMessage());
        }
        Player talonsMount = self != null ? MorphQuery.subterranodonMountOf(self) : null;
        // A passenger's climb shares the solo climb cooldown. It also needs the carrier's ride
        // meter to be above 0.1.
        if (talonsMount != null && mc.f_91066_.f_92089_.m_90857_() && subterranodonClimbCooldown <= 0) {
            ClientMorphData.SubterranodonRide carry = ClientMorphData.getSubterranodonRide(talonsMount.m_20148_());
            if (carry != null && carry.meter > 0.1F) {
                subterranodonClimbCooldown = 5;
                MorphNetwork.CHANNEL.sendToServer(new SubterranodonRideClimbRequestMessage());
            }
        }
        // Descend has no meter check, only its own cooldown.
        if (talonsMount != null && mc.f_91066_.f_92091_.m_90857_() && subterranodonDescendCooldown <= 0) {
            subterranodonDescendCooldown = 5;
            MorphNetwork.CHANNEL.sendToServer(new SubterranodonRideDescendRequestMessage());
        }
        // Both cooldowns count down after every send check, so the count always includes the tick
        // the message was sent on.
        if (subterranodonClimbCooldown > 0) subterranodonClimbCooldown--;
        if (subterranodonDescendCooldown > 0) subterranodonDescendCooldown--;

        boolean selfTrilocaris = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.TRILOCARIS;
        // Crawling is true only while the key is held and the further check on the player passes.
        // Letting go of the key, or failing that check, sends false.
        boolean crawlNow = selfTrilocaris && mc.f_91066_.f_92090_.m_90857_() && self.m_20072_();
        // Only changes are sent. Outside the morph the flag goes back to false, so after
        // re-morphing the first change is seen again.
        if (selfTrilocaris && crawlNow != trilocarisCrawlSent) {
            trilocarisCrawlSent = crawlNow;
            MorphNetwork.CHANNEL.sendToServer(new TrilocarisCrawlRequestMessage(crawlNow));
        } else if (!selfTrilocaris) {
            trilocarisCrawlSent = false;
        }
        boolean selfMine = self != null && ClientMorphData.getType(self.m_20148_()) == MorphType.MINE_GUARDIAN;
        // The eye-close key is sent as a held state. This is separate from the explode key's flag
        // handled above.
        boolean eyeClosedNow = selfMine && MorphKeybinds.MINE_GUARDIAN_EYE.m_90857_();
        if (selfMine && eyeClosedNow != mineGuardianEyeClosedSent) {
            mineGuardianEyeClosedSent = eyeClosedNow;
            MorphNetwork.CHANNEL.sendToServer(new MineGuardianEyeRequestMessage(eyeClosedNow));
        } else if (!selfMine) {
            mineGuardianEyeClosedSent = false;
        }

        // Advance the Vesper's client-side wing-fold ease toward its hang flag.
        vesperHangRollO = vesperHangRoll;
        // Only the local player's Vesper eases here. At 0.2 per tick, going from 0 to 1 takes five
        // ticks, and the value stays clamped to [0, 1].
        boolean selfHanging = selfVesper && ClientMorphData.isVesperHanging(self.m_20148_());
        vesperHangRoll = selfHanging ? Math.min(1f, vesperHangRoll + 0.2f) : Math.max(0f, vesperHangRoll - 0.2f);

        // Underzealot burrow and ritual keys; while burrowed it passes through blocks.
        boolean selfUnderzealot = self != null
                && ClientMorphData.getType(self.m_20148_()) == MorphType.UNDERZEALOT;
        while (MorphKeybinds.BURROW.m_90859_()) {
            if (selfUnderzealot) {
                MorphNetwork.CHANNEL.sendToServer(new BurrowRequestMessage());
            }
        }
        // Like the other grab keys, presses are drained but send nothing when this key shares the
        // use key's binding. A burrowed Underzealot also sends no ritual request.
        boolean underzealotGrabOnUseKey = MorphKeybinds.UNDERZEALOT_GRAB.m_90850_(mc.f_91066_.f_92095_);
        while (MorphKeybinds.UNDERZEALOT_GRAB.m_90859_()) {
            if (selfUnderzealot && !underzealotGrabOnUseKey && !ClientMorphData.isBurrowed(self.m_20148_())) {
                MorphNetwork.CHANNEL.sendToServer(new UnderzealotRitualRequestMessage());
            }
        }
        if (self != null) {
            // The flag is forced on for every tick the player is burrowed.
            boolean noclip = selfUnderzealot && ClientMorphData.isBurrowed(self.m_20148_());
            if (noclip) {
                self.f_19794_ = true;
            } else if (self.f_19794_ && !self.m_5833_()) {
                self.f_19794_ = false;
            }
        }

        boolean selfForsaken = self != null && ClientMorphData.isForsaken(self.m_20148_());

        // Charge builds while the leap key is held on the ground (up to 20 ticks).
        // One airborne tick is tolerated; a longer stretch in the air resets it.
        boolean holdingLeap = selfForsaken && MorphKeybinds.LEAP.m_90857_();
        // Grounded is read once and used by both the charge step and the pending-leap step below.
        boolean grounded = self != null && self.m_20096_();
        // A charge can only begin on the ground. Once it has begun, it carries through a single
        // airborne tick, such as a bob over a step.
        if (holdingLeap && (leapCharge > 0 || grounded)) {
            if (grounded) {
                leapAirborneTicks = 0;
                leapCharge = Math.min(leapCharge + 1, 20);
            } else if (++leapAirborneTicks > 1) {
                leapCharge = 0; // real air (too long for a single bob): reset
                leapAirborneTicks = 0;
            }
        } else {
            // Releases below 3 ticks of charge are dropped instead of becoming a weak leap.
            if (leapCharge >= 3 && selfForsaken) {
                // Let go with a charge: hold it for up to 10 ticks until the FORSAKEN is grounded.
                pendingLeapCharge = leapCharge;
                // If the player is already grounded, the block below fires the leap in this same
                // tick, so the timer never runs.
                pendingLeapTimer = 10;
            }
            leapCharge = 0;
            leapAirborneTicks = 0;
        }
        // Fire the held charge once grounded; if it doesn't land in time the leap is dropped.
        if (pendingLeapCharge > 0) {
            if (grounded && selfForsaken) {
                // Charge is sent as a fraction of the 20-tick cap. For example, 20 ticks sends
                // 1.0, 10 sends 0.5 and the minimum of 3 sends 0.15.
                MorphNetwork.CHANNEL.sendToServer(new LeapRequestMessage(pendingLeapCharge / 20f));
                pendingLeapCharge = 0;
            } else if (--pendingLeapTimer <= 0) {
                pendingLeapCharge = 0;
            }
        }

        // Edge-detect the charging state and tell the server.
        if (self != null) {
            // Only a Forsaken can build a charge, because holdingLeap requires it. So any other
            // morph only ever sees the charge drop from above 0 to 0.
            boolean chargingNow = leapCharge > 0;
            if (chargingNow != selfLeapCharging) {
                selfLeapCharging = chargingNow;
                // Forsaken report start and stop; other morphs only report the stop.
                if (selfForsaken || !chargingNow) {
                    MorphNetwork.CHANNEL.sendToServer(new LeapChargeRequestMessage(chargingNow));
                }
            }
            // The local player's crouch is driven by its own charge. Other Forsaken players are
            // driven by the replicated flag later in the loop.
            advanceLeapCrouch(self.m_20148_(), chargingNow);
            sendMorphYaw(self);
        }

        // Sync each morphed player's dummy to the player.
        for (UUID id : ClientMorphData.morphedPlayers()) {
            // Morphed players who are not loaded in this level are skipped. Their stored state is
            // left as it is.
            Player player = level.m_46003_(id);
            if (player == null) continue;
            // Other players take the replicated [head, body] yaw; the one drawn last tick
            // becomes the old yaw so it interpolates.
            float[] replicatedYaw = player == mc.f_91074_ ? null : ClientMorphData.replicatedYaw(id);
            if (replicatedYaw != null) {
                float[] drawn = MORPH_YAW_DRAWN.get(id);
                // On the first update there is no drawn yaw yet, so the old yaw equals the new
                // one. This avoids interpolating from a stale angle.
                player.f_20886_ = drawn != null ? drawn[0] : replicatedYaw[0];
                player.f_20884_ = drawn != null ? drawn[1] : replicatedYaw[1];
                player.f_20885_ = replicatedYaw[0];
                player.f_20883_ = replicatedYaw[1];
                // A fresh array is stored each time, so the entry never shares an array with the
                // replicated data.
                MORPH_YAW_DRAWN.put(id, new float[] { replicatedYaw[0], replicatedYaw[1] });
            } else if (player != mc.f_91074_) {
                // With no replicated yaw yet, another player's head falls back to that player's
                // own rotation.
                player.f_20886_ = player.f_19859_;
                player.f_20885_ = player.m_146908_();
            }
            player.m_6210_();
            if (player instanceof AbstractClientPlayer clientPlayer) clientPlayer.m_108560_();
            // Runs for every morph type before its branch. Each branch below ends in continue
            // whether or not its dummy is the expected class. That way no morph type ever reaches
            // the Underzealot or Forsaken handling at the end.
            mirrorVisualEffects(player, tickDummy(player));
            if (ClientMorphData.getType(id) == MorphType.BOUNDROID) {
                Mob winchDummy = ClientMorphData.getDummy(player);
                if (winchDummy instanceof BoundroidWinchEntity winch) {
                    syncTransforms(player, winch);
                    updateBodyYaw(player, winch);
                    ClientMorphData.updateBoundroidState(winch, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.NOTOR) {
                Mob notorDummy = ClientMorphData.getDummy(player);
                if (notorDummy instanceof NotorEntity notor) {
                    notor.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    notor.f_19797_ = player.f_19797_;
                    notor.m_6853_(player.m_20096_());
                    updateBodyYaw(player, notor);
                    // The Notor's speed uses full 3D movement with a factor of 6. For example, 0.1
                    // blocks moved per tick gives a walk speed of 0.6, and anything from about
                    // 0.17 up is capped at 1.
                    double ndx = player.m_20185_() - player.f_19790_, ndy = player.m_20186_() - player.f_19791_, ndz = player.m_20189_() - player.f_19792_;
                    float nMoved = (float) Math.sqrt(ndx * ndx + ndy * ndy + ndz * ndz);
                    notor.f_267362_.m_267566_(Math.min(1.0F, nMoved * 6.0F), 0.4F);
                    ClientMorphData.updateNotorState(notor, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.MAGNETRON) {
                Mob magnetronDummy = ClientMorphData.getDummy(player);
                if (magnetronDummy instanceof MagnetronEntity magnetron) {
                    // The core's position is captured before the sync below moves it.
                    double coreWasX = magnetron.m_20185_(), coreWasY = magnetron.m_20186_(), coreWasZ = magnetron.m_20189_();
                    magnetron.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    magnetron.f_19797_ = player.f_19797_;
                    magnetron.m_6853_(player.m_20096_());
                    updateFreeHeadYaw(player, magnetron, 75.0F);
                    double mdx = player.m_20185_() - player.f_19790_, mdz = player.m_20189_() - player.f_19792_;
                    float mMoved = (float) Math.sqrt(mdx * mdx + mdz * mdz);
                    magnetron.f_267362_.m_267566_(Math.min(1.0F, mMoved * 4.0F), 0.4F);
                    ClientMorphData.updateMagnetronState(magnetron, player, id);
                    // Interpolate from where the core stood before this tick's sync.
                    magnetron.f_19854_ = coreWasX; magnetron.f_19790_ = coreWasX;
                    magnetron.f_19855_ = coreWasY; magnetron.f_19791_ = coreWasY;
                    magnetron.f_19856_ = coreWasZ; magnetron.f_19792_ = coreWasZ;
                    // The part hitboxes are placed last, from the final position of this tick.
                    positionMagnetronPartHitboxes(player, magnetron);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.TELETOR) {
                Mob teletorDummy = ClientMorphData.getDummy(player);
                if (teletorDummy instanceof TeletorEntity teletor) {
                    teletor.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    teletor.f_19797_ = player.f_19797_;
                    teletor.m_6853_(player.m_20096_());
                    updateFreeHeadYaw(player, teletor, 75.0F);
                    // Pitch is shifted into its previous-tick value before the new pitch is set,
                    // so the model can interpolate between them.
                    teletor.f_19860_ = teletor.m_146909_(); teletor.m_146926_(player.m_146909_());
                    double tdx = player.m_20185_() - player.f_19790_, tdz = player.m_20189_() - player.f_19792_;
                    float tMoved = (float) Math.sqrt(tdx * tdx + tdz * tdz);
                    teletor.f_267362_.m_267566_(Math.min(1.0F, tMoved * 4.0F), 0.4F);
                    ClientMorphData.updateTeletorState(teletor, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.FERROUSLIME) {
                Mob slimeDummy = ClientMorphData.getDummy(player);
                if (slimeDummy instanceof FerrouslimeEntity ferrouslime) {
                    ferrouslime.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    ferrouslime.f_19797_ = player.f_19797_;
                    ferrouslime.m_6853_(player.m_20096_());
                    updateBodyYaw(player, ferrouslime);
                    ferrouslime.f_19860_ = ferrouslime.m_146909_(); ferrouslime.m_146926_(player.m_146909_());
                    ClientMorphData.updateFerrouslimeState(ferrouslime, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.BRAINIAC) {
                Mob brainiacDummy = tickDummy(player);
                if (brainiacDummy instanceof BrainiacEntity brainiac) {
                    brainiac.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    brainiac.m_6853_(player.m_20096_()); brainiac.f_19797_ = player.f_19797_;
                    updateFreeHeadYaw(player, brainiac, 75.0F);
                    brainiac.f_19860_ = brainiac.m_146909_(); brainiac.m_146926_(player.m_146909_());
                    double bdx = player.m_20185_() - player.f_19790_, bdz = player.m_20189_() - player.f_19792_;
                    float bMoved = (float) Math.sqrt(bdx * bdx + bdz * bdz);
                    brainiac.f_267362_.m_267566_(Math.min(1.0F, bMoved * 4.0F), 0.4F);
                    ClientMorphData.updateBrainiacState(brainiac, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.NUCLEEPER) {
                Mob nucleeperDummy = ClientMorphData.getDummy(player);
                if (nucleeperDummy instanceof NucleeperEntity nucleeper) {
                    nucleeper.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    nucleeper.m_6853_(player.m_20096_()); nucleeper.f_19797_ = player.f_19797_;
                    updateBodyYaw(player, nucleeper);
                    double ndx = player.m_20185_() - player.f_19790_, ndz = player.m_20189_() - player.f_19792_;
                    float nMoved = (float) Math.sqrt(ndx * ndx + ndz * ndz);
                    // A factor of 8 reaches the walk-speed cap at 0.125 blocks per tick. Most
                    // other morphs here use 4, which caps at 0.25.
                    nucleeper.f_267362_.m_267566_(Math.min(1.0F, nMoved * 8.0F), 0.4F);
                    ClientMorphData.updateNucleeperState(nucleeper, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.TREMORSAURUS) {
                Mob tremorsaurusDummy = ClientMorphData.getDummy(player);
                if (tremorsaurusDummy instanceof TremorsaurusEntity tremorsaurus) {
                    tremorsaurus.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    tremorsaurus.m_6853_(player.m_20096_()); tremorsaurus.f_19797_ = player.f_19797_;
                    ClientMorphData.TremorsaurusRide dinoRide = ClientMorphData.getTremorsaurusRide(id);
                    // while ridden the model takes the driver's heading
                    if (dinoRide != null) {
                        // While ridden, head and body both snap to the drive yaw. The previous
                        // values are kept so the turn still interpolates.
                        tremorsaurus.f_20886_ = tremorsaurus.f_20885_;
                        tremorsaurus.f_20884_ = tremorsaurus.f_20883_;
                        tremorsaurus.f_20885_ = dinoRide.driveYaw;
                        tremorsaurus.f_20883_ = dinoRide.driveYaw;
                        tremorsaurus.m_146922_(dinoRide.driveYaw);
                    } else {
                        updateFreeHeadYaw(player, tremorsaurus, 75.0F);
                    }
                    Player dinoRider = player.m_146895_() instanceof Player r ? r : null;
                    ((EntityPassengerAccessor) tremorsaurus).acmorph$setPassengers(dinoRider != null && dinoRide != null ? ImmutableList.of(dinoRider) : ImmutableList.of());
                    double tsdx = player.m_20185_() - player.f_19790_, tsdz = player.m_20189_() - player.f_19792_;
                    float tsMoved = (float) Math.sqrt(tsdx * tsdx + tsdz * tsdz);
                    // Ridden gait uses a lower factor. 1.5 reaches full walk speed at about 0.67
                    // blocks per tick, compared with 0.25 when walking alone.
                    float tsGait = dinoRide != null ? 1.5F : 4.0F;
                    tremorsaurus.f_267362_.m_267566_(Math.min(1.0F, tsMoved * tsGait), 0.4F);
                    ClientMorphData.updateTremorsaurusState(tremorsaurus, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.GROTTOCERATOPS) {
                Mob grottoceratopsDummy = ClientMorphData.getDummy(player);
                if (grottoceratopsDummy instanceof GrottoceratopsEntity grottoceratops) {
                    grottoceratops.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    grottoceratops.m_6853_(player.m_20096_());
                    grottoceratops.f_19797_ = player.f_19797_;
                    grottoceratops.f_20886_ = grottoceratops.f_20885_;
                    grottoceratops.f_20884_ = grottoceratops.f_20883_;
                    grottoceratops.f_20885_ = player.f_20885_;
                    // Mid tail-swing the body holds; otherwise it turns toward the head,
                    // never more than 75 degrees apart.
                    if (!ClientMorphData.isGrottoceratopsTailSwinging(id)) {
                        // The body steps at most 10 degrees per tick toward the player's head. If
                        // it still ends up more than 75 degrees away, it is pinned at exactly 75
                        // on whichever side it overshot.
                        float grottoBody = Mth.m_14148_(grottoceratops.f_20883_, player.f_20885_, 10.0F);
                        float crane = Mth.m_14118_(grottoBody, player.f_20885_);
                        if (crane > 75F) grottoBody = player.f_20885_ - 75F;
                        else if (crane < -75F) grottoBody = player.f_20885_ + 75F;
                        grottoceratops.f_20883_ = grottoBody;
                    }
                    // Even when the step is skipped during a tail swing, the rotation is re-set
                    // from the body.
                    grottoceratops.m_146922_(grottoceratops.f_20883_);
                    double gcdx = player.m_20185_() - player.f_19790_, gcdz = player.m_20189_() - player.f_19792_;
                    float gcMoved = (float) Math.sqrt(gcdx * gcdx + gcdz * gcdz);
                    grottoceratops.f_267362_.m_267566_(Math.min(1.0F, gcMoved * 8.0F), 0.4F);
                    ClientMorphData.updateGrottoceratopsState(grottoceratops, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.GAMMAROACH) {
                Mob gammaroachDummy = ClientMorphData.getDummy(player);
                if (gammaroachDummy instanceof GammaroachEntity gammaroach) {
                    gammaroach.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    gammaroach.m_6853_(player.m_20096_());
                    gammaroach.f_19797_ = player.f_19797_;
                    updateBodyYaw(player, gammaroach);
                    double gdx = player.m_20185_() - player.f_19790_, gdz = player.m_20189_() - player.f_19792_;
                    float gMoved = (float) Math.sqrt(gdx * gdx + gdz * gdz);
                    gammaroach.f_267362_.m_267566_(Math.min(1.0F, gMoved * 8.0F), 0.4F);
                    ClientMorphData.updateGammaroachState(gammaroach, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.RAYCAT) {
                Mob raycatDummy = ClientMorphData.getDummy(player);
                if (raycatDummy instanceof RaycatEntity raycat) {
                    raycat.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    raycat.m_6853_(player.m_20096_());
                    raycat.f_19797_ = player.f_19797_;
                    updateFreeHeadYaw(player, raycat, 75.0F);
                    double rdx = player.m_20185_() - player.f_19790_, rdz = player.m_20189_() - player.f_19792_;
                    float rMoved = (float) Math.sqrt(rdx * rdx + rdz * rdz);
                    raycat.f_267362_.m_267566_(Math.min(1.0F, rMoved * 4.0F), 0.4F);
                    ClientMorphData.updateRaycatState(raycat, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.TREMORZILLA) {
                Mob tremorzillaDummy = ClientMorphData.getDummy(player);
                if (tremorzillaDummy instanceof TremorzillaEntity tremorzilla) {
                    tremorzilla.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    tremorzilla.m_6853_(player.m_20096_());
                    tremorzilla.f_19797_ = player.f_19797_;
                    // Body from TremorzillaBodyYaw; the head follows the look (the rider's,
                    // if ridden) within 75 degrees, and stays on the body while firing.
                    tremorzilla.f_20886_ = tremorzilla.f_20885_;
                    tremorzilla.f_20884_ = tremorzilla.f_20883_;
                    boolean kaijuFiring = ClientMorphData.isTremorzillaFiring(id);
                    // The body yaw is advanced once per tick, and the firing state is passed in.
                    float kaijuBodyYaw = TremorzillaBodyYaw.advance(player, kaijuFiring);
                    tremorzilla.f_20883_ = kaijuBodyYaw;
                    tremorzilla.m_146922_(kaijuBodyYaw);
                    Player kaijuSteerer = tremorzillaRider(player);
                    float kaijuLook = kaijuSteerer != null
                            ? kaijuSteerer.m_6080_() : player.f_20885_;
                    tremorzilla.f_20885_ = kaijuFiring
                            ? kaijuBodyYaw : Mth.m_14094_(kaijuLook, kaijuBodyYaw, 75.0F);
                    double tzdx = player.m_20185_() - player.f_19790_, tzdz = player.m_20189_() - player.f_19792_;
                    float tzMoved = (float) Math.sqrt(tzdx * tzdx + tzdz * tzdz);
                    tremorzilla.f_267362_.m_267566_(Math.min(1.0F, tzMoved * 4.0F), 0.4F);
                    // Steam is updated before the state and hitboxes and uses the same firing flag
                    // as the head.
                    updateTremorzillaSteam(level, player, tremorzilla, id, kaijuFiring);
                    ClientMorphData.updateTremorzillaState(tremorzilla, player, id);
                    positionTremorzillaPartHitboxes(player, tremorzilla);
                    // A passenger is set only when ride data exists and the vehicle is a player.
                    // Otherwise the list is emptied.
                    Player kaijuRider = ClientMorphData.getTremorzillaRide(id) != null
                            && player.m_146895_() instanceof Player r ? r : null;
                    ((EntityPassengerAccessor) tremorzilla).acmorph$setPassengers(kaijuRider != null ? ImmutableList.of(kaijuRider) : ImmutableList.of());
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.LUXTRUCTOSAURUS) {
                Mob luxtructosaurusDummy = ClientMorphData.getDummy(player);
                if (luxtructosaurusDummy instanceof LuxtructosaurusEntity lux) {
                    lux.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    lux.m_6853_(player.m_20096_());
                    lux.f_19797_ = player.f_19797_;
                    lux.f_20886_ = lux.f_20885_;
                    lux.f_20884_ = lux.f_20883_;
                    lux.f_20885_ = player.f_20885_;
                    // Luxtructosaurus shares the sauropod body-yaw step with Atlatitan, with its
                    // own fast-turn flag.
                    float bossBodyYaw = SauropodBodyYaw.advance(player, ClientMorphData.isLuxtructosaurusTurningFast(id));
                    lux.f_20883_ = bossBodyYaw;
                    lux.m_146922_(bossBodyYaw);
                    ClientMorphData.updateLuxtructosaurusState(lux, player, id);
                    positionSauropodPartHitboxes(player, lux);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.ATLATITAN) {
                Mob atlatitanDummy = ClientMorphData.getDummy(player);
                if (atlatitanDummy instanceof AtlatitanEntity atlatitan) {
                    atlatitan.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    atlatitan.m_6853_(player.m_20096_());
                    atlatitan.f_19797_ = player.f_19797_;
                    // While ridden the head stays on the body; otherwise it follows the look.
                    atlatitan.f_20886_ = atlatitan.f_20885_;
                    atlatitan.f_20884_ = atlatitan.f_20883_;
                    float atlatitanBodyYaw = SauropodBodyYaw.advance(player, ClientMorphData.isAtlatitanTurningFast(id));
                    ClientMorphData.AtlatitanRide sauropodRide = ClientMorphData.getAtlatitanRide(id);
                    boolean sauropodRidden = sauropodRide != null && sauropodRide.ridden;
                    // While ridden, the head is held on the body. Otherwise it takes the player's
                    // head yaw unclamped.
                    atlatitan.f_20885_ = sauropodRidden ? atlatitanBodyYaw : player.f_20885_;
                    atlatitan.f_20883_ = atlatitanBodyYaw;
                    atlatitan.m_146922_(atlatitanBodyYaw);
                    ClientMorphData.updateAtlatitanState(atlatitan, player, id);
                    positionSauropodPartHitboxes(player, atlatitan);
                    // Called every tick, whether or not the Atlatitan is ridden.
                    spawnAtlatitanHappiness(level, player, atlatitan, id);
                    Player sauropodRider = player.m_146895_() instanceof Player r ? r : null;
                    ((EntityPassengerAccessor) atlatitan)
                            .acmorph$setPassengers(sauropodRider != null && sauropodRidden
                                    ? ImmutableList.of(sauropodRider) : ImmutableList.of());
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.RELICHEIRUS) {
                Mob relicheirusDummy = ClientMorphData.getDummy(player);
                if (relicheirusDummy instanceof RelicheirusEntity relicheirus) {
                    relicheirus.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    relicheirus.m_6853_(player.m_20096_());
                    relicheirus.f_19797_ = player.f_19797_;
                    updateFreeHeadYaw(player, relicheirus, 75.0F);
                    relicheirus.f_19860_ = relicheirus.m_146909_(); relicheirus.m_146926_(player.m_146909_());
                    double rcdx = player.m_20185_() - player.f_19790_, rcdz = player.m_20189_() - player.f_19792_;
                    float rcMoved = (float) Math.sqrt(rcdx * rcdx + rcdz * rcdz);
                    relicheirus.f_267362_.m_267566_(Math.min(1.0F, rcMoved * 8.0F), 0.4F);
                    ClientMorphData.updateRelicheirusState(relicheirus, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.VALLUMRAPTOR) {
                Mob vallumraptorDummy = ClientMorphData.getDummy(player);
                if (vallumraptorDummy instanceof VallumraptorEntity raptor) {
                    raptor.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    raptor.m_6853_(player.m_20096_());
                    raptor.f_19797_ = player.f_19797_;
                    ClientMorphData.VallumraptorRide raptorRide = ClientMorphData.getVallumraptorRide(id);
                    // The relaxed state wins over ride data. A relaxed raptor holds its pose even
                    // if it has a rider.
                    if (ClientMorphData.isVallumraptorRelaxed(id)) {
                        // Relaxed: the pose holds still; once it wakes it turns back over up to 10 ticks.
                        raptor.f_20886_ = raptor.f_20885_;
                        raptor.f_20884_ = raptor.f_20883_;
                        // Copying the current rotations into the previous ones freezes the
                        // interpolation, so the held pose does not drift between frames.
                        raptor.f_19859_ = raptor.m_146908_();
                        raptor.f_19860_ = raptor.m_146909_();
                        // Re-armed to 10 on every relaxed tick, so the turn-back always starts
                        // with the full budget.
                        VALLUMRAPTOR_WAKE_TURN.put(id, 10);
                    } else if (raptorRide != null) {
                        raptor.f_20886_ = raptor.f_20885_;
                        raptor.f_20884_ = raptor.f_20883_;
                        raptor.f_20885_ = raptorRide.driveYaw;
                        raptor.f_20883_ = raptorRide.driveYaw;
                        raptor.m_146922_(raptorRide.driveYaw);
                        raptor.f_19860_ = raptor.m_146909_();
                        // While ridden, pitch is forced flat, and any wake-up turn still in
                        // progress is cancelled.
                        raptor.m_146926_(0F);
                        VALLUMRAPTOR_WAKE_TURN.remove(id);
                    } else {
                    Integer raptorWaking = VALLUMRAPTOR_WAKE_TURN.get(id);
                    if (raptorWaking == null) {
                        updateFreeHeadYaw(player, raptor, 75.0F);
                        raptor.f_19860_ = raptor.m_146909_(); raptor.m_146926_(player.m_146909_());
                    } else {
                        // Waking: turn body, head and pitch toward the player's at 18 degrees
                        // per tick until they arrive or the ticks run out.
                        raptor.f_20886_ = raptor.f_20885_;
                        raptor.f_20884_ = raptor.f_20883_;
                        // At 18 degrees per tick over at most 10 ticks, the raptor can turn up to
                        // 180 degrees before the budget runs out.
                        float raptorBody = Mth.m_14148_(raptor.f_20883_, player.f_20883_, 18.0F);
                        float raptorHead = Mth.m_14148_(raptor.f_20885_, player.f_20885_, 18.0F);
                        raptor.f_20883_ = raptorBody;
                        raptor.m_146922_(raptorBody);
                        // The head is kept within 75 degrees of the body throughout the wake-up
                        // turn.
                        raptor.f_20885_ = Mth.m_14094_(raptorHead, raptorBody, 75.0F);
                        raptor.f_19860_ = raptor.m_146909_();
                        raptor.m_146926_(Mth.m_14148_(raptor.m_146909_(), player.m_146909_(), 18.0F));
                        // Arrival means both body and head are within 0.01 degrees of the
                        // player's. That ends the turn early.
                        boolean raptorArrived = Mth.m_14145_(raptorBody, player.f_20883_) < 0.01F
                                && Mth.m_14145_(raptorHead, player.f_20885_) < 0.01F;
                        // The map entry is removed on the last tick or on arrival. The next tick
                        // then goes back to the plain head-follow path.
                        if (raptorWaking > 1 && !raptorArrived) {
                            VALLUMRAPTOR_WAKE_TURN.put(id, raptorWaking - 1);
                        } else {
                            VALLUMRAPTOR_WAKE_TURN.remove(id);
                        }
                    }
                    }
                    // Vertical movement counts toward the Vallumraptor's walk speed too, because
                    // the length is computed in 3D.
                    double vrdx = player.m_20185_() - player.f_19790_, vrdy = player.m_20186_() - player.f_19791_, vrdz = player.m_20189_() - player.f_19792_;
                    float vrMoved = (float) Math.sqrt(vrdx * vrdx + vrdy * vrdy + vrdz * vrdz);
                    raptor.f_267362_.m_267566_(Math.min(1.0F, vrMoved * 6.0F), 0.4F);
                    ClientMorphData.updateVallumraptorState(raptor, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.SUBTERRANODON) {
                Mob subterranodonDummy = ClientMorphData.getDummy(player);
                if (subterranodonDummy instanceof SubterranodonEntity pterosaur) {
                    pterosaur.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    pterosaur.m_6853_(player.m_20096_());
                    pterosaur.f_19797_ = player.f_19797_;
                    // While carrying, body and head follow the drive heading, kept within one turn.
                    ClientMorphData.SubterranodonRide talons = ClientMorphData.getSubterranodonRide(id);
                    if (talons != null) {
                        float prevHeading = pterosaur.f_20883_;
                        // The heading moves by the step toward the drive yaw, added to the
                        // unwrapped previous heading, so the model never spins the long way round.
                        float heading = prevHeading + Mth.m_14118_(prevHeading, talons.driveYaw);
                        // This stops the heading from growing without limit. For example, a
                        // heading of 725 removes 720 and becomes 5. Previous heading shifts by the
                        // same amount, so the step between them is unchanged.
                        if (heading > 360.0F || heading < -360.0F) {
                            float turns = (float) (Math.floor(heading / 360.0F) * 360.0);
                            heading -= turns;
                            prevHeading -= turns;
                        }
                        pterosaur.f_20886_ = prevHeading;
                        pterosaur.f_20884_ = prevHeading;
                        pterosaur.f_20885_ = heading;
                        pterosaur.f_20883_ = heading;
                        // Rotation takes the raw drive yaw, while head and body use the unwrapped
                        // heading.
                        pterosaur.m_146922_(talons.driveYaw);
                        pterosaur.f_19860_ = pterosaur.m_146909_();
                        pterosaur.m_146926_(talons.drivePitch);
                        // the player's body turns with it
                        player.f_20884_ = prevHeading;
                        player.f_20883_ = heading;
                    } else {
                        updateFreeHeadYaw(player, pterosaur, 75.0F);
                        pterosaur.f_19860_ = pterosaur.m_146909_(); pterosaur.m_146926_(player.m_146909_());
                    }
                    Player talonsRider = player.m_146895_() instanceof Player r ? r : null;
                    ((EntityPassengerAccessor) pterosaur)
                            .acmorph$setPassengers(talonsRider != null && talons != null
                                    ? ImmutableList.of(talonsRider) : ImmutableList.of());
                    double sbdx = player.m_20185_() - player.f_19790_, sbdz = player.m_20189_() - player.f_19792_;
                    float sbMoved = (float) Math.sqrt(sbdx * sbdx + sbdz * sbdz);
                    pterosaur.f_267362_.m_267566_(Math.min(1.0F, sbMoved * 4.0F), 0.4F);
                    ClientMorphData.updateSubterranodonState(pterosaur, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.TRILOCARIS) {
                Mob trilocarisDummy = ClientMorphData.getDummy(player);
                if (trilocarisDummy instanceof TrilocarisEntity shrimp) {
                    shrimp.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    shrimp.m_6853_(player.m_20096_());
                    shrimp.f_19797_ = player.f_19797_;
                    updateBodyYaw(player, shrimp);
                    double trdx = player.m_20185_() - player.f_19790_, trdy = player.m_20186_() - player.f_19791_, trdz = player.m_20189_() - player.f_19792_;
                    float trMoved = (float) Math.sqrt(trdx * trdx + trdy * trdy + trdz * trdz);
                    // On the ground the gait factor is 16, reaching full walk speed at about 0.06
                    // blocks per tick. In the air it is 4.
                    float trGait = player.m_20096_() ? 16.0F : 4.0F;
                    shrimp.f_267362_.m_267566_(Math.min(1.0F, trMoved * trGait), 0.4F);
                    ClientMorphData.updateTrilocarisState(shrimp, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.GOLDEN_FROG) {
                Mob frogDummy = ClientMorphData.getDummy(player);
                if (frogDummy instanceof Frog frog) {
                    frog.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    frog.m_6853_(player.m_20096_());
                    frog.f_19797_ = player.f_19797_;
                    updateBodyYaw(player, frog);
                    double fgdx = player.m_20185_() - player.f_19790_, fgdz = player.m_20189_() - player.f_19792_;
                    float fgMoved = (float) Math.sqrt(fgdx * fgdx + fgdz * fgdz);
                    // Walk speed is forced to 0 during a leap, so the legs do not cycle mid-jump.
                    // The factor of 25 caps at 0.04 blocks per tick.
                    frog.f_267362_.m_267566_(ClientMorphData.isGoldenFrogLeaping(id) ? 0.0F
                            : Math.min(1.0F, fgMoved * 25.0F), 0.4F);
                    ClientMorphData.updateGoldenFrogState(frog, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.WATCHER) {
                Mob watcherDummy = tickDummy(player);
                WatcherEntity watcher = watcherDummy instanceof WatcherEntity w ? w : null;
                // Runs even when the dummy is missing, so the attack timer still advances.
                ClientMorphData.advanceWatcherAttack(id, watcher);
                if (watcher != null) {
                    watcher.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    watcher.m_6853_(player.m_20096_());
                    // head follows the look, clamped
                    updateFreeHeadYaw(player, watcher, 75.0F);
                    double wdx = player.m_20185_() - player.f_19790_, wdy = player.m_20186_() - player.f_19791_, wdz = player.m_20189_() - player.f_19792_;
                    float wMoved = (float) Math.sqrt(wdx * wdx + wdy * wdy + wdz * wdz);
                    watcher.f_267362_.m_267566_(Math.min(1.0F, wMoved * 6.0F), 0.4F);
                    // sprinting, attacking or shading counts as chasing
                    boolean chasing = player.m_20142_()
                            || ClientMorphData.hasWatcherAttack(id)
                            || ClientMorphData.isWatcherShade(id);
                    ClientMorphData.updateWatcherRamps(watcher, id,
                            chasing, player.m_20142_());
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.CORRODENT) {
                Mob corrodentDummy = ClientMorphData.getDummy(player);
                CorrodentEntity corrodent = corrodentDummy instanceof CorrodentEntity c ? c : null;
                // The bite and the fear update run before the null check, so they keep going
                // without a dummy.
                ClientMorphData.advanceCorrodentBite(id, corrodent);
                ClientMorphData.updateCorrodentFear(id, player);
                boolean corrodentDigging = ClientMorphData.isCorrodentDigging(id);
                if (corrodent != null) {
                    corrodent.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    corrodent.m_6853_(player.m_20096_());
                    double cdx = player.m_20185_() - player.f_19790_, cdy = player.m_20186_() - player.f_19791_, cdz = player.m_20189_() - player.f_19792_;
                    // mirror the player's displacement as the dummy's velocity
                    corrodent.m_20334_(cdx, cdy, cdz);
                    updateFreeHeadYaw(player, corrodent, 75.0F);
                    float cMoved = (float) Math.sqrt(cdx * cdx + cdz * cdz);
                    corrodent.f_267362_.m_267566_(Math.min(1.0F, cMoved * 4.0F), 0.4F);
                    ClientMorphData.updateCorrodentState(corrodent, player, id);
                    ClientMorphData.updateCorrodentTrail(corrodent);
                    positionCorrodentTailHitbox(player, corrodent);
                    // Dig particles need digging plus movement. The threshold is a squared 3D
                    // distance of 1.0E-5, which is about 0.003 blocks per tick.
                    if (corrodentDigging && cdx * cdx + cdy * cdy + cdz * cdz > 1.0E-5)
                        spawnCorrodentDigParticles(level, player, corrodent);
                    playCorrodentDigBlockBreak(level, player, id, corrodentDigging);
                }
                // Called outside the null check so that dig effects are updated even when there is
                // no Corrodent dummy.
                updateCorrodentDigEffects(mc, level, player, corrodent, id, corrodentDigging);
                continue;
            }
            // Gloomoth — flies whenever off the ground or riding.
            if (ClientMorphData.getType(id) == MorphType.GLOOMOTH) {
                Mob gloomothDummy = tickDummy(player);
                if (gloomothDummy instanceof GloomothEntity gloomoth) {
                    gloomoth.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    gloomoth.m_6853_(player.m_20096_());
                    updateBodyYaw(player, gloomoth);
                    double gdx = player.m_20185_() - player.f_19790_, gdy = player.m_20186_() - player.f_19791_, gdz = player.m_20189_() - player.f_19792_;
                    float gMoved = (float) Math.sqrt(gdx * gdx + gdy * gdy + gdz * gdz);
                    gloomoth.f_267362_.m_267566_(Math.min(1.0F, gMoved * 6.0F), 0.4F);
                    boolean flying = !player.m_20096_() || player.m_20159_();
                    // body turn over the last tick
                    float yawDelta = Mth.m_14177_(gloomoth.f_20884_ - gloomoth.f_20883_);
                    ClientMorphData.updateGloomothFlight(gloomoth, flying, gdy, yawDelta);
                }
                continue;
            }
            // Vesper — flying, hanging, or held captive by an Underzealot.
            if (ClientMorphData.getType(id) == MorphType.VESPER) {
                Mob vesperDummy = tickDummy(player);
                VesperEntity vesper = vesperDummy instanceof VesperEntity v ? v : null;
                ClientMorphData.advanceVesperBite(id, vesper);
                if (vesper != null) {
                    vesper.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    vesper.m_6853_(player.m_20096_());
                    updateFreeHeadYaw(player, vesper, 75.0F);
                    double vdx = player.m_20185_() - player.f_19790_, vdy = player.m_20186_() - player.f_19791_, vdz = player.m_20189_() - player.f_19792_;
                    // The Vesper's walk speed ignores vertical movement and uses a low factor of
                    // 2, capping at 0.5 blocks per tick. The vertical part is passed to the pose
                    // update on its own.
                    float vMoved = (float) Math.sqrt(vdx * vdx + vdz * vdz);
                    vesper.f_267362_.m_267566_(Math.min(1.0F, vMoved * 2.0F), 0.4F);
                    boolean hanging = ClientMorphData.isVesperHanging(id);
                    // captive means riding an Underzealot, not any mount
                    boolean captured = player.m_20159_()
                            && isUnderzealotCaptor(player.m_20202_());
                    boolean flying = !player.m_20096_() && !hanging && !captured;
                    // body turn over the last tick
                    float vYawDelta = Mth.m_14177_(vesper.f_20884_ - vesper.f_20883_);
                    ClientMorphData.updateVesperPose(vesper, id, flying, hanging,
                            captured, player.m_20096_(), vdy, vYawDelta);
                }
                continue;
            }
            // Gum Worm — follows the body yaw, or the ride heading while ridden.
            if (ClientMorphData.getType(id) == MorphType.GUM_WORM) {
                Mob gumWormDummy = ClientMorphData.getDummy(player);
                GumWormEntity worm = gumWormDummy instanceof GumWormEntity gw ? gw : null;
                if (worm != null) {
                    worm.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    worm.m_6853_(player.m_20096_());
                    double wdx = player.m_20185_() - player.f_19790_, wdy = player.m_20186_() - player.f_19791_, wdz = player.m_20189_() - player.f_19792_;
                    worm.m_20334_(wdx, wdy, wdz);
                    if (ClientMorphData.isGumWormRidden(id)) {
                        // Snap to the ride heading.
                        float rideYaw = GumWormHeading.yaw(player);
                        worm.f_20886_ = worm.f_20885_;
                        worm.f_20884_ = worm.f_20883_;
                        worm.f_20885_ = rideYaw;
                        worm.f_20883_ = rideYaw;
                        worm.m_146922_(rideYaw);
                    } else {
                        updateBodyYaw(player, worm);
                    }
                    ClientMorphData.updateGumWormState(worm, player, id);
                }
                // Dust and dig effects are updated even when there is no Gum Worm dummy.
                spawnGumWormDust(level, player);
                updateGumWormDigEffects(mc, worm, id);
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.LICOWITCH) {
                Mob licowitchDummy = ClientMorphData.getDummy(player);
                LicowitchEntity licowitch = licowitchDummy instanceof LicowitchEntity l ? l : null;
                // Casting advances before the null check, so a spell in progress keeps counting
                // without a dummy.
                ClientMorphData.advanceLicowitchCast(id, licowitch);
                if (licowitch != null) {
                    licowitch.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    licowitch.m_6853_(player.m_20096_());
                    updateFreeHeadYaw(player, licowitch, 75.0F);
                    double ldx = player.m_20185_() - player.f_19790_, ldz = player.m_20189_() - player.f_19792_;
                    float lMoved = (float) Math.sqrt(ldx * ldx + ldz * ldz);
                    licowitch.f_267362_.m_267566_(Math.min(1.0F, lMoved * 4.0F), 0.4F);
                    ClientMorphData.updateLicowitchState(licowitch, id);
                }
                // Particles and the possession anchor are updated whether or not the dummy exists.
                spawnLicowitchParticles(level, player, id);
                updateLicowitchPossessionAnchor(level, player, id);
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.GUMBEEPER) {
                Mob beeperDummy = ClientMorphData.getDummy(player);
                if (beeperDummy instanceof GumbeeperEntity beeper) {
                    beeper.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    beeper.m_6853_(player.m_20096_());
                    updateBodyYaw(player, beeper);
                    double gdx = player.m_20185_() - player.f_19790_, gdz = player.m_20189_() - player.f_19792_;
                    float gMoved = (float) Math.sqrt(gdx * gdx + gdz * gdz);
                    beeper.f_267362_.m_267566_(Math.min(1.0F, gMoved * 8.0F), 0.4F);
                    ClientMorphData.updateGumbeeperState(beeper, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.CANIAC) {
                Mob caniacDummy = ClientMorphData.getDummy(player);
                CaniacEntity caniac = caniacDummy instanceof CaniacEntity c ? c : null;
                // The lunge advances before the null check, in the same way as the other attack
                // timers.
                ClientMorphData.advanceCaniacLunge(id, caniac);
                if (caniac != null) {
                    caniac.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    caniac.m_6853_(player.m_20096_());
                    updateFreeHeadYaw(player, caniac, 75.0F);
                    double kdx = player.m_20185_() - player.f_19790_, kdz = player.m_20189_() - player.f_19792_;
                    float kMoved = (float) Math.sqrt(kdx * kdx + kdz * kdz);
                    caniac.f_267362_.m_267566_(Math.min(1.0F, kMoved * 4.0F), 0.4F);
                    ClientMorphData.updateCaniacState(caniac, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.GUMMY_BEAR) {
                Mob bearDummy = tickDummy(player);
                GummyBearEntity bear = bearDummy instanceof GummyBearEntity b ? b : null;
                ClientMorphData.advanceGummyBearAnim(id, bear);
                if (bear != null) {
                    bear.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    bear.m_6853_(player.m_20096_());
                    updateFreeHeadYaw(player, bear, 75.0F);
                    double bdx = player.m_20185_() - player.f_19790_, bdz = player.m_20189_() - player.f_19792_;
                    float bMoved = (float) Math.sqrt(bdx * bdx + bdz * bdz);
                    bear.f_267362_.m_267566_(Math.min(1.0F, bMoved * 4.0F), 0.4F);
                    ClientMorphData.updateGummyBearState(bear, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.SWEETISH_FISH) {
                Mob fishDummy = tickDummy(player);
                if (fishDummy instanceof SweetishFishEntity fish) {
                    fish.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    fish.m_6853_(player.m_20096_());
                    updateBodyYaw(player, fish);
                    double fdx = player.m_20185_() - player.f_19790_, fdy = player.m_20186_() - player.f_19791_,
                            fdz = player.m_20189_() - player.f_19792_;
                    fish.m_20334_(fdx, fdy, fdz);
                    float fMoved = (float) Math.sqrt(fdx * fdx + fdy * fdy + fdz * fdz);
                    fish.f_267362_.m_267566_(Math.min(1.0F, fMoved * 6.0F), 0.4F);
                    ClientMorphData.updateSweetishFishState(fish, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.RADGILL) {
                Mob radgillDummy = tickDummy(player);
                if (radgillDummy instanceof RadgillEntity radgill) {
                    radgill.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    radgill.m_6853_(player.m_20096_());
                    updateBodyYaw(player, radgill);
                    double gdx = player.m_20185_() - player.f_19790_, gdy = player.m_20186_() - player.f_19791_,
                            gdz = player.m_20189_() - player.f_19792_;
                    radgill.m_20334_(gdx, gdy, gdz);
                    float gMoved = (float) Math.sqrt(gdx * gdx + gdy * gdy + gdz * gdz);
                    radgill.f_267362_.m_267566_(Math.min(1.0F, gMoved * 10.0F), 0.4F);
                    ClientMorphData.updateRadgillState(radgill, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.LANTERNFISH) {
                Mob lanternfishDummy = tickDummy(player);
                if (lanternfishDummy instanceof LanternfishEntity lanternfish) {
                    lanternfish.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    lanternfish.m_6853_(player.m_20096_());
                    updateBodyYaw(player, lanternfish);
                    double fdx = player.m_20185_() - player.f_19790_, fdy = player.m_20186_() - player.f_19791_,
                            fdz = player.m_20189_() - player.f_19792_;
                    lanternfish.m_20334_(fdx, fdy, fdz);
                    float fMoved = (float) Math.sqrt(fdx * fdx + fdy * fdy + fdz * fdz);
                    lanternfish.f_267362_.m_267566_(Math.min(1.0F, fMoved * 10.0F), 0.4F);
                    ClientMorphData.updateLanternfishState(lanternfish, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.SEA_PIG) {
                Mob seaPigDummy = tickDummy(player);
                if (seaPigDummy instanceof SeaPigEntity seaPig) {
                    seaPig.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    seaPig.m_6853_(player.m_20096_());
                    updateBodyYaw(player, seaPig);
                    double fdx = player.m_20185_() - player.f_19790_, fdz = player.m_20189_() - player.f_19792_;
                    float fMoved = (float) Math.sqrt(fdx * fdx + fdz * fdz);
                    // its crawl is very slow, so the walk speed is scaled up a lot
                    seaPig.f_267362_.m_267566_(Math.min(1.0F, fMoved * 128.0F), 0.4F);
                    ClientMorphData.updateSeaPigState(seaPig, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.TRIPODFISH) {
                Mob tripodfishDummy = tickDummy(player);
                if (tripodfishDummy instanceof TripodfishEntity tripodfish) {
                    tripodfish.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    tripodfish.m_6853_(player.m_20096_());
                    updateBodyYaw(player, tripodfish);
                    double fdx = player.m_20185_() - player.f_19790_, fdy = player.m_20186_() - player.f_19791_,
                            fdz = player.m_20189_() - player.f_19792_;
                    tripodfish.m_20334_(fdx, fdy, fdz);
                    float fMoved = (float) Math.sqrt(fdx * fdx + fdy * fdy + fdz * fdz);
                    tripodfish.f_267362_.m_267566_(Math.min(1.0F, fMoved * 6.0F), 0.4F);
                    ClientMorphData.updateTripodfishState(tripodfish, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.GOSSAMER_WORM) {
                Mob gossamerWormDummy = ClientMorphData.getDummy(player);
                if (gossamerWormDummy instanceof GossamerWormEntity worm) {
                    worm.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    worm.m_6853_(player.m_20096_());
                    worm.f_19797_ = player.f_19797_;
                    // the body turns toward the head at most 4 degrees per tick
                    worm.f_20886_ = worm.f_20885_;
                    worm.f_20884_ = worm.f_20883_;
                    worm.f_20885_ = player.f_20885_;
                    // The body turns toward the player's rotation at 4 degrees per tick, while the
                    // head takes the player's head yaw directly.
                    worm.f_20883_ = Mth.m_14148_(worm.f_20883_, player.m_6080_(), 4.0F);
                    worm.m_146922_(worm.f_20883_);
                    double gwdx = player.m_20185_() - player.f_19790_, gwdy = player.m_20186_() - player.f_19791_,
                            gwdz = player.m_20189_() - player.f_19792_;
                    worm.m_20334_(gwdx, gwdy, gwdz);
                    // Velocity is set from full 3D movement, but the walk speed uses only
                    // horizontal movement.
                    float gwMoved = (float) Math.sqrt(gwdx * gwdx + gwdz * gwdz);
                    worm.f_267362_.m_267566_(Math.min(1.0F, gwMoved * 4.0F), 0.4F);
                    ClientMorphData.updateGossamerWormState(worm, player, id);
                    positionGossamerWormPartHitboxes(player, worm);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.MINE_GUARDIAN) {
                Mob mineDummy = ClientMorphData.getDummy(player);
                if (mineDummy instanceof MineGuardianEntity mine) {
                    mine.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    mine.m_6853_(player.m_20096_());
                    mine.f_19797_ = player.f_19797_;
                    updateBodyYaw(player, mine);
                    mine.f_19860_ = mine.m_146909_();
                    mine.m_146926_(player.m_146909_());
                    double mgdx = player.m_20185_() - player.f_19790_, mgdz = player.m_20189_() - player.f_19792_;
                    float mgMoved = (float) Math.sqrt(mgdx * mgdx + mgdz * mgdz);
                    mine.f_267362_.m_267566_(Math.min(1.0F, mgMoved * 4.0F), 0.4F);
                    ClientMorphData.updateMineGuardianState(mine, player, id);
                }
                continue;
            }
            // Deep One lineage — while swimming, vertical motion counts toward the walk speed.
            MorphType deepOneType = ClientMorphData.getType(id);
            if (deepOneType == MorphType.DEEP_ONE
                    || deepOneType == MorphType.DEEP_ONE_KNIGHT
                    || deepOneType == MorphType.DEEP_ONE_MAGE) {
                Mob deepOneDummy = ClientMorphData.getDummy(player);
                DeepOneBaseEntity deepOne = deepOneDummy instanceof DeepOneBaseEntity d ? d : null;
                ClientMorphData.advanceDeepOneAction(id, deepOne);
                if (deepOne != null) {
                    deepOne.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    deepOne.m_6853_(player.m_20096_());
                    deepOne.f_19797_ = player.f_19797_;
                    updateFreeHeadYaw(player, deepOne, 75.0F);
                    double dodx = player.m_20185_() - player.f_19790_, dody = player.m_20186_() - player.f_19791_, dodz = player.m_20189_() - player.f_19792_;
                    deepOne.m_20334_(dodx, dody, dodz);
                    // While swimming, the factor is 6 on 3D movement. On land it is 4 on
                    // horizontal movement only.
                    if (MorphQuery.isDeepOneSwimming(player)) {
                        float doMoved = (float) Math.sqrt(dodx * dodx + dody * dody + dodz * dodz);
                        deepOne.f_267362_.m_267566_(Math.min(1.0F, doMoved * 6.0F), 0.4F);
                    } else {
                        float doMoved = (float) Math.sqrt(dodx * dodx + dodz * dodz);
                        deepOne.f_267362_.m_267566_(Math.min(1.0F, doMoved * 4.0F), 0.4F);
                    }
                    ClientMorphData.updateDeepOneState(deepOne, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.HULLBREAKER) {
                Mob hullbreakerDummy = ClientMorphData.getDummy(player);
                if (hullbreakerDummy instanceof HullbreakerEntity hullbreaker) {
                    hullbreaker.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    hullbreaker.m_6853_(player.m_20096_());
                    hullbreaker.f_19797_ = player.f_19797_;
                    hullbreaker.f_20886_ = hullbreaker.f_20885_;
                    hullbreaker.f_20884_ = hullbreaker.f_20883_;
                    hullbreaker.f_20885_ = player.f_20885_;
                    // The body comes from the Hullbreaker body-yaw step, and the head takes the
                    // player's head yaw.
                    float leviathanBodyYaw = HullbreakerBodyYaw.advance(player);
                    hullbreaker.f_20883_ = leviathanBodyYaw;
                    hullbreaker.m_146922_(leviathanBodyYaw);
                    hullbreaker.f_19860_ = hullbreaker.m_146909_();
                    hullbreaker.m_146926_(player.m_146909_());
                    double hbdx = player.m_20185_() - player.f_19790_, hbdy = player.m_20186_() - player.f_19791_, hbdz = player.m_20189_() - player.f_19792_;
                    hullbreaker.m_20334_(hbdx, hbdy, hbdz);
                    float hbMoved = (float) Math.sqrt(hbdx * hbdx + hbdy * hbdy + hbdz * hbdz);
                    // A factor of 3 reaches full walk speed at about 0.33 blocks per tick,
                    // counting vertical movement.
                    hullbreaker.f_267362_.m_267566_(Math.min(1.0F, hbMoved * 3.0F), 0.4F);
                    ClientMorphData.updateHullbreakerState(hullbreaker, player, id);
                    positionHullbreakerPartHitboxes(player, hullbreaker);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.GINGERBREAD_MAN) {
                Mob cookieDummy = tickDummy(player);
                GingerbreadManEntity cookie = cookieDummy instanceof GingerbreadManEntity g ? g : null;
                // The swing advances before the null check.
                ClientMorphData.advanceGingerbreadSwing(id, cookie);
                if (cookie != null) {
                    cookie.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    cookie.m_6853_(player.m_20096_());
                    updateFreeHeadYaw(player, cookie, 75.0F);
                    double cdx = player.m_20185_() - player.f_19790_, cdz = player.m_20189_() - player.f_19792_;
                    float cMoved = (float) Math.sqrt(cdx * cdx + cdz * cdz);
                    cookie.f_267362_.m_267566_(Math.min(1.0F, cMoved * 10.0F), 0.4F);
                    ClientMorphData.updateGingerbreadState(cookie, player, id);
                }
                continue;
            }
            if (ClientMorphData.getType(id) == MorphType.CARAMEL_CUBE) {
                Mob cubeDummy = ClientMorphData.getDummy(player);
                if (cubeDummy instanceof CaramelCubeEntity cube) {
                    cube.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    cube.m_6853_(player.m_20096_());
                    updateBodyYaw(player, cube);
                    ClientMorphData.updateCaramelCubeState(cube, player, id);
                }
                continue;
            }
            // Candicorn — the morphed player rides its rider, so the rider is its vehicle;
            // ridden, the steed takes the rider's yaw while it moves or charges.
            if (ClientMorphData.getType(id) == MorphType.CANDICORN) {
                Mob steedDummy = ClientMorphData.getDummy(player);
                CandicornEntity steed = steedDummy instanceof CandicornEntity c ? c : null;
                ClientMorphData.advanceCandicornStab(id, steed);
                if (steed != null) {
                    Player steedRider = player.m_20202_() instanceof Player r ? r : null;
                    steed.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                    // The ground state is taken from the rider when there is one, because the
                    // morphed player is the one being carried.
                    steed.m_6853_(steedRider != null ? steedRider.m_20096_() : player.m_20096_());
                    ((EntityPassengerAccessor) steed)
                            .acmorph$setPassengers(steedRider != null ? ImmutableList.of(steedRider)
                                    : ImmutableList.of());
                    double hdx = player.m_20185_() - player.f_19790_, hdz = player.m_20189_() - player.f_19792_;
                    float hMoved = (float) Math.sqrt(hdx * hdx + hdz * hdz);
                    // While ridden, the steed turns only when moving more than 0.02 blocks per
                    // tick horizontally or when charging. Charging takes a different rotation from
                    // the rider than plain movement does.
                    if (steedRider != null && (hMoved > 0.02F || ClientMorphData.isCandicornCharging(id))) {
                        steed.f_20886_ = steed.f_20885_;
                        steed.f_20884_ = steed.f_20883_;
                        float riddenYaw = ClientMorphData.isCandicornCharging(id) ? steedRider.m_6080_()
                                : steedRider.m_146908_();
                        steed.f_20885_ = riddenYaw;
                        steed.f_20883_ = riddenYaw;
                        steed.m_146922_(riddenYaw);
                    } else if (steedRider == null) {
                        updateFreeHeadYaw(player, steed, 75.0F);
                    } else {
                        // Ridden but idle: current values are copied into the previous ones, so
                        // the steed holds its heading.
                        steed.f_20886_ = steed.f_20885_;
                        steed.f_20884_ = steed.f_20883_;
                    }
                    if (steedRider != null) {
                        // The morphed player's body is kept on the steed's body. The rider's body
                        // is then placed relative to it for both the current and previous tick.
                        player.f_20883_ = steed.f_20883_;
                        player.f_20884_ = steed.f_20884_;
                        steedRider.f_20883_ = seatedRiderBodyYaw(steedRider.m_6080_(), steed.f_20883_);
                        steedRider.f_20884_ = seatedRiderBodyYaw(steedRider.f_20886_, steed.f_20884_);
                    }
                    steed.f_267362_.m_267566_(Math.min(1.0F, hMoved * 4.0F), 0.4F);
                    ClientMorphData.updateCandicornState(steed, player, steedRider, id);
                }
                continue;
            }
            // Every morph without its own branch above reaches this point. Only Forsaken goes past
            // it.
            if (ClientMorphData.getType(id) != MorphType.FORSAKEN) {
                // Other base morphs (the Underzealot): while burrowed the dummy holds at the
                // burrow anchor; otherwise it follows the player.
                Mob baseDummy = tickDummy(player);
                UnderzealotEntity uz = baseDummy instanceof UnderzealotEntity u ? u : null;
                ClientMorphData.advanceUnderzealotAttack(id, uz);
                // The burrow transition advances whether or not there is a dummy.
                ClientMorphData.tickBurrowTransition(id);
                if (baseDummy != null) {
                    // A non-null anchor means burrowed. The dummy then stays at the anchor, marked
                    // on ground, with no walk-speed update.
                    Vec3 anchor = ClientMorphData.updateBurrowAnchor(id, player.m_20182_());
                    if (anchor != null) {
                        baseDummy.m_6034_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
                        baseDummy.m_6853_(true);
                        // Tunnel particles are spawned only for the local player, and only when it
                        // moved more than the 1.0E-5 squared threshold.
                        if (player == mc.f_91074_) {
                            double mdx = player.m_20185_() - player.f_19790_, mdy = player.m_20186_() - player.f_19791_, mdz = player.m_20189_() - player.f_19792_;
                            if (mdx * mdx + mdy * mdy + mdz * mdz > 1.0E-5) spawnTunnelParticles(level, player);
                        }
                    } else {
                        baseDummy.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                        baseDummy.m_6853_(player.m_20096_());
                        updateFreeHeadYaw(player, baseDummy, 75.0F);
                        double bdx = player.m_20185_() - player.f_19790_, bdz = player.m_20189_() - player.f_19792_;
                        float bMoved = (float) Math.sqrt(bdx * bdx + bdz * bdz);
                        baseDummy.f_267362_.m_267566_(Math.min(1.0F, bMoved * 4.0F), 0.4F);
                    }
                    float buriedProgress = ClientMorphData.updateBurrow(baseDummy, id);
                    // Particles show only while the burrow progress is strictly between 0 and 20.
                    // They are not shown when fully up or fully down.
                    if (buriedProgress > 0.0F && buriedProgress < 20.0F) spawnBurrowParticles(level, baseDummy);
                    ClientMorphData.updateRitualPose(baseDummy, id);
                    int ritualPose = ClientMorphData.getRitualPose(id);
                    // Poses 1 and 3 pin the held victim. Pose 2 spawns prayer magic. Other values
                    // do nothing here.
                    if (ritualPose == 1 || ritualPose == 3) pinHeldVictim(level, player, id);
                    else if (ritualPose == 2) spawnPrayerMagic(level, player, baseDummy, id);
                }
                continue;
            }
            // Forsaken.
            if (player != mc.f_91074_) {
                // Other players' crouch follows the replicated charging flag. The local player's
                // crouch was already advanced from its own charge above.
                advanceLeapCrouch(id, ClientMorphData.isLeapCharging(id));
            }

            ForsakenEntity dummy = ClientMorphData.peekForsaken(id);
            // The ability and the grab pin run before the null check, so a grabbed mob stays
            // pinned even when there is no Forsaken dummy.
            ClientMorphData.advanceAbility(id, dummy);
            // Keep a grabbed mob pinned each tick.
            pinGrabbedMob(level, player, id);
            if (dummy == null) continue;
            ClientMorphData.updateRaisedArms(dummy);
            dummy.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
            dummy.m_6853_(player.m_20096_());
            updateForsakenBodyYaw(player, dummy, id);
            double dx = player.m_20185_() - player.f_19790_, dy = player.m_20186_() - player.f_19791_, dz = player.m_20189_() - player.f_19792_;
            float moved = (float) Math.sqrt(dx * dx + dz * dz);
            dummy.f_267362_.m_267566_(Math.min(1.0F, moved * 4.0F), 0.4F);
            ClientMorphData.advanceRunAnimation(dummy, player.m_20142_());
            // The leap pose needs more than one airborne tick in a row, and no carried pickup.
            boolean airborneNow = !player.m_20096_();
            int airborneStreak;
            if (airborneNow) {
                // The first airborne tick counts as 1, which does not pass the check below. A
                // single bob therefore never shows the leap pose.
                airborneStreak = FORSAKEN_AIRBORNE_TICKS.getOrDefault(id, 0) + 1;
                FORSAKEN_AIRBORNE_TICKS.put(id, airborneStreak);
            } else {
                // Landing removes the entry, so the streak always restarts from zero.
                FORSAKEN_AIRBORNE_TICKS.remove(id);
                airborneStreak = 0;
            }
            boolean leapAirborne = airborneStreak > 1
                    && ClientMorphData.getPickupState(id) == null;
            ClientMorphData.updateLeapPose(dummy, leapAirborne, dx, dy, dz);
            float darkness = ClientMorphData.updateDarkness(player, dummy);
            if (darkness > 0.0F) spawnDarknessParticles(level, dummy);
            if (ClientMorphData.isGroundSmashDebrisTick(id)) spawnSmashDebris(level, player, dummy);
            if (ClientMorphData.isSonicWaveTick(id))
                spawnSonarWave(level, player, dummy, ClientMorphData.isSonicBlast(id));

            try {
                // Catching everything here means an error in the leg solver cannot abort the rest
                // of the loop or the level-wide updates after it.
                dummy.legSolver.update(dummy, dummy.f_20883_, 1.0F);
            } catch (Throwable t) {
                // a failing leg solver leaves the pose unaffected
            }

            // Drool: one tick in six, skipped in the player's own first-person view.
            boolean ownFirstPerson = (player == mc.f_91074_) && mc.f_91066_.m_92176_().m_90612_();
            if (!ownFirstPerson && level.f_46441_.m_188503_(6) == 0) spawnDrool(level, player, dummy);
        }
        // These run once per tick after all players are done, whether or not any player is
        // morphed.
        updateMorphDrool(level);
        updateSacrificeClouds(level);
        sweepLicowitchPossessionAnchors(level);
        updateMorphClouds(level);
        sweepCorrodentDigEffects(mc);
        sweepGumWormDigEffects(mc);
    }
}
