/*
 * Checks the mod's advancements and its distorted toast in three ordered tests that share one
 * world, past its warning screen. The first test awards joining, coming home in survival and
 * reading a cabin note. The second plants a false ore, mines it, and reads the drawn frame to see
 * the distorted toast appear and then leave. It also records outgoing packets to show that a
 * repeat award, or an award of an undistorted advancement, sends no toast. The third drops ritual
 * reward compasses at the player's feet and checks that only the named victor's copy counts toward
 * its advancement.
 */
package dev.zenlalor.uprising.world;

import static dev.zenlalor.uprising.Play.drawnText;
import static dev.zenlalor.uprising.Play.player;
import static dev.zenlalor.uprising.Play.startPastTheWarning;
import static dev.zenlalor.uprising.Play.translated;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.BossHomeData;
import dev.zenlalor.uprising.content.D18Xr20;
import dev.zenlalor.uprising.content.PatchAdvancements;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraftforge.network.LocalNetwork;
import standin.Game;

/** Progress advancements for joining, coming home and reading its notes; a distorted toast the first time something is not real. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PatchProgressTest {
    static Game game;
    static final List<String> delivered = new ArrayList<>();

    @BeforeAll
    static void start() {
        // Installed before the game starts, so every packet from the first tick is appended to
        // delivered.
        LocalNetwork.trace = delivered::add;
        game = startPastTheWarning(24L); // the world warning is read, so the HUD shows
    }

    static boolean done(String id) {
        // Looks up the advancement by mod id and reports whether the player's progress on it is
        // complete; getOrStartProgress also works when no progress exists yet.
        return player().getAdvancements().getOrStartProgress(game.server().getAdvancements().getAdvancement(Uprising.id(id))).isDone();
    }

    /**
     * For "not_real" this builds "patch.adv.not_real.title" and returns its translated text.
     */
    static String title(String id) { return translated("patch.adv." + id + ".title"); }

    /** The toast's title as drawn in the last frame, with the glitch marks taken out. */
    static List<String> drawn() {
        return drawnText().stream().map(t -> t.replaceAll("§.", "").replaceAll("[\u0300-\u036f]", "")).toList();
    }

    @Test
    @Order(1)
    void joiningAndComingHome() {
        assertTrue(done("root"), "joining the world");
        // Empties the hand first, so that use() acts on the compass given next.
        player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        game.give("uprising:broken_compass", 1);
        game.use();
        BossHomeData home = BossHomeData.get(game.level());
        // Using the compass is what generates the home and gives it a position.
        assertTrue(home.generated());
        BlockPos at = home.position();
        // Creative players earn nothing.
        player().setGameMode(GameType.CREATIVE);
        game.tp(at.getX() + 0.5, at.getY() + 1, at.getZ() + 0.5, null);
        // 40 ticks standing at home in creative must not award welcome_home; 20 ticks in survival
        // must.
        game.tick(40);
        assertFalse(done("welcome_home"));
        player().setGameMode(GameType.SURVIVAL);
        game.tick(20);
        assertTrue(done("welcome_home"));
        // Reading one of the notes left in the cabin.
        ChestBlockEntity chest = (ChestBlockEntity) game.level().getBlockEntity(at.offset(-5, 1, 4));
        ItemStack note = ItemStack.EMPTY;
        // Keeps the last written book found and takes one copy of it out of the chest at its fixed
        // offset from home.
        for (int i = 0; i < chest.getContainerSize(); i++) if (chest.getItem(i).is(Items.WRITTEN_BOOK)) note = chest.removeItem(i, 1);
        assertFalse(note.isEmpty(), "the cabin keeps a note");
        assertFalse(done("his_story"));
        player().setItemInHand(InteractionHand.MAIN_HAND, note);
        game.use();
        assertTrue(done("his_story"));
        game.key("escape"); // close the book
        game.tp(0.5, 64, 0.5, null);
    }

    @Test
    @Order(2)
    void aFalseOreShowsTheDistortedToastOnce() {
        // Underground, a false ore vanishes under the pick and something pulls the player away.
        game.tp(0.5, 40, 0.5, null);
        // Clears a two-high row from x -2 to 2 at z 0 around the player before the false ore is
        // planted there.
        for (int y = 40; y <= 41; y++) for (int dx = -2; dx <= 2; dx++) game.level().removeBlock(new BlockPos(dx, y, 0), false);
        assertTrue(D18Xr20.plant(game.level(), new BlockPos(0, 40, 0), 3) > 0);
        BlockPos ore = null;
        // Scans a 7x5x7 box for the diamond ore; immutable() is needed because betweenClosed
        // reuses one mutable position for every step.
        for (BlockPos b : BlockPos.betweenClosed(-3, 38, -3, 3, 42, 3))
            if (game.level().getBlockState(b).is(net.minecraft.world.level.block.Blocks.DIAMOND_ORE)) ore = b.immutable();
        player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        game.breakBlock(ore);
        game.tick(30);
        assertTrue(done("not_real"));
        assertTrue(drawn().contains(title("not_real")), drawn()::toString);
        // 220 more ticks and the toast must no longer be drawn.
        game.tick(220);
        assertFalse(drawn().contains(title("not_real")), "the toast is gone after 220 ticks");
        // Earning it again, or earning one that is not distorted, sends no toast of the mod's.
        delivered.clear();
        // not_real is already done and threads is not distorted, so neither award may send
        // PatchToastPacket.
        PatchAdvancements.award(player(), "not_real");
        PatchAdvancements.award(player(), "threads");
        game.tick(2);
        assertTrue(done("threads"));
        assertFalse(delivered.contains("to client: PatchToastPacket"), delivered::toString);
    }

    /** The ritual's reward compass, naming its victors. */
    static ItemEntity reward(java.util.UUID victor) {
        // Builds a compass with a random PatchRitual id and a PatchVictors compound holding the
        // victor's UUID string set to true, then drops it at the player's feet so pickup happens
        // within a couple of ticks.
        ItemStack stack = new ItemStack(dev.zenlalor.uprising.content.Content.BROKEN_COMPASS.get());
        stack.getOrCreateTag().putUUID("PatchRitual", java.util.UUID.randomUUID());
        stack.getOrCreateTag().put("PatchVictors", new net.minecraft.nbt.CompoundTag());
        stack.getTag().getCompound("PatchVictors").putBoolean(victor.toString(), true);
        ItemEntity item = new ItemEntity(game.level(), player().getX(), player().getY(), player().getZ(), stack);
        game.level().addFreshEntity(item);
        return item;
    }

    @Test
    @Order(3)
    void pickingUpTheRitualRewardAsItsVictor() {
        game.tp(0.5, 64, 0.5, "minecraft:overworld");
        var impossible = game.server().getAdvancements().getAdvancement(Uprising.id("impossible"));
        ItemEntity foreign = reward(java.util.UUID.randomUUID());
        game.tick(2);
        assertTrue(foreign.isRemoved(), "picked up");
        // The foreign copy is picked up but must leave the advancement without any progress.
        assertFalse(player().getAdvancements().getOrStartProgress(impossible).hasProgress(), "only a victor's trophy counts");
        reward(player().getUUID());
        game.tick(2);
        var progress = player().getAdvancements().getOrStartProgress(impossible);
        // The spliterator turns the Iterable of criteria into a list; exactly "trophy" is
        // complete.
        assertEquals(List.of("trophy"), java.util.stream.StreamSupport.stream(progress.getCompletedCriteria().spliterator(), false).toList());
        assertFalse(progress.isDone(), "the victory is still missing");
    }
}
