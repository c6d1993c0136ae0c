/*
 * Declares the Hell patch's server switches and numeric limits as Forge config values and builds
 * them into one spec. The static initializer defines every value on a single builder. It uses push
 * and pop to group keys into sections such as tally, sewn, away, mind, backup and paralysis, and
 * builds SPEC last. Other code reads the values through on, which ANDs a switch with the root
 * master switch, and through get, which takes a caller fallback. Both catch the exception thrown
 * before the config file is loaded, so they can be called at any time.
 */
package dev.zenlalor.uprising.content;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Switches of the Hell patch (server config). Every switch is combined with {@link #ENABLED}
 * through {@link #on(ForgeConfigSpec.BooleanValue)}.
 */
public final class HellConfig {
    /**
     * Registered by HellContent.init as a SERVER config named patch-hell.toml, so its values can
     * only be read once that file is loaded; on and get cover the time before.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Root key "enabled". The mind, backup and paralysis sections each define their own "enabled"
     * key, which lives at a different path (for example mind.enabled), so the keys do not clash.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLED;

    // Tally
    public static final ForgeConfigSpec.BooleanValue TALLY, BELL;
    public static final ForgeConfigSpec.IntValue TALLY_DECAY_DAYS;
    // Visitor extras
    public static final ForgeConfigSpec.BooleanValue DEAL, LEARNING, SECOND_VISITOR;
    // Sewn
    public static final ForgeConfigSpec.BooleanValue SEWN, SEWN_HEARS_CHAT;
    public static final ForgeConfigSpec.IntValue SEWN_SECONDS;
    // While you were away
    public static final ForgeConfigSpec.BooleanValue AWAY, AWAY_CHESTS;
    public static final ForgeConfigSpec.IntValue AWAY_MINUTES, AWAY_CHANCE;
    // The rest
    public static final ForgeConfigSpec.BooleanValue FAKE_DEATH, QUIT_MEMORY;
    // Mind
    public static final ForgeConfigSpec.BooleanValue MIND, MIND_FAKE_CHAT, MIND_WORD_SWAP,
            MIND_FAKE_BLOCKS, MIND_PHANTOMS, MIND_FAKE_FRIENDS, MIND_FAKE_UI, MIND_BROADCAST,
            MIND_PEEK, MIND_PHOTO, MIND_MEMORY;
    public static final ForgeConfigSpec.IntValue MIND_GROWTH;
    // Keepsakes
    public static final ForgeConfigSpec.BooleanValue KEEPSAKES, KEEPSAKE_HEAD;
    // The backup (the copied world you can climb out of)
    public static final ForgeConfigSpec.BooleanValue BACKUP, BACKUP_PULL, BACKUP_FAKE_LEAVE,
            BACKUP_ROLLBACK, BACKUP_MORNING, BACKUP_TRACE, BACKUP_REAL_FILE;
    public static final ForgeConfigSpec.IntValue BACKUP_MIN_TALLY, BACKUP_CHANCE, BACKUP_DAYS,
            BACKUP_SECONDS, BACKUP_RADIUS;

    // The guide book and sleep paralysis
    public static final ForgeConfigSpec.BooleanValue GUIDE_ON_JOIN, GUIDE_COMPASS, PARALYSIS,
            PARALYSIS_PULL;

    public static final ForgeConfigSpec.IntValue PARALYSIS_CHANCE, PARALYSIS_DAYS,
            PARALYSIS_SECONDS;

    private HellConfig() {
    }

    static {
        // One builder holds the whole spec. Each push must be matched by a pop before the next
        // section starts, or the keys that follow would nest inside the section still open.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        ENABLED = b.comment("Master switch for PATCH systems below.").define("enabled", true);

        b.push("tally");
        // The key given to define is local to the pushed section, so this switch is stored as
        // tally.tally in the file, with default true.
        TALLY = b.comment("The world keeps a tally (0-10) of what you did: cows, answers, deals,"
            + " ink sheep, escapes. A higher tally means a shorter countdown, a longer and faster"
            + " chase.").define("tally", true);
        BELL = b.comment("At dusk a buried bell tolls once for every point of your tally (only you"
            + " hear it).").define("duskBell", true);
        // defineInRange takes the default, then the minimum and maximum: here 2 days by default,
        // with values from 1 to 30 accepted.
        TALLY_DECAY_DAYS = b.comment("In-game days without a new mark before the tally drops by"
            + " one. Breeding cows also lowers it.").defineInRange("decayDays", 2, 1, 30);
        b.pop();

        b.push("visitor");
        DEAL = b.comment("During a Black Visitor chase the twin may offer to take it away. Answering"
            + " yes always has a price.").define("twinDeal", true);
        LEARNING = b.comment("The visitor remembers how you escaped last time (roof, water) and"
            + " adapts. Breaking blocks also requires mobGriefing.").define("learnsEscapes", true);
        SECOND_VISITOR = b.comment("At tally 8+ a second visitor joins halfway through the chase.")
            .define("secondVisitor", true);
        b.pop();

        b.push("sewn");
        SEWN = b.comment("The Sewn: a blind thing that hunts by sound in the dark. Sneak, keep still,"
            + " throw something to lure it.").define("sewn", true);
        SEWN_HEARS_CHAT = b.comment("The Sewn hears you typing in chat.").define("hearsChat", true);
        // The default of 1500 s is 25 minutes between encounters; the range allows 300 s (5
        // minutes) up to 14400 s (4 hours).
        SEWN_SECONDS = b.comment("Minimum seconds between two Sewn encounters for a player.")
            .defineInRange("minimumSeconds", 1500, 300, 14400);
        b.pop();

        b.push("away");
        AWAY = b.comment("After you were away from the world for a while, someone was in your home"
            + " (respects mobGriefing; no item is deleted).").define("whileYouWereAway", true);
        AWAY_CHESTS = b.comment("The visit may rearrange the slots of one chest or barrel near your"
            + " bed. Items are only moved, never removed.").define("rearrangeChests", true);
        // The default is 10 real minutes; the upper bound 10080 equals 7 days counted in minutes.
        AWAY_MINUTES = b.comment("Real minutes you must be gone before a visit can happen.")
            .defineInRange("minimumMinutes", 10, 1, 10080);
        AWAY_CHANCE = b.comment("Percent chance of a visit after a long enough absence.")
            .defineInRange("chance", 35, 0, 100);
        b.pop();

        // Defined after the away section is popped, so fakeDeath and remembersQuitting sit at the
        // root of the file next to enabled, not inside a section.
        FAKE_DEATH = b.comment("Rarely, after a survived chase at tally 3+, a death screen appears."
            + " You did not die. Also requires fakeFaults in patch-glitch.toml.").define("fakeDeath", true);
        // comment takes several strings, and each one is written as its own comment line above the
        // key in the file.
        QUIT_MEMORY = b.comment("Leaving the game in the middle of a chase, a Sewn hunt or a paralysis is remembered: five seconds after you come back",
            "you are told it noticed, the tally goes up by one, and (after the Sewn) the next Sewn comes sooner. Nothing happens while you are away.").define("remembersQuitting", true);

        b.push("mind");
        // This "enabled" is inside the mind section pushed just above, so it is mind.enabled and
        // distinct from the root master switch.
        MIND = b.comment("«Рассудок»: a hidden 0-100 value per player. It grows in the dark, at night, underground, alone, hungry and with every point of tally;",
            "sleep, daylight company, music and campfires bring it down. The higher it is, the more often the game lies to you. Nothing on screen shows it.").define("enabled", true);
        // The growth percent is limited to 10 to 500, with 100 as the default.
        MIND_GROWTH = b.comment("Growth speed in percent (100 = about 20 minutes of quiet daytime play per stage, much faster at night and underground).")
            .defineInRange("growthPercent", 100, 10, 500);
        MIND_FAKE_CHAT = b.comment("Lines you did not write, friends who did not write them, players who did not join (only you see them).").define("fakeChat", true);
        MIND_WORD_SWAP = b.comment("Sometimes one of your own chat messages reaches you changed. Everyone else, and the server log, see the original.").define("wordSwap", true);
        MIND_FAKE_BLOCKS = b.comment("Client-side only: torches go out at the edge of your vision, doors stand open, the tunnel behind you is walled up. Nothing in the world changes.").define("fakeBlocks", true);
        MIND_PHANTOMS = b.comment("Client-side only: figures that look exactly like the real hunters, but are not there.").define("phantoms", true);
        MIND_FAKE_FRIENDS = b.comment("Client-side only: a friend who is in another dimension stands on a hill and watches you.").define("fakeFriends", true);
        MIND_FAKE_UI = b.comment("Fake advancements and a lying F3 screen.").define("fakeInterface", true);
        MIND_BROADCAST = b.comment("At the last stage, other players get a fake message that you went mad (once per in-game day). You do not see it.").define("tellOthers", true);
        MIND_PEEK = b.comment("It peeks out from behind a tree, hides when you look, and the next tree is closer. At tally 5+ the last peek can be real.").define("peeking", true);
        MIND_PHOTO = b.comment("Client-side only: a screenshot you did not take is saved to your screenshots folder. It shows what stood behind you.",
            "The view flips for one frame while it is taken. Also needs camera effects allowed in the comfort settings.").define("photo", true);
        MIND_MEMORY = b.comment("Fake chat lines reuse things people really wrote earlier (kept in memory, the last 8 lines per player).").define("rememberWords", true);
        b.pop();

        b.push("keepsakes");
        KEEPSAKES = b.comment("Valuable items of yours that despawned on the ground are kept by the twin and returned near you when you wake up (never duplicated).").define("lostAndFound", true);
        KEEPSAKE_HEAD = b.comment("Once per player, at tally 5+, the gift is your own head.").define("ownHead", true);
        b.pop();

        b.push("backup");
        // A third section-local "enabled" key, stored as backup.enabled.
        BACKUP = b.comment("«Резервная копия»: instead of falling asleep you wake up inside a backup of your world - a dark, mirrored copy of the place",
            "where you slept, fraying into the void at the edges. Snuff the candles, then go back to the bed you woke up in. The Sewn lives there.",
            "The copy lives in its own dimension (uprising:backup); your real world is never changed by it.").define("enabled", true);
        BACKUP_MIN_TALLY = b.comment("Tally needed before the backup can take you while you sleep (a «Рассудок» stage of 3+ also qualifies).")
            .defineInRange("minimumTally", 4, 0, 10);
        BACKUP_CHANCE = b.comment("Percent chance per qualifying night.").defineInRange("chance", 25, 0, 100);
        BACKUP_DAYS = b.comment("Minimum in-game days between two backups for a player.").defineInRange("minimumDays", 3, 1, 100);
        // The copy lasts 300 s by default, adjustable from 90 to 1200.
        BACKUP_SECONDS = b.comment("How long the copy lasts before it is overwritten (and you with it).")
            .defineInRange("seconds", 300, 90, 1200);
        // The radius defaults to 22 blocks and is limited to 12 to 40.
        BACKUP_RADIUS = b.comment("Radius of the copied area in blocks. Bigger copies take longer to build behind the loading screen.")
            .defineInRange("radius", 22, 12, 40);
        BACKUP_PULL = b.comment("Other players sleeping close by are taken into the same copy (co-op).").define("takeSleepersAlong", true);
        BACKUP_FAKE_LEAVE = b.comment("Everyone else sees \"<you> left the game\" while you are inside, and \"joined\" when you come back.").define("fakeLeaveMessage", true);
        BACKUP_ROLLBACK = b.comment("Once per copy the backup may roll back a few seconds: you are where you were, and a candle you snuffed burns again.").define("rollback", true);
        BACKUP_MORNING = b.comment("In singleplayer, getting out properly counts as having slept: it is morning when you wake.").define("morningAfter", true);
        BACKUP_TRACE = b.comment("When you get out, the candle you snuffed last stands next to your real bed (respects mobGriefing).").define("leaveTrace", true);
        BACKUP_REAL_FILE = b.comment("When you get out, a small zip with that backup's name appears in the game's own backups folder (.minecraft/backups).",
            "It holds one text file, it is not a world and nothing reads it. Also needs fakeFaults in patch-glitch.toml.").define("fileInBackupsFolder", true);
        b.pop();

        b.push("guide");
        // By its own text this switch works even when enabled=false. Reading it through on would
        // also test ENABLED, so code that wants that behaviour has to read it with get() directly.
        GUIDE_ON_JOIN = b.comment("«Руководство выжившего»: on a player's first join (2 s after entering) they get the guide book - what the compass is for,",
            "the needle, stitches and knots, the ritual, the big circle, how to survive, and crafting recipes as pictures.",
            "Works even when enabled=false. Anyone can get a new copy with /patch_guide or craft it: book + string.").define("giveOnJoin", true);
        GUIDE_COMPASS = b.comment("Legacy setting; ignored. The Broken Compass is awarded after the ritual boss victory, never on join.").define("giveCompass", false);
        b.pop();

        b.push("paralysis");
        // Stored as paralysis.enabled, separate from the root switch.
        PARALYSIS = b.comment("Сонный паралич (rewritten in 5.5): it starts inside a real night's sleep and you stay in the bed. Something stands at the foot",
            "of the bed and comes closer while you look at it. Turn your head away and hold the right mouse button (eyes shut) until it is gone.",
            "Escaped - the night ends as usual. Caught or too slow - you wake up not rested. Other players only see you asleep.").define("enabled", true);
        PARALYSIS_CHANCE = b.comment("Percent chance per night of sleep (+5 per stage of «Рассудок»). 5.1.x rolled 50% on every wake-up.").defineInRange("chance", 20, 0, 100);
        // Unlike BACKUP_DAYS, whose minimum is 1, this one accepts 0.
        PARALYSIS_DAYS = b.comment("Minimum in-game days between two paralyses for a player.").defineInRange("minimumDays", 2, 0, 100);
        // It lasts 75 s by default, within 30 to 300.
        PARALYSIS_SECONDS = b.comment("How long it can last before it stands there until morning.").defineInRange("seconds", 75, 30, 300);
        PARALYSIS_PULL = b.comment("While someone is paralysed, other players are pulled into the Flesh Pit until it ends (as in 5.1.x).").define("pullOthersIntoFleshPit", true);
        b.pop();

        // build comes after every define, so all values above belong to the spec; it also assigns
        // the last static final field, which Java requires to be set before the initializer ends.
        SPEC = b.build();
    }

    /** Master switch AND one switch; true while the config is not loaded yet. */
    public static boolean on(ForgeConfigSpec.BooleanValue value) {
        try {
            // Example: with the master switch true and sewn false the result is false, and with
            // the master switch false every switch reads false whatever its own value. on(ENABLED)
            // reduces to the master switch alone.
            return ENABLED.get() && value.get();
        } catch (IllegalStateException notLoaded) {
            // Reading a value before the spec is loaded throws IllegalStateException. Answering
            // true here means every switch counts as on during that window.
            return true;
        }
    }

    /**
     * Returns the configured int, or the caller's fallback before the config is loaded. The
     * fallback does not come from the spec default, so get(AWAY_CHANCE, 0) gives 0 there even
     * though the defined default is 35. Unlike on, this method ignores the master switch.
     */
    public static int get(ForgeConfigSpec.IntValue value, int fallback) {
        try {
            return value.get();
        } catch (IllegalStateException notLoaded) {
            return fallback;
        }
    }
}
