// Stand-in for the host's ItemStack: an item with count, damage and NBT tag; EMPTY is the empty stack.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.ForgeEventFactory;

public final class ItemStack {
    public static final String TAG_ENCH = "Enchantments";
    public static final String TAG_DISPLAY = "display";
    public static final String TAG_DISPLAY_NAME = "Name";
    public static final String TAG_LORE = "Lore";
    public static final String TAG_DAMAGE = "Damage";

    public static final ItemStack EMPTY = new ItemStack((ItemLike) null);
    public static final ItemStack f_41583_ = EMPTY;

    @Nullable private final Item item;
    private int count;
    @Nullable private CompoundTag tag;
    private int popTime;

    public ItemStack(@Nullable ItemLike item) { this(item, 1); }
    public ItemStack(@Nullable ItemLike item, int count) { this(item, count, null); }
    /**
     * capNbt is ignored and no Damage tag is written here, unlike Forge's ItemStack, which keeps
     * capNbt for capabilities and sets Damage for damageable items, so a new pickaxe here has no
     * tag.
     */
    public ItemStack(@Nullable ItemLike item, int count, @Nullable CompoundTag capNbt) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    private ItemStack(CompoundTag saved) {
        ResourceLocation id = ResourceLocation.tryParse(saved.getString("id"));
        this.item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        this.count = saved.getByte("Count");
        if (saved.contains("tag", Tag.TAG_COMPOUND)) this.tag = saved.getCompound("tag").copy();
    }

    public static ItemStack of(CompoundTag saved) {
        try {
            return new ItemStack(saved);
        } catch (RuntimeException e) {
            return EMPTY;
        }
    }
    public static ItemStack m_41712_(CompoundTag saved) { return of(saved); }

