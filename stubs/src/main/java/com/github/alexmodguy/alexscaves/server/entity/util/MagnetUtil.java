// Stand-in for the caves mod's MagnetUtil (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.util;

import net.minecraft.world.entity.Entity;

/** Which entities magnets act on. */
public class MagnetUtil {

    /**
     * Whether magnets pull this entity. In the caves mod that comes from magnetic gear; nothing in
     * the stand-in carries any, so no entity is pulled unless a hook says otherwise.
     */
    public static boolean isPulledByMagnets(Entity entity) {
        return false;
    }

    /** Whether the entity sticks to a magnet it is pulled to: pulled and not sneaking. */
    public static boolean attachesToMagnets(Entity entity) {
        return isPulledByMagnets(entity) && !entity.m_6144_();
    }
}
