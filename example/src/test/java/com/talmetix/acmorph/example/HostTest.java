package com.talmetix.acmorph.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.client.ClientMorphData;

import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/** The sample scenario through the host: a form taken by command, its bite landing on a mob. */
class HostTest {

    @Test
    void anOperatorTakesAFormAndBitesAMob() {
        Host host = new Host().start();
        host.run("join Alex op");
        host.run("spawn alexscaves:tremorsaurus 0.5 64 4.5 as rex");
        host.run("tick");
        assertTrue(host.run("chat /acmorph tremorsaurus").contains("Took the"));
        host.run("tick");
        assertEquals(MorphType.TREMORSAURUS, ClientMorphData.getType(host.clientPlayer().m_20148_()));
        assertEquals(host.player("Alex").m_21233_(), host.clientPlayer().m_21233_());

        LivingEntity rex = (LivingEntity) host.target("rex");
        float before = rex.m_21223_();
        host.run("attack rex");
        host.run("tick 20");
        assertTrue(rex.m_21223_() < before, "the bite lowers the mob's health");
        assertEquals(rex.m_21223_(), ((LivingEntity) host.clientEntity("rex")).m_21223_(), "the client sees it");
    }
}
