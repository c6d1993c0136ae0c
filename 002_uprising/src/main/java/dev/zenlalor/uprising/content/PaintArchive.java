/*
 * Moves a living player into a separate archive level, builds a fixed room for them at a grid slot
 * and sends them back later. enter records the source level, position and rotation in the player's
 * persisted scenes tag, then resets the room counters. tick must run for the player every tick: it
 * advances the stay timer, starts a trial a while after the book is read, and returns the player
 * when they leave the room bounds, sneak at the exit or run out of time. returnPlayer restores the
 * saved spot, or a fallback spot, and clears the stored origin; room coordinates come from
 * PaintArchiveData slots.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.system.UprisingSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class PaintArchive {
    public static final ResourceKey<Level> KEY = ResourceKey.m_135785_(Registries.f_256858_,
            new ResourceLocation("uprising", "paint_archive"));
    /**
     * STRIDE spaces rooms 256 blocks apart; Z0 is the lowest z offset a player may stand at; TRIAL
     * and LIMIT are counted in tick calls, LIMIT being the total stay and TRIAL the time allowed
     * after the trial starts.
     */
    private static final int STRIDE = 256, Z0 = 1, TRIAL = 1000, LIMIT = 3600;
    /**
     * Largest allowed x distance from the room's centre line; the study spans x -7..7, so 7.5
     * covers its full width.
     */
    private static final double BORDER = 7.5;

    private static CompoundTag state(ServerPlayer player) {
        return UprisingSavedData.get(player.f_8924_).get(player.m_20148_()).scenes;
    }

    /**
     * Rooms are laid out in rows of 512 along x, e.g. slot 513 gives x = 1 * 256 = 256 and baseZ
     * gives z = 1 * 256 = 256; floorMod and floorDiv keep the two halves consistent for any int.
     */
    public static int baseX(int slot) {
        return Math.floorMod(slot, 512) * STRIDE;
    }

    public static int baseZ(int slot) {
        return Math.floorDiv(slot, 512) * STRIDE;
    }

    /**
     * Every room floor sits at y 64, which is why players are placed at y 65.
     */
    private static BlockPos origin(ServerPlayer player) {
        int slot = PaintArchiveData.get(player.f_8924_).slot(player.m_20148_());
        return new BlockPos(baseX(slot), 64, baseZ(slot));
    }

    /**
     * Returns false without changes if the player is already in the archive, is dead, or the
     * archive level is not available. The build call is cheap after the first time because of the
     * bedrock marker.
     */
    public static boolean enter(ServerPlayer player) {
        if (player.m_9236_().m_46472_().equals(KEY) || !player.m_6084_()) return false;
        ServerLevel level = player.f_8924_.m_129880_(KEY);
        if (level == null) return false;
        BlockPos origin = origin(player);
        build(level, origin);
        HorrorDirector.clearPersonal(player);
        // State is written before the teleport so it captures the source level, coordinates and
        // rotation rather than the archive ones.
        CompoundTag s = state(player);
        s.m_128359_("paintOrigin", player.m_9236_().m_46472_().m_135782_().toString());
        s.m_128347_("paintX", player.m_20185_()); s.m_128347_("paintY", player.m_20186_()); s.m_128347_("paintZ", player.m_20189_());
        s.m_128350_("paintYaw", player.m_146908_()); s.m_128350_("paintPitch", player.m_146909_());
        s.m_128405_("paintRoom", PaintArchiveData.get(player.f_8924_).slot(player.m_20148_()));
        // A paintRead of -1 means the book has not been read yet; trialDue ignores negative
        // values, so no trial can start until read is called.
        s.m_128405_("paintTime", 0); s.m_128405_("paintRead", -1); s.m_128379_("paintTrial", false);
        UprisingSavedData.get(player.f_8924_).m_77762_();
        player.m_8127_();
        // The arrival point, z + 96.5, lies in the study, which spans z offsets 92..105.
        player.m_8999_(level, origin.m_123341_() + .5, 65, origin.m_123343_() + 96.5, 0, 0);
        player.m_20256_(Vec3.f_82478_); player.f_19789_ = 0;
        PaintEncounters.say(player, "patch.paint.line.lost_words");
        return true;
    }

    /**
     * Flag 2 sends the change to clients without neighbour updates, so placed blocks do not react
     * to each other during the build.
     */
    private static void block(ServerLevel level, BlockPos origin, int x, int y, int z, BlockState state) {
        level.m_7731_(origin.m_7918_(x, y, z), state, 2);
    }

    /**
     * Builds a corridor (z 0..91, x -4..4, 9 high) leading into a wider study (z 92..105, x -7..7,
     * 10 high). Every cell is overwritten, including air, so anything left in the area is cleared.
     */
    public static void build(ServerLevel level, BlockPos origin) {
        // Bedrock under the study marks the room as already built.
        if (level.m_8055_(origin.m_7918_(0, -1, 104)).m_60713_(Blocks.f_50752_)) return;
        for (int z = 0; z <= 91; z++) for (int x = -4; x <= 4; x++) for (int y = 0; y <= 8; y++) {
            // In the corridor the floor, roof and back wall (z 0) are solid and x = ±4 are shelf
            // walls; the rest is air.
            boolean floor = y == 0, roof = y == 8, side = Math.abs(x) == 4, back = z == 0;
            BlockState s = floor ? Blocks.f_50734_.m_49966_()
                    : roof || back ? Blocks.f_50505_.m_49966_()
                    : side ? Content.BLACK_BOOKSHELF.get().m_49966_() : Blocks.f_50016_.m_49966_();
            block(level, origin, x, y, z, s);
            // Marks the centre floor every 12 blocks from z 6 (6, 18, ... 90), giving 8 markers.
            if (floor && z % 12 == 6 && x == 0) block(level, origin, x, y, z, Blocks.f_50386_.m_49966_());
        }
        for (int z = 92; z <= 105; z++) for (int x = -7; x <= 7; x++) for (int y = 0; y <= 9; y++) {
            boolean edge = Math.abs(x) == 7 || z == 105 || y == 9;
            BlockState s = y == 0 ? Blocks.f_50734_.m_49966_()
                    : edge ? Blocks.f_50505_.m_49966_() : Blocks.f_50016_.m_49966_();
            // The study's front wall stays solid for |x| >= 4, leaving an opening x -3..3 that
            // matches the corridor's interior between its shelf walls.
            if (z == 92 && Math.abs(x) >= 4) s = y == 0 ? Blocks.f_50734_.m_49966_()
                    : Blocks.f_50505_.m_49966_();
            block(level, origin, x, y, z, s);
        }
        // A 7 by 5 glass panel set into the study's back wall.
        for (int x = -3; x <= 3; x++) for (int y = 3; y <= 7; y++)
            block(level, origin, x, y, 105, Content.DATA_GLASS.get().m_49966_());
        for (int x = -6; x <= 6; x += 12) {
            block(level, origin, x, 1, 99, Blocks.f_50386_.m_49966_());
            block(level, origin, x, 2, 99, Blocks.f_50216_.m_49966_());
        }
        block(level, origin, -5, 1, 101, Blocks.f_50066_.m_49966_().m_61124_(BedBlock.f_49440_, BedPart.FOOT).m_61124_(BedBlock.f_54117_, Direction.NORTH));
        block(level, origin, -5, 1, 100, Blocks.f_50066_.m_49966_().m_61124_(BedBlock.f_49440_, BedPart.HEAD).m_61124_(BedBlock.f_54117_, Direction.NORTH));
        block(level, origin, -3, 1, 101, Blocks.f_50618_.m_49966_());
        block(level, origin, -3, 2, 101, Blocks.f_50681_.m_49966_());
        for (int x = 3; x <= 5; x++) {
            block(level, origin, x, 1, 102, Blocks.f_50086_.m_49966_().m_61124_(StairBlock.f_56842_, Half.TOP));
            block(level, origin, x, 2, 102, Blocks.f_50016_.m_49966_());
        }
        block(level, origin, 4, 1, 100, Blocks.f_50086_.m_49966_());
        for (int i = 0; i < 3; i++) {
            block(level, origin, 3 + i, 2, 102, (i == 0 ? Blocks.f_50316_ : i == 1 ? Blocks.f_50318_ : Blocks.f_50310_).m_49966_());
            block(level, origin, 3 + i, 3, 102, Blocks.f_50016_.m_49966_());
            block(level, origin, 3 + i, 4, 102, Blocks.f_50016_.m_49966_());
        }
        // The block entity exists only after the chest is placed, hence the order and the type
        // check before slot 13 gets the book.
        block(level, origin, 0, 1, 99, Blocks.f_50087_.m_49966_());
        if (level.m_7702_(origin.m_7918_(0, 1, 99)) instanceof ChestBlockEntity chest)
            chest.m_6836_(13, book());
        block(level, origin, 0, 1, 93, Content.EXIT.get().m_49966_());
        // Placed last, so the marker checked at the top of build only appears once the rest of the
        // room has been placed.
        block(level, origin, 0, -1, 104, Blocks.f_50752_.m_49966_());
    }

    /**
     * Builds a book with a fixed title and author, a display name from a translation key and five
     * pages, each the JSON form of a translatable component with keys page.1 to page.5. It also
     * sets the resolved and PaintMemory flags.
     */
    public static ItemStack book() {
        ItemStack book = new ItemStack(Items.f_42615_);
        CompoundTag tag = book.m_41784_();
        tag.m_128359_("title", "Paint Broken"); book.m_41714_(Component.m_237115_("patch.paint.book.title"));
        tag.m_128359_("author", "Paint Broken"); tag.m_128379_("resolved", true); tag.m_128379_("PaintMemory", true);
        ListTag pages = new ListTag();
        for (int i = 1; i <= 5; i++)
            pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237115_("patch.paint.book.page." + i))));
        tag.m_128365_("pages", pages);
        return book;
    }

    /**
     * Only the first read in a visit counts: paintRead takes the current paintTime once, and later
     * calls see a non-negative value and do nothing.
     */
    public static void read(ServerPlayer player) {
        if (!player.m_9236_().m_46472_().equals(KEY)) return;
        CompoundTag s = state(player);
        if (s.m_128451_("paintRead") < 0) { s.m_128405_("paintRead", s.m_128451_("paintTime")); UprisingSavedData.get(player.f_8924_).m_77762_(); }
    }

    /**
     * The trial is due 1200 tick calls after reading, e.g. read at 200 means due from time 1400.
     */
    public static boolean trialDue(int time, int read) {
        return read >= 0 && time - read >= 20 * 60;
    }

    public static void tick(ServerPlayer player) {
        CompoundTag s = state(player);
        // Outside the archive, leftover origin and trial keys are removed so a stale visit cannot
        // affect the next one.
        if (!player.m_9236_().m_46472_().equals(KEY)) {
            if (s.m_128441_("paintOrigin")) { s.m_128473_("paintOrigin"); s.m_128473_("paintTrial"); UprisingSavedData.get(player.f_8924_).m_77762_(); }
            return;
        }
        // Being in the archive without a stored origin, such as after arriving without enter,
        // sends the player straight back.
        if (!s.m_128441_("paintOrigin")) { returnPlayer(player, "patch.paint.line.thread"); return; }
        // The timer does not advance while the player is dead.
        if (!player.m_6084_()) return;
        int time = s.m_128451_("paintTime") + 1; s.m_128405_("paintTime", time); BlockPos origin = origin(player);
        // The stay timer is marked for saving only every 100 tick calls rather than every tick.
        if (time % 100 == 0) UprisingSavedData.get(player.f_8924_).m_77762_();
        // Leaving the room box (below y 63, more than 7.5 off the centre line, before z offset 1
        // or past 105.5) or staying longer than LIMIT (3600) ends the visit.
        if (player.m_20186_() < 63 || Math.abs(player.m_20185_() - origin.m_123341_()) > BORDER || player.m_20189_() < origin.m_123343_() + Z0
                || player.m_20189_() > origin.m_123343_() + 105.5 || time > LIMIT) { returnPlayer(player, "patch.paint.line.forget_why"); return; }
        // Sneaking within 2 blocks (squared distance under 4) of the exit block's centre returns
        // the player.
        if (player.m_6144_() && player.m_20182_().m_82557_(Vec3.m_82512_(origin.m_7918_(0, 1, 93))) < 4) {
            returnPlayer(player, "patch.paint.line.thread"); return;
        }
        // If the entity cannot be created, paintTrial stays false and creation is retried on the
        // next tick.
        if (!s.m_128471_("paintTrial") && trialDue(time, s.m_128451_("paintRead"))) {
            var entity = Content.PAINT_BROKEN.get().m_20615_(player.m_284548_());
            if (entity != null) {
                entity.m_7678_(origin.m_123341_() + .5, 65, origin.m_123343_() + 3.5, 0, 0);
                entity.bind(player, true); player.m_284548_().m_7967_(entity);
                s.m_128379_("paintTrial", true); s.m_128405_("paintTrialAt", time); UprisingSavedData.get(player.f_8924_).m_77762_();
                PaintEncounters.say(player, "patch.paint.line.what_if_you");
            }
        }
        // For example a trial started at 1400 returns the player once time reaches 2401; LIMIT
        // still applies and ends any trial that starts after time 2600 sooner.
        if (s.m_128471_("paintTrial") && time - s.m_128451_("paintTrialAt") > TRIAL) returnPlayer(player, "patch.paint.line.your_fault");
    }

    /**
     * Resolves the stored level id; a missing, unloaded or archive level falls back to the
     * server's main level and its spawn. Non-finite coordinates or a spot outside the world border
     * also fall back to spawn.
     */
    public static void returnPlayer(ServerPlayer player, String reason) {
        CompoundTag s = state(player);
        boolean stored = s.m_128441_("paintOrigin");
        ResourceLocation id = stored ? ResourceLocation.m_135820_(s.m_128461_("paintOrigin")) : null;
        ServerLevel target = id == null ? null : player.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
        if (target == null || target.m_46472_().equals(KEY)) { target = player.f_8924_.m_129783_(); stored = false; }
        double x = stored ? s.m_128459_("paintX") : target.m_220360_().m_123341_() + .5;
        double y = stored ? s.m_128459_("paintY") : target.m_220360_().m_123342_();
        double z = stored ? s.m_128459_("paintZ") : target.m_220360_().m_123343_() + .5;
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)
                || !target.m_6857_().m_61937_(BlockPos.m_274561_(x, y, z))) {
            BlockPos spawn = target.m_220360_(); x = spawn.m_123341_() + .5; y = spawn.m_123342_(); z = spawn.m_123343_() + .5;
        }
        // Loads the chunk first so the collision and block checks below see the real terrain.
        target.m_46745_(BlockPos.m_274561_(x, y, z));
        // The spot is kept only if it is inside the height limits with 3 blocks of headroom, the
        // player's 0.6 by 1.8 box has no collisions, and the block below passes the state check.
        boolean safe = y > target.m_141937_() && y < target.m_151558_() - 3
                && target.m_45756_(player, new AABB(x - .3, y, z - .3, x + .3, y + 1.8, z + .3))
                && target.m_8055_(BlockPos.m_274561_(x, y - 1, z)).m_60804_(target, BlockPos.m_274561_(x, y - 1, z));
        if (!safe) {
            // Otherwise the player is dropped onto the top of the column; if that top is out of
            // range, the spawn column is used instead, and y is never lower than the minimum build
            // height + 1.
            int top = target.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(x), (int) Math.floor(z));
            if (top <= target.m_141937_() || top >= target.m_151558_() - 3) {
                BlockPos spawn = target.m_220360_(); x = spawn.m_123341_() + .5; z = spawn.m_123343_() + .5;
                target.m_46745_(spawn); top = target.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawn.m_123341_(), spawn.m_123343_());
            }
            y = Math.max(target.m_141937_() + 1, top);
        }
        // Removes the player's archive doppelgangers within 180 blocks before leaving, so no bound
        // entity stays behind.
        for (PaintBrokenEntity doppel : player.m_284548_().m_45976_(PaintBrokenEntity.class, player.m_20191_().m_82400_(180)))
            if (doppel.archive() && doppel.belongs(player.m_20148_())) doppel.m_146870_();
        // Rotation is read before the state keys are removed; a visit that never stored it returns
        // 0.
        float yaw = s.m_128457_("paintYaw"), pitch = s.m_128457_("paintPitch");
        s.m_128473_("paintOrigin"); s.m_128473_("paintTrial"); UprisingSavedData.get(player.f_8924_).m_77762_();
        player.m_8127_();
        player.m_8999_(target, x, y, z, yaw, pitch); player.m_20256_(Vec3.f_82478_); player.f_19789_ = 0;
        player.m_21195_(MobEffects.f_19597_); PaintEncounters.say(player, reason);
    }
}
