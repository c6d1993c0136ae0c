/*
 * Reacts to a player's chat and schedules per-player glitch events, with all state kept as g_ keys
 * in that player's scenes tag and all times measured against the player's seconds counter. chat()
 * stores the last words and may queue a delayed reply or a twin dialogue line; tick() later
 * delivers those, runs the silence-then-lie sequence, and either schedules the next random event
 * or advances the twin through steps 0, 1 and 2. Any code that sets g_twin to 0 with a g_twin_at
 * time starts the twin, and stopTwin clears it early. The keyword, nick, echo and sign-line
 * helpers are pure functions that this flow reuses.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.network.GlitchPacket;
import dev.zenlalor.uprising.network.ModNetwork;
import dev.zenlalor.uprising.system.UprisingSavedData;

import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraftforge.network.PacketDistributor;

/**
 * Chat-driven glitches: delayed replies to what the player wrote, a twin that joins and
 * leaves the player list, and small world glitches.
 *
 * The twin's free dialogue and the joke refusal check live in {@link TwinDialogue}.
 *
 * {@link #classify} sorts text into a topic by keywords in both Russian and English.
 * {@link #twin} writes the nick with one substitution of characters. {@link #echo} just
 * cuts out a clean fragment of the words.
 */
public final class GlitchDirector {
    /**
     * Ordinals index WORDS, so NAME must stay at index 6; NONE and QUESTION have no keyword row
     * and only come from the fallbacks in classify.
     */
    public enum Topic { NONE, GREET, WHO, LEAVE, HELP, FEAR, NAME, QUESTION }

    private GlitchDirector() {
    }

    /**
     * Keywords per topic, indexed by {@link Topic} ordinal, in Russian and English.
     * Topics from WHO on match as substrings in this order; greetings only as whole words.
     */
    private static final String[][] WORDS = {
            {},
            {"привет", "прив", "здравствуй", "хай", "hello", "hi ", "hey", "yo "},
            {"кто здесь", "кто ты", "кто это", "ты кто", "who are you", "who is there",
                    "who's there", "whos there"},
            {"уходи", "отстань", "оставь меня", "свали", "исчезни", "go away", "leave me",
                    "stop it", "get out"},
            {"помогите", "помоги", "спасите", "help", "save me"},
            {"страшно", "боюсь", "мне жутко", "scared", "afraid", "creepy"},
            {"error", "эррор", "еррор", "patch", "патч", "herobrine", "хиробрин"},
    };

    /**
     * Substring topics are tried first, so "who are you?" gives WHO rather than QUESTION, and
     * "help" also matches inside longer words such as "helpful". A null input gives NONE.
     */
    public static Topic classify(String raw) {
        if (raw == null) return Topic.NONE;
        // Padding with spaces lets whole-word greeting checks match at the very start or end of
        // the text.
        String s = " " + raw.toLowerCase(java.util.Locale.ROOT).replace('ё', 'е') + " ";
        // Starts at row 2 to skip the empty row and the greeting row; rows are tried in order and
        // the first hit wins, so LEAVE beats HELP when both occur.
        for (int t = 2; t < WORDS.length; t++) {
            for (String w : WORDS[t]) if (s.contains(w)) return Topic.values()[t];
        }
        // A greeting counts only with a space before it and a space, comma, '!' or '.' after it:
        // "hi there" matches " hi ", "this" does not, and "hi?" falls through to QUESTION.
        for (String alt : WORDS[1]) {
            if (s.contains(" " + alt.trim() + " ") || s.contains(" " + alt.trim() + ",")
                    || s.contains(" " + alt.trim() + "!") || s.contains(" " + alt.trim() + ".")) {
                return Topic.GREET;
            }
        }
        return s.trim().endsWith("?") ? Topic.QUESTION : Topic.NONE;
    }

