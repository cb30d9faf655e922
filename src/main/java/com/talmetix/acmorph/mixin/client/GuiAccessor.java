/*
 * Exposes Gui's private heart-bar state with getters and, where needed, setters: its tick counter,
 * random source, last and displayed health, and their timestamps. It also adds an invoker for
 * renderHearts so client code can draw the health row with values of its own.
 */
package com.talmetix.acmorph.mixin.client;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Gui.class)
public interface GuiAccessor {

    @Accessor("tickCount")
    int acmorph$tickCount();

    @Accessor("random")
    RandomSource acmorph$random();

    @Accessor("lastHealth")
    int acmorph$lastHealth();

    @Accessor("lastHealth")
    void acmorph$setLastHealth(int lastHealth);

    @Accessor("displayHealth")
    int acmorph$displayHealth();

    @Accessor("displayHealth")
    void acmorph$setDisplayHealth(int displayHealth);

    @Accessor("lastHealthTime")
    long acmorph$lastHealthTime();

    @Accessor("lastHealthTime")
    void acmorph$setLastHealthTime(long lastHealthTime);

    @Accessor("healthBlinkTime")
    long acmorph$healthBlinkTime();

    @Accessor("healthBlinkTime")
    void acmorph$setHealthBlinkTime(long healthBlinkTime);

    /**
     * Calls Gui's private renderHearts with a position, health values and highlight flag chosen by
     * the caller.
     */
    @Invoker("renderHearts")
    void acmorph$renderHearts(GuiGraphics graphics, Player player, int x, int y, int height, int offsetHeartIndex,
                              float maxHealth, int currentHealth, int displayHealth, int absorptionAmount,
                              boolean renderHighlight);
}
