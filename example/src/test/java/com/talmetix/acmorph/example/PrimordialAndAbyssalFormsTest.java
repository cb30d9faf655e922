/*
 * Drives a scripted host that runs both the server and the client through each primordial and
 * abyssal form. Every test starts a fresh Host, has a player take a form with the chat command,
 * then sends key, attack, use and tick commands. It then checks the result on the server's
 * entities, on the client's copies, and in the ability classes' per-player state, which is looked
 * up by UUID. The private helpers wrap the recurring steps: morphed builds the world before the
 * join, press holds a mapping for one tick, and the readers fetch health values, ids and entity
 * counts. Many assertions compare the server side with the client side, so a change that updates
 * only one side fails them.
 */
package com.talmetix.acmorph.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexmodguy.alexscaves.server.entity.item.InkBombEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.WaterBoltEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.WaveEntity;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.github.alexmodguy.alexscaves.server.potion.ACEffectRegistry;
import com.talmetix.acmorph.client.ClientMorphData;
import com.talmetix.acmorph.entity.MorphGossamerWormPartEntity;
import com.talmetix.acmorph.entity.MorphHullbreakerPartEntity;
import com.talmetix.acmorph.entity.MorphMineAnchorEntity;
import com.talmetix.acmorph.server.DeepOneAbilities;
import com.talmetix.acmorph.server.MineGuardianAbilities;
import com.talmetix.acmorph.server.SeaPigAbilities;
import com.talmetix.acmorph.server.SweetishFishAbilities;
import com.talmetix.acmorph.server.TrilocarisAbilities;
import com.talmetix.acmorph.server.TripodfishAbilities;
import com.talmetix.acmorph.server.VallumraptorAbilities;

import java.util.List;
import java.util.UUID;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.ThrownTrident;

import org.junit.jupiter.api.Test;

/**
 * Jobs J43 to J54: the primordial and abyssal forms, each taken with /acmorph and used through
 * its keys, the attack input and the use input, against spawned mobs; passives over ticks.
 */
class PrimordialAndAbyssalFormsTest {

    /** A fresh world; the lines (water, mobs) run first, then NAME joins and takes the form. */
    private static Host morphed(String name, String form, String... lines) {
        // A new host is built per call, so tests that reassign host midway, as the refusal tests
        // do, get a separate world each time.
        Host host = new Host().start();
        // The setup lines run before anyone joins, so water and spawned mobs are in place when the
        // form is taken; with no lines the loop is skipped and the player joins an empty world.
        for (String line : lines) {
            host.run(line);
        }
        host.run("join " + name + " op");
        // The reply text must contain the confirmation, and the form name is the failure message,
        // so a failed morph names its form.
        assertTrue(host.run("chat /acmorph " + form).contains("Took the"), form);
        // The caller acts only after these two ticks; the mine guardian test counts its anchor
        // straight after morphed, so it depends on this wait.
        host.run("tick 2");
        return host;
    }

    /** A key pressed for one tick, then released. */
    private static void press(Host host, String mapping) {
        // The mod's key prefix is added here, so callers pass only the suffix, such as
        // tripodfish_stand.
        host.run("key key.acmorph." + mapping + " down");
        // One tick between down and up makes a single press; keys that must be held, such as the
        // guardian's eye and blast, are sent by hand in their tests.
        host.run("tick");
        host.run("key key.acmorph." + mapping + " up");
    }

    private static float health(Host host, String target) {
        // Reads the server entity found by target; the cast throws if the name points at something
        // that is not a LivingEntity.
        return ((LivingEntity) host.target(target)).m_21223_();
    }

    private static float clientHealth(Host host, String target) {
        // The same read on the client's copy, so comparing it with health shows whether the value
        // reached the client.
        return ((LivingEntity) host.clientEntity(target)).m_21223_();
    }

    private static UUID id(Host host, String name) {
        // The ability classes and ClientMorphData are queried by this UUID in every isX check.
        return host.player(name).m_20148_();
    }