    /**
     * Stable substitution: the same id always has the same nick pattern, but not by any means
     * the real nickname.
     */
    public static String twin(String name, UUID id) {
        // Names shorter than two characters just get "_" appended; a null name becomes "null_" by
        // string concatenation.
        if (name == null || name.length() < 2) return name + "_";
        // Seeding from the UUID's low bits makes every choice below repeat on each call for the
        // same player.
        Random r = new Random(id.getLeastSignificantBits() ^ 0x5eedL);
        char[] c = name.toCharArray();
        // kind 0 swaps two neighbours, kind 1 swaps a vowel, and kind 2 doubles or drops a
        // character; the earlier kinds fall through to the later ones when they cannot apply.
        int kind = r.nextInt(3);
        // i ends up in 1..length-1 so that c[i - 1] exists; for a two-character name nextInt(1) is
        // 0 and i is 1.
        int i = 1 + r.nextInt(Math.max(1, c.length - 1));
        i = Math.min(i, c.length - 1);
        // Swapping equal neighbours would change nothing, so that case falls through to the vowel
        // step.
        if (kind == 0 && c[i] != c[i - 1]) {
            char t = c[i];
            c[i] = c[i - 1];
            c[i - 1] = t;
            return new String(c);
        }
        // Maps by position: a↔e, i→o, o→u, u→i, and y or Y flips case. The scan runs from the end
        // and skips index 0, e.g. "Steve" becomes "Steva".
        String vow = "aeiouyAEIOUY";
        String sub = "eaouiYEAOUIy";
        for (int k = c.length - 1; k >= 1; k--) {
            int v = vow.indexOf(c[k]);
            if (v >= 0 && kind != 2) {
                c[k] = sub.charAt(v);
                return new String(c);
            }
        }
        // Last resort: shorter names get character i doubled ("Notch" with i=2 gives "Nottch"),
        // and names of 16 or more lose character i.
        return name.length() < 16
                ? name.substring(0, i) + name.charAt(i) + name.substring(i)
                : name.substring(0, i) + name.substring(i + 1);
    }

    /** The "clean fragment" of words for repetition: the same text, lower case and without punctuation. */
    public static String echo(String raw) {
        // Null gives an empty string, which callers treat as "nothing to echo".
        if (raw == null) return "";
        String s = raw.toLowerCase(java.util.Locale.ROOT)
                .replaceAll("[!?.,;:()\\[\\]{}<>\"']", "")
                .replaceAll("\\s+", " ").trim();
        // Capped at 48 characters and trimmed again, because the cut may end on a space.
        return s.length() > 48 ? s.substring(0, 48).trim() : s;
    }

    /** Wrap the echo in four lines of sign: 4x15 characters, the way the sign will fit. */
    public static String[] signLines(String raw) {
        // Returns four strings, unused lines left empty. For "where are you going now" the result
        // is "where are you", "going now", "", "".
        String[] out = {"", "", "", ""};
        int line = 0;
        for (String w : echo(raw).split(" ")) {
            if (w.isEmpty()) continue;
            // A single word longer than a line is cut to 15 characters so it can always fit on an
            // empty line.
            if (w.length() > 15) w = w.substring(0, 15);
            // The extra 1 counts the joining space, which is needed only when the line already has
            // text.
            if (out[line].length() + w.length() + (out[line].isEmpty() ? 0 : 1) > 15) {
                // Once the fourth line is full, the remaining words are dropped.
                if (++line > 3) return out;
            }
            out[line] = out[line].isEmpty() ? w : out[line] + " " + w;
        }
        return out;
    }

    // ---------- hook in chat ----------

    private static CompoundTag scenes(ServerPlayer p) {
        // The per-player tag that every method here reads and writes; all scene keys live in it.
        return UprisingSavedData.get(p.server).get(p.getUUID()).scenes;
    }

    private static long now(ServerPlayer p) {
        // All due times stored in the scenes tag are compared with this counter.
        return UprisingSavedData.get(p.server).get(p.getUUID()).seconds;
    }

    private static Component twinName(ServerPlayer p) {
        return Component.literal(twin(p.getGameProfile().getName(), p.getUUID()));
    }

    private static void say(ServerPlayer p, Component text) {
        // Uses the vanilla chat line format, so the twin's words look like an ordinary player
        // message sent under the twin nick.
        TwinPresence.message(p, Component.translatable("chat.type.text", twinName(p), text));
    }

