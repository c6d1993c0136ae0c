/*
 * Gives the survivor guide and uses it, then checks on the next tick that the client shows the
 * guide screen, that the page-turn sound played and that the book stays in hand.
 */
package dev.zenlalor.uprising.items;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.zenlalor.uprising.client.GuideScreen;
import dev.zenlalor.uprising.content.HellContent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import standin.Game;

/** Using the survivor guide opens the guide screen on the client, with a page sound. */
class SurvivorGuideTest {
    @Test
    void useOpensTheGuideScreen() {
        Game game = new Game(1L);
        game.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        game.give("uprising:survivor_guide", 1);
        game.take();
        game.use();
        // The screen is checked after one tick, once the client has handled the use.
        game.tick(1);
        List<String> shown = game.take();
        assertTrue(game.client().f_91080_ instanceof GuideScreen, shown::toString);
        assertTrue(shown.contains("[sound] minecraft:item.book.page_turn"), shown::toString);
        assertTrue(game.player().getMainHandItem().is(HellContent.GUIDE.get()), "the book is kept");
    }
}
