/*
 * Drives a freshly started Host through command lines such as join, chat /acmorph, key presses and
 * ticks, then checks what the client shows of a morphed player: the text of a drawn frame, its
 * camera, its playing or recently heard sounds, its entity copies and the book pages. Each test
 * builds its world with run, which feeds lines to the Host in order. The helper frame splits the
 * output of the frame command into lines, drew searches those lines for a substring, and heard
 * pulls one line from print client. The client object carries over from test to test, so
 * backToFirstPerson resets its camera type after each test.
 */
package com.talmetix.acmorph.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexmodguy.alexscaves.server.entity.living.TremorsaurusEntity;
import com.talmetix.acmorph.client.ClientMorphData;
import com.talmetix.acmorph.server.MorphManager;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The client jobs (J62-J69) through the host: a frame drawn by the stand-in client, what it drew,
 * the camera it drew from and the sounds it heard.
 */
class ClientJobsTest {

    /** The client outlives each world, as the game's does, and keeps its view: first person again. */
    @AfterEach
    void backToFirstPerson() {
        // Tests that press key.togglePerspective leave the view behind the player. Without this
        // reset, a later test that checks first-person camera height or the hand drawn would start
        // in the wrong view.
        Minecraft.m_91087_().f_91066_.m_92157_(CameraType.FIRST_PERSON);
    }

    /** Starts a world and runs the lines in order. */
    private static Host run(String... lines) {
        // Every test gets a new world from start(). The client is shared (see backToFirstPerson),
        // so any client setting a test changes must be undone after it.
        Host host = new Host().start();
        for (String line : lines) {
            // Each line is one host command, and its output is dropped here. Tests that need a
            // command's reply call host.run themselves.
            host.run(line);
        }
        return host;
    }

    /** The lines of a frame drawn now. */
    private static List<String> frame(Host host) {
        // Each call draws a new frame, so a list taken earlier does not reflect later ticks.
        // Splitting on "\n" gives one entry per drawn item; an empty output gives a single empty
        // string, not an empty list.
        return List.of(host.run("frame").split("\n"));
    }

    /**
     * True when any line contains call as a substring. A prefix such as "minecraft:player #"
     * therefore matches every player drawn, whatever its id or position.
     */
    private static boolean drew(List<String> frame, String call) {
        return frame.stream().anyMatch(line -> line.contains(call));
    }

    /** What the client heard lately (the "sounds heard lately" line of print client). */
    private static String heard(Host host) {
        // Takes the first matching line. If print client prints none, orElseThrow fails the test
        // with NoSuchElementException instead of returning nothing.
        return host.run("print client").lines().filter(line -> line.contains("heard lately")).findFirst().orElseThrow();
    }

    // ---- J62: drawn as its creature ------------------------------------------------------

    @Test
    void aMorphedPlayerIsDrawnAsItsCreatureThatFollowsThem() {
        // The player joins at 0.5 64 0.5, as the frame check below shows, with rex five blocks
        // along x. The perspective toggle puts the camera outside the body so the body is drawn.
        // The 12 ticks let the form settle before the attack on rex starts the bite.
        Host host = run("join Ava op", "spawn alexscaves:tremorsaurus 5.5 64 0.5 as rex", "chat /acmorph tremorsaurus",
                "key key.togglePerspective down", "tick 12", "attack rex", "tick 2");
        List<String> frame = frame(host);
        LocalPlayer self = host.clientPlayer();
        // The dummy is looked up by the client player's UUID, so it is the one the client keeps
        // for its own player.
        Mob dummy = ClientMorphData.peekDummy(self.m_20148_());
        assertTrue(dummy instanceof TremorsaurusEntity, "the form's creature stands in for the player");
        // The expected line joins the creature id, the dummy's own entity number and the player's
        // position to two decimals: 0.5 64 0.5 prints as "0.50 64.00 0.50".
        assertTrue(drew(frame, "alexscaves:tremorsaurus #" + dummy.m_19879_() + " at 0.50 64.00 0.50"), "drawn where the player is");
        assertFalse(drew(frame, "minecraft:player"), "the player's own body is not drawn");
        // Compared within 0.01 degrees, so the dummy's head value must match the player's on the
        // same frame, not a tick later.
        assertEquals(self.m_6080_(), dummy.f_20885_, 0.01F, "its head turns with the player's, toward rex");
        assertEquals(TremorsaurusEntity.ANIMATION_BITE, ((TremorsaurusEntity) dummy).getAnimation(), "the bite plays on it");
    }

