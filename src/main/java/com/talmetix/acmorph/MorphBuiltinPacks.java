package com.talmetix.acmorph;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Adds a built-in client resource pack that overrides Alex's Caves' book chapters (see
 * {@link MorphBookResources}). Using our own {@code PackResources} lets us edit the files at
 * runtime. The pack is {@code required} and placed at {@link Pack.Position#TOP}.
 */
public final class MorphBuiltinPacks {
    private static final String PACK_ID = "acmorph:overrides";

    private MorphBuiltinPacks() {
    }

    public static void register(IEventBus modBus) {
        modBus.addListener(MorphBuiltinPacks::onAddPackFinders);
    }

    private static void onAddPackFinders(AddPackFindersEvent event) {
        // The pack overrides only client assets, so other pack types get nothing.
        if (event.getPackType() != PackType.CLIENT_RESOURCES) return;
        Pack pack = Pack.m_245429_(
                PACK_ID,
                Component.m_237113_("Alex's Caves Morph Overrides"),
                true,                                   // required
                MorphBookResources::new,                // our on-the-fly supplier (patched books)
                PackType.CLIENT_RESOURCES,
                Pack.Position.TOP,                      // on top, so our overrides win
                PackSource.f_10528_
        );
        // On null the pack is skipped with a warning, and the books stay unpatched.
        if (pack == null) {
            AlexsCavesMorph.LOGGER.warn("Could not create the built-in book-override pack");
            return;
        }
        // The same Pack instance is handed out every time the source is queried.
        event.addRepositorySource(consumer -> consumer.accept(pack));
    }
}
