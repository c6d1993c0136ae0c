package dev.zenlalor.uprising.client;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.ComfortConfig;
import dev.zenlalor.uprising.content.Content;
import dev.zenlalor.uprising.content.HellContent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client side, pure perception. */
@Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT)
public final class MindClient {
    private static int stage;
    private static int debugTicks;
    private static int flash;
    /**
     * Counts down from a negative start so every client-only entity gets its own id. It is never
     * reset, not even on logout.
     */
    private static int nextId = -4550000;
    private static net.minecraft.core.BlockPos debugPos = net.minecraft.core.BlockPos.f_121853_;

    private static net.minecraft.client.multiplayer.ClientLevel level;
    private static final List<Group> FAKES = new ArrayList<>();
    private static final List<Phantom> PHANTOMS = new ArrayList<>();

    private static final net.minecraft.world.item.Item[] ICONS = {
            net.minecraft.world.item.Items.f_42545_, net.minecraft.world.item.Items.f_42678_,
            net.minecraft.world.item.Items.f_42522_, net.minecraft.world.item.Items.f_42524_,
            net.minecraft.world.item.Items.f_42615_, net.minecraft.world.item.Items.f_42680_,
            net.minecraft.world.item.Items.f_42000_, net.minecraft.world.item.Items.f_42777_
    };
    /** Block the server has asked us to photograph. */
    private static net.minecraft.core.BlockPos photoAt;

    /**
     * A handful of blocks that were one way, are shown another way for a while, and turn back later.
     */
    private static final class Group {
        final List<net.minecraft.core.BlockPos> pos = new ArrayList<>();
        final List<BlockState> real = new ArrayList<>();
        final List<BlockState> fake = new ArrayList<>();
        final boolean approach; // wall: reverted up close or after a while; scenes: reverted once observed
        boolean applied, leaving;
        int age, seen;

        Group(boolean approach) { this.approach = approach; }

        void add(net.minecraft.core.BlockPos p, BlockState r, BlockState f) {
            pos.add(p.m_7949_());
            real.add(r); fake.add(f);
        }

        Vec3 center() {
            double x = 0, y = 0, z = 0;
            for (var p : pos) {
                x += p.m_123341_() + 0.5; y += p.m_123342_() + 0.5; z += p.m_123343_() + 0.5;
            }
            // Guards against dividing by zero. An empty group has its centre at the origin.
            int n = Math.max(1, pos.size());
            return new Vec3(x / n, y / n, z / n);
        }
    }

    private static final class Phantom {
        final net.minecraft.world.entity.Entity entity;
        final int mode; // 0 shadow watcher, 1 black visitor, 2 borrowed face, 3 vanishing peek
        final int life;
        final java.util.UUID friend;
        int age, seen, unseen;
        int hiding = -1; // >=0 while dissolving behind the corner we leaned from
        net.minecraft.world.phys.Vec3 hide, walk, target;

        Phantom(net.minecraft.world.entity.Entity e, int mode, int life, java.util.UUID friend) {
            this.entity = e; this.mode = mode; this.life = life; this.friend = friend;
        }
    }

    /** The pending photo request and its result. */
    private static String photoType = "visitor";
    private static int photoWait, photoNoteIn;
    private static net.minecraft.world.entity.Entity photoEntity;
    private static float[] photoSaved;
    private static net.minecraft.network.chat.Component photoNote;
    private static final java.util.Random PHOTO_RANDOM = new java.util.Random();

    private MindClient() {}

    public static int stage() { return stage; }

    /**
     * Groups and phantoms belong to one level. On a level change they are dropped rather than
     * applied to or removed from the new one.
     */
    private static void adopt(Minecraft mc) {
        if (mc.f_91073_ != level) {
            FAKES.clear();
            PHANTOMS.clear();
            level = mc.f_91073_;
        }
    }

    public static void packet(int kind, int value, long pos, String text) {
        var mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        adopt(mc);
        switch (kind) {
            case 1 -> stage = Math.max(0, Math.min(5, value));
            case 3 -> { debugTicks = Math.max(0, value); debugPos = net.minecraft.core.BlockPos.m_122022_(pos); }
            case 4 -> advancement(mc, value);
            case 5 -> blocks(mc, value);
            case 6 -> {
                // Values of 10 and up carry a direction index (value - 10) for a peek. Lower
                // values are a phantom mode.
                if (value >= 10) peek(mc, net.minecraft.core.Direction.m_122407_(value - 10), net.minecraft.core.BlockPos.m_122022_(pos));
                else phantom(mc, value, net.minecraft.core.BlockPos.m_122022_(pos), text);
            }
            case 7 -> friend(mc, value, net.minecraft.core.BlockPos.m_122022_(pos), text);
            // The request stays open for 200 ticks. After that tick() drops it unless frame()
            // served it first.
            case 8 -> { photoAt = net.minecraft.core.BlockPos.m_122022_(pos); photoType = text; photoWait = 200; }
            default -> {}
        }
    }

