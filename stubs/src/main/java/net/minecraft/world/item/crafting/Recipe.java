// Stand-in for the host's Recipe: a recipe with its id, type, ingredients and result.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public interface Recipe<C extends Container> {
    boolean matches(C container, Level level);
    ItemStack assemble(C container, RegistryAccess access);
    boolean canCraftInDimensions(int width, int height);
    ItemStack getResultItem(RegistryAccess access);
    ResourceLocation getId();
    RecipeType<?> getType();

    default NonNullList<ItemStack> getRemainingItems(C container) {
        NonNullList<ItemStack> out = NonNullList.withSize(container.getContainerSize(), ItemStack.EMPTY);
        for (int i = 0; i < out.size(); i++) {
            var item = container.getItem(i).getItem();
            if (item.hasCraftingRemainingItem()) out.set(i, new ItemStack(item.getCraftingRemainingItem()));
        }
        return out;
    }
    default NonNullList<Ingredient> getIngredients() { return NonNullList.create(); }
    default boolean isSpecial() { return false; }
    default boolean showNotification() { return true; }
    default String getGroup() { return ""; }
    default ItemStack getToastSymbol() { return new ItemStack(Items.CRAFTING_TABLE); }
    /**
     * Only an empty ingredient list counts as incomplete in this stub, while Minecraft also treats
     * a recipe as incomplete when any of its ingredients lists no items.
     */
    default boolean isIncomplete() { return getIngredients().isEmpty(); }

    default boolean m_5818_(C container, Level level) { return matches(container, level); }
    default ItemStack m_5874_(C container, RegistryAccess access) { return assemble(container, access); }
    default boolean m_8004_(int width, int height) { return canCraftInDimensions(width, height); }
    default ItemStack m_8043_(RegistryAccess access) { return getResultItem(access); }
    default ResourceLocation m_6423_() { return getId(); }
    default RecipeType<?> m_6671_() { return getType(); }
    default NonNullList<Ingredient> m_7527_() { return getIngredients(); }
    default ItemStack m_8042_() { return getToastSymbol(); }
}
