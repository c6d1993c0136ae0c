// Stand-in for the host's Block: a block type with its states, id lookups, drops and the hooks blocks override.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

public class Block extends BlockBehaviour implements ItemLike {
    /** Every block state, by its global id (Block.getId / stateById). */
    private static final List<BlockState> BY_ID = new ArrayList<>();
    public static final int UPDATE_NEIGHBORS = 1, UPDATE_CLIENTS = 2, UPDATE_INVISIBLE = 4, UPDATE_IMMEDIATE = 8,
            UPDATE_KNOWN_SHAPE = 16, UPDATE_SUPPRESS_DROPS = 32, UPDATE_MOVE_BY_PISTON = 64, UPDATE_ALL = 3;

    static {
        NbtUtils.propertiesWriter = (state, props) -> state.getValues().forEach((p, v) -> props.putString(p.getName(), name(p, v)));
        NbtUtils.propertiesReader = (state, props) -> {
            for (String key : props.getAllKeys()) {
                Property<?> p = state.getBlock().getStateDefinition().getProperty(key);
                if (p != null) state = with(state, p, props.getString(key));
            }
            return state;
        };
    }
    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> p, Comparable<?> v) { return p.getName((T) v); }
    private static <T extends Comparable<T>> BlockState with(BlockState s, Property<T> p, String value) {
        return p.getValue(value).map(v -> s.setValue(p, v)).orElse(s);
    }

    protected final StateDefinition<Block, BlockState> stateDefinition;
    public final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = f_49792_ = builder.create(BlockState::new);
        synchronized (BY_ID) {
            for (BlockState s : stateDefinition.getPossibleStates()) { s.id = BY_ID.size(); BY_ID.add(s); }
        }
        registerDefaultState(stateDefinition.any());
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { m_7926_(builder); }
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {}
    protected final void registerDefaultState(BlockState state) { defaultState = state; }
    protected final void m_49959_(BlockState state) { registerDefaultState(state); }

    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }
    public StateDefinition<Block, BlockState> m_49965_() { return getStateDefinition(); }
    public final BlockState defaultBlockState() { return defaultState; }
    public final BlockState m_49966_() { return defaultBlockState(); }

    public static int getId(BlockState state) { return state == null ? 0 : state.id; }
    public static int m_49956_(BlockState state) { return getId(state); }
    public static BlockState stateById(int id) { synchronized (BY_ID) { return id >= 0 && id < BY_ID.size() ? BY_ID.get(id) : Blocks.AIR.defaultBlockState(); } }
    public static BlockState m_49803_(int id) { return stateById(id); }
    public static Block byItem(Item item) { return item instanceof BlockItem b ? b.getBlock() : Blocks.AIR; }
    public static Block m_49814_(Item item) { return byItem(item); }

    public ResourceLocation id() { return BuiltInRegistries.BLOCK.getKey(this); }
    /**
     * The item is looked up by the block's own id; the game gives the item registered as placing
     * this block, whose id can differ.
     */
    @Override public Item asItem() { Item i = BuiltInRegistries.ITEM.get(id()); return i != null ? i : net.minecraft.world.item.Items.AIR; }
    /**
     * Slashes in the path stay as they are here, where the game turns them into dots.
     */
    public String getDescriptionId() { ResourceLocation id = id(); return "block." + id.getNamespace() + "." + id.getPath(); }
    public String m_7705_() { return getDescriptionId(); }
    public MutableComponent getName() { return Component.translatable(getDescriptionId()); }
    public MutableComponent m_49954_() { return getName(); }
    public float defaultDestroyTime() { return properties.getDestroyTime(); }
    public float m_155943_() { return defaultDestroyTime(); }
    public boolean isRandomlyTicking(BlockState state) { return properties.randomlyTicking(); }
    public boolean m_6724_(BlockState state) { return isRandomlyTicking(state); }

    public SoundType getSoundType(BlockState state) { return m_49962_(state); }
    public SoundType m_49962_(BlockState state) { return soundType; }
    /** Forge's position-aware sound type; the default is the state's own. */
    public SoundType getSoundType(BlockState state, LevelReader level, BlockPos pos, Entity entity) { return getSoundType(state); }
    public int getLightEmission(BlockState state, BlockGetter level, BlockPos pos) { return state.getLightEmission(); }

    public ItemStack getCloneItemStack(BlockGetter level, BlockPos pos, BlockState state) { return m_7397_(level, pos, state); }
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) { return new ItemStack(this); }

    public void playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) { m_5707_(level, pos, state, player); }
    /**
     * Empty in this stub; the game spawns break particles and signals a game event here.
     */
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {}
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, BlockEntity be, ItemStack tool) {
        m_6240_(level, player, pos, state, be, tool);
    }
    /**
     * Only drops here; the game first adds to the player's mined stat and food exhaustion.
     */
    public void m_6240_(Level level, Player player, BlockPos pos, BlockState state, BlockEntity be, ItemStack tool) {
        dropResources(state, level, pos, be, player, tool);
    }
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, net.minecraft.world.entity.LivingEntity by, ItemStack stack) {
        m_6402_(level, pos, state, by, stack);
    }
    public void m_6402_(Level level, BlockPos pos, BlockState state, net.minecraft.world.entity.LivingEntity by, ItemStack stack) {}

    /** Drops: the block's own item (no loot tables here), through the level's drop hook. */
    public static List<ItemStack> getDrops(BlockState state) {
        Item item = state.getBlock().asItem();
        List<ItemStack> out = new ArrayList<>();
        if (item != null && !new ItemStack(item).isEmpty()) out.add(new ItemStack(item));
        return out;
    }
    public static void dropResources(BlockState state, Level level, BlockPos pos) { dropResources(state, level, pos, null, null, ItemStack.EMPTY); }
    public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity be, Entity by, ItemStack tool) {
        // The block entity, breaker and tool are ignored here, so enchantments do not change
        // drops, and no experience is spawned as the game does after a break.
        if (level.isClientSide) return;
        for (ItemStack s : getDrops(state)) popResource(level, pos, s);
    }
    public static void popResource(Level level, BlockPos pos, ItemStack stack) { level.dropItem(pos, stack); }
    public static void m_49950_(BlockState state, Level level, BlockPos pos) { dropResources(state, level, pos); }
    public static void m_49881_(BlockState state, Level level, BlockPos pos, BlockEntity be, Entity by, ItemStack tool) {
        dropResources(state, level, pos, be, by, tool);
    }
    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) { popResource(level, pos, stack); }

    @Override public String toString() { return "Block{" + id() + "}"; }
}
