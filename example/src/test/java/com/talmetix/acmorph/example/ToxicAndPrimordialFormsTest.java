/*
 * Each test gives one player a Toxic Caves or Primordial Caves form, sets up mobs and blocks by
 * text commands and presses the form's keys. It then asserts health, effects, counts of spawned
 * entities, sounds, block states, or the state of the matching Abilities class and its client
 * mirror in ClientMorphData. The helpers underneath handle the shared plumbing: run fails the test
 * on any command output that contains "! ", press holds a key for one tick, pressUntil retries
 * while a form ignores its keys, and count, played and assertClientPartsAtServerParts look at the
 * live level. Spawned mobs are named with "as" so that target, living and health can find them
 * again, and 60 is taken as an untouched grottoceratops's health throughout.
 */
package com.talmetix.acmorph.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexmodguy.alexscaves.server.block.ACBlockRegistry;
import com.github.alexmodguy.alexscaves.server.entity.item.CrushedBlockEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.FallingTreeBlockEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.NuclearExplosionEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.ThrownWasteDrumEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.NucleeperEntity;
import com.github.alexmodguy.alexscaves.server.entity.util.MagnetUtil;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.github.alexmodguy.alexscaves.server.potion.ACEffectRegistry;
import com.talmetix.acmorph.client.ClientMorphData;
import com.talmetix.acmorph.entity.MorphSauropodPartEntity;
import com.talmetix.acmorph.entity.MorphTremorzillaPartEntity;
import com.talmetix.acmorph.server.BrainiacAbilities;
import com.talmetix.acmorph.server.GrottoceratopsAbilities;
import com.talmetix.acmorph.server.LuxtructosaurusAbilities;
import com.talmetix.acmorph.server.RaycatAbilities;
import com.talmetix.acmorph.server.RelicheirusAbilities;
import com.talmetix.acmorph.server.SubterranodonAbilities;
import com.talmetix.acmorph.server.TremorsaurusAbilities;
import com.talmetix.acmorph.server.TremorzillaAbilities;

import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.Test;

/**
 * J31–J42, the Toxic Caves and the first Primordial Caves forms: each form taken with /acmorph,
 * its abilities used through their keys or the attack input, on spawned mobs and placed blocks.
 */
class ToxicAndPrimordialFormsTest {

    // ---- J31 Brainiac ---------------------------------------------------------------------

    @Test
    void aBrainiacBitesLicksDrinksThenPicksUpAndThrowsItsBarrel() {
        // The grottoceratops stands 3 blocks ahead. One attack followed by 25 ticks must hurt it
        // and irradiate it.
        Host host = start("join Bea op", "spawn alexscaves:grottoceratops 0.5 64 3.5 as cow", "tick",
                "chat /acmorph brainiac", "tick", "attack cow", "tick 25");
        UUID bea = host.player("Bea").m_20148_();
        float bitten = health(host, "cow");
        assertTrue(bitten < 60.0F, "the smash or bite lands");
        assertTrue(living(host, "cow").m_21023_(ACEffectRegistry.IRRADIATED.get()));
        press(host, "brainiac_tongue");
        host.run("tick 10");
        // Only the tongue acts between the two readings, so the health must drop by exactly 4 from
        // the bitten value.
        assertEquals(bitten - 4.0F, health(host, "cow"), 1e-4, "the tongue licks for 4");

        // The lightning strike hurts Bea first, so that the drink's healing back to 60 shows.
        run(host, "lightning at Bea", "tick");
        press(host, "brainiac_drink");
        host.run("tick 80");
        assertEquals(60.0F, health(host, "Bea"), 1e-4, "the drink heals");
        assertTrue(host.player("Bea").m_21023_(MobEffects.f_19600_));
        // No drum has been picked up yet, so the throw that follows must spawn nothing.
        assertFalse(BrainiacAbilities.hasBarrel(bea));
        press(host, "brainiac_throw");
        host.run("tick 20");
        assertEquals(0, count(host, ThrownWasteDrumEntity.class), "an empty barrel is not thrown");

        // The first use places the drum on top of block 0 63 2, at 0 64 2. The second use, aimed
        // at that spot, picks it up, and the spot is checked afterwards.
        run(host, "give Bea alexscaves:waste_drum", "use block 0 63 2", "tick", "use block 0 64 2", "tick 30");
        assertTrue(BrainiacAbilities.hasBarrel(bea), "the drum is picked up");
        assertTrue(host.level().m_8055_(new BlockPos(0, 64, 2)).m_60795_());
        // The cow is used before the throw, and exactly one thrown drum must appear while the
        // barrel is gone.
        run(host, "use cow");
        press(host, "brainiac_throw");
        host.run("tick 20");
        assertEquals(1, count(host, ThrownWasteDrumEntity.class));
        assertFalse(BrainiacAbilities.hasBarrel(bea));
    }

