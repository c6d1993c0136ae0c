// Stand-in for the host's PlayerAdvancements: a player's advancement progress; completion is announced in chat.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final Map<Advancement, AdvancementProgress> progress = new HashMap<>();
    private ServerPlayer player;

    public PlayerAdvancements(ServerPlayer player) { this.player = player; }

    public void setPlayer(ServerPlayer player) { this.player = player; }
    public void m_135979_(ServerPlayer player) { setPlayer(player); }

    public AdvancementProgress getOrStartProgress(Advancement a) {
        return progress.computeIfAbsent(a, k -> {
            AdvancementProgress p = new AdvancementProgress();
            p.update(k.getRequirements());
            return p;
        });
    }
    public AdvancementProgress m_135996_(Advancement a) { return getOrStartProgress(a); }

    /** Grants a criterion; on completion the rewards run and the game's chat line is shown. */
    public boolean award(Advancement a, String criterion) {
        AdvancementProgress p = getOrStartProgress(a);
        boolean wasDone = p.isDone();
        if (!p.grantProgress(criterion)) return false;
        if (!wasDone && p.isDone()) {
            if (a.getRewards() != null) a.getRewards().grant(player);
            DisplayInfo d = a.getDisplay();
            if (d != null && d.shouldAnnounceChat()) {
                // Only this player sees the line, always under the task key and whatever the
                // announceAdvancements rule says. Minecraft broadcasts it to every player, keyed
                // by the frame, when that rule is on.
                player.sendSystemMessage(Component.translatable("chat.type.advancement.task",
                        player.getDisplayName(), Component.literal("[").append(d.getTitle()).append("]")));
            }
        }
        return true;
    }
    public boolean m_135988_(Advancement a, String criterion) { return award(a, criterion); }

    public boolean revoke(Advancement a, String criterion) { return getOrStartProgress(a).revokeProgress(criterion); }
    public boolean m_135998_(Advancement a, String criterion) { return revoke(a, criterion); }
}
