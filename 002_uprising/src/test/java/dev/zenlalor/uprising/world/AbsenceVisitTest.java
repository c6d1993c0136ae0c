/*
 * Checks that a long absence lets the mod stage a visit to the player's home, and that a short one
 * does not. All three tests share one game with seed 5 and run in @Order sequence, so the
 * furniture, the torch and the flags left by one test carry into the next. start makes BED the
 * player's bed by sleeping there at night, and keeps the player's saved "scenes" tag. away fakes
 * an absence by moving "hell_left_at" earlier in the saved data between a logout and a login. The
 * tests then tick the game and check the blocks, the items, the chat lines and the "hell_visit"
 * flag.
 */
package dev.zenlalor.uprising.world;

import static dev.zenlalor.uprising.Play.translated;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dev.zenlalor.uprising.system.UprisingSavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import standin.Game;

/** After a long absence someone may have been in the player's home: torches out, doors open, a chest rearranged, a book. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AbsenceVisitTest {
    static Game game;
    /**
     * Every line the game reports arrives here through the callback passed in start; tests clear
     * it before the step whose output they search.
     */
    static final List<String> shown = new ArrayList<>();
    static final BlockPos BED = new BlockPos(2, 64, 2);
    /**
     * Captured once, after the first 20 ticks; the tests read hell_visit and hell_left_at from
     * this reference after later logins, without looking it up again.
     */
    static CompoundTag scenes;

    @BeforeAll
    static void start() {
        // The fixed seed makes the later random rolls repeat, such as the book being left in test
        // 2; null stands where other tests pass a run folder of config files.
        game = new Game(5L, null, shown::add);
        game.tick(20);
        scenes = UprisingSavedData.get(game.server()).get(game.player().getUUID()).scenes;
        // 13000 day-time ticks is night, when a bed can be slept in; start fails at once if sleep
        // at BED is refused, because every later test needs that home.
        game.level().setDayTime(13000);
        assertTrue(game.sleep(BED));
        game.tick(110);
    }

    /** Torches, a closed door and a chest with two stacks around the home. */
    private static ChestBlockEntity furnish() {
        // Around the home at y 64: torches 6 east and 4 west of the origin, a door 6 south and a
        // chest 4 north; test 2 checks these same positions.
        game.place(new BlockPos(6, 64, 0), "torch");
        game.place(new BlockPos(-4, 64, 0), "torch");
        game.place(new BlockPos(0, 64, 6), "oak_door");
        game.place(new BlockPos(0, 64, -4), "chest");
        // The cast needs the placed block to be a chest; any other block entity would make it
        // throw.
        ChestBlockEntity chest = (ChestBlockEntity) game.level().getBlockEntity(new BlockPos(0, 64, -4));
        // Three diamonds in slot 0 and two bread in slot 1; test 2 checks that the totals stay the
        // same while these two slots no longer both match.
        chest.setItem(0, new ItemStack(Items.DIAMOND, 3));
        chest.setItem(1, new ItemStack(Items.BREAD, 2));
        return chest;
    }

    /** Logs out and back in as if the player had been gone for that many minutes. */
    private static void away(int minutes) {
        // The id is read while the player is still logged in, then used to find the saved entry
        // during the logout.
        UUID id = game.player().getUUID();
        game.logout();
        CompoundTag s = UprisingSavedData.get(game.server()).get(id).scenes;
        // For 11 minutes this subtracts 660,000 ms, so the stored leave time reads 11 minutes
        // earlier on login; the long literal keeps the product from overflowing int, which would
        // happen from 35,792 minutes (2,147,520,000 ms).
        s.putLong("hell_left_at", s.getLong("hell_left_at") - minutes * 60_000L);
        game.login();
    }

    @Test
    @Order(1)
    void aShortBreakChangesNothing() {
        away(2);
        // After a 2-minute gap the visit flag is not set, and the stored leave time is gone after
        // the login.
        assertFalse(scenes.getBoolean("hell_visit"));
        assertFalse(scenes.contains("hell_left_at"));
    }

    @Test
    @Order(2)
    void afterALongAbsenceTheHomeWasVisited() {
        // The home is furnished before the absence, so the visit has torches, a door and a chest
        // to act on.
        ChestBlockEntity chest = furnish();
        away(11);
        shown.clear();
        // 140 ticks give the visit time to play out after the login.
        game.tick(140);
        assertNotEquals(Blocks.TORCH, game.level().getBlockState(new BlockPos(6, 64, 0)).getBlock());
        assertNotEquals(Blocks.TORCH, game.level().getBlockState(new BlockPos(-4, 64, 0)).getBlock());
        assertTrue(game.level().getBlockState(new BlockPos(0, 64, 6)).getValue(DoorBlock.OPEN));
        // The chest holds the same things in other slots.
        int diamonds = 0, bread = 0;
        for (int i = 0; i < chest.getContainerSize(); i++) {
            if (chest.getItem(i).is(Items.DIAMOND)) diamonds += chest.getItem(i).getCount();
            if (chest.getItem(i).is(Items.BREAD)) bread += chest.getItem(i).getCount();
        }
        assertEquals(3, diamonds);
        assertEquals(2, bread);
        // Passes only if at least one of the two starting slots changed, so a chest left untouched
        // fails even though its totals match.
        assertFalse(chest.getItem(0).is(Items.DIAMOND) && chest.getItem(1).is(Items.BREAD));
        // This seed leaves a book from the twin at the bed (the player, standing there, picks it up); the twin goes.
        List<ItemStack> books = new ArrayList<>();
        // Books are gathered both from items lying within 4 blocks and from the inventory, since
        // the player may already have picked the book up.
        for (ItemEntity e : game.level().getEntitiesOfClass(ItemEntity.class, game.player().getBoundingBox().inflate(4))) books.add(e.getItem());
        for (int i = 0; i < game.player().getInventory().getContainerSize(); i++) books.add(game.player().getInventory().getItem(i));
        books.removeIf(b -> !b.is(Items.WRITTEN_BOOK));
        assertEquals(1, books.size());
        // NBT list type 8 is the string tag, so this counts the book's four text pages.
        assertEquals(4, books.get(0).getTag().getList("pages", 8).size());
        // The left-the-game message is built with an empty name and trimmed, so the match works on
        // the tail of the line whatever name the twin carries; shown::toString prints every line
        // if it fails.
        assertTrue(shown.stream().anyMatch(l -> l.startsWith("[chat] ") && l.endsWith(translated("multiplayer.player.left", "").trim())), shown::toString);
        assertFalse(scenes.getBoolean("hell_visit"));
    }

    @Test
    @Order(3)
    void aScheduledVisitWaitsUntilThePlayerIsHome() {
        // The east torch, removed by the visit in test 2, is lit again so that this visit has
        // something to put out.
        game.place(new BlockPos(6, 64, 0), "torch");
        // 200 blocks east of BED puts the player far from home when the visit is scheduled.
        game.tp(200.5, 64, 0.5, null);
        game.act("/patch_hell away");
        game.tick(60);
        assertTrue(scenes.getBoolean("hell_visit"));
        // While the player is away the flag stays set and the torch still burns: the visit has not
        // run yet.
        assertEquals(Blocks.TORCH, game.level().getBlockState(new BlockPos(6, 64, 0)).getBlock());
        // Standing at the bed again counts as being home, and the waiting visit runs within the
        // next 40 ticks.
        game.tp(BED.getX() + 0.5, 64, BED.getZ() + 0.5, null);
        game.tick(40);
        assertFalse(scenes.getBoolean("hell_visit"));
        assertNotEquals(Blocks.TORCH, game.level().getBlockState(new BlockPos(6, 64, 0)).getBlock());
    }
}