    /** Shows a toast for an advancement that does not exist. */
    private static void advancement(Minecraft mc, int i) {
        // floorMod keeps negative values in range: -1 maps to 7. Index 5 gets the CHALLENGE frame,
        // 1, 4 and 7 get GOAL, and the rest get TASK.
        i = Math.floorMod(i, ICONS.length);
        net.minecraft.advancements.FrameType frame =
                i == 5 ? net.minecraft.advancements.FrameType.CHALLENGE
                       : i % 3 == 1 ? net.minecraft.advancements.FrameType.GOAL
                                    : net.minecraft.advancements.FrameType.TASK;
        var info = new net.minecraft.advancements.DisplayInfo(new net.minecraft.world.item.ItemStack(ICONS[i]),
                net.minecraft.network.chat.Component.m_237115_("patch.mind.adv." + i + ".title"),
                net.minecraft.network.chat.Component.m_237115_("patch.mind.adv." + i + ".desc"),
                null, frame, true, false, false);
        // The advancement is built only to feed the toast. Each index reuses the id "mind/<i>", so
        // repeated toasts for one index share an id.
        var fake = new net.minecraft.advancements.Advancement(Uprising.id("mind/" + i), null, info,
                net.minecraft.advancements.AdvancementRewards.f_9978_, java.util.Map.of(), new String[][] {}, false);
        mc.m_91300_().m_94922_(new net.minecraft.client.gui.components.toasts.AdvancementToast(fake));
    }

    /** While debugTicks runs, the debug screen shows debugPos instead of the real position. */
    @SubscribeEvent
    public static void debugText(net.minecraftforge.client.event.CustomizeGuiOverlayEvent.DebugText e) {
        if (debugTicks <= 0) return;
        List<String> left = e.getLeft();
        // The fake Block line's chunk-local part uses & 15, which also wraps negative coordinates:
        // -1 shows as 15.
        int x = debugPos.m_123341_(), y = debugPos.m_123342_(), z = debugPos.m_123343_();
        for (int i = 0; i < left.size(); i++) {
            String s = left.get(i);
            if (s == null) continue;
            // Lines are matched by prefix and replaced in place. Lines that match no prefix are
            // kept.
            if (s.startsWith("XYZ:")) left.set(i, String.format(java.util.Locale.ROOT,
                    "XYZ: %.3f / %.5f / %.3f", x + 0.5, (double) y, z + 0.5));
            else if (s.startsWith("Block:")) left.set(i, String.format(java.util.Locale.ROOT,
                    "Block: %d %d %d [%d %d %d]", x, y, z, x & 15, y & 15, z & 15));
            else if (s.startsWith("Facing:")) left.set(i, "Facing: " + I18n.m_118938_("patch.mind.debug.facing"));
            else if (s.startsWith("Biome:")) left.set(i, "Biome: " + I18n.m_118938_("patch.mind.debug.biome"));
        }
    }

    private static double dot(net.minecraft.client.player.LocalPlayer p, Vec3 at) {
        var to = at.m_82546_(p.m_146892_());
        double d = to.m_82553_();
        // An eye-level point counts as fully looked at (1), so nothing swaps or lurks there
        // unnoticed. Callers treat larger values as more directly in view.
        return d < 0.001 ? 1 : p.m_20154_().m_82526_(to.m_82490_(1 / d));
    }