    /**
     * Unlike Forge's save, no ForgeCaps entry is written, since this stub has no capabilities.
     */
    public CompoundTag save(CompoundTag out) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(getItem());
        out.putString("id", id == null ? "minecraft:air" : id.toString());
        out.putByte("Count", (byte) count);
        if (tag != null) out.put("tag", tag.copy());
        return out;
    }
    public CompoundTag m_41739_(CompoundTag out) { return save(out); }

    // --- item and count ---
    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
    public boolean m_41619_() { return isEmpty(); }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public Item m_41720_() { return getItem(); }
    public boolean is(Item other) { return getItem() == other; }
    public boolean m_150930_(Item other) { return is(other); }
    public boolean is(TagKey<Item> key) { return !isEmpty() && key.contains(getItem()); }
    public boolean m_204117_(TagKey<Item> key) { return is(key); }
    public int getCount() { return isEmpty() ? 0 : count; }
    public int m_41613_() { return getCount(); }
    public void setCount(int n) { if (this != EMPTY) count = n; }
    public void m_41764_(int n) { setCount(n); }
    public void grow(int n) { setCount(count + n); }
    public void m_41769_(int n) { grow(n); }
    public void shrink(int n) { grow(-n); }
    public void m_41774_(int n) { shrink(n); }
    public int getMaxStackSize() { return getItem().getMaxStackSize(this); }
    public int m_41741_() { return getMaxStackSize(); }
    public boolean isStackable() { return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged()); }
    public boolean m_41753_() { return isStackable(); }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, count);
        c.popTime = popTime;
        if (tag != null) c.tag = tag.copy();
        return c;
    }
    public ItemStack m_41777_() { return copy(); }
    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack c = copy();
        c.setCount(n);
        return c;
    }
    public ItemStack m_255036_(int n) { return copyWithCount(n); }
    public ItemStack split(int n) {
        int k = Math.min(n, getCount());
        ItemStack part = copyWithCount(k);
        shrink(k);
        return part;
    }
    public ItemStack m_41620_(int n) { return split(n); }

    // --- tag ---
    public boolean hasTag() { return !isEmpty() && tag != null && !tag.isEmpty(); }
    public boolean m_41782_() { return hasTag(); }
    @Nullable public CompoundTag getTag() { return tag; }
    @Nullable public CompoundTag m_41783_() { return getTag(); }
    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }
    public CompoundTag m_41784_() { return getOrCreateTag(); }
    public void setTag(@Nullable CompoundTag t) {
        tag = t;
        if (getItem().canBeDepleted()) setDamageValue(getDamageValue());
    }
    public void m_41751_(@Nullable CompoundTag t) { setTag(t); }
    public CompoundTag getOrCreateTagElement(String key) {
        CompoundTag root = getOrCreateTag();
        if (!root.contains(key, Tag.TAG_COMPOUND)) root.put(key, new CompoundTag());
        return root.getCompound(key);
    }
    public CompoundTag m_41698_(String key) { return getOrCreateTagElement(key); }
    @Nullable public CompoundTag getTagElement(String key) {
        return tag != null && tag.contains(key, Tag.TAG_COMPOUND) ? tag.getCompound(key) : null;
    }
    @Nullable public CompoundTag m_41737_(String key) { return getTagElement(key); }
    public void removeTagKey(String key) {
        if (tag == null) return;
        tag.remove(key);
        if (tag.isEmpty()) tag = null;
    }
    public void m_41749_(String key) { removeTagKey(key); }
    public void addTagElement(String key, Tag value) { getOrCreateTag().put(key, value); }
    public void m_41700_(String key, Tag value) { addTagElement(key, value); }

    // --- damage ---
    public boolean isDamageableItem() {
        return !isEmpty() && getItem().canBeDepleted() && (tag == null || !tag.getBoolean("Unbreakable"));
    }
    public boolean m_41763_() { return isDamageableItem(); }
    public boolean isDamaged() { return isDamageableItem() && getDamageValue() > 0; }
    public boolean m_41768_() { return isDamaged(); }
    public int getDamageValue() { return tag == null ? 0 : tag.getInt(TAG_DAMAGE); }
    public int m_41773_() { return getDamageValue(); }
    public void setDamageValue(int d) { getOrCreateTag().putInt(TAG_DAMAGE, Math.max(0, d)); }
    public void m_41721_(int d) { setDamageValue(d); }
    public int getMaxDamage() { return getItem().getMaxDamage(this); }
    public int m_41776_() { return getMaxDamage(); }
    /** Adds damage; true when the stack broke. */
    public boolean hurt(int amount) {
        // Unbreaking never lowers the damage here and no durability advancement trigger fires,
        // unlike the game's hurt, which takes a random source and a server player for that.
        if (!isDamageableItem() || amount <= 0) return false;
        int d = getDamageValue() + amount;
        setDamageValue(d);
        return d >= getMaxDamage();
    }
    /**
     * The game's hurtAndBreak also skips creative players and the client side, runs Forge's
     * damageItem hook and awards the item-broken stat; none of that happens here.
     */
    public <T extends LivingEntity> void hurtAndBreak(int amount, T entity, java.util.function.Consumer<T> onBreak) {
        if (hurt(amount)) {
            onBreak.accept(entity);
            shrink(1);
            setDamageValue(0);
        }
    }
    public <T extends LivingEntity> void m_41622_(int amount, T entity, java.util.function.Consumer<T> onBreak) { hurtAndBreak(amount, entity, onBreak); }

    // --- names and looks ---
    public Component getHoverName() {
        CompoundTag display = getTagElement(TAG_DISPLAY);
        if (display != null && display.contains(TAG_DISPLAY_NAME, Tag.TAG_STRING)) {
            try {
                Component c = Component.Serializer.fromJson(display.getString(TAG_DISPLAY_NAME));
                // A name that parses to null stays in the tag here, whereas the game removes it in
                // that case too.
                if (c != null) return c;
            } catch (RuntimeException ignored) {
                display.remove(TAG_DISPLAY_NAME);
            }
        }
        return getItem().m_7626_(this);
    }
    public Component m_41786_() { return getHoverName(); }
    public ItemStack setHoverName(@Nullable Component name) {
        CompoundTag display = getOrCreateTagElement(TAG_DISPLAY);
        if (name != null) display.putString(TAG_DISPLAY_NAME, Component.Serializer.toJson(name));
        else display.remove(TAG_DISPLAY_NAME);
        return this;
    }
    public ItemStack m_41714_(@Nullable Component name) { return setHoverName(name); }
    public void resetHoverName() {
        CompoundTag display = getTagElement(TAG_DISPLAY);
        if (display == null) return;
        display.remove(TAG_DISPLAY_NAME);
        if (display.isEmpty()) removeTagKey(TAG_DISPLAY);
    }
    public void m_41787_() { resetHoverName(); }
    public boolean hasCustomHoverName() {
        CompoundTag display = getTagElement(TAG_DISPLAY);
        return display != null && display.contains(TAG_DISPLAY_NAME, Tag.TAG_STRING);
    }
    public boolean m_41788_() { return hasCustomHoverName(); }
    public Component getDisplayName() {
        // The game also italicises a custom name and attaches an item hover event; this stub does
        // neither.
        MutableComponent c = Component.empty().append("[").append(getHoverName()).append("]");
        return isEmpty() ? c : c.withStyle(getRarity().color);
    }
    public Component m_41611_() { return getDisplayName(); }
    public String getDescriptionId() { return getItem().m_5671_(this); }
    public String m_41778_() { return getDescriptionId(); }
    public Rarity getRarity() { return getItem().m_41460_(this); }
    public Rarity m_41791_() { return getRarity(); }
    public ListTag getEnchantmentTags() { return tag != null ? tag.getList(TAG_ENCH, Tag.TAG_COMPOUND) : new ListTag(); }
    public ListTag m_41785_() { return getEnchantmentTags(); }
    public boolean isEnchanted() { return tag != null && tag.contains(TAG_ENCH, Tag.TAG_LIST) && !tag.getList(TAG_ENCH, Tag.TAG_COMPOUND).isEmpty(); }
    public boolean m_41793_() { return isEnchanted(); }
    public boolean hasFoil() { return getItem().m_5812_(this); }
    public boolean m_41790_() { return hasFoil(); }

    public List<Component> getTooltipLines(@Nullable Player player, TooltipFlag flag) {
        // Only the name and the item's own lines are gathered here, whereas the game also adds
        // enchantment, attribute and Unbreakable lines and, under the advanced flag, durability
        // and id, and italicises a custom name.
        List<Component> lines = new ArrayList<>();
        MutableComponent name = Component.empty().append(getHoverName()).withStyle(getRarity().color);
        lines.add(name);
        getItem().m_7373_(this, player == null ? null : player.level(), lines, flag);
        return ForgeEventFactory.onItemTooltip(this, player, lines, flag);
    }
    public List<Component> m_41651_(@Nullable Player player, TooltipFlag flag) { return getTooltipLines(player, flag); }

    public boolean isEdible() { return getItem().isEdible(); }
    public boolean m_41614_() { return isEdible(); }
    public boolean isCorrectToolForDrops(BlockState state) { return getItem().isCorrectToolForDrops(this, state); }
    public boolean m_41735_(BlockState state) { return isCorrectToolForDrops(state); }

    // --- use ---
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return getItem().m_7203_(level, player, hand); }
    public InteractionResultHolder<ItemStack> m_41682_(Level level, Player player, InteractionHand hand) { return use(level, player, hand); }
    /**
     * The game's useOn also checks adventure-mode placing rules, runs Forge's use hooks and awards
     * the item-used stat; here the item alone decides.
     */
    public InteractionResult useOn(UseOnContext context) { return getItem().m_6225_(context); }
    public InteractionResult m_41661_(UseOnContext context) { return useOn(context); }
    public InteractionResult interactLivingEntity(Player player, LivingEntity target, InteractionHand hand) { return getItem().m_6880_(this, player, target, hand); }
    public InteractionResult m_41647_(Player player, LivingEntity target, InteractionHand hand) { return interactLivingEntity(player, target, hand); }
    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) {
        if (popTime > 0) popTime--;
        if (!isEmpty()) getItem().m_6883_(this, level, entity, slot, selected);
    }
    public void m_41666_(Level level, Entity entity, int slot, boolean selected) { inventoryTick(level, entity, slot, selected); }
    public ItemStack finishUsingItem(Level level, LivingEntity entity) { return getItem().m_5922_(this, level, entity); }
    public ItemStack m_41671_(Level level, LivingEntity entity) { return finishUsingItem(level, entity); }
    public int getUseDuration() { return getItem().getUseDuration(this); }
    public int m_41779_() { return getUseDuration(); }
    public int getPopTime() { return popTime; }
    public void setPopTime(int t) { popTime = t; }

    // --- comparing ---
    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.is(b.getItem()); }
    public static boolean m_41656_(ItemStack a, ItemStack b) { return isSameItem(a, b); }
    public static boolean isSameItemSameTags(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        // Forge also requires compatible capabilities for a match; this stub compares tags only.
        return Objects.equals(a.tag, b.tag);
    }
    public static boolean m_150942_(ItemStack a, ItemStack b) { return isSameItemSameTags(a, b); }
    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameTags(a, b);
    }
    public static boolean m_41728_(ItemStack a, ItemStack b) { return matches(a, b); }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
