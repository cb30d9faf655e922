/*
 * Drives a fresh Host through text commands (join, chat, spawn, give, tick, attack, use, key,
 * fill, leave) and then asserts on what it exposes through target, player and level. Each test
 * gets its own Host from host(), so no world state carries from one test to the next. Within a
 * test the commands run in the order written, and tick advances the world before each check. Forms
 * are applied with the /acmorph chat command, either plainly or with an "as Name" prefix, and
 * sending the same command again sheds the form.
 */
package com.talmetix.acmorph.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexmodguy.alexscaves.server.entity.living.BoundroidEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.NotorEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SweetishFishEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.WatcherEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/**
 * Mobs and the world (J70–J75: the mixins on mobs, blocks and items, run where the game calls them)
 * and the channel's protocol check at login (J76), each from the host's start.
 */
class MobsAndWorldTest {

    /**
     * Each test calls this instead of sharing a Host, so it starts from a newly started one;
     * callers get whatever start() returns.
     */
    private static Host host() {
        return new Host().start();
    }

    /**
     * Casts whatever target(name) resolves to LivingEntity, so a name bound to a non-living entity
     * would throw ClassCastException. It resolves both player names such as Gus and spawn aliases
     * such as knight.
     */
    private static float health(Host host, String name) {
        return ((LivingEntity) host.target(name)).m_21223_();
    }

    /** Whether the totem in the player's main hand has bound someone. */
    private static boolean totemBound(ServerPlayer holder) {
        // m_41783_ can give null when the main-hand item has no tag, so the key check only runs
        // after the null check. A totem that has never bound anyone reads false.
        CompoundTag tag = holder.m_21205_().m_41783_();
        return tag != null && tag.m_128403_("BoundEntityUUID");
    }

    // ---- J70: morphed players can't be possessed -------------------------------------------

    @Test
    void aWatcherAndTheTotemOfPossessionSpareAMorphedPlayer() {
        Host host = host();
        host.run("join Ann op");
        host.run("join Ben op at 0.5 64 -2.5");
        host.run("as Ben chat /acmorph tremorzilla");
        host.run("give Ann alexscaves:totem_of_possession");
        host.run("spawn alexscaves:watcher 4.5 64 -2.5 as watcher");
        host.run("tick 5");
        WatcherEntity watcher = (WatcherEntity) host.target("watcher");
        ServerPlayer ben = host.player("Ben");
        // After five ticks the watcher has picked Ben as its target, yet no possession is recorded
        // on either side: the watcher's UUID is null and Ben's flag is false.
        assertSame(ben, watcher.m_5448_(), "the watcher hunts Ben");
        assertNull(watcher.getPossessedEntityUUID());
        assertFalse(ben.isPossessedByWatcher());

        // run returns text, and the invalid translation key in it shows the totem was refused on
        // Ben.
        assertTrue(host.run("attack Ben").contains("item.alexscaves.totem_of_possession.invalid"));
        // Ann was given the totem, so her main hand is what totemBound inspects.
        assertFalse(totemBound(host.player("Ann")), "the totem does not bind him");
    }

    @Test
    void aFormOutsideTheResistingTagIsBoundAndAShedFormIsPossessed() {
        Host host = host();
        host.run("join Cal op");
        host.run("join Dee op at 0.5 64 2.5");
        host.run("as Dee chat /acmorph tremorsaurus");
        host.run("give Cal alexscaves:totem_of_possession");
        host.run("attack Dee");
        assertTrue(totemBound(host.player("Cal")), "the Tremorsaurus is not in the resisting tag");

        host.run("spawn alexscaves:watcher 0.5 64 4.5 as watcher");
        host.run("tick 3");
        // With the Tremorsaurus form still on, three ticks leave the watcher without a possession.
        assertNull(((WatcherEntity) host.target("watcher")).getPossessedEntityUUID());
        // Repeating the same /acmorph command sheds the form. Two ticks later the watcher must
        // hold Dee's own UUID.
        host.run("as Dee chat /acmorph tremorsaurus");
        host.run("tick 2");
        assertEquals(host.player("Dee").m_20148_(), ((WatcherEntity) host.target("watcher")).getPossessedEntityUUID());
        assertTrue(host.player("Dee").isPossessedByWatcher());
    }

