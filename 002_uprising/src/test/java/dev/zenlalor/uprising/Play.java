package dev.zenlalor.uprising;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import dev.zenlalor.uprising.content.DreamDirector;
import dev.zenlalor.uprising.content.FalseOres;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.LocalNetwork;
import standin.Game;

/** The steps many tests take in the running game, as a player would. */
public final class Play {
    private Play() {}

    /** Writes a file (such as a config) under a run folder, making its folders. */
    public static void writeRunFile(Path run, String file, String text) throws IOException {
        Files.createDirectories(run.resolve(file).getParent());
        Files.writeString(run.resolve(file), text);
    }

    /** Starts the game and reads the content warning away; it has closed when this returns. */
    public static Game startPastTheWarning(long seed) { return startPastTheWarning(seed, null, line -> {}); }

    public static Game startPastTheWarning(long seed, Path runDir, Consumer<String> echo) {
        Game game = new Game(seed, runDir, echo);
        game.tick(1);
        game.click(translated("yanr.warning.continue"));
        game.tick(40);
        return game;
    }

    public static ServerPlayer player() { return Game.current().player(); }

    /** A command line as the player types it; returns its result (0 when refused) once its packets are delivered. */
    public static int runCommand(String line) {
        int result = Game.current().server().getCommands().performPrefixedCommand(player().createCommandSourceStack(), line);
        LocalNetwork.runAll();
        return result;
    }

    public static String translated(String key, Object... args) { return Component.translatable(key, args).getString(); }

    public static String chat(String key, Object... args) { return "[chat] " + translated(key, args); }

    public static String actionBar(String key, Object... args) { return "[action bar] " + translated(key, args); }

    /** The text drawn in the last frame, in drawing order. */
    public static List<String> drawnText() { return GuiGraphics.lastFrame().stream().map(GuiGraphics.DrawnText::text).toList(); }

    /**
     * Sleeps in the bed night after night, each from its nightfall, until the condition holds within the
     * night's first ticks; returns the tick it held on, or -1. A night that turned into another dream is
     * left by quitting the game and coming back past the warning.
     */
    public static int sleepNightAfterNight(BlockPos bed, int nights, int ticksEachNight, BooleanSupplier until) {
        Game game = Game.current();
        for (int night = 0; night < nights; night++) {
            var overworld = game.server().overworld();
            long time = overworld.getDayTime();
            overworld.setDayTime(time - time % 24000 + (time % 24000 < 13000 ? 13000 : 37000));
            assertTrue(game.sleep(bed));
            for (int t = 0; t < ticksEachNight && !DreamDirector.inDream(game.level()); t++) {
                game.tick();
                if (until.getAsBoolean()) return t;
            }
            if (DreamDirector.inDream(game.level())) {
                game.logout();
                game.login();
                game.tick(1);
                game.click(translated("yanr.warning.continue"));
            }
            game.wake();
            game.tick(40);
        }
        return -1;
    }

    /** Digs a tunnel east at y 59-60 under the grass, walking along it, until false ores are planted; returns the x it stopped at. */
    public static int tunnelEastUntilFalseOres(int fromX, int toX) {
        Game game = Game.current();
        int x = fromX;
        for (; x < toX && FalseOres.get(game.server()).total() == 0; x++) {
            game.breakBlock(new BlockPos(x, 59, 0));
            game.breakBlock(new BlockPos(x, 60, 0));
            game.tp(x + 0.5, 59, 0.5, null);
        }
        return x;
    }
}
