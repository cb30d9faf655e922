/*
 * Checks each Forlorn Hollows and Magnetic Caves form by driving a fresh Host with command lines
 * and reading the results on both sides. Server targets and players come from host.target and
 * host.player, the client's copies from clientEntity, clientPlayer and ClientMorphData, and
 * ability state from the server ability classes. Most tests start from morphed, which joins an
 * operator, runs the setup lines, takes the form and ticks once. Mobs come from spawn under labels
 * that later lines can name; the default is a deep one, and the damage checks subtract from its 30
 * health. press taps a morph key for one tick, takeOff double-taps jump and then holds it, and the
 * ticks between lines set the timing each check depends on.
 */
package com.talmetix.acmorph.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talmetix.acmorph.client.ClientMorphData;
import com.talmetix.acmorph.entity.MorphMagneticWeaponEntity;
import com.talmetix.acmorph.entity.MorphMagnetronPartEntity;
import com.talmetix.acmorph.entity.MorphTailEntity;
import com.talmetix.acmorph.server.BoundroidAbilities;
import com.talmetix.acmorph.server.CorrodentAbilities;
import com.talmetix.acmorph.server.MagnetronAbilities;
import com.talmetix.acmorph.server.MorphBurrow;
import com.talmetix.acmorph.server.NotorAbilities;
import com.talmetix.acmorph.server.VesperAbilities;
import com.talmetix.acmorph.server.WatcherAbilities;

import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.github.alexmodguy.alexscaves.server.entity.living.BoundroidEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.MagnetronEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.Test;

/**
 * The Forlorn Hollows and Magnetic Caves forms (J11-J20) as the program runs them: the form taken
 * with /acmorph, each ability through its key mapping, the attack or the use input, against mobs
 * spawned in front of the player (it faces +z).
 */
class ForlornAndMagneticFormsTest {

    // ---- J11 Forsaken ------------------------------------------------------------------------

    @Test
    void forsakenAbilitiesLandOnMobs() {
        // The player faces +z, and each spawn puts a fresh deep one 3.5 blocks ahead, so damage
        // from one ability never mixes with another's.
        Host host = morphed("Fenn", "forsaken");
        spawn(host, "a", "0.5 64 4");
        press(host, "bite");
        host.run("tick 15");
        // Thirty minus the bite's 10 leaves 20.
        assertEquals(20.0F, health(host, "a"), "the bite takes 10");
        // Read from the client's copy of the same mob, so the damage must also have reached the
        // client.
        assertEquals(20.0F, ((LivingEntity) host.clientEntity("a")).m_21223_(), "the client sees it");
        spawn(host, "b", "0.5 64 4");
        host.run("attack b");
        host.run("tick 35");
        // Thirty minus the slash's 8 leaves 22. The slash starts from attack rather than a key,
        // and 35 ticks let it finish.
        assertEquals(22.0F, health(host, "b"), "the slash takes 8");
        spawn(host, "c", "0.5 64 4");
        press(host, "ground_smash");
        host.run("tick 30");
        assertTrue(health(host, "c") < 30.0F, "the ground smash lands");
        spawn(host, "d", "0.5 64 4");
        host.run("use d");
        host.run("tick 50");
        assertTrue(health(host, "d") < 30.0F, "the grab bites what it holds");
        // Spawned at z -10, behind the player, so the blast must reach backwards.
        spawn(host, "e", "0.5 64 -10");
        press(host, "sonic_blast");
        host.run("tick 45");
        assertTrue(health(host, "e") < 30.0F, "the sonic blast reaches behind");
        spawn(host, "f", "0.5 64 20");
        // The use on f, 19.5 blocks ahead, comes before the screech. f must end both hurt and
        // pushed past z 20.
        host.run("use f");
        press(host, "sonic_screech");
        host.run("tick 35");
        assertTrue(health(host, "f") < 30.0F && host.target("f").m_20189_() > 20.0, "the screech hits far ahead and pushes");

        // The leap key is held 20 ticks to charge and then released. Four ticks later the player
        // must be above y 66 and past z 3.
        host.run("key key.acmorph.leap down");
        host.run("tick 20");
        host.run("key key.acmorph.leap up");
        host.run("tick 4");
        Player fenn = host.player("Fenn");
        assertTrue(fenn.m_20186_() > 66.0 && fenn.m_20189_() > 3.0, "the charged leap goes up and ahead");
    }

    @Test
    void aForsakenDroolsAtItsMouth() {
        // The forsaken form is taken by the second player, 4.5 blocks along z, and seen by the
        // first.
        Host host = new Host().start();
        host.run("join Ada");
        host.run("join Fen op at 0.5 64 4.5");
        host.run("as Fen chat /acmorph forsaken");
        host.run("tick 15");
        // One frame is drawn, then 60 ticks pass before the frame whose particle lines are read.
        host.run("frame");
        host.run("tick 60");
        List<String> spit = host.run("frame").lines().filter(line -> line.contains("particle alexscaves:forsaken_spit at ")).toList();
        assertFalse(spit.isEmpty(), "another player's client sees the Forsaken drool");
        // After trim and a split on spaces, a line "particle alexscaves:forsaken_spit at x y z"
        // has z at index 5. The form stands at z 4.5, so z above 5.5 puts each drop at least a
        // block ahead of it.
        assertTrue(spit.stream().allMatch(line -> Double.parseDouble(line.trim().split(" ")[5]) > 5.5), "at its mouth, ahead of it: " + spit);
    }

