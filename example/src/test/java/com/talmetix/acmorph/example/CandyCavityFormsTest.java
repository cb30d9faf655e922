/*
 * Runs end-to-end checks of morph forms through a scripted Host: each test starts a fresh world
 * and feeds it text commands (join, spawn, chat, fill, key, attack, use, tick and more), then
 * asserts on server ability state, client-side morph data and the entities left in the level. The
 * helpers start, run and press wrap command sequences and fail at once on any command output
 * containing "! ". The helpers all, count and id read back live entities, inventory totals and
 * player UUIDs. Results depend on the tick counts between commands, so changing a timing can move
 * a check to before an ability fires or after it ends.
 */
package com.talmetix.acmorph.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexmodguy.alexscaves.server.entity.item.GumballEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.MeltedCaramelEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.SpinningPeppermintEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.SugarStaffHexEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CaramelCubeEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.FerrouslimeEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GingerbreadManEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GummyBearEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.LicowitchEntity;
import com.github.alexmodguy.alexscaves.server.entity.util.PossessedByLicowitch;
import com.github.alexmodguy.alexscaves.server.item.ACItemRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.talmetix.acmorph.client.ClientMorphData;
import com.talmetix.acmorph.server.CaniacAbilities;
import com.talmetix.acmorph.server.CaramelCubeAbilities;
import com.talmetix.acmorph.server.FerrouslimeAbilities;
import com.talmetix.acmorph.server.GingerbreadManAbilities;
import com.talmetix.acmorph.server.GumWormAbilities;
import com.talmetix.acmorph.server.GumbeeperAbilities;
import com.talmetix.acmorph.server.GummyBearAbilities;
import com.talmetix.acmorph.server.MorphManager;
import com.talmetix.acmorph.server.SweetishFishAbilities;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * The Candy Cavity forms and the Ferrouslime (J21-J30), each taken with /acmorph and used through
 * its keys and the attack and use inputs, as the host's client player would.
 */
class CandyCavityFormsTest {

    /** A fresh world; each line is a host action. */
    private static Host start(String... lines) {
        // The host is started before any line runs, and every line then runs in order against that
        // one world.
        Host host = new Host().start();
        run(host, lines);
        return host;
    }

    private static void run(Host host, String... lines) {
        for (String line : lines) {
            String out = host.run(line);
            // A failing command stops the test at the line that caused it, with the whole output
            // as the message, instead of surfacing later as a confusing assertion.
            assertFalse(out.contains("! "), out);
        }
    }

    /** A key pressed for one tick. */
    private static void press(Host host, String mapping) {
        // The key is held across exactly one "tick", so one tick's input sees it; hold-style
        // abilities instead use separate down and up lines with longer ticks between them.
        run(host, "key " + mapping + " down", "tick", "key " + mapping + " up");
    }

    private static float health(Host host, String target) {
        // The target is cast to LivingEntity, so a non-living target throws ClassCastException;
        // tests compare the result with a starting value such as 20.0F or 140.0F to see that a hit
        // landed.
        return ((LivingEntity) host.target(target)).m_21223_();
    }

    private static <T> List<T> all(Host host, Class<T> type) {
        // isInstance accepts interfaces too, so PossessedByLicowitch works here; entities for
        // which m_213877_ is true are skipped, the same check the ferrouslime test expects true
        // for an absorbed slime.
        return host.level().allEntities().stream().filter(e -> type.isInstance(e) && !e.m_213877_()).map(type::cast).toList();
    }

