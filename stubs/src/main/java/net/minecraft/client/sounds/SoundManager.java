// Stand-in for the game's SoundManager (not available here): only what this project calls.
package net.minecraft.client.sounds;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Keeps the sounds that are playing; nothing is heard. Playing posts PlaySoundEvent, and the
 * sound the listeners leave in the event is the one that plays (none when they cleared it, nor
 * when its volume is 0 and it can't start silent).
 */
public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();
    /** The last sounds that started playing since the sounds were last stopped, oldest first. */
    private final Deque<SoundInstance> heard = new ArrayDeque<>();

    /** play */
    public void m_120367_(SoundInstance sound) {
        PlaySoundEvent event = new PlaySoundEvent(sound);
        MinecraftForge.EVENT_BUS.post(event);
        SoundInstance result = event.getSound();
        if (result == null || !result.m_7767_()) {
            return;
        }
        if (result.m_7769_() == 0.0F && !result.m_7784_()) {
            // A silent sound is skipped unless it may start silent.
            return;
        }
        playing.add(result);
        heard.addLast(result);
        if (heard.size() > 16) {
            heard.removeFirst();
        }
    }

    /** stop */
    public void m_120399_(SoundInstance sound) {
        playing.remove(sound);
    }

    /** stop: every sound stops, as when the client leaves a world. */
    public void stopAll() {
        playing.clear();
        heard.clear();
    }

    /** The sounds playing, oldest first. */
    public List<SoundInstance> playing() {
        return List.copyOf(playing);
    }

    /** The last 16 sounds that started playing, oldest first. */
    public List<SoundInstance> heard() {
        return List.copyOf(heard);
    }

    /** Ticks the ticking sounds and drops finished ones (stopped, or one-shot sounds). */
    public void tick() {
        List<SoundInstance> current = new ArrayList<>(playing);
        for (SoundInstance sound : current) {
            if (sound instanceof TickableSoundInstance tickable) {
                if (!tickable.m_7801_()) {
                    tickable.m_7788_();
                }
                if (tickable.m_7801_()) {
                    playing.remove(sound);
                }
            } else if (!sound.m_7775_()) {
                playing.remove(sound);
            }
        }
    }
}