    @Test
    void forsakenBiteWaitsOutItsCooldown() {
        Host host = morphed("Fael", "forsaken");
        spawn(host, "a", "0.5 64 4");
        press(host, "bite");
        // Twenty ticks after the first bite, well inside the 60-tick cooldown.
        host.run("tick 20");
        spawn(host, "b", "0.5 64 4");
        press(host, "bite");
        host.run("tick 15");
        assertEquals(30.0F, health(host, "b"), "a bite within 60 ticks of the last is refused");
        // The third press comes about 1 + 20 + 1 + 15 + 30 = 67 ticks after the first, past the
        // 60-tick cooldown, so b drops from 30 to 20.
        host.run("tick 30");
        press(host, "bite");
        host.run("tick 15");
        assertEquals(20.0F, health(host, "b"), "after the cooldown it bites again");
    }

    // ---- J12 Underzealot ---------------------------------------------------------------------

    @Test
    void underzealotAttacksPutsOutALightAndBurrows() {
        Host host = new Host().start();
        host.run("join Uma op");
        host.run("give Uma alexscaves:bioluminescent_torch");
        // The torch is placed using the block at 2 63 0, and the check below finds it on top, at 2
        // 64 0.
        host.run("use block 2 63 0");
        host.run("chat /acmorph underzealot");
        // The morph's smoke cloud anchor is on the crosshair until it clears.
        host.run("tick 70");
        // The foe stands 1.5 blocks ahead. Its drop from 30 to 26 shows 4 damage.
        spawn(host, "foe", "0.5 64 2");
        host.run("attack foe");
        host.run("tick 20");
        assertEquals(26.0F, health(host, "foe"));
        assertEquals("alexscaves:bioluminescent_torch", block(host, 2, 64, 0));
        // Attacking the torch block breaks it. Twelve ticks pass before the check for air.
        host.run("attack block 2 64 0");
        host.run("tick 12");
        assertEquals("minecraft:air", block(host, 2, 64, 0), "the light is broken");

        UUID uma = host.player("Uma").m_20148_();
        press(host, "burrow");
        host.run("tick 20");
        // Checked on both sides: the server's MorphBurrow state and the client's ClientMorphData
        // copy.
        assertTrue(MorphBurrow.isBuried(uma) && ClientMorphData.isBurrowed(uma));
        assertTrue(host.player("Uma").f_19794_ && host.clientPlayer().f_19794_, "buried, it passes through blocks");
        // The second press surfaces the form. Five ticks are enough for both sides to clear.
        press(host, "burrow");
        host.run("tick 5");
        assertFalse(MorphBurrow.isBuried(uma) || ClientMorphData.isBurrowed(uma));
        assertFalse(host.player("Uma").f_19794_);
    }

    @Test
    void underzealotCannotBurrowAgainStraightAfterSurfacing() {
        // Burrow at the first press and surface about 21 ticks later. The third press comes about
        // 42 ticks after the first, well inside the 600-tick cooldown.
        Host host = morphed("Ulf", "underzealot");
        press(host, "burrow");
        host.run("tick 20");
        press(host, "burrow");
        host.run("tick 20");
        press(host, "burrow");
        host.run("tick 5");
        assertFalse(MorphBurrow.isBuried(host.player("Ulf").m_20148_()), "the 600-tick burrow cooldown holds");
    }

    @Test
    void aBuriedUnderzealotThatTakesAnotherFormFallsIntoAPit() {
        Host host = morphed("Uli", "underzealot");
        press(host, "burrow");
        host.run("tick 20");
        assertTrue(MorphBurrow.isBuried(host.player("Uli").m_20148_()));
        host.run("chat /acmorph tremorsaurus");
        host.run("tick 2");
        // The 7x7 floor at y 63 is removed only after the form changes. The fall then shows the
        // player is no longer held buried.
        host.run("fill -3 63 -3 3 63 3 minecraft:air");
        host.run("tick 30");
        assertTrue(host.player("Uli").m_20186_() < 63.0, "unburied, it falls where the floor was");
    }

    // ---- J13 Watcher -------------------------------------------------------------------------

