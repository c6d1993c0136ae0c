// Stand-in for the host's ClientGamePacketListener: the client's handler of game packets (each handler does nothing unless overridden).
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
    default void handleSoundEvent(ClientboundSoundPacket packet) {}
    default void handleStopSoundEvent(ClientboundStopSoundPacket packet) {}
    default void handleSetEntityMotion(ClientboundSetEntityMotionPacket packet) {}
    default void handleHurtAnimation(ClientboundHurtAnimationPacket packet) {}
    default void handlePlayerInfoUpdate(ClientboundPlayerInfoUpdatePacket packet) {}
    default void handlePlayerInfoRemove(ClientboundPlayerInfoRemovePacket packet) {}
    default void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {}
    default void handleOpenBook(ClientboundOpenBookPacket packet) {}
}