    /** True — if our event talked (the original player message will not go). */
    public static boolean chat(ServerPlayer p, String raw) {
        // Order matters: a pending joke answer takes priority over free dialogue, and both come
        // before the ordinary delayed-reply logic.
        if (GlitchConfig.on(GlitchConfig.CHAT) && VeilDirector.eligible(p)) {
            if (jokeAnswer(p, raw)) return true;
            if (dialogue(p, raw)) return true;
        }
        // The twin may be visible to this player as a guest; let its owner's scene answer.
        if (GlitchConfig.on(GlitchConfig.CHAT) && VeilDirector.eligible(p)) {
            // When the player can see another player's twin, that owner's scene state answers
            // instead.
            for (ServerPlayer owner : TwinPresence.visibleOwners(p)) {
                if (jokeAnswer(owner, raw) || dialogue(owner, raw)) return true;
            }
        }
        // During a story recording the message passes through untouched and no words are stored.
        if (!GlitchConfig.on(GlitchConfig.CHAT) || !VeilDirector.eligible(p)
                || StoryDirector.recording(p)) return false;

        CompoundTag s = scenes(p);
        long t = now(p);
        String clean = raw == null ? "" : raw.trim();
        // Commands and empty text are never stored or answered.
        if (clean.isEmpty() || clean.startsWith("/")) return false;
        // The last words, capped at 96 characters, feed echo replies, twin step 1 and the sign
        // event, which needs them to be under 3600 seconds old.
        s.putString("g_words", clean.length() > 96 ? clean.substring(0, 96) : clean);
        s.putLong("g_words_at", t);
        // Below pressure 1 the words are still remembered but no reply is scheduled.
        if (VeilDirector.pressure(p) < 1) return false;
        // Only one reply can be pending, and a new one waits until the cooldown set on the last
        // success has passed.
        if (s.getLong("g_reply_after") > t || s.contains("g_reply")) return false;

        Topic topic = classify(clean);
        int chance = switch (topic) {
            case WHO, NAME -> 70;
            case LEAVE, HELP -> 60;
            case GREET, FEAR -> 45;
            case QUESTION -> 25;
            default -> 6;
        };
        // A roll of 0..99 must land below the chance, so a WHO message gets a reply on 70 of 100
        // rolls.
        if (p.getRandom().nextInt(100) >= chance) return false;

        // Produces "echo" for NONE, otherwise a key such as "who.2" that tick appends to
        // "patch.glitch.reply.".
        String reply = topic == Topic.NONE
                ? "echo" : topic.name().toLowerCase(java.util.Locale.ROOT) + "."
                + p.getRandom().nextInt(3);
        s.putString("g_reply", reply);
        // The reply arrives 4 to 12 seconds later, and the next one is possible only after 150 to
        // 299 seconds.
        s.putLong("g_reply_due", t + 4 + p.getRandom().nextInt(9));
        s.putLong("g_reply_after", t + 150 + p.getRandom().nextInt(150));
        return true;
    }

    private static boolean jokeAnswer(ServerPlayer p, String raw) {
        CompoundTag s = scenes(p);
        // Active only while the twin is waiting for a joke answer; commands still go through.
        if (!s.getBoolean("g_joke_wait") || raw == null || raw.isBlank()
                || raw.trim().startsWith("/")) return false;
        // Once the twin's timer has passed, any further message is swallowed with no reply.
        if (now(p) >= s.getLong("g_twin_at")) {
            // The answer window is over: swallow the message without a reply.
            return true;
        }
        // Clearing the wait flag makes only the first answer count.
        s.remove("g_joke_wait");
        say(p, Component.translatable(TwinDialogue.jokeRefusal(raw)
                ? "patch.twin.joke.punch" : "patch.twin.joke.yes"));
        // g_twin is already 2 at this point, so the twin leaves two seconds after answering.
        s.putLong("g_twin_at", now(p) + 2);
        BlackVisitorDirector.joke(p);
        UprisingSavedData.get(p.server).setDirty();
        return true;
    }

