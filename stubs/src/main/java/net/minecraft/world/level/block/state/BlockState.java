// Stand-in for the host's BlockState: one interned combination of a block's property values, with the block's answers for it.
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState extends StateHolder<Block, BlockState> {
    /** Global state id, set when the block is made. */
    public int id;

    public BlockState(Block block, Map<net.minecraft.world.level.block.state.properties.Property<?>, Comparable<?>> values) {
        super(block, values);
    }

    private BlockBehaviour.Properties props() { return owner.properties(); }

    public Block getBlock() { return owner; }
    public boolean is(Block block) { return owner == block; }
    public boolean is(TagKey<Block> tag) { return BuiltInRegistries.BLOCK.isInTag(tag, owner); }
    public boolean is(Holder<Block> holder) { return holder.value() == owner; }
    public boolean isAir() { return props().isAir; }
    public boolean hasBlockEntity() { return owner instanceof EntityBlock; }
    public boolean canOcclude() { return props().canOcclude; }
    public boolean canBeReplaced() { return props().replaceable || isAir(); }
    public boolean liquid() { return props().liquid; }
    public boolean blocksMotion() { return props().hasCollision && !isAir(); }
    public boolean isSolid() { return blocksMotion() && canOcclude(); }
    public boolean isRandomlyTicking() { return owner.isRandomlyTicking(this); }
    public int getLightEmission() { return props().lightEmission.applyAsInt(this); }
    public int getLightEmission(BlockGetter level, BlockPos pos) { return owner.getLightEmission(this, level, pos); }
    /**
     * One colour per block, taken from its properties. In the game the properties map each state
     * to its own colour, so states such as the two halves of a bed can differ there but never
     * here.
     */
    public MapColor getMapColor(BlockGetter level, BlockPos pos) { return props().mapColor; }
    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return props().destroyTime; }
    public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) { return owner.getDestroyProgress(this, player, level, pos); }
    public SoundType getSoundType() { return owner.getSoundType(this); }
    public SoundType getSoundType(LevelReader level, BlockPos pos, Entity entity) { return owner.getSoundType(this, level, pos, entity); }
    public RenderShape getRenderShape() { return owner.getRenderShape(this); }
    public FluidState getFluidState() {
        // Only LiquidBlock states carry a fluid in this stub. In the game a waterlogged block
        // returns a water state, which this stub reports as empty.
        return owner instanceof LiquidBlock liquid ? liquid.fluidState(this) : Fluids.EMPTY.defaultFluidState();
    }
    public MenuProvider getMenuProvider(Level level, BlockPos pos) { return owner.getMenuProvider(this, level, pos); }
    public InteractionResult use(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.use(this, level, hit.getBlockPos(), player, hand, hit);
    }
    public void tick(ServerLevel level, BlockPos pos, RandomSource random) { owner.tick(this, level, pos, random); }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return getShape(level, pos, CollisionContext.empty()); }
    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.getShape(this, level, pos, ctx); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return getCollisionShape(level, pos, CollisionContext.empty()); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.getCollisionShape(this, level, pos, ctx); }
    /** A full solid cube: has collision, occludes and is not a liquid or air. */
    private boolean fullCube() { return blocksMotion() && canOcclude() && !liquid(); }
    /**
     * True for any colliding block that is not air or liquid. The game instead tests whether the
     * collision shape fills the whole cube, so slabs, fences and stairs count as full here but not
     * in Minecraft.
     */
    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) { return props().hasCollision && !isAir() && !liquid(); }
    public boolean isSolidRender(BlockGetter level, BlockPos pos) { return fullCube(); }
    public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) { return fullCube(); }
    /**
     * The face argument is ignored here, unlike the game, which checks that the given face of the
     * block's support shape is full.
     */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) { return isCollisionShapeFullBlock(level, pos); }
    public boolean isSuffocating(BlockGetter level, BlockPos pos) { return fullCube(); }

    public boolean canSurvive(LevelReader level, BlockPos pos) { return owner.canSurvive(this, level, pos); }
    public BlockState mirror(net.minecraft.world.level.block.Mirror mirror) { return owner.mirror(this, mirror); }
    /** The model offset of blocks with an offset type (flowers): fixed per column. */
    public net.minecraft.world.phys.Vec3 getOffset(BlockGetter level, BlockPos pos) {
        BlockBehaviour.OffsetType t = props().offsetType;
        if (t == BlockBehaviour.OffsetType.NONE) return net.minecraft.world.phys.Vec3.ZERO;
        // The offset comes from java.util.Random, with the default ranges applied to every block.
        // Offsets fall in the game's default ranges but are not the game's values, and a block's
        // own maximum offset is not used.
        java.util.Random r = new java.util.Random(BlockPos.asLong(pos.getX(), 0, pos.getZ()));
        double dx = r.nextDouble() * 0.5 - 0.25, dy = t == BlockBehaviour.OffsetType.XYZ ? r.nextDouble() * 0.2 - 0.2 : 0.0, dz = r.nextDouble() * 0.5 - 0.25;
        return new net.minecraft.world.phys.Vec3(dx, dy, dz);
    }
    public boolean m_60710_(LevelReader level, BlockPos pos) { return canSurvive(level, pos); }
    public BlockState m_60715_(net.minecraft.world.level.block.Mirror mirror) { return mirror(mirror); }
    public net.minecraft.world.phys.Vec3 m_60824_(BlockGetter level, BlockPos pos) { return getOffset(level, pos); }
    public Block m_60734_() { return getBlock(); }
    public boolean m_60713_(Block block) { return is(block); }
    public boolean m_204336_(TagKey<Block> tag) { return is(tag); }
    public boolean m_203565_(Holder<Block> holder) { return is(holder); }
    public boolean m_60795_() { return isAir(); }
    public boolean m_155947_() { return hasBlockEntity(); }
    public boolean m_60815_() { return canOcclude(); }
    public boolean m_247087_() { return canBeReplaced(); }
    public boolean m_278721_() { return liquid(); }
    public boolean m_280555_() { return blocksMotion(); }
    public boolean m_280296_() { return isSolid(); }
    public boolean m_60823_() { return isRandomlyTicking(); }
    public int m_60791_() { return getLightEmission(); }
    public MapColor m_284242_(BlockGetter level, BlockPos pos) { return getMapColor(level, pos); }
    public float m_60800_(BlockGetter level, BlockPos pos) { return getDestroySpeed(level, pos); }
    public float m_60625_(Player player, BlockGetter level, BlockPos pos) { return getDestroyProgress(player, level, pos); }
    public SoundType m_60827_() { return getSoundType(); }
    public RenderShape m_60799_() { return getRenderShape(); }
    public FluidState m_60819_() { return getFluidState(); }
    public MenuProvider m_60750_(Level level, BlockPos pos) { return getMenuProvider(level, pos); }
    public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) { return use(level, player, hand, hit); }
    public void m_222963_(ServerLevel level, BlockPos pos, RandomSource random) { tick(level, pos, random); }
    public VoxelShape m_60808_(BlockGetter level, BlockPos pos) { return getShape(level, pos); }
    public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext ctx) { return getShape(level, pos, ctx); }
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return getCollisionShape(level, pos); }
    public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext ctx) { return getCollisionShape(level, pos, ctx); }
    public boolean m_60838_(BlockGetter level, BlockPos pos) { return isCollisionShapeFullBlock(level, pos); }
    public boolean m_60804_(BlockGetter level, BlockPos pos) { return isSolidRender(level, pos); }
    public boolean m_60796_(BlockGetter level, BlockPos pos) { return isRedstoneConductor(level, pos); }
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) { return isFaceSturdy(level, pos, face); }
    public boolean m_60828_(BlockGetter level, BlockPos pos) { return isSuffocating(level, pos); }
}
