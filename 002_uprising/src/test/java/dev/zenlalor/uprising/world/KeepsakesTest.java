package dev.zenlalor.uprising.world;

import static dev.zenlalor.uprising.Play.writeRunFile;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import dev.zenlalor.uprising.content.GlitchDirector;
import dev.zenlalor.uprising.content.Keepsakes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import standin.Game;

/** Worthwhile things the player threw away and lost to despawning come back a little after waking. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class KeepsakesTest {
    @TempDir static Path run;
    static Game game;

    @BeforeAll
    static void start() throws IOException {
        // The Paint Broken stays away so the long wait is undisturbed.
        writeRunFile(run, "serverconfig/patch-paint.toml", "enabled = false\n");
        game = new Game(2L, run, line -> {});
    }

    static void toss(Item item) {
        game.player().setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(item, 2));
        game.toss(true);
    }

    static List<ItemEntity> dropsNear() {
        return game.level().getEntitiesOfClass(ItemEntity.class, game.player().getBoundingBox().inflate(3));
    }

    static void sleepThroughTheNight(BlockPos bed) {
        long day = game.level().getDayTime() / 24000L;
        game.server().overworld().setDayTime(day * 24000L + 13000L); // night, as /time set night
        assertTrue(game.sleep(bed), () -> game.take().toString());
        game.tick(101); // the night is slept through and the player wakes
    }

    @Test
    @Order(1)
    void lostThingsComeBackAfterSleep() {
        for (Item item : new Item[] {Items.DIAMOND, Items.EMERALD, Items.GOLD_INGOT, Items.IRON_INGOT, Items.ENDER_PEARL, Items.COBBLESTONE})
            toss(item);
        game.tp(40, 64, 40, null);
        game.tick(6050); // everything despawns while its owner is online
        // Cobblestone is not worth keeping; of five keepsakes the pouch holds the last four.
        assertEquals(4, Keepsakes.kept(game.player()));

        sleepThroughTheNight(new BlockPos(40, 64, 41));
        game.take();
        game.tick(60);
        List<String> shown = game.take();
        List<ItemEntity> back = dropsNear();
        assertEquals(1, back.size(), shown::toString);
        assertTrue(back.get(0).getItem().is(Items.EMERALD), "the oldest kept comes first: " + back.get(0).getItem());
        assertEquals(2, back.get(0).getItem().getCount());
        assertEquals(3, Keepsakes.kept(game.player()));
        String twin = "[chat] <" + GlitchDirector.twin("Player", game.player().getUUID()) + "> ";
        assertTrue(shown.stream().anyMatch(l -> l.startsWith(twin)), "the twin whispers the return: " + shown);
    }

    @Test
    @Order(2)
    void oneOfferADayAndTheForcedReturn() {
        dropsNear().forEach(ItemEntity::discard);
        // Waking again the same day brings nothing back.
        game.server().overworld().setDayTime(game.level().getDayTime() + 13000L);
        assertTrue(game.sleep(new BlockPos(40, 64, 41)));
        game.tick(20);
        game.wake();
        game.tick(60);
        assertTrue(dropsNear().isEmpty());
        assertEquals(3, Keepsakes.kept(game.player()));

        // A forced return empties the pouch, then gives the player's own head.
        for (int i = 0; i < 3; i++) game.act("/patch_hell keepsake");
        assertEquals(0, Keepsakes.kept(game.player()));
        dropsNear().forEach(ItemEntity::discard);
        game.act("/patch_hell keepsake");
        List<ItemEntity> head = dropsNear();
        assertEquals(1, head.size());
        assertTrue(head.get(0).getItem().is(Items.PLAYER_HEAD));
        assertEquals("Player", head.get(0).getItem().getTag().getCompound("SkullOwner").getString("Name"));
    }
}
