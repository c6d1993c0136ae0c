/*
 * Picks where an encounter figure should appear near a player and where it should go afterwards,
 * returning a Site with an anchor block, start position, exit position and yaw. find dispatches on
 * the EncounterKind: three kinds project a point from the player's heading, the punisher kind
 * scans doors for a roofed and an open side, and the rest scan a box around the player for glass,
 * doors, tagged trunks, beds or water and keep the nearest qualifying spot. Every candidate is
 * snapped through floor, which relies on standing, and paths are checked with walkable by sampling
 * standing along a line.
 */
package dev.zenlalor.uprising.encounter;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.GlassBlock;
import net.minecraft.world.level.block.StainedGlassBlock;
import net.minecraft.world.level.block.StainedGlassPaneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class EncounterSites {
    /**
     * anchor is the block that triggered the choice, or the player's own block for projected
     * kinds; exit equals position whenever a kind has no separate exit.
     */
    public record Site(BlockPos anchor, Vec3 position, Vec3 exit, float yaw) {}

    private EncounterSites() {}

    // True when a player-sized body can stand at these feet: loaded, inside the border,
    // sturdy ground below, no fluid and no collision.
    public static boolean standing(ServerLevel level, Vec3 feet) {
        BlockPos pos = BlockPos.m_274446_(feet);
        return level.m_6857_().m_61937_(pos)
                && level.m_46805_(pos)
                && level.m_46805_(pos.m_6630_(2))
                && level.m_46805_(BlockPos.m_274561_(feet.f_82479_ - 0.3, feet.f_82480_, feet.f_82481_ - 0.3))
                && level.m_46805_(BlockPos.m_274561_(feet.f_82479_ + 0.3, feet.f_82480_, feet.f_82481_ + 0.3))
                && level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP)
                && level.m_6425_(pos).m_76178_()
                && level.m_6425_(pos.m_7494_()).m_76178_()
                && level.m_45772_(new AABB(
                feet.f_82479_ - 0.3, feet.f_82480_ + 0.02, feet.f_82481_ - 0.3,
                feet.f_82479_ + 0.3, feet.f_82480_ + 2.65, feet.f_82481_ + 0.3));
    }

    // Searches a few blocks up and down for a spot to stand on.
    public static Vec3 floor(ServerLevel level, Vec3 near) {
        BlockPos base = BlockPos.m_274446_(near);
        // Offsets are tried nearest first, alternating up and down, so the first spot that passes
        // standing wins; null means nothing within two blocks vertically qualified.
        for (int dy : new int[]{0, 1, -1, 2, -2}) {
            Vec3 candidate = Vec3.m_82539_(base.m_7918_(0, dy, 0));
            if (standing(level, candidate)) return candidate;
        }
        return null;
    }

    public static boolean glass(BlockState state) {
        Block block = state.m_60734_();
        // Matches three glass block classes plus one specific block constant compared by identity.
        return block instanceof GlassBlock || block instanceof StainedGlassBlock
                || block instanceof StainedGlassPaneBlock || block == Blocks.f_50185_;
    }

    public static Site find(ServerPlayer player, EncounterKind kind) {
        if (kind == EncounterKind.PUNISHER) return findPunisherDoor(player);
        ServerLevel level = player.m_284548_();
        BlockPos base = player.m_20183_();
        // facing keeps only its horizontal components and side is facing turned a quarter in the
        // horizontal plane, so facing (0,0,1) gives side (-1,0,0).
        Vec3 facing = player.m_20154_().m_82542_(1, 0, 1).m_82541_();
        Vec3 side = new Vec3(-facing.f_82481_, 0, facing.f_82479_);
        if (kind == EncounterKind.FOLLOWER || kind == EncounterKind.CROSSING
                || kind == EncounterKind.MINE) {
            // The mine kind only applies at or below y 48 and when the level check on the player's
            // block is false; otherwise there is no site.
            if (kind == EncounterKind.MINE
                    && (base.m_123342_() > 48 || level.m_45527_(base))) return null;
            // Follower starts 13 units behind along facing, mine 11 ahead and crossing 10 ahead.
            Vec3 forward = kind == EncounterKind.FOLLOWER
                    ? player.m_20182_().m_82546_(facing.m_82490_(13))
                    : player.m_20182_().m_82549_(facing.m_82490_(kind == EncounterKind.MINE
                    ? 11 : 10));
            if (kind == EncounterKind.CROSSING) {
                // Crossing is shifted 4 against side and its exit lies 8 along side, so with side
                // (-1,0,0) it starts 4 toward positive x and ends 4 toward negative x, passing in
                // front of the player.
                forward = forward.m_82549_(side.m_82490_(-4));
            }
            Vec3 spot = floor(level, forward);
            if (spot == null) return null;
            Vec3 exit = kind == EncounterKind.CROSSING
                    ? floor(level, spot.m_82549_(side.m_82490_(8))) : spot;
            // Crossing is rejected unless the whole path can be stood on and both ends are hidden
            // from the player's eyes; the other projected kinds only need a spot.
            if (exit == null || (kind == EncounterKind.CROSSING
                    && (!walkable(level, spot, exit) || !covered(player, spot)
                    || !covered(player, exit)))) return null;
            return site(base, spot, exit, player.m_20182_());
        }
        Site best = null;
        double score = Double.MAX_VALUE;
        // Scans 25 by 9 by 25, or 5625 positions, skipping any the level check rejects, and keeps
        // the candidate with the lowest distance seen.
        for (BlockPos found : BlockPos.m_121940_(
                base.m_7918_(-12, -4, -12), base.m_7918_(12, 4, 12))) {
            if (!level.m_46805_(found)) continue;
            BlockState state = level.m_8055_(found);
            BlockPos pos = found.m_7949_();
            Vec3 spot = null;
            Vec3 exit = null;
            if (kind == EncounterKind.WINDOW && glass(state)) {
                // Farthest standing spot on the far side of the glass.
                for (Direction direction : Direction.Plane.HORIZONTAL) {
                    Vec3 candidate = floor(level,
                            Vec3.m_82539_(pos.m_121945_(direction)));
                    // The dot of the glass-centre-minus-player vector with the direction exceeds
                    // 0.2 only for directions pointing away from the player; among those the
                    // candidate farthest from the player replaces any earlier one.
                    if (candidate != null
                            && Vec3.m_82512_(pos).m_82546_(player.m_20182_()).m_82526_(
                            new Vec3(direction.m_122429_(), 0, direction.m_122431_())) > 0.2
                            && (spot == null
                            || candidate.m_82557_(player.m_20182_())
                            > spot.m_82557_(player.m_20182_()))) {
                        spot = candidate;
                    }
                }
            } else if (kind == EncounterKind.DOORSTEP
                    && state.m_60734_() instanceof DoorBlock
                    && state.m_204336_(BlockTags.f_13095_)
                    && state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.LOWER
                    && !state.m_61143_(DoorBlock.f_52727_)) {
                // For two opposite directions the dot products are negatives of each other, so at
                // most one passes the 0.2 test and spot ends up one step beyond the door on the
                // side away from the player.
                Direction facingDoor = state.m_61143_(DoorBlock.f_52726_);
                for (Direction outside : new Direction[]{
                        facingDoor, facingDoor.m_122424_()}) {
                    Vec3 candidate = floor(level,
                            Vec3.m_82539_(pos.m_121945_(outside)));
                    if (candidate != null
                            && Vec3.m_82512_(pos).m_82546_(player.m_20182_()).m_82526_(
                            new Vec3(outside.m_122429_(), 0, outside.m_122431_()))
                            > 0.2) spot = candidate;
                }
            } else if (kind == EncounterKind.TREELINE
                    && state.m_204336_(BlockTags.f_13106_)
                    && !level.m_8055_(pos.m_7495_()).m_204336_(BlockTags.f_13106_)) {
                // Peek out from behind the trunk, then step back behind it.
                Vec3 away = Vec3.m_82512_(pos).m_82546_(player.m_20182_())
                        .m_82542_(1, 0, 1).m_82541_();
                // The tag test with a block below that lacks the tag selects the bottom of a trunk
                // column. spot is 1.05 beyond the trunk away from the player plus 0.85 sideways,
                // exit 1.4 straight beyond it; a missing exit or a blocked path between them
                // rejects the site further down.
                spot = floor(level, Vec3.m_82539_(pos).m_82549_(away.m_82490_(1.05))
                        .m_82549_(new Vec3(-away.f_82481_, 0, away.f_82479_).m_82490_(0.85)));
                exit = floor(level, Vec3.m_82539_(pos)
                        .m_82549_(away.m_82490_(1.4)));
            } else if (kind == EncounterKind.WAKING
                    && state.m_60734_() instanceof BedBlock) {
                // Two blocks out from the bed, on the side opposite its facing property.
                Direction behind = state.m_61143_(BedBlock.f_54117_).m_122424_();
                spot = floor(level, Vec3.m_82539_(pos.m_5484_(behind, 2)));
            } else if (kind == EncounterKind.WATER
                    && level.m_6425_(pos).m_205070_(FluidTags.f_13131_)
                    && level.m_6425_(pos.m_7494_()).m_76178_()
                    && level.m_46859_(pos.m_7494_())
                    && level.m_6425_(pos.m_7495_()).m_205070_(FluidTags.f_13131_)) {
                // Reached only for water here and below with a fluid-free block above; a shore
                // needs any horizontal neighbour that is loaded, fluid-free and passes the state
                // predicate.
                boolean shore = false;
                for (Direction direction : Direction.Plane.HORIZONTAL) {
                    if (level.m_46805_(pos.m_121945_(direction))
                            && level.m_6425_(pos.m_121945_(direction)).m_76178_()
                            && level.m_8055_(pos.m_121945_(direction)).m_280296_()) {
                        shore = true;
                    }
                }
                // Submerged below the surface near a shore.
                if (shore) spot = Vec3.m_82539_(pos).m_82520_(0, -1.2, 0);
            }
            if (spot == null) continue;
            double distance = spot.m_82557_(player.m_20182_());
            // Thresholds 2.25, 16 and 576 are the squares of 1.5, 4 and 24, so the waking kind
            // allows spots much closer than the rest; distance >= score keeps the first of equally
            // near candidates.
            double near = kind == EncounterKind.WAKING ? 2.25 : 16;
            if (distance < near || distance > 576 || distance >= score
                    || (kind == EncounterKind.TREELINE
                    && (exit == null || !walkable(level, spot, exit)))) continue;
            score = distance;
            best = site(pos, spot, exit == null ? spot : exit, player.m_20182_());
        }
        return best;
    }

    // Closed wooden door with a clearly roofed side (inside) and an open side (outside).
    private static Site findPunisherDoor(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        BlockPos base = player.m_20183_();
        Site best = null;
        double score = Double.MAX_VALUE;
        for (BlockPos found : BlockPos.m_121940_(
                base.m_7918_(-12, -4, -12), base.m_7918_(12, 4, 12))) {
            if (!level.m_46805_(found)) continue;
            BlockState state = level.m_8055_(found);
            if (!(state.m_60734_() instanceof DoorBlock) || !state.m_204336_(BlockTags.f_13095_)
                    || state.m_61143_(DoorBlock.f_52730_) != DoubleBlockHalf.LOWER
                    || state.m_61143_(DoorBlock.f_52727_)) continue;
            BlockPos pos = found.m_7949_();
            Direction facing = state.m_61143_(DoorBlock.f_52726_);
            Vec3 first = floor(level, Vec3.m_82539_(pos.m_121945_(facing)));
            Vec3 second = floor(level, Vec3.m_82539_(pos.m_121945_(facing.m_122424_())));
            if (first == null || second == null) continue;
            // Each side scores 0 to 9; a door counts only if the better side has at least 4 roofed
            // blocks and beats the other by 2 or more, so 6 against 1 passes while 5 against 4 is
            // skipped.
            int firstShelter = shelterScore(level, first);
            int secondShelter = shelterScore(level, second);
            if (Math.max(firstShelter, secondShelter) < 4
                    || Math.abs(firstShelter - secondShelter) < 2) continue;
            Vec3 inside = firstShelter > secondShelter ? first : second;
            Vec3 positioned = firstShelter > secondShelter ? second : first;
            // A door is ranked by whichever of its two sides is nearer the player.
            double distance = Math.min(player.m_20182_().m_82557_(inside),
                    player.m_20182_().m_82557_(positioned));
            if (distance > 576 || distance >= score) continue;
            score = distance;
            // The figure starts on the less roofed side, and both its exit and its facing point at
            // the more roofed side.
            best = site(pos, positioned, inside, inside);
        }
        return best;
    }

    // Most solid blocks found in any 3x3 layer 3 to 6 blocks above the feet.
    private static int shelterScore(ServerLevel level, Vec3 feet) {
        BlockPos base = BlockPos.m_274446_(feet);
        int best = 0;
        // Layers are scored separately and only the best is kept, so a full 3x3 roof at 5 above
        // scores 9 even when the other layers are empty.
        for (int y = 3; y <= 6; y++) {
            int roof = 0;
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    BlockPos pos = base.m_7918_(x, y, z);
                    if (level.m_46805_(pos) && level.m_8055_(pos).m_280296_()) {
                        roof++;
                    }
                }
            }
            best = Math.max(best, roof);
        }
        return best;
    }

    private static Site site(BlockPos anchor, Vec3 spot, Vec3 exit, Vec3 eye) {
        Vec3 facing = eye.m_82546_(spot);
        return new Site(anchor, spot, exit,
                (float) (Math.toDegrees(Math.atan2(facing.f_82481_, facing.f_82479_)) - 90));
    }

    // True when something blocks the player's line of sight to head height at the spot.
    private static boolean covered(ServerPlayer player, Vec3 feet) {
        HitResult hit = player.m_9236_().m_45547_(new ClipContext(player.m_146892_(),
                feet.m_82520_(0, 1.7, 0), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        // Any block hit along the ray counts as cover, not only one at the target; fluids are
        // ignored by the ray.
        return hit.m_6662_() != HitResult.Type.MISS;
    }

    public static boolean walkable(ServerLevel level, Vec3 from, Vec3 to) {
        double distance = from.m_82554_(to);
        // Samples fractions from 0 to 1 in n = max(1, ceil(4 × distance)) steps, so a path of 8
        // units gives 33 checks a quarter block apart with both ends included; a zero-length path
        // checks the same point twice.
        for (int step = 0; step <= Math.max(1, Math.ceil(distance * 4));
             step++) {
            if (!standing(level, from.m_165921_(to, (double) step
                    / Math.max(1, Math.ceil(distance * 4))))) return false;
        }
        return true;
    }
}
