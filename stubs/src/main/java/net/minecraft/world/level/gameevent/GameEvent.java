// Stand-in for the game's GameEvent (not available here): only what this project calls.
package net.minecraft.world.level.gameevent;

/** Something that happened in a level that listeners nearby may notice. */
public class GameEvent {

    /** JUKEBOX_PLAY: sent now and then by a jukebox while it plays a record. */
    public static final GameEvent f_238690_ = new GameEvent("jukebox_play");
    /** JUKEBOX_STOP_PLAY: sent when a jukebox stops playing. */
    public static final GameEvent f_238691_ = new GameEvent("jukebox_stop_play");

    private final String name;

    public GameEvent(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
