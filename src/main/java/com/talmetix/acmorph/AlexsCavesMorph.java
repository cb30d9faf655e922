/*
 * Builds the mod when the loader constructs it, wiring listeners onto two buses: the mod bus gets
 * setup, the book-override pack, entity registration and, on the client only, keybinds and
 * renderers, while the game-wide Forge bus gets the common gameplay handlers. Packet registration
 * waits until common setup.
 */
package com.talmetix.acmorph;

import com.talmetix.acmorph.client.ClientEvents;
import com.talmetix.acmorph.client.MorphKeybinds;
import com.talmetix.acmorph.client.MorphRenderers;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.server.CommonEvents;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(AlexsCavesMorph.MODID)
public class AlexsCavesMorph {
    public static final String MODID = "acmorph";
    public static final Logger LOGGER = LoggerFactory.getLogger("Alex's Caves Morph");

    public AlexsCavesMorph() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        modBus.addListener(this::commonSetup);

        // Built-in resource pack that overrides Alex's Caves' book assets.
        MorphBuiltinPacks.register(modBus);

        MorphEntities.register(modBus);

        // Registered on the Forge bus rather than the mod bus, so these handlers receive in-game
        // events instead of loading events.
        MinecraftForge.EVENT_BUS.register(new CommonEvents());

        // Client-only wiring (loaded lazily so the server never touches client classes).
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientEvents::register);
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MorphKeybinds.register(modBus));
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> modBus.addListener(MorphRenderers::onRegisterRenderers));
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork defers registration to the main thread, after the setup event's parallel
        // dispatch.
        event.enqueueWork(MorphNetwork::register);
        // The count reported is the number of MorphType constants.
        LOGGER.info("Alex's Caves Morph loaded ({} creature forms).", MorphType.values().length);
    }
}
