// Stand-in for Forge's PlaySoundEvent (not available here): only what this project calls.
package net.minecraftforge.client.event.sound;

import net.minecraftforge.eventbus.api.Event;

public class PlaySoundEvent extends Event {
}
