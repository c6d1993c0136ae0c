/*
 * Two ordered tests share one game made from seed 5, so the second starts from the tally of zero
 * the first leaves. The first walks the tally up by killing an ink sheep, down by breeding cows,
 * through a dusk toll and a two-day decay, checking Tally.level and the chat lines after each
 * step; the second tests a bell command at zero and the daily limit on redemptions.
 */
package dev.zenlalor.uprising.world;

import static dev.zenlalor.uprising.Play.chat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dev.zenlalor.uprising.content.Mind;
import dev.zenlalor.uprising.content.Tally;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import standin.Game;

/** Killing an ink sheep raises the tally, breeding cows and time lower it, and at dusk a buried bell tolls it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TallyTest {
    static Game game;

    @BeforeAll
    static void start() { game = new Game(5L); }

    /** Two new cows beside the player, both fed wheat. */
    static void breedCows() {
        Vec3 at = game.player().position();
        Entity a = game.spawn("minecraft:cow", at.add(3, 0, 0));
        Entity b = game.spawn("minecraft:cow", at.add(4, 0, 1));
        // Two wheat, one for each cow; feeding both brings them together to breed.
        game.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WHEAT, 2));
        game.interact(String.valueOf(a.getId()));
        game.interact(String.valueOf(b.getId()));
        game.tick(2);
    }

    @Test
    @Order(1)
    void tallyRisesFallsAndTolls() {
        Entity sheep = game.spawn("uprising:ink_sheep", null);
        game.take();
        // Hits land 11 ticks apart, past the 10 ticks in which a freshly hurt mob ignores a repeat
        // hit, and stop once the sheep dies.
        for (int i = 0; i < 12 && sheep.isAlive(); i++) {
            game.attack(String.valueOf(sheep.getId()));
            game.tick(11);
        }
        List<String> shown = game.take();
        assertEquals(2, Tally.level(game.player()));
        assertTrue(shown.contains(chat("patch.hell.tally.first")) && shown.contains(chat("patch.hell.tally.up", 2)), shown::toString);
        assertTrue(Mind.value(game.player()) >= 6.0, "the kill shocks the mind");
        game.tp(300, 64, 300, null); // away from what came out of the sheep

        breedCows();
        assertEquals(1, Tally.level(game.player()));
        assertTrue(game.take().contains(chat("patch.hell.tally.down", 1)));

        game.server().overworld().setDayTime(12000); // dusk
        game.tick(200);
        long tolls = game.take().stream().filter(l -> l.contains("uprising:buried_bell")).count();
        // With the tally at 1 after the breeding, ten seconds from dusk give exactly one toll.
        assertEquals(1, tolls, "one toll per point");

        game.server().overworld().setDayTime(2 * 24000 + 500); // two days on, it decays
        game.tick(21);
        assertEquals(0, Tally.level(game.player()));
        assertTrue(game.take().contains(chat("patch.hell.tally.down", 0)));
    }

    @Test
    @Order(2)
    void tallyRules() {
        List<String> shown;
        game.take();
        game.act("/patch_hell tally bell");
        assertTrue(game.take().contains(chat("patch.hell.cmd.failed")), "no bell at zero");

        // At zero, breeding uses up none of the day's two redemptions.
        breedCows();
        game.act("/patch_hell tally 5");
        for (int i = 0; i < 3; i++) breedCows();
        // From 5, the first two breedings bring it to 4 and 3; the third finds the day's two
        // redemptions used.
        assertEquals(3, Tally.level(game.player()), "only two calves a day count");
        shown = game.take();
        assertTrue(shown.contains(chat("patch.hell.tally.down", 4)) && shown.contains(chat("patch.hell.tally.down", 3)), shown::toString);
    }
}