    private static long count(Host host, Class<? extends Entity> kind) {
        // Counts every server entity of the kind, subclasses included through isInstance, so
        // entities of that kind from any source in the world are counted.
        return host.level().allEntities().stream().filter(kind::isInstance).count();
    }

    /** The client's hitbox of each body part stands where the server's part does. */
    private static void assertClientPartsAtServerParts(Host host, Class<? extends Entity> kind) {
        // Each server part is matched to the client entity named '#' plus its numeric id, and the
        // two positions must lie within 0.01 of each other; the id goes into the message so a
        // stray part can be told apart.
        host.level().allEntities().stream().filter(kind::isInstance).forEach(part -> assertEquals(0.0,
                host.clientEntity("#" + part.m_19879_()).m_20182_().m_82554_(part.m_20182_()), 0.01, "part #" + part.m_19879_()));
    }

    @Test
    void trilocarisBitesAndCrawlsUnderwater() {
        // The water box spans y 64 to 66 around the origin so the crawl has water, and the prey
        // stands just ahead of the player.
        Host host = morphed("Tilly", "trilocaris", "fill -3 64 -3 3 66 3 minecraft:water",
                "spawn alexscaves:trilocaris 0.5 64 1.5 as prey");
        host.run("attack prey");
        host.run("tick 10");
        // 6.0 is the trilocaris's untouched health, as the shrimp check in the refusal test
        // asserts.
        assertTrue(health(host, "prey") < 6.0F, "the bite lands");
        // Exact equality shows the bite's damage was synced to the client's copy.
        assertEquals(health(host, "prey"), clientHealth(host, "prey"));

        // The crawl follows the ordinary sneak key: on while held, off once released.
        host.run("key key.sneak down");
        host.run("tick 2");
        assertTrue(TrilocarisAbilities.isCrawling(id(host, "Tilly")));
        assertTrue(ClientMorphData.isTrilocarisCrawling(id(host, "Tilly")), "the client sees the crawl");
        host.run("key key.sneak up");
        host.run("tick 2");
        assertFalse(TrilocarisAbilities.isCrawling(id(host, "Tilly")));
    }

    @Test
    void aWildRelicheirusBitesATrilocarisPlayer() {
        // No attack or key is sent, so only the relicheirus's own behaviour can hurt the player.
        Host host = morphed("Tri", "trilocaris", "spawn alexscaves:relicheirus 6.5 64 0.5 as rex");
        // 100 ticks allow for the approach plus the 50-tick meal named in the message.
        host.run("tick 100");
        assertTrue(health(host, "Tri") < 6.0F, "the hunt's bite (tick 45 of its 50-tick meal) lands");
    }

    @Test
    void goldenFrogTonguesPreyAndLongJumps() {
        // The refusal test checks that a trilocaris is not taken by the tongue, so a magma cube is
        // used here as the prey.
        Host host = morphed("Goldie", "golden_frog", "spawn minecraft:magma_cube 0.5 64 2.5 as cube");
        float before = health(host, "cube");
        host.run("attack cube");
        host.run("tick 10");
        assertTrue(health(host, "cube") < before, "the tongue eats at the prey");

        press(host, "golden_frog_jump");
        host.run("tick 5");
        // Mobs stand at y 64 in this world, so a height over 65 means the hop rose more than a
        // block.
        assertTrue(host.player("Goldie").m_20186_() > 65.0, "the hop lifts the frog");
        host.run("tick 30");
        // Read from the client's player: z over 3 shows the forward carry reached the client's
        // copy as well.
        assertTrue(host.clientPlayer().m_20189_() > 3.0, "and carries it forward, on the client too");
    }

