// Stand-in for the host's Item: an item kind with its properties and use hooks (game defaults).
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class Item implements ItemLike {
    public static final Map<Block, Item> BY_BLOCK = new IdentityHashMap<>();
    public static final Map<Block, Item> f_41373_ = BY_BLOCK;
    public static final int MAX_STACK_SIZE = 64;

    private final int maxStackSize;
    private final int maxDamage;
    private final boolean fireResistant;
    private final Rarity rarity;
    @Nullable private final Item craftingRemainingItem;
    @Nullable private String descriptionId;
    /** Hunger a food restores; 0 for items that are not eaten. */
    private final int nutrition;

    public Item(Properties p) {
        this.nutrition = p.nutrition;
        this.maxStackSize = p.maxStackSize;
        this.maxDamage = p.maxDamage;
        this.fireResistant = p.fireResistant;
        this.rarity = p.rarity;
        this.craftingRemainingItem = p.craftingRemainingItem;
    }

    // --- identity ---
    @Override public Item asItem() { return this; }
    public static Item byBlock(Block block) {
        Item i = BY_BLOCK.get(block);
        // If the map has no entry, this stub scans the item registry for a block item of the
        // block; the game's lookup goes straight to air.
        if (i == null) {
            for (Item it : BuiltInRegistries.ITEM) {
                if (it instanceof BlockItem bi && bi.getBlock() == block) { i = it; break; }
            }
        }
        return i == null ? Items.AIR : i;
    }
    public static Item m_41439_(Block block) { return byBlock(block); }
    public static int getId(Item item) { return item == null ? 0 : BuiltInRegistries.ITEM.getId(item); }
    public static int m_41393_(Item item) { return getId(item); }
    public static Item byId(int id) { return BuiltInRegistries.ITEM.byId(id); }
    public static Item m_41445_(int id) { return byId(id); }

    public String getDescriptionId() {
        if (descriptionId == null) {
            var key = BuiltInRegistries.ITEM.getResourceKey(this);
            if (key.isEmpty()) return "item.unregistered";
            descriptionId = key.get().location().toLanguageKey("item");
        }
        return descriptionId;
    }
    public String getDescriptionId(ItemStack stack) { return getDescriptionId(); }
    public String m_5524_() { return getDescriptionId(); }
    public String m_5671_(ItemStack stack) { return getDescriptionId(stack); }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }
    public Component m_41466_() { return getDescription(); }
    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId(stack)); }
    public Component m_7626_(ItemStack stack) { return getName(stack); }

    // --- properties ---
    public int getMaxStackSize() { return maxStackSize; }
    public int m_41459_() { return getMaxStackSize(); }
    public int getMaxStackSize(ItemStack stack) { return getMaxStackSize(); }
    public int getMaxDamage() { return maxDamage; }
    public int m_41462_() { return getMaxDamage(); }
    public int getMaxDamage(ItemStack stack) { return getMaxDamage(); }
    public boolean canBeDepleted() { return maxDamage > 0; }
    public boolean m_41465_() { return canBeDepleted(); }
    public boolean isDamageable(ItemStack stack) { return canBeDepleted(); }
    public boolean isFireResistant() { return fireResistant; }
    public boolean m_41475_() { return isFireResistant(); }
    @Nullable public Item getCraftingRemainingItem() { return craftingRemainingItem; }
    public boolean hasCraftingRemainingItem() { return craftingRemainingItem != null; }
    public Item m_41469_() { return getCraftingRemainingItem(); }
    public boolean isEdible() { return nutrition > 0; }
    public boolean m_41472_() { return isEdible(); }
    /** Whether this item takes the drops of that block (plain items: no; tools override). */
    public boolean isCorrectToolForDrops(BlockState state) { return false; }
    public boolean m_8096_(BlockState state) { return isCorrectToolForDrops(state); }
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) { return isCorrectToolForDrops(state); }
    public Rarity getRarity(ItemStack stack) {
        if (!stack.isEnchanted()) return rarity;
        return switch (rarity) {
            case COMMON, UNCOMMON -> Rarity.RARE;
            case RARE -> Rarity.EPIC;
            default -> rarity;
        };
    }
    public Rarity m_41460_(ItemStack stack) { return getRarity(stack); }
    public boolean isFoil(ItemStack stack) { return stack.isEnchanted(); }
    public boolean m_5812_(ItemStack stack) { return isFoil(stack); }
    public boolean isEnchantable(ItemStack stack) { return getMaxStackSize() == 1 && canBeDepleted(); }
    public boolean m_8120_(ItemStack stack) { return isEnchantable(stack); }
    public ItemStack getDefaultInstance() { return new ItemStack(this); }
    public ItemStack m_7968_() { return getDefaultInstance(); }

    // --- hooks, game defaults ---
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Food is eaten over its use time, and only by a hungry player (as the game does).
        if (isEdible()) {
            // Only hunger is checked here; the game also lets creative players, and foods marked
            // as always edible, be eaten on a full bar.
            if (!player.getFoodData().needsFood()) return InteractionResultHolder.fail(player.m_21120_(hand));
            player.startUsingItem(hand);
            return InteractionResultHolder.consume(player.m_21120_(hand));
        }
        return InteractionResultHolder.pass(player.m_21120_(hand));
    }
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) { return use(level, player, hand); }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }
    public InteractionResult m_6225_(UseOnContext context) { return useOn(context); }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) { return InteractionResult.PASS; }
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) { return interactLivingEntity(stack, player, target, hand); }

    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {}
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) { inventoryTick(stack, level, entity, slot, selected); }

    public void appendHoverText(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {}
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) { appendHoverText(stack, level, tooltip, flag); }

    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (isEdible() && entity instanceof Player p) {
            // Saturation is fixed at 0.6 here; the game reads it from each food's properties,
            // applies its effects and plays the eating sound, and also uses up the stack for
            // eaters that are not players.
            p.getFoodData().eat(nutrition, 0.6F);
            if (!p.getAbilities().instabuild) stack.shrink(1);
        }
        return stack;
    }
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) { return finishUsingItem(stack, level, entity); }
    /**
     * Always 32 ticks for food here; the game uses 16 for fast foods such as dried kelp.
     */
    public int getUseDuration(ItemStack stack) { return isEdible() ? 32 : 0; }
    public int m_8105_(ItemStack stack) { return getUseDuration(stack); }
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {}
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) { releaseUsing(stack, level, entity, timeLeft); }
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) { return false; }
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) { return hurtEnemy(stack, target, attacker); }
    public void onCraftedBy(ItemStack stack, Level level, Player player) {}
    public void m_7836_(ItemStack stack, Level level, Player player) { onCraftedBy(stack, level, player); }

    /** Forge: false keeps the stack from being dropped by the player. */
    public boolean onDroppedByPlayer(ItemStack stack, Player player) { return true; }

    @Override public String toString() {
        var key = BuiltInRegistries.ITEM.getResourceKey(this);
        return key.isEmpty() ? getClass().getSimpleName() : key.get().location().getPath();
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        @Nullable Item craftingRemainingItem;
        Rarity rarity = Rarity.COMMON;
        boolean fireResistant;
        int nutrition;

        /** Makes the item a food restoring this much hunger (the stand-in's short form of the game's food properties). */
        Properties nutrition(int n) { nutrition = n; return this; }
        public Properties stacksTo(int n) {
            if (maxDamage > 0) throw new RuntimeException("Unable to have damage AND stack.");
            maxStackSize = n;
            return this;
        }
        public Properties defaultDurability(int d) { return maxDamage == 0 ? durability(d) : this; }
        public Properties durability(int d) { maxDamage = d; maxStackSize = 1; return this; }
        public Properties craftRemainder(Item item) { craftingRemainingItem = item; return this; }
        public Properties rarity(Rarity r) { rarity = r; return this; }
        public Properties fireResistant() { fireResistant = true; return this; }
        /**
         * Ignored here; in Forge it marks the item as not repairable.
         */
        public Properties setNoRepair() { return this; }

        public Properties m_41487_(int n) { return stacksTo(n); }
        public Properties m_41499_(int d) { return defaultDurability(d); }
        public Properties m_41503_(int d) { return durability(d); }
        public Properties m_41495_(Item item) { return craftRemainder(item); }
        public Properties m_41497_(Rarity r) { return rarity(r); }
        public Properties m_41486_() { return fireResistant(); }
    }
}
