/*
 * Takes one game started past the content warning through four scenes in a fixed order: the trial
 * fight, the liminal dream, the paint and the ritual. Each scene checks which "uprising:" tracks
 * are playing and at what volume after a set number of ticks. The game and its world carry over
 * between tests, so each scene starts where the previous one left off, and the @Order values must
 * be kept. The volume helper reports -1 for a track that is not playing, which is how the tests
 * check that a track has faded out and ended.
 */
package dev.zenlalor.uprising.client;

import static dev.zenlalor.uprising.Play.startPastTheWarning;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dev.zenlalor.uprising.content.PaintBrokenEntity;
import dev.zenlalor.uprising.content.RitualBossEntity;
import dev.zenlalor.uprising.god.GodArena;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import standin.Game;

/** U16: the mod's score follows the ritual, the trial fight, the dream and the paint, fading its tracks in and out. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SoundControlTest {
    /**
     * Shared by all four tests and never reset, so state such as the godDefeated flag set in the
     * first test stays for the rest.
     */
    static Game game;

    @BeforeAll
    static void start() {
        game = startPastTheWarning(1L);
    }

    /** The volume of the sound with this id playing now, or -1. */
    static float volume(String id) {
        // Compares the full id string, for example "uprising:god_seals". If two sounds share an
        // id, the first match wins. No sound can report -1, so -1 marks an absent track.
        return game.client().m_91106_().playing().stream().filter(s -> s.m_7904_().toString().equals("uprising:" + id))
                .map(SoundInstance::m_7769_).findFirst().orElse(-1f);
    }

    @Test
    @Order(1)
    void theTrialFightHasItsPhaseMusic() {
        // Setting godDefeated in the arena state lets the trial command start the fight instead of
        // refusing it as locked.
        GodArena.state(game.player()).putBoolean("godDefeated", true);
        // Records the stop count before the trial, so the check below counts only stops that the
        // trial itself causes.
        int stops = game.client().m_91397_().stops();
        game.act("/patch_god trial first_loom");
        game.tick(60);
        assertTrue(game.client().m_91397_().stops() > stops, "the game's own music is stopped");
        assertEquals(0.7f, volume("god_seals"), 0.01f, "phase one, faded in to the configured 0.7");
        // Clearing the log here means the search after leaving sees only lines written from the
        // leave onward.
        game.take();
        game.act("/patch_god leave");
        game.tick(40);
        assertTrue(game.take().contains("[sound] end uprising:god_seals"), "it fades out and ends");
    }

    @Test
    @Order(2)
    void theDreamMutesOtherMusicForItsOwn() {
        game.act("/patch_dream liminal");
        // Ticks until the client dimension's path is dream_liminal, but for at most 400 ticks, so
        // a move that never happens fails the assertion below instead of hanging the test.
        for (int i = 0; i < 400 && !game.client().f_91073_.dimension().location().getPath().equals("dream_liminal"); i++) game.tick();
        game.tick(100);
        assertEquals(0.24f, volume("dream_recollection"), 0.001f);
        game.take();
        // Plays a god_battle music instance directly while in the dream. The log was cleared just
        // before, so any god_battle line after this comes from this attempt.
        game.client().m_91106_().m_120367_(new net.minecraft.client.resources.sounds.SimpleSoundInstance(
                dev.zenlalor.uprising.Uprising.id("god_battle"), SoundSource.MUSIC, 1f, 1f,
                net.minecraft.util.RandomSource.m_216327_(), false, 0, SoundInstance.Attenuation.NONE, 0, 0, 0, true));
        assertFalse(game.take().stream().anyMatch(l -> l.contains("god_battle")), "other music is muted in the dream");
        game.act("/patch_dream wake");
        game.tick(100);
        assertEquals(-1f, volume("dream_recollection"), "it fades out on waking");
    }

    @Test
    @Order(3)
    void thePaintWatchesWithALoop() {
        game.act("/patch_paint spawn");
        game.tick(80);
        assertEquals(0.62f, volume("paint_watch"), 0.01f);
        // Removes every PaintBrokenEntity within 96 blocks of the player's box; the loop should
        // end with them.
        game.level().getEntitiesOfClass(PaintBrokenEntity.class, game.player().getBoundingBox().inflate(96)).forEach(e -> e.discard());
        game.tick(40);
        assertEquals(-1f, volume("paint_watch"), "gone with its painting");
    }

    @Test
    @Order(4)
    void theRitualScoreAndItsEffects() {
        game.act("/patch_probe ritual");
        // Uses the first RitualBossEntity within 64 blocks; get(0) throws if the probe spawned
        // none.
        RitualBossEntity boss = game.level().getEntitiesOfClass(RitualBossEntity.class, game.player().getBoundingBox().inflate(64)).get(0);
        game.take();
        // Waits for the boss clock to reach 100, capped at 600 ticks.
        for (int i = 0; i < 600 && boss.clock() < 100; i++) game.tick();
        assertEquals(0.23f, volume("rift_ascension"), 0.005f, "the ascension fades in to 0.23");
        // Effects come as spatial packets: rift sounds play hostile at their place, quieter with distance.
        List<String> effects = game.take().stream().filter(l -> l.startsWith("[sound] play uprising:rift_")).toList();
        assertTrue(effects.stream().anyMatch(l -> l.contains("(hostile)") && l.contains(" at ")), effects::toString);
        while (boss.stage() == 0) game.tick();
        game.tick(80);
        float battle = volume("rift_battle");
        // A range is used because impacts duck the battle track below its 0.30 level. The 0.17
        // floor leaves room for that ducking.
        assertTrue(battle > 0.17f && battle <= 0.30f, "0.30 with four tentacles left, ducked under impacts: " + battle);
        assertEquals(-1f, volume("rift_ascension"), "the ascension has faded out");
    }
}
