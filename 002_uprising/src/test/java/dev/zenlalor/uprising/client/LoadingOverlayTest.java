package dev.zenlalor.uprising.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.server.packs.resources.ReloadInstance;
import standin.Game;

/** U2: a resource reload's loading overlay is wrapped in the branded one, which shows the reload's real progress and ends with it. */
class LoadingOverlayTest {
    static float progress;

    @Test
    void reloadShowsTheBrandedOverlay() throws Exception {
        Game game = new Game(1L);

        // A reload (F3+T) puts up vanilla's overlay; on the next frame it is wrapped.
        CompletableFuture<Object> done = new CompletableFuture<>();
        LoadingOverlay vanilla = new LoadingOverlay(game.client(), reload(done), e -> {}, true);
        game.client().setOverlay(vanilla);
        progress = 0.5f;
        game.frame();
        YanrLoadingOverlay branded = assertInstanceOf(YanrLoadingOverlay.class, game.client().getOverlay());
        assertTrue(branded.m_7859_(), "it pauses as vanilla's does");
        game.frame();
        assertEquals(List.of("50%", "Loading", "50%", "Keep the lights on."), text());
        game.frame();
        assertSame(branded, game.client().getOverlay(), "wrapped once");

        // When the reload ends vanilla's overlay removes itself and the branding is not drawn.
        progress = 1f;
        done.complete(null);
        game.frame();
        assertNull(game.client().getOverlay());
        assertEquals(List.of("100%"), text());
    }

    private static ReloadInstance reload(CompletableFuture<?> done) {
        return new ReloadInstance() {
            @Override public CompletableFuture<?> done() { return done; }
            @Override public float getActualProgress() { return progress; }
        };
    }

    private static List<String> text() {
        return GuiGraphics.lastFrame().stream().map(GuiGraphics.DrawnText::text).toList();
    }
}