    private static void blocks(Minecraft mc, int scene) {
        var p = mc.f_91074_;
        var w = mc.f_91073_;
        var at = p.m_20183_();
        if (scene == 0) {
            // Up to five torches more than six blocks away go out.
            List<net.minecraft.core.BlockPos> torches = new ArrayList<>();
            for (var b : net.minecraft.core.BlockPos.m_121940_(at.m_7918_(-12, -5, -12), at.m_7918_(12, 5, 12))) {
                var st = w.m_8055_(b);
                if ((st.m_60713_(net.minecraft.world.level.block.Blocks.f_50081_)
                        || st.m_60713_(net.minecraft.world.level.block.Blocks.f_50082_)
                        || st.m_60713_(net.minecraft.world.level.block.Blocks.f_50681_))
                        && b.m_123331_(at) > 36) {
                    torches.add(b.m_7949_());
                }
            }
            java.util.Collections.shuffle(torches, new java.util.Random(p.m_217043_().m_188505_()));
            for (int i = 0; i < Math.min(5, torches.size()); i++) {
                var g = new Group(false);
                g.add(torches.get(i), w.m_8055_(torches.get(i)), net.minecraft.world.level.block.Blocks.f_50016_.m_49966_());
                FAKES.add(g);
            }
        } else if (scene == 1) {
            // Pick the nearest closed door more than six blocks away and show it open.
            net.minecraft.core.BlockPos best = null;
            double bestD = Double.MAX_VALUE;
            for (var b : net.minecraft.core.BlockPos.m_121940_(at.m_7918_(-14, -5, -14), at.m_7918_(14, 5, 14))) {
                var st = w.m_8055_(b);
                if (st.m_60734_() instanceof net.minecraft.world.level.block.DoorBlock
                        && st.m_61143_(net.minecraft.world.level.block.DoorBlock.f_52730_)
                                == net.minecraft.world.level.block.state.properties.DoubleBlockHalf.LOWER
                        && !st.m_61143_(net.minecraft.world.level.block.DoorBlock.f_52727_)) {
                    double d = b.m_123331_(at);
                    if (d > 36 && d < bestD) { bestD = d; best = b.m_7949_(); }
                }
            }
            if (best == null) return;
            var lower = w.m_8055_(best);
            var upper = w.m_8055_(best.m_7494_());
            if (!(upper.m_60734_() instanceof net.minecraft.world.level.block.DoorBlock)) return;
            var g = new Group(false);
            g.add(best, lower, lower.m_61124_(net.minecraft.world.level.block.DoorBlock.f_52727_, true));
            g.add(best.m_7494_(), upper, upper.m_61124_(net.minecraft.world.level.block.DoorBlock.f_52727_, true));
            FAKES.add(g);
        } else if (scene == 2) {
            // A wall that was not there, 6-10 blocks behind the player, three blocks high.
            var g = wall(p, w);
            if (g != null) FAKES.add(g);
        }
    }

    /** Finds a gap behind the player that a wall of at most 3x3 blocks can close. */
    private static Group wall(net.minecraft.client.player.LocalPlayer p, net.minecraft.client.multiplayer.ClientLevel w) {
        var back = p.m_20154_().m_82542_(1, 0, 1);
        // Looking straight up or down leaves no horizontal direction, so no wall is built.
        if (back.m_82556_() < 0.0001) return null;
        back = back.m_82541_().m_82490_(-1); // behind the player
        // The wall runs across the dominant horizontal axis of the back direction.
        var side = Math.abs(back.f_82479_) > Math.abs(back.f_82481_) ? net.minecraft.core.Direction.SOUTH : net.minecraft.core.Direction.EAST;
        for (int dist = 6; dist <= 10; dist++) {
            var feet = net.minecraft.core.BlockPos.m_274561_(
                    p.m_20185_() + back.f_82479_ * dist, p.m_20186_() + 0.1, p.m_20189_() + back.f_82481_ * dist);
            for (int dy : new int[] {0, 1, -1}) {
                var f = feet.m_7918_(0, dy, 0);
                // The spot needs two open blocks to stand in and a solid floor. Solid blocks two
                // to each side and three up must frame the gap, so the wall seems to fill an
                // existing opening.
                if (!open(w, f) || !open(w, f.m_7494_()) || open(w, f.m_7495_())
                        || open(w, f.m_5484_(side, 2)) || open(w, f.m_5484_(side, -2))
                        || open(w, f.m_6630_(3))) continue;
                // Copy the floor block, or use stone when it is not a plain full block.
                BlockState rock = w.m_8055_(f.m_7495_());
                if (!rock.m_60838_(w, f.m_7495_()) || w.m_7702_(f.m_7495_()) != null) {
                    rock = net.minecraft.world.level.block.Blocks.f_50069_.m_49966_();
                }
                var g = new Group(true);
                // Three wide (u = -1..1) and three high (v = 0..2). Blocks failing either check
                // stay as they are.
                for (int u = -1; u <= 1; u++) for (int v = 0; v <= 2; v++) {
                    var b = f.m_5484_(side, u).m_6630_(v);
                    if (!open(w, b) || !w.m_6425_(b).m_76178_()) continue;
                    g.add(b, w.m_8055_(b), rock);
                }
                // A wall of fewer than two blocks is not worth showing, so the next height or
                // distance is tried.
                if (g.pos.size() >= 2) return g;
            }
        }
        return null;
    }

