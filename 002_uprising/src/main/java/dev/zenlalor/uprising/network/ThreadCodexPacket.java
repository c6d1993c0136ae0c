/*
 * Sends the trial catalogue from server to client as two flags and up to 96 entries. Each entry is
 * checked by the Entry constructor both when the server builds it and when decode rebuilds it, so
 * invalid data throws IllegalArgumentException on either side. The client passes the result to
 * ThreadClient.codex.
 */
package dev.zenlalor.uprising.network;

import dev.zenlalor.uprising.client.thread.ThreadClient;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Bounded, server-authored trial catalogue. */
public record ThreadCodexPacket(boolean unlocked, boolean enabled, List<Entry> entries) {
    /**
     * The constructor enforces these rules: id is 3 to 64 characters, a lowercase letter followed
     * by letters, digits or underscores; chapter and lesson are 1 to 32 lowercase letters or
     * underscores; difficulty is 0 to 3 and targetSeconds is 60 to 1800; bestTicks and wins are
     * non-negative; grade is empty or one of S, A, B, C or D. These lengths match the numbers 64,
     * 32 and 1 passed with each string in encode and decode.
     */
    public record Entry(String id, String chapter, int difficulty, String lesson, int targetSeconds,
                        int bestTicks, int wins, String grade) {
        public Entry {
            if (!id.matches("[a-z][a-z0-9_]{2,63}") || !chapter.matches("[a-z_]{1,32}") || !lesson.matches("[a-z_]{1,32}") || difficulty < 0 || difficulty > 3 || targetSeconds < 60 || targetSeconds > 1800 || bestTicks < 0 || wins < 0 || !grade.matches("[SABCD]?"))
                throw new IllegalArgumentException("Invalid trial catalogue entry");
        }
    }

    public ThreadCodexPacket {
        // List.copyOf returns an unmodifiable list and rejects null elements, and then the size
        // bound of 96 is applied.
        entries = List.copyOf(entries); if (entries.size() > 96) throw new IllegalArgumentException("Trial catalogue exceeds its bound");
    }

    public static void encode(ThreadCodexPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.unlocked); buffer.writeBoolean(packet.enabled); buffer.m_130130_(packet.entries.size());
        for (Entry entry : packet.entries) {
            buffer.m_130072_(entry.id, 64); buffer.m_130072_(entry.chapter, 32); buffer.writeByte(entry.difficulty); buffer.m_130072_(entry.lesson, 32);
            buffer.m_130130_(entry.targetSeconds); buffer.m_130130_(entry.bestTicks); buffer.m_130130_(entry.wins); buffer.m_130072_(entry.grade, 1);
        }
    }

    public static ThreadCodexPacket decode(FriendlyByteBuf buffer) {
        boolean unlocked = buffer.readBoolean(); boolean enabled = buffer.readBoolean(); int size = buffer.m_130242_();
        // The count is checked before the list is allocated, so a claimed size of 97 fails before
        // any entry is read.
        if (size < 0 || size > 96) throw new IllegalArgumentException("Oversized trial catalogue");
        List<Entry> entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) entries.add(new Entry(buffer.m_130136_(64), buffer.m_130136_(32), buffer.readUnsignedByte(), buffer.m_130136_(32), buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(), buffer.m_130136_(1)));
        return new ThreadCodexPacket(unlocked, enabled, entries);
    }

    public static void handle(ThreadCodexPacket packet, Supplier<NetworkEvent.Context> supplier) {
        var context = supplier.get(); context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ThreadClient.codex(packet)));
        context.setPacketHandled(true);
    }
}