    // ---- J32 Nucleeper --------------------------------------------------------------------

    @Test
    void aNucleeperIsChargedByLightningBlastsWhenItsFuseBurnsDownAndMagnetsTakeIt() {
        Host host = start("join Nia op", "tick");
        ServerPlayer nia = host.player("Nia");
        assertFalse(MagnetUtil.isPulledByMagnets(nia));
        // Lightning charges the Nucleeper, and two ticks let both the magnet state and the charge
        // settle.
        run(host, "chat /acmorph nucleeper", "tick", "lightning at Nia", "tick 2");
        assertTrue(MagnetUtil.isPulledByMagnets(nia) && MagnetUtil.attachesToMagnets(nia),
                "the caves mod's magnets pull a Nucleeper and it sticks");
        assertEquals(25.0F, nia.m_21223_(), 1e-4);
        // The client's dummy entity for Nia is cast to a NucleeperEntity, so the charge can be
        // read as the client sees it.
        assertTrue(((NucleeperEntity) ClientMorphData.peekDummy(nia.m_20148_())).isCharged(), "the client sees the charge");

        press(host, "nucleeper_trigger");
        // At 200 ticks the 300-tick fuse is still burning. The 110 ticks after that take it to
        // 310, past the fuse, and the one explosion appears.
        host.run("tick 200");
        assertTrue(ClientMorphData.isNucleeperTriggered(nia.m_20148_()));
        assertEquals(0, count(host, NuclearExplosionEntity.class));
        host.run("tick 110");
        assertEquals(1, count(host, NuclearExplosionEntity.class), "the fuse (300 ticks) burnt down");
        // Charged, the health goes from 25 to 27, and the blast the Nucleeper sets off does not
        // lower it.
        assertEquals(27.0F, nia.m_21223_(), 1e-4, "charged, it healed two points; its own blast spares it");
    }

    @Test
    void aSecondTriggerPutsTheFuseOutAndSneakingNucleepersDoNotStickToMagnets() {
        Host host = start("join Nils op", "chat /acmorph nucleeper", "tick");
        press(host, "nucleeper_trigger");
        // The second trigger comes at 100 ticks. After 250 more ticks the total is about 350, well
        // past the 300-tick fuse, and still nothing has exploded.
        host.run("tick 100");
        press(host, "nucleeper_trigger");
        host.run("tick 250");
        assertEquals(0, count(host, NuclearExplosionEntity.class));
        assertFalse(ClientMorphData.isNucleeperTriggered(host.player("Nils").m_20148_()));

        // A sneaking Nucleeper is still pulled by magnets but no longer sticks to them.
        run(host, "key key.sneak down", "tick");
        assertTrue(MagnetUtil.isPulledByMagnets(host.player("Nils")));
        assertFalse(MagnetUtil.attachesToMagnets(host.player("Nils")));
    }

    // ---- J33 Gammaroach -------------------------------------------------------------------

    @Test
    void aGammaroachSpraysAnIrradiatingCloudOnceInAWhileAndRams() {
        // The cow stands 2 blocks ahead, inside the spray's cloud.
        Host host = start("join Gus op", "spawn alexscaves:grottoceratops 0.5 64 2.0 as cow", "tick",
                "chat /acmorph gammaroach", "tick");
        press(host, "gammaroach_spray");
        host.run("tick 30");
        assertEquals(1, count(host, AreaEffectCloud.class));
        assertTrue(living(host, "cow").m_21023_(ACEffectRegistry.IRRADIATED.get()), "the cloud irradiates the cow");
        run(host, "tick 15", "attack cow", "tick 25");
        assertTrue(health(host, "cow") < 60.0F, "the ram lands");
        // Only about 90 ticks have passed since the first spray, well under its 400-tick rest. The
        // first cloud is the only one, because the second press spawns none.
        press(host, "gammaroach_spray");
        host.run("tick 15");
        assertEquals(1, count(host, AreaEffectCloud.class), "the spray rests 400 ticks");
    }

    // ---- J34 Tremorzilla ------------------------------------------------------------------