    private static boolean dialogue(ServerPlayer p, String raw) {
        if (raw == null || raw.isBlank() || raw.trim().startsWith("/")) return false;
        CompoundTag s = scenes(p);
        // A positive g_twin means the twin is currently on the player list.
        boolean chatTwin = s.contains("g_twin") && s.getInt("g_twin") > 0;
        List<MirrorSelfEntity> mirrors = p.serverLevel().getEntitiesOfClass(
                MirrorSelfEntity.class, p.getBoundingBox().inflate(64),
                e -> e.belongs(p.getUUID()));
        // Free dialogue needs either a visible twin or a mirror entity of this player within 64
        // blocks.
        if (!chatTwin && mirrors.isEmpty()) return false;
        // Once the joke is set up, messages are swallowed so the twin stays silent until it asks
        // its question.
        if (s.getBoolean("g_joke")) return true; // the offer has been made
        long t = now(p);
        // Type 10 is the NBT compound tag id; each entry holds one queued text.
        ListTag queue = s.getList("g_dlg_queue", 10);
        // At most 8 lines are queued; beyond that, messages are swallowed without a new reply.
        if (queue.size() >= 8) return true;
        TwinDialogue.Reply reply = TwinDialogue.reply(raw, s.getString("g_dlg_topic"),
                s.getInt("g_dlg_turn"), s.getBoolean("g_dlg_ru"),
                new Random(p.getRandom().nextLong()));
        // With no reply, false lets the message go through normally.
        if (reply == null) return false;
        CompoundTag message = new CompoundTag();
        message.putString("text", reply.text());
        queue.add(message);
        s.put("g_dlg_queue", queue);
        // Only the first queued line sets the delay of 1 or 2 seconds; later lines are released
        // one per second by tick.
        if (queue.size() == 1) s.putLong("g_dlg_due", t + 1 + p.getRandom().nextInt(2));
        s.putString("g_dlg_topic", reply.topic());
        s.putBoolean("g_dlg_ru", reply.russian());
        s.putInt("g_dlg_turn", s.getInt("g_dlg_turn") + 1);
        // Talking keeps a visible twin around: it moves to the leaving step and stays for another
        // 60 seconds.
        if (chatTwin) {
            s.putInt("g_twin", 2);
            s.putLong("g_twin_at", t + 60);
        }
        for (MirrorSelfEntity mirror : mirrors) mirror.beginDialogue();
        UprisingSavedData.get(p.server).setDirty();
        return true;
    }

    /** Start the twin event now. */
    public static boolean startTwin(ServerPlayer p) {
        // Clears any earlier twin scene so a restart never mixes stale joke or dialogue state with
        // the new one.
        if (!GlitchConfig.on(GlitchConfig.TWIN) || !VeilDirector.eligible(p)) return false;
        CompoundTag s = scenes(p);
        // Clear whatever an earlier twin scene left behind before starting over.
        TwinPresence.hide(p);
        s.remove("g_joke");
        s.remove("g_joke_wait");
        s.remove("g_reply");
        s.remove("g_dlg_queue");
        s.remove("g_dlg_topic");
        s.remove("g_dlg_turn");
        // Step 0 with a due time one second away makes tick show the twin on its next pass after
        // that time.
        s.putInt("g_twin", 0);
        s.putLong("g_twin_at", now(p) + 1);
        UprisingSavedData.get(p.server).setDirty();
        return true;
    }

    /** Preemptively finish everything that owns a “player in the tab list”. */
    public static void stopTwin(ServerPlayer p) {
        CompoundTag s = scenes(p);
        // The "left the game" line is sent only if the twin was actually shown.
        if (s.contains("g_twin") && s.getInt("g_twin") > 0) {
            TwinPresence.message(p, Component.translatable(
                    "multiplayer.player.left", twinName(p)).withStyle(ChatFormatting.YELLOW));
        }
        TwinPresence.hide(p);
        s.remove("g_joke");
        s.remove("g_joke_wait");
        s.remove("g_twin");
        s.remove("g_twin_at");
        s.remove("g_dlg_queue");
        s.remove("g_dlg_topic");
        s.remove("g_dlg_turn");
        UprisingSavedData.get(p.server).setDirty();
    }

