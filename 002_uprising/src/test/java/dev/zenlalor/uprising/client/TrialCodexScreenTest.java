package dev.zenlalor.uprising.client;

import static dev.zenlalor.uprising.Play.chat;
import static dev.zenlalor.uprising.Play.startPastTheWarning;
import static dev.zenlalor.uprising.Play.translated;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dev.zenlalor.uprising.client.thread.ThreadCodexScreen;
import dev.zenlalor.uprising.client.thread.ThreadResultScreen;
import dev.zenlalor.uprising.god.GodArena;
import standin.Game;

/** U9: the trial codex lists the server's catalogue and begins a trial; the fight's end comes back as the result screen. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TrialCodexScreenTest {
    static Game game;

    @BeforeAll
    static void start() {
        game = startPastTheWarning(1L);
    }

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
        assertTrue(screen().contains("  " + translated("thread.trial.locked")), screen()::toString);
        assertTrue(screen().contains("  [" + translated("thread.codex.start") + " (inactive)]"), screen()::toString);
        // The server refuses the trial too, with the same notice.
        game.take();
        game.act("/patch_god trial first_loom");
        assertTrue(game.take().contains(chat("thread.trial.locked")));
        game.click(translated("gui.back"));
        assertNull(game.client().screen);
    }

    @Test
    @Order(2)
    void beginATrialThenTheResultScreenShowsTheDefeat() {
        GodArena.state(game.player()).putBoolean("godDefeated", true);
        // At GUI scale 1 the screen is 854 wide: wide enough (480) for the details panel.
        game.client().getWindow().m_85378_(1);
        game.act("/patch_god trials");
        game.click(translated("thread.chapter.loom"));
        List<String> codex = screen();
        assertTrue(codex.contains("  [" + translated("thread.chapter.loom") + " (inactive)]"), codex::toString);
        assertTrue(codex.contains("  [\u203a " + translated("thread.trial.first_loom") + "]"), codex::toString);
        assertTrue(codex.contains("  " + translated("thread.codex.unplayed")), codex::toString);
        assertTrue(codex.contains("  " + translated("thread.codex.party")), codex::toString);
        game.client().getWindow().m_85378_(2);
        game.click(translated("thread.codex.start"));
        game.tick(40);
        assertNull(game.client().screen);
        assertEquals(GodArena.KEY, game.player().level().dimension());

        // While the fight runs the codex will not begin another.
        game.act("/patch_god trials");
        assertTrue(screen().contains("  [" + translated("thread.codex.start") + " (inactive)]"), screen()::toString);

        // Leaving loses the trial; the result waits 48 ticks and then for the open codex to close.
        game.act("/patch_god leave");
        game.tick(60);
        assertInstanceOf(ThreadCodexScreen.class, game.client().screen);
        game.click(translated("gui.back"));
        game.tick(1);
        assertInstanceOf(ThreadResultScreen.class, game.client().screen);
        List<String> result = screen();
        assertEquals(List.of(translated("thread.result.defeat"), translated("god.name"), "D"), result.subList(1, 4).stream().map(String::trim).toList());
        assertTrue(result.contains("  " + translated("thread.result.parries")) && result.contains("  0.0"), result::toString);
        game.click(translated("thread.result.continue"));
        game.tick(60);
        assertNull(game.client().screen, "the result is shown once");
    }
}
