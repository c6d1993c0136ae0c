/*
 * Checks the client's extra keys on one game started with seed 1: dodge and parry in a god trial,
 * then the hold-to-skip key during the ritual boss's dialogue. Client-to-server packets are
 * counted by name in delivered, which the local network's trace fills from before the game starts.
 * The first test leaves the trial and clears any screen, so the second starts in the overworld
 * with nothing open.
 */
package dev.zenlalor.uprising.client;

import static dev.zenlalor.uprising.Play.drawnText;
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

import dev.zenlalor.uprising.content.RitualBossEntity;
import dev.zenlalor.uprising.content.RitualTentacleEntity;
import dev.zenlalor.uprising.god.GodArena;
import net.minecraftforge.network.LocalNetwork;
import standin.Game;

/** U13: the dodge and parry keys act in a trial fight; holding the skip key votes the ritual dialogue away. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class KeyMappingsTest {
    static Game game;
    static final List<String> delivered = new ArrayList<>();

    @BeforeAll
    static void start() {
        LocalNetwork.trace = delivered::add;
        game = startPastTheWarning(1L);
    }

    static List<String> hud() {
        game.frame();
        return drawnText();
    }

    /**
     * Counts every ThreadActionPacket sent to the server; delivered is cleared only at the start
     * of the first test, so the counts below add up to 1, 2 and 3.
     */
    static long actions() { return delivered.stream().filter(d -> d.equals("to server: ThreadActionPacket")).count(); }

    @Test
    @Order(1)
    void dodgeAndParryActOnlyInAFight() {
        delivered.clear();
        game.key("thread_dodge");
        game.key("thread_parry");
        game.tick(2);
        assertEquals(0, actions(), "outside a fight the presses are dropped");

        GodArena.state(game.player()).putBoolean("godDefeated", true);
        game.act("/patch_god trial first_loom");
        // 40 ticks let the trial begin, after which the HUD names the bound keys.
        game.tick(40);
        List<String> hud = hud();
        // R and G are the keys bound to dodge and parry, which is why the raw "g" and "r" presses
        // below act as parry and dodge.
        assertTrue(hud.contains(translated("thread.hud.dodge", "R")) && hud.contains(translated("thread.hud.parry", "G")), hud::toString);
        game.take();
        game.key("thread_parry");
        game.tick(2);
        assertEquals(1, actions());
        assertTrue(game.take().contains("[sound] uprising:thread_windup"), "the guard opens");
        // The parry's cooldown has not run out: a second press is sent but refused.
        game.key("g");
        game.tick(2);
        // The count shows the second press was sent; the missing windup sound shows the server
        // turned it down.
        assertEquals(2, actions());
        assertFalse(game.take().contains("[sound] uprising:thread_windup"));
        game.key("r");
        game.tick(2);
        assertEquals(3, actions());
        List<String> shown = game.take();
        assertTrue(shown.contains("[sound] uprising:thread_dodge"), shown::toString);
        // The dash is seen as a motion packet for the player's own entity id.
        assertTrue(shown.stream().anyMatch(l -> l.startsWith("[packet] motion of entity " + game.player().getId())), "the dash pushes the player");
        // Behind a screen the key goes to the screen.
        game.act("/patch_god trials");
        game.key("thread_dodge");
        game.tick(2);
        // Still 3: with the trials screen open, the dodge press never becomes a packet.
        assertEquals(3, actions());
        game.client().setScreen(null);
        game.act("/patch_god leave");
        game.tick(60);
        // Cleared again after the 60 ticks so the next test begins with no screen.
        game.client().setScreen(null);
    }

    @Test
    @Order(2)
    void holdingSkipVotesTheRitualDialogueAway() {
        game.act("/patch_probe ritual");
        RitualBossEntity boss = game.level().getEntitiesOfClass(RitualBossEntity.class, game.player().getBoundingBox().inflate(64)).get(0);
        while (boss.stage() == 0) game.tick();
        for (var e : game.level().getEntitiesOfClass(RitualTentacleEntity.class, game.player().getBoundingBox().inflate(64)))
            e.hurt(game.player().damageSources().playerAttack(game.player()), 10_000f);
        game.tick(610);
        assertEquals(2, boss.stage());
        List<String> hud = hud();
        assertTrue(hud.contains(translated("ritual.skip.hold", "Enter")), hud::toString);
        assertTrue(hud.contains(translated("ritual.line.0")), "the ritual's subtitle");

        // A short press does not vote: the hold falls back.
        delivered.clear();
        // Ten held ticks then ten released: the hold falls back before it is long enough, so no
        // RitualSkipPacket is sent.
        for (int i = 0; i < 10; i++) { game.key("skip_dialogue"); game.tick(); }
        game.tick(10);
        assertFalse(delivered.contains("to server: RitualSkipPacket"));
        // 24 held ticks in a row are enough to send the vote.
        for (int i = 0; i < 24; i++) { game.key("skip_dialogue"); game.tick(); }
        game.tick(1);
        assertTrue(delivered.contains("to server: RitualSkipPacket"));
        // A clock of 5,460 or more marks the end of the dialogue.
        assertTrue(boss.clock() >= 5_460, "the dialogue is skipped to its end");
        game.tick(15);
        hud = hud();
        // 15 ticks later neither the subtitle nor the hold hint is drawn.
        assertFalse(hud.contains(translated("ritual.line.0")) || hud.contains(translated("ritual.skip.hold", "Enter")), hud::toString);
    }
}