    @Test
    void vallumraptorStrikesLeapsAndDozesOnANugget() {
        Host host = new Host().start();
        // Two prey: near within reach for the swing, far at z 5 for the leap.
        host.run("spawn alexscaves:trilocaris 2.0 64 0.5 as near");
        host.run("spawn alexscaves:trilocaris 0.5 64 5.0 as far");
        host.run("join Vela op creative");
        host.run("chat /acmorph vallumraptor");
        host.run("tick 2");
        host.run("attack near");
        host.run("tick 15");
        assertTrue(health(host, "near") < 6.0F, "the swing lands");

        // Aiming use at the far mob before the leap key gives the leap its target.
        host.run("use far");
        press(host, "vallumraptor_leap");
        host.run("tick 15");
        // Ten more ticks with use aimed at far keep the target through the flight.
        for (int i = 0; i < 10; i++) {
            // The player keeps the crosshair on its prey through the flight.
            host.run("use far");
            host.run("tick");
        }
        assertTrue(host.player("Vela").m_20189_() > 3.0, "the leap carries the raptor to its prey");
        assertTrue(health(host, "far") < 6.0F, "and strikes it in flight");

        host.run("give Vela alexscaves:dinosaur_nugget");
        host.run("tick");
        host.run("use item");
        // 40 ticks let the eating finish before the relaxed state is read on both sides.
        host.run("tick 40");
        assertTrue(VallumraptorAbilities.isRelaxed(id(host, "Vela")), "the eaten nugget relaxes it");
        assertTrue(ClientMorphData.isVallumraptorRelaxed(id(host, "Vela")));
    }

    @Test
    void vallumraptorEatsANuggetTakenFromAChest() {
        // A single chest block stands two blocks along x from the player.
        Host host = morphed("Rory", "vallumraptor", "fill 2 64 0 2 64 0 minecraft:chest");
        host.run("give Rory alexscaves:dinosaur_nugget");
        host.run("use block 2 64 0");
        host.run("tick");
        // Into the chest (slot 54 is hotbar slot 1, slot 0 the chest's first), and back out of it.
        host.run("slot 54");
        host.run("slot 0");
        host.run("tick");
        host.run("slot 0");
        host.run("tick");
        host.run("close");
        host.run("tick 60");
        // An empty main hand after 60 ticks shows the nugget came back to the hand from the chest
        // and was then eaten.
        assertTrue(host.player("Rory").m_21205_().m_41619_(), "the nugget taken from the chest is eaten");
        assertTrue(VallumraptorAbilities.isRelaxed(id(host, "Rory")), "and relaxes the raptor");
    }

    @Test
    void hullbreakerBitesSensesBlindAndTrailsItsBody() {
        // The water box is 25 blocks across and 7 deep, leaving room for the trailing body, and
        // the tremorsaurus starts 8 blocks away.
        Host host = morphed("Hugo", "hullbreaker", "fill -12 64 -12 12 70 12 minecraft:water",
                "spawn alexscaves:tremorsaurus 0.5 64 8.5 as rex");
        host.run("attack rex");
        host.run("tick 30");
        // 140 is used as the tremorsaurus's untouched health throughout this class.
        assertTrue(health(host, "rex") < 140.0F, "the bite or bash lands");
        // Exactly five part entities must exist on the server.
        assertEquals(5, count(host, MorphHullbreakerPartEntity.class), "five body parts follow it");
        assertClientPartsAtServerParts(host, MorphHullbreakerPartEntity.class);
        // Checked on the client's player, where the message says the blindness must show.
        assertTrue(host.clientPlayer().m_21023_(MobEffects.f_19610_), "it is blind");
        // The frame dump is matched as text, so the glow colour must be printed as uppercase hex.
        assertTrue(host.run("frame").contains("glowing 00FFFF"), "its sonar shows the mob, drawn glowing cyan");
    }

