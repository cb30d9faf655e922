// Stand-in for the game's KeyMapping (not available here): only what this project calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraftforge.client.settings.KeyConflictContext;

/** A named key binding with plain pressed state and a count of queued clicks. */
public class KeyMapping {
    private final String name;
    private final String category;
    private final KeyConflictContext conflictContext;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, KeyConflictContext conflictContext, InputConstants.Type type, int keyCode,
                      String category) {
        this.name = name;
        this.category = category;
        this.conflictContext = conflictContext;
        this.key = type.m_84895_(keyCode);
    }

    /** isDown */
    public boolean m_90857_() {
        return isDown;
    }

    /** consumeClick: takes one queued press, false when none is left. */
    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** same: both mappings are bound to the same key. */
    public boolean m_90850_(KeyMapping other) {
        return key.equals(other.key);
    }

    /** setDown; a release-to-press change also queues one click, as a key press does. */
    public void m_7249_(boolean down) {
        if (down && !isDown) {
            clickCount++;
        }
        isDown = down;
    }

    /** getName */
    public String m_90860_() {
        return name;
    }
}
