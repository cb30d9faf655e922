/*
 * Each test drives a Host by text commands: players join, take forms with /acmorph, use or grab
 * targets, spawn mobs and let ticks pass. It then checks the server's morph, ritual, skin and
 * possession state against what the client mirrors in ClientMorphData and ClientPossession,
 * usually one tick later. The world helper builds the shared two-player setup, where the second
 * player reconnects already wearing a form. Most tests rest on tick counts: a ritual needs
 * worshippers and about 220 ticks, a carried sacrifice 400 ticks plus a 300-tick countdown, and
 * possession can only start at game time 1200.
 */
package com.talmetix.acmorph.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexmodguy.alexscaves.server.entity.living.WatcherEntity;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.client.ClientMorphData;
import com.talmetix.acmorph.client.ClientPossession;
import com.talmetix.acmorph.server.MorphAltSkin;
import com.talmetix.acmorph.server.MorphManager;
import com.talmetix.acmorph.server.MorphProgression;
import com.talmetix.acmorph.server.MorphRitual;
import com.talmetix.acmorph.server.WatcherPossession;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;

/** J05, J06, J09, J10: the Underzealot ritual, the NPC sacrifice, alternate skins, Watcher possession. */
class RitualsAndPossessionTest {

    /**
     * A new world where {@code other} wears {@code form} and {@code client}'s client is the one:
     * {@code other} takes the form as an operator and leaves, then both join ({@code other} from
     * the data saved when it left, no longer an operator).
     */
    private static Host world(String client, String clientOptions, String other, String form) {
        // The other player joins as an operator so the /acmorph chat command is accepted, then
        // leaves with the form on it. It rejoins after the client player, so its form reaches a
        // client that is already connected, and the last tick lets that update arrive.
        Host host = new Host().start();
        host.run("join " + other + " op");
        host.run("chat /acmorph " + form);
        host.run("leave " + other);
        // strip drops the trailing space when clientOptions is empty, so "join Hob " is sent as
        // "join Hob".
        host.run(("join " + client + " " + clientOptions).strip());
        host.run("join " + other);
        host.run("tick");
        return host;
    }

    // ---- J05 the Underzealot ritual -------------------------------------------------------

    @Test
    void theRitualTurnsAHeldVesperIntoAForsaken() {
        // Abe is an operator so he can take the underzealot form himself. Bea already wears the
        // vesper form that the ritual works on.
        Host host = world("Abe", "op", "Bea", "vesper");
        host.run("chat /acmorph underzealot");
        // Abe grabs Bea, and the tick that follows lets the grab take hold before the check.
        host.run("use Bea");
        host.run("tick");
        ServerPlayer bea = host.player("Bea");
        assertSame(host.player("Abe"), bea.m_20202_(), "the victim is held");
        // The three underzealots stand a few blocks around the spot and serve as worshippers.
        // Without them the chant waits, as the next test shows, and 220 ticks is enough for the
        // finale.
        host.run("spawn alexscaves:underzealot 3 64 0.5");
        host.run("spawn alexscaves:underzealot -2 64 0.5");
        host.run("spawn alexscaves:underzealot 0.5 64 -2");
        host.run("tick 220");
        assertEquals(MorphType.FORSAKEN, MorphManager.getType(bea));
        // The client-side lookup is keyed by Bea's UUID, so it shows what Abe's client received.
        assertEquals(MorphType.FORSAKEN, ClientMorphData.getType(bea.m_20148_()), "Abe's client sees it");
        assertTrue(MorphProgression.hasEarned(bea, MorphType.FORSAKEN));
        assertNull(bea.m_20202_(), "the victim is let down");
    }

    @Test
    void withoutWorshippersTheChantWaitsAndTheVictimCanBeLetGo() {
        // No worshippers are spawned, so 400 ticks pass with the form unchanged and the victim
        // still held.
        Host host = world("Cal", "op", "Dee", "vesper");
        host.run("chat /acmorph underzealot");
        host.run("use Dee");
        host.run("tick 400");
        ServerPlayer dee = host.player("Dee");
        assertEquals(MorphType.VESPER, MorphManager.getType(dee));
        assertSame(host.player("Cal"), dee.m_20202_());
        // A second use, with nothing targeted, is what releases the victim.
        host.run("use item");
        host.run("tick");
        assertNull(dee.m_20202_(), "a second grab lets the victim go");
    }

