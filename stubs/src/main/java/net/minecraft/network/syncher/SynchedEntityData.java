// Stand-in for the game's SynchedEntityData (not available here): only what this project calls.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/**
 * An entity's synched values, one per accessor. Setting a changed value tells the entity (onSyncedDataUpdated, m_7350_), as the game does on both sides.
 */
public class SynchedEntityData {

    /** Next free id per entity class (ids continue from the superclass's). */
    private static final Map<Class<?>, Integer> ID_POOL = new HashMap<>();

    private final Entity entity;

    private final Map<Integer, DataItem<?>> items = new HashMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    /** defineId: a new accessor for the class, numbered after those of its superclasses. */
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
        synchronized (ID_POOL) {
            int id;
            if (ID_POOL.containsKey(clazz)) {
                id = ID_POOL.get(clazz) + 1;
            } else {
                id = 0;
                Class<?> c = clazz;
                while (c != Entity.class && c != null) {
                    c = c.getSuperclass();
                    if (ID_POOL.containsKey(c)) {
                        id = ID_POOL.get(c) + 1;
                        break;
                    }
                }
            }
            if (id > 254) {
                throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
            }
            ID_POOL.put(clazz, id);
            return new EntityDataAccessor<>(id, serializer);
        }
    }

    /** define: the slot's starting value; each accessor once. */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        int id = key.getId();
        if (items.containsKey(id)) {
            throw new IllegalArgumentException("Duplicate id value for " + id + "!");
        }
        items.put(id, new DataItem<>(key, value));
    }

    /** get */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        DataItem<?> item = items.get(key.getId());
        if (item == null) {
            throw new IllegalArgumentException("Unknown data item " + key.getId() + " for " + entity);
        }
        return (T) item.value;
    }

    /** set: stores a changed value and tells the entity. */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        @SuppressWarnings("unchecked")
        DataItem<T> item = (DataItem<T>) items.get(key.getId());
        if (item == null) {
            throw new IllegalArgumentException("Unknown data item " + key.getId() + " for " + entity);
        }
        if (!Objects.equals(item.value, value)) {
            item.value = value;
            entity.m_7350_(key);
        }
    }

    /** Stand-in for packAll: every value, for a client that starts seeing the entity or is kept in step. */
    public List<DataValue> packAll() {
        List<DataValue> values = new ArrayList<>();
        for (DataItem<?> item : items.values()) {
            values.add(new DataValue(item.accessor.getId(), item.value));
        }
        return values;
    }

    /** assignValues: the client's copy takes the values the server sent (mutable ones copied). */
    @SuppressWarnings("unchecked")
    public void assignValues(List<DataValue> values) {
        for (DataValue value : values) {
            DataItem<Object> item = (DataItem<Object>) items.get(value.id());
            if (item == null) {
                continue;
            }
            Object copy = value.value();
            if (copy instanceof ItemStack stack) {
                copy = stack.m_41777_();
            } else if (copy instanceof CompoundTag tag) {
                copy = tag.m_6426_();
            }
            m_135381_(item.accessor, copy);
        }
    }

    /** One synched value by its id. */
    public record DataValue(int id, Object value) {
    }

    private static final class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        T value;

        DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
        }
    }
}