    @Test
    void seaPigEatsDigestsAndDriesOut() {
        // The water is two blocks deep and is later replaced with air to start the dry timer.
        Host host = morphed("Pog", "sea_pig", "fill -3 64 -3 3 65 3 minecraft:water");
        host.run("give Pog alexscaves:trilocaris_tail 3");
        host.run("tick");
        host.run("use item");
        host.run("tick");
        assertTrue(SeaPigAbilities.isDigesting(id(host, "Pog")), "the tail goes in the belly");
        // Read from the client's main hand: 3 given minus 1 eaten leaves 2.
        assertEquals(2, host.clientPlayer().m_21205_().m_41613_(), "one is used up");
        host.run("tick 20");
        assertFalse(SeaPigAbilities.isDigesting(id(host, "Pog")), "and is digested");
        // The count of one assumes the digestion is the only source of dropped items in this
        // world.
        assertEquals(1, count(host, ItemEntity.class), "the digestion drops its loot");

        host.run("fill -3 64 -3 3 65 3 minecraft:air");
        // Health is still 4.0 after 59 dry ticks and 2.0 after 61, so the first hurt falls at the
        // 60th or 61st tick out of water.
        host.run("tick 59");
        assertEquals(4.0F, health(host, "Pog"));
        host.run("tick 2");
        assertEquals(2.0F, clientHealth(host, "Pog"), "out of water it dries out");
    }

    @Test
    void lanternfishBreathesInWaterAndDriesOutOfIt() {
        Host host = morphed("Luma", "lanternfish", "fill -3 64 -3 3 65 3 minecraft:water");
        // 300 ticks in water must leave health untouched.
        host.run("tick 300");
        assertEquals(4.0F, health(host, "Luma"), "water keeps it whole");
        host.run("fill -3 64 -3 3 65 3 minecraft:air");
        // 219 plus the 2 below makes 221 dry ticks, one past the 220 in the message, so the hurt
        // must land in that last stretch.
        host.run("tick 219");
        assertEquals(4.0F, health(host, "Luma"));
        host.run("tick 2");
        assertEquals(2.0F, clientHealth(host, "Luma"), "220 dry ticks hurt");
    }

    @Test
    void tripodfishStandsInWaterAndIsKnockedDownWhenHurt() {
        Host host = morphed("Tripp", "tripodfish", "fill -3 64 -3 3 65 3 minecraft:water");
        press(host, "tripodfish_stand");
        host.run("tick");
        assertTrue(TripodfishAbilities.isStanding(id(host, "Tripp")));
        assertTrue(ClientMorphData.isTripodfishStanding(id(host, "Tripp")), "the client sees it stand");

        // Lightning supplies the hit; the assertions that follow require any damage to drop the
        // stand on both sides.
        host.run("lightning at Tripp");
        host.run("tick");
        assertTrue(health(host, "Tripp") < 8.0F);
        assertFalse(TripodfishAbilities.isStanding(id(host, "Tripp")), "the hit knocks it down");
        assertFalse(ClientMorphData.isTripodfishStanding(id(host, "Tripp")));
    }

    @Test
    void aBeachedFishFlopsOnceEachTimeItLands() {
        // The two arrays pair by index, each form with its own flop sound.
        String[] forms = {"tripodfish", "lanternfish", "sweetish_fish", "radgill"};
        SoundEvent[] flops = {ACSoundRegistry.TRIPODFISH_FLOP.get(), ACSoundRegistry.LANTERNFISH_FLOP.get(),
                ACSoundRegistry.SWEETISH_FISH_FLOP.get(), ACSoundRegistry.RADGILL_FLOP.get()};
        for (int i = 0; i < forms.length; i++) {
            Host host = morphed("Flop" + i, forms[i]);
            SoundEvent flop = flops[i];
            // Flops already heard before the loop are counted first, so only those played during
            // the 40 ticks are compared.
            long heard = host.level().recentSounds().stream().filter(s -> s.sound() == flop).count();
            int landings = 0;
            for (int tick = 0; tick < 40; tick++) {
                host.run("tick");
                // Adds one for each tick this check is true, and the final assertion needs the
                // flop count to grow by exactly that sum, so each such tick must play one flop.
                landings += host.player("Flop" + i).m_20096_() ? 1 : 0;
            }
            assertTrue(landings > 1, forms[i] + " hops while beached");
            assertEquals(heard + landings, host.level().recentSounds().stream().filter(s -> s.sound() == flop).count(),
                    forms[i] + " flops each time it lands");
        }
    }

