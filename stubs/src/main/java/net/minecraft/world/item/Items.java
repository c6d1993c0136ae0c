// Stand-in for the host's Items: the vanilla items the mod names, registered under their ids.
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public final class Items {
    private Items() {}

    public static final Item AIR = register("air", new AirItem(new Item.Properties()));
    public static final Item OBSIDIAN = register("obsidian", new BlockItem(block("obsidian"), new Item.Properties()));
    /**
     * Vanilla places torches through a block item that also knows the wall torch; this plain block
     * item has no wall variant.
     */
    public static final Item TORCH = register("torch", new BlockItem(block("torch"), new Item.Properties()));
    public static final Item COBBLESTONE = register("cobblestone", new BlockItem(block("cobblestone"), new Item.Properties()));
    /**
     * Vanilla builds this pickaxe from the iron tier with attack damage and speed; here it has
     * only the durability of 250.
     */
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new PickaxeItem(new Item.Properties().durability(250)));
    public static final Item STRING = register("string", new Item(new Item.Properties()));
    public static final Item WHEAT_SEEDS = register("wheat_seeds", new Item(new Item.Properties()));
    public static final Item WHEAT = register("wheat", new Item(new Item.Properties()));
    public static final Item BREAD = register("bread", new Item(new Item.Properties().nutrition(5)));
    public static final Item CRAFTING_TABLE = register("crafting_table", new BlockItem(block("crafting_table"), new Item.Properties()));
    public static final Item FURNACE = register("furnace", new BlockItem(block("furnace"), new Item.Properties()));
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", new FlintAndSteelItem(new Item.Properties().durability(64)));
    public static final Item APPLE = register("apple", new Item(new Item.Properties().nutrition(4)));
    public static final Item COAL = register("coal", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item NETHERITE_SCRAP = register("netherite_scrap", new Item(new Item.Properties().fireResistant()));
    public static final Item BUCKET = register("bucket", new BucketItem(fluid("empty"), new Item.Properties().stacksTo(16)));
    /**
     * Vanilla gives both filled buckets an empty bucket as crafting remainder; no remainder is set
     * here.
     */
    public static final Item WATER_BUCKET = register("water_bucket", new BucketItem(fluid("water"), new Item.Properties().stacksTo(1)));
    public static final Item LAVA_BUCKET = register("lava_bucket", new BucketItem(fluid("lava"), new Item.Properties().stacksTo(1)));
    public static final Item REDSTONE = register("redstone", new Item(new Item.Properties()));
    public static final Item LEATHER = register("leather", new Item(new Item.Properties()));
    /**
     * The boots and helmet are plain items here, not armour items with a material and slot, so
     * they carry durability only.
     */
    public static final Item LEATHER_BOOTS = register("leather_boots", new Item(new Item.Properties().durability(65)));
    public static final Item IRON_HELMET = register("iron_helmet", new Item(new Item.Properties().durability(165)));
    public static final Item PORKCHOP = register("porkchop", new Item(new Item.Properties().nutrition(3)));
    public static final Item COOKED_PORKCHOP = register("cooked_porkchop", new Item(new Item.Properties().nutrition(8)));
    public static final Item PAPER = register("paper", new Item(new Item.Properties()));
    public static final Item BOOK = register("book", new Item(new Item.Properties()));
    public static final Item COMPASS = register("compass", new Item(new Item.Properties()));
    public static final Item CLOCK = register("clock", new Item(new Item.Properties()));
    public static final Item COD = register("cod", new Item(new Item.Properties().nutrition(2)));
    public static final Item SALMON = register("salmon", new Item(new Item.Properties().nutrition(2)));
    public static final Item COOKED_COD = register("cooked_cod", new Item(new Item.Properties().nutrition(5)));
    public static final Item COOKED_SALMON = register("cooked_salmon", new Item(new Item.Properties().nutrition(6)));
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", new Item(new Item.Properties()));
    /**
     * Eyes of ender, ender pearls, glass bottles, writable books and name tags are plain items
     * here, though vanilla gives each its own item class.
     */
    public static final Item ENDER_EYE = register("ender_eye", new Item(new Item.Properties()));
    public static final Item BEEF = register("beef", new Item(new Item.Properties().nutrition(3)));
    public static final Item COOKED_BEEF = register("cooked_beef", new Item(new Item.Properties().nutrition(8)));
    public static final Item CHICKEN = register("chicken", new Item(new Item.Properties().nutrition(2)));
    public static final Item COOKED_CHICKEN = register("cooked_chicken", new Item(new Item.Properties().nutrition(6)));
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item(new Item.Properties().nutrition(4)));
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(new Item.Properties().stacksTo(16)));
    public static final Item BLAZE_ROD = register("blaze_rod", new Item(new Item.Properties()));
    public static final Item GLASS_BOTTLE = register("glass_bottle", new Item(new Item.Properties()));
    public static final Item BLAZE_POWDER = register("blaze_powder", new Item(new Item.Properties()));
    public static final Item FIRE_CHARGE = register("fire_charge", new FireChargeItem(new Item.Properties()));
    public static final Item WRITABLE_BOOK = register("writable_book", new Item(new Item.Properties().stacksTo(1)));
    public static final Item WRITTEN_BOOK = register("written_book", new WrittenBookItem(new Item.Properties().stacksTo(16)));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    public static final Item CARROT = register("carrot", new Item(new Item.Properties().nutrition(3)));
    public static final Item NAME_TAG = register("name_tag", new Item(new Item.Properties()));
    public static final Item MUTTON = register("mutton", new Item(new Item.Properties().nutrition(2)));
    public static final Item COOKED_MUTTON = register("cooked_mutton", new Item(new Item.Properties().nutrition(6)));
    /**
     * Vanilla gives skulls and heads item classes that can also place the wall variant; here they
     * are plain block items.
     */
    public static final Item SKELETON_SKULL = register("skeleton_skull", new BlockItem(block("skeleton_skull"), new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item PLAYER_HEAD = register("player_head", new BlockItem(block("player_head"), new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item QUARTZ = register("quartz", new Item(new Item.Properties()));
    /**
     * Raw and cooked rabbit have no food set here, while vanilla makes them food restoring 3 and 5
     * hunger.
     */
    public static final Item RABBIT = register("rabbit", new Item(new Item.Properties()));
    public static final Item COOKED_RABBIT = register("cooked_rabbit", new Item(new Item.Properties()));
    public static final Item NAUTILUS_SHELL = register("nautilus_shell", new Item(new Item.Properties()));
    public static final Item HEART_OF_THE_SEA = register("heart_of_the_sea", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item IRON_NUGGET = register("iron_nugget", new Item(new Item.Properties()));
    public static final Item BELL = register("bell", new BlockItem(block("bell"), new Item.Properties()));
    public static final Item ANCIENT_DEBRIS = register("ancient_debris", new BlockItem(block("ancient_debris"), new Item.Properties().fireResistant()));
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item(new Item.Properties()));
    public static final Item RAW_IRON = register("raw_iron", new Item(new Item.Properties()));
    public static final Item COPPER_INGOT = register("copper_ingot", new Item(new Item.Properties()));
    public static final Item CANDLE = register("candle", new BlockItem(block("candle"), new Item.Properties()));
    public static final Item ECHO_SHARD = register("echo_shard", new Item(new Item.Properties()));

    public static final Item f_41852_ = AIR;
    public static final Item f_41999_ = OBSIDIAN;
    public static final Item f_42000_ = TORCH;
    public static final Item f_42594_ = COBBLESTONE;
    public static final Item f_42385_ = IRON_PICKAXE;
    public static final Item f_42401_ = STRING;
    public static final Item f_42404_ = WHEAT_SEEDS;
    public static final Item f_42406_ = BREAD;
    public static final Item f_42409_ = FLINT_AND_STEEL;
    public static final Item f_42410_ = APPLE;
    public static final Item f_42413_ = COAL;
    public static final Item f_42415_ = DIAMOND;
    public static final Item f_42416_ = IRON_INGOT;
    public static final Item f_42417_ = GOLD_INGOT;
    public static final Item f_42419_ = NETHERITE_SCRAP;
    public static final Item f_42446_ = BUCKET;
    public static final Item f_42447_ = WATER_BUCKET;
    public static final Item f_42448_ = LAVA_BUCKET;
    public static final Item f_42451_ = REDSTONE;
    public static final Item f_42454_ = LEATHER;
    public static final Item f_42463_ = LEATHER_BOOTS;
    public static final Item f_42468_ = IRON_HELMET;
    public static final Item f_42485_ = PORKCHOP;
    public static final Item f_42486_ = COOKED_PORKCHOP;
    public static final Item f_42516_ = PAPER;
    public static final Item f_42517_ = BOOK;
    public static final Item f_42522_ = COMPASS;
    public static final Item f_42524_ = CLOCK;
    public static final Item f_42526_ = COD;
    public static final Item f_42527_ = SALMON;
    public static final Item f_42530_ = COOKED_COD;
    public static final Item f_42531_ = COOKED_SALMON;
    public static final Item f_42534_ = LAPIS_LAZULI;
    public static final Item f_42545_ = ENDER_EYE;
    public static final Item f_42579_ = BEEF;
    public static final Item f_42580_ = COOKED_BEEF;
    public static final Item f_42581_ = CHICKEN;
    public static final Item f_42582_ = COOKED_CHICKEN;
    public static final Item f_42583_ = ROTTEN_FLESH;
    public static final Item f_42584_ = ENDER_PEARL;
    public static final Item f_42585_ = BLAZE_ROD;
    public static final Item f_42590_ = GLASS_BOTTLE;
    public static final Item f_42593_ = BLAZE_POWDER;
    public static final Item f_42613_ = FIRE_CHARGE;
    public static final Item f_42614_ = WRITABLE_BOOK;
    public static final Item f_42615_ = WRITTEN_BOOK;
    public static final Item f_42616_ = EMERALD;
    public static final Item f_42619_ = CARROT;
    public static final Item f_42656_ = NAME_TAG;
    public static final Item f_42658_ = MUTTON;
    public static final Item f_42659_ = COOKED_MUTTON;
    public static final Item f_42678_ = SKELETON_SKULL;
    public static final Item f_42680_ = PLAYER_HEAD;
    public static final Item f_42692_ = QUARTZ;
    public static final Item f_42697_ = RABBIT;
    public static final Item f_42698_ = COOKED_RABBIT;
    public static final Item f_42715_ = NAUTILUS_SHELL;
    public static final Item f_42716_ = HEART_OF_THE_SEA;
    public static final Item f_42749_ = IRON_NUGGET;
    public static final Item f_42777_ = BELL;
    public static final Item f_42792_ = ANCIENT_DEBRIS;
    public static final Item f_151049_ = AMETHYST_SHARD;
    public static final Item f_151050_ = RAW_IRON;
    public static final Item f_151052_ = COPPER_INGOT;
    public static final Item f_151065_ = CANDLE;
    public static final Item f_220224_ = ECHO_SHARD;

    /** Loads this class, so the vanilla items are registered before the mods' entries. */
    public static void bootstrap() {}

    private static Item register(String id, Item item) {
        BuiltInRegistries.ITEM.register(new ResourceLocation(id), item);
        return item;
    }
    private static Supplier<Block> block(String id) {
        ResourceLocation key = new ResourceLocation(id);
        // The block is looked up on each call and is null when not registered, whereas vanilla
        // hands a block item the block itself.
        return () -> BuiltInRegistries.BLOCK.containsKey(key) ? BuiltInRegistries.BLOCK.get(key) : null;
    }
    private static Supplier<Fluid> fluid(String id) {
        ResourceLocation key = new ResourceLocation(id);
        return () -> BuiltInRegistries.FLUID.get(key);
    }

    /** The empty item: stacks of it are empty. */
    static final class AirItem extends Item {
        AirItem(Properties p) { super(p); }
    }
}