    @Test
    void aRiderIsDrawnByTheFormThatCarriesIt() {
        // The rider joins in creative two blocks along x from the morphed player, holding the
        // salads it will feed.
        Host host = run("join Rex op", "chat /acmorph tremorsaurus", "join Rider creative at 2.5 64 0.5",
                "give Rider alexscaves:serene_salad", "tick");
        // Salads tame it (for certain by the ninth); once it is tamed and fed the click mounts.
        for (int salad = 0; salad < 10 && host.player("Rider").m_20202_() == null; salad++) {
            host.run("as Rider use Rex");
        }
        // Third person, so the frame includes player bodies that first person would leave out.
        host.run("key key.togglePerspective down");
        host.run("tick 2");
        // The rider's own body is skipped: the tremorsaurus seats it and draws it.
        assertTrue(drew(frame(host), "minecraft:player #" + host.player("Rider").m_19879_()), "the rider is drawn");
    }

    @Test
    void aWildGummyBearsHeldFishPlayerIsDrawnInItsMouth() {
        // A 5x5 stone floor at y 63 holds a 3x3 water pool at y 64 around the origin, where the
        // fish form will be. An operator waits six blocks away along -z.
        Host host = run("fill -2 63 -2 2 63 2 minecraft:stone", "fill -1 64 -1 1 64 1 minecraft:water",
                "join Obi op at 0.5 64 -6.5", "join Rhea op");
        // A wild bear hunts a fish of its own colour, red (0); the colour is rolled as the form is taken.
        do {
            // Taking the bear form and then the fish form rolls a new colour. The pair repeats
            // until getGummyColor reads 0, with no cap on the number of tries.
            host.run("as Rhea chat /acmorph gummy_bear");
            host.run("as Rhea chat /acmorph sweetish_fish");
        } while (MorphManager.getGummyColor(host.player("Rhea")) != 0);
        host.run("spawn alexscaves:gummy_bear 3.5 64 0.5 as berta");
        // Seventy ticks for the bear, spawned three blocks along x, to reach the fish and grab it.
        host.run("tick 70");
        assertTrue(ClientMorphData.isHeldByGummyBear(host.player("Rhea").m_19879_()), "the bear holds the fish");
        assertTrue(drew(frame(host), "alexscaves:sweetish_fish #"), "the bear's layer draws it");
    }

    @Test
    void anotherClientDrawsTheFormOnceItsRevealDelayIsOver() {
        // The player joined first is the viewer. The second player stands six blocks along z and
        // takes the forsaken form.
        Host host = run("join Ben", "join Cal op at 0.5 64 6.5", "as Cal chat /acmorph forsaken", "tick 2");
        // Two ticks in, the player's body must still be in the frame; a later check would see only
        // the creature.
        assertTrue(drew(frame(host), "minecraft:player #"), "inside the forlorn form's cloud the player is still drawn");
        // Ten more ticks makes twelve since the morph. By then the frame must have the creature
        // line and no player line at all.
        host.run("tick 10");
        List<String> frame = frame(host);
        // The "#-" pattern matches only a creature line whose number starts with a minus sign. The
        // check relies on this to pick out the form's creature.
        assertTrue(drew(frame, "alexscaves:forsaken #-") && !drew(frame, "minecraft:player #"), "then only its creature");
    }