    private static void send(ServerPlayer p, int kind, int ticks, String text) {
        // Sent only to this player; the meaning of kind and ticks is handled on the client side of
        // GlitchPacket.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                new GlitchPacket(kind, ticks, text));
    }

    // ---------- tick ----------

    public static void tick(ServerPlayer p) {
        // Runs in a fixed order: joke tick, one queued dialogue line, a due reply, the lie, and
        // then either event scheduling or the twin steps.
        if (!GlitchConfig.on(GlitchConfig.ENABLED)) return;
        CompoundTag s = scenes(p);
        long t = now(p);
        TwinJoke.tick(p, t);

        // One queued line is spoken per call once due, and the next is due a second later; the
        // queue key is removed when it empties.
        if (s.contains("g_dlg_queue") && t >= s.getLong("g_dlg_due")) {
            ListTag queue = s.getList("g_dlg_queue", 10);
            if (!queue.isEmpty()) {
                say(p, Component.literal(queue.getCompound(0).getString("text")));
                queue.remove(0);
            }
            if (queue.isEmpty()) {
                s.remove("g_dlg_queue");
                s.remove("g_dlg_due");
            } else {
                s.put("g_dlg_queue", queue);
                s.putLong("g_dlg_due", t + 1);
            }
        }

        // a pending reply is due
        if (s.contains("g_reply") && t >= s.getLong("g_reply_due")) {
            String r = s.getString("g_reply");
            s.remove("g_reply");
            // Echo replies repeat the latest stored words; if nothing usable is left, the reply is
            // dropped silently.
            if (r.equals("echo")) {
                String e = echo(s.getString("g_words"));
                if (!e.isEmpty()) say(p, Component.literal(e));
            } else {
                say(p, Component.translatable("patch.glitch.reply." + r));
                if (r.startsWith("leave")) {
                    // Asked to leave: go quiet for a while, then admit it was a lie.
                    s.putLong("g_silence_until", t + 300 + p.getRandom().nextInt(240));
                    s.putBoolean("g_lie", true);
                }
            }
            VeilDirector.remember(p, 1);
        }
        if (s.getBoolean("g_lie") && t >= s.getLong("g_silence_until")) {
            s.remove("g_lie");
            say(p, Component.translatable("patch.glitch.lie"));
            UprisingSavedData.PlayerData d = UprisingSavedData.get(p.server).get(p.getUUID());
            // Moving nextEvent to at most five seconds away makes another event follow the lie
            // soon after.
            d.nextEvent = Math.min(d.nextEvent, t + 5); // The lie is followed by something.
        }

        // no twin: schedule the next glitch event; otherwise run the twin's steps
        if (!s.contains("g_twin")) {
            // No new event is scheduled or started while a silence is in effect.
            if (t < s.getLong("g_silence_until")) return;
            if (!s.contains("g_next")) {
                // The first pass only schedules: with a cooldown of 600 this gives 300 + 0..299.
                // The max(1, ...) keeps nextInt from getting zero.
                s.putLong("g_next", t + GlitchConfig.cooldown() / 2
                        + p.getRandom().nextInt(Math.max(1, GlitchConfig.cooldown() / 2)));
                return;
            }
            // An event needs pressure of at least 2 and every shared pacing check below to pass.
            if (t < s.getLong("g_next") || VeilDirector.pressure(p) < 2) return;
            if (!VeilDirector.laneAvailable(p) || StoryDirector.active(p) || StoryDirector.resting(p))
                return;
            if (AdaptiveDread.early(p) || !Pace.ready(p)) return;
            if (event(p, t)) {
                VeilDirector.remember(p, 1);
                Pace.hold(p, 45 + p.getRandom().nextInt(46));
            }
            // Rescheduling happens whether or not the event ran, e.g. 600 + 0..299 for a cooldown
            // of 600.
            s.putLong("g_next", t + GlitchConfig.cooldown()
                    + p.getRandom().nextInt(Math.max(1, GlitchConfig.cooldown() / 2)));
            return;
        }

        int step = s.getInt("g_twin");
        long at = s.getLong("g_twin_at");
        // While the twin is shown, its presence is re-synced every 20 server ticks.
        if (step > 0 && p.server.getTickCount() % 20 == 0) TwinPresence.sync(p);
        // Step 0: the twin joins the player list, opening the twin network first if auto-open is on.
        if (step == 0 && t >= at) {
            if (TwinNetwork.autoEnabled()) TwinNetwork.autoOpen(p);
            TwinPresence.show(p);
            TwinPresence.message(p, Component.translatable(
                    "multiplayer.player.joined", twinName(p)).withStyle(ChatFormatting.YELLOW));
            s.remove("g_dlg_topic");
            s.remove("g_dlg_turn");
            s.putInt("g_twin", 1);
            // The twin speaks 5 to 9 seconds after it joins.
            s.putLong("g_twin_at", t + 5 + p.getRandom().nextInt(5));
            return;
        }
        // With a joke pending, the twin asks the question and waits 20 seconds for an answer;
        // otherwise it repeats the player's words two times in three, or else says one of four
        // stock lines, and stays 60 seconds.
        if (step == 1 && t >= at) {
            if (s.getBoolean("g_joke")) {
                TwinJoke.markOffered(p);
                s.remove("g_dlg_queue");
                say(p, Component.translatable("patch.twin.joke.question"));
                s.putBoolean("g_joke_wait", true);
                s.putLong("g_twin_at", t + 20);
            } else {
                String e = echo(s.getString("g_words"));
                say(p, !e.isEmpty() && p.getRandom().nextInt(3) != 0
                        ? Component.literal(e)
                        : Component.translatable("patch.glitch.twin." + p.getRandom().nextInt(4)));
                s.putLong("g_twin_at", t + 60);
            }
            s.putInt("g_twin", 2);
            return;
        }
        // Step 2 removes the twin and its keys, so the next tick goes back to event scheduling.
        if (step == 2 && t >= at) {
            TwinPresence.message(p, Component.translatable(
                    "multiplayer.player.left", twinName(p)).withStyle(ChatFormatting.YELLOW));
            TwinPresence.hide(p);
            s.remove("g_joke");
            s.remove("g_joke_wait");
            s.remove("g_twin");
            s.remove("g_twin_at");
        }
    }

