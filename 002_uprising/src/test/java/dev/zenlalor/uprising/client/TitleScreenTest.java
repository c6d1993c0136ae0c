package dev.zenlalor.uprising.client;

import static dev.zenlalor.uprising.Play.drawnText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import standin.Game;

/** U1: after logout the ink title screen replaces vanilla's, its buttons do vanilla's work, and a quiet ambience replaces the menu music. */
class TitleScreenTest {
    static Game game;

    @BeforeAll
    static void start() {
        game = new Game(1L);
    }

    @Test
    void logoutShowsTheInkTitleScreenWithItsAmbience() {
        int stops = game.client().getMusicManager().stops();
        game.logout();
        assertInstanceOf(YanrTitleScreen.class, game.client().screen);
        game.tick(1);
        // Vanilla's buttons come back as numbered ink rows, short labels and utility marks.
        List<String> drawn = drawnText();
        assertEquals(List.of("01", "Singleplayer", "02", "Multiplayer", "03", "Minecraft Realms", "04", "Mods", "Options", "Quit", "Aa", "+"),
                drawn.subList(0, 12));
        assertTrue(drawn.get(drawn.size() - 1).endsWith(" · 1.20.1"), drawn::toString);
        game.take();
        assertEquals("clicked \"Options...\"", game.client().clickButton("Options..."));
        assertTrue(game.take().contains("[menu] options"));

        // The menu music is stopped and the ambience fades in to its gain of 0.35 in about 40 ticks.
        assertTrue(game.client().getMusicManager().stops() > stops);
        SoundInstance loop = ambience();
        assertNotNull(loop);
        assertEquals(SoundSource.MUSIC, loop.m_8070_());
        assertTrue(loop.m_7775_());
        game.tick(45);
        assertEquals(0.35f, loop.m_7769_(), 1e-4);

        // In the world, once the warning is read, the loop fades out and ends by itself.
        game.login();
        game.tick(1);
        game.client().clickButton("I understand");
        game.tick(85);
        assertNull(ambience());
        assertTrue(game.take().contains("[sound] end uprising:menu_tension"));
        // Quitting shows it again.
        game.quit();
        assertInstanceOf(YanrTitleScreen.class, game.client().screen);
    }

    private static SoundInstance ambience() {
        return game.client().getSoundManager().playing().stream()
                .filter(s -> s.m_7904_().equals(new ResourceLocation("uprising", "menu_tension"))).findFirst().orElse(null);
    }
}
