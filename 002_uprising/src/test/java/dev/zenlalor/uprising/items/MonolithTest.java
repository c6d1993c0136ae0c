/*
 * Plays both monolith items in one shared game, with the two tests running in order. The first
 * places a ritual altar and uses a monolith on it. It checks that exactly one ritual boss appears,
 * that the item is used up and that the ritual advancement is granted, then that a repeat is
 * refused. The second uses a broken compass to build the home and stands there so the god trial
 * picks an altar site. It then walks through the divine monolith's refusals until the three knots
 * are forced and the fight begins in the arena.
 */
package dev.zenlalor.uprising.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dev.zenlalor.uprising.content.BossHomeData;
import dev.zenlalor.uprising.content.RitualBossEntity;
import dev.zenlalor.uprising.content.ThreadGate;
import dev.zenlalor.uprising.god.GodArena;
import dev.zenlalor.uprising.god.GodTrialData;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import standin.Game;

/** A monolith on a ritual altar starts the ritual boss; the divine monolith on the divine altar starts the god fight. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MonolithTest {
    static Game game;

    @BeforeAll
    static void start() { game = new Game(1L); }

    /**
     * Empties the main hand before giving, so the given item is what use and useOn act with, then
     * drains output so that only later lines are checked.
     */
    static void hold(String id) {
        game.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        game.give(id, 1);
        game.take();
    }

    /**
     * Output lines carry a bracketed prefix, so a message counts when a line ends with the closing
     * bracket, a space and the translated text.
     */
    static boolean said(List<String> lines, String key) {
        String text = Component.translatable(key).getString();
        return lines.stream().anyMatch(l -> l.endsWith("] " + text));
    }

    /**
     * Counts ritual bosses across every entity the level returns, so a second spawn anywhere would
     * show up.
     */
    static int bosses() {
        int n = 0;
        for (Entity e : game.level().getAllEntities()) if (e instanceof RitualBossEntity) n++;
        return n;
    }

    @Test
    @Order(1)
    void monolithOnRitualAltarStartsTheRitualBoss() {
        BlockPos altar = new BlockPos(10, 64, 10);
        game.place(altar, "uprising:ritual_altar");
        hold("uprising:monolith");
        game.useOn(altar);
        assertEquals(1, bosses());
        assertTrue(game.player().getMainHandItem().isEmpty(), "the monolith is used up");
        var ritual = game.server().getAdvancements().getAdvancement(dev.zenlalor.uprising.Uprising.id("ritual"));
        assertTrue(game.player().getAdvancements().getOrStartProgress(ritual).isDone());
        // While that ritual is unfinished a second one is refused and the monolith kept.
        hold("uprising:monolith");
        game.useOn(altar);
        assertTrue(said(game.take(), "ritual.no_space"));
        assertEquals(1, bosses());
        assertEquals(1, game.player().getMainHandItem().getCount());
    }

    @Test
    @Order(2)
    void divineMonolithOnTheDivineAltarStartsTheGodFight() {
        hold("uprising:broken_compass");
        game.use();
        BlockPos home = BossHomeData.get(game.level()).position();
        game.tp(home.getX() + 0.5, home.getY() + 1, home.getZ() + 0.5, null);
        game.tick(40); // standing in the home, the altar site is chosen
        BlockPos site = GodTrialData.get(game.server()).site;
        assertNotNull(site);

        // This altar is two blocks east of and one block above the home, not at the chosen site,
        // so using the monolith there gives the wrong-altar message.
        BlockPos other = home.offset(2, 1, 0);
        game.place(other, "uprising:divine_altar");
        hold("uprising:divine_monolith");
        game.useOn(other);
        assertTrue(said(game.take(), "god.ritual.wrong"));

        // Stands two blocks south of the site's centre before using the monolith on the site
        // itself.
        game.tp(site.getX() + 0.5, site.getY() + 1, site.getZ() + 2.5, null);
        game.useOn(site);
        assertTrue(said(game.take(), "god.ritual.threads"));
        assertNull(GodTrialData.get(game.server()).active);

        // Forcing knots 0, 1 and 2 meets the threads condition that refused the previous use.
        for (int i = 0; i < 3; i++) ThreadGate.force(game.player(), i);
        game.useOn(site);
        assertNotNull(GodTrialData.get(game.server()).active);
        assertEquals(GodArena.KEY, game.player().level().dimension(), "the cohort is taken to the arena");
        assertTrue(game.player().getMainHandItem().isEmpty(), "the monolith is used up");
    }
}
