// Stand-in for the host's BlockBehaviour: block settings (Properties) and the per-state hooks blocks override.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Overridable hooks come in both name forms: the Mojang-named one (which the stand-in game calls)
 * forwards to the SRG-named one, which holds the default; a block may override either.
 */
public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final boolean hasCollision;
    protected final float explosionResistance;
    protected final SoundType soundType;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
        this.explosionResistance = properties.explosionResistance;
        this.soundType = properties.soundType;
    }

    public Properties properties() { return properties; }
    public float getExplosionResistance() { return explosionResistance; }
    public float m_7325_() { return getExplosionResistance(); }

    public RenderShape getRenderShape(BlockState state) { return m_7514_(state); }
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return m_6227_(state, level, pos, player, hand, hit);
    }
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        return m_5880_(state, player, level, pos);
    }
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float hardness = state.getDestroySpeed(level, pos);
        if (hardness < 0) return 0.0F;
        if (hardness == 0) return 1.0F;
        // The player is ignored here. The game divides the player's dig speed by hardness, then by
        // 30 with the right tool or 100 without it. Here the speed is 1 and the divisor is always
        // 30, so hardness 1.5 gives 1 / 1.5 / 30, about 0.022 per tick.
        return 1.0F / hardness / 30.0F;
    }

    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { m_213897_(state, level, pos, random); }
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) { m_6807_(state, level, pos, old, moving); }
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {}
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState now, boolean moving) { m_6810_(state, level, pos, now, moving); }
    /**
     * Empty in this stub. The game's default removes the block entity at pos when the old state
     * has one and the new state is a different block.
     */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState now, boolean moving) {}

    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return m_5940_(state, level, pos, ctx); }
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return Shapes.block(); }
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return m_5939_(state, level, pos, ctx);
    }
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return hasCollision ? getShape(state, level, pos, ctx) : Shapes.empty();
    }

    public boolean canSurvive(BlockState state, net.minecraft.world.level.LevelReader level, BlockPos pos) { return m_7898_(state, level, pos); }
    public boolean m_7898_(BlockState state, net.minecraft.world.level.LevelReader level, BlockPos pos) { return true; }
    public BlockState mirror(BlockState state, net.minecraft.world.level.block.Mirror mirror) { return m_6943_(state, mirror); }
    /** Mirrors every direction property and the 16-step rotation, if the state has them. */
    public BlockState m_6943_(BlockState state, net.minecraft.world.level.block.Mirror mirror) {
        // The game's default mirror returns the state unchanged and leaves mirroring to each
        // block. This stub mirrors every direction property and the 16-step rotation for all
        // blocks.
        for (net.minecraft.world.level.block.state.properties.Property<?> p : state.getProperties()) {
            if (p instanceof net.minecraft.world.level.block.state.properties.DirectionProperty dp) state = state.setValue(dp, mirror.mirror(state.getValue(dp)));
            else if (p == net.minecraft.world.level.block.state.properties.BlockStateProperties.ROTATION_16) {
                var rp = net.minecraft.world.level.block.state.properties.BlockStateProperties.ROTATION_16;
                state = state.setValue(rp, mirror.mirror(state.getValue(rp), 16));
            }
        }
        return state;
    }

    public MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) { return m_7246_(state, level, pos); }
    public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) {
        // The game's base default returns null, and only its entity-block subclass hands out a
        // block entity that is a MenuProvider. This stub does so for every block.
        return level.getBlockEntity(pos) instanceof MenuProvider m ? m : null;
    }

    public enum OffsetType { NONE, XZ, XYZ }

    public static class Properties {
        MapColor mapColor = MapColor.NONE;
        boolean hasCollision = true;
        SoundType soundType = SoundType.STONE;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        float explosionResistance, destroyTime;
        boolean requiresCorrectToolForDrops, isRandomlyTicking, canOcclude = true, isAir, replaceable, liquid;
        boolean spawnParticlesOnBreak = true, dynamicShape;
        float friction = 0.6F, speedFactor = 1.0F, jumpFactor = 1.0F;
        OffsetType offsetType = OffsetType.NONE;

        private Properties() {}
        public float getDestroyTime() { return destroyTime; }
        public boolean randomlyTicking() { return isRandomlyTicking; }
        public static Properties of() { return new Properties(); }
        public static Properties copy(BlockBehaviour block) {
            Properties from = block.properties, p = new Properties();
            p.mapColor = from.mapColor; p.hasCollision = from.hasCollision; p.soundType = from.soundType;
            p.lightEmission = from.lightEmission; p.explosionResistance = from.explosionResistance;
            p.destroyTime = from.destroyTime; p.requiresCorrectToolForDrops = from.requiresCorrectToolForDrops;
            p.isRandomlyTicking = from.isRandomlyTicking; p.canOcclude = from.canOcclude; p.isAir = from.isAir;
            p.replaceable = from.replaceable; p.liquid = from.liquid; p.spawnParticlesOnBreak = from.spawnParticlesOnBreak;
            p.dynamicShape = from.dynamicShape; p.friction = from.friction; p.speedFactor = from.speedFactor;
            p.jumpFactor = from.jumpFactor; p.offsetType = from.offsetType;
            return p;
        }

        public Properties mapColor(MapColor c) { mapColor = c; return this; }
        public Properties noCollission() { hasCollision = false; canOcclude = false; return this; }
        public Properties noOcclusion() { canOcclude = false; return this; }
        public Properties sound(SoundType s) { soundType = s; return this; }
        public Properties lightLevel(ToIntFunction<BlockState> f) { lightEmission = f; return this; }
        public Properties strength(float destroy, float resistance) { destroyTime = destroy; explosionResistance = Math.max(0, resistance); return this; }
        public Properties strength(float both) { return strength(both, both); }
        public Properties instabreak() { return strength(0.0F); }
        public Properties destroyTime(float t) { destroyTime = t; return this; }
        public Properties explosionResistance(float r) { explosionResistance = Math.max(0, r); return this; }
        public Properties requiresCorrectToolForDrops() { requiresCorrectToolForDrops = true; return this; }
        public Properties randomTicks() { isRandomlyTicking = true; return this; }
        public Properties air() { isAir = true; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties liquid() { liquid = true; return this; }
        public Properties noParticlesOnBreak() { spawnParticlesOnBreak = false; return this; }
        public Properties dynamicShape() { dynamicShape = true; return this; }
        public Properties friction(float f) { friction = f; return this; }
        public Properties speedFactor(float f) { speedFactor = f; return this; }
        public Properties jumpFactor(float f) { jumpFactor = f; return this; }
        public Properties offsetType(OffsetType t) { offsetType = t; return this; }

        public static Properties m_284310_() { return of(); }
        public static Properties m_60926_(BlockBehaviour block) { return copy(block); }
        public Properties m_284180_(MapColor c) { return mapColor(c); }
        public Properties m_60910_() { return noCollission(); }
        public Properties m_60955_() { return noOcclusion(); }
        public Properties m_60918_(SoundType s) { return sound(s); }
        public Properties m_60953_(ToIntFunction<BlockState> f) { return lightLevel(f); }
        public Properties m_60913_(float destroy, float resistance) { return strength(destroy, resistance); }
        public Properties m_60978_(float both) { return strength(both); }
        public Properties m_60966_() { return instabreak(); }
        public Properties m_155954_(float t) { return destroyTime(t); }
        public Properties m_155956_(float r) { return explosionResistance(r); }
        public Properties m_60999_() { return requiresCorrectToolForDrops(); }
        public Properties m_60977_() { return randomTicks(); }
        public Properties m_280170_() { return replaceable(); }
        public Properties m_222994_() { return noParticlesOnBreak(); }
        public Properties m_60988_() { return dynamicShape(); }
        public Properties m_60911_(float f) { return friction(f); }
        public Properties m_60956_(float f) { return speedFactor(f); }
        public Properties m_60967_(float f) { return jumpFactor(f); }
        public Properties m_222979_(OffsetType t) { return offsetType(t); }
    }
}
