/*
 * Drives a scripted game host through text commands to check the mod end to end, from loading
 * through taking, leaving and earning forms to how a form survives logout, respawn and switching.
 * Each test starts a fresh Host, feeds it command strings through run, and asserts on the text
 * those commands return and on state read from MorphManager, ClientMorphData, MorphProgression and
 * the players' entities. Time only moves when a script issues a tick command, so many checks come
 * right after one. The clickMorphLink helper turns a cave book page into a pixel position and
 * clicks there, so the book tests go through the same click a player makes.
 */
package com.talmetix.acmorph.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexmodguy.alexscaves.server.misc.CaveBookProgress;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.client.ClientMorphData;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.server.FerrouslimeAbilities;
import com.talmetix.acmorph.server.MorphManager;
import com.talmetix.acmorph.server.MorphProgression;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** J01–J04, J07, J08: the start, choosing and leaving forms, challenges, persistence, health and attributes. */
class FormsAndProgressionTest {

    // ---- J01 start ------------------------------------------------------------------------

    @Test
    void theModLoadsAsForgeLoadsIt() throws ReflectiveOperationException {
        // start returns the Host the test keeps, so construction and startup chain into one
        // expression.
        Host host = new Host().start();
        // The load line counts MorphType's constants: "loaded (44 creature forms)".
        assertEquals(44, MorphType.values().length);

        // The channel is looked up by its id in Forge's registry rather than through MorphNetwork,
        // so the assertSame below proves the mod's CHANNEL field is the channel registered under
        // acmorph:main.
        SimpleChannel channel = NetworkRegistry.findChannel(new ResourceLocation("acmorph", "main"));
        assertSame(MorphNetwork.CHANNEL, channel);
        // The protocol version is compared as a string, so any change to the mod's version string
        // means changing this expectation too.
        assertEquals("26", channel.getNetworkProtocolVersion());
        // The channel's table of messages, by wire id: 0 to 172.
        Field byIndex = SimpleChannel.class.getDeclaredField("byIndex");
        // The field is read by reflection; without setAccessible, get would throw
        // IllegalAccessException for a field that is not public.
        byIndex.setAccessible(true);
        Map<?, ?> messages = (Map<?, ?>) byIndex.get(channel);
        // Size 173 with both ends present fits ids 0 through 172; a message added or removed
        // changes the size and fails this line.
        assertEquals(173, messages.size());
        assertTrue(messages.containsKey(0) && messages.containsKey(172));

        // Checks that a lookup of the mod's acmorph:corrodent_tail entity type gives a value.
        assertNotNull(ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("acmorph", "corrodent_tail")));
        // The loop ORs each comparison into grab instead of breaking, so grab ends true if any
        // mapping's m_90860_ equals the grab key's name.
        boolean grab = false;
        for (KeyMapping mapping : host.client().f_91066_.f_92059_) {
            grab |= mapping.m_90860_().equals("key.acmorph.underzealot_grab");
        }
        assertTrue(grab, "the mod's key mappings are in the client's options");
        // Pack ids are compared as exact strings, so the client's packs must include one whose id
        // is acmorph:overrides.
        assertTrue(host.clientPacks().stream().map(Pack::getId).anyMatch("acmorph:overrides"::equals));
    }

    // ---- J02 choosing a form --------------------------------------------------------------

    @Test
    void aPlayerTakesAFormByTheCaveBooksMorphLink() {
        Host host = new Host().start();
        // Cora joins as op, which makes the form available; the next test shows a player without
        // op getting nothing from the same click.
        host.run("join Cora op");
        host.run("tick");
        // The entry path chooses the book page; the form name chooses which [MORPH] link to look
        // for on it.
        String out = clickMorphLink(host, "primordial_caves/tremorsaurus", "tremorsaurus");
        assertTrue(out.contains("Took the entity.alexscaves.tremorsaurus form."), out);
        assertNull(host.client().f_91080_, "the book closes");
        // The server and client checks below come only after this tick.
        host.run("tick");
        ServerPlayer player = host.player("Cora");
        LocalPlayer client = host.clientPlayer();
        assertEquals(MorphType.TREMORSAURUS, MorphManager.getType(player));
        assertEquals(MorphType.TREMORSAURUS, ClientMorphData.getType(client.m_20148_()));
        // The same three values are checked on the server player and on the client's own player,
        // so a form applied to only one side fails here.
        for (LivingEntity side : new LivingEntity[] {player, client}) {
            assertEquals(2.5F, side.m_20205_(), 1e-4);
            assertEquals(3.85F, side.m_20206_(), 1e-4);
            assertEquals(140.0, side.m_21133_(Attributes.f_22276_), 1e-6);
        }
        // Server and client must agree to within 1e-4, and the next check requires the value to be
        // above 1.62.
        assertEquals(player.m_20192_(), client.m_20192_(), 1e-4);
        assertTrue(player.m_20192_() > 1.62F, "the eye height is the form's");
    }

    @Test
    void aFormIsTakenOnlyWhenItIsAvailable() {
        Host host = new Host().start();
        host.run("join Dana");
        host.run("tick");
        assertFalse(clickMorphLink(host, "primordial_caves/tremorsaurus", "tremorsaurus").contains("[chat]"),
                "the book sends nothing for a form not available");
        // The two refusals differ: a known but unearned form is named by its entity translation
        // key, while an unknown name echoes the raw argument.
        assertTrue(host.run("chat /acmorph tremorsaurus").contains("Not yet earned: entity.alexscaves.tremorsaurus"));
        assertTrue(host.run("chat /acmorph dragon").contains("Unknown form: dragon"));
        host.run("tick");
        // Neither refusal changes anything: both sides still read null, the value for no form.
        assertNull(MorphManager.getType(host.player("Dana")));
        assertNull(ClientMorphData.getType(host.clientPlayer().m_20148_()));

        host.run("leave Dana");
        // Dan joins in creative and without op, so the form taken below comes from creative alone.
        host.run("join Dan creative");
        assertTrue(host.run("chat /acmorph tremorsaurus").contains("Took the"), "in creative every form is available");
    }

    /** Opens the cave book at the entry and clicks its [MORPH] link where the page shows it (6 pixels a character, 9 a line). */
    private static String clickMorphLink(Host host, String entry, String form) {
        // Keeps only the page lines, which run output prefixes with two spaces and a bar, and cuts
        // that four-character prefix so each index is a column on the page.
        List<String> page = host.run("book " + entry).lines().filter(l -> l.startsWith("  | ")).map(l -> l.substring(4)).toList();
        for (int i = 0; i < page.size(); i++) {
            // A link is written in the page text as {[MORPH]|acmorph_morph_<form>}; indexOf gives
            // the column where it starts, or -1 on a line without it.
            int column = page.get(i).indexOf("{[MORPH]|acmorph_morph_" + form + "}");
            if (column >= 0) {
                return host.run("click " + (column * 6 + 3) + " " + (i * 9 + 4));
            }
        }
        // Reaching here means no line held the link; the page is printed in the failure to show
        // what the book displayed.
        throw new AssertionError("no [MORPH] link on " + entry + ": " + page);
    }

    // ---- J03 leaving a form ---------------------------------------------------------------

    @Test
    void choosingTheWornFormLeavesIt() {
        Host host = new Host().start();
        host.run("join Eli op");
        host.run("chat /acmorph tremorsaurus");
        host.run("tick");
        // Choosing the form already worn does not take it again; it leaves it.
        assertTrue(host.run("chat /acmorph tremorsaurus").contains("Left the entity.alexscaves.tremorsaurus form."));
        host.run("tick");
        assertNull(MorphManager.getType(host.player("Eli")));
        assertNull(ClientMorphData.getType(host.clientPlayer().m_20148_()));
        // Both sides return to 0.6, 1.8 and 20 on the three checked values, the values of a player
        // with no form.
        for (LivingEntity side : new LivingEntity[] {host.player("Eli"), host.clientPlayer()}) {
            assertEquals(0.6F, side.m_20205_(), 1e-4);
            assertEquals(1.8F, side.m_20206_(), 1e-4);
            assertEquals(20.0F, side.m_21233_(), 1e-4);
        }
    }

    @Test
    void aFormMayBeTakenThreeHundredTicksAfterOneIsLeftButSwitchingWaitsForNothing() {
        Host host = new Host().start();
        host.run("join Finn op");
        host.run("chat /acmorph tremorsaurus");
        // Going straight from one form to another is a switch and is not held back by any wait.
        assertTrue(host.run("chat /acmorph deep_one").contains("Took the"), "switching straight to another form");
        // Choosing deep_one while wearing it leaves it, which starts the 300-tick wait before
        // another form may be taken.
        host.run("chat /acmorph deep_one");
        host.run("tick 299");
        // After 299 ticks the refusal reports 300 minus 299, that is 1 tick left.
        assertTrue(host.run("chat /acmorph deep_one").contains("Too soon to take a form: 1 ticks left."));
        host.run("tick");
        // One more tick reaches 300 and the same command now takes the form.
        assertTrue(host.run("chat /acmorph deep_one").contains("Took the entity.alexscaves.deep_one form."));
    }

    // ---- J04 earning a form by its challenge ----------------------------------------------

    @Test
    void aChallengeGrantsItsFormWhichThePlayerMayThenTake() {
        Host host = new Host().start();
        // A Deep One's kill of a Lanternfish earns the Lanternfish form.
        host.run("join Gus op");
        // The kill only counts while Gus wears the Deep One form; the Hana test shows the same
        // kill by an Underzealot earns nothing.
        host.run("chat /acmorph deep_one");
        // The as clause names the spawned entity, so later commands can refer to it as fish.
        host.run("spawn alexscaves:lanternfish 0.5 64 2 as fish");
        host.run("tick");
        host.run("attack fish");
        // The output of all 20 ticks is kept, since the unlock message may arrive on any of them.
        String out = host.run("tick 20");
        assertTrue(out.contains("[chat] Unlocked the entity.alexscaves.lanternfish form."), out);
        assertTrue(ClientMorphData.isUnlocked(MorphType.LANTERNFISH), "the client is told");
        // Earning the form also unlocks the mobs subcategory of the abyssal chasm in Alex's Caves'
        // cave book progress.
        assertTrue(CaveBookProgress.getCaveBookProgress(host.player("Gus"))
                .isUnlockedFor("alexscaves:abyssal_chasm", CaveBookProgress.Subcategory.MOBS), "the chapter is revealed");

        // Back without operator rights, the earned form is Gus's to take.
        host.run("leave Gus");
        // Rejoining without op keeps the unlock, so the earned form stays with the player rather
        // than coming from operator rights.
        host.run("join Gus");
        assertTrue(host.run("chat /acmorph lanternfish").contains("Took the entity.alexscaves.lanternfish form."));
        // Gus took deep_one only through op, so without op the command is refused.
        assertFalse(host.run("chat /acmorph deep_one").contains("Took the"), "what was not earned is not");
    }

    @Test
    void onlyAKnightNamedNoonEarnsTheDeepOneKnight() {
        Host host = new Host().start();
        host.run("join Kit op at 3.5 64 -2.5");
        host.run("spawn alexscaves:deep_one_knight 3.5 64 2.5 as sir");
        // The knight runs 6000 ticks beside Kit, and no unlock appears in any of that output.
        String out = host.run("tick 6000");
        assertFalse(out.contains("Unlocked"), "an unnamed knight at midday is no Noon");
        // A player named Noon in the knight's form is one.
        host.run("join Noon op at 3.5 64 0.5");
        // The as Noon prefix sends the command from Noon rather than from the host's own client
        // player.
        host.run("as Noon chat /acmorph deep_one_knight");
        out = host.run("tick 20");
        assertTrue(out.contains("[chat] Unlocked the entity.alexscaves.deep_one_knight form."), out);
    }

    @Test
    void theSameKillByAnotherFormEarnsNothing() {
        Host host = new Host().start();
        host.run("join Hana op");
        host.run("chat /acmorph underzealot");
        host.run("spawn alexscaves:lanternfish 0.5 64 2 as fish");
        host.run("tick");
        host.run("attack fish");
        String out = host.run("tick 20");
        // target returns the named entity, cast to LivingEntity for the m_6084_ check that the
        // fish is dead.
        assertFalse(((LivingEntity) host.target("fish")).m_6084_(), "the fish is killed");
        assertFalse(out.contains("Unlocked"), out);
        // The client holds no unlock either, not just the chat output.
        assertFalse(ClientMorphData.isUnlocked(MorphType.LANTERNFISH));
        // A Watcher killed by one it never possessed.
        host.run("join Ode op at 0.5 64 -8.5");
        host.run("as Ode chat /acmorph tremorzilla");
        host.run("spawn alexscaves:watcher 0.5 64 -4.5 as eye");
        host.run("tick 2");
        host.run("as Ode attack eye");
        assertFalse(((LivingEntity) host.target("eye")).m_6084_(), "the watcher is killed");
        // Ode kills the Watcher in the Tremorzilla form but never possessed it, so the check reads
        // false.
        assertFalse(MorphProgression.hasEarned(host.player("Ode"), MorphType.WATCHER), "unpossessed, Ode earns nothing");
    }

    @Test
    void survivingAMineGuardianFormsBlastEarnsTheMineGuardian() {
        Host host = new Host().start();
        host.run("join Ida op");
        // Jo joins without op, so taking the form at the end can only come from earning it.
        host.run("join Jo at 0.5 64 8.5");
        host.run("chat /acmorph mine_guardian");
        host.run("tick 3");
        // The explode key is held for 22 ticks and then released; this sets off the blast that
        // leaves Jo below 20.
        host.run("key key.acmorph.mine_guardian_explode down");
        host.run("tick 22");
        host.run("key key.acmorph.mine_guardian_explode up");
        host.run("tick");
        assertTrue(host.player("Jo").m_21223_() < 20.0F, "Jo is caught in the blast");
        // The command runs as Jo, the blast's survivor, not as the Mine Guardian who set it off.
        assertTrue(host.run("as Jo chat /acmorph mine_guardian").contains("Took the entity.alexscaves.mine_guardian form."));
    }

    @Test
    void killsThatReadTheMobsStateEarnItsForm() {
        Host host = new Host().start();
        host.run("join Ivo op at 0.5 64 -8.5");
        host.run("as Ivo chat /acmorph tremorzilla");
        ServerPlayer ivo = host.player("Ivo");
        // A Corrodent afraid of a torch's light.
        host.run("fill 5 64 -7 5 64 -7 minecraft:torch");
        host.run("spawn alexscaves:corrodent 4.5 64 -8.5 as rat");
        host.run("tick 2");
        host.run("as Ivo attack rat");
        // Each hasEarned check follows its own kill, so a failure points to one challenge.
        assertTrue(MorphProgression.hasEarned(ivo, MorphType.CORRODENT));
        // A large Caramel Cube.
        host.run("spawn alexscaves:caramel_cube 0.5 64 -4.5 as cube");
        host.run("as Ivo attack cube");
        assertTrue(MorphProgression.hasEarned(ivo, MorphType.CARAMEL_CUBE));
        // A Radgill, by a killer in acid.
        host.run("fill 0 64 -9 0 64 -9 alexscaves:acid");
        host.run("spawn alexscaves:radgill 3.5 64 -10.5 as fish");
        host.run("tick 2");
        host.run("as Ivo attack fish");
        assertTrue(MorphProgression.hasEarned(ivo, MorphType.RADGILL));
        // A formed Magnetron (it forms while it hunts Ivo); its Heart of Iron picked up. It stands at
        // Ivo's middle: pushed to the edge of his body, it would drop the heart out of his reach.
        host.run("spawn alexscaves:magnetron 0.5 64 -8.5 as mag");
        host.run("tick 2");
        host.run("as Ivo attack mag");
        // The Magnetron takes two blows 11 ticks apart, then 20 ticks pass before the check.
        host.run("tick 11");
        host.run("as Ivo attack mag");
        host.run("tick 20");
        assertTrue(MorphProgression.hasEarned(ivo, MorphType.MAGNETRON));
        // A Tremorsaurus killed while stunned (the game's /effect).
        host.run("spawn alexscaves:tremorsaurus 0.5 64 -4.5 as rex");
        // The stun lasts 100 ticks, and five blows 11 ticks apart take 55, so every blow lands
        // while the Tremorsaurus is stunned.
        host.run("effect rex alexscaves:stunned 100");
        for (int i = 0; i < 5; i++) {
            host.run("as Ivo attack rex");
            host.run("tick 11");
        }
        assertTrue(MorphProgression.hasEarned(ivo, MorphType.TREMORSAURUS));
        // A Licowitch killed against a wall, then the radiant essence it leaves picked up.
        host.run("fill -6 64 -12 6 70 -12 minecraft:stone");
        host.run("spawn alexscaves:licowitch 0.5 64 -10.5 as witch");
        host.run("tick 2");
        host.run("as Ivo attack witch");
        host.run("tick 12");
        host.run("as Ivo attack witch");
        host.run("tick 20");
        assertTrue(MorphProgression.hasEarned(ivo, MorphType.LICOWITCH));
    }

    @Test
    void aBoundroidShotOffTheCeilingEarnsItsForm() {
        Host host = new Host().start();
        // A head, with the winch it comes with, shot dead by a charged Gumbeeper's gumballs.
        host.run("fill -6 69 -6 6 69 6 minecraft:stone");
        host.run("fill -6 64 5 6 68 5 minecraft:stone");
        host.run("join Kai op");
        host.run("chat /acmorph gumbeeper");
        // Lightning on Kai in the Gumbeeper form makes the charged Gumbeeper that the challenge
        // names.
        host.run("lightning at Kai");
        host.run("spawn alexscaves:boundroid 0.5 64 3.5 as head");
        host.run("tick 2");
        // Up to ten shots 20 ticks apart, stopping once the head is dead, so the number of shots
        // needed may vary.
        for (int i = 0; i < 10 && ((LivingEntity) host.target("head")).m_6084_(); i++) {
            host.run("attack head");
            host.run("tick 20");
        }
        assertFalse(((LivingEntity) host.target("head")).m_6084_(), "shot dead");
        assertTrue(MorphProgression.hasEarned(host.player("Kai"), MorphType.BOUNDROID));
    }

    @Test
    void aCreatureLetOutOfABucketEarnsWhoPouredItTheFormOfWhatKillsIt() {
        Host host = new Host().start();
        host.run("join Lea op");
        host.run("join Tam op at 3.5 64 3.5");
        host.run("join Uma op at -2.5 64 3.5");
        host.run("as Tam chat /acmorph gummy_bear");
        host.run("as Uma chat /acmorph hullbreaker");
        // A sweetish fish poured out by Lea and killed by a Gummy Bear: the Gummy Bear form is hers.
        host.run("give Lea alexscaves:sweetish_fish_red_bucket");
        host.run("give Lea alexscaves:gossamer_worm_bucket");
        host.run("tick 5");
        // The first bucket is poured onto the block under 0 64 4, letting the fish out.
        host.run("use block 0 63 4");
        host.run("tick 8");
        // The attack names an entity type id rather than a spawn name, since the poured fish was
        // never given one.
        host.run("as Tam attack alexscaves:sweetish_fish");
        assertTrue(MorphProgression.hasEarned(host.player("Lea"), MorphType.GUMMY_BEAR));
        // A gossamer worm poured out by Lea and killed by a Hullbreaker: the Gossamer Worm form is hers.
        host.run("select Lea 2");
        host.run("use block 0 63 4");
        host.run("tick 8");
        // Uma's Hullbreaker strikes the worm three times, 12 ticks apart.
        for (int i = 0; i < 3; i++) {
            host.run("as Uma attack alexscaves:gossamer_worm");
            host.run("tick 12");
        }
        assertTrue(MorphProgression.hasEarned(host.player("Lea"), MorphType.GOSSAMER_WORM));
    }

    @Test
    void aDeepOneSeenTradingAndRadgillEatenEarnTheirForms() {
        Host host = new Host().start();
        host.run("join Mia op creative");
        ServerPlayer mia = host.player("Mia");
        host.run("spawn alexscaves:deep_one 0.5 64 4.5 as deep");
        // Forty radgills: one for the trade and the rest to eat.
        host.run("give Mia alexscaves:radgill 40");
        host.run("tick");
        // Mia hands the deep one a radgill: it trades, and she sees it.
        host.run("use deep");
        host.run("tick 4");
        assertTrue(MorphProgression.hasEarned(mia, MorphType.DEEP_ONE));
        // One radgill eaten in three earns the Raycat.
        for (int i = 0; i < 30 && !MorphProgression.hasEarned(mia, MorphType.RAYCAT); i++) {
            host.run("use item");
            host.run("tick 35");
        }
        assertTrue(MorphProgression.hasEarned(mia, MorphType.RAYCAT));
    }

    @Test
    void aFerrouslimePlayerOfThreeHeadsKilledEarnsItsKillerTheForm() {
        Host host = new Host().start();
        host.run("join Ivo op");
        host.run("join Tam op at 0.5 64 6.5");
        host.run("as Tam chat /acmorph ferrouslime");
        host.run("tick 2");
        // Each wild ferrouslime that touches him merges into him as a head (600 ticks' rest between merges).
        host.run("spawn alexscaves:ferrouslime 0.5 64 6.5");
        // 620 ticks is longer than the 600-tick rest between merges, so the second ferrouslime can
        // merge.
        host.run("tick 620");
        host.run("spawn alexscaves:ferrouslime 0.5 64 6.5");
        host.run("tick 100");
        // At least three heads is required, so a merge beyond the two also passes.
        assertTrue(FerrouslimeAbilities.getHeads(host.player("Tam").m_20148_()) >= 3, "two merges: three heads");
        host.run("as Ivo chat /acmorph tremorzilla");
        host.run("tick 5");
        // The first blow is followed by 25 ticks; the second blow below is the one the form check
        // follows.
        host.run("as Ivo attack Tam");
        host.run("tick 25");
        // His death splits the heads off, after the challenge has read them.
        host.run("as Ivo attack Tam");
        assertTrue(MorphProgression.hasEarned(host.player("Ivo"), MorphType.FERROUSLIME), "the kill earns Ivo the form");
    }

    @Test
    void aHuntingGingerbreadManAndATreePushingRelicheirusEarnTheirForms() {
        Host host = new Host().start();
        host.run("join Jo op creative");
        host.run("spawn alexscaves:gingerbread_man 0.5 64 2.5 as gman");
        host.run("give Jo alexscaves:gingerbread_crumbs");
        host.run("tick");
        host.run("attack gman");
        // The crumbs are used after striking the gingerbread man, which is what the challenge
        // reads as hunting.
        host.run("use item");
        assertTrue(host.run("tick 35").contains("[chat] Unlocked the entity.alexscaves.gingerbread_man form."));

        // Three oak logs stacked at x 6 from y 64 to 66, beside the relicheirus spawned at x 4.5.
        host.run("fill 6 64 0 6 66 0 minecraft:oak_log");
        host.run("spawn alexscaves:relicheirus 4.5 64 0.5 as rel");
        host.run("give Jo minecraft:mushroom_stew");
        // Slot 2 is chosen for the mushroom stew, the second item given, so the use below hands it
        // to the relicheirus.
        host.run("select Jo 2");
        host.run("tick");
        host.run("use rel");
        assertTrue(host.run("tick 5").contains("[chat] Unlocked the entity.alexscaves.relicheirus form."));
    }

    @Test
    void aCaniacBittenByATamedWolfAndAMagmaCubeEatenByALeashedFrogEarnTheirForms() {
        Host host = new Host().start();
        host.run("join Kai op");
        host.run("join Cid op at -8.5 64 -8.5");
        host.run("spawn minecraft:frog 0.5 64 2.5 as frog");
        host.run("give Kai minecraft:lead");
        host.run("spawn minecraft:wolf -8.5 64 -6.5 as dog");
        host.run("spawn alexscaves:caniac -9.5 64 -5.5 as can");
        host.run("give Cid minecraft:bone");
        host.run("tick");
        // The frog on Kai's lead eats a small magma cube within its reach.
        host.run("use frog");
        host.run("spawn minecraft:magma_cube 0.5 64 4.5 as cube");
        // This message names the form as Golden Frog itself, not by an entity translation key.
        assertTrue(host.run("tick 2").contains("[chat] Unlocked the Golden Frog form."));
        // Cid's wolf (tamed with a bone) bites the Caniac Cid punched; then Cid kills it.
        host.run("as Cid use dog");
        host.run("as Cid attack can");
        host.run("tick");
        host.run("as Cid chat /acmorph tremorzilla");
        host.run("tick");
        // The unlock is sent to Cid alone, shown by the [chat to Cid] marker in the attack's own
        // output.
        assertTrue(host.run("as Cid attack can").contains("[chat to Cid] Unlocked the entity.alexscaves.caniac form."));
    }

    @Test
    void aCandyCreatureKilledMidChargeByTheCandicornsRiderEarnsTheCandicorn() {
        Host host = new Host().start();
        host.run("join Nell04");
        host.run("join Tam04 op");
        host.run("give Nell04 minecraft:iron_sword");
        host.run("as Tam04 chat /acmorph candicorn");
        host.run("give Nell04 alexscaves:caramel_apple 64");
        host.run("give Nell04 minecraft:saddle");
        host.run("tick");
        // Apples until one is refused (it is tamed), then the saddle, and Nell04 carries it.
        host.run("select Nell04 2");
        // The stack count is read before each use; the loop ends when a use leaves it unchanged,
        // which is how a refused apple shows.
        int apples;
        do {
            apples = host.player("Nell04").m_21205_().m_41613_();
            host.run("use Tam04");
        } while (host.player("Nell04").m_21205_().m_41613_() != apples);
        host.run("select Nell04 3");
        // With the saddle in slot 3, the use saddles Tam04 so Nell04 can ride.
        host.run("use Tam04");
        host.run("key key.forward down");
        host.run("tick 20");
        // The charge key is held for a single tick, which starts the charge.
        host.run("key key.acmorph.candicorn_charge down");
        host.run("tick");
        host.run("key key.acmorph.candicorn_charge up");
        // Mid-charge she passes a gingerbread man on a pillar, out of the charge's own blow, and
        // a blow of her sword kills it.
        host.run("select Nell04 1");
        host.run("turn 0 -600");
        // A stone pillar from y 64 to 66 puts the gingerbread man at y 67, above the charge's
        // path, so only the sword can reach it.
        host.run("fill 2 64 19 2 66 21 minecraft:stone");
        host.run("spawn alexscaves:gingerbread_man 2.5 67 20.5 as gb04");
        StringBuilder out = new StringBuilder();
        // Twelve rounds of attack and tick, with the output of every one collected, since the
        // unlock may show on any round.
        for (int i = 0; i < 12; i++) {
            out.append(host.run("attack gb04")).append(host.run("tick"));
        }
        assertTrue(out.toString().contains("[chat] Unlocked the entity.alexscaves.candicorn form."), "a sword blow kills it");
    }

    // ---- J07 persistence ------------------------------------------------------------------

    @Test
    void theFormComesBackWithThePlayersSavedDataAndReachesWhoeverSeesThem() {
        Host host = new Host().start();
        host.run("join Hal op");
        host.run("chat /acmorph tremorsaurus");
        // Lightning hurts Hal, so the health saved differs from full and its return shows it was
        // restored rather than reset.
        host.run("lightning at Hal");
        host.run("tick");
        float health = host.player("Hal").m_21223_();
        UUID halId = host.clientPlayer().m_20148_();
        host.run("leave Hal");
        assertNull(ClientMorphData.getType(halId), "the client forgets it at logout");

        // Ivy's client is the one now; Hal comes back from the data saved when he left.
        host.run("join Ivy");
        host.run("join Hal");
        host.run("tick");
        ServerPlayer hal = host.player("Hal");
        LivingEntity seen = (LivingEntity) host.clientEntity("Hal");
        assertEquals(MorphType.TREMORSAURUS, MorphManager.getType(hal));
        assertEquals(MorphType.TREMORSAURUS, ClientMorphData.getType(hal.m_20148_()));
        for (LivingEntity side : new LivingEntity[] {hal, seen}) {
            assertEquals(health, side.m_21223_(), 1e-4);
            // 140 is the Tremorsaurus value already seen when the form was first chosen.
            assertEquals(140.0F, side.m_21233_(), 1e-4);
            assertEquals(2.5F, side.m_20205_(), 1e-4);
            assertEquals(3.85F, side.m_20206_(), 1e-4);
        }
    }

    @Test
    void theFormGoesOnInTheBodyARespawnGives() {
        Host host = new Host().start();
        host.run("join Lee op");
        host.run("chat /acmorph gloomoth");
        host.run("lightning at Lee");
        host.run("tick 11");
        // A second strike 11 ticks after the first kills Lee in the Gloomoth form.
        host.run("lightning at Lee");
        host.run("tick 11");
        assertFalse(host.player("Lee").m_6084_());
        host.run("respawn");
        host.run("tick");
        ServerPlayer lee = host.player("Lee");
        assertEquals(MorphType.GLOOMOTH, MorphManager.getType(lee));
        for (LivingEntity side : new LivingEntity[] {lee, host.clientPlayer()}) {
            // After respawn the health equals the form's 6 maximum, so the new body starts full in
            // the form it kept.
            assertEquals(6.0F, side.m_21223_(), 1e-4);
            assertEquals(6.0F, side.m_21233_(), 1e-4);
            assertEquals(MorphType.GLOOMOTH.width, side.m_20205_(), 1e-4);
        }
    }

    // ---- J08 health and attributes --------------------------------------------------------

    @Test
    void healthIsRememberedForEachForm() {
        Host host = new Host().start();
        host.run("join Jay op");
        host.run("chat /acmorph tremorsaurus");
        host.run("lightning at Jay");
        host.run("tick");
        ServerPlayer jay = host.player("Jay");
        float hurt = jay.m_21223_();
        // The Tremorsaurus form is hurt below its 140 before the switch.
        assertTrue(hurt < 140.0F);
        host.run("chat /acmorph deep_one");
        host.run("tick");
        // The Deep One form gets its own value of 30 for both checks, full rather than carrying
        // the hurt over.
        assertEquals(30.0F, jay.m_21233_(), 1e-4);
        assertEquals(30.0F, jay.m_21223_(), 1e-4);
        host.run("chat /acmorph tremorsaurus");
        host.run("tick");
        // Back in the Tremorsaurus form the hurt value returns on server and client, so each form
        // keeps its own health.
        assertEquals(hurt, jay.m_21223_(), 1e-4);
        assertEquals(hurt, host.clientPlayer().m_21223_(), 1e-4);
    }

    @Test
    void aFormsSprintBoostLastsWhileItSprints() {
        Host host = new Host().start();
        host.run("join Kit op");
        host.run("chat /acmorph tremorsaurus");
        host.run("tick");
        ServerPlayer kit = host.player("Kit");
        // The value read from f_22279_ before sprinting is the baseline for both checks below.
        double walking = kit.m_21133_(Attributes.f_22279_);
        host.run("key key.forward down");
        host.run("key key.sprint down");
        host.run("tick 2");
        assertTrue(kit.m_20142_(), "the server sees the sprint");
        assertTrue(kit.m_21133_(Attributes.f_22279_) > walking * 2, "the boost multiplies the speed");
        host.run("key key.sprint up");
        host.run("key key.forward up");
        host.run("tick 2");
        // After sprinting stops the value matches the walking baseline within 1e-9, so the boost
        // is taken off entirely, not just lowered.
        assertEquals(walking, kit.m_21133_(Attributes.f_22279_), 1e-9);
    }
}
