/*
 * Turns one player's Hell patch state into a list of chat components for diagnostic output, and
 * changes nothing. lines puts a gold header with the profile name first, then adds one translated
 * label/value row per check. It reads HellConfig and queries the encounter, tally, mind, Sewn,
 * backup, keepsake and quit-memory classes. Boolean rows are coloured by whether the value is the
 * wanted one, so a red row shows what currently stands in the way.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.encounter.EncounterDirector;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;

/** The Hell patch state of one player reduced to readable diagnostic lines. */
public final class HellDiagnose {
    private HellDiagnose() {
    }

    /**
     * The colour comes from value == good. For example, flag(false, false) is a green "no", used
     * for protected and busy, where false is the wanted state.
     */
    private static Component flag(boolean value, boolean good) {
        return Component.m_237115_(value ? "gui.yes" : "gui.no")
                .m_130940_(value == good ? ChatFormatting.GREEN : ChatFormatting.RED);
    }

    private static Component text(String value) {
        return Component.m_237113_(value).m_130940_(ChatFormatting.YELLOW);
    }

    /**
     * A negative time prints as "-", so -1 gives "-" and 30 gives "30 s".
     */
    private static Component seconds(long value) {
        return text(value < 0 ? "-" : value + " s");
    }

    /**
     * Each row fills the patch.hell.diag.line template with the label key patch.hell.diag.<id> and
     * the value, so a new row needs a matching translation key.
     */
    private static void line(List<Component> out, String id, Component value) {
        out.add(Component.m_237110_("patch.hell.diag.line", Component.m_237115_("patch.hell.diag." + id), value));
    }

    /** One label - one value, translated on the player's side. */
    public static List<Component> lines(ServerPlayer player) {
        List<Component> out = new ArrayList<>();
        out.add(Component.m_237110_("patch.hell.diag.head", player.m_36316_().getName())
            .m_130940_(ChatFormatting.GOLD));

        boolean survival = !player.m_7500_() && !player.m_5833_();
        line(out, "enabled", flag(HellConfig.on(HellConfig.ENABLED), true));
        line(out, "survival", flag(survival, true));
        line(out, "difficulty", flag(player.m_284548_().m_46791_() != Difficulty.PEACEFUL, true));
        line(out, "overworld", flag(player.m_9236_().m_46472_() == Level.f_46428_, true));
        line(out, "eligible", flag(VeilDirector.eligible(player), true));
        line(out, "protected", flag(HorrorDirector.protectedAt(player), false));
        // Shows 0 s once Pace.ready is true; otherwise it shows Pace.remaining.
        line(out, "pace", seconds(Pace.ready(player) ? 0 : Pace.remaining(player)));
        line(out, "encounter", flag(EncounterDirector.available(player), true));
        // True if any one of the six checks reports activity; a green "no" means none of them is
        // running.
        line(out, "busy", flag(EncounterDirector.active(player) || BlackVisitorDirector.hunted(player)
            || SleepParalysis.active(player) || FleshPit.active(player) || SewnDirector.active(player)
            || BackupDirector.inside(player), false));
        int tally = Tally.level(player);
        line(out, "tally", text(tally + " / 10"));
        // A negative days-to-decay prints "-"; otherwise the number is shown.
        line(out, "decay", text(Tally.daysToDecay(player) < 0 ? "-" : String.valueOf(Tally.daysToDecay(player))));

        // The mind value is rounded to a whole number before printing, so 42.6 shows as "43"
        // followed by the stage in brackets.
        line(out, "mind", text((int) Math.round(Mind.value(player)) + " (" + Mind.stage(player) + ")"));
        line(out, "lie", seconds(Mind.secondsToNextLie(player)));

        line(out, "sewn_dark", flag(SewnDirector.darkHere(player), true));
        line(out, "sewn_start", flag(SewnDirector.canStart(player), true));
        line(out, "sewn_next", seconds(SewnDirector.secondsToNext(player)));
        line(out, "sewn_met", text(String.valueOf(SewnDirector.met(player))));

        line(out, "backup_start", flag(BackupDirector.canStart(player), true));

        line(out, "keepsakes", text(String.valueOf(Keepsakes.kept(player))));
        line(out, "quit", text(QuitMemory.waiting(player)));
        return out;
    }
}