    private static int count(ServerPlayer player, Item item) {
        int n = 0;
        // Every slot is summed, so stacks of the item split across slots add up; an inventory
        // without the item gives 0.
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            // Items are compared by reference, which relies on each registered item being a single
            // instance.
            n += stack.m_41720_() == item ? stack.m_41613_() : 0;
        }
        return n;
    }

    private static UUID id(Host host, String player) {
        // The UUID is the key that the ability classes and ClientMorphData lookups take.
        return host.player(player).m_20148_();
    }

    @Test
    void ferrouslimeAttacksAbsorbsASlimeAndSplits() {
        // The teletor at z 2.5 is the one the later attack aims at; ten ticks let the morph settle
        // before the head count is read.
        Host host = start("join Fe op", "spawn alexscaves:teletor 0.5 64 2.5 as mob", "chat /acmorph ferrouslime", "tick 10");
        // A first morph rolls 1 or 2 heads; taking another form and back rolls again.
        while (FerrouslimeAbilities.getHeads(id(host, "Fe")) != 2) {
            // Taking deep_one and then ferrouslime again re-rolls the count, and the loop repeats
            // until it is 2, so the size and health checks below start from a known value.
            run(host, "chat /acmorph deep_one", "chat /acmorph ferrouslime", "tick 10");
        }
        // The two values must agree within 1e-4, so the server's box follows the same head count
        // as the client's.
        assertEquals(host.clientPlayer().m_20205_(), host.player("Fe").m_20205_(), 1e-4F, "two heads' box on the server too");
        assertEquals(20.0F, host.player("Fe").m_21233_(), "10 max health a head");
        run(host, "attack mob", "tick 15");
        assertTrue(health(host, "mob") < 20.0F, "the attack lands");
        // Read just before the absorb so the checks are relative: with 2 heads, absorbing makes 3,
        // the split keeps 3 / 2 = 1, and the wild slime gets 3 - 1 = 2.
        int heads = FerrouslimeAbilities.getHeads(id(host, "Fe"));
        run(host, "spawn alexscaves:ferrouslime 1.5 64 0.5 as wild", "tick 8");
        // The wild slime is spawned close enough that eight ticks of contact absorb it.
        assertTrue(host.target("wild").m_213877_(), "touching a wild slime absorbs it");
        assertEquals(heads + 1, FerrouslimeAbilities.getHeads(id(host, "Fe")));
        assertEquals(host.player("Fe").m_21233_(), host.clientPlayer().m_21233_(), "the gained health reaches the client");
        press(host, "key.acmorph.ferrouslime_split");
        run(host, "tick");
        assertEquals((heads + 1) / 2, FerrouslimeAbilities.getHeads(id(host, "Fe")));
        List<FerrouslimeEntity> split = all(host, FerrouslimeEntity.class);
        // Exactly one FerrouslimeEntity remains, because the absorbed slime is filtered out of
        // all() once removed.
        assertEquals(1, split.size(), "the other half walks off as a wild slime");
        assertEquals(heads + 1 - (heads + 1) / 2, split.get(0).getHeadCount());
        press(host, "key.acmorph.ferrouslime_split");
        run(host, "tick");
        // With one head, 1 / 2 would leave 0, so no split happens and the entity count stays at 1.
        assertEquals(1, all(host, FerrouslimeEntity.class).size(), "a single head has nothing to split off");
    }

    @Test
    void gumWormBitesDigsAndLeapsWithItsSegmentedBody() {
        Host host = start("join Gw op", "spawn alexscaves:teletor 0.5 64 2.5 as mob", "chat /acmorph gum_worm", "tick 2",
                "attack mob", "tick 5");
        assertTrue(health(host, "mob") < 20.0F, "the bite lands");
        // The segment list comes from the server player, so this checks the server-side body
        // rather than a client render.
        assertTrue(GumWormAbilities.segmentsOf(host.player("Gw")).size() >= 15, "the body trails behind in segments");
        press(host, "key.acmorph.gum_worm_dig");
        run(host, "tick 10");
        // Both server and client must report digging, so the state has been sent to the client
        // after ten ticks.
        assertTrue(GumWormAbilities.isDigging(id(host, "Gw")) && ClientMorphData.isGumWormDigging(id(host, "Gw")));
        // After ten ticks the player's y must be below 63.0.
        assertTrue(host.player("Gw").m_20186_() < 63.0, "it sinks into the ground");
        press(host, "key.acmorph.gum_worm_dig");
        // Thirty ticks after the second press give the worm time to surface before the leap is
        // tried.
        run(host, "tick 30");
        assertFalse(GumWormAbilities.isDigging(id(host, "Gw")), "the second press surfaces it");
        press(host, "key.acmorph.gum_worm_leap");
        run(host, "tick 5");
        assertTrue(GumWormAbilities.isLeaping(id(host, "Gw")));
        assertTrue(host.player("Gw").m_20186_() > 65.0, "the leap carries it up");
        run(host, "tick 15");
        // Sampled 20 ticks into the leap (5 + 15) as the reference height for the descent check.
        double top = host.player("Gw").m_20186_();
        run(host, "tick 5");
        // Five ticks later it must be more than a block lower while still leaping, so the way down
        // counts as part of the leap.
        assertTrue(GumWormAbilities.isLeaping(id(host, "Gw")) && host.player("Gw").m_20186_() < top - 1.0);
        // f_19789_ must stay under 1.0 even though the worm has dropped from above 65.
        assertTrue(host.player("Gw").f_19789_ < 1.0F, "coming down in the leap builds no fall (but the last move's)");
    }

    @Test
    void aBurrowedGumWormStopsAtBedrock() {
        // Stone fills the ground from y 50 to 63, and a bedrock wall stands on the plane z = 5,
        // from y 50 to 70 and across x -12 to 12.
        Host host = start("join Gb op", "fill -12 50 -12 12 63 12 minecraft:stone", "fill -12 50 5 12 70 5 minecraft:bedrock",
                "chat /acmorph gum_worm", "tick 3");
        press(host, "key.acmorph.gum_worm_dig");
        // Forward is held for 20 ticks while burrowed, enough to reach the wall if nothing stopped
        // it.
        run(host, "tick 12", "key key.forward down", "tick 20", "key key.forward up", "tick");
        assertTrue(GumWormAbilities.isDigging(id(host, "Gb")));
        // The player's z plus half its m_20205_ value is the front of its box, which must not pass
        // 5.0, where the bedrock starts.
        assertTrue(host.player("Gb").m_20189_() + host.player("Gb").m_20205_() / 2 <= 5.0, "held back before the bedrock wall");
    }

    @Test
    void licowitchThrowsAPotionCastsAndEats() {
        // Joining above the floor: the fall hurts, for the eating to heal.
        Host host = start("join Lw op at 0.5 71 0.5", "chat /acmorph licowitch", "tick 15",
                "spawn alexscaves:tremorsaurus 0.5 64 3.5 as mob", "tick", "attack mob", "tick 15");
        // Fifteen ticks after the attack the client still shows the cast, which the message ties
        // to the server's 20-tick cast.
        assertTrue(ClientMorphData.hasLicowitchCast(id(host, "Lw")), "its client swings for the server's 20 ticks");
        run(host, "tick 15");
        // The thrown potion must leave the MobEffects.f_19612_ effect on the mob.
        assertTrue(((LivingEntity) host.target("mob")).m_21023_(MobEffects.f_19612_), "the potion makes the mob hungry");
        press(host, "key.acmorph.licowitch_peppermint");
        run(host, "tick 20");
        // One peppermint cast makes three SpinningPeppermintEntity instances.
        assertEquals(3, all(host, SpinningPeppermintEntity.class).size());
        run(host, "tick 20");
        // Forty ticks after the press the client still shows the cast, inside the server's 45.
        assertTrue(ClientMorphData.hasLicowitchCast(id(host, "Lw")), "and casts the peppermints for the server's 45");
        run(host, "tick 20");
        press(host, "key.acmorph.licowitch_hex");
        run(host, "tick 40");
        assertEquals(1, all(host, SugarStaffHexEntity.class).size());
        run(host, "tick 20");
        press(host, "key.acmorph.licowitch_summon");
        run(host, "tick 40");
        // The caster's m_19879_ id is the value each possessed mob reports as its licowitch.
        int caster = host.player("Lw").m_19879_();
        assertTrue(all(host, PossessedByLicowitch.class).stream().anyMatch(m -> m.getPossessedByLicowitchId() == caster),
                "a possessed candy mob answers the summon");
        Entity thrall = all(host, Entity.class).stream()
                .filter(e -> e instanceof PossessedByLicowitch m && m.getPossessedByLicowitchId() == caster).findFirst().orElseThrow();
        // The client-side copy is looked up as "#" plus the same id, and the licowitch id it
        // reports is read there.
        int seen = ((PossessedByLicowitch) host.clientEntity("#" + thrall.m_19879_())).getPossessedByLicowitchId();
        // On the client, that id must resolve to a LicowitchEntity rather than to the player.
        assertTrue(host.clientLevel().m_6815_(seen) instanceof LicowitchEntity,
                "on the client it answers to the licowitch kept there as the witch's anchor");
        // Health is below maximum only because of the drop from y 71 to the ground.
        float hurt = host.player("Lw").m_21223_();
        assertTrue(hurt < host.player("Lw").m_21233_());
        // Eating is held for 95 ticks, then released and given one more tick.
        run(host, "tick 10", "key key.acmorph.licowitch_eat_hold down", "tick 95", "key key.acmorph.licowitch_eat_hold up", "tick");
        // The heal is checked as exactly 4.0F, matching the fall damage.
        assertEquals(hurt + 4.0F, host.player("Lw").m_21223_(), "eating heals (the fall cost 4)");
        // The use at block 0 63 -3 is the last thing the witch aims at before the teleport.
        run(host, "tick 10", "use block 0 63 -3", "tick");
        double z = host.player("Lw").m_20189_();
        press(host, "key.acmorph.licowitch_teleport");
        run(host, "tick 45");
        // With delta 0.5 this passes only if z moved by more than half a block.
        assertNotEquals(z, host.player("Lw").m_20189_(), 0.5, "the teleport lands where it looked");
    }

    @Test
    void caniacLungesAndSpins() {
        // The mob starts at z 6.5, out of plain reach, so damage to it needs the lunge.
        Host host = start("join Ca op", "spawn alexscaves:teletor 0.5 64 6.5 as far", "chat /acmorph caniac", "tick 2",
                "attack far", "tick 40");
        assertTrue(health(host, "far") < 20.0F, "the lunge reaches the mob");
        assertTrue(host.player("Ca").m_20189_() > 1.5, "and carries the caniac toward it");
        // The second mob is placed 2 blocks past wherever the lunge left the caniac, so the spin
        // can reach it.
        run(host, "spawn alexscaves:teletor 0.5 64 " + (host.player("Ca").m_20189_() + 2.0) + " as near",
                "key key.acmorph.caniac_spin down", "tick 20");
        assertTrue(CaniacAbilities.isSpinning(id(host, "Ca")) && ClientMorphData.isCaniacSpinning(id(host, "Ca")));
        run(host, "key key.acmorph.caniac_spin up", "tick");
        assertTrue(health(host, "near") < 20.0F, "the spinning arms hit what stands in front");
        // The spin is checked one tick after the key comes up.
        assertFalse(CaniacAbilities.isSpinning(id(host, "Ca")), "releasing the key stops the spin");
    }

    @Test
    void gumbeeperShootsBurstsAndIsChargedByLightning() {
        Host host = start("join Gb op", "spawn alexscaves:tremorsaurus 0.5 64 6.5 as mob", "chat /acmorph gumbeeper", "tick 2",
                "attack mob", "tick 40");
        // The tremorsaurus is compared against 140.0F, its starting value in this check.
        assertTrue(health(host, "mob") < 140.0F, "the gumball hits");
        // Holding the key for 22 ticks runs the burst to its end.
        run(host, "key key.acmorph.gumbeeper_explode down", "tick 22");
        assertEquals(0, ClientMorphData.getGumbeeperState(id(host, "Gb")).gumballs, "the burst empties the stock");
        // More than six gumballs must be present after the burst.
        assertTrue(all(host, GumballEntity.class).size() > 6, "and sprays gumballs around");
        run(host, "key key.acmorph.gumbeeper_explode up", "lightning at Gb", "tick 2");
        // Checked two ticks after lightning strikes the player, on the server and then on the
        // client.
        assertTrue(GumbeeperAbilities.isCharged(id(host, "Gb")));
        assertTrue(ClientMorphData.getGumbeeperState(id(host, "Gb")).charged, "the client sees the charge");
    }

    @Test
    void sweetishFishDriesOutFlopsAndIsBucketedAndPlacedByAnotherPlayer() {
        // The fish lies on a block at the height of the other player's eyes: the click that buckets it
        // finds no block behind it to let it out on.
        Host host = start("join Al op", "fill 3 64 0 3 64 0 minecraft:stone", "join Fish op at 3.5 65 0.5",
                "as Fish chat /acmorph sweetish_fish", "tick 421");
        // Out of water for 421 ticks, health must read exactly 2.0F.
        assertEquals(2.0F, health(host, "Fish"), "out of water it dries out");
        // The sound is looked for in the client's recent sounds, so it has to reach the client's
        // level.
        assertTrue(host.clientLevel().recentSounds().stream().anyMatch(s -> s.sound() == ACSoundRegistry.SWEETISH_FISH_FLOP.get()),
                "beached, it flops where the other player hears it");
        run(host, "give Al alexscaves:purple_soda_bucket", "tick", "use Fish", "tick 2");
        // The item in Al's hand must be a bucket tied to the fish's UUID.
        assertTrue(SweetishFishAbilities.isBucketOf(host.player("Al").m_21205_(), id(host, "Fish")));
        // While bucketed, the fish player is kept at Al's exact position.
        assertEquals(host.player("Al").m_20182_(), host.player("Fish").m_20182_(), "the fish is carried in the bucket");
        run(host, "use block 0 63 4", "tick 2");
        assertFalse(SweetishFishAbilities.isBucketed(id(host, "Fish")));
        assertEquals(Items.f_42446_, host.player("Al").m_21205_().m_41720_(), "the bucket is emptied");
        // Emptying the bucket on block 0 63 4 puts the fish at z 4.5, the centre of that block's
        // column.
        assertEquals(4.5, host.player("Fish").m_20189_(), 0.01, "the fish is let out where the bucket was used");
        assertTrue(SweetishFishAbilities.isInLiquid(host.player("Fish")), "into the soda poured with it");
    }

    @Test
    void gummyBearAttacksDigestsScratchesDancesAndGrabsAFish() {
        Host host = start("join Gu op", "spawn alexscaves:teletor 0.5 64 2.5 as mob", "chat /acmorph gummy_bear", "tick 2",
                "attack mob", "tick 25");
        assertTrue(health(host, "mob") < 20.0F, "the attack lands");
        // The regeneration potion is used with the bear form active, which starts the digestion
        // checked next.
        run(host, "give Gu minecraft:potion 1 potion minecraft:regeneration", "tick", "use item", "tick");
        // The hand must hold Items.f_42590_ after drinking.
        assertEquals(Items.f_42590_, host.player("Gu").m_21205_().m_41720_(), "the potion is drunk");
        assertTrue(GummyBearAbilities.isSleeping(id(host, "Gu")) && ClientMorphData.isGummyBearSleeping(id(host, "Gu")));
        // A hundred ticks of sleep pass first; then the licoroot is used and 95 ticks run, enough
        // for a full 90-tick scratch.
        run(host, "tick 100", "fill 2 64 0 2 64 0 alexscaves:licoroot", "tick", "use block 2 64 0", "tick 95");
        // At least three jelly beans, summed over all inventory slots.
        assertTrue(count(host.player("Gu"), ACItemRegistry.JELLY_BEAN.get()) >= 3,
                "backscratching at a licoroot brings the potion out as jellybeans");
        // The dance is read from the client's dummy GummyBearEntity, not from server state.
        run(host, "jukebox play 3 64 3", "tick 12");
        assertTrue(((GummyBearEntity) ClientMorphData.peekDummy(id(host, "Gu"))).danceProgress > 0.0F, "it dances");
        // Slot 5 is selected before the fish mob is used, so the earlier jelly beans are not what
        // Gu holds.
        run(host, "select Gu 5", "spawn alexscaves:sweetish_fish 0.5 64 -2.5 as fish", "tick", "use fish", "tick 40");
        assertTrue(GummyBearAbilities.isHolding(id(host, "Gu")) && ClientMorphData.isGummyBearHolding(id(host, "Gu")));
        // The fish is compared against 4.0F after 40 ticks held.
        assertTrue(health(host, "fish") < 4.0F, "the held fish is chewed");
        run(host, "chat /acmorph tremorsaurus", "tick");
        // Changing form must clear holding on both the server and the client.
        assertFalse(GummyBearAbilities.isHolding(id(host, "Gu")) || ClientMorphData.isGummyBearHolding(id(host, "Gu")),
                "leaving the form lets the fish go");
    }

    @Test
    void aScratchingGummyBearCannotWalkOffBeforeTheServersScratchEnds() {
        Host host = start("join Bear op", "chat /acmorph gummy_bear", "tick 2",
                "give Bear minecraft:potion 1 potion minecraft:strength", "tick", "use item", "tick 100",
                "fill 2 64 0 2 64 0 alexscaves:licoroot", "tick", "use block 2 64 0", "tick 65");
        assertTrue(GummyBearAbilities.isBackscratching(id(host, "Bear")));
        Vec3 at = host.clientPlayer().m_20182_();
        run(host, "key key.forward down", "tick 20", "key key.forward up");
        // Forward is held for 20 of the remaining ticks (65 + 20 = 85, still under 90), so any
        // client movement would show.
        assertEquals(at, host.clientPlayer().m_20182_(), "the scratch runs 90 ticks: the bear stays at the post");
    }

    @Test
    void aPlayerHeldByAGummyBearIsDrawnInItsMouth() {
        Host host = start("join Gu op", "join Fin op at 0.5 64 -2.5", "as Fin chat /acmorph sweetish_fish",
                "chat /acmorph gummy_bear", "key key.togglePerspective down", "key key.togglePerspective up", "tick 20",
                "use Fin", "tick 40");
        // The try block exists so the finally runs even when an assertion fails.
        try {
            assertTrue(ClientMorphData.isHeldByGummyBear(host.player("Fin").m_19879_()), "the bear holds the fish");
            String frame = host.run("frame");
            assertTrue(frame.contains("alexscaves:sweetish_fish #"), "held, the fish is drawn in the bear's mouth: " + frame);
        } finally {
            // Toggling perspective changed the shared client's options, so they are reset to first
            // person to keep later tests from inheriting the camera.
            Minecraft.m_91087_().f_91066_.m_92157_(CameraType.FIRST_PERSON);
        }
    }

    @Test
    void aWildGummyBearHoldsTheClientsFishPlayerAtItsMouth() {
        // A 5 by 5 stone floor holds a 3 by 3 pool of water, so the fish player is not beached.
        Host host = start("fill -2 63 -2 2 63 2 minecraft:stone", "fill -1 64 -1 1 64 1 minecraft:water", "join Rhea op");
        // A wild bear hunts a fish of its own colour, red (0); the colour is rolled as the form is taken.
        do {
            // Each pass takes the bear form and then the fish form again, re-rolling the colour
            // until it is 0.
            run(host, "chat /acmorph gummy_bear", "chat /acmorph sweetish_fish");
        } while (MorphManager.getGummyColor(host.player("Rhea")) != 0);
        // Eighty ticks give the wild bear time to reach the fish and grab it.
        run(host, "spawn alexscaves:gummy_bear 3.5 64 0.5 as berta", "tick 80");
        assertTrue(GummyBearAbilities.isNpcHeld(id(host, "Rhea")), "the bear still holds the fish");
        Entity bear = host.target("berta");
        // The client's own position must be within 1.0 of the bear's m_146892_ point, so the hold
        // is drawn from the fish player's side too.
        assertTrue(host.clientPlayer().m_20182_().m_82554_(bear.m_146892_()) < 1.0,
                "the fish's own client keeps it at the bear's mouth");
    }

    @Test
    void gingerbreadManSwingsLosesLimbsWhenHurtAndDances() {
        // The other gingerbread man stands against a wall, so no hit knocks it out of reach.
        Host host = start("join Gm op", "join Gb op at 0.5 64 1.75", "fill -1 64 2 1 66 2 minecraft:stone",
                "as Gb chat /acmorph gingerbread_man", "chat /acmorph gingerbread_man", "tick 2");
        // Five hits spaced 15 ticks apart; the wall behind Gb keeps each one in reach.
        for (int i = 0; i < 5; i++) {
            run(host, "attack Gb", "tick 15");
        }
        // Exactly 1.0F after the five hits, so every swing landed.
        assertEquals(1.0F, health(host, "Gb"), "each swing lands");
        // A nonzero mask means at least one limb was lost.
        assertNotEquals(0, GingerbreadManAbilities.limbMask(id(host, "Gb")), "hurt, it loses limbs");
        run(host, "jukebox play 3 64 3", "tick 12");
        // The dance is read from Gm's client dummy near the jukebox at 3 64 3.
        assertTrue(((GingerbreadManEntity) ClientMorphData.peekDummy(id(host, "Gm"))).danceProgress > 0.0F, "it dances");
    }

    @Test
    void caramelCubeHopsAndSquishesDripsWhenHurtAndSplitsWhenKilled() {
        Host host = start("join Cc op", "spawn alexscaves:teletor 0.5 64 2.5 as mob", "chat /acmorph caramel_cube", "tick 2",
                "key key.forward down", "tick 30");
        assertTrue(CaramelCubeAbilities.isSquishing(id(host, "Cc")), "landed, it squishes until the next hop");
        assertTrue(health(host, "mob") < 20.0F, "landing the hop slams the mob");
        run(host, "key key.forward up", "tick", "lightning at Cc", "tick 2");
        // One lightning hit must leave exactly three MelteddCaramel entities; all() counts only
        // those not removed.
        assertEquals(3, all(host, MeltedCaramelEntity.class).size(), "hurt, it drips melted caramel");
        // Three more strikes, each 20 ticks apart, bring the total to four hits.
        run(host, "tick 20", "lightning at Cc", "tick 20", "lightning at Cc", "tick 20", "lightning at Cc", "tick 2");
        assertFalse(host.player("Cc").m_6084_());
        // Exactly two CaramelCubeEntity instances must appear once the player has died.
        assertEquals(2, all(host, CaramelCubeEntity.class).size(), "killed, it breaks into two small cubes");
    }

    @Test
    void candicornStabsAndCharges() {
        Host host = start("join Cn op", "spawn alexscaves:teletor 0.5 64 3.5 as mob", "chat /acmorph candicorn", "tick 2",
                "attack mob", "tick 20");
        assertTrue(health(host, "mob") < 20.0F, "the stab lands");
        // The second mob at z 12.5 stands in the charge's path while the key is held for 30 ticks.
        run(host, "spawn alexscaves:teletor 0.5 64 12.5 as far", "key key.acmorph.candicorn_charge down", "tick 30",
                "key key.acmorph.candicorn_charge up", "tick 5");
        // Past z 20 means the charge carried it beyond the far mob.
        assertTrue(host.player("Cn").m_20189_() > 20.0, "the charge carries it forward");
        assertTrue(health(host, "far") < 20.0F, "and runs down what stands in the way");
    }

    // ---- rules the jobs rest on ------------------------------------------------------------

    @Test
    void aLicowitchSpellWaitsForItsCooldown() {
        Host host = start("join Lc op", "chat /acmorph licowitch", "tick 2");
        press(host, "key.acmorph.licowitch_peppermint");
        // The first cast is at about tick 1; 50 ticks later the second press falls inside the
        // cooldown.
        run(host, "tick 50");
        press(host, "key.acmorph.licowitch_peppermint");
        run(host, "tick 20");
        // Still three peppermints, so the early press cast nothing.
        assertEquals(3, all(host, SpinningPeppermintEntity.class).size(), "the second cast comes too soon");
        run(host, "tick 20");
        press(host, "key.acmorph.licowitch_peppermint");
        // The third press comes about 94 ticks after the first, past the 80-tick cooldown, so
        // three more appear.
        run(host, "tick 20");
        assertEquals(6, all(host, SpinningPeppermintEntity.class).size(), "after 80 ticks it casts again");
    }

    @Test
    void aLicowitchHexHoldsItInTheAirUntilTheSpellFires() {
        // A hundred ticks pass before the hex, so it starts from a settled state.
        Host host = start("join Lh op", "chat /acmorph licowitch", "tick 100");
        press(host, "key.acmorph.licowitch_hex");
        // Forward is held during the cast to show that the input is ignored.
        run(host, "key key.forward down", "tick 35");
        ServerPlayer caster = host.player("Lh");
        // Above 65.5 with z below 0 means it rose and drifted back even though forward was held.
        assertTrue(caster.m_20186_() > 65.5 && caster.m_20189_() < 0.0,
                "through tick 36 of the cast it floats and drifts back, its input locked: " + caster.m_20182_());
        run(host, "tick 8");
        // z is sampled 8 ticks later, just before the expected landing.
        double z = caster.m_20189_();
        run(host, "tick 2");
        // Two ticks later it must be at ground height and moving forward again, with forward still
        // held.
        assertTrue(caster.m_20186_() < 64.01 && caster.m_20189_() > z, "then it lands and walks on: " + caster.m_20182_());
    }

    @Test
    void aGumbeeperWithAnEmptyStockCannotShoot() {
        Host host = start("join Ge op", "spawn alexscaves:tremorsaurus 0.5 64 6.5 as mob", "chat /acmorph gumbeeper", "tick 2",
                "key key.acmorph.gumbeeper_explode down", "tick 22", "key key.acmorph.gumbeeper_explode up", "tick");
        // Records the highest gumball id after the burst has emptied the stock.
        int last = all(host, GumballEntity.class).stream().mapToInt(GumballEntity::m_19879_).max().orElseThrow();
        run(host, "attack mob", "tick 40");
        // Any gumball fired by the attack would carry a higher id, so all ids at or below the mark
        // mean nothing was shot.
        assertTrue(all(host, GumballEntity.class).stream().allMatch(g -> g.m_19879_() <= last), "no gumball is left to fire");
    }

    @Test
    void refusedCandyUses() {
        // A Sweetish Fish goes only into a purple soda bucket.
        Host host = start("join Bo op", "fill 3 64 0 3 64 0 minecraft:stone", "join Fin op at 3.5 65 0.5",
                "as Fin chat /acmorph sweetish_fish", "give Bo minecraft:water_bucket", "tick", "use Fin", "tick 2");
        assertFalse(SweetishFishAbilities.isBucketed(id(host, "Fin")));
        // A Gummy Bear digests only a potion with effects: a water bottle is drunk as any player would.
        run(host, "chat /acmorph gummy_bear", "select Bo 2", "give Bo minecraft:potion",
                "tick", "use item", "tick");
        // Without effects there is nothing to digest, so no sleep starts.
        assertFalse(GummyBearAbilities.isSleeping(id(host, "Bo")), "no nap without a potion to digest");
    }
}
