// Stand-in for the host's CreativeModeTabs: the keys and tabs of the vanilla creative tabs.
package net.minecraft.world.item;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Only the content tabs are keyed here; the game also has hotbar, search and inventory tabs, and
 * looks all of them up in its creative tab registry rather than a map like this.
 */
public final class CreativeModeTabs {
    private CreativeModeTabs() {}
    public static final ResourceKey<Registry<CreativeModeTab>> REGISTRY =
            ResourceKey.createRegistryKey(new ResourceLocation("creative_mode_tab"));
    private static final Map<ResourceKey<CreativeModeTab>, CreativeModeTab> TABS = new LinkedHashMap<>();

    public static final ResourceKey<CreativeModeTab> BUILDING_BLOCKS = key("building_blocks", "buildingBlocks");
    public static final ResourceKey<CreativeModeTab> COLORED_BLOCKS = key("colored_blocks", "coloredBlocks");
    public static final ResourceKey<CreativeModeTab> NATURAL_BLOCKS = key("natural_blocks", "natural");
    public static final ResourceKey<CreativeModeTab> FUNCTIONAL_BLOCKS = key("functional_blocks", "functional");
    public static final ResourceKey<CreativeModeTab> REDSTONE_BLOCKS = key("redstone_blocks", "redstone");
    public static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES = key("tools_and_utilities", "tools");
    public static final ResourceKey<CreativeModeTab> COMBAT = key("combat", "combat");
    public static final ResourceKey<CreativeModeTab> FOOD_AND_DRINKS = key("food_and_drinks", "foodAndDrink");
    public static final ResourceKey<CreativeModeTab> INGREDIENTS = key("ingredients", "ingredients");
    public static final ResourceKey<CreativeModeTab> SPAWN_EGGS = key("spawn_eggs", "spawnEggs");
    public static final ResourceKey<CreativeModeTab> OP_BLOCKS = key("op_blocks", "op");

    public static final ResourceKey<CreativeModeTab> f_256776_ = NATURAL_BLOCKS;
    public static final ResourceKey<CreativeModeTab> f_256869_ = TOOLS_AND_UTILITIES;

    private static ResourceKey<CreativeModeTab> key(String id, String langName) {
        ResourceKey<CreativeModeTab> k = ResourceKey.create(REGISTRY, new ResourceLocation(id));
        TABS.put(k, new CreativeModeTab(Component.translatable("itemGroup." + langName)));
        return k;
    }

    /** Every vanilla tab by key, in display order (the host fires the contents event for each). */
    public static Map<ResourceKey<CreativeModeTab>, CreativeModeTab> all() { return Collections.unmodifiableMap(TABS); }
    public static CreativeModeTab tab(ResourceKey<CreativeModeTab> key) { return TABS.get(key); }
}