    @Test
    void aTremorzillaWhipsItsTailClawsRoarsAndFiresItsBeam() {
        Host host = start("join Zed op", "spawn alexscaves:grottoceratops 0.5 64 7 as cow", "tick",
                "chat /acmorph tremorzilla", "tick");
        ServerPlayer zed = host.player("Zed");
        // A Tremorzilla form has five body-part entities in the level.
        assertEquals(5, count(host, MorphTremorzillaPartEntity.class));
        // The trident falls from y 70 about 11 blocks behind the player, where a tail part lies.
        // The damage it does must pass on to the player's health.
        run(host, "spawn minecraft:trident 0.6 70 -11.2", "tick 20");
        assertTrue(zed.m_21223_() < zed.m_21233_(), "a hit on a tail part reaches the Tremorzilla");

        press(host, "tremorzilla_tail");
        host.run("tick 45");
        // The tail takes 10 off the cow, from 60 down to 50.
        assertEquals(50.0F, health(host, "cow"), 1e-4, "the tail swings through the cow in front");
        // A bare attack with no target strikes whatever stands in front. A fresh bull is spawned
        // for it, so the cow's earlier damage does not mix in.
        run(host, "spawn alexscaves:grottoceratops 0.5 64 7 as bull", "tick", "attack", "tick 40");
        assertEquals(50.0F, health(host, "bull"), 1e-4, "a scratch, stomp or bite");
        // The bull's position is saved before the roar, so the roar must move it more than 5
        // blocks from it.
        Vec3 before = host.target("bull").m_20182_();
        press(host, "tremorzilla_roar");
        host.run("tick 65");
        assertTrue(host.target("bull").m_20182_().m_82554_(before) > 5.0, "the roar scares it off");

        run(host, "spawn alexscaves:grottoceratops 0.5 64 20 as target");
        press(host, "tremorzilla_beam");
        host.run("tick 200");
        // The client sound manager's heard sounds are reduced to their path, keeping only the
        // charge sounds in the order they played.
        List<String> charges = host.client().m_91106_().heard().stream().map(sound -> sound.m_7904_().m_135815_())
                .filter(path -> path.startsWith("tremorzilla_charge_")).toList();
        assertEquals(List.of("tremorzilla_charge_normal", "tremorzilla_charge_normal", "tremorzilla_charge_normal",
                "tremorzilla_charge_normal", "tremorzilla_charge_complete"), charges, "one as each spike row goes down");
        // Using the target aims the charged beam at it. After 40 ticks the beam must be firing on
        // both server and client and must have burnt the target below 40.
        run(host, "use target", "tick 40");
        assertTrue(TremorzillaAbilities.isFiring(zed.m_20148_()));
        assertTrue(ClientMorphData.isTremorzillaFiring(zed.m_20148_()));
        assertTrue(health(host, "target") < 40.0F, "the beam burns the mob it is aimed at");
        assertTrue(living(host, "target").m_21023_(ACEffectRegistry.IRRADIATED.get()));
    }

    @Test
    void aTremorzillaTakesRadiationInAsHealing() {
        // Zak sprays a cloud as a Gammaroach and, 10 ticks later, turns into a Tremorzilla
        // standing inside it. Lightning then takes the health down to 495.
        Host host = start("join Zak op", "chat /acmorph gammaroach", "tick");
        press(host, "gammaroach_spray");
        run(host, "tick 10", "chat /acmorph tremorzilla", "lightning at Zak", "tick");
        ServerPlayer zak = host.player("Zak");
        assertEquals(495.0F, zak.m_21223_(), 1e-4);
        // 12 ticks in the cloud bring the health to 500, and the Tremorzilla never picks up the
        // irradiated effect.
        host.run("tick 12");
        assertEquals(500.0F, zak.m_21223_(), 1e-4, "the cloud's dose heals 12, more than its own regrowth");
        assertFalse(zak.m_21023_(ACEffectRegistry.IRRADIATED.get()));
    }

    // ---- J35 Raycat -----------------------------------------------------------------------

    @Test
    void aRaycatTamedWithRadgillAbsorbsItsOwnersRadiation() {
        // Ola stands 2 blocks from Cat with 32 radgill, plenty for the taming loop.
        Host host = start("join Cat op", "chat /acmorph raycat", "join Ola at 0.5 64 2.5",
                "give Ola alexscaves:radgill 32", "tick");
        ServerPlayer cat = host.player("Cat");
        ServerPlayer ola = host.player("Ola");
        // Up to 30 feedings, each followed by a tick, stop as soon as an owner is set. At one
        // chance in three, all 30 fail with probability (2/3)^30, about 5 in a million.
        for (int i = 0; i < 30 && RaycatAbilities.getOwner(cat) == null; i++) {
            run(host, "as Ola use Cat", "tick");
        }
        assertEquals(ola.m_20148_(), RaycatAbilities.getOwner(cat), "one radgill in three tames");

        // The shared cloud reaches Ola but not the Raycat, so Ola carries a dose for the Raycat to
        // absorb.
        irradiateAround(host, "raycat");
        assertTrue(ola.m_21023_(ACEffectRegistry.IRRADIATED.get()));
        assertFalse(cat.m_21023_(ACEffectRegistry.IRRADIATED.get()), "a Raycat takes radiation in");
        // Lightning hurts the Raycat first, so the absorb's healing of at least 10 points, capped
        // at full health, can be measured.
        run(host, "lightning at Cat", "tick");
        float hurt = cat.m_21223_();
        press(host, "raycat_absorb");
        host.run("tick 25");
        assertFalse(ola.m_21023_(ACEffectRegistry.IRRADIATED.get()), "a level-0 dose is absorbed whole");
        assertTrue(cat.m_21223_() >= Math.min(cat.m_21233_(), hurt + 10.0F));
    }