    @Test
    void aUsedTotemStopsControllingOneWhoTakesAResistingForm() {
        Host host = host();
        host.run("join Gil op");
        host.run("join Hal op at 0.5 64 -2.5");
        host.run("as Hal chat /acmorph tremorsaurus");
        host.run("give Gil alexscaves:totem_of_possession");
        host.run("attack Hal");
        host.run("tick 10");
        ServerPlayer hal = host.player("Hal");
        // Hal's m_20189_ reading, taken once the totem has bound him, is the baseline for the next
        // check.
        double bound = hal.m_20189_();
        host.run("use item");
        host.run("tick 10");
        // A drop of more than 1.0 within ten ticks of using the totem shows that Hal is being
        // moved.
        assertTrue(hal.m_20189_() < bound - 1.0, "the Tremorsaurus form is controlled, driven away");

        host.run("as Hal chat /acmorph tremorzilla");
        host.run("tick 10");
        double resisting = hal.m_20189_();
        host.run("tick 10");
        // Two readings taken ten ticks apart, within 0.05 of each other, show Hal no longer moves
        // in the Tremorzilla form, though the totem still holds him.
        assertEquals(resisting, hal.m_20189_(), 0.05, "still bound, the Tremorzilla form is not controlled");
    }

    // ---- J71: kin recognition ----------------------------------------------------------------

    @Test
    void deepOnesNotorsAndTremorzillaTreatKinFormsAsKin() {
        Host host = host();
        host.run("join Eli op");
        host.run("chat /acmorph deep_one");
        host.run("spawn alexscaves:deep_one 0.5 64 5.5 as deepone");
        host.run("join Fay op at 30.5 64 0.5");
        host.run("as Fay chat /acmorph teletor");
        host.run("spawn alexscaves:notor 30.5 64 4.5 as notor");
        // Gus stands in the tremorzilla's body, where nothing pushes either; Hal stands just clear of both.
        host.run("join Gus op at -30.5 64 3.5");
        host.run("as Gus chat /acmorph tremorzilla");
        host.run("join Hal at -27 64 3.5");
        host.run("spawn alexscaves:tremorzilla -30.5 64 3.5 as zilla");
        // Thirty ticks give all three mobs time to react before any check runs.
        host.run("tick 30");
        DeepOneEntity deepOne = (DeepOneEntity) host.target("deepone");
        NotorEntity notor = (NotorEntity) host.target("notor");
        assertNull(deepOne.m_5448_(), "a Deep One form is kin");
        assertNull(notor.getScanningMob(), "a Magnetic Caves form is not scanned");
        // 500.0F is compared exactly, so any damage from the tremorzilla at all fails it.
        assertEquals(500.0F, health(host, "Gus"), "the stomp spares a kaiju form");
        // Hal joined without a form, so a value under 20.0F shows the same attack reached him.
        assertTrue(health(host, "Hal") < 20.0F, "and hurts the player beside it");

        // Repeating each /acmorph command sheds the forms. Two ticks later both mobs must turn on
        // the now-plain players.
        host.run("chat /acmorph deep_one");
        host.run("as Fay chat /acmorph teletor");
        host.run("tick 2");
        assertSame(host.player("Eli"), deepOne.m_5448_(), "without the form Eli is no kin");
        assertSame(host.player("Fay"), notor.getScanningMob());
    }

    // ---- J72: companions kept ----------------------------------------------------------------

    @Test
    void aBoundroidCompanionStaysAndGumWormSegmentsFollow() {
        Host host = host();
        host.run("join Ida op");
        host.run("chat /acmorph gum_worm");
        host.run("tick 3");
        // Holding forward for 20 ticks and then waiting 10 after release lets the segment settle
        // before the gap is measured. Ida must be past 4.0, and the segment must trail her by 3.7,
        // within 0.05.
        host.run("key key.forward down");
        host.run("tick 20");
        host.run("key key.forward up");
        host.run("tick 10");
        // target also takes an entity type id, as it does here for the segment and below for the
        // boundroid.
        Entity segment = host.target("alexscaves:gum_worm_segment");
        assertTrue(host.player("Ida").m_20189_() > 4.0, "Ida moved forward");
        assertEquals(3.7, host.player("Ida").m_20189_() - segment.m_20189_(), 0.05,
                "the first segment trails 3.7 blocks behind her, along her heading");

        host.run("join Jo op at 20.5 64 0.5");
        host.run("as Jo chat /acmorph boundroid");
        // 250 ticks runs past the 200 ticks named in the assertion message, so a head that is
        // still present has been kept for Jo.
        host.run("tick 250");
        BoundroidEntity head = (BoundroidEntity) host.target("alexscaves:boundroid");
        assertSame(host.player("Jo"), head.getWinch());
        assertFalse(head.m_213877_(), "kept past the 200 ticks an ownerless companion lasts");
    }

