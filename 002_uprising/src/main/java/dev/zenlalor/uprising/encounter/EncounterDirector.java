/*
 * Decides when a player sees a natural encounter, and of which kind, then places it. tick() passes
 * a chain of gates: the config switch, no live encounter, eligibility, Pace, and the per-player
 * nextEvent and natural_due times. It then sends the punisher once enough sightings have built up,
 * or else tries ordinary kinds in a random rotation. start() finds a site through EncounterSites,
 * spawns the entity and registers it in PresenceIndex, and book() records the outcome and
 * schedules the next due time. Operator commands start, inspect and stop encounters by hand.
 */
package dev.zenlalor.uprising.encounter;

import dev.zenlalor.uprising.content.Content;
import dev.zenlalor.uprising.content.Pace;
import dev.zenlalor.uprising.content.PaintEncounters;
import dev.zenlalor.uprising.content.PresenceIndex;
import dev.zenlalor.uprising.content.StoryDirector;
import dev.zenlalor.uprising.content.VeilDirector;
import dev.zenlalor.uprising.system.UprisingSavedData;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "uprising")
public final class EncounterDirector {
    /**
     * Scene-tag key counting ordinary natural sightings since the last punisher; reset to 0 when
     * one spawns.
     */
    private static final String SIGHTINGS = "sightings";
    /**
     * Scene-tag key set by the first natural punisher; afterwards sightings are bold, quiet
     * intervals shrink by a quarter and later natural punishers are bound with it.
     */
    private static final String MARKED = "natural_marked";

    private EncounterDirector() {}

    public static boolean active(ServerPlayer player) {
        // True while the player owns any sighting or punisher not yet removed; tick() waits until
        // it is gone.
        return PresenceIndex.owned(player).stream().anyMatch(e ->
                (e instanceof EncounterEntity || e instanceof PunisherEntity) && !e.isRemoved());
    }

    public static void mining(ServerPlayer player) {
        // Passes a mining event to every owned sighting; only MINE sightings act on it.
        for (Entity e : PresenceIndex.owned(player))
            if (e instanceof EncounterEntity sighting) sighting.mined();
    }

    public static boolean available(ServerPlayer player) {
        // Overworld only, plus the veil, crowding, paint and story checks; start() repeats this,
        // so commands obey it too.
        return player.level().dimension() == Level.OVERWORLD
                && VeilDirector.eligible(player) && !PresenceIndex.crowded(player)
                && !PaintEncounters.busy(player)
                && !StoryDirector.active(player) && !StoryDirector.resting(player);
    }

    public static void tick(ServerPlayer player) {
        if (!EncounterConfig.ENABLED.get() || active(player) || !available(player)) return;
        if (!Pace.ready(player)) return;
        UprisingSavedData data = UprisingSavedData.get(player.getServer());
        UprisingSavedData.PlayerData record = data.get(player.getUUID());
        CompoundTag scenes = record.scenes;
        // nextEvent and natural_due are both measured on the record's seconds counter.
        if (record.seconds < record.nextEvent) return;
        // A player's first pass here only sets a due time 240 seconds ahead, so nothing appears
        // right away.
        if (!scenes.contains("natural_due")) {
            scenes.putLong("natural_due", record.seconds + 240);
            return;
        }
        if (record.seconds < scenes.getLong("natural_due")) return;
        // Pushed 30 seconds ahead before trying, so a failed attempt retries 30 seconds later; a
        // successful start overwrites it in book().
        scenes.putLong("natural_due", record.seconds + 30);
        // At the threshold (4 by default) the punisher is tried first; if it cannot be placed, the
        // ordinary kinds below still get a chance.
        if (scenes.getInt(SIGHTINGS) >= EncounterConfig.SIGHTINGS.get()
                && start(player, EncounterKind.PUNISHER, false)) return;

        // A random starting index spreads the kinds: offset 3 gives TREELINE, WAKING, CROSSING,
        // MINE, WATER, PUNISHER (skipped), WINDOW, DOORSTEP, FOLLOWER, and the first kind that
        // passes and starts wins.
        int offset = player.getRandom().nextInt(EncounterKind.values().length);
        for (int i = 0; i < EncounterKind.values().length; i++) {
            EncounterKind candidate = EncounterKind.values()[(i + offset) % EncounterKind.values().length];
            // natural_last holds ordinal + 1, so 0 (tag absent) means none. The same kind never
            // runs twice in a row. The punisher is not an ordinary kind: it comes only at the
            // sightings threshold above.
            if (candidate == EncounterKind.PUNISHER || scenes.getInt("natural_last") == candidate.ordinal() + 1) continue;
            // WAKING is offered only within 20 seconds of wake_at, and MINE only within 12 seconds
            // of mine_at; without those tags both are skipped.
            if (candidate == EncounterKind.WAKING && (!scenes.contains("wake_at")
                    || record.seconds - scenes.getLong("wake_at") > 20)) continue;
            if (candidate == EncounterKind.MINE && (!scenes.contains("mine_at")
                    || record.seconds - scenes.getLong("mine_at") > 12)) continue;
            // These four kinds appear only at night.
            if ((candidate == EncounterKind.WINDOW || candidate == EncounterKind.DOORSTEP
                    || candidate == EncounterKind.FOLLOWER || candidate == EncounterKind.TREELINE)
                    && !player.serverLevel().isNight()) continue;
            if (start(player, candidate, false)) return;
        }
    }

