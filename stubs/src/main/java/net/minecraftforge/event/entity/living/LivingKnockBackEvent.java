// Stand-in for Forge's LivingKnockBackEvent (not available here): only what this project calls.
package net.minecraftforge.event.entity.living;

import net.minecraftforge.eventbus.api.Event;

public class LivingKnockBackEvent extends Event {
}
