/*
 * Records when a player logs out and, on a later login after a long enough absence and a random
 * roll, flags a pending visit in the player's saved scenes tag. Every 20 server ticks, online
 * players with a pending visit or an owed dark home are checked. Once they are within 64 blocks of
 * their known home in the same dimension, visit and/or darken run. visit changes the world only
 * when the game rule f_46132_ is on; it leaves a book when nothing changed, and otherwise in two
 * cases out of three. Separately, a per-server map of due ticks makes the twin's name show a leave
 * message shortly after login. That map is cleared on logout, on server stop, and when the player
 * is gone.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.system.UprisingSavedData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Что произошло, пока игрока не было.
 *
 * После долгого отсутствия с некоторой вероятностью назначается визит: у дома гаснут факелы,
 * открываются двери, пересыпается сундук, а у дома остаётся книга от двойника.
 */
@Mod.EventBusSubscriber(modid = "uprising")
public final class AbsenceDirector {
    /**
     * Key in the scenes tag holding the wall-clock logout time in milliseconds.
     */
    private static final String LEFT_AT = "hell_left_at";
    /**
     * Key of the boolean flag for a pending visit, set by login or schedule and consumed by tick.
     */
    private static final String VISIT = "hell_visit";

    /** Сколько вариантов строк есть для книги. */
    private static final int BOOK_LINES = 8;

    /* Тик сервера, на котором двойник «выйдет» из чата; по серверу и игроку. */
    private static final Map<MinecraftServer, Map<UUID, Integer>> GREETINGS
            = new IdentityHashMap<>();

    private AbsenceDirector() {}

    /**
     * The tag lives in UprisingSavedData, so every method here that writes to it follows with
     * m_77762_ on that data.
     */
    private static CompoundTag scenes(ServerPlayer player) {
        return UprisingSavedData.get(player.f_8924_).get(player.m_20148_()).scenes;
    }

    /** Имя двойника. */
    private static String twinName(ServerPlayer player) {
        return GlitchDirector.twin(player.m_36316_().getName(), player.m_20148_());
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Wall-clock time rather than server ticks, so time away counts even while the server is
        // not running.
        scenes(player).m_128356_(LEFT_AT, System.currentTimeMillis());
        UprisingSavedData.get(player.f_8924_).m_77762_();
        var greetings = GREETINGS.get(player.f_8924_);
        // Drops any greeting still due, so it won't fire for a player who left.
        if (greetings != null) greetings.remove(player.m_20148_());
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        CompoundTag s = scenes(player);
        long left = s.m_128454_(LEFT_AT);
        // The stored time is removed as soon as it is read, so each logout is judged only once.
        s.m_128473_(LEFT_AT);
        long away = System.currentTimeMillis() - left;
        // left <= 0 rejects a missing or unset time. With the default of 10 minutes, the threshold
        // is 600,000 ms, so being away for 9 minutes returns here.
        if (left <= 0 || away < HellConfig.get(HellConfig.AWAY_MINUTES, 10) * 60_000L
                || !HellConfig.on(HellConfig.AWAY)) return;

        /* Не каждый выход — повод. */
        if (player.m_217043_().m_188503_(100) >= HellConfig.get(HellConfig.AWAY_CHANCE, 35)) return;

        // Reached only when the roll from m_188503_(100) falls under AWAY_CHANCE, which defaults
        // to 35.
        s.m_128379_(VISIT, true);
        UprisingSavedData.get(player.f_8924_).m_77762_();

        if (GlitchConfig.on(GlitchConfig.TWIN)) {
            // The greeting is due 60 ticks plus a random offset from m_188503_(60) after the
            // current server tick.
            GREETINGS.computeIfAbsent(player.f_8924_, k -> new HashMap<>())
                    .put(player.m_20148_(),
                            player.f_8924_.m_129921_() + 60 + player.m_217043_().m_188503_(60));
        }
    }