    private static boolean open(net.minecraft.client.multiplayer.ClientLevel w, net.minecraft.core.BlockPos b) {
        return w.m_8055_(b).m_60812_(w, b).m_83281_();
    }

    private static void apply(net.minecraft.client.multiplayer.ClientLevel w, Group g) {
        for (int i = 0; i < g.pos.size(); i++) {
            // Refuse to write over blocks the server or the world has since replaced.
            if (w.m_8055_(g.pos.get(i)) == g.real.get(i)) {
                w.m_7731_(g.pos.get(i), g.fake.get(i), 18);
            }
        }
        g.applied = true;
    }

    private static void revert(net.minecraft.client.multiplayer.ClientLevel w, Group g) {
        for (int i = 0; i < g.pos.size(); i++) {
            // Only blocks still showing the fake state are restored, so a later server update to
            // that block is not overwritten.
            if (w.m_8055_(g.pos.get(i)) == g.fake.get(i)) {
                w.m_7731_(g.pos.get(i), g.real.get(i), 18);
            }
        }
    }

    private static boolean tickGroup(net.minecraft.client.player.LocalPlayer p,
                                     net.minecraft.client.multiplayer.ClientLevel w, Group g) {
        g.age++;
        Vec3 c = g.center();
        double d = Math.sqrt(p.m_146892_().m_82557_(c));
        double dot = dot(p, c);
        if (!g.applied) {
            // Only swap while we are far and not looking.
            if (dot < 0.5 && d > 6) apply(w, g);
            else return g.age > (g.approach ? 100 : 200); // no chance to swap; give up
            return false;
        }
        // Revert when the player comes close.
        if (d < (g.approach ? 5.5 : 5.2)) { revert(w, g); return true; }
        if (g.approach) {
            if (g.age > 900) { revert(w, g); return true; }
            return false;
        }
        // Scenes 0/1: once looked at long enough, revert as soon as the player looks away.
        if (dot > 0.82 && d < 48) g.seen++;
        if (g.seen >= 30) g.leaving = true;
        // Precedence matters here. This reads ((leaving || age > 1200) && dot < 0.5) || age >
        // 1800, so past 1800 ticks the group reverts even in plain view.
        if ((g.leaving || g.age > 1200) && dot < 0.5 || g.age > 1800) {
            revert(w, g);
            return true;
        }
        return false;
    }

    private static float yawTo(net.minecraft.world.entity.Entity from, Vec3 to) {
        return (float) (Mth.m_14136_(to.f_82481_ - from.m_20189_(), to.f_82479_ - from.m_20185_()) * (180 / Math.PI)) - 90f;
    }

    private static void face(net.minecraft.world.entity.Entity e, Vec3 to) {
        float yaw = yawTo(e, to);
        e.m_146922_(yaw);
        if (e instanceof net.minecraft.world.entity.LivingEntity le) {
            le.m_5616_(yaw);
            le.f_20883_ = yaw;
        }
    }

    /** Same as {@link #face} but without interpolation: the previous rotations are set as well. */
    private static void faceNow(net.minecraft.world.entity.Entity e, Vec3 to) {
        // A freshly added entity starts at rotation 0. Copying the current rotations into the
        // previous ones stops it visibly turning on its first frame.
        face(e, to);
        e.f_19859_ = e.m_146908_();
        if (e instanceof net.minecraft.world.entity.LivingEntity le) {
            le.f_20886_ = le.m_6080_();
            le.f_20884_ = le.f_20883_;
        }
    }