    @Test
    void aWildRaycatAbsorbsNothingAndATameOneEatsOnlyFromItsOwner() {
        // Pia and Sam stand on opposite sides of Kit. Pia gets radgill to tame with, and Sam gets
        // a single radgill to offer as a stranger.
        Host host = start("join Kit op", "chat /acmorph raycat", "join Pia at 0.5 64 2.5", "join Sam at 0.5 64 -2.5",
                "give Pia alexscaves:radgill 32", "give Sam alexscaves:radgill 1", "tick");
        ServerPlayer kit = host.player("Kit");
        irradiateAround(host, "raycat");
        press(host, "raycat_absorb");
        host.run("tick 25");
        // The cat is still wild here, so Pia keeps the dose.
        assertTrue(host.player("Pia").m_21023_(ACEffectRegistry.IRRADIATED.get()), "a wild cat has no owner to absorb for");

        for (int i = 0; i < 30 && RaycatAbilities.getOwner(kit) == null; i++) {
            run(host, "as Pia use Kit", "tick");
        }
        // Lightning hurts Kit, which makes it hungry. Sam's offer is then refused, and the check
        // sees Sam's stack of one untouched.
        run(host, "lightning at Kit", "tick", "as Sam use Kit", "tick");
        assertEquals(1, host.player("Sam").m_21205_().m_41613_(), "a tame cat takes no radgill from a stranger");
        assertFalse(RaycatAbilities.isInLove(kit.m_20148_()));
        run(host, "as Pia use Kit", "tick");
        assertTrue(RaycatAbilities.isInLove(kit.m_20148_()), "its owner's radgill, when hungry, puts it in love");
    }

    // ---- J36 Radgill ----------------------------------------------------------------------

    @Test
    void aRadgillSnapsAndDriesOutOfWater() {
        // The raycat stands 1.8 blocks ahead for the snap, and Rad's health is then watched while
        // out of water.
        Host host = start("join Rad op", "spawn alexscaves:raycat 0.5 64 1.8 as kitty", "tick",
                "chat /acmorph radgill", "tick", "attack kitty", "tick");
        assertTrue(health(host, "kitty") < 12.0F, "the snap");
        host.run("tick 500");
        // The breath lasts 500 ticks, and the Radgill's health is still at 6 when it runs out.
        assertEquals(6.0F, health(host, "Rad"), 1e-4, "500 ticks of breath out of water");
        host.run("tick 40");
        // 40 more ticks at 2 every 20 ticks take 6 down to 2. The client's player must show the
        // same value.
        assertEquals(2.0F, health(host, "Rad"), 1e-4, "then it dries out, 2 every 20 ticks");
        assertEquals(2.0F, host.clientPlayer().m_21223_(), 1e-4);
    }

    @Test
    void aRadgillInWaterKeepsItsBreath() {
        // The water fills a 7 by 7 area, three blocks high, around the spawn. 600 ticks there,
        // past the 500 ticks of breath, leave the health at 6.
        Host host = start("join Gil op", "fill -3 64 -3 3 66 3 minecraft:water", "chat /acmorph radgill", "tick 600");
        assertEquals(6.0F, health(host, "Gil"), 1e-4);
    }

    // ---- J37 Luxtructosaurus --------------------------------------------------------------