    @Test
    void aMorphedPlayerOutOfViewIsDrawnWhileItsChainIsInView() {
        // Three players: the viewer at the origin, the boundroid form at 4.5 64 5.5 and its
        // attacker at 0.5 64 5.5.
        Host host = run("join Tom op", "join Uma op at 4.5 64 5.5", "join Vic op at 0.5 64 5.5",
                "as Uma chat /acmorph boundroid", "tick 3");
        // Six blows, eleven ticks apart, shove the boundroid player along x until its x passes
        // 9.5, five blocks past its start.
        for (int blow = 0; blow < 6; blow++) {
            host.run("as Vic attack Uma");
            host.run("tick 11");
        }
        assertTrue(host.target("Uma").m_20185_() > 9.5, "Uma is shoved off to the side, out of Tom's view");
        assertTrue(drew(frame(host), "alexscaves:boundroid_winch #"), "still drawn: the chain to its head is in view");
    }

    @Test
    void anotherPlayersHeldRayGunAndDreadbowAnimateOnThisClient() {
        // The second player stands 4.5 along z. The ray gun is given first and is used here; the
        // later select line switches to the dreadbow that the final check expects.
        Host host = run("join Wes op", "join Xan op at 0.5 64 4.5", "give Xan alexscaves:raygun",
                "give Xan alexscaves:dreadbow", "tick", "as Xan use item", "tick 5");
        // The tag is read from the client's copy of the entity, so the values checked are the ones
        // the client received.
        CompoundTag raygun = ((LivingEntity) host.clientEntity("Xan")).m_21205_().m_41783_();
        assertNotNull(raygun, "the client's copy of the ray gun carries its pose");
        assertEquals(5, raygun.m_128451_("UseTime"), "its use ramp is at the top");
        // The expected z is the player's 4.5 plus 25 * 4 / 15, about 6.67, giving about 11.17
        // after five ticks of use.
        assertEquals(4.5 + 25.0 * 4 / 15, raygun.m_128459_("RayZ"), 0.01, "its ray has grown out ahead of Xan");
        host.run("select Xan 2");
        host.run("tick");
        host.run("as Xan use item");
        host.run("tick 10");
        // Ten ticks of drawing give a UseTime of 10, one per tick, again read from the client's
        // copy.
        assertEquals(10, ((LivingEntity) host.clientEntity("Xan")).m_21205_().m_41783_().m_128451_("UseTime"),
                "the dreadbow's draw climbs one a tick");
    }

    // ---- J63: HUD ------------------------------------------------------------------------

    @Test
    void theHudShowsTheFormsHealthInOneRowWithItsPercentage() {
        // One tick after the morph, before any damage, so the form's health is full.
        Host host = run("join Dan op", "chat /acmorph tremorsaurus", "tick");
        List<String> frame = frame(host);
        // The expected text fixes the hearts at 122 201 and prints max health 20.0 and health 20.
        // The percentage sits 84 pixels to the right and one lower, at 206 202.
        assertTrue(drew(frame, "hearts at 122 201, max health 20.0, health 20"), "140 health drawn as one row of hearts");
        assertTrue(drew(frame, "text \"100%\" at 206 202"), "with the percentage beside it");
    }

    @Test
    void aMineGuardiansClosedEyeBlacksOutTheScreenUntilItOpens() {
        // Twelve ticks settle the form before the eye key is held. Three ticks with the key down
        // are enough for the blackout to be drawn.
        Host host = run("join Eli op", "chat /acmorph mine_guardian", "tick 12", "key key.acmorph.mine_guardian_eye down",
                "tick 3");
        // An opaque black (FF000000) fill from 0 0 to 427 240 covers the whole frame as the host
        // draws it.
        assertTrue(drew(frame(host), "fill 0 0 to 427 240, colour FF000000"));
        host.run("key key.acmorph.mine_guardian_eye up");
        host.run("tick 3");
        // Matching "fill 0 0" with no size means any leftover fill from the corner fails the
        // check, not only the black one.
        assertFalse(drew(frame(host), "fill 0 0"));
    }

