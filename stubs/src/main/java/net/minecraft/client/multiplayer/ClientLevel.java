// Stand-in for the game's ClientLevel (not available here): only what this project calls.
package net.minecraft.client.multiplayer;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * The client's copy of a level: entities keep the ids the server gave them; local sounds and
 * particles also go to the client's sound manager and particle engine.
 */
public class ClientLevel extends Level {
    private final Minecraft minecraft;

    public ClientLevel(Minecraft minecraft) {
        super(true);
        this.minecraft = minecraft;
    }

    public ClientLevel(Minecraft minecraft, long seed) {
        super(true, seed);
        this.minecraft = minecraft;
    }

    /** tick: advances the clock and ticks the entities. */
    public void m_104726_(BooleanSupplier hasTimeLeft) {
        gameTime++;
        dayTime++;
        tickEntities();
    }

    /** putNonPlayerEntity: adds the entity under the given id. */
    public void m_104627_(int id, Entity entity) {
        entity.m_20234_(id);
        m_7967_(entity);
    }

    /** entitiesForRendering: every entity still in the level. */
    public Iterable<Entity> m_104735_() {
        return allEntities();
    }

    /** removeEntity: removes the entity with that id for the given reason. */
    public void m_171642_(int id, Entity.RemovalReason reason) {
        Entity entity = m_6815_(id);
        if (entity != null) {
            entity.m_142687_(reason);
        }
    }

    /** A sound for a player is heard here only when that player is the local one. */
    @Override
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
        super.m_6263_(except, x, y, z, sound, source, volume, pitch);
        if (except != null && except == minecraft.f_91074_) {
            play(x, y, z, sound, source, volume, pitch);
        }
    }

    @Override
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                        boolean distanceDelay) {
        super.m_7785_(x, y, z, sound, source, volume, pitch, distanceDelay);
        play(x, y, z, sound, source, volume, pitch);
    }

    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        super.m_7106_(particle, x, y, z, dx, dy, dz);
        minecraft.f_91061_.m_107370_(particle, x, y, z, dx, dy, dz);
    }

    private void play(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        minecraft.m_91106_().m_120367_(new SimpleSoundInstance(sound.m_11660_(), source, volume, pitch,
                RandomSource.m_216327_(), false, 0, SoundInstance.Attenuation.LINEAR, x, y, z, false));
    }
}
