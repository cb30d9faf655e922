// Stand-in for the game's NbtIo (not available here): only what this project calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** Binary form of a CompoundTag (type byte, name, payload), for the stand-in byte buffers. */
public class NbtIo {

    private NbtIo() {
    }

    /** Writes a root compound: type 10, an empty name, then its payload. */
    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(10);
        out.writeUTF("");
        tag.write(out);
    }

    /** Reads what {@link #write} wrote. */
    public static CompoundTag read(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type != 10) {
            throw new IOException("Root tag must be a named compound tag");
        }
        in.readUTF();
        return (CompoundTag) readPayload(type, in, 0);
    }

    static void writePayload(Object v, DataOutput out) throws IOException {
        if (v instanceof Tag) ((Tag) v).write(out);
        else if (v instanceof Byte) out.writeByte((Byte) v);
        else if (v instanceof Short) out.writeShort((Short) v);
        else if (v instanceof Integer) out.writeInt((Integer) v);
        else if (v instanceof Long) out.writeLong((Long) v);
        else if (v instanceof Float) out.writeFloat((Float) v);
        else if (v instanceof Double) out.writeDouble((Double) v);
        else if (v instanceof String) out.writeUTF((String) v);
        else if (v instanceof byte[]) {
            byte[] a = (byte[]) v;
            out.writeInt(a.length);
            out.write(a);
        } else if (v instanceof int[]) {
            int[] a = (int[]) v;
            out.writeInt(a.length);
            for (int x : a) out.writeInt(x);
        } else if (v instanceof long[]) {
            long[] a = (long[]) v;
            out.writeInt(a.length);
            for (long x : a) out.writeLong(x);
        } else {
            throw new IOException("Not an NBT value: " + v);
        }
    }

    /** Reads one payload; numbers, strings and arrays come back as plain values. */
    static Object readPayload(byte type, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("NBT tree too deep");
        switch (type) {
            case 1: return in.readByte();
            case 2: return in.readShort();
            case 3: return in.readInt();
            case 4: return in.readLong();
            case 5: return in.readFloat();
            case 6: return in.readDouble();
            case 7: {
                byte[] a = new byte[in.readInt()];
                in.readFully(a);
                return a;
            }
            case 8: return in.readUTF();
            case 9: {
                byte elementType = in.readByte();
                int size = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) {
                    // Unlike the game, where lists may hold numbers and arrays, reading such a
                    // list throws IOException here.
                    list.add(asTag(readPayload(elementType, in, depth + 1)));
                }
                return list;
            }
            case 10: {
                CompoundTag tag = new CompoundTag();
                byte t;
                while ((t = in.readByte()) != 0) {
                    String name = in.readUTF();
                    tag.putRaw(name, readPayload(t, in, depth + 1));
                }
                return tag;
            }
            case 11: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return a;
            }
            case 12: {
                long[] a = new long[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return a;
            }
            default:
                throw new IOException("Unknown NBT type " + type);
        }
    }

    /** List elements must be tags: strings become StringTags; other plain values are not kept in lists here. */
    private static Tag asTag(Object v) throws IOException {
        if (v instanceof Tag) return (Tag) v;
        if (v instanceof String) return StringTag.m_129297_((String) v);
        // So no ListTag read here ever holds a numeric or array tag.
        throw new IOException("Lists of plain numbers are not used by this project");
    }
}