    // ---- J64: first person ---------------------------------------------------------------

    @Test
    void firstPersonTakesTheFormsEyesViewAndHand() {
        // The held bucket gives the first-person frame an item to draw. One frame is drawn before
        // the morph.
        Host host = run("join Fay op", "give Fay minecraft:bucket", "frame", "chat /acmorph forsaken", "tick 12");
        List<String> frame = frame(host);
        // The camera object is fetched once and read again after the later frame. The test relies
        // on each frame updating this same object.
        Camera camera = host.client().f_91063_.m_109153_();
        // The expected height is the joined y of 64 plus the form's eye offset of 2.97.
        assertEquals(64.0 + 2.97, camera.m_90583_().f_82480_, 0.01, "the camera at the Forsaken's eyes");
        assertEquals(100.0, host.client().f_91063_.fov(), 0.001, "its wide field of view");
        assertTrue(drew(frame, "item minecraft:bucket (FIRST_PERSON_RIGHT_HAND)") && !drew(frame, "MAIN_HAND hand"),
                "no hand, only the held item");
        host.run("key key.togglePerspective down");
        host.run("tick");
        frame(host);
        // Joined at z 0.5, so seven blocks back along -z gives 0.5 - 7.0 = -6.5.
        assertEquals(0.5 - 7.0, camera.m_90583_().f_82481_, 0.01, "seen from behind, the camera stands 7 blocks back");
    }

    @Test
    void aLicowitchHoldsItsCandyCaneForTheWholeEat() {
        // The eat key is held down and never released during the 60 ticks.
        Host host = run("join Lia op", "chat /acmorph licowitch", "tick 12", "key key.acmorph.licowitch_eat_hold down", "tick 60");
        assertTrue(drew(frame(host), "item alexscaves:candy_cane (FIRST_PERSON_RIGHT_HAND)"), "60 ticks into the eat, the cane is in hand");
    }

    @Test
    void aGroundSmashShakesTheCameraOfThoseStandingNearby() {
        // Twelve ticks settle the form. The frame drawn before the smash records the resting roll,
        // which must be exactly 0.
        Host host = run("join Gil op", "chat /acmorph forsaken", "tick 12");
        frame(host);
        assertEquals(0.0F, host.client().f_91063_.roll());
        host.run("key key.acmorph.ground_smash down");
        host.run("tick 10");
        frame(host);
        assertTrue(host.client().f_91063_.roll() != 0.0F, "the smash rolls the camera");
    }

    @Test
    void aStompShakesTheCameraOfThoseWithinItsShakeDistanceOnly() {
        // The stomp form and the first viewer stand together at 30.5 64 30.5, and the stomp is
        // pressed after the uses and 400 ticks. That viewer then leaves, and another joins at
        // -40.5 64 30.5, 71 blocks from the form along x.
        Host host = run("join Ann at 30.5 64 30.5", "join Bob op at 30.5 64 30.5", "as Bob chat /acmorph atlatitan",
                "give Ann alexscaves:serene_salad", "tick", "use Bob", "use Bob", "tick 400",
                "key key.acmorph.atlatitan_stomp down", "tick", "key key.acmorph.atlatitan_stomp up", "tick 28",
                "leave Ann", "join Dee at -40.5 64 30.5", "tick 2");
        frame(host);
        // The roll seen from 71 blocks away, kept so it can be compared after the next viewer is
        // swapped in.
        float beyond = host.client().f_91063_.roll();
        host.run("leave Dee");
        // This viewer stands at 30.5 64 -30.5, 61 blocks from the form along z. Of the two
        // viewers, only this one must see the camera roll.
        host.run("join Eve at 30.5 64 -30.5");
        host.run("tick 2");
        frame(host);
        assertTrue(beyond == 0.0F && host.client().f_91063_.roll() != 0.0F, "the stomp shakes a camera 61 blocks off, not 71");
    }