    @Test
    void watcherLashTurnsItToShadeWhichFlies() {
        Host host = morphed("Wes", "watcher");
        // The foe stands 1.5 blocks ahead. The attack takes it from 30 to 26.
        spawn(host, "a", "0.5 64 2");
        host.run("attack a");
        host.run("tick 20");
        assertEquals(26.0F, health(host, "a"));
        spawn(host, "b", "0.5 64 2");
        press(host, "watcher_lash");
        host.run("tick 10");
        ServerPlayer wes = host.player("Wes");
        assertTrue(health(host, "b") < 30.0F, "the lash lands");
        assertTrue(WatcherAbilities.isShade(wes.m_20148_()));
        // Flight is checked on both the server player's and the client player's ability objects.
        assertTrue(wes.m_150110_().f_35935_ && host.clientPlayer().m_150110_().f_35935_, "shade flies, on both sides");
        // Jump is held for five ticks and must lift the player above y 65.
        host.run("key key.jump down");
        host.run("tick 5");
        host.run("key key.jump up");
        assertTrue(wes.m_20186_() > 65.0, "jump rises");
        press(host, "watcher_lash");
        host.run("tick 20");
        assertFalse(WatcherAbilities.isShade(wes.m_20148_()));
        // The second lash leaves shade, and flight must then be off on both sides.
        assertFalse(wes.m_150110_().f_35935_ || host.clientPlayer().m_150110_().f_35935_, "leaving shade ends the flight");
    }

    @Test
    void watcherLashWaitsOutItsCooldownAfterShade() {
        Host host = morphed("Wyn", "watcher");
        spawn(host, "a", "0.5 64 2");
        press(host, "watcher_lash");
        host.run("tick 10");
        // Lash one enters shade and this lash, ten ticks later, ends it. The third press comes
        // about 32 ticks after the first, inside the 600-tick cooldown, so there is no shade and b
        // stays at 30.
        press(host, "watcher_lash");
        host.run("tick 20");
        spawn(host, "b", "0.5 64 2");
        press(host, "watcher_lash");
        host.run("tick 10");
        assertFalse(WatcherAbilities.isShade(host.player("Wyn").m_20148_()), "no second shade within 600 ticks");
        assertEquals(30.0F, health(host, "b"), "nor a second lash");
    }

    @Test
    void aWatcherInShadeThatTakesAnotherFormNoLongerFlies() {
        Host host = morphed("Wil", "watcher");
        spawn(host, "a", "0.5 64 2");
        press(host, "watcher_lash");
        host.run("tick 10");
        assertTrue(host.player("Wil").m_150110_().f_35935_, "shade flies");
        host.run("chat /acmorph tremorsaurus");
        host.run("tick");
        // Checked after one tick, on the server and client players alike.
        assertFalse(host.player("Wil").m_150110_().f_35936_ || host.clientPlayer().m_150110_().f_35936_,
                "the new form may not fly");
    }

    // ---- J14 Corrodent -----------------------------------------------------------------------

    @Test
    void corrodentBitesDigsAndFeelsBlowsOnItsTail() {
        // A 17x7x17 block of stone from y 56 to 62 under the player gives the dig room.
        Host host = morphed("Cole", "corrodent", "fill -8 56 -8 8 62 8 minecraft:stone");
        spawn(host, "foe", "0.5 64 2");
        host.run("attack foe");
        host.run("tick 20");
        // Thirty minus 25.5 is 4.5, which the message calls 1.5 times the attack damage, so the
        // base attack damage is 3.
        assertEquals(25.5F, health(host, "foe"), "1.5 times the attack damage");

        UUID cole = host.player("Cole").m_20148_();
        press(host, "corrodent_dig");
        host.run("tick 20");
        assertTrue(CorrodentAbilities.isDigging(cole) && ClientMorphData.isCorrodentDigging(cole));
        assertTrue(host.player("Cole").m_20186_() < 64.0, "it plunges into the ground");
        host.run("chat /acmorph tremorsaurus");
        host.run("tick");
        assertFalse(CorrodentAbilities.isDigging(cole) || host.player("Cole").f_19794_, "another form stops the dig");
        // Within 1e-6 of y 64: back on the surface exactly.
        assertEquals(64.0, host.player("Cole").m_20186_(), 1.0E-6, "and is set on the floor");
        host.run("chat /acmorph corrodent");
        // Retaking the form and waiting 320 ticks lets a new dig start. Its second press ends the
        // dig 20 ticks later.
        host.run("tick 320");
        press(host, "corrodent_dig");
        host.run("tick 20");
        press(host, "corrodent_dig");
        host.run("tick 30");
        assertFalse(CorrodentAbilities.isDigging(cole) || ClientMorphData.isCorrodentDigging(cole));
        assertEquals(64.0, host.player("Cole").m_20186_(), 1.0E-6, "back on the floor");

        host.run("join Cato op at 0.5 64 -2.5");
        // Takes the first MorphTailEntity within 3 blocks of the player's box. The check assumes
        // it is the only tail there.
        MorphTailEntity tail = host.level().m_45976_(MorphTailEntity.class, host.player("Cole").m_20191_().m_82400_(3.0)).get(0);
        // "#" followed by a number names an entity. The new player, three blocks behind, hits the
        // tail.
        host.run("as Cato attack #" + tail.m_19879_());
        host.run("tick");
        // Twenty minus 18.75 is 1.25: a quarter of the blow plus one point, checked within 1e-4.
        assertEquals(18.75F, host.player("Cole").m_21223_(), 1.0E-4F, "a quarter of the blow plus one point");
    }