    /** Назначает визит на ближайшую проверку у дома. */
    public static void schedule(ServerPlayer player) {
        // Sets the flag with no absence or chance check; tick still waits for the player to be
        // near home.
        scenes(player).m_128379_(VISIT, true);
        UprisingSavedData.get(player.f_8924_).m_77762_();
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        int now = server.m_129921_();

        var greetings = GREETINGS.get(server);
        // Iterates over a copy of the keys because entries are removed inside the loop.
        if (greetings != null) for (var id : new ArrayList<>(greetings.keySet())) {
            ServerPlayer who = server.m_6846_().m_11259_(id);
            if (who == null) { greetings.remove(id); continue; }
            if (now < greetings.get(id)) continue;
            greetings.remove(id);
            // Uses the multiplayer.player.left key with the twin's name in yellow, so it reads
            // like a player-left message.
            TwinPresence.message(who, Component.m_237110_("multiplayer.player.left",
                    Component.m_237113_(twinName(who))).m_130940_(ChatFormatting.YELLOW));
        }

        // Home checks run once every 20 ticks, on ticks 7, 27, 47 and so on.
        if (now % 20 != 7) return;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            CompoundTag s = scenes(player);
            boolean pending = s.m_128471_(VISIT);
            boolean darkHome = TwinDeal.darkHomeOwed(player);
            if (!pending && !darkHome) continue;

            /* Без дома рядом визит ждёт, пока игрок не окажется у дома. */
            UprisingSavedData.PlayerData data = UprisingSavedData.get(server).get(player.m_20148_());
            // The home must be known and in the player's current dimension, compared by its string
            // id.
            if (!data.homeKnown || !data.homeDimension.equals(
                    player.m_9236_().m_46472_().m_135782_().toString())) continue;
            BlockPos home = BlockPos.m_122022_(data.homePos);
            ServerLevel level = player.m_284548_();
            // The distance is squared, so more than 64 blocks away (over 4096) means waiting. The
            // box 10 blocks around home must also pass m_46832_.
            if (player.m_20183_().m_123331_(home) > 64 * 64
                    || !level.m_46832_(home.m_7918_(-10, 0, -10), home.m_7918_(10, 0, 10))) continue;

            /* Визит и тёмный дом списываются каждый отдельно. */
            if (pending) {
                // The flag is cleared before the visit runs, so the next check will not repeat it.
                s.m_128473_(VISIT);
                visit(player, home);
                Mind.shock(player, 8);
            }
            if (darkHome) {
                // The owed dark home is marked paid before darken runs. darken returns 0 without
                // changes when f_46132_ is off.
                TwinDeal.darkHomePaid(player);
                darken(player, home, 10, 64);
            }
            // Saved once for whichever of the two ran.
            UprisingSavedData.get(server).m_77762_();
        }
    }

    /** @return сколько различий появилось. Ноль не бывает — тогда остаётся книга. */
    public static int visit(ServerPlayer player, BlockPos home) {
        ServerLevel level = player.m_284548_();
        boolean grief = level.m_46469_().m_46207_(GameRules.f_46132_);
        // A single Random seeded from the player's random drives every choice in this visit: torch
        // count, chest order, sign coin and book lines.
        Random rnd = new Random(player.m_217043_().m_188505_());
        int done = 0;

        if (grief) {
            /* Трогать мир можно, только если правила разрешают грифинг. */
            done += darken(player, home, 8, 3 + rnd.nextInt(4));
            done += openDoors(level, home, 8);
            if (HellConfig.on(HellConfig.AWAY_CHESTS) && shuffleNearest(level, home, 8, rnd)) done++;

            CompoundTag s = scenes(player);
            // The words sign is tried only when g_words exists and a coin flip passes, and counts
            // only if wordsSign returns true.
            if (s.m_128441_("g_words") && rnd.nextBoolean()
                    && GlitchDirector.wordsSign(player, home, s.m_128461_("g_words"))) done++;
        }

        /* Книга — если ничего не изменилось, а иначе в двух случаях из трёх. */
        if (done == 0 || rnd.nextInt(3) != 0) {
            book(player, home, rnd);
            done++;
        }
        return done;
    }

    /** Гасит до {@code count} факелов вокруг дома в случайном порядке. */
    static int darken(ServerPlayer player, BlockPos home, int radius, int count) {
        ServerLevel level = player.m_284548_();
        // Checks f_46132_ itself, so calls from tick also leave the world alone when the rule is
        // off.
        if (!level.m_46469_().m_46207_(GameRules.f_46132_)) return 0;

        List<BlockPos> lit = new ArrayList<>();
        // Scans a box of radius blocks sideways and 4 up and down, skipping positions that fail
        // m_46805_. Only the two block types listed are collected.
        for (BlockPos pos : BlockPos.m_121940_(home.m_7918_(-radius, -4, -radius),
                home.m_7918_(radius, 4, radius))) {
            if (!level.m_46805_(pos)) continue;
            BlockState state = level.m_8055_(pos);
            if (!state.m_60713_(Blocks.f_50081_)
                    && !state.m_60713_(Blocks.f_50082_)) continue;
            lit.add(pos.m_7949_());
        }
        // Shuffles with a fresh Random from the player's random, so which torches go out varies.
        Collections.shuffle(lit, new Random(player.m_217043_().m_188505_()));

        int done = 0;
        for (BlockPos pos : lit) {
            // Stops at count, or sooner when fewer matching blocks exist. tick passes 64, so
            // usually every match goes out.
            if (done >= count) break;
            EncounterGeometry.darken(player, pos);
            done++;
        }
        return done;
    }

    /** Открывает закрытые деревянные двери вокруг дома. */
    static int openDoors(ServerLevel level, BlockPos home, int radius) {
        int done = 0;
        for (BlockPos pos : BlockPos.m_121940_(home.m_7918_(-radius, -3, -radius),
                home.m_7918_(radius, 3, radius))) {
            if (!level.m_46805_(pos)) continue;
            BlockState state = level.m_8055_(pos);
            if (!(state.m_60734_() instanceof DoorBlock)) continue;
            // Only the lower half is changed, so each door counts once.
            if (state.m_61143_(DoorBlock.f_52730_) != DoubleBlockHalf.LOWER) continue;
            // Doors already open are skipped and not counted.
            if (state.m_61143_(DoorBlock.f_52727_)) continue;
            if (!state.m_204336_(BlockTags.f_13095_)) continue;
            // Writes the same state with the open property set to true; done counts doors opened.
            level.m_7731_(pos, state.m_61124_(DoorBlock.f_52727_, true), 10);
            done++;
        }
        return done;
    }

    /**
     * Пересыпает ближайший к дому непустой сундук или бочку. {@code Container} вместо двух веток
     * на два типа контейнеров.
     */
    static boolean shuffleNearest(ServerLevel level, BlockPos home, int radius, Random rnd) {
        // Keeps the nearest match by squared distance. On a tie, the first one found stays.
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.m_121940_(home.m_7918_(-radius, -3, -radius),
                home.m_7918_(radius, 3, radius))) {
            if (!level.m_46805_(pos)) continue;
            BlockEntity be = level.m_7702_(pos);
            if (!(be instanceof ChestBlockEntity) && !(be instanceof BarrelBlockEntity)) continue;
            // Containers for which m_7983_ is true are skipped, so only one with items is picked.
            if (((Container) be).m_7983_()) continue;
            double dist = pos.m_123331_(home);
            if (dist < bestDist) { bestDist = dist; best = pos.m_7949_(); }
        }
        if (best == null) return false;

        // The block entity is fetched again at the chosen position.
        shuffle((Container) level.m_7702_(best), rnd);
        return true;
    }

    public static void shuffle(Container container, Random rnd) {
        List<ItemStack> all = new ArrayList<>();
        // Copies of every slot, empty ones included, are shuffled and written back. Items move
        // between slots, but the slot count stays the same.
        for (int i = 0; i < container.m_6643_(); i++) all.add(container.m_8020_(i).m_41777_());
        Collections.shuffle(all, rnd);
        for (int i = 0; i < all.size(); i++) container.m_6836_(i, all.get(i));
        // m_6596_ is called once after all slots are written.
        container.m_6596_();
    }

    /* ----------------------------------------------------------------
     *  книга
     * ---------------------------------------------------------------- */

    static void book(ServerPlayer player, BlockPos home, Random rnd) {
        ItemStack book = new ItemStack(Items.f_42615_);
        CompoundTag tag = book.m_41784_();
        tag.m_128359_("title", "...");
        tag.m_128359_("author", twinName(player));
        // Sets the resolved flag in the book's tag alongside title and author.
        tag.m_128379_("resolved", true);

        ListTag pages = new ListTag();

        // две случайные строки из BOOK_LINES вариантов
        List<Integer> lines = new ArrayList<>();
        // Indices 0 to 7 are shuffled and the first two taken, so the book's two middle pages
        // never repeat a line.
        for (int i = 0; i < BOOK_LINES; i++) lines.add(i);
        Collections.shuffle(lines, rnd);

        // The value from m_46468_ is divided by 24000 and one is added, so 30000 gives day 2.
        long days = player.f_8924_.m_129783_().m_46468_() / 24000L + 1;
        pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(
                Component.m_237110_("patch.hell.away.book.first", days))));
        for (int i = 0; i < 2; i++)
            pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(
                    Component.m_237115_("patch.hell.away.book." + lines.get(i)))));

        /* Последняя страница — искажённые сохранённые слова, если они есть. */
        String words = scenes(player).m_128461_("g_words");
        // With no saved words the last page uses a fixed key; otherwise it shows
        // GlitchDirector.echo of those words.
        pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(
                words.isEmpty()
                        ? Component.m_237115_("patch.hell.away.book.last")
                        : Component.m_237110_("patch.hell.away.book.words",
                        GlitchDirector.echo(words)))));

        tag.m_128365_("pages", pages);

        ServerLevel level = player.m_284548_();
        // Spawned centred on the home block and 0.7 above it.
        ItemEntity item = new ItemEntity(level, home.m_123341_() + 0.5, home.m_123342_() + 0.7,
                home.m_123343_() + 0.5, book);
        // The zero motion keeps the book from being thrown away from home.
        item.m_20334_(0, 0, 0);
        item.m_32010_(10);
        item.m_149678_();
        level.m_7967_(item);
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Drops the stopped server's map so the IdentityHashMap does not keep it.
        GREETINGS.remove(event.getServer());
    }
}
