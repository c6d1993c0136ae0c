// Stand-in for the host's BlockTags: the block tag keys the mod tests (members bound by the blocks stand-in).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    private BlockTags() {}
    public static TagKey<Block> create(ResourceLocation id) { return TagKey.create(Registries.BLOCK, id); }
    private static TagKey<Block> create(String id) { return create(new ResourceLocation(id)); }

    public static final TagKey<Block> LOGS = create("logs");
    public static final TagKey<Block> LEAVES = create("leaves");
    public static final TagKey<Block> PLANKS = create("planks");
    public static final TagKey<Block> WOODEN_DOORS = create("wooden_doors");
    public static final TagKey<Block> DOORS = create("doors");
    public static final TagKey<Block> FIRE = create("fire");
    public static final TagKey<Block> GOLD_ORES = create("gold_ores");
    public static final TagKey<Block> IRON_ORES = create("iron_ores");
    public static final TagKey<Block> DIAMOND_ORES = create("diamond_ores");
    public static final TagKey<Block> REDSTONE_ORES = create("redstone_ores");
    public static final TagKey<Block> LAPIS_ORES = create("lapis_ores");
    public static final TagKey<Block> COAL_ORES = create("coal_ores");
    public static final TagKey<Block> EMERALD_ORES = create("emerald_ores");
    public static final TagKey<Block> COPPER_ORES = create("copper_ores");

    public static final TagKey<Block> f_13106_ = LOGS;
    public static final TagKey<Block> f_13035_ = LEAVES;
    public static final TagKey<Block> f_13095_ = WOODEN_DOORS;
    public static final TagKey<Block> f_13076_ = FIRE;
    public static final TagKey<Block> f_13043_ = GOLD_ORES;
    public static final TagKey<Block> f_144258_ = IRON_ORES;
    public static final TagKey<Block> f_144259_ = DIAMOND_ORES;
    public static final TagKey<Block> f_144260_ = REDSTONE_ORES;
    public static final TagKey<Block> f_144261_ = LAPIS_ORES;
    public static final TagKey<Block> f_144262_ = COAL_ORES;
    public static final TagKey<Block> f_144263_ = EMERALD_ORES;
    public static final TagKey<Block> f_144264_ = COPPER_ORES;
}