    @Test
    void corrodentAfraidOfBrightLightBacksAwayAndCannotBite() {
        Host host = morphed("Cyd", "corrodent");
        spawn(host, "foe", "0.5 64 2");
        // A bioluminescent torch two blocks along x. Two ticks are enough for the fear to set in.
        host.run("fill 2 64 0 2 64 0 alexscaves:bioluminescent_torch");
        host.run("tick 2");
        ServerPlayer cyd = host.player("Cyd");
        assertTrue(CorrodentAbilities.isAfraid(cyd) && ClientMorphData.isCorrodentAfraid(cyd.m_20148_()));
        host.run("attack foe");
        host.run("tick 10");
        assertEquals(30.0F, health(host, "foe"), "no bite while afraid");
        // Backing away from the light at x 2 pushes the player's x below 0.
        assertTrue(cyd.m_20185_() < 0.0, "it backs away from the light");
    }

    @Test
    void aCorrodentThatDiedBurrowedRespawnsOnTheGround() {
        // Stone from y 0 to 62 lets the dig go deep.
        Host host = morphed("Cox", "corrodent", "fill -8 0 -8 8 62 8 minecraft:stone");
        press(host, "corrodent_dig");
        host.run("tick 20");
        assertTrue(CorrodentAbilities.isDigging(host.player("Cox").m_20148_()));
        // Four strikes, eleven ticks apart, must kill the digging player.
        for (int bolt = 0; bolt < 4; bolt++) {
            host.run("lightning at Cox");
            host.run("tick 11");
        }
        assertFalse(host.player("Cox").m_6084_());
        host.run("tick 20");
        // The player respawns after 20 ticks, and 40 more ticks settle the new body.
        host.run("respawn");
        host.run("tick 40");
        ServerPlayer cox = host.player("Cox");
        assertFalse(CorrodentAbilities.isDigging(cox.m_20148_()) || cox.f_19794_, "the new body is not digging");
        assertEquals(64.0, cox.m_20186_(), 1.0E-6, "it stands on the floor");
    }

    // ---- J15 Gloomoth ------------------------------------------------------------------------

    @Test
    void gloomothFliesBeatingItsWingsAndLosesFlightWithTheForm() {
        Host host = morphed("Gil", "gloomoth");
        ServerPlayer gil = host.player("Gil");
        assertTrue(gil.m_150110_().f_35936_ && host.clientPlayer().m_150110_().f_35936_, "it may fly");
        // After takeOff and 40 ticks, the player must still be flying above y 66.
        takeOff(host);
        host.run("tick 40");
        assertTrue(gil.m_150110_().f_35935_ && host.clientPlayer().m_150110_().f_35935_);
        assertTrue(gil.m_20186_() > 66.0, "it stays up");
        // heard() lists the sounds the client has played; the gloomoth flap id must be among them.
        assertTrue(host.client().m_91106_().heard().stream()
                .anyMatch(sound -> sound.m_7904_().toString().equals("alexscaves:gloomoth_flap")), "its wings are heard");

        // Retaking the same form ends it, so flight must go.
        host.run("chat /acmorph gloomoth");
        host.run("tick");
        assertFalse(gil.m_150110_().f_35936_ || gil.m_150110_().f_35935_, "no flight without the form");
        assertFalse(host.clientPlayer().m_150110_().f_35936_);
    }

    // ---- J16 Vesper --------------------------------------------------------------------------

    @Test
    void vesperBitesHangsFromTheCeilingAndFlies() {
        // A 7x7 stone ceiling at y 67 for the form to hang from.
        Host host = morphed("Vin", "vesper", "fill -3 67 -3 3 67 3 minecraft:stone");
        spawn(host, "foe", "0.5 64 2");
        host.run("attack foe");
        host.run("tick 20");
        assertEquals(26.0F, health(host, "foe"));

        ServerPlayer vin = host.player("Vin");
        press(host, "vesper_hang");
        host.run("tick 20");
        assertTrue(VesperAbilities.isHanging(vin.m_20148_()) && ClientMorphData.isVesperHanging(vin.m_20148_()));
        // y 65.35, within 0.01: the player hangs under the ceiling.
        assertEquals(65.35, vin.m_20186_(), 0.01, "it clings under the ceiling");
        press(host, "vesper_hang");
        host.run("tick 20");
        assertFalse(VesperAbilities.isHanging(vin.m_20148_()));
        // Let go, the player is back at y 64 exactly.
        assertEquals(64.0, vin.m_20186_(), 1.0E-6, "let go, it drops");

        takeOff(host);
        host.run("tick 10");
        assertTrue(vin.m_150110_().f_35935_ && host.clientPlayer().m_150110_().f_35935_);
        assertTrue(vin.m_20186_() > 65.0);
    }

    // ---- J17 Boundroid -----------------------------------------------------------------------

