// Stand-in for the caves mod's common proxy (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.Entity;

/**
 * The caves mod's proxy. Plays nothing: it keeps, per sound source, the world sound types asked
 * for (the sound cache), and the UUIDs of entities whose rendering was released.
 */
public class CommonProxy {

    private final Map<Object, Set<Byte>> soundCache = Collections.synchronizedMap(new HashMap<>());
    private final List<UUID> releasedRenderingEntities = Collections.synchronizedList(new ArrayList<>());

    /** Starts world sound {@code type} for the source, once per source and type. */
    public void playWorldSound(Object soundEmitter, byte type) {
        soundCache.computeIfAbsent(soundEmitter, k -> new LinkedHashSet<>()).add(type);
    }

    /** Forgets the sounds started for this entity. */
    public void clearSoundCacheFor(Entity entity) {
        soundCache.remove(entity);
    }

    public void releaseRenderingEntity(UUID uuid) {
        releasedRenderingEntities.add(uuid);
    }

}
