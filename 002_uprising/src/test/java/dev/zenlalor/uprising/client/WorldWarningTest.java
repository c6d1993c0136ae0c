/*
 * Checks the content warning across logins with one game from seed 1, shared by two ordered tests.
 * The first test checks that the warning opens on the first tick and ignores escape. It also
 * checks that the close starts only once, takes 40 ticks after the click with scrambled codes in
 * place of its text, and does not come back until the next login. The second test logs in again,
 * opens the survivor guide first, and checks that the warning appears only after the guide is
 * closed.
 */
package dev.zenlalor.uprising.client;

import static dev.zenlalor.uprising.Play.drawnText;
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

import standin.Game;

/** U3: after each login the content warning opens once, when nothing else is shown; only its buttons close it, after a glitch. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WorldWarningTest {
    static Game game;

    @BeforeAll
    static void start() { game = new Game(1L); }

    @Test
    @Order(1)
    void warningOpensOncePerLogin() {
        game.tick(1);
        assertInstanceOf(WorldWarningScreen.class, game.client().screen);
        assertEquals(List.of("Content warning", "Before You Play", "This world contains horror themes, sudden sounds, flashing"),
                drawnText().subList(0, 3));
        // Escape is swallowed: only the buttons leave.
        game.key("escape");
        assertInstanceOf(WorldWarningScreen.class, game.client().screen);
        game.take();
        game.click("I understand");
        // The second click must not restart the close: the log holds exactly one static_burst play
        // line.
        game.click("I understand");
        assertEquals(1, game.take().stream().filter(l -> l.startsWith("[sound] play uprising:static_burst")).count(), "the close starts once");
        game.tick(1);
        // While it closes every line is a scrambled code such as K07-3-042-QZB5.
        assertTrue(drawnText().subList(0, 2).stream().allMatch(t -> t.matches("[A-Z]\\d\\d-\\d-\\d{3}-[A-Z]{3}\\d")), drawnText()::toString);
        // One tick plus 38 leaves the screen still open; the next tick, the 40th since the click,
        // closes it.
        game.tick(38);
        assertInstanceOf(WorldWarningScreen.class, game.client().screen);
        game.tick(1);
        assertNull(game.client().screen);
        // Another 40 ticks with no screen shows the warning does not reopen within the same login.
        game.tick(40);
        assertNull(game.client().screen, "once per login");
        game.logout();
        game.login();
        game.tick(1);
        assertInstanceOf(WorldWarningScreen.class, game.client().screen);
    }

    @Test
    @Order(2)
    void warningWaitsForTheScreenInFront() {
        game.logout();
        game.login();
        // Using the guide puts its screen in front; the warning must wait until escape closes the
        // guide.
        game.give("uprising:survivor_guide", 1);
        game.use();
        game.tick(5);
        assertInstanceOf(GuideScreen.class, game.client().screen);
        game.key("escape");
        game.tick(1);
        assertInstanceOf(WorldWarningScreen.class, game.client().screen);
    }
}