    @Test
    void theRitualTurnsAHeldGloomothMobIntoAWatcher() {
        // Only one player joins here, so the ritual's victim is a spawned mob and not a player.
        Host host = new Host().start();
        host.run("join Eda op");
        host.run("chat /acmorph underzealot");
        // The "as moth" label lets host.target and host.clientEntity find the mob later.
        host.run("spawn alexscaves:gloomoth 0.5 64 2.5 as moth");
        host.run("tick");
        host.run("use moth");
        host.run("tick");
        Entity moth = host.target("moth");
        assertTrue(MorphRitual.isHeldVictim(moth.m_19879_()), "the mob is seized");
        // The mob was spawned at y 64, so the client should see it 1.35 blocks higher, at 65.35,
        // while it is held.
        assertEquals(64.0 + 1.35, host.clientEntity("moth").m_20186_(), 0.01, "and held overhead, as the client sees it");
        host.run("spawn alexscaves:underzealot 3 64 0.5");
        host.run("spawn alexscaves:underzealot -2 64 0.5");
        host.run("spawn alexscaves:underzealot 0.5 64 -2");
        host.run("tick 220");
        assertTrue(moth.m_213877_());
        assertTrue(host.level().allEntities().stream().anyMatch(e -> e instanceof WatcherEntity && !e.m_213877_()),
                "the finale makes a Watcher of it");
    }

    @Test
    void aHeldVictimIsLetGoWhenTheUnderzealotTakesAnotherForm() {
        // Ivo seizes a spawned vesper and then switches to another form while still holding it.
        Host host = new Host().start();
        host.run("join Ivo op");
        host.run("chat /acmorph underzealot");
        host.run("spawn alexscaves:vesper 0.5 64 2.5 as bat");
        host.run("tick");
        host.run("use bat");
        host.run("tick");
        Entity bat = host.target("bat");
        assertTrue(MorphRitual.isHeldVictim(bat.m_19879_()), "the mob is seized");
        host.run("chat /acmorph tremorsaurus");
        // The 40 ticks give the released mob time to fall back to the floor height it spawned at.
        host.run("tick 40");
        assertFalse(MorphRitual.isHeldVictim(bat.m_19879_()), "let go");
        assertEquals(64.0, bat.m_20186_(), 0.01, "it falls back to the floor");
    }

    // ---- J06 the NPC sacrifice ------------------------------------------------------------

    @Test
    void aWildUnderzealotCarriesAGloomothOffAndItsSacrificeMakesAWatcher() {
        // Fay joins as a gloomoth, Eve takes the underzealot form, and a wild underzealot spawned
        // 1.5 blocks away carries Fay off within 20 ticks.
        Host host = world("Eve", "op", "Fay", "gloomoth");
        host.run("chat /acmorph underzealot");
        host.run("spawn alexscaves:underzealot 0.5 64 1.5 as carrier");
        host.run("tick 20");
        ServerPlayer fay = host.player("Fay");
        assertSame(host.target("carrier"), fay.m_20202_(), "carried off");
        // Eve prays over the carried victim (400 ticks); the countdown then runs (300 ticks).
        host.run("tick 400");
        // After 400 ticks only the prayer is done. The 320 ticks that follow cover the 300-tick
        // countdown with 20 to spare.
        assertEquals(MorphType.GLOOMOTH, MorphManager.getType(fay));
        host.run("tick 320");
        assertEquals(MorphType.WATCHER, MorphManager.getType(fay));
        assertEquals(MorphType.WATCHER, ClientMorphData.getType(fay.m_20148_()));
        assertNull(fay.m_20202_());
    }

    @Test
    void aCarriedGloomothIsNotToldHowToGetOffAndOnlyLooksUpAndDown() {
        // Hal is the only player, so the client being checked is Hal's own.
        Host host = new Host().start();
        host.run("join Hal op");
        host.run("chat /acmorph gloomoth");
        host.run("spawn alexscaves:underzealot 0.5 64 1.5 as carrier");
        host.run("tick 20");
        assertEquals(host.target("carrier").m_19879_(), host.clientPlayer().m_20202_().m_19879_(), "carried off");
        // The rendered frame's text is searched for the dismount hint's key.
        assertFalse(host.run("frame").contains("mount.onboard"), "no hint to get off");
        float yaw = host.clientPlayer().m_146908_();
        float pitch = host.clientPlayer().m_146909_();
        // The turn has a sideways part of 100 and a vertical part of 50. Only the vertical part
        // has an effect, raising pitch by 7.5.
        host.run("turn 100 50");
        assertEquals(yaw, host.clientPlayer().m_146908_(), "the mouse does not turn it");
        assertEquals(pitch + 7.5F, host.clientPlayer().m_146909_(), 0.01F, "but it looks down");
    }

    @Test
    void aGloomothInCreativeIsNotCarriedOff() {
        Host host = new Host().start();
        // Gil joins in creative mode, and the wild underzealot must leave a creative player alone.
        host.run("join Gil creative");
        host.run("chat /acmorph gloomoth");
        host.run("spawn alexscaves:underzealot 0.5 64 1.5");
        host.run("tick 20");
        assertNull(host.player("Gil").m_20202_());
    }

    // ---- J09 alternate skins --------------------------------------------------------------

