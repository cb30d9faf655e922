package com.talmetix.acmorph.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexmodguy.alexscaves.server.entity.item.CandyCaneHookEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CandicornEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GumWormSegmentEntity;
import com.talmetix.acmorph.client.ClientMorphData;
import com.talmetix.acmorph.server.GumWormRiding;
import com.talmetix.acmorph.server.SubterranodonAbilities;
import com.talmetix.acmorph.server.TremorzillaRiding;
import com.talmetix.acmorph.server.VallumraptorRiding;

import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * Riding morphed players (J55-J61): one player takes the mount's form, the other tames or mounts
 * it with the item its riding class asks for (a gum worm: candy cane hooks), rides it and is bucked
 * off (a candicorn and a gum worm are let go by the rider's sneak). The mount's own client
 * moves the ride and holds the buck key, so those tests make the mount the client's player; the
 * rider's keys are pressed on the rider's client, so those tests make the rider the client's
 * player (the other player acts through the host's {@code as NAME ...}).
 */
class RidingTest {

    // ---- mounts carry their riders ---------------------------------------------------------

    @Test
    void candicornIsTamedSaddledAndChargesForItsRider() {
        Host host = join("Rider55", "Uni55 op");
        host.run("as Uni55 chat /acmorph candicorn");
        host.run("give Rider55 alexscaves:caramel_apple 64");
        host.run("give Rider55 minecraft:saddle");
        host.run("spawn alexscaves:grottoceratops 0.5 64 26.5 as prey55");
        // Apples until one is refused: a tamed, unhurt candicorn takes no more.
        until(() -> {
            int apples = host.player("Rider55").m_21205_().m_41613_();
            host.run("use Uni55");
            return host.player("Rider55").m_21205_().m_41613_() == apples;
        });
        // The saddle goes on with the main hand, and the empty off hand then mounts: the candicorn
        // rides on its rider's back; the rider runs, then charges with it.
        host.run("select Rider55 2");
        host.run("use Uni55");
        assertSame(host.player("Rider55"), host.player("Uni55").m_20202_());
        host.run("key key.forward down");
        host.run("tick 30");
        assertTrue(host.client().m_91106_().heard().stream()
                .anyMatch(sound -> sound.m_7904_().toString().equals("alexscaves:candicorn_step")),
                "the server plays the candicorn's hoof steps for its rider's");
        host.run("key key.acmorph.candicorn_charge down");
        host.run("tick");
        host.run("key key.acmorph.candicorn_charge up");
        host.run("tick 20");
        assertTrue(health("prey55", host) < 60.0F, "the charge strikes the mob ahead");
        host.run("key key.forward up");
        host.run("key key.sneak down");
        host.run("tick 2");
        assertNull(host.player("Uni55").m_20202_(), "the rider's sneak lets the candicorn off");
        assertNull(host.clientEntity("Uni55").m_20202_());
        // Mounted again, the candicorn gets off by its own sneak, and bucks as it goes.
        host.run("key key.sneak up");
        host.run("tick");
        host.run("use Uni55");
        host.run("tick");
        host.run("as Uni55 input 0 0 sneak");
        host.run("tick 2");
        assertNull(host.player("Uni55").m_20202_());
        assertEquals(CandicornEntity.ANIMATION_BUCK,
                ((CandicornEntity) ClientMorphData.peekDummy(host.player("Uni55").m_20148_())).getAnimation());
    }

    @Test
    void aCandicornsRiderClicksPastItAtAMobAhead() {
        Host host = join("Rider55p", "Uni55p op");
        host.run("as Uni55p chat /acmorph candicorn");
        host.run("give Rider55p alexscaves:caramel_apple 64");
        host.run("give Rider55p minecraft:saddle");
        until(() -> {
            int apples = host.player("Rider55p").m_21205_().m_41613_();
            host.run("use Uni55p");
            return host.player("Rider55p").m_21205_().m_41613_() == apples;
        });
        host.run("select Rider55p 2");
        host.run("use Uni55p");
        host.run("spawn alexscaves:gummy_bear 0.5 64 2.5 as bear55p");
        host.run("tick");
        // The candicorn on her back is on her line to the bear, but what rides with her is passed over.
        String out = host.run("attack bear55p");
        assertTrue(out.contains("crosshair on bear55p"), out);
    }

    @Test
    void tremorsaurusCarriesItsOwnerAndBucksThemOff() {
        Host host = join("Rex56 op", "Rider56 creative");
        host.run("chat /acmorph tremorsaurus");
        host.run("give Rider56 alexscaves:serene_salad");
        // Salads tame it (for certain by the ninth); once it is tamed and fed the click mounts.
        until(() -> riding(host, "as Rider56 use Rex56", "Rider56"));
        rideAndBuck(host, "Rex56", "Rider56", 10);
    }

    @Test
    void tremorzillaSwallowsDrumsThenCarriesItsOwner() {
        Host host = join("Zilla57 op", "Rider57 creative");
        host.run("chat /acmorph tremorzilla");
        host.run("give Rider57 alexscaves:waste_drum");
        // A drum tames only once swallowed, and only by a lucky roll from the fourth on.
        until(() -> {
            host.run("as Rider57 use Zilla57");
            host.run("tick 35");
            return TremorzillaRiding.isTamed(host.player("Zilla57").m_20148_());
        });
        host.run("select Rider57 2");
        assertTrue(riding(host, "as Rider57 use Zilla57", "Rider57"), "the owner mounts with an empty hand");
        rideAndBuck(host, "Zilla57", "Rider57", 20);
        // Leaving the form while driven leaves no ride speed behind.
        host.run("key key.sneak up");
        host.run("tick 200");
        double walk = host.player("Zilla57").m_21133_(Attributes.f_22279_);
        Vec3 mount = host.player("Zilla57").m_20182_();
        host.player("Rider57").m_6021_(mount.f_82479_, mount.f_82480_, mount.f_82481_ + 3.0);
        assertTrue(riding(host, "as Rider57 use Zilla57", "Rider57"), "a bucked rider mounts again 200 ticks on");
        host.run("as Rider57 input 1 0");
        host.run("tick 5");
        assertTrue(host.player("Zilla57").m_21133_(Attributes.f_22279_) > walk, "driven, it runs faster");
        host.run("chat /acmorph tremorzilla");
        assertEquals(0.1, host.player("Zilla57").m_21133_(Attributes.f_22279_), 1e-9);
    }

    @Test
    void atlatitanFedASaladCarriesARider() {
        Host host = join("Atla58 op", "Rider58");
        host.run("chat /acmorph atlatitan");
        host.run("give Rider58 alexscaves:serene_salad");
        assertFalse(riding(host, "as Rider58 use Atla58", "Rider58"), "the salad is eaten first");
        assertTrue(riding(host, "as Rider58 use Atla58", "Rider58"));
        rideAndBuck(host, "Atla58", "Rider58", 40);
    }

    @Test
    void subterranodonTamedWithTailsFliesItsOwner() {
        Host host = join("Ptero59 op", "Rider59 creative");
        host.run("chat /acmorph subterranodon");
        host.run("give Rider59 alexscaves:trilocaris_tail");
        until(() -> riding(host, "as Rider59 use Ptero59", "Rider59"));
        assertTrue(host.player("Ptero59").m_20186_() > 65.0, "mounting lifts it clear of its rider");
        assertTrue(host.player("Ptero59").m_150110_().f_35935_, "a ridden subterranodon flies");
        rideAndBuck(host, "Ptero59", "Rider59", 20);
    }

    @Test
    void vallumraptorRelaxedByANuggetTakesItsFeeder() {
        Host host = join("Raptor60 op creative", "Rider60 creative");
        host.run("chat /acmorph vallumraptor");
        host.run("give Raptor60 alexscaves:dinosaur_nugget");
        host.run("give Rider60 alexscaves:serene_salad");
        host.run("tick");
        host.run("use item");
        host.run("tick 33");
        assertFalse(riding(host, "as Rider60 use Raptor60", "Rider60"), "the salad tames it first");
        assertTrue(VallumraptorRiding.isTamed(host.player("Raptor60").m_20148_()));
        // Then it eats salads while hurt, and carries its owner once whole.
        until(() -> riding(host, "as Rider60 use Raptor60", "Rider60"));
        rideAndBuck(host, "Raptor60", "Rider60", 10);
    }

    @Test
    void gumWormHookedByTwoCanesCarriesAndTurnsForItsRider() {
        Host host = join("Worm61 op", "Rider61 at 0.5 64 4.5");
        host.run("chat /acmorph gum_worm");
        hooks(host, "as Rider61 use Worm61", "Rider61");
        assertTrue(host.player("Rider61").m_20202_() instanceof GumWormSegmentEntity, "the rider sits on the worm's body");
        // The worm runs on by itself; the rider's forward input turns it.
        host.run("as Rider61 input 1 0");
        host.run("tick 5");
        assertTrue(host.clientPlayer().m_20185_() > 3.0, "steered to the left, off its straight line");
        assertEquals(host.clientPlayer().m_20185_(), host.player("Worm61").m_20185_(), 0.01);
        host.run("as Rider61 input 0 0 sneak");
        host.run("tick");
        assertNull(host.player("Rider61").m_20202_(), "the rider's sneak lets go of the ride");
        // The sneak reels the hooks in, which yank what they hold to the thrower: not a worm form.
        assertEquals(2, host.level().allEntities().stream().filter(e -> e instanceof CandyCaneHookEntity).count(),
                "the hooks stay in the worm");
        assertTrue(pull(host, "Worm61", "Rider61") < 0.0, "the worm is not yanked to its rider");
        host.run("chat /acmorph gum_worm");
        host.run("tick");
        assertTrue(pull(host, "Worm61", "Rider61") > 1.0, "out of the form, it is");
    }

    // ---- the rider's keys act through the mount --------------------------------------------

    @Test
    void tremorsaurusRiderBitesAndRoars() {
        Host host = join("Rider56k creative", "Rex56k op");
        host.run("as Rex56k chat /acmorph tremorsaurus");
        host.run("spawn alexscaves:grottoceratops 0.5 64 6.5 as prey56");
        host.run("give Rider56k alexscaves:serene_salad");
        until(() -> riding(host, "use Rex56k", "Rider56k"));
        host.run("attack prey56");
        host.run("tick 20");
        assertTrue(health("prey56", host) < 60.0F, "the rider's left click is the mount's bite");
        host.run("tick 300");
        host.run("key key.alexscaves.special_ability down");
        host.run("tick 20");
        host.run("key key.alexscaves.special_ability up");
        assertTrue(((LivingEntity) host.target("prey56")).m_21023_(MobEffects.f_19613_), "the roar weakens the mob");
    }

    @Test
    void tremorzillaRiderBitesAndFiresTheBeam() {
        Host host = join("Rider57k creative", "Zilla57k op");
        host.run("as Zilla57k chat /acmorph tremorzilla");
        host.run("spawn alexscaves:grottoceratops 0.5 64 6.5 as prey57");
        host.run("give Rider57k alexscaves:waste_drum");
        until(() -> {
            host.run("use Zilla57k");
            host.run("tick 35");
            return TremorzillaRiding.isTamed(host.player("Zilla57k").m_20148_());
        });
        host.run("select Rider57k 2");
        assertTrue(riding(host, "use Zilla57k", "Rider57k"));
        host.run("attack prey57");
        host.run("tick 60");
        assertTrue(health("prey57", host) < 60.0F, "the rider's left click is the mount's attack");
        // The bite threw the prey far off; another mob stands where the rider still looks.
        host.run("spawn alexscaves:grottoceratops 0.5 64 6.5 as mark57");
        host.run("key key.alexscaves.special_ability down");
        host.run("tick");
        host.run("key key.alexscaves.special_ability up");
        host.run("tick 230");
        assertTrue(health("mark57", host) < 60.0F, "the beam winds up and burns the mob the rider looks at");
    }

    @Test
    void atlatitanRiderStompsWithAFullMeter() {
        Host host = join("Rider58k", "Atla58k op");
        host.run("as Atla58k chat /acmorph atlatitan");
        host.run("fill 4 64 0 4 64 0 minecraft:stone");
        host.run("give Rider58k alexscaves:serene_salad");
        // The meter fills before the ride: the rider is sent it when it mounts.
        host.run("tick 450");
        host.run("use Atla58k");
        assertTrue(riding(host, "use Atla58k", "Rider58k"));
        host.run("key key.alexscaves.special_ability down");
        host.run("tick");
        host.run("key key.alexscaves.special_ability up");
        host.run("tick 35");
        assertTrue(host.level().m_8055_(new BlockPos(4, 64, 0)).m_60795_(), "the stomp crushes the block beside it");
    }

    @Test
    void subterranodonRiderClimbsAndDescends() {
        Host host = join("Rider59k creative", "Ptero59k op");
        host.run("as Ptero59k chat /acmorph subterranodon");
        host.run("give Rider59k alexscaves:trilocaris_tail");
        until(() -> riding(host, "use Ptero59k", "Rider59k"));
        host.run("key key.jump down");
        host.run("tick 2");
        host.run("key key.jump up");
        assertTrue(SubterranodonAbilities.isClimbing(host.player("Ptero59k").m_20148_()), "jump makes it climb");
        host.run("key key.sprint down");
        host.run("tick 2");
        host.run("key key.sprint up");
        assertTrue(ClientMorphData.getSubterranodonRide(host.player("Ptero59k").m_20148_()).descending,
                "the descent reaches the ride state the clients see");
    }

    @Test
    void vallumraptorRiderStrikesAndLeaps() {
        Host host = join("Rider60k creative", "Raptor60k op creative");
        host.run("as Raptor60k chat /acmorph vallumraptor");
        host.run("spawn alexscaves:grottoceratops 0.5 64 3.5 as prey60");
        host.run("spawn alexscaves:grottoceratops 6.5 64 6.5 as far60");
        host.run("give Raptor60k alexscaves:dinosaur_nugget");
        host.run("give Rider60k alexscaves:serene_salad");
        host.run("as Raptor60k use item");
        host.run("tick 33");
        until(() -> riding(host, "use Raptor60k", "Rider60k"));
        host.run("attack prey60");
        host.run("tick 20");
        assertTrue(health("prey60", host) < 60.0F, "the rider's left click is the raptor's strike");
        // The rider turns to a mob out of reach, off the raptor's straight line (the click misses).
        host.run("attack far60");
        host.run("tick 20");
        host.run("key key.acmorph.vallumraptor_leap down");
        host.run("tick");
        host.run("key key.acmorph.vallumraptor_leap up");
        host.run("tick 25");
        assertTrue(health("far60", host) < 60.0F, "the raptor leaps at the mob its rider looks at");
    }

    @Test
    void gumWormRiderBitesAndLeaps() {
        Host host = join("Rider61k at 0.5 64 4.5", "Worm61k op");
        host.run("as Worm61k chat /acmorph gum_worm");
        host.run("spawn alexscaves:grottoceratops 3.5 64 0.5 as prey61");
        hooks(host, "use Worm61k", "Rider61k");
        host.run("attack prey61");
        host.run("tick 10");
        assertTrue(health("prey61", host) < 60.0F, "the rider's left click is the worm's bite");
        host.run("key key.jump down");
        host.run("tick 5");
        host.run("key key.jump up");
        host.run("tick");
        assertTrue(GumWormRiding.isLeaping(host.player("Worm61k").m_20148_()), "the rider's jump makes the worm leap");
    }

    // ---- the rules the rides rest on -------------------------------------------------------

    @Test
    void aMountCarriesOnlyItsOwnerAndRefusesABuckedOneForATime() {
        Host host = join("Rex56r op", "Owner56r creative");
        host.run("chat /acmorph tremorsaurus");
        host.run("join Stranger56r");
        assertFalse(riding(host, "as Owner56r use Rex56r", "Owner56r"), "a wild mount carries nobody");
        host.run("give Owner56r alexscaves:serene_salad");
        until(() -> riding(host, "as Owner56r use Rex56r", "Owner56r"));
        host.run("key key.sneak down");
        host.run("tick");
        host.run("key key.sneak up");
        assertFalse(riding(host, "as Stranger56r use Rex56r", "Stranger56r"), "a stranger is refused");
        assertFalse(riding(host, "as Owner56r use Rex56r", "Owner56r"), "the bucked owner is refused");
        host.run("tick 200");
        assertTrue(riding(host, "as Owner56r use Rex56r", "Owner56r"), "until the lockout is over");
    }

    @Test
    void aCandicornNeedsASaddleWhichItsOwnerShearsOff() {
        Host host = join("Rider55r", "Uni55r op");
        host.run("as Uni55r chat /acmorph candicorn");
        host.run("give Rider55r alexscaves:caramel_apple 64");
        host.run("give Rider55r minecraft:shears");
        host.run("give Rider55r minecraft:saddle");
        until(() -> {
            int apples = host.player("Rider55r").m_21205_().m_41613_();
            host.run("use Uni55r");
            return host.player("Rider55r").m_21205_().m_41613_() == apples;
        });
        host.run("select Rider55r 4");
        host.run("use Uni55r");
        assertNull(host.player("Uni55r").m_20202_(), "an unsaddled candicorn is not mounted");
        // The saddle goes on with the main hand, and the empty off hand then mounts.
        host.run("select Rider55r 3");
        host.run("use Uni55r");
        assertTrue(ClientMorphData.isCandicornSaddled(host.player("Uni55r").m_20148_()));
        host.run("key key.sneak down");
        host.run("tick");
        host.run("key key.sneak up");
        host.run("select Rider55r 2");
        host.run("use Uni55r");
        assertFalse(ClientMorphData.isCandicornSaddled(host.player("Uni55r").m_20148_()), "the owner's shears unsaddle it");
        assertTrue(host.level().allEntities().stream().anyMatch(e -> e instanceof ItemEntity), "and drop the saddle");
        host.run("select Rider55r 4");
        host.run("use Uni55r");
        assertNull(host.player("Uni55r").m_20202_(), "unsaddled again, it is not mounted");
    }

    @Test
    void aVallumraptorThatIsNotRelaxedRefusesTheSalad() {
        Host host = join("Raptor60r op", "Rider60r");
        host.run("chat /acmorph vallumraptor");
        host.run("give Rider60r alexscaves:serene_salad");
        host.run("as Rider60r use Raptor60r");
        assertFalse(VallumraptorRiding.isTamed(host.player("Raptor60r").m_20148_()));
        assertEquals(1, host.player("Rider60r").m_21205_().m_41613_(), "the salad is kept");
    }

    // ---- helpers ---------------------------------------------------------------------------

    /** A fresh world the players join: the first is the client's player. */
    private static Host join(String... players) {
        Host host = new Host().start();
        for (String player : players) {
            host.run("join " + player);
        }
        host.run("tick");
        return host;
    }

    /** Runs the click, then tells whether the rider now rides something. */
    private static boolean riding(Host host, String click, String rider) {
        host.run(click);
        host.run("tick");
        return host.player(rider).m_20202_() != null;
    }

    /** Tries until it holds, at most 40 times (the tames are rolls). */
    private static void until(BooleanSupplier done) {
        for (int i = 0; i < 40; i++) {
            if (done.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("never came about in 40 tries");
    }

    /** Candy cane hooks thrown from both hands (the off hand first) plant in the worm and seat the rider. */
    private static void hooks(Host host, String use, String rider) {
        host.run("give " + rider + " alexscaves:candy_cane_hook");
        host.run("swap " + rider);
        host.run("tick");
        host.run(use);
        host.run("give " + rider + " alexscaves:candy_cane_hook");
        host.run("tick");
        host.run(use);
        host.run("tick 12");
    }

    /** The hooked player's motion on the server towards the thrower. */
    private static double pull(Host host, String hooked, String thrower) {
        Vec3 toThrower = host.player(thrower).m_20182_().m_82546_(host.player(hooked).m_20182_()).m_82541_();
        return host.player(hooked).m_20184_().m_82526_(toThrower);
    }

    private static float health(String name, Host host) {
        return ((LivingEntity) host.target(name)).m_21223_();
    }

    /**
     * The rider drives its mount (the client's player) forward: the mount's client moves it, the
     * server and the rider follow; the mount's sneak then throws the rider off, on both sides.
     */
    private static void rideAndBuck(Host host, String mount, String rider, int ticks) {
        assertSame(host.player(mount), host.player(rider).m_20202_());
        Vec3 start = host.clientPlayer().m_20182_();
        host.run("as " + rider + " input 1 0");
        host.run("tick " + ticks);
        Vec3 moved = host.clientPlayer().m_20182_();
        assertTrue(moved.m_82554_(start) > 0.5, "the rider drives the mount");
        assertTrue(host.player(mount).m_20182_().m_82554_(moved) < 0.01, "the server takes the mount's place");
        host.run("key key.sneak down");
        host.run("tick");
        assertNull(host.player(rider).m_20202_(), "the mount's sneak bucks the rider off");
        Entity seen = host.clientEntity(rider);
        assertNull(seen.m_20202_(), "and the mount's client sees it");
    }
}
