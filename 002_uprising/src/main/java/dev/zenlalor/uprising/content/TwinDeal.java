/*
 * Runs a chat bargain with the player's twin. offer registers an Offer, shows the twin and
 * announces that it joined, and then the HIGHEST-priority chat handler reads the player's next yes
 * or no. The server tick moves each Offer through its stages when its next tick arrives: stage 0
 * waits for an answer, stages 1 and 2 send the acceptance and the price line, and stage 3 makes
 * the twin leave. The borrowed heart and the dark home persist in saved scene data, while
 * namelessness is held only in memory until logout or server stop. Offers and nameless sets are
 * kept per server instance by identity.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.system.UprisingSavedData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The twin joins in chat, waits for one yes/no answer and, on a yes,
 * takes a price from the player.
 */
@Mod.EventBusSubscriber(modid = "uprising")
public final class TwinDeal {
    /**
     * Number of ticks a stage-0 offer waits for an answer before the twin falls silent.
     */
    private static final int WINDOW = 240;
    public enum Answer { NONE, YES, NO }
    public enum Price { HEART, NAME, LIGHT, BED, DEBT }
    /**
     * The UUID is derived from a fixed name, so it stays the same across restarts and a modifier
     * saved with the player can still be found and removed.
     */
    private static final UUID HEART = UUID.nameUUIDFromBytes("patch-hell:borrowed-heart".getBytes(StandardCharsets.UTF_8));
    private static final String HEART_UNTIL = "hell_heart_until";
    private static final String DARK_HOME = "hell_dark_home";
    private static final Map<MinecraftServer, Map<UUID, Offer>> OFFERS = new IdentityHashMap<>();
    private static final Map<MinecraftServer, Set<UUID>> NAMELESS = new IdentityHashMap<>();

    private TwinDeal() {}
    /**
     * next is the game tick at which tick() acts on the offer, and the first prompt comes 120
     * ticks after the start.
     */
    private static final class Offer { final long started; int stage; long next; Price price; Offer(long now) { started = now; next = now + 120; } }
    private static long now(MinecraftServer s) { return s.overworld().getGameTime(); }
    private static Map<UUID, Offer> offers(MinecraftServer s) { return OFFERS.computeIfAbsent(s, k -> new HashMap<>()); }
    private static CompoundTag scenes(ServerPlayer p) { return UprisingSavedData.get(p.server).get(p.getUUID()).scenes; }
    private static Component twinName(ServerPlayer p) { return Component.literal(GlitchDirector.twin(p.getGameProfile().getName(), p.getUUID())); }
    /**
     * The twin speaks in the vanilla chat format, shown through TwinPresence.
     */
    public static void whisper(ServerPlayer p, Component words) { TwinPresence.message(p, Component.translatable("chat.type.text", twinName(p), words)); }
    public static boolean available(ServerPlayer p) {
        // Offers are refused while the g_twin scene is active or an offer is already open, so one
        // player never holds two.
        return HellConfig.on(HellConfig.DEAL) && GlitchConfig.on(GlitchConfig.TWIN) && GlitchConfig.on(GlitchConfig.CHAT)
            && !scenes(p).contains("g_twin") && !offers(p.server).containsKey(p.getUUID());
    }
    public static boolean pending(ServerPlayer p) { Map<UUID, Offer> m = OFFERS.get(p.server); return m != null && m.containsKey(p.getUUID()); }

    public static boolean offer(ServerPlayer p) {
        if (!available(p)) return false;
        offers(p.server).put(p.getUUID(), new Offer(now(p.server)));
        TwinPresence.show(p);
        TwinPresence.message(p, Component.translatable("multiplayer.player.joined", twinName(p)).withStyle(ChatFormatting.YELLOW));
        whisper(p, Component.translatable("patch.hell.deal.offer"));
        return true;
    }

    /** Withdraws an offer that has not been answered yet. */
    public static void cancel(ServerPlayer p) {
        Offer o = OFFERS.get(p.server) == null ? null : OFFERS.get(p.server).get(p.getUUID());
        // Only unanswered offers can be withdrawn; once an offer is answered, the stages finish
        // the exit on their own.
        if (o == null || o.stage != 0) return;
        leave(p);
    }

    private static void leave(ServerPlayer p) {
        Map<UUID, Offer> m = OFFERS.get(p.server); if (m != null) m.remove(p.getUUID());
        TwinPresence.message(p, Component.translatable("multiplayer.player.left", twinName(p)).withStyle(ChatFormatting.YELLOW));
        TwinPresence.hide(p);
    }