    static boolean event(ServerPlayer p, long t) {
        CompoundTag s = scenes(p);
        UprisingSavedData.PlayerData d = UprisingSavedData.get(p.server).get(p.getUUID());
        boolean solo = p.server.isSingleplayer() && p.server.getPlayerCount() == 1;
        boolean words = s.contains("g_words")
                && t - s.getLong("g_words_at") < 3600; // talked recently
        // Away means in the home dimension and more than 48 blocks from home, i.e. squared
        // distance above 2304.
        boolean away = d.homeKnown && d.homeDimension.equals(
                p.level().dimension().location().toString())
                && p.blockPosition().distSqr(BlockPos.of(d.homePos)) > 48 * 48;

        // A weighted pick: each option is added once per unit of weight. With everything on and
        // signs allowed there are 12 entries, so the twin gets 3 in 12.
        java.util.ArrayList<Integer> options = new java.util.ArrayList<>();
        if (GlitchConfig.on(GlitchConfig.TWIN)) { // higher weight
            for (int i = 0; i < 3; i++) options.add(0);
        }
        if (GlitchConfig.on(GlitchConfig.FAULTS)) {
            options.add(1);
            options.add(1);
        }
        if (GlitchConfig.on(GlitchConfig.INVENTORY)) options.add(2);
        // Signs need words from the last hour and the player away from a known home.
        if (GlitchConfig.on(GlitchConfig.WORDS_ON_SIGNS) && words && away) {
            options.add(3);
            options.add(3);
        }
        if (GlitchConfig.on(GlitchConfig.PATCH_BLOCKS)) {
            options.add(4);
            options.add(4);
        }
        if (GlitchConfig.on(GlitchConfig.MIRROR)) {
            options.add(5);
            options.add(5);
        }
        if (options.isEmpty()) return false;

        int pick = options.get(p.getRandom().nextInt(options.size()));
        return switch (pick) {
            case 0 -> { // the twin joins
                s.putInt("g_twin", 0);
                s.putLong("g_twin_at", t + 1);
                yield true;
            }
            case 1 -> { // client fault; in single player it may come with a breath behind the player
                // Outside a single player world with one player, only kind 2 is sent; kinds 0 and
                // 1 also play a breath sound two blocks behind the player's view and one block up.
                int kind = solo ? p.getRandom().nextInt(3) : 2;
                send(p, kind, kind == 0 ? 220 : kind == 1 ? 70 : 900, "");
                if (kind < 2) {
                    HorrorDirector.spatial(p, "breath_close",
                            p.position().add(p.getLookAngle().scale(-2)).add(0, 1, 0),
                            0.18F, 0.8F);
                }
                yield true;
            }
            case 2 -> { // inventory glitch
                send(p, 3, 600, "");
                yield true;
            }
            // The sign, patch and mirror cases report their own success, and false lets the caller
            // skip the pacing hold.
            case 3 -> wordsSign(p, BlockPos.of(d.homePos), s.getString("g_words"));
            case 4 -> SeamDirector.patch(p);
            case 5 -> SeamDirector.mirror(p);
            default -> false;
        };
    }