    @Test
    void aFedAtlatitanTakesTheSkinOfTheItemUsedOnItUntilTheSameItemComesAgain() {
        // Hob joins with no options and Ida wears the atlatitan form. The serene salad feeds her
        // first, since an unfed atlatitan refuses items, as the next test shows.
        Host host = world("Hob", "", "Ida", "atlatitan");
        ServerPlayer ida = host.player("Ida");
        host.run("give Hob alexscaves:serene_salad");
        host.run("use Ida");
        // Two curiosities are given so the stack count can show that exactly one is used on the
        // first use.
        host.run("give Hob alexscaves:amber_curiosity 2");
        host.run("use Ida");
        host.run("tick");
        assertEquals(MorphAltSkin.SKIN_RETRO, MorphAltSkin.getAltSkin(ida.m_20148_()));
        assertEquals(MorphAltSkin.SKIN_RETRO, ClientMorphData.getAltSkin(ida.m_20148_()), "Hob's client sees it");
        assertEquals(1, host.player("Hob").m_21205_().m_41613_(), "one item is used");
        // Using the same item a second time switches the skin back to 0, the default.
        host.run("use Ida");
        host.run("tick");
        assertEquals(0, MorphAltSkin.getAltSkin(ida.m_20148_()));
        assertEquals(0, ClientMorphData.getAltSkin(ida.m_20148_()));
    }

    @Test
    void anUnfedAtlatitanRefusesTheItemAndItIsKept() {
        // No salad is given first, so the curiosity is refused, the skin stays 0 and the stack of
        // one is left whole.
        Host host = world("Jon", "", "Kay", "atlatitan");
        host.run("give Jon alexscaves:amber_curiosity");
        host.run("use Kay");
        assertEquals(0, MorphAltSkin.getAltSkin(host.player("Kay").m_20148_()));
        assertEquals(1, host.player("Jon").m_21205_().m_41613_());
    }

    // ---- J10 Watcher possession -----------------------------------------------------------

    @Test
    void aWatcherPossessesAPlayerWhoStrugglesFree() {
        // Lou joins without operator rights and Max wears the watcher form, so Lou's client is the
        // possessed one.
        Host host = world("Lou", "", "Max", "watcher");
        // Alex's Caves lets a player be possessed from game time 1200 on.
        host.run("tick 1200");
        ServerPlayer lou = host.player("Lou");
        assertTrue(WatcherPossession.isPossessedByMorph(lou.m_20148_()));
        assertTrue(ClientPossession.isPossessed(), "Lou's client shows it");
        assertSame(host.clientEntity("Max"), host.client().m_91288_(), "Lou sees through Max's eyes");
        // The client's renderer must be running the watcher's post-processing shader while
        // possessed.
        assertEquals("acmorph:shaders/post/watcher_perspective.json", host.client().f_91063_.m_109149_().m_110022_());
        // Holding forward for 80 ticks counts as struggling and frees Lou well inside the usual
        // hold.
        host.run("key key.forward down");
        host.run("tick 80");
        host.run("key key.forward up");
        // Without struggling the hold lasts some 160 ticks.
        assertFalse(WatcherPossession.isPossessedByMorph(lou.m_20148_()), "struggled free");
        // One more tick lets the release reach the client before the client-side checks.
        host.run("tick");
        assertFalse(ClientPossession.isPossessed());
        assertSame(host.clientPlayer(), host.client().m_91288_());
        assertNull(host.client().f_91063_.m_109149_(), "the watcher's view is gone");
    }

    @Test
    void aWatcherPossessesNoOneBeforeTheCooldownNorAMorphedPlayer() {
        // At 1150 ticks the 1200 cooldown has not run out. The 100 ticks after Ned morphs take the
        // game past 1200, yet a player wearing a form is still not possessed.
        Host host = world("Ned", "op", "Ola", "watcher");
        host.run("tick 1150");
        assertFalse(WatcherPossession.isPossessedByMorph(host.player("Ned").m_20148_()), "too soon");
        host.run("chat /acmorph deep_one");
        host.run("tick 100");
        assertFalse(WatcherPossession.isPossessedByMorph(host.player("Ned").m_20148_()), "a form is not possessed");
    }

    @Test
    void aWatcherThatTakesAnotherFormLetsItsVictimGo() {
        // Quin joins three blocks away with no form, making Quin the possession target once the
        // cooldown has passed.
        Host host = new Host().start();
        host.run("join Pia op");
        host.run("chat /acmorph watcher");
        host.run("join Quin at 3 64 3");
        host.run("tick 1200");
        UUID quin = host.player("Quin").m_20148_();
        assertTrue(WatcherPossession.isPossessedByMorph(quin));
        // Pia's change of form has to end the possession within a single tick.
        host.run("chat /acmorph tremorsaurus");
        host.run("tick");
        assertFalse(WatcherPossession.isPossessedByMorph(quin), "the possession ends with the form");
    }
}
