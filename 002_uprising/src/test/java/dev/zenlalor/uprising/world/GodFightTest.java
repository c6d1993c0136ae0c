/*
 * Plays the god fight through one shared Game in two ordered tests. The first checks the fight's
 * rules and shows that stopping it counts as a loss. The second runs a full victory from the altar
 * note to the crown and the trials. Progress lives in ThreadPlayers.records, a compound with one
 * entry per story or trial id holding attempts, wins and maxParries. Counts carry over between the
 * tests, so the story shows 2 attempts after both. god() searches near the player, so it is looked
 * up again after each phase change moves the fight to another realm.
 */
package dev.zenlalor.uprising.world;

import static dev.zenlalor.uprising.Play.chat;
import static dev.zenlalor.uprising.Play.startPastTheWarning;
import static dev.zenlalor.uprising.Play.translated;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dev.zenlalor.uprising.client.thread.ThreadCodexScreen;
import dev.zenlalor.uprising.client.thread.ThreadResultScreen;
import dev.zenlalor.uprising.content.BossHomeData;
import dev.zenlalor.uprising.god.GodArena;
import dev.zenlalor.uprising.god.GodContent;
import dev.zenlalor.uprising.god.GodNodeEntity;
import dev.zenlalor.uprising.god.GodTrialData;
import dev.zenlalor.uprising.god.WorldGodEntity;
import dev.zenlalor.uprising.god.thread.ThreadPlayers;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.Vec3;
import standin.Game;

