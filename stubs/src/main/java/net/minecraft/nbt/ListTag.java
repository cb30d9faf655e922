// Stand-in for the game's ListTag (not available here): only what this project calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags, all of one type. */
public class ListTag extends AbstractList<Tag> implements Tag {

    private final List<Tag> list = new ArrayList<>();

    /** The type number of the elements (0 while empty). */
    private byte type;

    public ListTag() {
    }

    /** getCompound: the element at i if it is a CompoundTag, else an empty one. */
    public CompoundTag m_128728_(int i) {
        if (i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag) {
            return (CompoundTag) list.get(i);
        }
        return new CompoundTag();
    }

    /** getString: the element at i if it is a StringTag, else "". */
    public String m_128778_(int i) {
        if (i >= 0 && i < list.size() && list.get(i) instanceof StringTag) {
            return ((StringTag) list.get(i)).getAsString();
        }
        return "";
    }

    /** The type number of the elements. */
    public byte getElementType() {
        return type;
    }

    @Override
    public Tag get(int i) {
        return list.get(i);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag set(int i, Tag tag) {
        check(tag);
        return list.set(i, tag);
    }

    @Override
    public void add(int i, Tag tag) {
        check(tag);
        list.add(i, tag);
    }

    @Override
    public Tag remove(int i) {
        Tag old = list.remove(i);
        if (list.isEmpty()) {
            type = 0;
        }
        return old;
    }

    private void check(Tag tag) {
        if (tag.getId() == 0) {
            throw new UnsupportedOperationException("Can't add an end tag to a list");
        }
        if (type == 0) {
            type = tag.getId();
        } else if (type != tag.getId()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        }
    }

    @Override
    public byte getId() {
        return 9;
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag tag : list) {
            copy.add(tag.m_6426_());
        }
        return copy;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? 0 : type);
        out.writeInt(list.size());
        for (Tag tag : list) {
            tag.write(out);
        }
    }
}