    @Test
    void aLuxtructosaurusAttacksStepsAndJumpsButRoarsOnlyInItsSecondPhase() {
        Host host = start("join Lux op", "spawn alexscaves:grottoceratops 0.5 64 6 as cow", "tick",
                "chat /acmorph luxtructosaurus", "tick");
        UUID lux = host.player("Lux").m_20148_();
        // A Luxtructosaurus form has seven body-part entities.
        assertEquals(7, count(host, MorphSauropodPartEntity.class));
        // Four ticks let the client's part hitboxes catch up before they are compared with the
        // server's.
        run(host, "tick 4");
        assertClientPartsAtServerParts(host, MorphSauropodPartEntity.class);
        run(host, "attack", "tick 50");
        assertTrue(health(host, "cow") < 60.0F, "a stomp, kick or whip");
        run(host, "key key.forward down", "tick 40", "key key.forward up");
        assertTrue(played(host, ACSoundRegistry.LUXTRUCTOSAURUS_STEP.get()), "its feet plant");

        press(host, "luxtructosaurus_roar");
        press(host, "luxtructosaurus_flames");
        // Both keys are pressed at full health, so neither the roar nor the flames it unlocks may
        // start.
        assertFalse(LuxtructosaurusAbilities.isEnraged(lux), "no roar above a quarter of its health");
        assertFalse(LuxtructosaurusAbilities.isTurningFast(lux), "no flames before a roar");

        // Using block 0 63 14 points the jump ahead, so the landing is expected near z 14.8,
        // within 1 block. The calf at z 18 must be hurt by it.
        run(host, "tick 20", "spawn alexscaves:grottoceratops 0.5 64 18 as calf", "use block 0 63 14");
        press(host, "luxtructosaurus_jump");
        host.run("tick 50");
        assertEquals(14.8, host.player("Lux").m_20189_(), 1.0, "it lands where it looked");
        assertTrue(health(host, "calf") < 60.0F, "the landing hurts");
    }

    @Test
    void belowAQuarterOfItsHealthALuxtructosaurusRoarsAndBreathesFlames() {
        // The Luxtructosaurus falls from y 530, and after 240 ticks it has landed below a quarter
        // of its health.
        Host host = start("join Lux2 op at 0.5 530 0.5", "chat /acmorph luxtructosaurus", "tick 240");
        ServerPlayer lux = host.player("Lux2");
        assertTrue(lux.m_21223_() < lux.m_21233_() / 4.0F, "the fall");
        assertTrue(LuxtructosaurusAbilities.isEnraged(lux.m_20148_()), "it roared on its own");
        // The cow stands 20 blocks out to show the flames' reach.
        run(host, "spawn alexscaves:grottoceratops 0.5 64 20 as cow", "tick");
        press(host, "luxtructosaurus_flames");
        host.run("tick 80");
        assertTrue(health(host, "cow") < 60.0F, "the flames reach it");
        assertTrue(host.target("cow").m_6060_(), "and set it alight");
    }

    @Test
    void aFatalBlowStartsALuxtructosaurusDeathThroes() {
        // A fall from y 700 is fatal, yet the health stops at 1 and the death throes start. The
        // real death comes 120 ticks later.
        Host host = start("join Lux3 op at 0.5 700 0.5", "chat /acmorph luxtructosaurus", "tick 240");
        ServerPlayer lux = host.player("Lux3");
        assertTrue(lux.m_6084_());
        assertEquals(1.0F, lux.m_21223_(), 1e-4);
        assertTrue(LuxtructosaurusAbilities.isDying(lux.m_20148_()));
        host.run("tick 120");
        assertFalse(lux.m_6084_(), "the real death after 120 ticks");
    }