/** The god fight: its arena site and note, seal nodes and phases, dash and parry, the core, the reward, trials and records. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GodFightTest {
    static Game game;

    @BeforeAll
    static void start() {
        // Every test begins from a world already past the warning.
        game = startPastTheWarning(7L);
    }

    /**
     * Returns the first WorldGodEntity in a 400-block inflation of the player's box, or null if
     * there is none.
     */
    static WorldGodEntity god() {
        return game.level().getEntitiesOfClass(WorldGodEntity.class, game.player().getBoundingBox().inflate(400)).stream().findFirst().orElse(null);
    }

    static CompoundTag records() { return ThreadPlayers.records(game.player()); }

    /** A key press; the client sends it at the end of the tick and the server takes it on the next. */
    static void key(String mapping) {
        game.client().pressKey(mapping);
        game.tick(2);
    }

    @Test
    @Order(1)
    void fightRules() {
        game.take();
        game.act("/patch_god trial first_loom");
        // Any trial command is refused until the story fight has been won once.
        assertTrue(game.take().contains(chat("thread.trial.locked")), "trials wait for a first victory");
        game.act("/patch_god leave");
        assertEquals("minecraft:overworld", game.level().dimension().location().toString());
        key("key.patch.thread_dodge");
        // A null state shows that the dash key did nothing outside a fight.
        assertNull(ThreadPlayers.state(game.player()), "no dash outside a fight");

        game.act("/patch_god start");
        assertEquals(GodArena.KEY, game.level().dimension());
        assertNotNull(GodTrialData.get(game.server()).active);
        // A second start while the fight runs must not add a god; the box below spans x -100 to
        // 100 and z -300 to 100.
        game.act("/patch_god start");
        assertEquals(1, game.server().getLevel(GodArena.KEY).getEntitiesOfClass(WorldGodEntity.class,
                new net.minecraft.world.phys.AABB(-100, 0, -300, 100, 200, 100)).size(), "one fight at a time");

        // Stopped, the fight is a loss: the player goes home, the attempt counts, nothing is won.
        game.tick(60);
        game.act("/patch_god stop");
        assertEquals("minecraft:overworld", game.level().dimension().location().toString());
        assertNull(GodTrialData.get(game.server()).active);
        // Stopping counts as an attempt without a win, and godDefeated stays false.
        assertEquals(1, records().getCompound("story").getInt("attempts"));
        assertEquals(0, records().getCompound("story").getInt("wins"));
        assertFalse(GodArena.state(game.player()).getBoolean("godDefeated"));
        // The result screen appears within 60 ticks; clicking continue must close it completely.
        game.tick(60);
        assertTrue(game.client().screen instanceof ThreadResultScreen, "the result is shown");
        game.click(translated("thread.result.continue"));
        assertNull(game.client().screen);
    }

    @Test
    @Order(2)
    void theFightFromSealsToTheCrown() {
        // The cabin's owner finds a note there naming the altar site.
        game.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(dev.zenlalor.uprising.content.Content.BROKEN_COMPASS.get()));
        game.use();
        BlockPos home = BossHomeData.get(game.level()).position();
        game.tp(home.getX() + 0.5, home.getY() + 1, home.getZ() + 0.5, null);
        // 40 ticks at the home let the altar and its note appear.
        game.tick(40);
        BlockPos site = GodTrialData.get(game.server()).site;
        assertTrue(game.level().getBlockState(site).is(GodContent.ALTAR.get()));
        // The note sits in slot 0 of the chest 5 west, 11 up and 4 north of the home. In the pages
        // list, 8 is the NBT string tag type. The first page must contain the site's X coordinate.
        ItemStack note = ((ChestBlockEntity) game.level().getBlockEntity(home.offset(-5, 11, -4))).getItem(0);
        assertTrue(note.getTag().getList("pages", 8).getString(0).contains(String.valueOf(site.getX())), note.getTag().toString());

        // The fight: an intro, then four seal nodes that only break in the first phase.
        game.act("/patch_god start");
        WorldGodEntity god = god();
        // 245 ticks cover the intro, after which the god must be in phase 1 with 4 seals.
        game.tick(245);
        assertEquals(1, god.phase());
        List<GodNodeEntity> seals = game.level().getEntitiesOfClass(GodNodeEntity.class, god.getBoundingBox().inflate(80));
        assertEquals(4, seals.size());
        // side swaps between +1 and -1 each time the thread's serial changes, so the player stands
        // 3 blocks east or west of the seal, away from the new stomp.
        int side = 1;
        int serial = god.thread().serial();
        for (GodNodeEntity seal : seals) {
            // Each seal gets up to 40 hits 10 ticks apart, or 400 ticks. The loop stops early once
            // the seal dies or the fight leaves phase 1.
            for (int i = 0; i < 40 && seal.isAlive() && god.phase() == 1; i++) {
                if (god.thread().serial() != serial) { // a new stomp is aimed at the player: step aside
                    serial = god.thread().serial();
                    side = -side;
                }
                game.tp(seal.getX() + 3 * side, 65, seal.getZ(), null);
                game.attack(String.valueOf(seal.getId()));
                game.tick(10);
            }
        }
        // Two extra ticks let the last seal's break move the fight into phase 2 before god() is
        // fetched again.
        game.tick(2);
        god = god();
        assertEquals(2, god.phase(), "all seals broken, the pursuit begins");
        assertEquals(GodArena.realm(2), game.level().dimension());

        // The last phase: parrying the counter strike opens the heart, and the core can be hit.
        game.act("/patch_god phase 3");
        god = god();
        // After the move to another realm, the max health must still equal ThreadRules.health(1,
        // 1).
        assertEquals(dev.zenlalor.uprising.god.thread.ThreadRules.health(1, 1), god.getMaxHealth(), "its scaled health moves realms with it");
        game.tick(60);
        // The parry key is pressed 33 ticks after the counter strike is ordered, and reaches the
        // server 2 ticks later; the 6 ticks after it let the heart open.
        game.act("/patch_god attack loom_counter");
        game.tick(33);
        key("key.patch.thread_parry");
        game.tick(6);
        assertTrue(god.exposed() > 0, "the heart is open");
        assertEquals(1, ThreadPlayers.state(game.player()).parries);
        float health = god.getHealth();
        // The first node near the god is taken as the core once the heart is open.
        GodNodeEntity core = game.level().getEntitiesOfClass(GodNodeEntity.class, god.getBoundingBox().inflate(80)).get(0);
        game.attack(String.valueOf(core.getId()));
        assertTrue(god.getHealth() < health, "the core takes the blow");
        // The dash spends a charge.
        Vec3 before = game.player().position();
        key("key.patch.thread_dodge");
        // A single dash must leave the player with 1 charge.
        assertEquals(1, ThreadPlayers.state(game.player()).charges);
        game.tick(3);
        assertTrue(game.player().position().distanceTo(before) > 1.0, "the dash moves the player");

        // Its death: the player is sent home with the crown, and the victory is on record.
        game.act("/patch_god phase 4");
        game.tick(300);
        assertEquals("minecraft:overworld", game.level().dimension().location().toString());
        assertTrue(game.player().getInventory().contains(new ItemStack(GodContent.TROPHY.get())));
        assertTrue(GodArena.state(game.player()).getBoolean("godDefeated"));
        CompoundTag story = records().getCompound("story");
        // 2 attempts count the fight stopped in fightRules plus this one; 1 win counts this one.
        assertEquals(2, story.getInt("attempts"));
        assertEquals(1, story.getInt("wins"));
        assertEquals(1, story.getInt("maxParries"));

        // The crown opens the trials; a trial is played by its own script and recorded under its id.
        game.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(GodContent.TROPHY.get()));
        game.use();
        game.tick();
        assertTrue(game.client().screen instanceof ThreadCodexScreen, () -> String.valueOf(game.client().screen));
        // Closing the codex keeps it from covering what the trial commands show.
        game.client().setScreen(null);
        // An unknown trial id is answered with the missing-trial chat.
        game.act("/patch_god trial bogus");
        assertTrue(game.take().contains(chat("thread.trial.missing")));
        game.act("/patch_god trial first_loom");
        assertEquals("first_loom", god().thread().trialId());
        game.tick(20);
        game.act("/patch_god leave");
        // Leaving the trial records 1 attempt under first_loom, separately from story.
        assertEquals(1, records().getCompound("first_loom").getInt("attempts"));
    }
}
