/*
 * Reacts to a player using the tape on the server by resolving the stack's stored record number to
 * one of twelve tapes, updating that player's saved read mask, and sending the player a packet
 * that names the scene to show. The per-player mask in UprisingSavedData holds one bit per tape.
 * Once all twelve bits are set, the next use plays the hidden record instead, awards the "archive"
 * advancement and sets a flag so the hidden record appears only once.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.network.ArchiveRecordPacket;
import dev.zenlalor.uprising.network.ModNetwork;
import dev.zenlalor.uprising.system.UprisingSavedData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PacketDistributor;

/** Archive tape that shows one recorded entry per use; reading all of them reveals a hidden record. */
public final class ArchiveTapeItem extends Item {
    public static final int RECORD_COUNT = 12;
    public static final int HIDDEN_RECORD = RECORD_COUNT;
    /**
     * Twelve low bits set (4095), the mask value at which every tape has been read.
     */
    private static final int ALL_READ = (1 << RECORD_COUNT) - 1;

    public ArchiveTapeItem(Properties properties) { super(properties); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            // floorMod wraps any stored value into 0..11, so 14 becomes 2 and -1 becomes 11.
            int tapeIndex = Math.floorMod(stack.m_41784_().m_128451_("Record"), RECORD_COUNT);
            UprisingSavedData.PlayerData data = UprisingSavedData.get(serverPlayer.f_8924_)
                    .get(serverPlayer.m_20148_());
            // Uses the mask from before this use, so the use that sets the twelfth bit still shows
            // its own tape; only the following use reaches the hidden record.
            boolean complete = !data.archiveRecovered && data.tapesRead == ALL_READ;
            int scene = tapeIndex;
            if (complete) {
                data.archiveRecovered = true;
                scene = HIDDEN_RECORD;
                PatchAdvancements.award(serverPlayer, "archive");
                serverPlayer.m_5661_(Component.m_237115_("patch.archive.recovered"), true);
            } else if ((data.tapesRead & (1 << tapeIndex)) == 0) {
                data.tapesRead |= 1 << tapeIndex;
                serverPlayer.m_5661_(Component.m_237110_("patch.archive.progress",
                        Integer.bitCount(data.tapesRead), RECORD_COUNT), true);
            }
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer),
                    new ArchiveRecordPacket(scene));
            VeilDirector.read(serverPlayer, tapeIndex);
            HorrorDirector.sound(serverPlayer, "tape", 0.25F, 0.85F);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        return Component.m_237115_("item.uprising.archive_tape");
    }
}