    @Test
    void aLuxtructosaurusBodyCrushesLeavesButNotStone() {
        // Leaves fill x 4 to 5 and stone fills x -5 to -4, both within reach of the body. Only the
        // leaves are crushed.
        Host host = start("join Lux4 op", "fill 4 64 -2 5 66 3 minecraft:oak_leaves",
                "fill -5 64 -2 -4 66 3 minecraft:stone", "chat /acmorph luxtructosaurus", "tick 40");
        assertTrue(host.run("print block 4 64 0").contains("minecraft:air"), "the leaves in its reach are crushed");
        assertTrue(host.run("print block -4 64 0").contains("minecraft:stone"), "the stone stays");
        // Where griefing is denied to it, a body standing in water crushes nothing.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, EntityMobGriefingEvent.class,
                event -> event.setResult(event.getEntity().m_7755_().getString().equals("Lux5")
                        ? Event.Result.DENY : event.getResult()));
        // Lux5 is placed 40 blocks away on a water floor, so Lux4's body does not affect its
        // blocks. The "as Lux5" prefix sends its chat command.
        run(host, "join Lux5 op at 40.5 64 0.5", "fill 37 64 -3 43 64 4 minecraft:water",
                "fill 44 64 -2 45 66 3 minecraft:oak_leaves", "as Lux5 chat /acmorph luxtructosaurus", "tick 40");
        assertTrue(host.run("print block 44 64 0").contains("minecraft:oak_leaves"), "the leaves stay");
        assertTrue(host.run("print block 40 64 0").contains("minecraft:water"), "and the water is not turned to stone");
    }

    // ---- J38 Tremorsaurus -----------------------------------------------------------------

    @Test
    void aTremorsaurusBitesMaulsAndRoarsWhenItsMeterIsFull() {
        // The cow stands 4 blocks ahead, and one attack with 30 ticks is enough for the bite.
        Host host = start("join Rexa op", "spawn alexscaves:grottoceratops 0.5 64 4 as cow", "tick",
                "chat /acmorph tremorsaurus", "tick", "attack cow", "tick 30");
        UUID rex = host.player("Rexa").m_20148_();
        float bitten = health(host, "cow");
        assertTrue(bitten < 60.0F, "the bite");
        // The cow is used first, so the grab that follows takes it into the jaws.
        run(host, "use cow");
        press(host, "tremorsaurus_grab");
        host.run("tick 10");
        assertTrue(host.target("cow").m_20186_() > 64.5, "held up in the jaws");
        host.run("tick 50");
        assertTrue(health(host, "cow") < bitten, "and mauled");

        // The meter is not yet full, so this first roar does nothing. The 300 ticks after it fill
        // the meter to 1 as the client sees it.
        press(host, "tremorsaurus_roar");
        assertTrue(TremorsaurusAbilities.meterAmount(rex) < 1.0F);
        host.run("tick 300");
        assertEquals(1.0F, ClientMorphData.getTremorsaurusMeter(rex), 1e-4);
        Vec3 before = host.target("cow").m_20182_();
        press(host, "tremorsaurus_roar");
        host.run("tick 80");
        assertTrue(TremorsaurusAbilities.meterAmount(rex) < 0.5F, "the roar empties the meter");
        assertTrue(host.target("cow").m_20182_().m_82554_(before) > 5.0, "and scares the cow off");
    }

    @Test
    void aStunnedTremorsaurussLeftClickIsLockedUntilTheStunWearsOff() {
        // The stunned effect lasts 40 ticks. The first attack comes about a tick in, and the
        // second comes after 41 ticks, once the effect has ended.
        Host host = start("join Stunna op", "chat /acmorph tremorsaurus", "spawn alexscaves:grottoceratops 0.5 64 4 as cow",
                "effect Stunna alexscaves:stunned 40", "tick", "attack cow", "tick 30");
        assertEquals(60.0F, health(host, "cow"), "no bite while stunned");
        run(host, "tick 10", "attack cow", "tick 30");
        assertTrue(health(host, "cow") < 60.0F, "the bite, once it has worn off");
    }

    @Test
    void aTremorsaurusRootedByItsShakeWalksOnceTheShakeIsOver() {
        Host host = start("join Shaker op", "spawn alexscaves:grottoceratops 0.5 64 4 as cow", "tick",
                "chat /acmorph tremorsaurus", "tick", "use cow");
        press(host, "tremorsaurus_grab");
        // The grab's shake lasts 40 ticks on the server, so 44 ticks leave a small margin before
        // walking.
        host.run("tick 44");
        // The player's z is read on the client, since walking is checked there. Ten ticks of
        // forward input must carry the player more than half a block.
        double z = host.clientPlayer().m_20189_();
        run(host, "key key.forward down", "tick 10", "key key.forward up");
        assertTrue(host.clientPlayer().m_20189_() > z + 0.5, "the server's shake (40 ticks) is over: the player walks");
    }

    // ---- J39 Grottoceratops ---------------------------------------------------------------

    @Test
    void aGrottoceratopsRamsAndGrazesAFern() {
        // A tremorsaurus stands 4 blocks ahead, and 140 is taken as its untouched health.
        Host host = start("join Gro op", "spawn alexscaves:tremorsaurus 0.5 64 4 as rex", "tick",
                "chat /acmorph grottoceratops", "tick", "attack rex", "tick 30", "attack rex", "tick 30");
        // Two clicks: an ambient call (one chance in 120 a tick) holds off a blow while it plays.
        assertTrue(health(host, "rex") < 140.0F, "a ram or a tail swipe");
        // The fern is placed on top of block 0 63 3, at 0 64 3. Lightning hurts Gro, so the
        // graze's healing back to 60 shows.
        run(host, "give Gro alexscaves:curly_fern", "use block 0 63 3", "lightning at Gro", "tick 20");
        UUID gro = host.player("Gro").m_20148_();
        pressUntil(host, "grottoceratops_graze", () -> GrottoceratopsAbilities.isGrazing(gro));
        host.run("tick 70");
        // Grazing leaves the fern's spot as a fiddlehead block.
        assertSame(ACBlockRegistry.FIDDLEHEAD.get(), host.level().m_8055_(new BlockPos(0, 64, 3)).m_60734_(), "the fern is eaten");
        assertEquals(60.0F, health(host, "Gro"), 1e-4, "and heals");
    }

    // ---- J40 Atlatitan --------------------------------------------------------------------

    @Test
    void anAtlatitanKicksStepsEatsLeavesStompsAndTakesLessFromProjectiles() {
        Host host = start("join Atla op", "spawn alexscaves:grottoceratops 0.5 64 6 as cow", "tick",
                "chat /acmorph atlatitan", "tick");
        ServerPlayer atla = host.player("Atla");
        // An Atlatitan form has seven body-part entities.
        assertEquals(7, count(host, MorphSauropodPartEntity.class));
        // Tridents (8 damage) dropped before its regrowth (every 100 ticks) comes round.
        run(host, "spawn minecraft:trident 0.5 75 0.5", "tick 30");
        // An 8-damage trident cut to three quarters does 6, so the health falls from 300 to 294.
        assertEquals(294.0F, atla.m_21223_(), 1e-4, "a projectile hurts it by 3/4");
        run(host, "spawn minecraft:trident 0.5 75 -6.25", "tick 30");
        // A hit through a tail part does a third of that. The expected health is 294 - 8 × 0.33 ×
        // 0.75 = 292.02.
        assertEquals(294.0F - 8.0F * 0.33F * 0.75F, atla.m_21223_(), 1e-3, "through a tail part, by a third of that");
        run(host, "attack", "tick 40");
        assertTrue(health(host, "cow") < 60.0F, "a kick or a whip");

        // The leaves are placed at y 70 to 71, ahead and above. The y ≥ 70 filter below counts
        // only block-break events from that height.
        run(host, "fill 3 70 8 5 71 10 minecraft:oak_leaves");
        press(host, "atlatitan_eat");
        host.run("tick 30");
        assertTrue(host.level().recentLevelEvents().stream().anyMatch(e -> e.type() == 2001 && e.pos().m_123342_() >= 70),
                "the leaves are eaten (their break effect)");
        run(host, "key key.forward down", "tick 80", "key key.forward up");
        assertTrue(played(host, ACSoundRegistry.ATLATITAN_STEP.get()), "its feet plant");

        // The stone is placed beside the body, 400 ticks pass, and then the stomp is pressed. The
        // stone's spot and the crushed-block entities are checked afterwards.
        run(host, "fill 6 64 0 7 65 1 minecraft:stone", "tick 400");
        press(host, "atlatitan_stomp");
        host.run("tick 40");
        assertTrue(count(host, CrushedBlockEntity.class) > 0, "the stomp crushes the blocks around up");
        assertTrue(host.level().m_8055_(new BlockPos(6, 64, 0)).m_60795_());
    }

    // ---- J41 Relicheirus ------------------------------------------------------------------

    @Test
    void aRelicheirusSlashesNibblesPushesATreeOverAndSnatchesATrilocaris() {
        // A bare attack with no target must slash the cow 3.5 blocks ahead.
        Host host = start("join Rel op", "spawn alexscaves:grottoceratops 0.5 64 3.5 as cow", "tick",
                "chat /acmorph relicheirus", "tick", "attack", "tick 30");
        UUID rel = host.player("Rel").m_20148_();
        assertTrue(health(host, "cow") < 60.0F, "a slash");
        // The log stands from y 64 to 67, with a crown of leaves at y 68 to 69, so there are
        // leaves to nibble and a tree to push.
        run(host, "fill 0 64 5 0 67 5 minecraft:oak_log", "fill -1 68 4 1 69 6 minecraft:oak_leaves", "tick 10");
        pressUntil(host, "relicheirus_nibble", () -> host.level().recentLevelEvents().stream().anyMatch(e -> e.type() == 2001));
        host.run("tick 40");
        pressUntil(host, "relicheirus_push_tree", () -> count(host, FallingTreeBlockEntity.class) == 1);
        // After the push, block 0 68 5 in the crown is checked against the expected block.
        assertSame(Blocks.f_50016_, host.level().m_8055_(new BlockPos(0, 68, 5)).m_60734_(), "the crown goes with it");

        run(host, "tick 40", "spawn alexscaves:trilocaris 0.5 64 2.5 as shrimp", "tick");
        // Here -1 means nothing is held, so the retries stop once a mob id is stored.
        pressUntil(host, "relicheirus_snatch", () -> RelicheirusAbilities.heldMobId(rel) != -1);
        host.run("tick 60");
        assertFalse(host.target("shrimp").m_6084_(), "snatched and eaten");
    }

    // ---- J42 Subterranodon ----------------------------------------------------------------

    @Test
    void aSubterranodonStabsFliesAndClimbs() {
        // The beak has to land within 10 ticks on the cow 2.5 blocks ahead.
        Host host = start("join Pter op", "spawn alexscaves:grottoceratops 0.5 64 2.5 as cow", "tick",
                "chat /acmorph subterranodon", "tick", "attack cow", "tick 10");
        UUID pter = host.player("Pter").m_20148_();
        assertTrue(health(host, "cow") < 60.0F, "the beak stab");
        // Each jump is one tick down and one tick up, and two of them in a row take off.
        run(host, "key key.jump down", "tick", "key key.jump up", "tick", "key key.jump down", "tick", "key key.jump up", "tick");
        assertTrue(SubterranodonAbilities.isFlying(pter), "two jumps take off");
        // Holding jump for 30 ticks has to lift the player more than 6 blocks above the floor at y
        // 64.
        run(host, "key key.jump down", "tick 30", "key key.jump up");
        assertTrue(host.player("Pter").m_20186_() > 70.0, "holding jump climbs");
        assertTrue(SubterranodonAbilities.getMeter(pter) < 0.7F, "each climb spends the meter");
        // The client's meter may trail the server's by up to 0.02.
        assertEquals(SubterranodonAbilities.getMeter(pter), ClientMorphData.getSubterranodonMeter(pter), 0.02F);
        host.run("tick 40");
        assertTrue(host.player("Pter").m_20186_() > 70.0, "it stays up, flying");
    }

    // ---- helpers --------------------------------------------------------------------------

    private static Host start(String... lines) {
        // A new Host is started, and each line is run through run, so any line that fails stops
        // the test at once.
        Host host = new Host().start();
        run(host, lines);
        return host;
    }

    private static void run(Host host, String... lines) {
        // Lines run in order. The first output containing "! " fails the test, with that output as
        // the message.
        for (String line : lines) {
            String out = host.run(line);
            assertFalse(out.contains("! "), out);
        }
    }

    /** A key of the form's, held for one tick. */
    private static void press(Host host, String mapping) {
        // The release is sent after the single tick without a tick of its own, so it takes effect
        // in whatever tick the caller runs next.
        run(host, "key key.acmorph." + mapping + " down", "tick", "key key.acmorph." + mapping + " up");
    }

    /** Presses until the ability starts: while a form calls or fidgets on its own it ignores its keys. */
    private static void pressUntil(Host host, String mapping, BooleanSupplier started) {
        // The check comes before each try, so a running ability is never pressed again. At most 6
        // tries of 31 ticks each, 186 ticks in all, are made before the final assertion.
        for (int i = 0; i < 6 && !started.getAsBoolean(); i++) {
            press(host, mapping);
            host.run("tick 30");
        }
        // The key's mapping name becomes the failure message.
        assertTrue(started.getAsBoolean(), mapping);
    }

    /** The client's player, as a Gammaroach, sprays the spot and then takes the given form in the cloud. */
    private static void irradiateAround(Host host, String form) {
        // The player sprays as a Gammaroach and waits 12 ticks for the cloud. Then the new form is
        // taken inside it and given 10 ticks there.
        run(host, "chat /acmorph gammaroach");
        press(host, "gammaroach_spray");
        run(host, "tick 12", "chat /acmorph " + form, "tick 10");
    }

    private static LivingEntity living(Host host, String target) {
        // The cast throws if the named target is not a LivingEntity.
        return (LivingEntity) host.target(target);
    }

    private static float health(Host host, String target) {
        return living(host, target).m_21223_();
    }

    private static long count(Host host, Class<? extends Entity> type) {
        // Every entity in the server level is counted, including subclasses of type, since
        // isInstance is used.
        return host.level().allEntities().stream().filter(type::isInstance).count();
    }

    /** The client's hitbox of each body part stands where the server's part does. */
    private static void assertClientPartsAtServerParts(Host host, Class<? extends Entity> type) {
        // Each server part is looked up on the client by "#" and its entity id. Its position must
        // match the server's within 0.01.
        host.level().allEntities().stream().filter(type::isInstance).forEach(part -> assertEquals(0.0,
                host.clientEntity("#" + part.m_19879_()).m_20182_().m_82554_(part.m_20182_()), 0.01, "part #" + part.m_19879_()));
    }

    private static boolean played(Host host, SoundEvent sound) {
        // Recent server sounds are matched against the given SoundEvent by identity.
        return host.level().recentSounds().stream().anyMatch(s -> s.sound() == sound);
    }
}
