// Stand-in for the host's ClientboundSoundPacket: play a sound at a position for one player.
package net.minecraft.network.protocol.game;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class ClientboundSoundPacket implements Packet<ClientGamePacketListener> {
    private final Holder<SoundEvent> sound;
    private final SoundSource source;
    private final double x, y, z;
    private final float volume, pitch;
    private final long seed;

    public ClientboundSoundPacket(Holder<SoundEvent> sound, SoundSource source, double x, double y, double z, float volume, float pitch, long seed) {
        this.sound = sound;
        this.source = source;
        // Stored exactly here; the game keeps each coordinate as an int of eight times the value
        // and its getters divide by 8, so positions fall on eighths.
        this.x = x;
        this.y = y;
        this.z = z;
        this.volume = volume;
        this.pitch = pitch;
        this.seed = seed;
    }

    public Holder<SoundEvent> getSound() { return sound; }
    public SoundSource getSource() { return source; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    public long getSeed() { return seed; }

    @Override public void handle(ClientGamePacketListener listener) { listener.handleSoundEvent(this); }
    @Override public String toString() {
        return String.format("sound %s (%s) at %.1f %.1f %.1f volume %.2f pitch %.2f", sound.value(), source, x, y, z, volume, pitch);
    }
}