    @Test
    void gossamerWormTrailsItsBodyDriesOutAndIsBucketed() {
        // The worm waits on a one-block ledge; another player comes to bucket it.
        Host host = new Host().start();
        // A single stone block at y 64 makes the ledge, and Wren joins on top of it at y 65.
        host.run("fill 0 64 0 0 64 0 minecraft:stone");
        host.run("join Wren op at 0.5 65 0.5");
        host.run("chat /acmorph gossamer_worm");
        host.run("tick 2");
        assertEquals(5, count(host, MorphGossamerWormPartEntity.class), "five segments trail it");
        // Wren leaves and joins again after Pia; the bucket is then read from the client's player,
        // which is the one holding it.
        host.run("leave Wren");
        host.run("join Pia op at 0.5 64 3.5");
        host.run("give Pia minecraft:water_bucket");
        host.run("join Wren");
        host.run("tick 2");

        host.run("use Wren");
        host.run("tick");
        assertTrue(SweetishFishAbilities.isBucketed(id(host, "Wren")), "a water bucket takes it");
        assertEquals("alexscaves:gossamer_worm_bucket", host.clientPlayer().m_21205_().m_41720_().toString());
        // Emptying the bucket at the block 4 63 3 puts the worm at x 4.5, the centre of that
        // column.
        host.run("use block 4 63 3");
        host.run("tick");
        assertFalse(SweetishFishAbilities.isBucketed(id(host, "Wren")));
        assertEquals(4.5, host.player("Wren").m_20185_(), 1.0E-6, "it is put where the bucket was used");

        // Clearing the water the bucket placed starts the dry timer.
        host.run("fill 4 64 3 4 64 3 minecraft:air");
        // 318 plus 2 makes the 320 dry ticks from the message; health goes from 8.0 to 6.0 only on
        // the last two.
        host.run("tick 318");
        assertEquals(8.0F, health(host, "Wren"));
        host.run("tick 2");
        assertEquals(6.0F, health(host, "Wren"), "320 dry ticks hurt");
        // Lying still, its segments stand on the client where they stand on the server.
        assertClientPartsAtServerParts(host, MorphGossamerWormPartEntity.class);
    }

    @Test
    void mineGuardianScansClosesItsEyeExplodesAndDragsItsAnchor() {
        Host host = morphed("Mina", "mine_guardian", "fill -6 64 -6 6 67 6 minecraft:water",
                "spawn alexscaves:tremorsaurus 0.5 64 5.5 as rex");
        // The anchor already exists two ticks after the morph, with no key pressed.
        assertEquals(1, count(host, MorphMineAnchorEntity.class), "its anchor is chained to it");
        press(host, "mine_guardian_scan");
        host.run("tick 10");
        assertTrue(ClientMorphData.isMineGuardianScanning(id(host, "Mina")));
        assertTrue(host.run("frame").contains("glowing FFFFFF"), "the scan marks the mob, drawn glowing white");
        press(host, "mine_guardian_scan");

        // The eye stays closed only while the key is held, so down and up are sent apart rather
        // than through press.
        host.run("key key.acmorph.mine_guardian_eye down");
        host.run("tick 2");
        assertTrue(ClientMorphData.isMineGuardianEyeClosed(id(host, "Mina")), "holding X closes the eye");
        host.run("key key.acmorph.mine_guardian_eye up");
        host.run("tick 2");
        assertFalse(ClientMorphData.isMineGuardianEyeClosed(id(host, "Mina")));

        host.run("key key.acmorph.mine_guardian_explode down");
        // The explode key is held for 22 ticks before release, and the blast's effect is read one
        // tick after release.
        host.run("tick 22");
        host.run("key key.acmorph.mine_guardian_explode up");
        host.run("tick");
        assertTrue(health(host, "rex") < 140.0F, "the blast hurts the mob");
        // Exactly 40.0 shows the guardian takes none of its own blast.
        assertEquals(40.0F, health(host, "Mina"), "not the guardian");
    }