    /** A figure leans out from beside pos towards side, then slips back and is gone. */
    private static void peek(Minecraft mc, net.minecraft.core.Direction side, net.minecraft.core.BlockPos pos) {
        var e = Content.BLACK_VISITOR.get().m_20615_(mc.f_91073_);
        if (e == null) return;
        Vec3 hide = Vec3.m_82539_(pos);
        // Offset 0.62 along side from the block centre. The figure returns to hide when it slips
        // away.
        Vec3 lean = hide.m_82520_(side.m_122429_() * 0.62, 0, side.m_122431_() * 0.62);
        e.m_20234_(nextId--);
        e.m_7678_(lean.f_82479_, lean.f_82480_, lean.f_82481_, 0, 0);
        faceNow(e, mc.f_91074_.m_20182_());
        mc.f_91073_.m_104627_(e.m_19879_(), e);
        // mode 3: folds back behind the same corner once looked at, or after a while.
        var ph = new Phantom(e, 3, 500, null);
        ph.hide = hide;
        PHANTOMS.add(ph);
    }

    /** Height to stand at near y at (x, z), or NaN when there is no floor with room above it. */
    private static double groundY(net.minecraft.client.multiplayer.ClientLevel w, double x, double y, double z) {
        for (int dy : new int[] {0, 1, -1, -2}) {
            var b = net.minecraft.core.BlockPos.m_274561_(x, Math.floor(y) + dy, z);
            if (open(w, b) && open(w, b.m_7494_()) && !open(w, b.m_7495_())) return b.m_123342_();
        }
        return Double.NaN;
    }

    /** @param type "sewn" for the sewn, anything else for the black visitor. */
    private static void phantom(Minecraft mc, int mode, net.minecraft.core.BlockPos pos, String type) {
        var t = "sewn".equals(type) ? HellContent.SEWN.get() : Content.BLACK_VISITOR.get();
        var e = t.m_20615_(mc.f_91073_);
        if (e == null) return;
        Vec3 v = Vec3.m_82539_(pos);
        e.m_20234_(nextId--);
        e.m_7678_(v.f_82479_, v.f_82480_, v.f_82481_, 0, 0);
        face(e, mc.f_91074_.m_20182_());
        mc.f_91073_.m_104627_(e.m_19879_(), e);
        PHANTOMS.add(new Phantom(e, mode, mode == 1 ? 900 : 600, null));
    }