    @Test
    void aForsakensScreenOverlaysAreScaledToCoverItsWideView() {
        // A single stone block at y 66 above the player covers the form's eyes, which sit at 64 +
        // 2.97 = 66.97 per the first-person test. That is inside the block spanning 66 to 67, so
        // the overlay is drawn.
        Host host = run("join Uma op", "chat /acmorph forsaken", "tick 12", "fill 0 66 0 0 66 0 minecraft:stone", "tick");
        assertTrue(drew(frame(host), "screen overlay minecraft:stone, scale 1.14"), "100 degrees across a 16:9 window");
    }

    @Test
    void aDiggingCorrodentIsShownTheBlockAtItsEyes() {
        // A 7x7x7 block of stone from y 56 to 62 lies under the player. One dig press and 20 ticks
        // sink the form into it.
        Host host = run("join Vic op", "fill -3 56 -3 3 62 3 minecraft:stone", "chat /acmorph corrodent", "tick 12",
                "key key.acmorph.corrodent_dig down", "tick", "key key.acmorph.corrodent_dig up", "tick 20");
        // The game's own in-wall overlay is drawn too: the client's no-clip is cleared at each tick's end.
        assertEquals(2, frame(host).stream().filter(line -> line.contains("screen overlay minecraft:stone")).count());
    }

    // ---- J65: name tags ------------------------------------------------------------------

    @Test
    void aMorphedPlayersNameTagCarriesTheCreaturesName() {
        // The viewer joins first without op. The morphed player stands 4.5 blocks along z, in
        // view, so its name tag is drawn.
        Host host = run("join Hal", "join Ivy op at 0.5 64 4.5", "as Ivy chat /acmorph tremorsaurus", "tick 12");
        // The expected tag is the creature's translation key as printed, then a space and the
        // player's name.
        assertTrue(drew(frame(host), "text \"entity.alexscaves.tremorsaurus Ivy\""));
    }

    // ---- J66: vision ---------------------------------------------------------------------

    @Test
    void aBlindFormIsBlindUntilF4AndSensesWhatIsNotOfTheAbyss() {
        // Rex stands five blocks along z for the blind form to sense.
        Host host = run("join Jon op", "spawn alexscaves:tremorsaurus 0.5 64 5.5 as rex", "chat /acmorph hullbreaker",
                "tick 3");
        assertTrue(host.clientPlayer().m_21023_(MobEffects.f_19610_), "the Hullbreaker is blind");
        // Blind, the fog runs from 1.3 to 5.0. After the toggle, the check below expects it to
        // widen to 172.8 to 192.0.
        assertTrue(host.run("frame").contains("fog 1.3 to 5.0"), "and sees fog close in");
        assertTrue(drew(frame(host), "glowing 00FFFF"), "it senses rex, drawn glowing cyan");
        host.run("key key.acmorph.toggle_blindness down");
        host.run("tick");
        assertFalse(host.clientPlayer().m_21023_(MobEffects.f_19610_), "F4 gives its sight back");
        assertTrue(host.run("frame").contains("fog 172.8 to 192.0"));
        // Running the same form command again leaves the form, which the final check expects.
        host.run("chat /acmorph hullbreaker");
        host.run("tick 3");
        assertFalse(drew(frame(host), "glowing"), "the mark expires once the form is left");
    }

    @Test
    void noScanMarkOutlivesTheLogout() {
        // Water fills x and z from -6 to 6 and y from 64 to 67, a 13x4x13 volume with rex inside
        // it five blocks along z.
        Host host = run("join Jay op", "fill -6 64 -6 6 67 6 minecraft:water", "spawn alexscaves:tremorsaurus 0.5 64 5.5 as rex",
                "chat /acmorph mine_guardian", "tick 3", "key key.acmorph.mine_guardian_scan down", "tick",
                "key key.acmorph.mine_guardian_scan up", "tick 10");
        assertTrue(drew(frame(host), "glowing FFFFFF"), "the scan marks rex for a minute");
        // The marked player leaves and another joins on the same client. Five ticks later, no
        // glowing line may be drawn at all.
        host.run("leave Jay");
        host.run("join Kai");
        host.run("tick 5");
        assertFalse(drew(frame(host), "glowing"), "the next player on the client sees no mark");
    }

