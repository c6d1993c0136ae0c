// Stand-in for the host's Tags: Forge's common item tags and their vanilla members.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public class Tags {
    private Tags() {}

    public static class Items {
        private Items() {}

        public static final TagKey<Item> GEMS = tag("gems");
        public static final TagKey<Item> INGOTS = tag("ingots");
        public static final TagKey<Item> ORES = tag("ores");
        public static final TagKey<Item> STORAGE_BLOCKS = tag("storage_blocks");

        private static TagKey<Item> tag(String name) {
            return TagKey.create(Registries.ITEM, new ResourceLocation("forge", name));
        }
    }

    /**
     * Binds the tags above to the vanilla items they hold in the game, for those items the item
     * registry has. Called once registration has fired.
     */
    public static void bindDefaults() {
        try {
            Class.forName("net.minecraft.world.item.Items", true, Tags.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError ignored) {
            // no vanilla items
        }
        // Membership is fixed here to these vanilla ids. Forge fills these tags from data-pack tag
        // files, so entries added by packs or other mods appear there but not here.
        bind(Items.GEMS, "amethyst_shard", "diamond", "emerald", "lapis_lazuli", "prismarine_crystals", "quartz");
        bind(Items.INGOTS, "brick", "copper_ingot", "gold_ingot", "iron_ingot", "netherite_ingot", "nether_brick");
        bind(Items.ORES, "coal_ore", "deepslate_coal_ore", "copper_ore", "deepslate_copper_ore", "diamond_ore",
                "deepslate_diamond_ore", "emerald_ore", "deepslate_emerald_ore", "gold_ore", "deepslate_gold_ore",
                "nether_gold_ore", "iron_ore", "deepslate_iron_ore", "lapis_ore", "deepslate_lapis_ore", "redstone_ore",
                "deepslate_redstone_ore", "nether_quartz_ore", "ancient_debris");
        bind(Items.STORAGE_BLOCKS, "coal_block", "copper_block", "diamond_block", "emerald_block", "gold_block",
                "iron_block", "lapis_block", "netherite_block", "raw_copper_block", "raw_gold_block", "raw_iron_block",
                "redstone_block");
    }

    private static void bind(TagKey<Item> tag, String... ids) {
        List<Item> items = new ArrayList<>();
        for (String id : ids) {
            ResourceLocation rl = new ResourceLocation("minecraft", id);
            if (BuiltInRegistries.ITEM.containsKey(rl)) items.add(BuiltInRegistries.ITEM.get(rl));
        }
        BuiltInRegistries.ITEM.bindTag(tag, items);
    }
}