    @Test
    void boundroidHeadSlamsWinchLatchesAndADazedWinchLandsNoBlow() {
        // A 13x13 stone ceiling at y 68 gives the winch something to latch onto.
        Host host = morphed("Bo", "boundroid", "fill -6 68 -6 6 68 6 minecraft:stone");
        host.run("tick 5");
        ServerPlayer bo = host.player("Bo");
        // The head object is kept for the whole test, so later checks read this same entity.
        BoundroidEntity head = BoundroidAbilities.getHead(bo);
        assertNotNull(head, "the head hangs on the chain");
        // The foe stands at the player's own position. The plain attack line that follows names no
        // target.
        spawn(host, "foe", "0.5 64 0.5");
        host.run("tick");
        host.run("attack");
        host.run("tick 5");
        // Thirty minus 24 is 6, the slam's damage.
        assertEquals(24.0F, health(host, "foe"), "the head slams");

        press(host, "boundroid_winch");
        host.run("tick 20");
        assertTrue(BoundroidAbilities.isLatched(bo.m_20148_()) && ClientMorphData.isBoundroidLatched(bo.m_20148_()));
        assertTrue(bo.m_20186_() > 66.0, "the winch clings to the ceiling");
        press(host, "boundroid_winch");
        host.run("tick 30");
        assertFalse(BoundroidAbilities.isLatched(bo.m_20148_()));

        // Once the slam has cooled down, a blow on the winch dazes it: the next slam lands no blow.
        host.run("tick 70");
        // The new player joins 3.5 blocks behind and hits the winch player itself, which is what
        // dazes it.
        host.run("join Bram op at 0.5 64 -3");
        host.run("as Bram attack Bo");
        host.run("tick");
        assertTrue(BoundroidAbilities.isDazed(bo.m_20148_()) && ClientMorphData.getBoundroidDaze(bo.m_20148_()) > 0);
        spawn(host, "other", "0.5 64 0.5");
        host.run("tick");
        host.run("attack");
        host.run("tick 5");
        // stopSlammingFor above 0 shows the slam ran, so the 30 left on other comes from the daze
        // and not from a slam that never happened.
        assertTrue(head.stopSlammingFor > 0, "the slam came down");
        assertEquals(30.0F, health(host, "other"));
    }

    @Test
    void aBoundroidHeadKeepsOnlyItsFloatGoal() {
        Host host = new Host().start();
        host.run("fill -3 54 -3 3 54 3 minecraft:stone");
        // Stone at y 54 under water from y 55 to 63 makes a 7x7x9 pool below the player, where the
        // wild boundroid spawns at y 60.
        host.run("fill -3 55 -3 3 63 3 minecraft:water");
        host.run("join Bea op at 0.5 64 0.5");
        host.run("chat /acmorph boundroid");
        host.run("tick");
        spawn(host, "wild", "1.5 60 1.5", "alexscaves:boundroid");
        host.run("tick 140");
        ServerPlayer bea = host.player("Bea");
        BoundroidEntity head = BoundroidAbilities.getHead(bea);
        // The wild boundroid's target must be the very same player object.
        assertSame(bea, ((Mob) host.target("wild")).m_5448_(), "a wild boundroid hunts her");
        assertNull(head.m_5448_(), "her head's target goals are gone");
        // The head must float more than three blocks above the player's y.
        assertTrue(head.m_20186_() > bea.m_20186_() + 3.0, "its float goal stays: it floats up at the end of its chain");
    }

    @Test
    void boundroidHeadTakingABlowHurtsTheWinchWithoutDazingIt() {
        Host host = new Host().start();
        host.run("join Ada op");
        host.run("join Bex op at 0.5 64 2.5");
        host.run("as Bex chat /acmorph boundroid");
        host.run("tick 5");
        ServerPlayer bex = host.player("Bex");
        // The first player attacks the head by its entity number.
        host.run("attack #" + BoundroidAbilities.getHead(bex).m_19879_());
        host.run("tick");
        // Any drop below max health shows the blow reached the winch.
        assertTrue(bex.m_21223_() < bex.m_21233_(), "the blow reaches the winch");
        assertFalse(BoundroidAbilities.isDazed(bex.m_20148_()), "but only a blow on the winch itself dazes");
    }

    @Test
    void theHeadsChainLoopIsLouderAndHigherWhileTheChainMoves() {
        Host host = morphed("Bix", "boundroid", "fill -6 68 -6 6 68 6 minecraft:stone");
        host.run("tick 15");
        // Volume and pitch are sampled while the chain is still, then again nine ticks into a
        // winch rise.
        float[] still = chainLoop(host);
        press(host, "boundroid_winch");
        host.run("tick 9");
        float[] moving = chainLoop(host);
        assertTrue(moving[0] > still[0] && moving[1] > still[1], "the rising winch draws the chain out");
    }