    @Test
    void aFloppingMineGuardiansAnchorChainEndsWhereItIsDrawn() {
        // No water is filled, so the guardian is beached.
        Host host = new Host().start();
        host.run("join Ann op");
        host.run("join Mo op at 0.5 64 4.5");
        // The as prefix makes Mo, not the client's player Ann, take the form.
        host.run("as Mo chat /acmorph mine_guardian");
        host.run("tick 5");
        List<String> frame = host.run("frame").lines().toList();
        String drawn = frame.stream().filter(line -> line.contains("alexscaves:mine_guardian #")).findFirst().orElseThrow();
        // The drawn position is cut out between ' at ' and ', body' in the guardian's frame line,
        // so this depends on that line format.
        String at = drawn.substring(drawn.indexOf(" at ") + 4, drawn.indexOf(", body"));
        // Equal to Mo's join spot would mean no bounce offset was drawn.
        assertFalse(at.equals("0.50 64.00 4.50"), "out of the water it is drawn bouncing above its place");
        // The anchor's line must end in exactly the same text, so both positions must be printed
        // with the same rounding.
        assertTrue(frame.stream().anyMatch(line -> line.contains("acmorph:mine_anchor") && line.endsWith(" to " + at)),
                "its anchor's chain ends there");
    }

    @Test
    void deepOneScratchesAndThrowsAnInkBomb() {
        Host host = morphed("Dagon", "deep_one", "spawn alexscaves:tremorsaurus 0.5 64 3.5 as rex");
        host.run("attack rex");
        host.run("tick 25");
        assertTrue(health(host, "rex") < 140.0F, "the scratch or bite lands");

        press(host, "deep_one_throw");
        // orElseThrow fails the test if no ink bomb exists 12 ticks after the press.
        host.run("tick 12");
        InkBombEntity bomb = (InkBombEntity) host.level().allEntities().stream()
                .filter(InkBombEntity.class::isInstance).findFirst().orElseThrow();
        // The bomb's owner, as the server sees it, must be the morphed player itself.
        assertEquals(host.player("Dagon"), bomb.m_19749_());
        // The mob stands at positive z from the player, so the sign of this velocity part gives
        // the direction.
        assertTrue(bomb.m_20184_().f_82481_ > 0, "thrown toward the mob");
    }

    @Test
    void deepOneKnightStrikesAndThrowsItsTrident() {
        Host host = morphed("Kurt", "deep_one_knight", "spawn alexscaves:tremorsaurus 0.5 64 3.5 as rex");
        // About three Knights in ten wield the ortholance; going through another form rolls again.
        while (DeepOneAbilities.weaponOf(host.player("Kurt")) != DeepOneAbilities.WEAPON_TRIDENT) {
            host.run("chat /acmorph deep_one");
            host.run("chat /acmorph deep_one_knight");
        }
        host.run("tick 2");
        host.run("attack rex");
        host.run("tick 25");
        // The health after the melee is kept so the trident's hit is measured on its own.
        float afterMelee = health(host, "rex");
        assertTrue(afterMelee < 140.0F, "the melee lands");

        press(host, "deep_one_knight_throw");
        host.run("tick 10");
        assertEquals(1, count(host, ThrownTrident.class), "the trident flies");
        // While the trident is out, the knight holds no weapon.
        assertFalse(DeepOneAbilities.isHoldingWeapon(id(host, "Kurt")));
        host.run("tick 20");
        assertTrue(health(host, "rex") < afterMelee, "and hits the mob");
    }

