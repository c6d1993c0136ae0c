/*
 * Starts one game with seed 1 and, in a single test, checks several things. The login must succeed
 * with no error lines. The mod's item, sounds and paralysis entity must be registered, and its
 * three network channels and seven config files must exist. A teleport must reach the flesh pit
 * dimension.
 */
package dev.zenlalor.uprising;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.zenlalor.uprising.content.Content;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import standin.Game;

/** The host constructs the mod, registers everything it declares, and the player logs in. */
class StartTest {
    @Test
    void modLoadsAndPlayerLogsIn() {
        Game game = new Game(1L);
        // These are the lines the game has shown since it started; any line beginning with
        // "[error]" fails the test, and the whole list is printed as the failure message.
        List<String> shown = game.take();
        assertTrue(shown.stream().anyMatch(l -> l.startsWith("[login] Player in minecraft:overworld")), shown::toString);
        assertTrue(shown.stream().noneMatch(l -> l.startsWith("[error]")), shown::toString);
        // Every deferred entry exists once registration has fired.
        assertEquals(Uprising.COMPUTER.get(), ForgeRegistries.ITEMS.getValue(Uprising.id("computer")));
        // Each registered sound is resolved here, so an entry that never got registered fails in
        // this test rather than later in play.
        Uprising.SOUNDS.values().forEach(s -> assertNotNull(s.get()));
        assertNotNull(ForgeRegistries.ENTITY_TYPES.getValue(Uprising.id("paralysis")));
        assertEquals(Content.PARALYSIS.get(), ForgeRegistries.ENTITY_TYPES.getValue(Uprising.id("paralysis")));
        for (String channel : new String[] {"main", "hell", "threadholder"})
            assertNotNull(NetworkRegistry.channel(new ResourceLocation("uprising", channel)), channel);
        List<String> files = ConfigTracker.INSTANCE.configs().stream().map(ModConfig::getFileName).toList();
        // containsAll lets other config files exist without failing the test.
        assertTrue(files.containsAll(List.of("patch-client.toml", "patch-memory.toml", "patch-multiplayer.toml",
                "patch-paint.toml", "patch-glitch.toml", "patch-threadholder.toml", "patch-encounters.toml")), files::toString);
        // The custom dimensions are levels the player can reach.
        game.tp(0, 80, 0, "uprising:flesh_pit");
        assertEquals("uprising:flesh_pit", game.level().dimension().location().toString());
    }
}
