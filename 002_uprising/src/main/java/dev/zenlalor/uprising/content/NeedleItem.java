/*
 * Drives a held item that walks a player through a fixed order of gates and then runs a timed seam
 * countdown that ends in GodEmergence.begin. m_7203_ tests the dimension, the godDefeated flag,
 * trial state, wetness and BossHomeData in turn. It then points toward the home, the next SealGate
 * seal or the next ThreadGate knot, or writes Seam plus an X/Z anchor into the stack's tag.
 * m_6883_ reads that same tag on every call: it counts Seam down, cancels it when conditions
 * break, and redraws guide particles while the stored *Until deadlines lie ahead. m_6225_ handles
 * clicks on altar blocks, starting a seal or knot attempt.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.god.GodArena;
import dev.zenlalor.uprising.god.GodContent;
import dev.zenlalor.uprising.god.GodEmergence;
import dev.zenlalor.uprising.god.GodTrialData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The seam needle: guides the player through the seals and threads, then opens the seam
 * that starts the god's emergence.
 */
public final class NeedleItem extends Item {
    /**
     * Length of the seam countdown; m_6883_ subtracts one per call, so the emergence fires on the
     * 60th call after the seam opens, and stitch's ring angle and the 15-step sound spacing are
     * measured against this count.
     */
    private static final int SEAM = 60;

