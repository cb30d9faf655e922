// Stand-in for the game's EntityDataAccessor (not available here): only what this project calls.
package net.minecraft.network.syncher;

/** The key of one synched data slot: its id within the entity class and its serializer. */
public class EntityDataAccessor<T> {

    private final int id;

    private final EntityDataSerializer<T> serializer;

    public EntityDataAccessor(int id, EntityDataSerializer<T> serializer) {
        this.id = id;
        this.serializer = serializer;
    }

    public int getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EntityDataAccessor && ((EntityDataAccessor<?>) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "<entity data: " + id + ">";
    }
}
