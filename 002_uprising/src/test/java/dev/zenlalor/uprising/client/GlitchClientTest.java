package dev.zenlalor.uprising.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dev.zenlalor.uprising.content.HellContent;
import dev.zenlalor.uprising.content.RiftClientConfig;
import dev.zenlalor.uprising.network.GlitchPacket;
import dev.zenlalor.uprising.network.ModNetwork;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.network.PacketDistributor;
import standin.Game;

/** U6: the glitch packet brings fake fault screens, a "not responding" window title and item names turned to noise. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GlitchClientTest {
    static final String TITLE = "Minecraft* 1.20.1 - Singleplayer";
    static Game game;

    @BeforeAll
    static void start() {
        game = new Game(6L);
        game.tick(1);
        game.click("I understand");
        game.tick(40);
    }

    @Test
    @Order(1)
    void faultScreensTitleAndNoise() {
        glitch(0, 220);
        assertInstanceOf(GlitchClient.FaultScreen.class, game.client().screen);
        assertEquals(List.of("Connection Lost", "Timed out", "Back to Title Screen"), text());
        game.take();
        game.click("Back to Title Screen");
        assertNull(game.client().screen);
        assertTrue(game.take().stream().anyMatch(l -> l.startsWith("[sound] play minecraft:")), "a knock when it lets go");
        assertTrue(game.player().isAlive() && game.client().level != null, "nothing was disconnected");

        glitch(1, 70);
        assertEquals(List.of("Saving world"), text());
        game.tick(68);
        assertInstanceOf(GlitchClient.FaultScreen.class, game.client().screen);
        game.tick(1);
        assertNull(game.client().screen);

        glitch(2, 900);
        assertEquals("Game 1.20.1 (Not Responding)", game.client().getWindow().title());
        game.tick(898);
        assertTrue(game.client().getWindow().title().endsWith("(Not Responding)"));
        game.tick(1);
        assertEquals(TITLE, game.client().getWindow().title());

        // Only the name line of a tooltip turns to noise, and only for a while.
        ItemStack guide = new ItemStack(HellContent.GUIDE.get());
        List<Component> plain = guide.getTooltipLines(game.player(), TooltipFlag.NORMAL);
        glitch(3, 600);
        List<Component> lines = guide.getTooltipLines(game.player(), TooltipFlag.NORMAL);
        assertEquals("Survivor's Guide", lines.get(0).getString());
        assertTrue(lines.get(0).getStyle().isObfuscated());
        assertEquals(plain.subList(1, plain.size()), lines.subList(1, lines.size()));
        game.tick(599);
        assertFalse(guide.getTooltipLines(game.player(), TooltipFlag.NORMAL).get(0).getStyle().isObfuscated());
    }

    @Test
    @Order(2)
    void whatHoldsTheGlitchBack() {
        // Never over another screen, and a bad duration is clamped to zero.
        game.give("uprising:survivor_guide", 1);
        game.use();
        glitch(0, 220);
        assertInstanceOf(GuideScreen.class, game.client().screen);
        game.key("escape");
        glitch(3, -40);
        assertFalse(GlitchClient.noisy());
        // With the client's meta screens off only the noise is left.
        RiftClientConfig.META_SCREENS.set(false);
        glitch(0, 220);
        glitch(2, 900);
        glitch(3, 600);
        assertNull(game.client().screen);
        assertEquals(TITLE, game.client().getWindow().title());
        assertTrue(GlitchClient.noisy());
        RiftClientConfig.META_SCREENS.set(true);
        // Leaving the world restores the window title.
        glitch(2, 900);
        game.logout();
        assertEquals("Minecraft* 1.20.1", game.client().getWindow().title());
    }

    /** The server sends a glitch to the player; it is handled on the next tick. */
    private static void glitch(int kind, int ticks) {
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> game.player()), new GlitchPacket(kind, ticks, ""));
        game.tick(1);
    }

    private static List<String> text() {
        return GuiGraphics.lastFrame().stream().map(GuiGraphics.DrawnText::text).toList();
    }
}
