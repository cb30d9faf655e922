// Stand-in for the game's CompoundTag (not available here): only what this project calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * A named map of values. Numbers, strings and int arrays are kept as plain Java values
 * (Byte, Short, Integer, Long, Float, Double, String, byte[], int[], long[]); nested lists and
 * compounds as tags. Getters answer the default (0, "", empty) when the key is absent or of
 * another type, as the game does.
 */
public class CompoundTag implements Tag {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public CompoundTag() {
    }

    // ---- put ----

    /** put: stores a tag; returns the tag it replaced, or null. */
    public Tag m_128365_(String key, Tag tag) {
        Object old = values.put(key, Objects.requireNonNull(tag, "Invalid null NBT value with key " + key));
        return old instanceof Tag ? (Tag) old : null;
    }

    /** putInt */
    public void m_128405_(String key, int value) {
        values.put(key, value);
    }

    /** putLong */
    public void m_128356_(String key, long value) {
        values.put(key, value);
    }

    /** putFloat */
    public void m_128350_(String key, float value) {
        values.put(key, value);
    }

    /** putDouble */
    public void m_128347_(String key, double value) {
        values.put(key, value);
    }

    /** putString */
    public void m_128359_(String key, String value) {
        values.put(key, Objects.requireNonNull(value));
    }

    /** putBoolean: kept as a byte, as the game does. */
    public void m_128379_(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    /** putUUID: kept as four ints. */
    public void m_128362_(String key, UUID id) {
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        values.put(key, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    // ---- get ----

    private Number number(String key) {
        Object value = values.get(key);
        return value instanceof Number ? (Number) value : null;
    }

    /** getInt */
    public int m_128451_(String key) {
        Number n = number(key);
        return n == null ? 0 : n.intValue();
    }

    /** getLong */
    public long m_128454_(String key) {
        Number n = number(key);
        return n == null ? 0L : n.longValue();
    }

    /** getFloat */
    public float m_128457_(String key) {
        Number n = number(key);
        return n == null ? 0.0F : n.floatValue();
    }

    /** getDouble */
    public double m_128459_(String key) {
        Number n = number(key);
        return n == null ? 0.0D : n.doubleValue();
    }

    /** getBoolean: a non-zero byte. */
    public boolean m_128471_(String key) {
        Number n = number(key);
        return n != null && n.byteValue() != 0;
    }

    /** getString */
    public String m_128461_(String key) {
        Object value = values.get(key);
        if (value instanceof String) {
            return (String) value;
        }
        return value instanceof StringTag ? ((StringTag) value).getAsString() : "";
    }

    /** getCompound: the stored compound (live, not a copy), or a new empty one. */
    public CompoundTag m_128469_(String key) {
        Object value = values.get(key);
        return value instanceof CompoundTag ? (CompoundTag) value : new CompoundTag();
    }

    /** getList: the stored list if its elements have the given type number (or it is empty). */
    public ListTag m_128437_(String key, int type) {
        Object value = values.get(key);
        if (value instanceof ListTag) {
            ListTag list = (ListTag) value;
            if (list.isEmpty() || list.getElementType() == type) {
                return list;
            }
        }
        return new ListTag();
    }

    /** hasUUID */
    public boolean m_128403_(String key) {
        Object value = values.get(key);
        return value instanceof int[] && ((int[]) value).length == 4;
    }

    /** getUUID */
    public UUID m_128342_(String key) {
        Object value = values.get(key);
        if (!(value instanceof int[]) || ((int[]) value).length != 4) {
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4");
        }
        int[] a = (int[]) value;
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    /** contains */
    public boolean m_128441_(String key) {
        return values.containsKey(key);
    }

    /** remove */
    public void m_128473_(String key) {
        values.remove(key);
    }

    // ---- plumbing ----

    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** The raw value under a key (a boxed number, String, array or Tag). */
    Object getRaw(String key) {
        return values.get(key);
    }

    /** Stores a raw value read from the wire. */
    void putRaw(String key, Object value) {
        values.put(key, value);
    }

    /** The wire type number of a stored value. */
    static byte typeOf(Object value) {
        if (value instanceof Tag) return ((Tag) value).getId();
        if (value instanceof Byte) return 1;
        if (value instanceof Short) return 2;
        if (value instanceof Integer) return 3;
        if (value instanceof Long) return 4;
        if (value instanceof Float) return 5;
        if (value instanceof Double) return 6;
        if (value instanceof byte[]) return 7;
        if (value instanceof String) return 8;
        if (value instanceof int[]) return 11;
        if (value instanceof long[]) return 12;
        throw new IllegalStateException("Not an NBT value: " + value);
    }

    @Override
    public byte getId() {
        return 10;
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Tag) v = ((Tag) v).m_6426_();
            else if (v instanceof int[]) v = ((int[]) v).clone();
            else if (v instanceof long[]) v = ((long[]) v).clone();
            else if (v instanceof byte[]) v = ((byte[]) v).clone();
            copy.values.put(e.getKey(), v);
        }
        return copy;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            out.writeByte(typeOf(v));
            out.writeUTF(e.getKey());
            NbtIo.writePayload(v, out);
        }
        out.writeByte(0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CompoundTag)) return false;
        Map<String, Object> other = ((CompoundTag) o).values;
        if (other.size() != values.size()) return false;
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (!other.containsKey(e.getKey()) || !Objects.deepEquals(e.getValue(), other.get(e.getKey()))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int h = 0;
        for (Map.Entry<String, Object> e : values.entrySet()) {
            h += e.getKey().hashCode() ^ Arrays.deepHashCode(new Object[] {e.getValue()});
        }
        return h;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            Object v = e.getValue();
            String s = v instanceof int[] ? Arrays.toString((int[]) v)
                    : v instanceof long[] ? Arrays.toString((long[]) v)
                    : v instanceof byte[] ? Arrays.toString((byte[]) v)
                    : v instanceof String ? '"' + (String) v + '"' : String.valueOf(v);
            sb.append(e.getKey()).append(':').append(s);
        }
        return sb.append('}').toString();
    }
}