    /** The volume and pitch of the Boundroid chain loop, as print client lists it playing. */
    private static float[] chainLoop(Host host) {
        String playing = host.run("print client").lines().filter(line -> line.contains("sounds playing")).findFirst().orElseThrow();
        // Captures volume and pitch from the first boundroid_chain_loop entry in the "sounds
        // playing" line. [^;]* keeps the match within one entry, as long as entries are separated
        // by semicolons.
        Matcher loop = Pattern.compile("boundroid_chain_loop at [^;]*volume ([0-9.]+), pitch ([0-9.]+)").matcher(playing);
        assertTrue(loop.find(), "the chain loop plays");
        // Index 0 holds the volume and index 1 the pitch.
        return new float[] {Float.parseFloat(loop.group(1)), Float.parseFloat(loop.group(2))};
    }

    // ---- J18 Notor ---------------------------------------------------------------------------

    @Test
    void notorScansAMobShowsItsHologramToAnotherAndFlies() {
        Host host = morphed("Nia", "notor");
        spawn(host, "mark", "0.5 64 4");
        // A teletor four blocks along x, to be lured later.
        spawn(host, "lured", "4.5 64 0.5", "alexscaves:teletor");
        host.run("tick");
        ServerPlayer nia = host.player("Nia");
        host.run("attack mark");
        host.run("tick 5");
        // During the scan, scanTargetId returns the held mob's entity number; once the scan is
        // done it returns -1.
        assertEquals(host.target("mark").m_19879_(), NotorAbilities.scanTargetId(nia.m_20148_()), "the beam holds the mob");
        host.run("tick 100");
        assertEquals(-1, NotorAbilities.scanTargetId(nia.m_20148_()), "the scan is done");
        // The use on lured comes before the hologram key. The 105 ticks let lured take mark as its
        // target.
        host.run("use lured");
        press(host, "notor_hologram");
        host.run("tick 105");
        assertEquals(host.target("mark"), ((Mob) host.target("lured")).m_5448_(), "the hologram lures the mob onto the scanned one");

        assertTrue(nia.m_150110_().f_35936_);
        takeOff(host);
        host.run("tick 10");
        assertTrue(nia.m_150110_().f_35935_ && host.clientPlayer().m_150110_().f_35935_);
        assertTrue(nia.m_20186_() > 66.0);
    }

    @Test
    void aWildNotorShowsTheNearestPlayerItsHologramThenMarksTheScannedMob() {
        Host host = new Host().start();
        host.run("join Wes op");
        // The drone spawns 16 blocks along z and 2 up, with mark 3 blocks beside it along x.
        spawn(host, "drone", "0.5 66 16.5", "alexscaves:notor");
        spawn(host, "mark", "3.5 64 16.5");
        host.run("tick 130");
        // After 130 ticks its z is under 8.5, at least 8 blocks closer to the player.
        assertTrue(host.target("drone").m_20189_() < 8.5, "its scan done, it comes to the player");
        // The trailing space keeps a number such as #12 from matching #123.
        String mark = "alexscaves:deep_one #" + host.target("mark").m_19879_() + " ";
        // A deep one line whose number is not mark's is the hologram copy.
        assertTrue(host.run("frame").lines().anyMatch(line -> line.contains("alexscaves:deep_one #") && !line.contains(mark)),
                "the hologram: the mod's copy of the mob");
        host.run("tick 100");
        assertTrue(host.run("frame").lines().anyMatch(line -> line.contains(mark) && line.contains("glowing")), "then the mob is marked");
        host.run("tick 1200");
        assertFalse(host.run("frame").contains("glowing"), "for 1200 ticks");
    }

    // ---- J19 Magnetron -----------------------------------------------------------------------

    @Test
    void aMagnetronHoldsAWeaponBlockThatTurnsWithItsBody() {
        // A 5x5 of azure magnet blocks at y 64, with the player's own cell cleared and one weapon
        // block at 1 64 1. The block id minecraft:f_50679_ is used as written.
        Host host = morphed("Mag", "magnetron", "fill -2 64 -2 2 64 2 alexscaves:azure_magnet",
                "fill 0 64 0 0 64 0 minecraft:air", "fill 1 64 1 1 64 1 minecraft:f_50679_");
        press(host, "magnetron_form");
        host.run("tick 45");
        host.run("use block 4 63 -4");
        host.run("tick 10");
        // The first frame line that draws that block. orElseThrow fails the test if there is none.
        String weapon = host.run("frame").lines().filter(line -> line.contains("block minecraft:f_50679_ at ")).findFirst().orElseThrow();
        assertFalse(weapon.endsWith("turned 0.0 0.0 0.0"), "the weapon block in its hand turns with its body: " + weapon);
        spawn(host, "foe", "0.5 64 4");
        host.run("attack foe");
        host.run("tick 12");
        // Thirty minus 24 is 6, the base 2 plus the block's 4.
        assertEquals(24.0F, health(host, "foe"), "its blow, a punch of that fist or a slam, adds the block's 4 to the base 2");
    }

