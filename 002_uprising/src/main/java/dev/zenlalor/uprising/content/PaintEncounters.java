/*
 * Runs the painted-creature encounter: a server tick handler rolls, for each eligible overworld
 * player, a rare chance to spawn a PaintBrokenEntity 24 blocks away and optionally a
 * PaintMimicEntity beside them. The spawned creature then calls back into these static helpers for
 * damage, capture, sounds and grass staining. The per-player cooldown is kept in the "paintNext"
 * long of the player's UprisingSavedData scenes tag. Event handlers also guard the PaintArchive
 * dimension against block edits, beds and stuck respawns. Operator commands call the same spawn
 * and archive paths directly.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.system.UprisingSavedData;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "uprising")
public final class PaintEncounters {
    // -------- Broken paint entity --------

    public static boolean armored(ServerPlayer p) {
        // Returns true on the first stack in p.m_6168_() for which m_41619_ is false, and false
        // when every stack passes it or the list is empty.
        for (ItemStack s : p.m_6168_()) {
            if (!s.m_41619_()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scaled by the target's max health; unarmored players take far more than armored ones.
     */
    public static float meleeDamage(ServerPlayer p) {
        // Worked example: with m_21233_ at 20 the result is 5.6 when armored and 40 when not.
        return p.m_21233_() * (armored(p) ? 0.28F : 2.0F);
    }

    /**
     * 40 percent chance of the archive outcome, otherwise the grab.
     */
    public static boolean archiveRoll(float roll) {
        // The comparison is strict, so 0.39 takes the archive branch and 0.4 takes the grab.
        return roll < 0.4F;
    }

    public static void say(ServerPlayer p, String key) {
        p.m_5661_(Component.m_237115_(key), true);
    }

    public static void sound(ServerPlayer p, Entity e, String sound, float volume) {
        HorrorDirector.spatial(p, sound, e.m_20182_(), volume, 0.75F);
    }

    public static void capture(ServerPlayer p, PaintBrokenEntity e) {
        // Capture is skipped for players failing these state checks, for protected players, and
        // when player and entity are in different levels.
        if (!p.m_6084_() || p.m_7500_() || p.m_5833_() || HorrorDirector.protectedAt(p) || p.m_9236_() != e.m_9236_()) {
            return;
        }
        if (archiveRoll(p.m_217043_().m_188501_())) {
            // The entity's change(4) runs before the archive entry is tried, so it happens even
            // when enter fails and only the fallback line is shown.
            e.change(4);
            if (!PaintArchive.enter(p)) {
                say(p, "patch.paint.line.thread");
            }
            return;
        }
        e.startGrab(p);
        say(p, "patch.paint.line.come");
    }

    public static float grabDamage(ServerPlayer p) {
        return meleeDamage(p);
    }

    public static DamageSource claw(PaintBrokenEntity e) {
        // Looks up the uprising:ink_claw damage type in the level's registry and names the entity
        // as the source.
        return new DamageSource(e.m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_246971_(ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("uprising", "ink_claw"))), e);
    }

    public static boolean wallActive(PaintBrokenEntity e) {
        return !e.m_9236_().m_45976_(InkWallEntity.class, e.m_20191_().m_82400_(40)).isEmpty();
    }

    public static boolean active(ServerPlayer p) {
        // Counts any PaintBrokenEntity within a box 96 blocks larger on each side, not only one
        // bound to this player.
        return !p.m_284548_().m_45976_(PaintBrokenEntity.class, p.m_20191_().m_82400_(96)).isEmpty();
    }

    public static boolean busy(ServerPlayer p) {
        // Any of these encounters near the player blocks a new paint spawn, so encounters do not
        // stack.
        return PresenceIndex.active(p) || HunterEntity.isHunting(p) || active(p) || !p.m_284548_().m_45976_(RitualBossEntity.class, p.m_20191_().m_82400_(180)).isEmpty();
    }

    public static boolean spawn(ServerPlayer p) {
        if (!VeilDirector.eligible(p) || HorrorDirector.protectedAt(p) || p.m_9236_().m_46472_() != Level.f_46428_ || busy(p)) {
            return false;
        }
        ServerLevel w = p.m_284548_();
        // Up to 12 random points on a circle of radius 24 around the player are tried, and the
        // first point that fits wins.
        for (int n = 0; n < 12; n++) {
            double a = p.m_217043_().m_188500_() * Math.PI * 2;
            // For example, an angle of 0 gives x = floor(playerX + 24) and z = floor(playerZ).
            int x = (int) Math.floor(p.m_20185_() + Math.cos(a) * 24), z = (int) Math.floor(p.m_20189_() + Math.sin(a) * 24);
            BlockPos at = new BlockPos(x, p.m_146904_(), z);
            // Columns that are not loaded are skipped before the heightmap is read.
            if (!w.m_46805_(at)) {
                continue;
            }
            int y = w.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            at = new BlockPos(x, y, z);
            // The surface must be within 8 blocks of the player's height, and the block under it
            // must pass both the fluid-state check and the solidity check.
            if (Math.abs(y - p.m_20186_()) <= 8 && w.m_6425_(at.m_7495_()).m_76178_() && w.m_8055_(at.m_7495_()).m_60804_(w, at.m_7495_())) {
                PaintBrokenEntity mob = Content.PAINT_BROKEN.get().m_20615_(w);
                if (mob != null) {
                    mob.m_7678_(x + 0.5, y, z + 0.5, 0, 0);
                    // The mob is added to the world only if its box passes the m_45756_ check at
                    // that spot; otherwise the next angle is tried.
                    if (w.m_45756_(mob, mob.m_20191_())) {
                        mob.bind(p, false);
                        w.m_7967_(mob);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent e) {
        // Work runs once per server tick, in the END phase only.
        if (e.phase != TickEvent.Phase.END) {
            return;
        }
        for (ServerPlayer p : e.getServer().m_6846_().m_11314_()) {
            // PaintArchive.tick runs for every player on every tick, before any of the spawn
            // filters.
            PaintArchive.tick(p);
            // Each player is evaluated only once every 20 ticks, on the tick where the tick count
            // mod 20 equals floorMod of their entity id. This spreads players across ticks, and
            // floorMod keeps negative ids in 0..19.
            if (e.getServer().m_129921_() % 20 != Math.floorMod(p.m_19879_(), 20) || !PaintConfig.ENABLED.get() || p.m_9236_().m_46472_() != Level.f_46428_ || p.m_7500_() || p.m_5833_() || p.m_284548_().m_46791_() == Difficulty.PEACEFUL || !VeilDirector.eligible(p) || !p.m_6084_()) {
                continue;
            }
            var data = UprisingSavedData.get(p.f_8924_).get(p.m_20148_());
            // Players with fewer than 180 recorded seconds are skipped.
            if (data.seconds < 3 * 60) {
                continue;
            }
            var n = data.scenes;
            long now = p.f_8924_.m_129783_().m_46467_();
            // After the cooldown and busy checks, a 1-in-100 roll per evaluation gates the
            // attempt.
            if (now < n.m_128454_("paintNext") || busy(p) || p.m_217043_().m_188503_(100) != 0) {
                continue;
            }
            // The cooldown is written before spawning, so a failed spawn still waits COOLDOWN
            // seconds: a value of 300 becomes 6000 ticks.
            n.m_128356_("paintNext", now + PaintConfig.COOLDOWN.get() * 20L);
            // Marks the saved data dirty so the new cooldown is written to disk.
            UprisingSavedData.get(p.f_8924_).m_77762_();
            // A mimic is tried only after a successful paint spawn and when MIMICS is enabled.
            if (spawn(p) && PaintConfig.MIMICS.get()) {
                spawnMimic(p);
            }
        }
    }

    public static void spawnMimic(ServerPlayer p) {
        ServerLevel w = p.m_284548_();
        // The mimic always uses the fixed offset of +7 x and +4 z from the player, with no
        // retries.
        BlockPos at = p.m_20183_().m_7918_(7, 0, 4);
        if (!w.m_46805_(at)) {
            return;
        }
        int y = w.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at.m_123341_(), at.m_123343_());
        at = new BlockPos(at.m_123341_(), y, at.m_123343_());
        // Placement is abandoned if the surface is more than 5 blocks above or below the player,
        // or if the fluid check under it fails.
        if (Math.abs(y - p.m_20186_()) > 5 || !w.m_6425_(at.m_7495_()).m_76178_()) {
            return;
        }
        PaintMimicEntity e = Content.PAINT_MIMIC.get().m_20615_(w);
        if (e == null) {
            return;
        }
        BlockState st = w.m_8055_(at.m_7495_());
        // The block below becomes the disguise, so it must fail m_155947_ and pass the solidity
        // check.
        if (st.m_155947_() || !st.m_60804_(w, at.m_7495_())) {
            return;
        }
        // bind stores the owner and the synced disguise before positioning and spawning.
        e.bind(p, st);
        e.m_7678_(at.m_123341_() + 0.5, y, at.m_123343_() + 0.5, 0, 0);
        if (w.m_45756_(e, e.m_20191_())) {
            w.m_7967_(e);
        }
    }

    // -------- Terrain alteration --------
    public static void stain(PaintBrokenEntity mob) {
        // Staining needs the TERRAIN config, a server level, and the game rule f_46132_ enabled.
        if (!PaintConfig.TERRAIN.get() || !(mob.m_9236_() instanceof ServerLevel w) || !w.m_46469_().m_46207_(GameRules.f_46132_)) {
            return;
        }
        // Four random tries per call. dx and dz each run from -5 to 5, and points outside a
        // radius-5 disc are dropped: (5,0) gives 25 and passes, while (4,4) gives 32 and is
        // skipped.
        for (int n = 0; n < 4; n++) {
            int dx = mob.m_217043_().m_188503_(11) - 5;
            int dz = mob.m_217043_().m_188503_(11) - 5;
            if (dx * dx + dz * dz > 25) {
                continue;
            }
            BlockPos at = mob.m_20183_().m_7918_(dx, 0, dz);
            if (!w.m_46805_(at)) {
                continue;
            }
            // The heightmap returns the first free y, so subtracting 1 targets the top block
            // itself.
            int y = w.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at.m_123341_(), at.m_123343_()) - 1;
            at = new BlockPos(at.m_123341_(), y, at.m_123343_());
            if (Math.abs(y - mob.m_20186_()) <= 3 && w.m_8055_(at).m_60713_(Blocks.f_50440_)) {
                var snap = BlockSnapshot.create(w.m_46472_(), w, at);
                // The change is posted as an EntityPlaceEvent with the mob as placer, so any
                // listener can veto it. A veto skips only this try.
                if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snap, w.m_8055_(at.m_7495_()), mob))) {
                    continue;
                }
                // Flag 3 is used, and the block also gets a scheduled tick 100 ticks later.
                w.m_7731_(at, Content.FORGOTTEN_GRASS.get().m_49966_(), 3);
                w.m_186460_(at, Content.FORGOTTEN_GRASS.get(), 100);
                // Roughly 1 in 14 stained blocks also gets a MISSING_FLOWER above it, when the
                // position above passes m_46859_.
                if (mob.m_217043_().m_188503_(14) == 0 && w.m_46859_(at.m_7494_())) {
                    w.m_7731_(at.m_7494_(), Content.MISSING_FLOWER.get().m_49966_(), 3);
                }
            }
        }
    }

    public static void flower(PaintBrokenEntity e) {
        if (!PaintConfig.TERRAIN.get() || !(e.m_9236_() instanceof ServerLevel w) || !w.m_46469_().m_46207_(GameRules.f_46132_)) {
            return;
        }
        BlockPos at = e.m_20183_();
        // Scans from two blocks below the entity to two above and places at the first position
        // that passes both checks. A vetoed event ends the scan instead of trying further heights.
        for (int dy = -2; dy <= 2; dy++) {
            BlockPos pos = at.m_7918_(0, dy, 0);
            if (w.m_46859_(pos) && Content.MISSING_FLOWER.get().m_49966_().m_60710_(w, pos)) {
                var snap = BlockSnapshot.create(w.m_46472_(), w, pos);
                if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snap, w.m_8055_(pos.m_7495_()), e))) {
                    return;
                }
                w.m_7731_(pos, Content.MISSING_FLOWER.get().m_49966_(), 3);
                return;
            }
        }
    }

    // -------- Archive scene and destructive safety --------
    @SubscribeEvent
    public static void read(PlayerInteractEvent.RightClickItem e) {
        // m_41782_ is checked first so the tag is read only on stacks that have one; the item must
        // carry a true "PaintMemory" boolean.
        if (e.getEntity() instanceof ServerPlayer p && (e.getItemStack().m_41782_() && e.getItemStack().m_41783_().m_128471_("PaintMemory"))) {
            PaintArchive.read(p);
        }
    }

    @SubscribeEvent
    public static void archiveUse(PlayerInteractEvent.RightClickBlock e) {
        if (e.getEntity() instanceof ServerPlayer p && p.m_9236_().m_46472_().equals(PaintArchive.KEY)) {
            var st = p.m_9236_().m_8055_(e.getPos());
            // Inside the archive dimension, beds are blocked with a message, and clicking the EXIT
            // block sends the player back; the two checks are independent.
            if (st.m_60734_() instanceof BedBlock) {
                e.setCanceled(true);
                say(p, "patch.paint.line.no_sleep");
            }
            if (st.m_60713_(Content.EXIT.get())) {
                e.setCanceled(true);
                PaintArchive.returnPlayer(p, "patch.paint.line.thread");
            }
        }
    }

    @SubscribeEvent
    public static void archiveRespawn(PlayerEvent.PlayerRespawnEvent e) {
        // A player who respawns while the "paintOrigin" key is still present in their scenes tag
        // is sent back through returnPlayer.
        if (e.getEntity() instanceof ServerPlayer p && UprisingSavedData.get(p.f_8924_).get(p.m_20148_()).scenes.m_128441_("paintOrigin")) {
            PaintArchive.returnPlayer(p, "patch.paint.line.thread");
        }
    }

    @SubscribeEvent
    public static void breakArchive(BlockEvent.BreakEvent e) {
        // Breaking blocks in the archive is cancelled for every player who fails m_7500_.
        if (e.getLevel() instanceof ServerLevel w && w.m_46472_().equals(PaintArchive.KEY) && !e.getPlayer().m_7500_()) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void placeArchive(BlockEvent.EntityPlaceEvent e) {
        // Only placements by a ServerPlayer are cancelled here; placements posted with other
        // entities pass through.
        if (e.getLevel() instanceof ServerLevel w && w.m_46472_().equals(PaintArchive.KEY) && e.getEntity() instanceof ServerPlayer p && !p.m_7500_()) {
            e.setCanceled(true);
        }
    }

    // -------- Operator controls --------
    @SubscribeEvent
    public static void commands(RegisterCommandsEvent e) {
        // Requires permission level 2. Each subcommand acts on the command source's player and
        // reuses the same paths as natural encounters.
        e.getDispatcher().register(Commands.m_82127_("patch_paint").requires(s -> s.m_6761_(2)).then(Commands.m_82127_("spawn").executes(c -> {
            ServerPlayer p = c.getSource().m_81375_();
            boolean ok = spawn(p);
            c.getSource().m_288197_(() -> Component.m_237115_(ok ? "patch.paint.spawn.started" : "patch.paint.spawn.failed"), false);
            // The command result is 1 on success and 0 on failure, so command blocks can test it.
            return ok ? 1 : 0;
        })).then(Commands.m_82127_("archive").executes(c -> PaintArchive.enter(c.getSource().m_81375_()) ? 1 : 0)).then(Commands.m_82127_("mimic").executes(c -> {
            spawnMimic(c.getSource().m_81375_());
            // Returns 1 even when spawnMimic gives up early.
            return 1;
        })).then(Commands.m_82127_("return").executes(c -> {
            PaintArchive.returnPlayer(c.getSource().m_81375_(), "patch.paint.line.thread");
            return 1;
        })));
    }
}
