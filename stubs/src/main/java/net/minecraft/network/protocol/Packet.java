// Stand-in for the host's Packet: a message to one side; here it just holds its data for the host to show or apply.
package net.minecraft.network.protocol;

import net.minecraft.network.FriendlyByteBuf;

public interface Packet<T> {
    /** Writes the packet's data; the stand-in packets are not sent over a wire, so by default nothing. */
    default void write(FriendlyByteBuf buf) {}
    /** Applies the packet on the receiving side. */
    default void handle(T listener) {}
    default boolean isSkippable() { return false; }

    default void m_5779_(FriendlyByteBuf buf) { write(buf); }
    default void m_5797_(T listener) { handle(listener); }
    default boolean m_6588_() { return isSkippable(); }
}
