// Stand-in for the host's SingleItemRecipe: one ingredient turned into a result (stonecutter-like recipes).
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class SingleItemRecipe implements Recipe<Container> {
    protected final Ingredient ingredient;
    protected final ItemStack result;
    private final RecipeType<?> type;
    protected final ResourceLocation id;
    protected final String group;

    public SingleItemRecipe(RecipeType<?> type, ResourceLocation id, String group, Ingredient ingredient, ItemStack result) {
        this.type = type;
        this.id = id;
        this.group = group;
        this.ingredient = ingredient;
        this.result = result;
    }

    @Override public boolean matches(Container c, Level level) { return ingredient.test(c.getItem(0)); }
    @Override public ItemStack assemble(Container c, RegistryAccess access) { return result.copy(); }
    @Override public boolean canCraftInDimensions(int w, int h) { return true; }
    @Override public NonNullList<Ingredient> getIngredients() {
        NonNullList<Ingredient> list = NonNullList.create();
        list.add(ingredient);
        return list;
    }
    @Override public ItemStack getResultItem(RegistryAccess access) { return result; }
    @Override public ResourceLocation getId() { return id; }
    @Override public RecipeType<?> getType() { return type; }
    @Override public String getGroup() { return group; }
}
