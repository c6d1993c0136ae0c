package dev.zenlalor.uprising.client;

import static dev.zenlalor.uprising.Play.writeRunFile;
import static dev.zenlalor.uprising.Play.startPastTheWarning;
import static dev.zenlalor.uprising.Play.drawnText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dev.zenlalor.uprising.content.RiftClientConfig;
import net.minecraft.network.chat.Component;
import standin.Game;

/** U6: the glitch events the server sends bring fake fault screens, a "not responding" window title and item names turned to noise. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GlitchClientTest {
    static final String TITLE = "[window title] Minecraft* 1.20.1 - Singleplayer";
    static final String NOT_RESPONDING = "[window title] Game 1.20.1 (Not Responding)";
    static final String BREATH = "[sound] play uprising:breath_close";
    static Game game;
    static final List<String> shown = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        // Of the glitch events only the client faults and the noise are on, and the paint keeps away.
        // With this seed they come as: title, saving, noise, connection lost, two titles, lost, noise, saving, title.
        Path run = Files.createTempDirectory("glitch");
        writeRunFile(run, "serverconfig/patch-glitch.toml", """
                chatListening = false
                twinInChat = false
                wordsOnSigns = false
                patchBlocks = false
                secondYou = false
                minimumSeconds = 120
                """);
        writeRunFile(run, "serverconfig/patch-paint.toml", "enabled = false\n");
        game = startPastTheWarning(7L, run, line -> {});
        game.give("uprising:survivor_guide", 1);
    }

    /** Plays on, tick by tick with the pressure kept at 2, until it is seen; what the game showed meanwhile is in shown. */
    static void until(BooleanSupplier seen) {
        shown.clear();
        for (int t = 0; t < 20 * 600 && !seen.getAsBoolean(); t++) {
            if (t % 20 == 0) game.act("/patch_probe pressure 2");
            game.tick();
            shown.addAll(game.take());
        }
        assertTrue(seen.getAsBoolean(), shown::toString);
    }

    static BooleanSupplier line(String start) { return () -> shown.stream().anyMatch(l -> l.startsWith(start)); }

    @Test
    @Order(1)
    void faultScreensTitleAndNoise() {
        until(line(NOT_RESPONDING));
        game.tick(898);
        assertFalse(game.take().contains(TITLE));
        game.tick(1);
        assertTrue(game.take().contains(TITLE), "the real title is back after 900 ticks");

        until(line("[screen] FaultScreen \"Saving world\""));
        assertTrue(line(BREATH).getAsBoolean(), "a breath behind the player");
        assertEquals(List.of("Saving world"), drawnText());
        game.tick(68);
        assertInstanceOf(GlitchClient.FaultScreen.class, game.client().screen);
        game.tick(1);
        assertNull(game.client().screen);

        // Only the name line of a tooltip turns to noise, and only for 600 ticks.
        List<Component> plain = game.tooltip();
        until(GlitchClient::noisy);
        List<Component> lines = game.tooltip();
        assertEquals("Survivor's Guide", lines.get(0).getString());
        assertTrue(game.take().contains("[tooltip] Survivor's Guide (obfuscated)"));
        assertEquals(plain.subList(1, plain.size()), lines.subList(1, lines.size()));
        game.tick(599);
        assertFalse(game.tooltip().get(0).getStyle().isObfuscated());

        until(line("[screen] FaultScreen \"Connection Lost\""));
        assertEquals(List.of("Connection Lost", "Timed out", "Back to Title Screen"), drawnText());
        game.take();
        game.click("Back to Title Screen");
        assertNull(game.client().screen);
        assertTrue(game.take().stream().anyMatch(l -> l.startsWith("[sound] play minecraft:")), "a knock when it lets go");
        assertTrue(game.player().isAlive() && game.client().level != null, "nothing was disconnected");
    }

    @Test
    @Order(2)
    void whatHoldsTheGlitchBack() {
        // Never over another screen: the next fault comes while the guide is open.
        game.use();
        until(line(BREATH));
        assertInstanceOf(GuideScreen.class, game.client().screen);
        game.key("escape");
        // With the client's meta screens off only the noise is left.
        RiftClientConfig.META_SCREENS.set(false);
        until(GlitchClient::noisy);
        until(line(BREATH));
        assertNull(game.client().screen);
        assertFalse(shown.stream().anyMatch(l -> l.startsWith("[screen] FaultScreen")));
        RiftClientConfig.META_SCREENS.set(true);
        // Leaving the world restores the window title.
        until(line(NOT_RESPONDING));
        game.take();
        game.logout();
        assertTrue(game.take().contains("[window title] Minecraft* 1.20.1"));
    }
}
