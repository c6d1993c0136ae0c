package dev.zenlalor.uprising.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Game;

/** U2: the loading overlay of the start's resource load is wrapped in the branded one, which shows the load's real progress and ends with it. */
class LoadingOverlayTest {
    @Test
    void theStartLoadShowsTheBrandedOverlay() {
        Game game = new Game(1L);
        List<String> drawn = game.take().stream().filter(l -> l.startsWith("[overlay]")).toList();
        // Wrapped once, on its first frame; the branding is drawn over vanilla's progress while the load runs.
        // When the load ends vanilla's overlay removes itself and the branding is not drawn.
        assertEquals(List.of("[overlay] LoadingOverlay", "[overlay] YanrLoadingOverlay",
                "[overlay]   0%", "[overlay]   Loading", "[overlay]   0%", "[overlay]   Keep the lights on.",
                "[overlay]   100%", "[overlay]   Loading", "[overlay]   100%", "[overlay]   Keep the lights on.",
                "[overlay] closed", "[overlay]   100%"), drawn);
        assertNull(game.client().getOverlay());
    }
}
