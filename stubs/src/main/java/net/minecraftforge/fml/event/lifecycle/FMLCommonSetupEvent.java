// Stand-in for Forge's FMLCommonSetupEvent (not available here): only what this project calls.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {
}