    @Test
    void aCompanionWhoseOwnerLeftIsRemovedAfterTheGrace() {
        Host host = host();
        host.run("join Kim op");
        host.run("join Lou op at 20.5 64 0.5");
        host.run("as Lou chat /acmorph boundroid");
        host.run("tick 3");
        BoundroidEntity head = (BoundroidEntity) host.target("alexscaves:boundroid");
        host.run("leave Lou");
        // Counting from Lou's leave, the head is still there after 195 ticks and gone after 205,
        // which brackets the grace period.
        host.run("tick 195");
        assertFalse(head.m_213877_());
        host.run("tick 10");
        assertTrue(head.m_213877_());
    }

    // ---- J73: morph spells hit mobs ----------------------------------------------------------

    @Test
    void aDeepOneMageFormsSpellHurtsADeepOne() {
        Host host = host();
        host.run("join Max op");
        host.run("chat /acmorph deep_one_mage");
        host.run("spawn alexscaves:deep_one_knight 0.5 64 2.5 as knight");
        host.run("tick 3");
        // A cast is a bolt or a fan of waves at random, and a bolt is shot with a spread: a few casts.
        for (int cast = 0; cast < 4 && health(host, "knight") == 50.0F; cast++) {
            host.run("attack knight");
            host.run("tick 75");
        }
        assertTrue(health(host, "knight") < 50.0F, "the mobs' own spells would spare a deep one");
    }

    // ---- J74: melee reach against multipart bodies --------------------------------------------

    @Test
    void aMeleeMobReachesAGumWormFormThroughItsBody() {
        Host host = host();
        host.run("join Ned op");
        host.run("chat /acmorph gum_worm");
        host.run("tick 3");
        host.run("spawn alexscaves:watcher 0.5 64 -7 as watcher");
        host.run("tick 5");
        // Only five ticks after the watcher spawns, Ned's value must already be under 120.0F.
        assertTrue(health(host, "Ned") < 120.0F, "hit through a segment, 7.5 blocks from Ned");
    }

    // ---- J75: magnets, muck, sugar glass, pushing and currents -------------------------------

    @Test
    void sugarGlassHoldsUnderACandyForm() {
        Host host = host();
        // Two single glass blocks sit four apart. Pam takes the candy form above one and Quin
        // stays plain above the other. Both start at y 70, and 30 ticks let them land.
        host.run("fill 0 63 0 0 63 0 alexscaves:sugar_glass");
        host.run("fill 4 63 0 4 63 0 alexscaves:sugar_glass");
        host.run("join Pam op at 0.5 70 0.5");
        host.run("chat /acmorph gingerbread_man");
        host.run("join Quin at 4.5 70 0.5");
        host.run("tick 30");
        // Exactly 64.0, within 1.0E-6, is the top of the glass block at y 63.
        assertEquals(64.0, host.player("Pam").m_20186_(), 1.0E-6, "the gingerbread man stands on the glass");
        assertTrue(host.player("Quin").m_20186_() < 63.0, "Quin broke through");
    }

    @Test
    void muckAndMagnetsTreatFormsAsTheirCreature() {
        Host host = host();
        host.run("join Ray op");
        host.run("fill 10 63 0 10 63 0 alexscaves:muck");
        host.run("fill 14 63 0 14 63 0 alexscaves:muck");
        host.run("join Sue op at 10.5 64 0.5");
        host.run("as Sue chat /acmorph sea_pig");
        host.run("join Ted at 14.5 64 0.5");
        host.run("fill -18 66 0 -18 66 0 alexscaves:azure_magnet");
        host.run("fill -18 66 8 -18 66 8 alexscaves:azure_magnet");
        host.run("join Uma op at -20.5 64 0.5");
        host.run("as Uma chat /acmorph nucleeper");
        host.run("join Vic at -20.5 64 8.5");
        host.run("tick 20");
        assertEquals(64.0, host.player("Sue").m_20186_(), 1.0E-6, "a Sea Pig form walks on muck");
        // 63.75 is 0.25 below the top of the muck block at y 63, so Ted sinks a quarter block
        // while Sue stays on top.
        assertEquals(63.75, host.player("Ted").m_20186_(), 1.0E-6, "Ted sinks in");
        // Passing -19.0 shows Uma pulled toward the magnet at x -18. Vic, a plain player under the
        // other magnet, must stay at exactly -20.5.
        assertTrue(host.player("Uma").m_20185_() > -19.0, "the magnet pulls the Nucleeper form");
        assertEquals(-20.5, host.player("Vic").m_20185_(), 1.0E-6);
    }

