package dev.zenlalor.uprising.world;

import static dev.zenlalor.uprising.Play.actionBar;
import static dev.zenlalor.uprising.Play.sleepNightAfterNight;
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

import dev.zenlalor.uprising.content.BlackVisitorEntity;
import dev.zenlalor.uprising.content.ParalysisEntity;
import dev.zenlalor.uprising.content.SleepParalysis;
import dev.zenlalor.uprising.network.HellAnswer;
import dev.zenlalor.uprising.network.HellNetwork;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.LocalNetwork;
import standin.Game;

/** A sleeper may be held in sleep paralysis; closing the eyes and looking away escapes, staring gets caught, waiting lasts till morning. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SleepParalysisTest {
    static Game game;
    static final List<String> shown = new ArrayList<>();
    static final BlockPos BED = new BlockPos(2, 64, 2);

    @BeforeAll
    static void start() {
        game = startPastTheWarning(3L, null, shown::add);
    }

    /** Sleeps night after night until the nightly roll holds the sleeper (60 to 99 ticks into the sleep). */
    private static int paralysedNight() {
        return sleepNightAfterNight(BED, 20, 110, () -> SleepParalysis.active(game.player()));
    }

    /** The figures the sleeper's client holds within 8 blocks: its own and any the server sent. */
    private static List<Entity> figures() {
        return game.client().f_91073_.getEntities(null, game.player().getBoundingBox().inflate(8),
                e -> e instanceof BlackVisitorEntity || e instanceof ParalysisEntity);
    }

    @Test
    @Order(1)
    void closingTheEyesAndLookingAwayBreaksFree() {
        int at = paralysedNight();
        assertTrue(at >= 59 && at < 100, "held at " + at);
        // One figure, made by the client alone.
        assertEquals(1, figures().size());
        assertTrue(figures().get(0).getId() < 0);
        // An answer sent before the session has run long enough is ignored.
        HellNetwork.toServer(new HellAnswer(HellAnswer.PARALYSIS, SleepParalysis.A_ESCAPED));
        LocalNetwork.runAll();
        game.tick();
        assertTrue(SleepParalysis.active(game.player()));
        shown.clear();
        // The view turns (the client follows the server's player): 75 degrees off the bed's line is as far as it goes.
        float away = game.client().player.getYRot() + 75;
        for (int t = 0; t < 400 && SleepParalysis.active(game.player()); t++) {
            game.player().setYRot(away);
            game.key("key.use");
            game.tick();
        }
        // The client's escape reached the server.
        assertFalse(SleepParalysis.active(game.player()));
        assertTrue(shown.contains(actionBar("patch.paralysis.done")), shown::toString);
        assertTrue(shown.stream().anyMatch(l -> l.contains(translated("patch.adv.paralysis.title"))));
        assertTrue(figures().isEmpty());
        game.wake();
    }

    @Test
    @Order(2)
    void staringWithOpenEyesLetsItReachTheBed() {
        assertTrue(paralysedNight() >= 0);
        // Eyes open, looking down the bed's line, where the figure stands.
        game.player().setYRot(game.client().player.getYRot());
        shown.clear();
        for (int t = 0; t < 400 && SleepParalysis.active(game.player()); t++) game.tick();
        assertFalse(SleepParalysis.active(game.player()));
        assertTrue(shown.contains(actionBar("patch.paralysis.caught")), shown::toString);
        assertFalse(game.player().isSleeping());
        assertTrue(game.player().hasEffect(MobEffects.WEAKNESS));
        assertEquals(600, game.player().getEffect(MobEffects.WEAKNESS).getDuration(), 10);
    }

    @Test
    @Order(3)
    void lookingAwayWithOpenEyesLastsUntilMorning() {
        game.tick(700);
        assertTrue(paralysedNight() >= 0);
        shown.clear();
        float away = game.client().player.getYRot() + 75;
        for (int t = 0; t < 1600 && SleepParalysis.active(game.player()); t++) {
            game.player().setYRot(away);
            game.tick();
        }
        assertFalse(SleepParalysis.active(game.player()));
        assertTrue(shown.contains(actionBar("patch.paralysis.fail")), shown::toString);
        // The night is skipped to the morning.
        assertTrue(game.level().getDayTime() % 24000 < 100, "time " + game.level().getDayTime());
        assertFalse(game.player().isSleeping());
    }
}