    @Test
    void aMagnetronSlamAddsBothFistsWeapons() {
        Host host = morphed("Duo", "magnetron", "fill -2 64 -2 2 64 2 alexscaves:azure_magnet", "fill 0 64 0 0 64 0 minecraft:air",
                "fill 1 64 1 1 64 1 minecraft:f_50679_", "fill -1 64 -1 -1 64 -1 minecraft:f_50679_");
        press(host, "magnetron_form");
        host.run("tick 45");
        UUID id = host.player("Duo").m_20148_();
        boolean slammed = false;
        // Each round spawns a new foe and attacks it, peeks the client dummy's pose three ticks
        // in, checks the damage nine ticks later and then waits 18 ticks. There are at most twelve
        // rounds, and the loop ends on the first slam.
        for (int blow = 0; blow < 12 && !slammed; blow++) {
            spawn(host, "foe" + blow, "0.5 64 4");
            host.run("attack foe" + blow);
            host.run("tick 3");
            slammed = ((MagnetronEntity) ClientMorphData.peekDummy(id)).getAttackPose() == MagnetronEntity.AttackPose.SLAM;
            host.run("tick 9");
            // A slam does 2 + 4 + 4 = 10, leaving 20; a punch does 2 + 4 = 6, leaving 24.
            assertEquals(slammed ? 20.0F : 24.0F, health(host, "foe" + blow),
                    "a slam adds both fists' 4 to the base 2, a punch its own fist's");
            host.run("tick 18");
        }
        assertTrue(slammed, "a slam in twelve blows");
    }

    @Test
    void magnetronFormsItsBodyAttacksIsHitThroughItsPartsAndLeavesAHeartOfIron() {
        Host host = morphed("Max", "magnetron",
                "fill -2 64 -2 2 64 2 alexscaves:azure_magnet", "fill 0 64 0 0 64 0 minecraft:air");
        spawn(host, "foe", "0.5 65 4");
        host.run("tick");
        host.run("attack foe");
        host.run("tick 20");
        assertEquals(30.0F, health(host, "foe"), "unformed, it does not attack");

        ServerPlayer max = host.player("Max");
        press(host, "magnetron_form");
        host.run("tick 45");
        assertTrue(MagnetronAbilities.isFormed(max.m_20148_()) && ClientMorphData.isMagnetronFormed(max.m_20148_()));
        // Ninety after forming, 50 of it added, so the form had 40 before.
        assertEquals(90.0F, max.m_21233_(), "the body adds 50 health");
        // The cell at 1 64 1 held a magnet and is now air.
        assertEquals("minecraft:air", block(host, 1, 64, 1), "the magnets are pulled in");
        // Parts within 6 blocks of the player; their count must equal PART_COUNT exactly.
        List<MorphMagnetronPartEntity> parts = host.level().m_45976_(MorphMagnetronPartEntity.class, max.m_20191_().m_82400_(6.0));
        assertEquals(MagnetronAbilities.PART_COUNT, parts.size());
        for (MorphMagnetronPartEntity part : parts) {
            Entity seen = host.clientEntity("#" + part.m_19879_());
            // Each part's client copy must stand within 0.01 blocks of the server part.
            assertEquals(0.0, part.m_20182_().m_82554_(seen.m_20182_()), 0.01, "the client's hitbox of part "
                    + part.getPartIndex() + " stands at the body's part " + part.m_20182_() + ": " + seen.m_20182_());
        }

        host.run("attack foe");
        host.run("tick 12");
        // Thirty minus 28 is 2, the base damage.
        assertEquals(28.0F, health(host, "foe"), "formed, it attacks: with no weapon block, the base 2");
        host.run("tick 8");

        // The first part that is not the core.
        MorphMagnetronPartEntity joint = parts.stream().filter(p -> p.getPartIndex() != MorphMagnetronPartEntity.CORE_INDEX)
                .findFirst().orElseThrow();
        host.run("join Mio op at 3.5 64 -3.5");
        host.run("as Mio attack #" + joint.m_19879_());
        host.run("tick");
        // Ninety minus 88.75 is 1.25, the same rule as the corrodent's tail.
        assertEquals(88.75F, max.m_21223_(), 1.0E-4F, "a quarter of the blow plus one point");

        // A stone floor at y -41 with air from -40 to 63 above it gives a drop of about 104
        // blocks.
        host.run("fill -2 -41 -2 2 -41 2 minecraft:stone");
        host.run("fill -2 -40 -2 2 63 2 minecraft:air");
        host.run("tick 120");
        assertFalse(max.m_6084_(), "the fall kills it");
        // The heart of iron is left on the new floor at 0 -40 0.
        assertEquals("alexscaves:heart_of_iron", block(host, 0, -40, 0));
    }

