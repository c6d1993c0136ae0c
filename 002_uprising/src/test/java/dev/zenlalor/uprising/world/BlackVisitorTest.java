/*
 * Checks the black visitor: killing three cows within a minute starts a countdown, then a chase,
 * which the twin's deal can end; at home, a further scene locks the house and darkens it. One game
 * with seed 2 runs the tests in @Order sequence, with paint features turned off in a config file,
 * and the cow kills count across tests. killCows spawns cows beside the player and attacks until
 * none remain close by. Order 1 kills two, order 2 kills a third and follows the chase to the
 * deal, and order 3 builds a closed room, sleeps in it and waits for the house to latch.
 */
package dev.zenlalor.uprising.world;

import static dev.zenlalor.uprising.Play.writeRunFile;
import static dev.zenlalor.uprising.Play.translated;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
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

import dev.zenlalor.uprising.content.BlackVisitorDirector;
import dev.zenlalor.uprising.content.BlackVisitorEntity;
import dev.zenlalor.uprising.content.Tally;
import dev.zenlalor.uprising.content.TwinDeal;
import dev.zenlalor.uprising.content.WindowWatcherEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import standin.Game;

/** Three cows killed in a minute bring the black visitor: countdown, chase, the twin's deal; and the house scene. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BlackVisitorTest {
    static Game game;
    static final List<String> shown = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        Path run = Files.createTempDirectory("visitor");
        // Turns the paint features off for this run before the game reads its config.
        writeRunFile(run, "serverconfig/patch-paint.toml", "enabled = false\n");
        game = new Game(2L, run, shown::add);
        game.tick(20);
    }

    private static void killCows(int count) {
        // Cows spawn in a row 3, 4, 5… blocks east and 3 south of the player.
        for (int i = 0; i < count; i++) game.spawn("cow", game.player().position().add(3 + i, 0, 3));
        // Attacks repeat, 11 ticks apart, until no cow is left within 8 blocks of the player.
        while (!game.level().getEntitiesOfClass(Cow.class, game.player().getBoundingBox().inflate(8)).isEmpty()) {
            game.attack("cow");
            game.tick(11);
        }
    }

    @Test
    @Order(1)
    void twoCowsAreNotEnough() {
        killCows(2);
        assertFalse(BlackVisitorDirector.hunted(game.player()));
        // Two kills raise neither a hunt nor the tally.
        assertEquals(0, Tally.level(game.player()));
    }

    @Test
    @Order(2)
    void aThirdCowBringsTheCountdownThenTheChaseAndTheDeal() {
        shown.clear();
        // The single kill here makes three within the minute only because test 1's two cows still
        // count.
        killCows(1);
        assertTrue(BlackVisitorDirector.countdownActive(game.player()));
        assertEquals(2, Tally.level(game.player()));
        assertTrue(shown.contains("[sound] uprising:arg_approach"));
        // No building during the countdown.
        assertFalse(game.place(game.player().blockPosition().offset(2, 0, 0), "stone"));
        while (BlackVisitorDirector.countdownActive(game.player())) game.tick();
        // Each distance reading is reduced to its digits, so "Distance: 452" gives 452.
        List<Integer> distances = shown.stream().filter(l -> l.startsWith("[action bar] Distance: "))
                .map(l -> Integer.parseInt(l.replaceAll("\\D", ""))).toList();
        // More than 50 readings, counting down from above 450 and ending at 0, show that the
        // countdown ran its full course.
        assertTrue(distances.size() > 50 && distances.get(0) > 450 && distances.get(distances.size() - 1) == 0, distances::toString);
        assertTrue(BlackVisitorDirector.chasing(game.player()));
        assertEquals(1, game.level().getEntitiesOfClass(BlackVisitorEntity.class, game.player().getBoundingBox().inflate(20)).size());

        // The player runs; eight seconds in, the twin offers to make it stop (this seed's roll).
        for (int i = 0; i < 12 && !TwinDeal.pending(game.player()); i++) {
            game.tp(game.player().getX() + 12, 64, game.player().getZ(), null);
            game.tick(20);
        }
        assertTrue(TwinDeal.pending(game.player()));
        assertTrue(shown.stream().anyMatch(l -> l.endsWith(translated("patch.hell.deal.offer"))), shown::toString);
        // Replying yes in chat takes the deal; five ticks later the chase is over and no visitor
        // is left within 40 blocks.
        game.say("yes");
        game.tick(5);
        assertFalse(BlackVisitorDirector.chasing(game.player()));
        assertTrue(game.level().getEntitiesOfClass(BlackVisitorEntity.class, game.player().getBoundingBox().inflate(40)).isEmpty());
        assertTrue(Tally.level(game.player()) >= 4);
        // Forgiven: more cows bring nothing for ten minutes.
        killCows(3);
        assertFalse(BlackVisitorDirector.hunted(game.player()));
    }

    @Test
    @Order(3)
    void atHomeTheHouseLocksItsDoorsAndDarkens() {
        // A closed room: stone walls and roof, a door to the north, a window to the east, two torches.
        BlockPos c = game.player().blockPosition();
        // In the 7×7×4 box, the roof layer and the outer ring become stone and the rest air, which
        // leaves a 5×5×3 hollow inside.
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) for (int y = 0; y <= 3; y++)
            game.level().setBlock(c.offset(x, y, z), y == 3 || Math.abs(x) == 3 || Math.abs(z) == 3
                    ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState(), 3);
        // Two stacked blocks of the north wall are cleared so the two-block-high door fits there.
        game.level().setBlock(c.offset(0, 0, -3), Blocks.AIR.defaultBlockState(), 3);
        game.level().setBlock(c.offset(0, 1, -3), Blocks.AIR.defaultBlockState(), 3);
        game.place(c.offset(0, 0, -3), "oak_door");
        game.level().setBlock(c.offset(3, 1, 0), Blocks.GLASS.defaultBlockState(), 3);
        game.place(c.offset(-2, 0, -2), "torch");
        game.place(c.offset(2, 0, 2), "torch");
        game.level().setDayTime(13000);
        // Sleeping at night in a bed inside the room makes it the home.
        assertTrue(game.sleep(c.offset(1, 0, 1)));
        game.tick(110);
        game.tp(c.getX() + 0.5, c.getY(), c.getZ() + 0.5, null);
        shown.clear();
        // The house is rolled every 45 to 89 seconds, one time in four.
        for (int i = 0; i < 600 && !shown.contains("[sound] uprising:home_latch"); i++) game.tick(20);
        assertTrue(shown.contains("[sound] uprising:home_latch"));
        BlockPos door = c.offset(0, 0, -3);
        // While latched, the door can't be broken and is still a door.
        assertFalse(game.breakBlock(door));
        assertTrue(game.level().getBlockState(door).getBlock() instanceof DoorBlock);
        game.tick(200);
        assertNotEquals(Blocks.TORCH, game.level().getBlockState(c.offset(-2, 0, -2)).getBlock());
        assertNotEquals(Blocks.TORCH, game.level().getBlockState(c.offset(2, 0, 2)).getBlock());
        // After 200 ticks both torches are out and one window watcher stands within 8 blocks.
        assertEquals(1, game.level().getEntitiesOfClass(WindowWatcherEntity.class, game.player().getBoundingBox().inflate(8)).size());
        // A minute on, the house lets go.
        game.tick(1100);
        assertTrue(game.breakBlock(door));
    }
}
