/*
 * Runs the Paint Broken encounter. A server-tick handler checks each player once a second and lets
 * them through only if several gates pass: config, dimension, a seconds count of at least 180, a
 * stored cooldown, a busy check and a 1-in-100 roll. It then tries to place a PaintBrokenEntity on
 * a 24-block ring around the player, plus an optional mimic. The cooldown key "paintNext" lives in
 * the player's UprisingSavedData scenes tag. Static helpers handle capture, damage and terrain
 * staining for the entities. Other handlers confine players inside the PaintArchive dimension, and
 * an operator command exposes spawn, archive, mimic and return.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.system.UprisingSavedData;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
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

    /**
     * Returns true as soon as any iterated stack fails the m_41619_ check; an empty iteration
     * returns false.
     */
    public static boolean armored(ServerPlayer p) {
        var it = p.m_6168_().iterator();
        while (it.hasNext()) if (!it.next().m_41619_()) return true;
        return false;
    }

    /**
     * Scales the player's m_21233_ value by 0.28 when armored and by 2 otherwise, so a value of 20
     * gives 5.6 or 40.
     */
    public static float meleeDamage(ServerPlayer p) {
        return p.m_21233_() * (armored(p) ? 0.28f : 2f);
    }

    /**
     * With a roll spread evenly over 0 to 1, this picks the archive branch of capture about 40% of
     * the time.
     */
    public static boolean archiveRoll(float roll) {
        return roll < 0.40f;
    }

    public static void say(ServerPlayer p, String text) {
        p.m_5661_(Component.m_237113_(text), true);
    }

    /**
     * Uses the entity's m_20182_ position as the sound source, with a fixed 0.75 as the last
     * argument to HorrorDirector.spatial.
     */
    public static void sound(ServerPlayer p, Entity e, String id, float gain) {
        HorrorDirector.spatial(p, id, e.m_20182_(), gain, 0.75F);
    }

    /**
     * Does nothing unless every guard passes, including that the player and the entity share the
     * same level object. The roll then chooses between change(4) plus an archive entry, which
     * shows a message if enter fails, and a grab.
     */
    public static void capture(ServerPlayer p, PaintBrokenEntity e) {
        if (!p.m_6084_() || p.m_7500_() || p.m_5833_() || HorrorDirector.protectedAt(p) || p.m_9236_() != e.m_9236_()) return;
        if (archiveRoll(p.m_217043_().m_188501_())) { e.change(4); if (!PaintArchive.enter(p)) say(p, "Нить оборвалась."); }
        else { e.startGrab(p); say(p, "…ко мне."); }
    }

    public static float grabDamage(ServerPlayer p) {
        return meleeDamage(p);
    }

    /**
     * The damage type is looked up by the key uprising:ink_claw in the entity's level registries,
     * and the entity itself is the source.
     */
    public static DamageSource claw(PaintBrokenEntity e) {
        RegistryAccess a = e.m_9236_().m_9598_();
        return new DamageSource(a.m_175515_(Registries.f_268580_).m_246971_(ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("uprising", "ink_claw"))), e);
    }

    /**
     * The search box is the entity's bounds grown by 40 blocks in every direction.
     */
    public static boolean wallActive(PaintBrokenEntity e) {
        return !e.m_9236_().m_45976_(InkWallEntity.class, e.m_20191_().m_82400_(40.0D)).isEmpty();
    }

    public static boolean active(ServerPlayer p) {
        return !p.m_284548_().m_45976_(PaintBrokenEntity.class, p.m_20191_().m_82400_(96.0D)).isEmpty();
    }


    /**
     * Blocks a new encounter while a presence or hunt is running for this player, a Paint Broken
     * is within 96 blocks, or a ritual boss is within 180.
     */
    public static boolean busy(ServerPlayer p) {
        return PresenceIndex.active(p)
                || HunterEntity.isHunting(p)
                || !p.m_284548_().m_45976_(PaintBrokenEntity.class, p.m_20191_().m_82400_(96.0D)).isEmpty()
                || !p.m_284548_().m_45976_(RitualBossEntity.class, p.m_20191_().m_82400_(180.0D)).isEmpty();
    }

    /**
     * Makes up to 12 attempts at a random angle on a circle of radius 24; angle 0 lands at player
     * x + 24, same z. The first spot that passes every check gets the mob, and the method returns
     * true.
     */
    public static boolean spawn(ServerPlayer p) {
        if (!VeilDirector.eligible(p) || HorrorDirector.protectedAt(p)) return false;
        if (p.m_9236_().m_46472_() != Level.f_46428_ || busy(p)) return false;
        ServerLevel w = p.m_284548_(); RandomSource r = p.m_217043_();
        for (int i = 0; i < 12; i++) {
            double a = r.m_188500_() * Math.PI * 2.0D; int x = (int) Math.floor(p.m_20185_() + Math.cos(a) * 24.0D); int z = (int) Math.floor(p.m_20189_() + Math.sin(a) * 24.0D);
            BlockPos at = new BlockPos(x, p.m_146904_(), z); if (!w.m_46805_(at)) continue;
            // Re-anchors at the heightmap surface and drops spots more than 8 blocks off the
            // player's y; for a player at 64, a surface at 73 is rejected.
            int y = w.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z); at = new BlockPos(x, y, z); if (Math.abs(y - p.m_20186_()) > 8) continue;
            // The block under the spawn must hold no fluid and must pass the m_60804_ check.
            if (!w.m_6425_(at.m_7495_()).m_76178_() || !w.m_8055_(at.m_7495_()).m_60804_(w, at.m_7495_())) continue;
            PaintBrokenEntity mob = Content.PAINT_BROKEN.get().m_20615_(w);
            // The mob is centred in the block column and kept only if its box has no collisions.
            if (mob == null) continue; mob.m_7678_(x + 0.5D, y, z + 0.5D, 0.0F, 0.0F); if (!w.m_45756_(mob, mob.m_20191_())) continue;
            // The mob is bound to the player before it is added to the world.
            mob.bind(p, false); w.m_7967_(mob); return true;
        }
        return false;
    }

    @SubscribeEvent public static void tick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        for (ServerPlayer p : e.getServer().m_6846_().m_11314_()) {
            // PaintArchive.tick runs for every player on every end-phase tick, ahead of the
            // once-a-second throttle.
            PaintArchive.tick(p);
            // each player is checked once per second, staggered by entity id
            if (e.getServer().m_129921_() % 20 != Math.floorMod(p.m_19879_(), 20)) continue;
            if (!PaintConfig.ENABLED.get() || p.m_9236_().m_46472_() != Level.f_46428_ || p.m_7500_() || p.m_5833_() || p.m_284548_().m_46791_() == Difficulty.PEACEFUL || !VeilDirector.eligible(p) || !p.m_6084_()) continue;
            var data = UprisingSavedData.get(p.f_8924_).get(p.m_20148_());
            if (data.seconds < 180) continue;
            CompoundTag s = data.scenes; long now = p.f_8924_.m_129783_().m_46467_();
            // The cooldown is compared first, then busy, then a roll that must come out exactly 0.
            if (now < s.m_128454_("paintNext") || busy(p) || p.m_217043_().m_188503_(100) != 0) continue;
            // The cooldown is stored before the spawn is tried, so a failed spawn still waits the
            // full time. COOLDOWN is multiplied by 20, so a value of 600 moves paintNext 12000
            // ahead of now.
            s.m_128356_("paintNext", now + PaintConfig.COOLDOWN.get() * 20L); UprisingSavedData.get(p.f_8924_).m_77762_();
            // A mimic is only tried after a successful main spawn, and only when MIMICS is on.
            if (spawn(p) && PaintConfig.MIMICS.get()) spawnMimic(p);
        }
    }
    /**
     * Makes one attempt at a fixed offset of (7, 0, 4) with no retry. The spot must be within 5
     * blocks of the player's height, with no fluid below and a block below that fails m_155947_
     * and passes m_60804_. That block's state is handed to the mimic, and the mimic is only added
     * if its box is free.
     */
    public static void spawnMimic(ServerPlayer p) {
        ServerLevel w = p.m_284548_(); BlockPos at = p.m_20183_().m_7918_(7,0,4); if (!w.m_46805_(at)) return;
        int y = w.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at.m_123341_(), at.m_123343_()); at = new BlockPos(at.m_123341_(), y, at.m_123343_()); if (Math.abs(y - p.m_20186_()) > 5 || !w.m_6425_(at.m_7495_()).m_76178_()) return;
        PaintMimicEntity e = Content.PAINT_MIMIC.get().m_20615_(w); if (e == null) return; BlockState st = w.m_8055_(at.m_7495_()); if (st.m_155947_() || !st.m_60804_(w, at.m_7495_())) return; e.bind(p, st); e.m_7678_(at.m_123341_()+0.5D, y, at.m_123343_()+0.5D, 0f, 0f); if (w.m_45756_(e, e.m_20191_())) w.m_7967_(e);
    }


    /**
     * Requires TERRAIN and the f_46132_ game rule. Four random offsets in -5..5 are kept only
     * inside radius 5: (3,4) gives 25 and passes, (4,4) gives 32 and is skipped. Each target is
     * the block just under the heightmap, within 3 of the mob's y, and must be f_50440_. A
     * cancelled place event leaves it untouched; otherwise it becomes FORGOTTEN_GRASS with a tick
     * scheduled 100 ahead, and a 1-in-14 roll adds a flower above if that spot passes m_46859_.
     */
    public static void stain(PaintBrokenEntity mob) {
        if (!PaintConfig.TERRAIN.get() || !(mob.m_9236_() instanceof ServerLevel w) || !w.m_46469_().m_46207_(GameRules.f_46132_)) return;
        for (int i = 0; i < 4; i++) { int dx = mob.m_217043_().m_188503_(11) - 5, dz = mob.m_217043_().m_188503_(11) - 5; if (dx*dx+dz*dz > 25) continue; BlockPos at = mob.m_20183_().m_7918_(dx, 0, dz); if (!w.m_46805_(at)) continue; int y = w.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at.m_123341_(), at.m_123343_()) - 1; at = new BlockPos(at.m_123341_(), y, at.m_123343_()); if (Math.abs(y - mob.m_20186_()) > 3 || !w.m_8055_(at).m_60713_(Blocks.f_50440_)) continue; BlockSnapshot snap = BlockSnapshot.create(w.m_46472_(), w, at); if (!MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snap, w.m_8055_(at.m_7495_()), mob))) { w.m_7731_(at, ((Block)Content.FORGOTTEN_GRASS.get()).m_49966_(), 3); w.m_186460_(at, (Block)Content.FORGOTTEN_GRASS.get(), 100); if (mob.m_217043_().m_188503_(14) == 0 && w.m_46859_(at.m_7494_())) w.m_7731_(at.m_7494_(), ((Block)Content.MISSING_FLOWER.get()).m_49966_(), 3); } }
    }
    /**
     * Scans from 2 below to 2 above the entity and stops at the first spot where the flower may
     * go, whether or not the place event was cancelled.
     */
    public static void flower(PaintBrokenEntity e) {
        if (!PaintConfig.TERRAIN.get() || !(e.m_9236_() instanceof ServerLevel w) || !w.m_46469_().m_46207_(GameRules.f_46132_)) return; BlockPos at = e.m_20183_();
        for (int i = -2; i <= 2; i++) { BlockPos p = at.m_7918_(0, i, 0); if (!w.m_46859_(p) || !((Block)Content.MISSING_FLOWER.get()).m_49966_().m_60710_(w, p)) continue; BlockSnapshot snap = BlockSnapshot.create(w.m_46472_(), w, p); if (!MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snap, w.m_8055_(p.m_7495_()), e))) w.m_7731_(p, ((Block)Content.MISSING_FLOWER.get()).m_49966_(), 3); return; }
    }

    /**
     * Only reacts when the held stack has a tag and that tag's PaintMemory boolean is set.
     */
    @SubscribeEvent public static void read(PlayerInteractEvent.RightClickItem e) { if (e.getEntity() instanceof ServerPlayer p && e.getItemStack().m_41782_() && e.getItemStack().m_41783_().m_128471_("PaintMemory")) PaintArchive.read(p); }
    /**
     * Only acts inside PaintArchive.KEY. The bed and exit checks are independent, and each cancels
     * the interaction before acting.
     */
    @SubscribeEvent public static void archiveUse(PlayerInteractEvent.RightClickBlock e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || !p.m_9236_().m_46472_().equals(PaintArchive.KEY)) return; BlockState st = p.m_9236_().m_8055_(e.getPos());
        if (st.m_60734_() instanceof BedBlock) { e.setCanceled(true); say(p, "Здесь нельзя уснуть."); }
        if (st.m_60713_(Content.EXIT.get())) { e.setCanceled(true); PaintArchive.returnPlayer(p, "Нить оборвалась."); }
    }
    /**
     * A remaining paintOrigin entry in scenes makes a respawn send the player back out of the
     * archive.
     */
    @SubscribeEvent public static void archiveRespawn(PlayerEvent.PlayerRespawnEvent e) { if (e.getEntity() instanceof ServerPlayer p && UprisingSavedData.get(p.f_8924_).get(p.m_20148_()).scenes.m_128441_("paintOrigin")) PaintArchive.returnPlayer(p, "Нить оборвалась."); }
    /**
     * Inside the archive, breaking is cancelled unless the player passes m_7500_.
     */
    @SubscribeEvent public static void breakArchive(BlockEvent.BreakEvent e) { if (e.getLevel() instanceof ServerLevel w && w.m_46472_().equals(PaintArchive.KEY) && !e.getPlayer().m_7500_()) e.setCanceled(true); }
    /**
     * Only placements by ServerPlayers who fail m_7500_ are cancelled; placements by other
     * entities pass.
     */
    @SubscribeEvent public static void placeArchive(BlockEvent.EntityPlaceEvent e) { if (e.getLevel() instanceof ServerLevel w && w.m_46472_().equals(PaintArchive.KEY) && e.getEntity() instanceof ServerPlayer p && !p.m_7500_()) e.setCanceled(true); }

    /**
     * All subcommands require m_6761_(2). Spawn returns 1 on success and 0 otherwise, while mimic
     * and return always return 1.
     */
    @SubscribeEvent public static void commands(RegisterCommandsEvent e) {
        e.getDispatcher().register(Commands.m_82127_("patch_paint").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("spawn").executes(c -> { ServerPlayer p = c.getSource().m_81375_(); boolean ok = spawn(p); c.getSource().m_288197_(() -> Component.m_237113_(ok?"Paint Broken появился рядом.":"Нет безопасного места или уже идёт другая встреча."), false); return ok?1:0; }))
                .then(Commands.m_82127_("archive").executes(c -> PaintArchive.enter(c.getSource().m_81375_())?1:0)).then(Commands.m_82127_("mimic").executes(c -> {spawnMimic(c.getSource().m_81375_()); return 1;})).then(Commands.m_82127_("return").executes(c -> {PaintArchive.returnPlayer(c.getSource().m_81375_(), "Нить оборвалась.");return 1;})));
    }
}
