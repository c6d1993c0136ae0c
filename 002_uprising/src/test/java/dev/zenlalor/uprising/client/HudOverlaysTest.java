package dev.zenlalor.uprising.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dev.zenlalor.uprising.system.UprisingSavedData;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraftforge.network.LocalNetwork;
import standin.Game;

/** U12: the packets of chases, tapes, paralysis, the mind and dreams reach the client and its overlays draw in the frame. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HudOverlaysTest {
    static Game game;
    static final List<String> delivered = new ArrayList<>();

    @BeforeAll
    static void start() {
        game = new Game(1L);
        LocalNetwork.trace = delivered::add;
        game.tick(1);
        game.click(tr("yanr.warning.continue"));
        game.tick(41);
    }

    static String tr(String key, Object... args) { return Component.translatable(key, args).getString(); }

    /** The text drawn in one fresh frame. */
    static List<String> hud() {
        game.frame();
        return GuiGraphics.lastFrame().stream().map(GuiGraphics.DrawnText::text).toList();
    }

    /** Ticks until a shown line contains the text; fails after the limit. */
    static void tickUntil(String text, int limit) {
        for (int i = 0; i < limit; i++) {
            game.tick();
            if (game.take().stream().anyMatch(l -> l.contains(text))) return;
        }
        throw new AssertionError("never saw " + text);
    }

    @Test
    @Order(1)
    void theChaseClosesTheFogThenShowsItsTimer() {
        game.act("/patch_black_visitor chase");
        delivered.clear();
        int i = 0;
        while (!delivered.contains("to client: ChaseFxPacket") && i++ < 2000) game.tick();
        // Preparing: the fog closes in from 24 blocks to 3 over 35 ticks.
        game.tick(36);
        game.frame();
        assertEquals(3f, game.lastFog().getFarPlaneDistance(), 0.01f);
        tickUntil("[sound] uprising:arg_chase", 200);
        List<String> hud = hud();
        assertTrue(hud.contains(tr("patch.black_visitor.run")) && hud.contains("00:30"), hud::toString);
        assertTrue(delivered.contains("to client: HorrorPacket"), "the arrival flashes the horror overlay");
        assertTrue(game.lastFog().getFarPlaneDistance() < 4f, "the chase eases the fog out from 3 blocks");
        game.act("/patch_black_visitor stop");
        game.tick(2);
        assertFalse(hud().contains(tr("patch.black_visitor.run")));
        assertEquals(192f, game.lastFog().getFarPlaneDistance(), 0.01f);
    }

    @Test
    @Order(2)
    void shutEyesFacingAwayEscapeTheParalysis() {
        game.place(new BlockPos(2, 64, 0), "red_bed");
        game.act("/patch_hell paralysis");
        game.tick(125);
        assertTrue(hud().contains(tr("patch.paralysis.hint")), "the hint after 120 ticks");
        // Holding Use shuts the eyes; the client tells the server once, when the state changes.
        delivered.clear();
        game.key("use");
        game.tick(2);
        assertEquals(List.of("to server: EyesPacket"), delivered.stream().filter(d -> d.contains("Eyes")).toList());
        // Facing the figure the eyes do not free the player: turn away and keep them shut.
        game.take();
        game.player().setYRot(game.player().getYRot() + 90);
        for (int i = 0; i < 200 && game.player().isSleeping(); i++) {
            game.key("use");
            game.tick();
        }
        assertTrue(game.take().contains("[action bar] " + tr("patch.paralysis.done")));
        // The first escape brings the distorted advancement toast.
        String toast = String.join("|", hud()).replaceAll("\u00a7.|[\u0300-\u036f]", "");
        assertTrue(toast.contains(tr("patch.adv.paralysis.title") + "|" + tr("patch.adv.paralysis.description")), toast);
        game.tick(220);
        assertTrue(hud().isEmpty(), "the toast lasts 220 ticks");
    }

    @Test
    @Order(3)
    void theDebugLieShowsAnotherPlace() {
        game.tp(10.5, 64, 10.5, null);
        game.client().f_91066_.f_92063_ = true;
        assertTrue(hud().contains("XYZ: 10.500 / 64.00000 / 10.500"));
        game.act("/patch_hell trip debug");
        game.tick(1);
        assertTrue(hud().contains("XYZ: 0.500 / 64.00000 / 0.500"), "no home: the world origin is shown");
        game.tick(900);
        assertTrue(hud().contains("XYZ: 10.500 / 64.00000 / 10.500"), "for 900 ticks");
        game.client().f_91066_.f_92063_ = false;
    }

    @Test
    @Order(4)
    void theLiminalDreamDrawsItsOwnFog() {
        game.act("/patch_dream liminal");
        for (int i = 0; i < 400 && !game.client().f_91073_.dimension().location().getPath().equals("dream_liminal"); i++) game.tick();
        game.frame();
        assertEquals(34f, game.lastFog().getFarPlaneDistance(), 0.01f);
        assertEquals(0.055f, game.lastFogColor().getRed(), 0.0001f);
        game.act("/patch_dream wake");
        game.tick(100);
        game.frame();
        assertEquals(192f, game.lastFog().getFarPlaneDistance(), 0.01f);
    }

    @Test
    @Order(5)
    void aTapePlaysItsFramesThenEnds() {
        // A player past the first 110 seconds whose next tape is due.
        var data = UprisingSavedData.get(game.server()).get(game.player().getUUID());
        data.seconds = 120;
        data.scenes.putLong("tape_next", 121);
        data.nextEvent = 100_000;
        tickUntil("[sound] play uprising:tape_hum_", 60);
        int id = data.scenes.getInt("tape_last");
        game.tick(1);
        List<String> hud = hud();
        assertTrue(hud.contains(tr("patch.tape.rec")), hud::toString);
        assertTrue(hud.contains(tr("patch.tape.timecode", String.format("%02d", id + 1), "00:00")), hud::toString);
        assertTrue(hud.contains(tr("uprising.tape." + id + ".0")), hud::toString);
        game.tick(240);
        assertTrue(hud().contains(tr("uprising.tape." + id + ".2")), "the last of three frames");
        game.tick(120);
        assertFalse(hud().contains(tr("patch.tape.rec")), "360 ticks in all");
    }
}
