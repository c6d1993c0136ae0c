package dev.zenlalor.uprising.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dev.zenlalor.uprising.client.thread.ThreadCodexScreen;
import dev.zenlalor.uprising.client.thread.ThreadResultScreen;
import dev.zenlalor.uprising.god.GodArena;
import dev.zenlalor.uprising.network.ThreadCodexPacket;
import net.minecraft.network.chat.Component;
import standin.Game;

/** U9: the trial codex lists the server's catalogue and begins a trial; the fight's end comes back as the result screen. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TrialCodexScreenTest {
    static Game game;

    @BeforeAll
    static void start() {
        game = new Game(1L);
        game.tick(1);
        game.click(tr("yanr.warning.continue"));
        game.tick(41);
    }

    static String tr(String key, Object... args) { return Component.translatable(key, args).getString(); }

    /** The open screen after one frame: its title, the text it drew and its buttons. */
    static List<String> screen() {
        game.frame();
        return game.client().describeScreen();
    }

    @Test
    @Order(1)
    void lockedCodexShowsTheNoticeAndCannotBegin() {
        game.act("/patch_god trials");
        assertInstanceOf(ThreadCodexScreen.class, game.client().screen);
        assertTrue(screen().contains("  " + tr("thread.trial.locked")), screen()::toString);
        assertTrue(screen().contains("  [" + tr("thread.codex.start") + " (inactive)]"), screen()::toString);
        // The server refuses the trial too, with the same notice.
        game.take();
        game.act("/patch_god trial first_loom");
        assertTrue(game.take().contains("[chat] " + tr("thread.trial.locked")));
        game.click(tr("gui.back"));
        assertNull(game.client().screen);
    }

    @Test
    @Order(2)
    void beginATrialThenTheResultScreenShowsTheDefeat() {
        GodArena.state(game.player()).putBoolean("godDefeated", true);
        // At GUI scale 1 the screen is 854 wide: wide enough (480) for the details panel.
        game.client().getWindow().m_85378_(1);
        game.act("/patch_god trials");
        game.click(tr("thread.chapter.loom"));
        List<String> codex = screen();
        assertTrue(codex.contains("  [" + tr("thread.chapter.loom") + " (inactive)]"), codex::toString);
        assertTrue(codex.contains("  [\u203a " + tr("thread.trial.first_loom") + "]"), codex::toString);
        assertTrue(codex.contains("  " + tr("thread.codex.unplayed")), codex::toString);
        assertTrue(codex.contains("  " + tr("thread.codex.party")), codex::toString);
        game.client().getWindow().m_85378_(2);
        game.click(tr("thread.codex.start"));
        game.tick(40);
        assertNull(game.client().screen);
        assertEquals(GodArena.KEY, game.player().level().dimension());

        // While the fight runs the codex will not begin another.
        game.act("/patch_god trials");
        assertTrue(screen().contains("  [" + tr("thread.codex.start") + " (inactive)]"), screen()::toString);

        // Leaving loses the trial; the result waits 48 ticks and then for the open codex to close.
        game.act("/patch_god leave");
        game.tick(60);
        assertInstanceOf(ThreadCodexScreen.class, game.client().screen);
        game.click(tr("gui.back"));
        game.tick(1);
        assertInstanceOf(ThreadResultScreen.class, game.client().screen);
        List<String> result = screen();
        assertEquals(List.of(tr("thread.result.defeat"), tr("god.name"), "D"), result.subList(1, 4).stream().map(String::trim).toList());
        assertTrue(result.contains("  " + tr("thread.result.parries")) && result.contains("  0.0"), result::toString);
        game.click(tr("thread.result.continue"));
        game.tick(60);
        assertNull(game.client().screen, "the result is shown once");
    }

    @Test
    @Order(3)
    void catalogueEntriesAreCheckedAndBounded() {
        var entry = new ThreadCodexPacket.Entry("first_loom", "loom", 1, "movement", 120, 0, 0, "S");
        assertThrows(IllegalArgumentException.class, () -> new ThreadCodexPacket.Entry("first_loom", "loom", 1, "movement", 120, 0, 0, "E"));
        assertThrows(IllegalArgumentException.class, () -> new ThreadCodexPacket.Entry("first_loom", "loom", 4, "movement", 120, 0, 0, ""));
        assertThrows(IllegalArgumentException.class, () -> new ThreadCodexPacket.Entry("first_loom", "loom", 1, "movement", 30, 0, 0, ""));
        assertThrows(IllegalArgumentException.class, () -> new ThreadCodexPacket(true, true, Collections.nCopies(97, entry)));
        assertEquals(96, new ThreadCodexPacket(true, true, Collections.nCopies(96, entry)).entries().size());
    }
}