    public static Answer answer(String raw) {
        if (raw == null) return Answer.NONE;
        // Lowercasing, folding ё to е and turning punctuation into spaces makes "Да нет!"
        // normalize to "да нет".
        String text = raw.toLowerCase(Locale.ROOT).replace('ё', 'е')
            .replaceAll("[!?.,;:()\"'«»…-]", " ").replaceAll("\\s+", " ").trim();
        if (text.isEmpty()) return Answer.NONE;
        // Refusals are tried first, so "да нет" gives NO instead of matching "да". A match needs
        // the whole text or the phrase followed by a space, so "nobody" does not count as "no".
        for (String s : new String[]{"нет", "не надо", "неа", "ни за что", "откажусь", "да нет", "да ну", "no", "nope", "never", "no thanks"})
            if (text.equals(s) || text.startsWith(s + " ")) return Answer.NO;
        for (String s : new String[]{"да", "\u0434a", "ага", "угу", "давай", "хочу", "убери", "согласен", "согласна", "ок", "окей", "yes", "yeah", "yep", "ok", "okay", "sure", "do it", "please"})
            if (text.equals(s) || text.startsWith(s + " ")) return Answer.YES;
        return Answer.NONE;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void chat(ServerChatEvent e) {
        ServerPlayer p = e.getPlayer();
        Map<UUID, Offer> m = OFFERS.get(p.server); Offer o = m == null ? null : m.get(p.getUUID());
        // Only a player with an unanswered offer is intercepted; all other chat passes on
        // untouched.
        if (o == null || o.stage != 0) return;
        Answer a = answer(e.getRawText());
        if (a == Answer.NONE) return;
        // A recognised answer is cancelled from public chat and echoed back only to the speaker.
        e.setCanceled(true);
        p.sendSystemMessage(Component.translatable("chat.type.text", p.getDisplayName(), Component.literal(e.getRawText())));
        long t = now(p.server);
        // A yes with forgive returning true takes the price at once and adds 2 to Tally. A yes
        // without it gets the late line, and a no leaves after 50 ticks instead of 30.
        if (a == Answer.YES && BlackVisitorDirector.forgive(p)) { o.stage = 1; o.price = price(p); pay(p, o.price); Tally.add(p, 2); o.next = t + 30; }
        else if (a == Answer.YES) { o.stage = 3; o.next = t + 30; whisper(p, Component.translatable("patch.hell.deal.late")); }
        else { o.stage = 3; o.next = t + 50; whisper(p, Component.translatable("patch.hell.deal.no")); }
    }

    private static Price price(ServerPlayer p) {
        UprisingSavedData.PlayerData d = UprisingSavedData.get(p.server).get(p.getUUID());
        // This is a weighted draw in which duplicates double a price's chance: with a known lit
        // home and a bed, the list holds 8 entries, 2 of them HEART.
        List<Price> ostatka = new ArrayList<>(List.of(Price.HEART, Price.HEART, Price.NAME, Price.NAME, Price.DEBT));
        if (d.homeKnown && !scenes(p).getBoolean(DARK_HOME)) { ostatka.add(Price.LIGHT); ostatka.add(Price.LIGHT); }
        if (p.getRespawnPosition() != null) ostatka.add(Price.BED);
        var health = p.getAttribute(Attributes.MAX_HEALTH);
        // DEBT is never removed, so the list cannot be empty when nextInt is called.
        if (health == null || health.getModifier(HEART) != null) ostatka.removeIf(v -> v == Price.HEART);
        if (nameless(p)) ostatka.removeIf(v -> v == Price.NAME);
        return ostatka.get(p.getRandom().nextInt(ostatka.size()));
    }

    private static void pay(ServerPlayer p, Price v) {
        switch (v) {
            case HEART -> {
                var a = p.getAttribute(Attributes.MAX_HEALTH);
                if (a != null) {
                    // Borrowed for two in-game days; tick() gives it back.
                    a.removeModifier(HEART);
                    // A change of -4 max health is two hearts, and the removal above keeps the
                    // same UUID from being applied twice.
                    a.addPermanentModifier(new AttributeModifier(HEART, "PATCH borrowed heart", -4.0, AttributeModifier.Operation.ADDITION));
                    // Current health is clamped so it never exceeds the lowered maximum.
                    if (p.getHealth() > p.getMaxHealth()) p.setHealth(p.getMaxHealth());
                    // 48000 ticks of day time make two 24000-tick days.
                    scenes(p).putLong(HEART_UNTIL, p.server.overworld().getDayTime() + 48000L);
                }
            }
            // The refresh re-runs the name and tab-list events below, which then show the twin's
            // name.
            case NAME -> { NAMELESS.computeIfAbsent(p.server, s -> new HashSet<>()).add(p.getUUID()); p.refreshDisplayName(); p.refreshTabListName(); }
            case LIGHT -> scenes(p).putBoolean(DARK_HOME, true);
            // Passing a null position clears the player's respawn point.
            case BED -> p.setRespawnPosition(Level.OVERWORLD, null, 0, false, false);
            case DEBT -> Tally.add(p, 3);
        }
        UprisingSavedData.get(p.server).setDirty();
    }

    public static boolean nameless(ServerPlayer p) { Set<UUID> s = NAMELESS.get(p.server); return s != null && s.contains(p.getUUID()); }
    public static boolean darkHomeOwed(ServerPlayer p) { return scenes(p).getBoolean(DARK_HOME); }
    /**
     * Clearing DARK_HOME lets price() offer LIGHT again.
     */
    public static void darkHomePaid(ServerPlayer p) { scenes(p).remove(DARK_HOME); UprisingSavedData.get(p.server).setDirty(); }

    @SubscribeEvent public static void name(PlayerEvent.NameFormat e) { if (e.getEntity() instanceof ServerPlayer p && nameless(p)) e.setDisplayname(twinName(p)); }
    @SubscribeEvent public static void tabName(PlayerEvent.TabListNameFormat e) { if (e.getEntity() instanceof ServerPlayer p && nameless(p)) e.setDisplayName(twinName(p)); }

    @SubscribeEvent public static void tick(TickEvent.ServerTickEvent e) {
        // The handler runs once per tick, in the END phase.
        if (e.phase != TickEvent.Phase.END) return;
        MinecraftServer s = e.getServer(); long t = now(s);
        Map<UUID, Offer> m = OFFERS.get(s);
        // Keys are copied because leave removes entries during the loop.
        if (m != null) for (UUID id : new ArrayList<>(m.keySet())) {
            ServerPlayer p = s.getPlayerList().getPlayer(id); Offer o = m.get(id);
            // Offers of players who are no longer online are dropped without any message.
            if (p == null) { m.remove(id); continue; }
            // An unanswered offer is dropped silently if the g_twin scene has started in the
            // meantime.
            if (scenes(p).contains("g_twin") && o.stage == 0) { m.remove(id); continue; }
            if (t < o.next) continue;
            switch (o.stage) {
                case 0 -> {
                    // With no answer, the hurry line comes at start+120, silence at start+240 and
                    // the leave at start+270.
                    if (t - o.started >= WINDOW) { o.stage = 3; o.next = t + 30; whisper(p, Component.translatable("patch.hell.deal.silence")); }
                    else { o.next = o.started + WINDOW; whisper(p, Component.translatable("patch.hell.deal.hurry")); }
                }
                case 1 -> { whisper(p, Component.translatable("patch.hell.deal.yes")); o.stage = 2; o.next = t + 40; }
                // The price key is built from the enum name; for example, LIGHT gives
                // patch.hell.deal.price.light.
                case 2 -> { whisper(p, Component.translatable("patch.hell.deal.price." + o.price.name().toLowerCase(Locale.ROOT))); o.stage = 3; o.next = t + 60; }
                default -> leave(p);
            }
        }
        // Heart returns are checked only on every 20th tick.
        if (t % 20 != 0) return;
        for (ServerPlayer p : s.getPlayerList().getPlayers()) {
            CompoundTag d = scenes(p); if (!d.contains(HEART_UNTIL)) continue;
            long daytime = s.overworld().getDayTime(), until = d.getLong(HEART_UNTIL);
            // Still borrowed unless the deadline has passed or lies implausibly far ahead.
            if (daytime < until && until - daytime <= 96000L) continue;
            var a = p.getAttribute(Attributes.MAX_HEALTH); if (a != null) a.removeModifier(HEART);
            // Removing the deadline means the return message is sent only once.
            d.remove(HEART_UNTIL); UprisingSavedData.get(s).setDirty();
            p.sendSystemMessage(Component.translatable("patch.hell.deal.heart_back").withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
    }

    /**
     * Logging out ends any offer and the nameless price, because both are held only in memory.
     */
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        Map<UUID, Offer> m = OFFERS.get(p.server); if (m != null) m.remove(p.getUUID());
        Set<UUID> n = NAMELESS.get(p.server); if (n != null) n.remove(p.getUUID());
    }
    /**
     * The server's entries are dropped so that the identity maps do not hold on to a stopped
     * server.
     */
    @SubscribeEvent public static void stopped(ServerStoppedEvent e) { OFFERS.remove(e.getServer()); NAMELESS.remove(e.getServer()); }
}
