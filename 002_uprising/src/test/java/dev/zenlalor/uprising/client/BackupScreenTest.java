/*
 * Runs two ordered tests on one game with seed 5, using the backups folder in the client's game
 * directory. The first drives /patch_hell backup through the restore screen into the backup
 * dimension, then runs wake through the save screen back to the overworld, reading the note from
 * the saved zip. The second sends HellPacket values directly to check file naming, the restore
 * case and the corrupt screen's timing.
 */
package dev.zenlalor.uprising.client;

import static dev.zenlalor.uprising.Play.drawnText;
import static dev.zenlalor.uprising.Play.startPastTheWarning;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dev.zenlalor.uprising.network.HellNetwork;
import dev.zenlalor.uprising.network.HellPacket;
import standin.Game;

/** U5: /patch_hell backup shows the restore screen, then the copy's HUD; waking shows the save screen and leaves a note in the backups folder. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BackupScreenTest {
    static Game game;
    static Path backups;

    @BeforeAll
    static void start() {
        game = startPastTheWarning(5L);
        backups = game.client().gameDirectory.toPath().resolve("backups");
    }

    @Test
    @Order(1)
    void restoreThenSave() throws IOException {
        game.act("/patch_hell backup");
        game.tick(1);
        assertInstanceOf(BackupScreen.class, game.client().screen);
        List<String> text = drawnText();
        String file = text.get(1);
        // The name is four digits, then five two-digit fields joined by "-" and "_", then
        // "_world.zip".
        assertTrue(file.matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d_world\\.zip"), file);
        assertEquals(List.of("Restoring backup", file, "1%"), text);
        // After 120 ticks in all, the bar reads 100% with a wait line; 91 more ticks, 211 in all,
        // close the screen and leave the player in the backup dimension.
        game.tick(119);
        assertTrue(drawnText().containsAll(List.of("100%", "Please wait...")), drawnText()::toString);
        game.tick(91);
        assertNull(game.client().screen);
        assertEquals("uprising:backup", game.level().dimension().location().toString());
        assertEquals(file, drawnText().get(0), "the HUD names the copy");

        game.act("/patch_hell backup wake");
        game.tick(1);
        // One tick after wake, the save screen reads 2%; only its last three lines are compared,
        // because the HUD line naming the copy can come before them.
        assertEquals(List.of("Saving backup", file, "2%"), drawnText().subList(drawnText().size() - 3, drawnText().size()));
        // The note is already in the zip while the save screen is still running.
        assertEquals(List.of("This backup was made while you slept.", "Some of the file could not be restored.",
                "Something else was saved along with you.", "Do not open it again."), note(backups.resolve(file)));
        game.tick(240);
        assertNull(game.client().screen);
        assertEquals("minecraft:overworld", game.level().dimension().location().toString());
        assertFalse(drawnText().contains(file), "no HUD outside the copy");
    }

    @Test
    @Order(2)
    void corruptScreenAndNoteRules() throws IOException {
        // A name that tries to leave the folder is flattened into it; a restore screen leaves no note.
        HellNetwork.send(game.player(), new HellPacket(20, 2, 1L << 32 | 60, "../../escape"));
        // The restore packet sits between the two corrupt ones; it must write no zip, and the
        // corrupt packet sent after it is what the checks below see on screen.
        HellNetwork.send(game.player(), new HellPacket(20, 0, 1L << 32 | 60, "restore"));
        HellNetwork.send(game.player(), new HellPacket(20, 2, 1L << 32 | 60, "../../escape"));
        game.tick(1);
        // The escaping name lands inside backups as "____escape.zip", and nothing is written two
        // folders up.
        assertTrue(Files.exists(backups.resolve("____escape.zip")));
        assertFalse(Files.exists(backups.getParent().getParent().resolve("escape.zip")));
        assertFalse(Files.exists(backups.resolve("restore.zip")));
        // The corrupt bar stops at 63%; after a third of the time the error line shows, hidden 3 ticks in 12.
        game.tick(21);
        // 22 ticks after the packets, the bar is at 51% with the error line; at 25 ticks it is at
        // 58% with the line hidden; at 35 ticks it has stopped at 63% and the line is back.
        assertEquals(List.of("Backup corrupted", "../../escape", "51%", "Error: backup file is damaged"), drawnText());
        game.tick(3);
        assertEquals(List.of("Backup corrupted", "../../escape", "58%"), drawnText());
        game.tick(10);
        assertEquals(List.of("Backup corrupted", "../../escape", "63%", "Error: backup file is damaged"), drawnText());
    }

    private static List<String> note(Path zip) throws IOException {
        // The first entry in the zip must be read_me.txt; its bytes are read as UTF-8 and split
        // into lines.
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            ZipEntry entry = in.getNextEntry();
            assertEquals("read_me.txt", entry.getName());
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).lines().toList();
        }
    }
}
