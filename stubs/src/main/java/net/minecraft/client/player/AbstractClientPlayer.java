// Stand-in for the game's AbstractClientPlayer (not available here): only what this project calls.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/** A player as the client sees it. */
public class AbstractClientPlayer extends Player {
    private static final ResourceLocation DEFAULT_SKIN = new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");

    public AbstractClientPlayer(ClientLevel level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    /** getSkinTextureLocation: no skins are downloaded, so every player wears the default one. */
    public ResourceLocation m_108560_() {
        return DEFAULT_SKIN;
    }
}
