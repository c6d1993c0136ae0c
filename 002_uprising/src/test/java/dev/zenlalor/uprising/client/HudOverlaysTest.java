/*
 * Drives one shared game, started with seed 1, through a chase, a sleep paralysis, a debug trip, a
 * liminal dream and a tape, in the fixed order the Order annotations give. Each event is checked
 * on the client by its fog distance, the HUD text of a fresh frame, the full-screen fills of the
 * vignette layer, or the packet names traced on the local network. Most tests stop or wake out of
 * their event at the end, so the next one starts from the plain 192-block fog.
 */
package dev.zenlalor.uprising.client;

import static dev.zenlalor.uprising.Play.drawnText;
import static dev.zenlalor.uprising.Play.startPastTheWarning;
import static dev.zenlalor.uprising.Play.translated;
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

import com.mojang.blaze3d.platform.Window;

import dev.zenlalor.uprising.system.UprisingSavedData;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.network.LocalNetwork;
import standin.Game;

/** U12: the packets of chases, tapes, paralysis, the mind and dreams reach the client and its overlays draw in the frame. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HudOverlaysTest {
    static Game game;
    /**
     * Filled by LocalNetwork.trace with lines such as "to client: ChaseFxPacket"; nothing empties
     * it but the tests, so a test clears it before waiting on a packet name.
     */
    static final List<String> delivered = new ArrayList<>();

    @BeforeAll
    static void start() {
        game = startPastTheWarning(1L);
        // Set only after the start, so packets sent while the world loads are not recorded.
        LocalNetwork.trace = delivered::add;
    }

    /** The text drawn in one fresh frame. */
    static List<String> hud() {
        // The frame is run first so the drawn text belongs to the game's present state, not to an
        // older frame.
        game.frame();
        return drawnText();
    }

    /** The opaque fills over the whole screen in one pass of the HUD's vignette layer and its end, on a canvas that keeps them. */
    static List<Integer> covers() {
        List<Integer> fills = new ArrayList<>();
        // Nothing is painted: the override only records the color of a fill whose rectangle starts
        // at or before the origin, reaches both bounds the canvas reports, and has an alpha byte
        // of at least 0xF0; for 0xFF0B0303, color >>> 24 is 0xFF = 255, which passes.
        GuiGraphics g = new GuiGraphics(game.client()) {
            @Override public void m_280509_(int x1, int y1, int x2, int y2, int color) {
                if (x1 <= 0 && y1 <= 0 && x2 >= m_280182_() && y2 >= m_280206_() && color >>> 24 >= 0xF0) fills.add(color);
            }
        };
        Window w = game.client().m_91268_();
        // Only the handlers of these two events run, so fills from other HUD layers are not
        // counted.
        MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(w, g, 1f, VanillaGuiOverlay.VIGNETTE.type()));
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(w, g, 1f));
        return fills;
    }

    /** Ticks until a shown line contains the text; fails after the limit. */
    static void tickUntil(String text, int limit) {
        // take() gives the lines shown since the last take, so each check sees only new lines;
        // after limit ticks without a match the AssertionError ends the test.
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
        // 36 ticks cover the 35 of the closing plus one, so this frame's far plane is at 3 blocks.
        game.frame();
        assertEquals(3f, game.lastFog().getFarPlaneDistance(), 0.01f);
        tickUntil("[sound] uprising:arg_chase", 200);
        List<String> hud = hud();
        // The timer reads 00:30 right after the chase sound.
        assertTrue(hud.contains(translated("patch.black_visitor.run")) && hud.contains("00:30"), hud::toString);
        assertTrue(delivered.contains("to client: HorrorPacket"), "the arrival flashes the horror overlay");
        assertTrue(game.lastFog().getFarPlaneDistance() < 4f, "the chase eases the fog out from 3 blocks");
        game.act("/patch_black_visitor stop");
        game.tick(2);
        assertFalse(hud().contains(translated("patch.black_visitor.run")));
        // 192 blocks is the unchanged fog every later test expects.
        assertEquals(192f, game.lastFog().getFarPlaneDistance(), 0.01f);
    }

    @Test
    @Order(2)
    void shutEyesDrawOneLidOverTheParalysis() {
        game.place(new BlockPos(2, 64, 0), "red_bed");
        game.act("/patch_hell paralysis");
        // The eyes open over the first 40 ticks; holding Use shuts them again.
        game.tick(45);
        // The 45 ticks let the eyes open fully; ten presses of use, one per tick, shut them again.
        for (int i = 0; i < 10; i++) {
            game.key("use");
            game.tick();
        }
        // Exactly one color means the lids are drawn once in the two events, not once per event.
        assertEquals(List.of(0xFF0B0303), covers(), "one opaque cover: the lids");
        // Waking and two ticks let the next test start out of the bed.
        game.wake();
        game.tick(2);
    }

    @Test
    @Order(3)
    void theDebugLieShowsAnotherPlace() {
        game.tp(10.5, 64, 10.5, null);
        // The flag is set before the first check and cleared at the end, so later tests' HUD text
        // is not affected.
        game.client().f_91066_.f_92063_ = true;
        assertTrue(hud().contains("XYZ: 10.500 / 64.00000 / 10.500"));
        game.act("/patch_hell trip debug");
        game.tick(1);
        // The player has no home, so the trip shows 0.5 / 64 / 0.5 instead of the real 10.5 / 64 /
        // 10.5.
        assertTrue(hud().contains("XYZ: 0.500 / 64.00000 / 0.500"), "no home: the world origin is shown");
        game.tick(900);
        // One tick plus 900 more: the real position is back after the trip's length.
        assertTrue(hud().contains("XYZ: 10.500 / 64.00000 / 10.500"), "for 900 ticks");
        game.client().f_91066_.f_92063_ = false;
    }

    @Test
    @Order(4)
    void theLiminalDreamDrawsItsOwnFog() {
        game.act("/patch_dream liminal");
        // Waits at most 400 ticks for the client's level to become dream_liminal.
        for (int i = 0; i < 400 && !game.client().f_91073_.dimension().location().getPath().equals("dream_liminal"); i++) game.tick();
        game.frame();
        assertEquals(34f, game.lastFog().getFarPlaneDistance(), 0.01f);
        assertEquals(0.055f, game.lastFogColor().getRed(), 0.0001f);
        game.act("/patch_dream wake");
        // 100 ticks after waking the fog is back at 192 blocks.
        game.tick(100);
        game.frame();
        assertEquals(192f, game.lastFog().getFarPlaneDistance(), 0.01f);
    }

    @Test
    @Order(5)
    void aTapePlaysItsFramesThenEnds() {
        // A player past the first 110 seconds whose next tape is due.
        var data = UprisingSavedData.get(game.server()).get(game.player().getUUID());
        // tape_next at 121 is one second past seconds, so the tape falls due within the 60-tick
        // wait below.
        data.seconds = 120;
        data.scenes.putLong("tape_next", 121);
        data.nextEvent = 100_000;
        tickUntil("[sound] play uprising:tape_hum_", 60);
        // tape_last holds the id of the tape that started; its timecode shows id + 1 padded to two
        // digits, so id 4 reads "05".
        int id = data.scenes.getInt("tape_last");
        game.tick(1);
        List<String> hud = hud();
        assertTrue(hud.contains(translated("patch.tape.rec")), hud::toString);
        assertTrue(hud.contains(translated("patch.tape.timecode", String.format("%02d", id + 1), "00:00")), hud::toString);
        assertTrue(hud.contains(translated("uprising.tape." + id + ".0")), hud::toString);
        // 1 + 240 ticks in, the third frame (suffix .2) is shown; 120 more make 361, past the
        // tape's 360 ticks.
        game.tick(240);
        assertTrue(hud().contains(translated("uprising.tape." + id + ".2")), "the last of three frames");
        game.tick(120);
        assertFalse(hud().contains(translated("patch.tape.rec")), "360 ticks in all");
    }
}
