// Stand-in for Forge's VanillaGameEvent (not available here): only what this project calls.
package net.minecraftforge.event;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Posted for each game event a level sends out; canceled, no listener hears it. */
@Cancelable
public class VanillaGameEvent extends Event {
    private final Level level;
    private final GameEvent vanillaEvent;
    private final Vec3 position;

    public VanillaGameEvent(Level level, GameEvent vanillaEvent, Vec3 position) {
        this.level = level;
        this.vanillaEvent = vanillaEvent;
        this.position = position;
    }

    public Level getLevel() {
        return level;
    }

    public GameEvent getVanillaEvent() {
        return vanillaEvent;
    }

    public Vec3 getEventPosition() {
        return position;
    }
}
