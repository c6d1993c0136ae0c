/*
 * Runs /patch_encounter on one game from seed 7, with two ordered tests. The first checks the
 * status line, starts a follower preview, and checks the saved schedule it books. The second
 * checks that a window needs placed glass and that a creative player is refused. Both tests find
 * encounters through owned(), so an entity counts only if PresenceIndex ties it to the player. The
 * expected chat lines are built with chat(key, args...), so the argument order must match the
 * status message.
 */
package dev.zenlalor.uprising.commands;

import static dev.zenlalor.uprising.Play.chat;
import static dev.zenlalor.uprising.Play.runCommand;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dev.zenlalor.uprising.content.PresenceIndex;
import dev.zenlalor.uprising.encounter.EncounterConfig;
import dev.zenlalor.uprising.encounter.EncounterEntity;
import dev.zenlalor.uprising.encounter.EncounterKind;
import dev.zenlalor.uprising.system.UprisingSavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import standin.Game;

/** /patch_encounter <kind>|status|stop previews an encounter where a site fits, reports and stops it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PatchEncounterCommandTest {
    static final Game game = new Game(7L);

    /**
     * Lists only the entities PresenceIndex ties to this player, not every entity in the level.
     */
    static List<Entity> owned() { return PresenceIndex.owned(game.player()); }

    @Test
    @Order(1)
    void previewsAKindReportsAndStops() {
        game.take();
        assertEquals(1, runCommand("/patch_encounter status"));
        // On a fresh player, the fourth status argument is 0L; after a manual start the same
        // position holds the computed due time.
        assertTrue(game.take().contains(chat("patch.encounter.status", 0, EncounterConfig.SIGHTINGS.get(), Component.translatable("gui.no"), 0L, 0L)));
        assertEquals(1, runCommand("/patch_encounter follower"));
        assertTrue(game.take().contains(chat("patch.encounter.started")));
        EncounterEntity sighting = (EncounterEntity) owned().stream().filter(e -> e instanceof EncounterEntity).findFirst().orElseThrow();
        assertEquals(EncounterKind.FOLLOWER, sighting.kind());
        // A manual start books the next natural one but leaves the sighting count alone.
        UprisingSavedData.PlayerData data = UprisingSavedData.get(game.server()).get(game.player().getUUID());
        // The due value is the number of seconds until the next natural encounter: natural_due
        // minus the player's saved seconds. It must lie between the MIN_SECONDS and MAX_SECONDS
        // config values.
        long due = data.scenes.getLong("natural_due") - data.seconds;
        assertTrue(due >= EncounterConfig.MIN_SECONDS.get() && due <= EncounterConfig.MAX_SECONDS.get(), () -> "due in " + due);
        assertEquals(1, runCommand("/patch_encounter status"));
        assertTrue(game.take().contains(chat("patch.encounter.status", 0, EncounterConfig.SIGHTINGS.get(), Component.translatable("gui.no"), due, 0L)));
        assertEquals(1, runCommand("/patch_encounter stop"));
        // Stopping removes the preview entity.
        assertTrue(sighting.isRemoved());
    }

    @Test
    @Order(2)
    void eachKindNeedsItsSite() {
        game.take();
        // A window needs glass at least four blocks off; the open field has none.
        assertEquals(0, runCommand("/patch_encounter window"));
        assertTrue(game.take().contains(chat("patch.encounter.no_site")));
        // Glass placed 6 blocks along +z is far enough for a window site.
        BlockPos at = game.player().blockPosition().offset(0, 0, 6);
        game.place(at, "glass");
        assertEquals(1, runCommand("/patch_encounter window"));
        assertTrue(owned().stream().anyMatch(e -> e instanceof EncounterEntity s && s.kind() == EncounterKind.WINDOW));
        assertEquals(1, runCommand("/patch_encounter stop"));
        // A protected (creative) player is not available for encounters.
        game.player().setGameMode(GameType.CREATIVE);
        assertEquals(0, runCommand("/patch_encounter follower"));
        game.player().setGameMode(GameType.SURVIVAL);
        // Back in survival, ghost is still refused here and leaves no EncounterEntity behind.
        assertEquals(0, runCommand("/patch_encounter ghost"));
        assertTrue(owned().stream().noneMatch(e -> e instanceof EncounterEntity));
    }
}
