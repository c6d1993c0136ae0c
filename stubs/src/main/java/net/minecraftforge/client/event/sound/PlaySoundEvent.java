// Stand-in for the host's PlaySoundEvent: a sound about to play; listeners may swap it or set it to null.
package net.minecraftforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraftforge.eventbus.api.Event;

public class PlaySoundEvent extends Event {
    private final SoundManager manager;
    private final String name;
    private final SoundInstance originalSound;
    private SoundInstance sound;

    public PlaySoundEvent(SoundManager manager, SoundInstance sound) {
        this.manager = manager;
        this.originalSound = sound;
        this.sound = sound;
        this.name = sound.m_7904_().m_135815_();
    }

    public SoundManager getEngine() { return manager; }
    public String getName() { return name; }
    public SoundInstance getOriginalSound() { return originalSound; }
    public SoundInstance getSound() { return sound; }
    public void setSound(SoundInstance newSound) { this.sound = newSound; }
}
