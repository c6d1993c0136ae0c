// Stand-in for the host's ClientboundStopSoundPacket: stop a named sound and/or a sound category.
package net.minecraft.network.protocol.game;

import javax.annotation.Nullable;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public class ClientboundStopSoundPacket implements Packet<ClientGamePacketListener> {
    @Nullable private final ResourceLocation name;
    @Nullable private final SoundSource source;

    public ClientboundStopSoundPacket(@Nullable ResourceLocation name, @Nullable SoundSource source) {
        this.name = name;
        this.source = source;
    }

    @Nullable public ResourceLocation getName() { return name; }
    @Nullable public SoundSource getSource() { return source; }

    /**
     * Inherits the empty write; the game's packet writes whichever of source and name is set.
     */
    @Override public void handle(ClientGamePacketListener listener) { listener.handleStopSoundEvent(this); }
    @Override public String toString() { return "stop sound " + (name == null ? "*" : name) + " (" + (source == null ? "*" : source) + ")"; }
}