    /** A copy of a listed player, wearing their skin, shown at pos. A negative life removes the copies
     *  of that player instead; an id that does not parse is ignored. */
    private static void friend(Minecraft mc, int life, net.minecraft.core.BlockPos pos, String id) {
        java.util.UUID uuid;
        try {
            uuid = java.util.UUID.fromString(id);
        } catch (IllegalArgumentException bad) {
            return;
        }
        // Removal runs before the player-list check, so copies can be cleared after the player has
        // left the list.
        if (life < 0) {
            var it = PHANTOMS.iterator();
            while (it.hasNext()) {
                var ph = it.next();
                if (uuid.equals(ph.friend)) { remove(ph); it.remove(); }
            }
            return;
        }
        if (mc.m_91403_() == null) return;
        var info = mc.m_91403_().m_104949_(uuid);
        // Only for a listed player who is not loaded in this level.
        if (info == null || mc.f_91073_.m_46003_(uuid) != null) return;
        // A fresh random UUID keeps the copy apart from the real player. Only the name and the
        // PlayerInfo, which Borrowed returns for skin lookup, are borrowed.
        var e = new Borrowed(mc.f_91073_, new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(),
                info.m_105312_().getName()), info);
        Vec3 v = Vec3.m_82539_(pos);
        e.m_20234_(nextId--);
        e.m_7678_(v.f_82479_, v.f_82480_, v.f_82481_, 0, 0);
        face(e, mc.f_91074_.m_20182_());
        mc.f_91073_.m_104630_(e.m_19879_(), e);
        // Life is held to 100..1200 ticks whatever the packet asks.
        PHANTOMS.add(new Phantom(e, 2, Math.max(100, Math.min(1200, life)), uuid));
    }

    private static final class Borrowed extends net.minecraft.client.player.RemotePlayer {
        private final net.minecraft.client.multiplayer.PlayerInfo info;

        Borrowed(net.minecraft.client.multiplayer.ClientLevel level, com.mojang.authlib.GameProfile profile,
                 net.minecraft.client.multiplayer.PlayerInfo info) {
            super(level, profile);
            this.info = info;
        }

        @Override
        protected net.minecraft.client.multiplayer.PlayerInfo m_108558_() { return info; }
    }

    private static void remove(Phantom ph) {
        if (level != null && !ph.entity.m_213877_()) {
            level.m_171642_(ph.entity.m_19879_(), net.minecraft.world.entity.Entity.RemovalReason.DISCARDED);
        }
    }

    private static void sound(Minecraft mc, String name, Vec3 at, float v, float pitch) {
        var s = Uprising.SOUNDS.get(name);
        if (s == null) return;
        mc.m_91106_().m_120367_(new net.minecraft.client.resources.sounds.SimpleSoundInstance(
                s.get(), net.minecraft.sounds.SoundSource.HOSTILE, v, pitch,
                net.minecraft.util.RandomSource.m_216327_(), at.f_82479_, at.f_82480_, at.f_82481_));
    }

    private static boolean tickPhantom(Minecraft mc, Phantom ph) {
        var p = mc.f_91074_;
        var e = ph.entity;
        if (e.m_213877_()) return true;
        ph.age++;
        Vec3 head = e.m_20182_().m_82520_(0, 1.5, 0);
        double d = Math.sqrt(p.m_146892_().m_82557_(head));
        boolean seen = dot(p, head) > 0.8 && d < 64;
        if (seen) ph.seen++;
        // After 60 ticks a borrowed face stops turning to the player so it can face the way it
        // walks.
        if (ph.mode != 2 || ph.age < 60) face(e, p.m_20182_());
        switch (ph.mode) {
            // 0: shadow watcher - stands still; leaves when approached, stared at too long or too old.
            case 0 -> {
                // The retreat sound plays only when the figure was stared away, not when
                // approached or expired.
                if (d < 10 || ph.seen > 50 || ph.age > ph.life) {
                    if (ph.seen > 50) sound(mc, "watcher_retreat", head, 0.4f, 0.7f);
                    remove(ph); return true;
                }
            }
            // 1: black visitor - creeps towards the player while unseen; up close it breathes,
            //    flashes the screen and is gone.
            case 1 -> {
                // Checked before the age and sight tests, so reaching the player ends it even
                // while it is looked at.
                if (d < 2.6) {
                    sound(mc, "breath_close", head, 1f, 0.8f);
                    if (ComfortConfig.OVERLAYS.get()) flash = 4;
                    remove(ph); return true;
                }
                if (ph.age > ph.life) { remove(ph); return true; }
                if (!seen) {
                    var step = p.m_20182_().m_82546_(e.m_20182_()).m_82542_(1, 0, 1);
                    if (step.m_82556_() > 0.0001) {
                        // 0.22 blocks per tick, moving only while unseen. The vertical search
                        // mirrors groundY, and when no floor is found the height stays unchanged.
                        step = step.m_82541_().m_82490_(0.22);
                        double x = e.m_20185_() + step.f_82479_, z = e.m_20189_() + step.f_82481_, y = e.m_20186_();
                        for (int dy : new int[] {0, 1, -1, -2}) {
                            var b = net.minecraft.core.BlockPos.m_274561_(x, Math.floor(e.m_20186_()) + dy, z);
                            if (open(level, b) && open(level, b.m_7494_()) && !open(level, b.m_7495_())) { y = b.m_123342_(); break; }
                        }
                        e.m_6034_(x, y, z);
                    }
                }
            }
            // 3: short peek - slips back behind the corner with a rustle when looked at or
            //    approached, otherwise leaves once its time is up.
            case 3 -> {
                if (ph.hiding >= 0) {
                    // Each tick closes 35% of the remaining gap to hide, for nine ticks (hiding
                    // 0..8). From 0.62 out, that leaves 0.62 * 0.65^9, about 0.013 blocks, before
                    // removal.
                    e.m_146884_(e.m_20182_().m_82549_(ph.hide.m_82546_(e.m_20182_()).m_82490_(0.35)));
                    if (++ph.hiding > 8) { remove(ph); return true; }
                } else if (d < 8 || ph.seen >= 6) {
                    ph.hiding = 0;
                    sound(mc, "shadow_rustle", head, 0.35f, 0.8f);
                } else if (ph.age > ph.life) { remove(ph); return true; }
            }
            // 2: borrowed face - gone once the real player leaves the list or shows up, when
            //    approached, or when too old.
            default -> {
                if (mc.m_91403_() == null || mc.m_91403_().m_104949_(ph.friend) == null
                        || mc.f_91073_.m_46003_(ph.friend) != null || d < 18 || ph.age > ph.life) {
                    remove(ph); return true;
                }
                // The copy crouches a few times, swings once, then walks away from the player.
                if (e instanceof Borrowed b) {
                    if (ph.age < 60) {
                        // Crouched at ages 10-14, 20-24, 30-34 and 40-43, which makes four
                        // crouches, then one swing at 48.
                        b.m_20260_(ph.age >= 10 && ph.age < 44 && ph.age / 5 % 2 == 0);
                        if (ph.age == 48) b.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
                        return false;
                    }
                    b.m_20260_(false);
                    if (ph.walk == null) {
                        var away = e.m_20182_().m_82546_(p.m_20182_()).m_82542_(1, 0, 1);
                        ph.walk = away.m_82556_() < 0.0001 ? new Vec3(1, 0, 0) : away.m_82541_();
                        // target tracks the intended path apart from the entity's own position, so
                        // the interpolated move is always aimed at the next step.
                        ph.target = e.m_20182_();
                    }
                    // Follow the ground; where there is none to step on, turn by 45 degrees.
                    Vec3 next = ph.target.m_82549_(ph.walk.m_82490_(0.2));
                    double y = groundY(level, next.f_82479_, ph.target.f_82480_, next.f_82481_);
                    if (Double.isNaN(y)) {
                        double turn = Math.toRadians(45);
                        // Rotates the horizontal walk direction 45 degrees in the x/z plane.
                        // Repeated dead ends keep turning it until a floor is found.
                        ph.walk = new Vec3(ph.walk.f_82479_ * Math.cos(turn) - ph.walk.f_82481_ * Math.sin(turn), 0,
                                ph.walk.f_82479_ * Math.sin(turn) + ph.walk.f_82481_ * Math.cos(turn));
                    } else {
                        ph.target = new Vec3(next.f_82479_, y, next.f_82481_);
                        float yaw = (float) (Mth.m_14136_(ph.walk.f_82481_, ph.walk.f_82479_) * (180 / Math.PI)) - 90f;
                        b.m_6453_(ph.target.f_82479_, ph.target.f_82480_, ph.target.f_82481_, yaw, 0, 3, false);
                        b.m_6541_(yaw, 3);
                    }
                    // Gone after three seconds unseen, or once far away.
                    ph.unseen = seen ? 0 : ph.unseen + 1;
                    // A figure that drifts beyond 72 blocks is dropped even while watched.
                    if (ph.unseen > 60 || d > 72) { remove(ph); return true; }
                } else return false;
            }
        }
        return false;
    }

    // Client ticking and rendering
    @SubscribeEvent
    public static void tick(net.minecraftforge.event.TickEvent.ClientTickEvent e) {
        // Runs once per tick, at the end phase. Without a level or player all fakes are forgotten.
        if (e.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        var mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) { FAKES.clear(); PHANTOMS.clear(); level = null; return; }
        adopt(mc);
        // While paused, countdowns and ages stand still.
        if (mc.m_91104_()) return;
        if (debugTicks > 0) debugTicks--;
        if (flash > 0) flash--;
        if (photoAt != null && --photoWait <= 0) photoAt = null;
        if (photoNote != null && --photoNoteIn <= 0) {
            mc.f_91065_.m_93076_().m_93785_(photoNote);
            photoNote = null;
        }
        // The removeIf predicates return true once a group or phantom is finished.
        FAKES.removeIf(g -> tickGroup(mc.f_91074_, mc.f_91073_, g));
        PHANTOMS.removeIf(ph -> tickPhantom(mc, ph));
    }

    /** A disconnect keeps the same Minecraft instance, so all state faked here is reset on logout. */
    @SubscribeEvent
    public static void loggingOut(net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingOut e) {
        FAKES.clear();
        PHANTOMS.clear();
        level = null;
        stage = 0;
        debugTicks = 0;
        flash = 0;
        photoAt = null;
        photoEntity = null;
        photoSaved = null;
        photoNote = null;
    }

    /** Photo request: for one frame a figure stands at the requested block and the view is turned to
     *  it; a screenshot is taken, then the view is restored and the figure removed. */
    @SubscribeEvent
    public static void frame(net.minecraftforge.event.TickEvent.RenderTickEvent e) {
        var mc = Minecraft.m_91087_();
        var p = mc.f_91074_;
        if (e.phase == net.minecraftforge.event.TickEvent.Phase.START) {
            // At most one photo at a time. The figure stays until the END phase of this same
            // frame.
            if (photoAt == null || photoEntity != null || p == null || mc.f_91073_ == null) return;
            if (mc.f_91080_ != null || mc.m_91104_() || !mc.f_91066_.m_92176_().m_90612_()) return;
            if (!ComfortConfig.CAMERA.get()) return;
            var at = photoAt;
            // The request is used up here, so a player who has walked away loses it instead of
            // having it retried.
            photoAt = null;
            if (p.m_20183_().m_123331_(at) > 25) return; // player has moved away
            var e2 = ("sewn".equals(photoType) ? HellContent.SEWN.get() : Content.BLACK_VISITOR.get()).m_20615_(mc.f_91073_);
            if (e2 == null) return;
            Vec3 v = Vec3.m_82539_(at);
            e2.m_20234_(nextId--);
            e2.m_7678_(v.f_82479_, v.f_82480_, v.f_82481_, 0, 0);
            faceNow(e2, p.m_146892_());
            mc.f_91073_.m_104627_(e2.m_19879_(), e2);
            photoEntity = e2;
            // Current and previous rotations are both saved, since both are overwritten below to
            // stop interpolation.
            photoSaved = new float[] {p.m_146908_(), p.f_19859_, p.m_146909_(), p.f_19860_};
            // Aim at the figure's face for this frame.
            Vec3 face = v.m_82520_(0, e2.m_20206_() * 0.85, 0).m_82546_(p.m_146892_());
            float yaw = (float) (Mth.m_14136_(face.f_82481_, face.f_82479_) * (180 / Math.PI)) - 90f;
            float pitch = Mth.m_14036_((float) -(Mth.m_14136_(face.f_82480_,
                    Math.sqrt(face.f_82479_ * face.f_82479_ + face.f_82481_ * face.f_82481_)) * (180 / Math.PI)), -60f, 60f);
            p.m_146922_(yaw); p.f_19859_ = yaw; p.m_146926_(pitch); p.f_19860_ = pitch;
        } else if (photoEntity != null) {
            var e2 = photoEntity;
            photoEntity = null;
            // Take the shot; its result message is posted to chat a few seconds later.
            net.minecraft.client.Screenshot.m_92289_(mc.f_91069_, mc.m_91385_(), msg -> mc.execute(() -> {
                photoNote = msg;
                photoNoteIn = 80 + PHOTO_RANDOM.nextInt(160);
            }));
            // The view is restored after the shot is requested, so this frame is the only one that
            // used the turned view.
            if (p != null && photoSaved != null) {
                p.m_146922_(photoSaved[0]); p.f_19859_ = photoSaved[1];
                p.m_146926_(photoSaved[2]); p.f_19860_ = photoSaved[3];
            }
            photoSaved = null;
            if (mc.f_91073_ != null && !e2.m_213877_()) {
                mc.f_91073_.m_171642_(e2.m_19879_(), net.minecraft.world.entity.Entity.RemovalReason.DISCARDED);
            }
        }
    }

    /** Dark screen edges from stage 2 on; a near-black screen while flash runs. */
    @SubscribeEvent
    public static void render(RenderGuiEvent.Post e) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || !ComfortConfig.OVERLAYS.get()) return;
        var g = e.getGuiGraphics();
        int w = g.m_280182_(), h = g.m_280206_();
        // The near-black flash replaces the edge shading while it runs.
        if (flash > 0) { g.m_280509_(0, 0, w, h, 0xF0000000); return; }
        if (stage < 2) return;
        // Darkest at the screen edge, fading inwards.
        int edge = (int) (w * (0.04 + 0.025 * stage));
        int max = 14 * stage + 6;
        for (int i = 0; i < 8; i++) {
            int bw = Math.max(1, edge / 8);
            int alpha = max * (8 - i) / 8;
            g.m_280509_(i * bw, 0, (i + 1) * bw, h, alpha << 24);
            g.m_280509_(w - (i + 1) * bw, 0, w - i * bw, h, alpha << 24);
        }
    }

    /** From stage 3 on, the field of view slowly pulses. */
    @SubscribeEvent
    public static void fov(net.minecraftforge.client.event.ComputeFovModifierEvent e) {
        if (stage < 3 || !ComfortConfig.CAMERA.get()) return;
        float t = e.getPlayer().f_19797_ * 0.045f;
        // The swing grows with stage: 0.012 of the modifier at stage 3, 0.036 at stage 5.
        e.setNewFovModifier(e.getNewFovModifier() * (1.0f + 0.012f * (stage - 2) * Mth.m_14031_(t)));
    }
}
