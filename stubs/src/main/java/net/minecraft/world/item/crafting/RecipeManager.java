// Stand-in for the host's RecipeManager: the loaded recipes by id (the host or a test fills it).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private final Map<ResourceLocation, Recipe<?>> byId = new LinkedHashMap<>();

    public void replaceRecipes(Iterable<? extends Recipe<?>> recipes) {
        byId.clear();
        for (Recipe<?> r : recipes) byId.put(r.getId(), r);
    }
    public void add(Recipe<?> recipe) { byId.put(recipe.getId(), recipe); }

    public Collection<Recipe<?>> getRecipes() { return Collections.unmodifiableCollection(byId.values()); }
    public Optional<? extends Recipe<?>> byKey(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }

    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> List<T> getAllRecipesFor(RecipeType<T> type) {
        List<T> out = new ArrayList<>();
        for (Recipe<?> r : byId.values()) if (r.getType() == type) out.add((T) r);
        return out;
    }

    public <C extends Container, T extends Recipe<C>> Optional<T> getRecipeFor(RecipeType<T> type, C container, Level level) {
        for (T r : getAllRecipesFor(type)) if (r.matches(container, level)) return Optional.of(r);
        return Optional.empty();
    }
}
