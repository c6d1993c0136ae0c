/*
 * Routes network-driven calls to the client systems that handle them. Spatial sounds go to
 * RiftAudio by name, or otherwise play as a registered sound at the packet position. archive,
 * chase, horror and tape forward their arguments to the matching screen or effect.
 */
package dev.zenlalor.uprising.client;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.ComfortConfig;
import dev.zenlalor.uprising.network.SpatialSoundPacket;
import dev.zenlalor.uprising.network.TapePacket;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.registries.RegistryObject;

public final class ClientHooks {
    public static void spatial(SpatialSoundPacket packet) {
        if (packet.name().equals("choir_arrival")
                || packet.name().equals("voice_choir")
                || packet.name().equals("choir_pressure")) {
            RiftAudio.distantChoir(packet);
            return;
        }

        if (packet.name().startsWith("rift_")) {
            RiftAudio.effect(packet);
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        // Names with no entry in Uprising.SOUNDS, or packets arriving with no level loaded, are
        // dropped silently.
        RegistryObject<SoundEvent> sound = Uprising.SOUNDS.get(packet.name());
        if (mc.f_91073_ == null || sound == null) return;

        // pursuit_ sounds play as HOSTILE with volume capped at 1.25; all others play as AMBIENT
        // capped at 0.85. Both are then scaled by SFX_GAIN, and pitch is clamped to 0.5..1.6. A
        // pursuit_ packet at volume 2.0 with gain 0.5 plays at 0.625.
        mc.f_91073_.m_7785_(packet.x(), packet.y(), packet.z(), sound.get(),
            packet.name().startsWith("pursuit_") ? SoundSource.HOSTILE : SoundSource.AMBIENT,
            Math.min(packet.name().startsWith("pursuit_") ? 1.25f : .85f, packet.volume())
                * ComfortConfig.SFX_GAIN.get().floatValue(),
            Math.max(.5f, Math.min(1.6f, packet.pitch())), false);
    }

    public static void archive(int interviewId) {
        Minecraft mc = Minecraft.m_91087_();
        // The archive screen opens only with a level loaded and a player for whom m_6084_ holds.
        if (mc.f_91073_ != null && mc.f_91074_ != null && mc.f_91074_.m_6084_()) {
            mc.m_91152_(new ArchiveScreen(interviewId));
        }
    }

    public static void chase(int remainingTicks) { ClientChaseEffect.sync(remainingTicks); }
    public static void horror(int type, int duration, boolean shake) {
        ClientHorror.trigger(type, duration, shake);
    }
    public static void tape(TapePacket packet) {
        TapeOverlay.play(packet);
    }
}