    /**
     * Manual entry used by the command. It skips the out-of-view check and boldness and leaves the
     * sightings count and Pace alone, but still reschedules natural_due and natural_last.
     */
    public static boolean start(ServerPlayer player, EncounterKind kind) {
        return start(player, kind, true);
    }

    private static boolean start(ServerPlayer player, EncounterKind kind, boolean preview) {
        if (!available(player)) return false;
        EncounterSites.Site site = EncounterSites.find(player, kind);
        if (site == null) return false;
        if (kind == EncounterKind.PUNISHER) {
            // The last bind argument is true only for natural starts by a marked player.
            PunisherEntity punisher = ((EntityType<PunisherEntity>) Content.PUNISHER.get()).create(player.serverLevel());
            if (punisher == null) return false;
            punisher.bind(player, site, !preview
                    && UprisingSavedData.get(player.getServer()).get(player.getUUID()).scenes.getBoolean(MARKED));
            // If the level refuses the entity nothing is booked, so counters and timers stay as
            // they were.
            if (!player.serverLevel().addFreshEntity(punisher)) return false;
            PresenceIndex.add(punisher, player.getUUID());
            book(player, kind, preview);
            return true;
        }
        EncounterEntity entity = ((EntityType<EncounterEntity>) Content.SIGHTING.get()).create(player.serverLevel());
        if (entity == null) return false;
        entity.bind(player, kind, site);
        if (!preview) entity.bold(UprisingSavedData.get(player.getServer()).get(player.getUUID()).scenes.getBoolean(MARKED));
        // A natural sighting must appear out of view: if the player already looks at its spot, it
        // is dropped before joining the level and the attempt fails.
        if (!preview && entity.observedBy(player)) {
            entity.discard();
            return false;
        }
        if (!player.serverLevel().addFreshEntity(entity)) return false;
        PresenceIndex.add(entity, player.getUUID());
        book(player, kind, preview);
        return true;
    }

    /**
     * manual receives start()'s preview flag.
     */
    private static void book(ServerPlayer player, EncounterKind kind, boolean manual) {
        UprisingSavedData data = UprisingSavedData.get(player.getServer());
        UprisingSavedData.PlayerData record = data.get(player.getUUID());
        if (!manual) {
            if (kind == EncounterKind.PUNISHER) {
                // The punisher resets the sighting count and sets MARKED, which nothing in this
                // class clears.
                record.scenes.putInt(SIGHTINGS, 0);
                record.scenes.putBoolean(MARKED, true);
            } else {
                record.scenes.putInt(SIGHTINGS, record.scenes.getInt(SIGHTINGS) + 1);
            }
            // Natural starts also hold Pace for 30 to 50, since nextInt(21) yields 0 to 20.
            Pace.hold(player, 30 + player.getRandom().nextInt(21));
        }
        // max is raised to at least min, so the random span below is never negative.
        int min = EncounterConfig.MIN_SECONDS.get(), max = Math.max(min, EncounterConfig.MAX_SECONDS.get());
        if (record.scenes.getBoolean(MARKED)) {
            // Marked players wait three quarters as long, never under 60: the defaults 240 and 480
            // become 180 and 360, so natural_due lands 180 to 360 seconds ahead.
            min = Math.max(60, min * 3 / 4);
            max = Math.max(min, max * 3 / 4);
        }
        record.scenes.putLong("natural_due", record.seconds
                + min + player.getRandom().nextInt(max - min + 1));
        record.scenes.putInt("natural_last", kind.ordinal() + 1);
        // nextEvent only moves later, to at least 60 seconds past now, and gates tick() alongside
        // natural_due.
        record.nextEvent = Math.max(record.nextEvent, record.seconds + 60);
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // Requires permission level 2; it gets one subcommand per kind, punisher included, plus
        // status and stop.
        var root = Commands.literal("patch_encounter").requires(source -> source.hasPermission(2));
        for (EncounterKind kind : EncounterKind.values()) {
            root.then(Commands.literal(kind.id()).executes(context -> {
                boolean started = start(context.getSource().getPlayerOrException(), kind);
                context.getSource().sendSuccess(() -> Component.translatable(
                        started ? "patch.encounter.started" : "patch.encounter.no_site"), false);
                return started ? 1 : 0;
            }));
        }
        root.then(Commands.literal("status").executes(context -> {
            ServerPlayer player = context.getSource().getPlayerOrException();
            UprisingSavedData.PlayerData record = UprisingSavedData.get(player.getServer()).get(player.getUUID());
            // Reports the sightings count and threshold, marked yes or no, the seconds until
            // natural_due (0 if overdue or unset) and Pace.remaining.
            context.getSource().sendSuccess(() -> Component.translatable("patch.encounter.status",
                    record.scenes.getInt(SIGHTINGS), EncounterConfig.SIGHTINGS.get(),
                    Component.translatable(record.scenes.getBoolean(MARKED) ? "gui.yes" : "gui.no"),
                    Math.max(0L, record.scenes.getLong("natural_due") - record.seconds),
                    Pace.remaining(player)), false);
            return 1;
        }));
        root.then(Commands.literal("stop").executes(context -> {
            ServerPlayer player = context.getSource().getPlayerOrException();
            // Discards only sighting and punisher entities; other owned presences are left alone.
            for (Entity e : PresenceIndex.owned(player))
                if (e instanceof EncounterEntity || e instanceof PunisherEntity) e.discard();
            return 1;
        }));
        event.getDispatcher().register(root);
    }
}
