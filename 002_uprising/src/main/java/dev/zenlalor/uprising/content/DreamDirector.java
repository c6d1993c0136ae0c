/*
 * Runs per-player dream sessions on the server. While a player sleeps, one roll per sleep can
 * start sleep paralysis or a dream. A dream's destination region is generated a bounded amount per
 * server tick before the player is teleported in. Session state lives in LIVE, keyed by player
 * UUID, and CHECKED stops re-rolling during the same sleep. Before the teleport, the return
 * position is stored in the player's persistent data under TICKET, so returnHome can restore the
 * player after the time limit, a lethal hit, death, a forced wake or a relog. Event handlers
 * cancel damage, block changes, buckets and most right-clicks in any dream dimension.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.network.HellNetwork;
import dev.zenlalor.uprising.network.HellPacket;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.FillBucketEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "uprising")
public final class DreamDirector {
    /**
     * Key of the persistent-data compound holding the return position; while it is present the
     * player has been moved into a dream and not yet returned.
     */
    private static final String TICKET = "patch_dream_return";
    /**
     * Players already rolled during their current sleep; tickPlayer clears the entry once they
     * stop sleeping, and logout clears it too, so each sleep rolls at most once.
     */
    private static final Set<UUID> CHECKED = new HashSet<>();
    /**
     * Holds a session from start until returnHome or cancellation, both while its destination is
     * still generating (entered false) and after the teleport.
     */
    private static final Map<UUID, Session> LIVE = new HashMap<>();

    /**
     * Per-player dream state: prepare counts ticks spent generating before entry, ticks counts
     * toward limit after entry, forced keeps a session alive without sleep, and job is a
     * DreamLiminal.Job or a DreamLandscape.Job chosen by kind.
     */
    private static final class Session {
        DreamPlan.Kind kind;
        ServerLevel target;
        BlockPos targetCorner;
        Object job;
        int ticks;
        int limit;
        int prepare;
        boolean entered;
        boolean forced;
    }

    private DreamDirector() { }

    /**
     * True for the three dream dimensions; used both to refuse starting a dream from inside one
     * and to gate every protection handler below.
     */
    public static boolean inDream(Level level) {
        ResourceKey<Level> key = level.dimension();
        return key.equals(DreamLiminal.KEY) || key.equals(DreamLandscape.NIGHT) || key.equals(DreamLandscape.FLESH);
    }

    /**
     * A player is claimed by any session, pending or entered, or by active sleep paralysis.
     */
    public static boolean claimed(ServerPlayer player) {
        return LIVE.containsKey(player.getUUID()) || SleepParalysis.active(player);
    }

    public static boolean visitorDream(ServerPlayer player) {
        Session s = LIVE.get(player.getUUID());
        return s != null && s.entered && s.kind == DreamPlan.Kind.FLESH_VISITORS;
    }

    /**
     * Called from tickPlayer for players without a session. It rolls only once the sleep timer
     * reaches 30 and only once per sleep; CHECKED is set before the roll, so a NONE result also
     * uses up the sleep.
     */
    public static void trySleep(ServerPlayer player) {
        if (!player.isSleeping() || player.getSleepTimer() < 30
                || CHECKED.contains(player.getUUID()) || !SleepParalysis.can(player)
                || inDream(player.level()))
            return;
        CHECKED.add(player.getUUID());
        // roll receives a value from 0 to 299.
        DreamPlan.Kind kind = DreamPlan.roll(player.getRandom().nextInt(300));
        if (kind == DreamPlan.Kind.NONE) return;
        if (kind == DreamPlan.Kind.PARALYSIS) {
            if (HellConfig.on(HellConfig.PARALYSIS))
                player.getSleepingPos().ifPresent(bed -> SleepParalysis.begin(player, bed, 600 + player.getRandom().nextInt(601)));
            return;
        }
        start(player, kind, false);
    }

    /**
     * Entry point that skips the sleep checks. It refuses NONE and PARALYSIS, dead, spectating or
     * riding players, anyone already claimed or in a dream, and anyone still holding a return
     * ticket; it also returns false if the target dimension is not loaded.
     */
    public static boolean forceStart(ServerPlayer player, DreamPlan.Kind kind) {
        if (kind == DreamPlan.Kind.NONE || kind == DreamPlan.Kind.PARALYSIS || !player.isAlive()
                || player.isSpectator() || player.isPassenger() || claimed(player) || inDream(player.level())
                || player.getPersistentData().contains(TICKET))
            return false;
        return start(player, kind, true);
    }

    /**
     * Builds and registers a session but does not move the player; generation and entry happen
     * over later ticks in tickPlayer.
     */
    private static boolean start(ServerPlayer player, DreamPlan.Kind kind, boolean forced) {
        // LIMINAL maps to its own dimension and FLESH_WORLD to the flesh dimension; every other
        // kind, FLESH_VISITORS included, maps to the night dimension.
        ResourceKey<Level> key = kind == DreamPlan.Kind.LIMINAL
                ? DreamLiminal.KEY : kind == DreamPlan.Kind.FLESH_WORLD ? DreamLandscape.FLESH : DreamLandscape.NIGHT;
        ServerLevel target = player.server.getLevel(key);
        if (target == null) return false;
        Session s = new Session();
        s.kind = kind;
        s.target = target;
        s.forced = forced;
        // Time allowed after entry, 600 to 1200 ticks.
        s.limit = 600 + player.getRandom().nextInt(601);
        // Region indices -15000..14999 times 256 put the destination corner between -3,840,000 and
        // 3,839,744 on each axis, so separate sessions rarely land in the same place.
        int regionX = player.getRandom().nextInt(30_000) - 15_000;
        int regionZ = player.getRandom().nextInt(30_000) - 15_000;
        BlockPos corner = new BlockPos(regionX * 256, 80, regionZ * 256);
        s.targetCorner = corner;
        if (kind == DreamPlan.Kind.LIMINAL) {
            s.job = new DreamLiminal.Job(target, corner, player.getRandom().nextLong());
        } else {
            // The copied slab starts 16 blocks below the player, clamped so its 48-block height
            // stays inside the build limits; for example, a player at y=70 gives sourceY 54.
            int sourceY = Math.max(player.serverLevel().getMinBuildHeight(),
                    Math.min(player.blockPosition().getY() - 16, player.serverLevel().getMaxBuildHeight() - 48));
            // The copy is 65 by 65 columns centred on the player, from -32 to +32 on x and z.
            BlockPos copyCorner = new BlockPos(player.blockPosition().getX() - 32, sourceY, player.blockPosition().getZ() - 32);
            s.job = new DreamLandscape.Job(player.serverLevel(), target, copyCorner, corner, 65, 48,
                    kind == DreamPlan.Kind.FLESH_WORLD);
            // The spawn becomes the player's copied spot: the centre column, at the player's
            // height above the slab base (16 when no clamping happened).
            s.targetCorner = corner.offset(32, player.blockPosition().getY() - sourceY, 32);
        }
        LIVE.put(player.getUUID(), s);
        // These calls run after LIVE.put, so claimed() is already true for this player.
        HorrorDirector.clearPersonal(player);
        HellNetwork.send(player, new HellPacket(40, 0));
        HorrorDirector.sound(player, "dream_descent", 0.35F, 1.0F);
        return true;
    }

    /**
     * At each tick end, counts players whose dream still needs generation (not yet entered, or a
     * liminal job not done) and splits a 4800 budget among them. For example, three such players
     * get 1600 each, and with none every player gets 4800. Every online player is then ticked with
     * that share.
     */
    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        List<ServerPlayer> preparing = event.getServer().getPlayerList().getPlayers();
        int active = 0;
        for (ServerPlayer player : preparing) {
            Session dream = LIVE.get(player.getUUID());
            if (dream != null && (!dream.entered
                    || (dream.job instanceof DreamLiminal.Job liminal && !liminal.done())))
                active++;
        }
        int share = Math.max(1, 4_800 / Math.max(1, active));
        for (ServerPlayer player : preparing) tickPlayer(player, share);
    }

    private static void tickPlayer(ServerPlayer player) {
        tickPlayer(player, 4_800);
    }

    /**
     * Advances one player per tick: without a session it tries a roll; while pending it holds the
     * player, generates and enters when ready; after entry it finishes liminal generation and
     * counts toward the limit.
     */
    private static void tickPlayer(ServerPlayer player, int generationBudget) {
        // Clearing CHECKED once awake lets the next sleep roll again.
        if (!player.isSleeping()) CHECKED.remove(player.getUUID());
        Session s = LIVE.get(player.getUUID());
        if (s == null) { trySleep(player); return; }
        if (!s.entered) {
            // A pending dream that was not forced is dropped when the player wakes, and any
            // pending dream is dropped on death; the descent sound stops and the client is sent
            // packet 41.
            if ((!player.isSleeping() && !s.forced) || !player.isAlive()) {
                LIVE.remove(player.getUUID());
                stopDescent(player);
                HellNetwork.send(player, new HellPacket(41, 0));
                return;
            }
            // Sleepers are held through SleepParalysis, while forced, awake players have their
            // motion zeroed each tick.
            if (player.isSleeping()) SleepParalysis.hold(player);
            else if (s.forced) player.setDeltaMovement(Vec3.ZERO);
            s.prepare++;
            boolean ready;
            if (s.job instanceof DreamLiminal.Job liminal) {
                // Liminal steps are budget/12, clamped to 1..128: a share of 4800 or 1600 gives
                // 128, and a share of 600 gives 50.
                liminal.step(Math.min(128, Math.max(1, generationBudget / 12)));
                // Liminal entry can come before the job is done; the rest is generated after entry
                // further down.
                ready = liminal.readyForEntry();
            } else {
                DreamLandscape.Job landscape = (DreamLandscape.Job) s.job;
                // Landscape steps are budget/48, clamped to 1..100; all 4225 columns must finish
                // before entry, so even a lone player at 100 per tick needs 43 ticks.
                landscape.step(Math.min(100, Math.max(1, generationBudget / 48)));
                ready = landscape.done();
            }
            // Entry also waits at least 45 preparation ticks, however fast generation is.
            if (ready && s.prepare >= 45) enter(player, s);
            return;
        }
        // Dying, or reaching any other dimension by some other route, ends an entered session with
        // a return.
        if (!player.isAlive() || player.level() != s.target) { returnHome(player); return; }
        if (s.job instanceof DreamLiminal.Job liminal && !liminal.done())
            liminal.step(Math.min(128, Math.max(1, generationBudget / 12)));
        // Liminal dreams begin at ticks -140, so they last 140 ticks longer than limit.
        if (++s.ticks >= s.limit) returnHome(player);
    }

    private static void stopDescent(ServerPlayer player) {
        // Stops the dream_descent ambient sound that start played.
        player.connection.send(new ClientboundStopSoundPacket(Uprising.id("dream_descent"), SoundSource.AMBIENT));
    }

    /**
     * The ticket records the pre-teleport position and is written out by saveAll before the move,
     * so a crash or disconnect still leaves it for login to act on.
     */
    private static void enter(ServerPlayer player, Session s) {
        stopDescent(player);
        if (player.isSleeping()) player.stopSleepInBed(true, true);
        CompoundTag ticket = new CompoundTag();
        ticket.putString("dimension", player.level().dimension().location().toString());
        ticket.putDouble("x", player.getX());
        ticket.putDouble("y", player.getY());
        ticket.putDouble("z", player.getZ());
        ticket.putFloat("yaw", player.getYRot());
        ticket.putFloat("pitch", player.getXRot());
        player.getPersistentData().put(TICKET, ticket);
        player.server.getPlayerList().saveAll();
        // Liminal dreams spawn at corner +120, +1, +120, and the other kinds at the copied player
        // spot worked out in start.
        BlockPos spawn = s.kind == DreamPlan.Kind.LIMINAL
                ? s.targetCorner.offset(120, 1, 120) : s.targetCorner;
        if (s.kind != DreamPlan.Kind.LIMINAL) {
            // Clears the two blocks at the copied player spot so the player does not arrive inside
            // a copied block.
            s.target.setBlock(spawn, Blocks.AIR.defaultBlockState(), 3);
            s.target.setBlock(spawn.above(), Blocks.AIR.defaultBlockState(), 3);
        }
        player.stopRiding();
        player.teleportTo(s.target, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5,
                player.getYRot(), player.getXRot());
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0;
        s.entered = true;
        if (s.kind == DreamPlan.Kind.LIMINAL) {
            s.ticks = -140;
            HellNetwork.send(player, new HellPacket(43, 0));
        } else {
            HellNetwork.send(player, new HellPacket(41, 0));
        }
        // Runs after the teleport, so spawnVisitors reads the player's dream position and level.
        if (s.kind == DreamPlan.Kind.FLESH_VISITORS) spawnVisitors(player);
    }

    /**
     * Places seven visitors evenly around a circle of radius 7; for example, i=0 sits 7 blocks
     * along +x, and each next one is about 51.4 degrees further round.
     */
    private static void spawnVisitors(ServerPlayer player) {
        for (int i = 0; i < 7; i++) {
            double angle = i * Math.PI * 2.0 / 7.0;
            int x = (int) Math.round(player.getX() + Math.cos(angle) * 7.0);
            int z = (int) Math.round(player.getZ() + Math.sin(angle) * 7.0);
            BlockPos at = null;
            // Scans from 4 above to 8 below the player's foot level for two empty blocks over a
            // redstone-conducting block, taking the highest match.
            for (int y = 4; y >= -8; y--) {
                BlockPos candidate = new BlockPos(x, player.blockPosition().getY() + y, z);
                if (player.serverLevel().isEmptyBlock(candidate)
                        && player.serverLevel().isEmptyBlock(candidate.above())
                        && player.serverLevel().getBlockState(candidate.below()).isRedstoneConductor(player.serverLevel(), candidate.below()))
                { at = candidate; break; }
            }
            if (at == null) {
                // No standing room found: carve a two-block gap over a flesh floor.
                at = new BlockPos(x, player.blockPosition().getY(), z);
                player.serverLevel().setBlock(at.below(), Content.FLESH.get().defaultBlockState(), 3);
                player.serverLevel().setBlock(at, Blocks.AIR.defaultBlockState(), 3);
                player.serverLevel().setBlock(at.above(), Blocks.AIR.defaultBlockState(), 3);
            }
            BlackVisitorEntity visitor = Content.BLACK_VISITOR.get().create(player.serverLevel());
            // create can return null, in which case that visitor is skipped.
            if (visitor != null) {
                visitor.setupDream(player, Vec3.atBottomCenterOf(at), 1_300);
                player.serverLevel().addFreshEntity(visitor);
            }
        }
    }

    /**
     * Ends active paralysis first and returns without touching any dream session. Otherwise it
     * sends home anyone with a session or a ticket, and returns false only when the player has
     * neither.
     */
    public static boolean forceWake(ServerPlayer player) {
        if (SleepParalysis.active(player)) {
            SleepParalysis.end(player, false);
            if (player.isSleeping()) player.stopSleepInBed(true, true);
            return true;
        }
        if (!LIVE.containsKey(player.getUUID()) && !player.getPersistentData().contains(TICKET)) return false;
        if (player.isSleeping()) player.stopSleepInBed(true, true);
        returnHome(player);
        return true;
    }

    /**
     * Always drops the session. Without a ticket, as for a pending dream, it only sends packet 41
     * and leaves the player in place; with a ticket it teleports the player back and consumes the
     * ticket.
     */
    public static void returnHome(ServerPlayer player) {
        LIVE.remove(player.getUUID());
        stopDescent(player);
        CompoundTag data = player.getPersistentData();
        if (!data.contains(TICKET)) {
            HellNetwork.send(player, new HellPacket(41, 0));
            return;
        }
        CompoundTag ticket = data.getCompound(TICKET);
        ServerLevel level = null;
        // A malformed dimension string makes the ResourceLocation constructor throw; both that and
        // an unknown dimension fall back to the overworld.
        try {
            level = player.server.getLevel(ResourceKey.create(Registries.DIMENSION,
                    new ResourceLocation(ticket.getString("dimension"))));
        } catch (RuntimeException ignored) { }
        if (level == null) level = player.server.overworld();
        double x = ticket.getDouble("x"), y = ticket.getDouble("y"), z = ticket.getDouble("z");
        // Missing keys read as 0.0, which is finite, so only NaN or infinite coordinates fall back
        // to the shared spawn.
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
            var spawn = level.getSharedSpawnPos();
            x = spawn.getX() + 0.5;
            y = spawn.getY() + 1;
            z = spawn.getZ() + 0.5;
        }
        // Loads the chunk so the collision test below sees the real blocks.
        level.getChunkAt(BlockPos.containing(x, y, z));
        // Tests a player-sized box, 0.6 wide and 1.8 tall; if it is blocked, the shared spawn one
        // block up is used without a second check.
        if (!level.noCollision(player, new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3))) {
            var spawn = level.getSharedSpawnPos();
            x = spawn.getX() + 0.5;
            y = spawn.getY() + 1;
            z = spawn.getZ() + 0.5;
        }
        player.closeContainer();
        player.stopRiding();
        player.teleportTo(level, x, y, z, ticket.getFloat("yaw"), ticket.getFloat("pitch"));
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0;
        // The ticket is removed and saved only after the teleport, so a return cut short is
        // retried at the next login.
        data.remove(TICKET);
        player.server.getPlayerList().saveAll();
        HellNetwork.send(player, new HellPacket(42, 0));
        // Blindness for 25 ticks, with particles and icon hidden.
        player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 25, 0, false, false));
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        // A ticket at login means the player left, or the server stopped, while the player was in
        // a dream.
        if (event.getEntity() instanceof ServerPlayer player && player.getPersistentData().contains(TICKET))
            returnHome(player);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        CHECKED.remove(player.getUUID());
        // With a ticket the player is sent home before saving out; otherwise only a pending
        // session, if any, is dropped.
        if (player.getPersistentData().contains(TICKET)) returnHome(player);
        else LIVE.remove(player.getUUID());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attacked(LivingAttackEvent event) {
        // At highest priority, every attack on a player in a dream is cancelled. A hit of at least
        // current health, or any hit from a visitor, ends the dream instead.
        if (!(event.getEntity() instanceof ServerPlayer player) || !inDream(player.level())) return;
        event.setCanceled(true);
        if (event.getAmount() >= player.getHealth() || event.getSource().getEntity() instanceof BlackVisitorEntity)
            returnHome(player);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void death(LivingDeathEvent event) {
        // Catches deaths that the attack handler let through; only players holding a ticket are
        // kept alive, at 1 health.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !inDream(player.level()) || !player.getPersistentData().contains(TICKET)) return;
        event.setCanceled(true);
        player.setHealth(1.0F);
        returnHome(player);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void broken(BlockEvent.BreakEvent event) {
        // Only players in a dream level are stopped; non-player breaks are not affected.
        if (event.getPlayer() instanceof ServerPlayer player && inDream(player.level()))
            event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void placed(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && inDream(player.level()))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void bucket(FillBucketEvent event) {
        // Applies to any bucket use in a dream level, whoever the user is.
        if (inDream(event.getLevel())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void use(PlayerInteractEvent.RightClickBlock event) {
        if (!inDream(event.getLevel())) return;
        // Dream crates can still be opened, with only the held item's use denied; a click on any
        // other block is cancelled with FAIL.
        if (event.getLevel().getBlockState(event.getPos()).is(Content.DREAM_CRATE.get()))
            event.setUseItem(Event.Result.DENY);
        else {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void useItem(PlayerInteractEvent.RightClickItem event) {
        // Every item right-click in a dream level is cancelled.
        if (!inDream(event.getLevel())) return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
    }
}
