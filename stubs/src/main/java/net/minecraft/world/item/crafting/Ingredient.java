// Stand-in for the host's Ingredient: a test for the stacks a recipe slot accepts (items or an item tag).
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(new ItemStack[0], null);
    public static final Ingredient f_43901_ = EMPTY;

    @Nullable private final ItemStack[] fixed;
    @Nullable private final TagKey<Item> tag;

    private Ingredient(@Nullable ItemStack[] fixed, @Nullable TagKey<Item> tag) {
        this.fixed = fixed;
        this.tag = tag;
    }

    public static Ingredient of() { return EMPTY; }
    public static Ingredient of(ItemLike... items) { return of(Arrays.stream(items).map(ItemStack::new)); }
    public static Ingredient of(ItemStack... stacks) { return of(Arrays.stream(stacks)); }
    public static Ingredient of(Stream<ItemStack> stacks) {
        ItemStack[] arr = stacks.filter(s -> !s.isEmpty()).toArray(ItemStack[]::new);
        return arr.length == 0 ? EMPTY : new Ingredient(arr, null);
    }
    public static Ingredient of(TagKey<Item> tag) { return new Ingredient(null, tag); }

    /** The stacks that fit; a tag gives one stack per item in it. */
    public ItemStack[] getItems() {
        if (fixed != null) return fixed;
        Set<Item> items = new LinkedHashSet<>();
        BuiltInRegistries.ITEM.getTagValues(tag).forEach(items::add);
        return items.stream().map(ItemStack::new).toArray(ItemStack[]::new);
    }
    public ItemStack[] m_43908_() { return getItems(); }

    @Override public boolean test(@Nullable ItemStack stack) {
        if (stack == null) return false;
        if (isEmpty()) return stack.isEmpty();
        if (tag != null) return stack.is(tag);
        for (ItemStack s : fixed) if (s.is(stack.getItem())) return true;
        return false;
    }

    public boolean isEmpty() { return fixed != null && fixed.length == 0; }
    public boolean m_43947_() { return isEmpty(); }
}
