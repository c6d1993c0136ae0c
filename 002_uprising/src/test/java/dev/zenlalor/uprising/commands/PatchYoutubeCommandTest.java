package dev.zenlalor.uprising.commands;

import static dev.zenlalor.uprising.Play.runCommand;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.zenlalor.uprising.system.UprisingSavedData;
import standin.Game;

/** /patch_Youtube [on|off] switches the player's recording mode and moves the next story event. */
class PatchYoutubeCommandTest {
    static final Game game = new Game(2L);

    static UprisingSavedData.PlayerData data() { return UprisingSavedData.get(game.server()).get(game.player().getUUID()); }

    @Test
    void recordingOnPullsTheNextEventCloserAndOffPushesItBack() {
        game.tick(200);
        UprisingSavedData.PlayerData data = data();
        assertFalse(data.youtube);
        assertTrue(data.nextEvent > data.seconds + 30, () -> data.nextEvent + " at " + data.seconds);
        // No argument is the same as "on": the next event comes 18 to 30 seconds from now.
        assertEquals(1, runCommand("/patch_Youtube"));
        assertTrue(data.youtube);
        assertTrue(data.nextEvent >= data.seconds + 18 && data.nextEvent <= data.seconds + 30, () -> data.nextEvent + " at " + data.seconds);
        // Off waits at least a quiet gap of 75 to 180 seconds.
        assertEquals(1, runCommand("/patch_Youtube off"));
        assertFalse(data.youtube);
        assertTrue(data.nextEvent >= data.seconds + 75 && data.nextEvent <= data.seconds + 180, () -> data.nextEvent + " at " + data.seconds);
        // Switching to the mode already set changes nothing.
        long next = data.nextEvent;
        assertEquals(1, runCommand("/patch_Youtube off"));
        assertEquals(next, data.nextEvent);
        assertEquals(1, runCommand("/patch_Youtube on"));
        assertTrue(data.youtube);
    }

    @Test
    void refusesUnknownModesAndPlayersBelowLevelTwo() {
        boolean before = data().youtube;
        assertEquals(0, runCommand("/patch_Youtube maybe"));
        assertEquals(before, data().youtube);
        // Below level 2 an operator command is refused and changes nothing; this case stands for them all.
        game.player().setPermissionLevel(0);
        assertEquals(0, runCommand("/patch_Youtube " + (before ? "off" : "on")));
        assertEquals(before, data().youtube);
        game.player().setPermissionLevel(4);
    }
}