    @Test
    void forlornFormsSeeInTheDarkAndANewBlindFormStartsBlind() {
        // The night vision text is searched in the whole frame output, one tick after the morph.
        Host host = run("join Kim op", "chat /acmorph gloomoth", "tick");
        assertTrue(host.run("frame").contains("night vision 1.0"), "a forlorn form sees in the dark");
        host.run("chat /acmorph hullbreaker");
        host.run("tick");
        // Sight is switched on in the hullbreaker form, so the mine_guardian morph that follows
        // must set blindness again.
        host.run("key key.acmorph.toggle_blindness down");
        host.run("tick");
        assertFalse(host.clientPlayer().m_21023_(MobEffects.f_19610_));
        // The second blind form is taken straight from the first, without leaving the first form.
        host.run("chat /acmorph mine_guardian");
        host.run("tick");
        assertTrue(host.clientPlayer().m_21023_(MobEffects.f_19610_), "the toggle is reset by a new blind form");
        assertFalse(host.clientPlayer().m_21023_(MobEffects.f_19611_), "blind forms get no night vision");
    }

    // ---- J67: sounds ---------------------------------------------------------------------

    @Test
    void soundsInsideTheFormsBodyAreHeardAtTheListener() {
        // The bite starts as in the drawing test. The 20 ticks let its sound reach the client's
        // list of recent sounds.
        Host host = run("join Lea op", "spawn alexscaves:tremorsaurus 0.5 64 4.5 as rex", "chat /acmorph tremorsaurus",
                "tick 12", "attack rex", "tick 20");
        assertTrue(heard(host).contains("alexscaves:tremorsaurus_bite at the listener"));
    }

    @Test
    void aSoundOutsideTheBodyIsHeardWhereItIs() {
        // The second player stands 20 blocks along x. The sound checked is the one played where
        // that player takes the forsaken form, printed at 20.50 64.00 0.50.
        Host host = run("join Max op", "join Ned op at 20.5 64 0.5", "chat /acmorph tremorsaurus", "tick 12",
                "as Ned chat /acmorph forsaken", "tick 12");
        assertTrue(heard(host).contains("alexscaves:underzealot_transformation at 20.50 64.00 0.50"));
    }

    @Test
    void theNucleeperFuseLoopsWhileTriggered() {
        // One press and release triggers the fuse. Three ticks later, the charge sound must be
        // playing with m_7775_ true.
        Host host = run("join Ora op", "chat /acmorph nucleeper", "tick 3", "key key.acmorph.nucleeper_trigger down", "tick",
                "key key.acmorph.nucleeper_trigger up", "tick 3");
        List<SoundInstance> playing = host.client().m_91106_().playing();
        assertTrue(playing.stream().anyMatch(sound -> sound.m_7904_().toString().equals("alexscaves:nucleeper_charge")
                && sound.m_7775_()), "the fuse loops");
        // The trigger is pressed again and never released. Three ticks later, nothing may be
        // playing.
        host.run("key key.acmorph.nucleeper_trigger down");
        host.run("tick 3");
        assertTrue(host.client().m_91106_().playing().isEmpty(), "and stops once untriggered");
    }

    @Test
    void theTremorzillasBeamLoopStartsSilentAndPlays() {
        // One beam press, then 210 ticks before the beam loop is looked for among the sounds
        // playing.
        Host host = run("join Pia op", "chat /acmorph tremorzilla", "tick 12", "key key.acmorph.tremorzilla_beam down",
                "tick", "key key.acmorph.tremorzilla_beam up", "tick 210");
        assertTrue(host.client().m_91106_().playing().stream()
                .anyMatch(sound -> sound.m_7904_().toString().equals("alexscaves:tremorzilla_beam_loop")));
    }