    @Test
    void aBucketHoldingACapturedPlayerLetsNoMobOut() {
        Host host = host();
        host.run("join Abe op");
        host.run("fill 3 64 0 3 64 0 minecraft:stone");
        host.run("join Flo op at 3.5 65 0.5");
        host.run("as Flo chat /acmorph sweetish_fish");
        host.run("give Abe alexscaves:purple_soda_bucket");
        host.run("tick");
        // Abe holds the soda bucket, and using it on Flo in the sweetish fish form is what
        // captures her.
        host.run("use Flo");
        host.run("tick 2");
        // A Relicheirus's eyes are out of the mod's 5 blocks from the floor: the bucket empties itself.
        host.run("chat /acmorph relicheirus");
        host.run("tick 2");
        // Emptying onto a block must hand back the item Items.f_42446_ and leave no
        // SweetishFishEntity anywhere in the level.
        host.run("use block 0 63 3");
        host.run("tick");
        assertSame(Items.f_42446_, host.player("Abe").m_21205_().m_41720_(), "the bucket was emptied");
        assertTrue(host.level().allEntities().stream().noneMatch(SweetishFishEntity.class::isInstance),
                "and let no sweetish fish out with Flo");
    }

    @Test
    void aMobPushesAPlayerButNotAColossalForm() {
        Host host = host();
        host.run("join Ivy");
        host.run("spawn alexscaves:grottoceratops 1.5 64 0.5 as cow");
        host.run("join Jon op at 20.5 64 0.5");
        host.run("as Jon chat /acmorph tremorzilla");
        host.run("spawn alexscaves:grottoceratops 22.5 64 0.5 as cow2");
        host.run("tick 10");
        assertTrue(host.player("Ivy").m_20185_() < 0.3, "the mob Ivy stands in pushes her aside");
        // Jon's reading is compared exactly to his join position of 20.5, so any push from cow2
        // fails it.
        assertEquals(20.5, host.player("Jon").m_20185_(), 1.0E-6, "a Tremorzilla form stands its ground");
    }

    @Test
    void aCurrentCarriesAPlayerButAnAbyssalFormWadesItsShallows() {
        Host host = host();
        // Flowing water ever lower toward +x, so its current runs that way.
        for (int x = 0; x < 4; x++) {
            // Column x gets level x+1, so level 1 at x 0 up to level 4 at x 3, spanning z -3 to 8
            // at y 64.
            host.run("fill " + x + " 64 -3 " + x + " 64 8 minecraft:water[level=" + (x + 1) + "]");
        }
        host.run("join Kim op");
        host.run("chat /acmorph deep_one");
        host.run("join Lou at 0.5 64 -2.5");
        host.run("tick 40");
        assertTrue(host.player("Lou").m_20185_() > 2.0, "the current carries Lou downstream");
        // Kim must still be at exactly 0.5 after 40 ticks in the same water that carried Lou past
        // 2.0.
        assertEquals(0.5, host.player("Kim").m_20185_(), 1.0E-6, "a Deep One form ignores it");
        host.run("key key.jump down");
        host.run("tick 3");
        host.run("key key.jump up");
        // Jump held for three ticks must lift Kim above 64.5.
        assertTrue(host.player("Kim").m_20186_() > 64.5, "in the shallows it jumps instead of swimming up");
        host.run("tick 20");
        host.run("key key.forward down");
        host.run("tick 20");
        // After 20 ticks of settling, 20 ticks of walking forward must carry Kim past 2.5.
        assertTrue(host.player("Kim").m_20189_() > 2.5, "and walks them at its pace on land");
    }

    // ---- J76: the channel's protocol check at login -------------------------------------------

    @Test
    void aClientWithAnotherProtocolOrWithoutTheChannelIsRefused() {
        Host host = host();
        host.run("join Wes op");
        // Protocol 25 and an absent channel are both refused, and run's text names each refused
        // player. Protocol 26 is the only value accepted here.
        assertTrue(host.run("join Xan protocol 25").contains("Xan was refused at login"));
        assertTrue(host.run("join Yul protocol absent").contains("Yul was refused at login"));
        // player throws IllegalArgumentException for a name that never got in.
        assertThrows(IllegalArgumentException.class, () -> host.player("Xan"));
        assertThrows(IllegalArgumentException.class, () -> host.player("Yul"));
        assertTrue(host.run("join Zed protocol 26").contains("joined Zed"));
    }
}
