// Stand-in for the host's RecipeType: the kind of a recipe (crafting, smelting, ...), registered by id.
package net.minecraft.world.item.crafting;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<Recipe<?>> CRAFTING = register("crafting");
    RecipeType<AbstractCookingRecipe> SMELTING = register("smelting");
    RecipeType<AbstractCookingRecipe> BLASTING = register("blasting");
    RecipeType<AbstractCookingRecipe> SMOKING = register("smoking");
    RecipeType<AbstractCookingRecipe> CAMPFIRE_COOKING = register("campfire_cooking");
    RecipeType<SingleItemRecipe> STONECUTTING = register("stonecutting");
    RecipeType<Recipe<?>> SMITHING = register("smithing");

    static <T extends Recipe<?>> RecipeType<T> register(String id) {
        // Here toString gives the ResourceLocation's text, while Minecraft's register makes it
        // return the bare id string passed in.
        RecipeType<T> type = simple(new ResourceLocation(id));
        BuiltInRegistries.RECIPE_TYPE.register(new ResourceLocation(id), type);
        return type;
    }

    static <T extends Recipe<?>> RecipeType<T> simple(ResourceLocation id) {
        return new RecipeType<>() {
            @Override public String toString() { return id.toString(); }
        };
    }
}
