// Stand-in for the host's ForgeHooks: Forge's checks for harvesting and mob block breaking, and loot modifying.
package net.minecraftforge.common;

import java.util.Set;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.common.loot.LootModifierManager;
import net.minecraftforge.event.ForgeEventFactory;

public class ForgeHooks {
    private ForgeHooks() {}

    private static final Set<String> NEEDS_STONE_TOOL = Set.of("iron_ore", "deepslate_iron_ore", "copper_ore",
            "deepslate_copper_ore", "lapis_ore", "deepslate_lapis_ore", "iron_block", "raw_iron_block", "copper_block",
            "raw_copper_block", "lapis_block");
    private static final Set<String> NEEDS_IRON_TOOL = Set.of("gold_ore", "deepslate_gold_ore", "diamond_ore",
            "deepslate_diamond_ore", "emerald_ore", "deepslate_emerald_ore", "redstone_ore", "deepslate_redstone_ore",
            "gold_block", "raw_gold_block", "diamond_block", "emerald_block");
    private static final Set<String> NEEDS_DIAMOND_TOOL = Set.of("obsidian", "crying_obsidian", "ancient_debris",
            "netherite_block", "respawn_anchor");
    private static final Set<String> NEEDS_ANY_PICKAXE = Set.of("netherrack", "basalt", "smooth_basalt", "calcite",
            "tuff", "dripstone_block", "terracotta", "coal_block", "redstone_block", "furnace", "dispenser", "dropper",
            "nether_quartz_ore", "nether_gold_ore", "quartz_block", "prismarine", "amethyst_block");

    /** The pickaxe tier a block needs (0 any pickaxe, 1 stone, 2 iron, 3 diamond), or -1 when it drops by hand. */
    private static int neededTier(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        // Blocks outside the minecraft namespace always drop here, whatever is held.
        if (id == null || !id.getNamespace().equals("minecraft")) return -1;
        String p = id.getPath();
        if (NEEDS_DIAMOND_TOOL.contains(p)) return 3;
        if (NEEDS_IRON_TOOL.contains(p)) return 2;
        if (NEEDS_STONE_TOOL.contains(p)) return 1;
        if (NEEDS_ANY_PICKAXE.contains(p) || p.endsWith("_ore") || p.contains("stone") || p.contains("deepslate")
                || p.contains("brick") || p.endsWith("andesite") || p.endsWith("diorite") || p.endsWith("granite")
                || p.endsWith("terracotta") || p.endsWith("concrete")) return 0;
        return -1;
    }

    private static int pickaxeTier(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null || !id.getPath().endsWith("_pickaxe")) return -1;
        String p = id.getPath();
        if (p.startsWith("netherite_")) return 4;
        if (p.startsWith("diamond_")) return 3;
        if (p.startsWith("iron_")) return 2;
        if (p.startsWith("stone_")) return 1;
        return 0;
    }

    /** Whether breaking the state with the player's held item drops it (the game's pickaxe tiers). */
    public static boolean isCorrectToolForDrops(BlockState state, Player player) {
        // The tier comes from fixed vanilla name lists and patterns (deepslate_bricks contains
        // "deepslate", so any pickaxe passes), with no harvest-check event; Forge asks the block
        // itself and posts that event.
        int needed = neededTier(state);
        return needed < 0 || pickaxeTier(player.getMainHandItem()) >= needed;
    }

    /** Whether the mob may break the block: loaded, mobGriefing allows it, and no listener objects. */
    public static boolean canEntityDestroy(Level level, BlockPos pos, LivingEntity entity) {
        if (!level.isLoaded(pos)) return false;
        BlockState state = level.getBlockState(pos);
        // Forge also lets the block state itself refuse the entity; this stub skips that check.
        return ForgeEventFactory.getMobGriefingEvent(level, entity)
                && ForgeEventFactory.onEntityDestroyBlock(entity, pos, state);
    }

    /** Applies the global loot modifiers to loot rolled from the table with that id. */
    public static ObjectArrayList<ItemStack> modifyLoot(ResourceLocation lootTableId, ObjectArrayList<ItemStack> generatedLoot,
                                                       LootContext context) {
        context.setQueriedLootTableId(lootTableId);
        return LootModifierManager.apply(generatedLoot, context);
    }
}