    /** Put a sign near home with the player's words. */
    public static boolean wordsSign(ServerPlayer p, BlockPos home, String words) {
        ServerLevel w = p.serverLevel();
        // Nothing is placed when mobGriefing is off or the home chunk is not loaded.
        if (!w.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING) || !w.isLoaded(home)) return false;
        String[] lines = signLines(words);
        // An empty first line means the words held nothing printable.
        if (lines[0].isEmpty()) return false;
        // A free standing spot about six blocks from home, in a random direction.
        BlockPos b = EncounterGeometry.findStanding(p, home, 6.0,
                p.getRandom().nextDouble() * Math.PI * 2, 1.0F);
        // The spot must be loaded air with no fluid, so no existing block is replaced.
        if (b == null || !w.isLoaded(b) || !w.getBlockState(b).isAir()
                || !w.getFluidState(b).isEmpty()) return false;
        // Post a place event so protection mods can veto it; a cancelled event leaves the world untouched.
        net.minecraftforge.common.util.BlockSnapshot snap =
                net.minecraftforge.common.util.BlockSnapshot.create(w.dimension(), w, b);
        // post returns true when a listener cancels the placement.
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(
                new net.minecraftforge.event.level.BlockEvent.EntityPlaceEvent(
                        snap, w.getBlockState(b.below()), p))) return false;
        // Face the player.
        double dx = p.getX() - b.getX(), dz = p.getZ() - b.getZ();
        // Converts the angle to the player into one of 16 sign rotations of 22.5 degrees: a player
        // straight toward +Z gives 0, toward -X gives 4; floorMod turns negative values into
        // 0..15.
        int rot = Math.floorMod((int) Math.round(Math.atan2(-dx, dz) * 8 / Math.PI), 16);
        // Flag 3 notifies neighbours and sends the change to clients.
        if (!w.setBlock(b,
                Blocks.OAK_SIGN.defaultBlockState().setValue(StandingSignBlock.ROTATION, rot), 3)) {
            return false;
        }
        // The front text is replaced line by line, and the block update resends it so clients show
        // the words.
        if (w.getBlockEntity(b) instanceof SignBlockEntity sign) {
            net.minecraft.world.level.block.entity.SignText t = sign.getFrontText();
            for (int i = 0; i < 4; i++) t = t.setMessage(i, Component.literal(lines[i]));
            sign.setText(t, true);
            sign.setChanged();
            w.sendBlockUpdated(b, w.getBlockState(b), w.getBlockState(b), 3);
        }
        return true;
    }

}