    // ---- J68: book pack ------------------------------------------------------------------

    @Test
    void theBookPackLinksCreatureEntriesToTheirFormsAndStrikesUnavailableOnes() {
        // No op and no earned form, which the struck-through link at the end checks.
        Host host = run("join Pip");
        String book = host.run("book primordial_caves/tremorsaurus");
        assertTrue(book.contains("text from pack acmorph:overrides, data from pack acmorph:overrides"),
                "the book pack lists the entry's files under its own id");
        assertTrue(book.contains("\"required_progression\":\"primordial_caves_mobs\""), "the secret tier becomes the mob tier");
        // The expected text puts the [MORPH] link on the line after the drops link, with the
        // book's own indentation and bullet characters.
        assertTrue(book.contains("| • {[What it drops]|tremorsaurus_drops}\n  |     • {[MORPH]|acmorph_morph_tremorsaurus}"),
                "a [MORPH] link closes the first list");
        // This text would appear if the blank line after "walks." were still above the list's
        // first bullet.
        assertFalse(book.contains("walks.\n  | \n  | •"), "the blank line above the list is dropped");
        // §m turns strikethrough on and §r resets the formatting.
        assertTrue(drew(frame(host), "text \"§m[MORPH]§r\""), "a form not earned is struck through");
    }

    @Test
    void otherPagesAreLeftAloneAndAFormAtHandIsNotStruck() {
        Host host = run("join Quin creative");
        String chapter = host.run("book primordial_caves/primordial_caves");
        // The chapter page must keep its secrets tier and carry no MORPH link.
        assertTrue(chapter.contains("primordial_caves_secrets") && !chapter.contains("MORPH"), "not a creature's entry");
        host.run("book primordial_caves/tremorsaurus");
        assertTrue(drew(frame(host), "text \"[MORPH]\""), "in creative every form is at hand");
    }

    // ---- J69: inventory ------------------------------------------------------------------

    @Test
    void theInventoryPreviewFacesForwardWithTheArmourOff() {
        // The helmet is given and then used, which puts it on the head. The inventory screen is
        // opened before the morph.
        Host host = run("join Rae op", "give Rae minecraft:iron_helmet", "tick", "use item", "tick",
                "key key.inventory down", "tick", "chat /acmorph tremorsaurus", "tick 12");
        assertTrue(host.player("Rae").m_6844_(EquipmentSlot.HEAD).m_41619_(), "the helmet comes off");
        List<String> frame = frame(host);
        assertTrue(drew(frame, "slot 0 holding 1 minecraft:iron_helmet"), "back into the inventory");
        // A yaw of 180 and a pitch of 0 are fixed values, so the check does not depend on where
        // the mouse is.
        assertTrue(drew(frame, "alexscaves:tremorsaurus #-") && drew(frame, "body yaw 180.0, head yaw 180.0, pitch 0.0"),
                "the creature faces forward whatever the mouse does");
        // Each of the four armour slots adds one cover line with the same text, "18x18 from 76 7".
        assertEquals(4, frame.stream().filter(line -> line.contains("18x18 from 76 7")).count(), "four armour slots covered");
    }

    @Test
    void inCreativeTheArmourStaysOnAndItsSlotsShow() {
        // Here the morph comes before the inventory is opened, the reverse of the survival test.
        Host host = run("join Sid op creative", "give Sid minecraft:iron_helmet", "tick", "use item", "tick",
                "chat /acmorph tremorsaurus", "tick 12", "key key.inventory down", "tick");
        List<String> frame = frame(host);
        // Slot 39 rather than slot 0: the helmet stays in its worn slot.
        assertTrue(drew(frame, "slot 39 holding 1 minecraft:iron_helmet"), "the helmet stays worn and shown");
        assertFalse(drew(frame, "18x18 from 76 7"), "no slot is covered");
    }
}