    @Test
    void aMagnetronFormedOnBedrockKeepsItsFooting() {
        Host host = new Host().start();
        // The player joins at y 81, above a 7x7 bedrock floor at y 80.
        host.run("join Bea op at 0.5 81 0.5");
        host.run("fill -3 80 -3 3 80 3 minecraft:bedrock");
        host.run("chat /acmorph magnetron");
        host.run("tick 5");
        press(host, "magnetron_form");
        host.run("tick 40");
        // Every cell of the 3x3 under the player must still be bedrock.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                assertEquals("minecraft:bedrock", block(host, x, 80, z), "bedrock resists the body's building");
            }
        }
        // The player is still at y 81 exactly.
        assertEquals(81.0, host.player("Bea").m_20186_(), 1.0E-6);
    }

    @Test
    void aMagnetronFistHoldingAnAnvilAddsSix() {
        // An anvil at 1 64 1 instead of a block.
        Host host = morphed("Avi", "magnetron", "fill -2 64 -2 2 64 2 alexscaves:azure_magnet",
                "fill 0 64 0 0 64 0 minecraft:air", "fill 1 64 1 1 64 1 minecraft:anvil");
        press(host, "magnetron_form");
        host.run("tick 45");
        spawn(host, "foe", "0.5 64 4");
        host.run("attack foe");
        host.run("tick 12");
        // Thirty minus 22 is 8, the base 2 plus the anvil's 6.
        assertEquals(22.0F, health(host, "foe"), "its blow, a punch of that fist or a slam, adds the anvil's 6 to the base 2");
    }

    // ---- J20 Teletor -------------------------------------------------------------------------

    @Test
    void teletorLiftsItsWeaponAndSendsItAtAMob() {
        // The sword is given in the setup lines, before the morph.
        Host host = morphed("Tia", "teletor", "give Tia minecraft:iron_sword");
        spawn(host, "foe", "0.5 64 5");
        host.run("tick");
        press(host, "teletor_lift");
        host.run("tick 5");
        MorphMagneticWeaponEntity weapon = weapon(host, "Tia");
        assertNotNull(weapon, "the sword rises as a magnetic weapon");
        // A lookup in the client level by the weapon's entity number must find it.
        assertNotNull(host.clientLevel().m_6815_(weapon.m_19879_()), "the client sees it");
        host.run("attack foe");
        host.run("tick 40");
        // Thirty minus 17 is 13: the owner's 3 plus 5 for the sword it holds plus the sword's own
        // 5.
        assertEquals(17.0F, health(host, "foe"), "one strike: the owner's 3 and the sword's 5 it holds, and the sword's own 5");
        // The held stack's m_41773_ reads 1 after the one hit.
        assertEquals(1, weapon.getItemStack().m_41773_(), "and its sword wears by the hit");
        press(host, "teletor_lift");
        host.run("tick");
        // The weapon helper returns null once no live weapon is left near the owner.
        assertNull(weapon(host, "Tia"), "C again puts it down");
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** A fresh world, an operator joined (after the setup lines) and morphed by command. */
    private static Host morphed(String name, String form, String... setup) {
        // The operator joins at the default spot, and the setup lines then run in the new world
        // before the morph.
        Host host = new Host().start();
        host.run("join " + name + " op");
        for (String line : setup) {
            host.run(line);
        }
        // A morph the command refuses fails the test here, before any check that would depend on
        // the form.
        assertTrue(host.run("chat /acmorph " + form).contains("Took the"));
        // One tick so the morph is in effect before the caller's first line.
        host.run("tick");
        return host;
    }

    private static void spawn(Host host, String label, String at) {
        // The default mob is a deep one; other types use the four-argument form.
        spawn(host, label, at, "alexscaves:deep_one");
    }

    private static void spawn(Host host, String label, String at, String type) {
        host.run("spawn " + type + " " + at + " as " + label);
    }

    /** One press of a morph key: down for a tick, then up. */
    private static void press(Host host, String mapping) {
        // The release is sent without a tick after it; the caller's next tick line processes it.
        host.run("key key.acmorph." + mapping + " down");
        host.run("tick");
        host.run("key key.acmorph." + mapping + " up");
    }

    /** Jump twice quickly (flight starts), then hold jump to climb. */
    private static void takeOff(Host host) {
        // Down for a tick, up for a tick, then down for ten ticks. The final release is sent
        // without a tick after it.
        host.run("key key.jump down");
        host.run("tick");
        host.run("key key.jump up");
        host.run("tick");
        host.run("key key.jump down");
        host.run("tick 10");
        host.run("key key.jump up");
    }

    private static float health(Host host, String label) {
        // The label must name a LivingEntity; any other entity fails the cast.
        return ((LivingEntity) host.target(label)).m_21223_();
    }

    private static String block(Host host, int x, int y, int z) {
        // Returns the id of the block at that position, such as "minecraft:air".
        return host.level().m_8055_(new BlockPos(x, y, z)).m_60734_().getId().toString();
    }

    private static MorphMagneticWeaponEntity weapon(Host host, String owner) {
        Entity player = host.player(owner);
        // Searches the owner's box inflated by 20 blocks.
        List<MorphMagneticWeaponEntity> found = host.level().m_45976_(MorphMagneticWeaponEntity.class, player.m_20191_().m_82400_(20.0));
        // Returns the first weapon for which m_6084_ is true, or null if there is none.
        return found.stream().filter(Entity::m_6084_).findFirst().orElse(null);
    }
}
