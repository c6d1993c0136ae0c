/*
 * Checks that values written into config files in the run folder change the mod's behaviour. start
 * writes eight files (seven server files and one client file) before the game starts past the
 * warning, and hooks LocalNetwork.trace to record every packet delivery. Test 1 checks one effect
 * from each server file through commands, counts and spawned entities. Test 2 pushes the glitch
 * director until it sends a fake-fault packet, then checks that the client shows nothing. Both
 * tests share one game with seed 26, in @Order sequence.
 */
package dev.zenlalor.uprising.world;

import static dev.zenlalor.uprising.Play.writeRunFile;
import static dev.zenlalor.uprising.Play.chat;
import static dev.zenlalor.uprising.Play.player;
import static dev.zenlalor.uprising.Play.runCommand;
import static dev.zenlalor.uprising.Play.startPastTheWarning;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dev.zenlalor.uprising.content.BehaviorMemory;
import dev.zenlalor.uprising.content.HabitConfig;
import dev.zenlalor.uprising.content.HellContent;
import dev.zenlalor.uprising.content.InkSheepEntity;
import dev.zenlalor.uprising.content.PaintBrokenEntity;
import dev.zenlalor.uprising.system.UprisingSavedData;
import net.minecraft.network.chat.Component;
import net.minecraftforge.network.LocalNetwork;
import standin.Game;

/** Values written into the run folder's config files change what the mod does. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConfigFilesTest {
    static Game game;
    static final List<String> delivered = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        Path run = Files.createTempDirectory("configs");
        // 500 is outside the allowed range for memory places; test 1 expects the default of 64 in
        // its place.
        writeRunFile(run, "serverconfig/patch-memory.toml", "habitEchoes = false\nmemoryPlaces = 500\n");
        // A cap of 7 presences shows in the status reply, and at most 16 group cues are delivered
        // each second.
        writeRunFile(run, "serverconfig/patch-multiplayer.toml", "activePresences = 7\ngroupCueDeliveriesPerSecond = 16\n");
        writeRunFile(run, "serverconfig/patch-paint.toml", "sheepTrap = false\n");
        // Turns off every glitch listed here and sets a minimum of 120 seconds.
        writeRunFile(run, "serverconfig/patch-glitch.toml", """
                twinInChat = false
                inventoryNoise = false
                patchBlocks = false
                secondYou = false
                seam = false
                minimumSeconds = 120
                """);
        writeRunFile(run, "serverconfig/patch-threadholder.toml", "replayTrials = false\n");
        writeRunFile(run, "serverconfig/patch-encounters.toml", "sightingsBeforeVisit = 9\n");
        writeRunFile(run, "serverconfig/patch-hell.toml", "[guide]\ngiveOnJoin = false\n");
        writeRunFile(run, "config/patch-client.toml", "metaScreens = false\n");
        // Set before the game starts, so deliveries from startup on are recorded, as lines like
        // "to client: GlitchPacket".
        LocalNetwork.trace = delivered::add;
        // Game output is dropped here; the tests read replies through take and return values
        // instead.
        game = startPastTheWarning(26L, run, line -> {});
    }

    @Test
    @Order(1)
    void serverFilesChangeTheRules() {
        // patch-hell: no guide on the first join.
        game.tick(60);
        // Sixty ticks after the first join, the inventory holds no guide.
        assertEquals(0, player().getInventory().countItem(HellContent.GUIDE.get()));
        // patch-memory: habits are not kept; an out-of-range value falls back to its default.
        game.place(player().blockPosition().offset(2, 0, 0), "cobblestone");
        // With habit echoes off, building with cobblestone leaves the "built" count at zero.
        assertEquals(0, BehaviorMemory.profile(player()).getInt("built"));
        assertEquals(64, HabitConfig.capacity());
        // patch-multiplayer: the presence cap shows in the status; only 16 cues a second.
        game.take();
        runCommand("patch_mp status");
        // 7 in the reply is the configured cap on presences.
        assertTrue(game.take().contains(chat("patch.mp.status", 1, 0, 7, 0)));
        // No ticks pass between the calls, so all 17 fall in the same second: the first 16 succeed
        // with 1 and the 17th is refused with 0.
        for (int i = 0; i < 16; i++) assertEquals(1, runCommand("patch_mp echo"));
        assertEquals(0, runCommand("patch_mp echo"));
        // patch-encounters: the visit comes after 9 sightings.
        runCommand("patch_encounter status");
        // The 9 in the reply is the configured number of sightings before a visit.
        assertTrue(game.take().contains(chat("patch.encounter.status", 0, 9, Component.translatable("gui.no"), 0L, 0L)));
        // patch-threadholder: replay trials are off before they are even locked.
        runCommand("patch_god trial first_loom");
        assertTrue(game.take().contains(chat("thread.trial.disabled")));
        // patch-glitch: no twin.
        assertEquals(0, runCommand("patch_twin start"));
        // patch-paint: the ink sheep is only a sheep.
        assertEquals(1, runCommand("patch_paint sheep"));
        // get(0) needs the sheep spawned by the command to stand within 80 blocks.
        InkSheepEntity sheep = game.level().getEntitiesOfClass(InkSheepEntity.class, player().getBoundingBox().inflate(80)).get(0);
        // 1000 damage kills the sheep outright; with the trap off, no paint-broken entity appears
        // afterwards.
        sheep.hurt(player().damageSources().playerAttack(player()), 1000f);
        game.tick(5);
        assertTrue(sheep.isDeadOrDying());
        assertTrue(game.level().getEntitiesOfClass(PaintBrokenEntity.class, player().getBoundingBox().inflate(80)).isEmpty());
    }

    @Test
    @Order(2)
    void clientFileKeepsFakeFaultScreensAway() {
        // With faults the only glitch left, the glitch director sends one; the client shows nothing.
        String title = game.client().getWindow().title();
        delivered.clear();
        // Each round raises pressure and ticks one second (20 ticks), for at most 300 rounds,
        // until a GlitchPacket delivery is recorded.
        for (int s = 0; s < 300 && delivered.stream().noneMatch(d -> d.equals("to client: GlitchPacket")); s++) {
            runCommand("patch_probe pressure 2");
            game.tick(20);
        }
        assertTrue(delivered.contains("to client: GlitchPacket"), "a fake fault was sent");
        assertTrue(UprisingSavedData.get(game.server()).get(player().getUUID()).seconds >= 90);
        game.tick(2);
        // Two ticks after delivery, the client has no screen open and the title is unchanged.
        assertEquals(null, game.client().screen);
        assertEquals(title, game.client().getWindow().title());
    }
}