    public NeedleItem(Properties p) {
        super(p);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack st = player.m_21120_(hand);
        // When level.f_46443_ is set, the handler returns at once without touching the tag; every
        // check and write below runs only on the ServerPlayer branch.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(st);
        if (!(player instanceof ServerPlayer p)) return InteractionResultHolder.m_19098_(st);
        // Only Level.f_46428_ is accepted; m_6883_ repeats this dimension test both to cancel a
        // running seam and to gate the seal and knot guidance.
        if (level.m_46472_() != Level.f_46428_) {
            p.m_5661_(Component.m_237115_("patch.needle.dimension"), true);
            return InteractionResultHolder.m_19100_(st);
        }
        if (GodArena.state(p).m_128471_("godDefeated")) {
            p.m_5661_(Component.m_237115_("patch.needle.done"), true);
            return InteractionResultHolder.m_19100_(st);
        }
        // Either an active trial or a pending omen blocks the needle, so a seam cannot start while
        // another encounter is running.
        if (GodTrialData.get(p.f_8924_).active != null || GodTrialData.get(p.f_8924_).omen != null) {
            p.m_5661_(Component.m_237115_("patch.needle.busy"), true);
            return InteractionResultHolder.m_19100_(st);
        }
        if (GodEmergence.wet(p)) {
            p.m_5661_(Component.m_237115_("patch.needle.water"), true);
            return InteractionResultHolder.m_19100_(st);
        }

        // The needle works only at the boss home, not anywhere in the overworld.
        BossHomeData home = BossHomeData.get(p.m_284548_());
        // ensure yields null while no home position can be given; the 100 cooldown on this item
        // then stops the player from spamming the wait message.
        BlockPos at = home.ensure(p);
        if (at == null) {
            p.m_5661_(Component.m_237115_("patch.needle.wait"), true);
            p.m_36335_().m_41524_(this, 100);
            return InteractionResultHolder.m_19100_(st);
        }
        CompoundTag tag = st.m_41784_();
        // A running countdown ignores further use, so the SeamX/SeamZ anchor cannot be moved
        // mid-seam.
        if (tag.m_128451_("Seam") > 0) return InteractionResultHolder.m_19100_(st);
        if (!home.inside(p.m_20182_())) {
            // Starts a 1200-long window past m_46467_() in which m_6883_ redraws the thread line
            // on every 10th value, but only while no seam is running.
            tag.m_128356_("ThreadUntil", level.m_46467_() + 1200);
            p.m_5661_(Component.m_237110_("patch.needle.distance",
                    (int) Math.round(Vec3.m_82512_(at).m_82546_(p.m_20182_()).m_165924_())), true);
            // One line is drawn at once so the player gets feedback before the first redraw.
            thread(p, at);
            p.m_36335_().m_41524_(this, 40);
            return InteractionResultHolder.m_19090_(st);
        }
        // The seals must be closed before the seam can be opened.
        if (!SealGate.open(p)) {
            SealKind kind = SealGate.next(p);
            // SealGate.next may give no kind and siteOf may give no position; the guide keys are
            // written only when both exist, otherwise just the sealed count is shown.
            BlockPos kindAt = kind == null ? null : SealGate.siteOf(p, kind);
            p.m_5661_(Component.m_237110_("patch.needle.sealed", SealGate.sealedCount(p)), true);
            // Direction is an activated hint, not an ambient map: the waypoint exists only
            // after a needle-use and is projected for a minute.
            if (kind != null && kindAt != null) {
                // The target is packed into a long here and unpacked with BlockPos.m_122022_ in
                // m_6883_; the kind is kept as its ordinal and range-checked there.
                tag.m_128356_("SealTarget", kindAt.m_121878_());
                tag.m_128356_("SealGuideUntil", level.m_46467_() + 1200);
                tag.m_128405_("SealGuideKind", kind.ordinal());
                p.m_5661_(Component.m_237110_("patch.needle.guide",
                        Component.m_237115_(kind.title()), SealGate.direction(p, kindAt),
                        (int) Math.round(Vec3.m_82512_(kindAt).m_82546_(p.m_20182_()).m_165924_())), false);
                guide(p, kindAt);
            }
            p.m_6330_(Uprising.SOUNDS.get("god_telegraph").get(), SoundSource.PLAYERS, 0.6F, 0.9F);
            p.m_36335_().m_41524_(this, 40);
            return InteractionResultHolder.m_19090_(st);
        }
        // The threads must be cut before the seam opens.
        if (!ThreadGate.done(p)) {
            // A negative index means no knot is left to point at; the tension text is shown either
            // way, and the nosite message replaces the guide when no site resolves.
            int next = ThreadGate.next(p);
            BlockPos kindAt = next < 0 ? null : ThreadGate.siteOf(p, next);
            p.m_5661_(ThreadGate.tension(p), true);
            if (next >= 0 && kindAt != null) {
                // Same three-key pattern as the seal guide, read back by the knot branch of
                // m_6883_, which accepts only indices 0 to 2.
                tag.m_128356_("KnotTarget", kindAt.m_121878_());
                tag.m_128356_("KnotGuideUntil", level.m_46467_() + 1200);
                tag.m_128405_("KnotIndex", next);
                p.m_5661_(Component.m_237110_("patch.needle.thread",
                        Component.m_237115_(ThreadGate.knot(next)), SealGate.direction(p, kindAt),
                        (int) Math.round(Vec3.m_82512_(kindAt).m_82546_(p.m_20182_()).m_165924_())), false);
                guide(p, kindAt);
            } else p.m_5661_(Component.m_237115_("patch.thread.nosite"), false);
            p.m_6330_(Uprising.SOUNDS.get("god_telegraph").get(), SoundSource.PLAYERS, 0.6F, 0.82F);
            p.m_36335_().m_41524_(this, 40);
            return InteractionResultHolder.m_19090_(st);
        }
        // Both gates are passed: the countdown and the horizontal anchor are stored, and m_6883_
        // cancels if the player strays more than 2.5 from this X/Z.
        tag.m_128405_("Seam", SEAM);
        tag.m_128347_("SeamX", p.m_20185_());
        tag.m_128347_("SeamZ", p.m_20189_());
        p.m_5661_(Component.m_237115_("patch.needle.seam"), true);
        p.m_6330_(Uprising.SOUNDS.get("god_telegraph").get(), SoundSource.PLAYERS, 0.6F, 0.7F);
        // The first ring is drawn at the full count; later rings come from m_6883_ with the
        // shrinking value.
        stitch(p, SEAM);
        return InteractionResultHolder.m_19090_(st);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        // PASS for anything but a ServerPlayer clicking an altar lets other handling of the click
        // go on.
        if (!(ctx.m_43723_() instanceof ServerPlayer p)) return InteractionResult.PASS;
        if (!(p.m_9236_() instanceof ServerLevel sl) || !sl.m_8055_(ctx.m_8083_())
                .m_60713_(GodContent.ALTAR.get())) return InteractionResult.PASS;
        // Seal sites are looked up before knots, so an altar registered as a seal site never
        // reaches ThreadKnots.
        SealKind kind = SealSites.get(sl).which(sl, ctx.m_8083_());
        if (kind != null) {
            SealGate.Result r = SealGate.begin(p, kind, ctx.m_8083_());
            // Results other than ALREADY and BUSY print nothing here; SUCCESS is returned for any
            // recognised site whatever the result.
            switch (r) {
                case ALREADY -> p.m_5661_(Component.m_237115_("patch.seal.already"), true);
                case BUSY -> p.m_5661_(Component.m_237115_("patch.seal.busy"), true);
                default -> {}
            }
            return InteractionResult.SUCCESS;
        }
        int knot = ThreadKnots.get(sl).which(sl, ctx.m_8083_());
        // ThreadKnots.which answers a negative number for a position that is not a knot, which
        // falls through to PASS.
        if (knot >= 0) {
            ThreadGate.Result r = ThreadGate.begin(p, knot, ctx.m_8083_());
            switch (r) {
                case ALREADY -> p.m_5661_(Component.m_237115_("patch.thread.already"), true);
                case BUSY -> p.m_5661_(Component.m_237115_("patch.thread.busy"), true);
                case SEALS -> p.m_5661_(Component.m_237115_("patch.thread.seals"), true);
                case FAR -> p.m_5661_(Component.m_237115_("patch.thread.far"), true);
                case LOST -> p.m_5661_(Component.m_237115_("patch.thread.nosite"), true);
                default -> {}
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    @Override
    public void m_6883_(ItemStack st, Level level, Entity entity, int slot, boolean sel) {
        // All state lives in the stack's tag; a stack with no tag has never been used and needs no
        // work.
        if (!(entity instanceof ServerPlayer p) || level.f_46443_) return;
        CompoundTag tag = st.m_41783_();
        if (tag == null) return;
        int t = tag.m_128451_("Seam");
        if (t > 0) {
            // If the player leaves the spot, enters water or a trial starts, the suture fails.
            double dx = p.m_20185_() - tag.m_128459_("SeamX"), dz = p.m_20189_() - tag.m_128459_("SeamZ");
            // The anchor test compares squared distance with 6.25, a radius of 2.5: dx=2, dz=1.5
            // gives 6.25 and holds, dx=2, dz=2 gives 8 and cancels.
            if (p.m_9236_().m_46472_() != Level.f_46428_ || dx * dx + dz * dz > 6.25
                    || GodEmergence.wet(p) || GodTrialData.get(p.f_8924_).active != null) {
                tag.m_128473_("Seam");
                p.m_5661_(Component.m_237115_("patch.needle.cancel"), true);
                return;
            }
            t--;
            if (t <= 0) {
                // Seam is removed before begin runs, so a failed start does not leave a countdown
                // at zero; success adds a 1200 cooldown.
                tag.m_128473_("Seam");
                if (GodEmergence.begin(p)) p.m_36335_().m_41524_(this, 1200);
                else p.m_5661_(Component.m_237115_("patch.needle.nowater"), true);
            } else {
                tag.m_128405_("Seam", t);
                // The count goes 59 down to 1 on this branch, so the tendon sound plays exactly at
                // 45, 30 and 15.
                stitch(p, t);
                // A few audible knots across the ordeal; not music, just punctuation.
                if (t % 15 == 0) p.m_6330_(Uprising.SOUNDS.get("rift_epic_tendon").get(),
                        SoundSource.PLAYERS, 0.5F, 0.85F);
            }
        } else if (level.m_46467_() % 10 == 0 && tag.m_128454_("ThreadUntil") > level.m_46467_()) {
            BossHomeData home = BossHomeData.get(p.m_284548_());
            if (home.generated()) thread(p, home.position());
        }
        // Guidance toward the next seal while the activated hint lasts.
        if (level.m_46472_() == Level.f_46428_ && tag.m_128454_("SealGuideUntil") > level.m_46467_()) {
            int index = tag.m_128451_("SealGuideKind");
            // An ordinal outside SealKind.values() becomes null, which clears the deadline instead
            // of indexing out of range.
            SealKind kind = index >= 0 && index < SealKind.values().length
                    ? SealKind.values()[index] : null;
            if (kind == null || SealGate.sealed(p, kind)) tag.m_128473_("SealGuideUntil");
            else {
                BlockPos at = BlockPos.m_122022_(tag.m_128454_("SealTarget"));
                if (level.m_46467_() % 10 == 0) guide(p, at);
                // Arrival means within 24 blocks, compared squared against 576; the deadline is
                // cleared so the near message and beacon fire once.
                if (p.m_20182_().m_82557_(Vec3.m_82512_(at)) < 24 * 24) {
                    tag.m_128473_("SealGuideUntil");
                    p.m_5661_(Component.m_237110_("patch.needle.guide.near",
                            Component.m_237115_(kind.title())), true);
                    beacon(p, at);
                } else if (level.m_46467_() % 100 == 0)
                    p.m_5661_(Component.m_237110_("patch.needle.guide",
                            Component.m_237115_(kind.title()), SealGate.direction(p, at),
                            (int) Math.round(Vec3.m_82512_(at).m_82546_(p.m_20182_()).m_165924_())), true);
            }
        }
        // Identical guidance for a still-intact thread.
        if (level.m_46472_() == Level.f_46428_ && tag.m_128454_("KnotGuideUntil") > level.m_46467_()) {
            int knotIndex = tag.m_128451_("KnotIndex");
            // The deadline is dropped for any index outside 0 to 2 or once ThreadGate reports that
            // knot as cut.
            if (knotIndex < 0 || knotIndex >= 3 || ThreadGate.cut(p, knotIndex)) tag.m_128473_("KnotGuideUntil");
            else {
                BlockPos kat = BlockPos.m_122022_(tag.m_128454_("KnotTarget"));
                if (level.m_46467_() % 10 == 0) guide(p, kat);
                // Mirrors the seal arrival test: within 24 the guide ends with one beacon, farther
                // away the direction text repeats on every 100th value.
                if (p.m_20182_().m_82557_(Vec3.m_82512_(kat)) < 24 * 24) {
                    tag.m_128473_("KnotGuideUntil");
                    p.m_5661_(Component.m_237115_("patch.needle.knot.near"), true);
                    beacon(p, kat);
                } else if (level.m_46467_() % 100 == 0)
                    p.m_5661_(Component.m_237110_("patch.needle.thread",
                            Component.m_237115_(ThreadGate.knot(knotIndex)), SealGate.direction(p, kat),
                            (int) Math.round(Vec3.m_82512_(kat).m_82546_(p.m_20182_()).m_165924_())), true);
            }
        }
    }

    /** A vertical column of light above a site the player has reached. */
    static void beacon(ServerPlayer p, BlockPos at) {
        ServerLevel sl = p.m_284548_();
        // Twenty-four particles stacked one apart from y+1 to y+24 over the block centre form the
        // column.
        for (int y = 1; y <= 24; y++) sl.m_8624_(p, ParticleTypes.f_123810_,
                true, at.m_123341_() + 0.5, at.m_123342_() + y, at.m_123343_() + 0.5, 1, 0.03, 0, 0.03, 0);
    }

    /** A visible, route-shaped breadcrumb toward a site, shown only to the player. */
    static void guide(ServerPlayer p, BlockPos at) {
        Vec3 toward = Vec3.m_82512_(at).m_82546_(p.m_20182_());
        // Under 3 horizontally the player is already there and no trail is drawn; the Y component
        // is zeroed before normalising so the trail stays level.
        if (toward.m_165924_() < 3) return;
        Vec3 flat = toward.m_82542_(1, 0, 1).m_82541_();
        ServerLevel sl = p.m_284548_();
        var seam = new net.minecraft.core.particles.DustParticleOptions(
                new org.joml.Vector3f(0.72F, 0.06F, 0.1F), 1.05F);
        // Twelve points spaced 0.85 apart reach about 10.2 out, bobbing with a sine of i*0.7, and
        // every fourth point adds a second particle.
        for (int i = 1; i <= 12; i++) {
            Vec3 point = p.m_20182_().m_82549_(flat.m_82490_(i * 0.85))
                    .m_82520_(0, 0.55 + Math.sin(i * 0.7) * 0.18, 0);
            sl.m_8624_(p, seam, true, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0, 0, 0, 0);
            if (i % 4 == 0) sl.m_8624_(p, ParticleTypes.f_123810_,
                    true, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0, 0, 0, 0);
        }
    }

    /** A compact red thread-line from the player toward the boss home. */
    private static void thread(ServerPlayer p, BlockPos at) {
        Vec3 toward = Vec3.m_82512_(at).m_82546_(p.m_20182_());
        // Same level-direction setup as guide but nine points 0.9 apart (8.1 out), heights cycling
        // 0.7, 0.82, 0.94 by i%3, emitted with m_8767_ rather than the player-targeted m_8624_.
        if (toward.m_165924_() < 3) return;
        Vec3 flat = toward.m_82542_(1, 0, 1).m_82541_();
        ServerLevel sl = p.m_284548_();
        DustParticleOptions red = new DustParticleOptions(new Vector3f(0.62F, 0.02F, 0.05F), 1.15F);
        for (int i = 1; i <= 9; i++) {
            Vec3 point = p.m_20182_().m_82549_(flat.m_82490_(i * 0.9)).m_82520_(0, 0.7 + (i % 3) * 0.12, 0);
            sl.m_8767_(red, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0, 0, 0, 0);
            if (i % 3 == 0) sl.m_8767_(ParticleTypes.f_123810_,
                    point.f_82479_, point.f_82480_, point.f_82481_, 1, 0, 0, 0, 0);
        }
    }

    /** A ring of red stitches circling the player, plus drifting particles around the body. */
    private static void stitch(ServerPlayer p, int left) {
        ServerLevel sl = p.m_284548_();
        double x = p.m_20185_(), y = p.m_20186_(), z = p.m_20189_();
        // The base angle follows the remaining count, so the four dust points, 90 degrees apart on
        // a 1.3 radius, turn a step each call.
        double a = left * 0.42;
        var red = new net.minecraft.core.particles.DustParticleOptions(
                new org.joml.Vector3f(0.85F, 0.03F, 0.06F), 1.35F);
        for (int i = 0; i < 4; i++) {
            double ang = a + i * Math.PI / 2;
            // Height climbs 0.06 per step of left%20, from 0.4 up to 1.54 above the player, then
            // drops back.
            sl.m_8767_(red, x + Math.cos(ang) * 1.3, y + 0.4 + (left % 20) * 0.06,
                    z + Math.sin(ang) * 1.3, 1, 0, 0, 0, 0);
        }
        sl.m_8767_(ParticleTypes.f_123745_, x, y + 0.15, z, 2, 0.45, 0.05, 0.45, 0.01);
        // Every sixth count adds a taller burst around the body.
        if (left % 6 == 0)
            sl.m_8767_(ParticleTypes.f_123762_, x, y + 1.4, z, 5, 0.35, 1.2, 0.35, 0.02);
    }

    @Override
    public void m_7373_(ItemStack st, Level level, List<Component> out, TooltipFlag flags) {
        // The item's own two lines go before whatever the superclass appends.
        out.add(Component.m_237115_("patch.needle.tooltip"));
        out.add(Component.m_237115_("patch.needle.lore"));
        super.m_7373_(st, level, out, flags);
    }
}
