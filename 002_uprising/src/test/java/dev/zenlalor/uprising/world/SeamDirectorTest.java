/*
 * Checks several world events in one seed-0 game whose run directory has a glitch config turning
 * off every event except the patch block. Test 1 waits for a patch block, breaks it to bring out a
 * hand, and compares the sky seam with a width computed from the day time. Test 2 checks drops
 * from a disguised patch block. Test 3 checks broken logs growing back. Test 4 checks the echoed
 * step. Per-player state is read from the saved scenes compound, and the tests run in order in one
 * shared world.
 */
package dev.zenlalor.uprising.world;

import static dev.zenlalor.uprising.Play.writeRunFile;
import static dev.zenlalor.uprising.Play.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dev.zenlalor.uprising.client.SeamSky;
import dev.zenlalor.uprising.content.Content;
import dev.zenlalor.uprising.content.PatchBlockEntity;
import dev.zenlalor.uprising.content.SeamHandEntity;
import dev.zenlalor.uprising.system.UprisingSavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.AABB;
import standin.Game;

/** The seam sky opens day by day, a glitch leaves a patch block that reaches out when broken, broken logs grow back wrong, steps echo. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SeamDirectorTest {
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        // Every glitch event but the patch block is switched off, so the glitch director picks it.
        Path run = Files.createTempDirectory("seam");
        writeRunFile(run, "serverconfig/patch-glitch.toml", """
                chatListening = false
                twinInChat = false
                fakeFaults = false
                inventoryNoise = false
                secondYou = false
                minimumSeconds = 120
                """);
        // The output sink discards every line, but game.take() still returns what the player was
        // shown.
        game = new Game(0L, run, line -> {});
        game.act("/patch_probe pressure 2");
    }

    /**
     * Reads the per-player scenes compound from the saved data, where the seam day and the restore
     * list are stored.
     */
    static CompoundTag scenes() { return UprisingSavedData.get(game.server()).get(player().getUUID()).scenes; }

    /** The seam the sky shows now, in whole percent: 4% on its first day and 1/8 more per day. */
    static float seam() {
        // Day time ÷ 24000 gives days elapsed, and an eighth of that is added to 0.04; at 12000
        // this is 0.04 + 0.0625 = 0.1025, which rounds to 0.10.
        return Math.round((0.04 + game.level().getDayTime() / 24000.0 / 8) * 100) / 100f;
    }

    static BlockPos findPatch() {
        BlockPos c = player().blockPosition();
        // Scans a box 17 × 7 × 17 around the player's feet.
        for (BlockPos b : BlockPos.betweenClosed(c.offset(-8, -2, -8), c.offset(8, 4, 8)))
            if (game.level().getBlockState(b).is(Content.PATCH_BLOCK.get())) return b.immutable();
        return null;
    }

    @Test
    @Order(1)
    void seamOpensAndAPatchBlockReachesOut() {
        BlockPos patch = null;
        // Waits for up to 240 seconds in 20-tick steps, setting the pressure again each second and
        // stopping as soon as a block appears.
        for (int s = 0; s < 240 && patch == null; s++) {
            game.tick(20);
            game.act("/patch_probe pressure 2");
            patch = findPatch();
        }
        assertNotNull(patch, "the glitch director left a patch block");
        // The seam began on the day it was first allowed, after the early minute and a half.
        assertEquals(0, scenes().getLong("s_seam_day"));
        PatchBlockEntity be = (PatchBlockEntity) game.level().getBlockEntity(patch);
        assertEquals(Blocks.GRASS_BLOCK, be.mimic().getBlock(), "disguised as the grass it replaced");
        assertEquals(player().getUUID(), be.owner());
        game.breakBlock(patch);
        assertTrue(game.level().getBlockState(patch).isAir());
        List<SeamHandEntity> hands = game.level().getEntitiesOfClass(SeamHandEntity.class, new AABB(patch).inflate(2));
        assertEquals(1, hands.size(), "a hand reaches out of the seam");
        game.tick(300);
        // The tolerance of 0.002 allows for the rounding to whole percent.
        assertEquals(seam(), SeamSky.shown(), 0.002f, "day 0 starts at 4%, one more per 1/8 day");
        // Four days on, the seam is wider.
        game.level().setDayTime(game.level().getDayTime() + 4 * 24000);
        game.tick(300);
        assertEquals(seam(), SeamSky.shown(), 0.002f);
        assertTrue(SeamSky.shown() > 0.54f);
    }

    @Test
    @Order(2)
    void patchBlockDropsWhatItMimicsOnlyToTheRightTool() {
        BlockPos at = player().blockPosition().offset(3, 0, 0);
        for (BlockPos b : List.of(at, at.east())) {
            game.place(b, "uprising:patch_block");
            ((PatchBlockEntity) game.level().getBlockEntity(b)).mimic(Blocks.COBBLESTONE.defaultBlockState(), player().getUUID());
        }
        player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        game.breakBlock(at);
        player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        game.breakBlock(at.east());
        List<ItemEntity> drops = game.level().getEntitiesOfClass(ItemEntity.class, new AABB(at).inflate(3));
        // The bare-handed break drops nothing, so the single drop comes from the pickaxe.
        assertEquals(1, drops.size(), "cobblestone needs a pickaxe");
        assertEquals(Items.COBBLESTONE, drops.get(0).getItem().getItem());
        // The drops are removed so that later tests do not find them nearby.
        drops.forEach(d -> d.discard());
    }

    @Test
    @Order(3)
    void brokenLogsGrowBackWrongADayLater() {
        BlockPos base = player().blockPosition().offset(4, 0, 4);
        player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Places and breaks up to 120 logs in rows 12 wide, stopping once five restores are
        // queued; type 10 is the NBT compound tag.
        for (int i = 0; i < 120 && scenes().getList("s_restore", 10).size() < 5; i++) {
            BlockPos log = base.offset(i % 12, 0, i / 12);
            game.place(log, "oak_log");
            game.breakBlock(log);
        }
        var list = scenes().getList("s_restore", 10);
        assertEquals(5, list.size(), "at most five restores wait");
        // "p" holds the block position packed into a long.
        BlockPos first = BlockPos.of(list.getCompound(0).getLong("p"));
        // Breaking empty air is not a log break, so it adds nothing to the list.
        game.breakBlock(first.above()); // nothing there: no sixth entry
        assertEquals(5, scenes().getList("s_restore", 10).size());
        // Not before the day is out, and not while the player is near.
        game.tick(40);
        assertTrue(game.level().getBlockState(first).isAir());
        ServerLevelData data = (ServerLevelData) game.level().getLevelData();
        // Game time, not day time, is moved on by one day.
        data.setGameTime(data.getGameTime() + 24000);
        game.tick(40);
        assertTrue(game.level().getBlockState(first).isAir(), "the player is within 24 blocks");
        // Thirty blocks east puts the player outside the 24-block range.
        game.tp(first.getX() + 30.5, first.getY(), first.getZ() + 0.5, null);
        game.tick(40);
        assertTrue(game.level().getBlockState(first).is(Blocks.BIRCH_LOG), "oak comes back as birch");
        // Once its last entry is restored, the list is removed from the scenes.
        assertFalse(scenes().contains("s_restore"));
    }

    @Test
    @Order(4)
    void oneStepTooManyAfterAWalk() {
        game.act("/patch_probe pressure 2");
        int steps = 0, walks = 0;
        // Each walk moves 0.25 blocks on each of 35 ticks, 8.75 blocks in all, then stops; the
        // earlier output is drained, and the next 12 ticks are checked for a grass-step sound.
        for (; walks < 30 && steps == 0; walks++) {
            for (int t = 0; t < 35; t++) {
                player().setPos(player().getX() + 0.25, player().getY(), player().getZ());
                game.tick(1);
            }
            game.take();
            game.tick(12);
            steps = (int) game.take().stream().filter(l -> l.startsWith("[packet] sound minecraft:block.grass.step")).count();
        }
        assertEquals(1, steps, "a single step sounds behind the stopped player");
        // After it the steps keep quiet for at least 100 seconds.
        for (int w = 0; w < 6; w++) {
            for (int t = 0; t < 35; t++) {
                player().setPos(player().getX() + 0.25, player().getY(), player().getZ());
                game.tick(1);
            }
            game.tick(12);
        }
        // No drain happens between these walks, so every line from all six is checked here.
        assertTrue(game.take().stream().noneMatch(l -> l.startsWith("[packet] sound minecraft:block.grass.step")));
    }
}