    @Test
    void deepOneMageCastsSpinsAndBubblesWhatItHits() {
        Host host = morphed("Mage", "deep_one_mage", "spawn alexscaves:tremorsaurus 0.5 64 8.5 as rex");
        host.run("attack rex");
        host.run("tick 20");
        // Either a wave or a water bolt counts as the cast.
        assertTrue(count(host, WaveEntity.class) + count(host, WaterBoltEntity.class) > 0, "the spell is cast");

        // Mobs all around it once the spell's waves are gone; half the hits bubble.
        host.run("tick 10");
        // Four mobs two blocks off on each side of the player at the origin, so the spin must
        // reach every direction.
        String[] around = {"2.5 64 0.5", "-1.5 64 0.5", "0.5 64 2.5", "0.5 64 -1.5"};
        for (int i = 0; i < around.length; i++) {
            host.run("spawn alexscaves:tremorsaurus " + around[i] + " as m" + i);
        }
        host.run("tick");
        press(host, "deep_one_mage_spin");
        host.run("tick 70");
        int bubbled = 0;
        for (int i = 0; i < around.length; i++) {
            LivingEntity mob = (LivingEntity) host.target("m" + i);
            assertTrue(mob.m_21223_() < 140.0F, "the spin bashes all around it");
            // Bubbled mobs are only counted: one is enough to pass, since the spin bubbles only
            // some of its hits.
            bubbled += mob.m_21023_(ACEffectRegistry.BUBBLED.get()) ? 1 : 0;
        }
        assertTrue(bubbled > 0, "and bubbles what it hits");
    }

    @Test
    void abilitiesRefuseTheWrongPlaceOrPrey() {
        // No setup lines, so the trilocaris stands on dry land.
        Host host = morphed("Dry", "trilocaris");
        host.run("key key.sneak down");
        host.run("tick 2");
        assertFalse(TrilocarisAbilities.isCrawling(id(host, "Dry")), "no crawl on land");

        // Reassigning host gives each refusal case a separate world.
        host = morphed("Stump", "tripodfish");
        press(host, "tripodfish_stand");
        host.run("tick");
        assertFalse(TripodfishAbilities.isStanding(id(host, "Stump")), "no stand out of water");

        host = morphed("Picky", "golden_frog", "spawn alexscaves:trilocaris 0.5 64 2.0 as shrimp");
        host.run("attack shrimp");
        host.run("tick 10");
        // Health stays exactly 6.0, so the tongue did nothing to the trilocaris.
        assertEquals(6.0F, health(host, "shrimp"), "the tongue takes frog food only");
    }

    @Test
    void aRunningOrSpentAbilityRefusesAnother() {
        Host host = morphed("Boom", "mine_guardian", "spawn alexscaves:tremorsaurus 0.5 64 5.5 as rex");
        host.run("key key.acmorph.mine_guardian_explode down");
        host.run("tick 22");
        host.run("key key.acmorph.mine_guardian_explode up");
        host.run("tick");
        // Health after the first blast; a second blast would lower it below this value.
        float afterBlast = health(host, "rex");
        host.run("key key.acmorph.mine_guardian_explode down");
        host.run("tick 22");
        // 22 ticks later the blast is still cooling down, so holding the key starts no new charge.
        assertFalse(MineGuardianAbilities.isExploding(id(host, "Boom")), "no new charge while the blast cools down");
        assertEquals(afterBlast, health(host, "rex"));

        host = morphed("Gulp", "sea_pig", "fill -3 64 -3 3 65 3 minecraft:water");
        host.run("give Gulp alexscaves:radgill 3");
        host.run("tick");
        host.run("use item");
        host.run("tick");
        host.run("use item");
        host.run("tick");
        // Two uses one tick apart: 3 minus 1 leaves 2, so the second use was refused while the
        // first meal digests.
        assertEquals(2, host.player("Gulp").m_21205_().m_41613_(), "one meal at a time");

        host = morphed("Lance", "deep_one_knight", "spawn alexscaves:tremorsaurus 0.5 64 6.5 as rex");
        while (DeepOneAbilities.weaponOf(host.player("Lance")) != DeepOneAbilities.WEAPON_TRIDENT) {
            host.run("chat /acmorph deep_one");
            host.run("chat /acmorph deep_one_knight");
        }
        host.run("tick 2");
        press(host, "deep_one_knight_throw");
        // 25 ticks after the throw the trident is still out when the second press comes.
        host.run("tick 25");
        press(host, "deep_one_knight_throw");
        host.run("tick 25");
        assertEquals(1, count(host, ThrownTrident.class), "no second throw while the trident is out");
    }
}
