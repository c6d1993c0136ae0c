/*
 * Declares the mod's deferred registers under the "uprising" namespace, plus the blocks, block
 * items, items, particle, entity types and block entity type held in them as static fields. Each
 * entry is a supplier, so nothing is built until Forge fires registration after init(bus) attaches
 * the four registers declared here. Items go through Uprising.ITEMS, which init does not attach.
 * The block() helper pairs a block with a BlockItem of the same id, while the two dead torch
 * blocks bypass it. Field order matters: each register must be initialised before any static field
 * below that registers on it.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.Uprising;

import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.GlassBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Registers the mod's blocks, items, entities, particles and block entities. */
public final class Content {
    /**
     * Declared before any block() call because static fields initialise in textual order; moved
     * lower, block() would call register on a null field.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "uprising");
    public static final DeferredRegister<ParticleType<?>> PARTICLES = DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "uprising");
    /**
     * Relies on PARTICLES being initialised on the line directly above.
     */
    public static final RegistryObject<SimpleParticleType> INK_SQUARE = PARTICLES.register("ink_square", () -> new SimpleParticleType(false));
    /**
     * Kept above FLOWER_EYE for the same initialisation-order reason as BLOCKS.
     */
    public static final DeferredRegister<net.minecraft.world.level.block.entity.BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "uprising");
    /**
     * Must stay above every entity type field below, since each calls ENTITIES.register during
     * class initialisation.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "uprising");

    /**
     * Goes through block(), so a BlockItem with the id matrix_stone is registered as well; the
     * same holds for every field built with block().
     */
    public static final RegistryObject<Block> MATRIX_STONE = block("matrix_stone",
            () -> new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283927_).m_60913_(3.0F, 1200.0F).m_60918_(SoundType.f_154677_)));
    public static final RegistryObject<Block> DATA_GLASS = block("data_glass",
            () -> new GlassBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283784_).m_60913_(2.0F, 1200.0F).m_60953_(b -> 5).m_60955_().m_60918_(SoundType.f_56744_)));
    /**
     * RELAY, EXIT and BLACK_BOOKSHELF pass the same -1.0F, 3_600_000.0F pair, so changing it for
     * one affects only that block.
     */
    public static final RegistryObject<Block> RELAY = block("relay",
            () -> new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283784_).m_60913_(-1.0F, 3_600_000.0F).m_60953_(b -> 6).m_60918_(SoundType.f_56743_)));
    public static final RegistryObject<Block> EXIT = block("exit_anchor",
            () -> new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283772_).m_60913_(-1.0F, 3_600_000.0F).m_60953_(b -> 8).m_60918_(SoundType.f_154654_)));
    /**
     * The field name WARD differs from its registry id; lookups by id must use signal_lantern.
     */
    public static final RegistryObject<Block> WARD = block("signal_lantern",
            () -> new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283784_).m_60978_(2.0F).m_60953_(b -> 10).m_60918_(SoundType.f_56762_)));

    /**
     * Plain items share Uprising.ITEMS with the BlockItems added by block(), and a
     * DeferredRegister rejects a repeated id, so no id here may match a block id used with
     * block().
     */
    public static final RegistryObject<Item> SHARD = Uprising.ITEMS.register("memory_shard", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> PART = Uprising.ITEMS.register("machine_part", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> FLARE = Uprising.ITEMS.register("signal_flare", () -> new Item(new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> DECODER = Uprising.ITEMS.register("decoder", () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> CHARM = Uprising.ITEMS.register("grounding_charm", () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> COMPASS = Uprising.ITEMS.register("relay_compass", () -> new Item(new Item.Properties().m_41487_(1)));
    /**
     * Unlike the plain Item instances around it, this entry is built from the ArchiveTapeItem
     * class; WAYFINDER and BROKEN_COMPASS below likewise use their own classes.
     */
    public static final RegistryObject<Item> TAPE = Uprising.ITEMS.register("archive_tape", () -> new ArchiveTapeItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> JOURNAL = Uprising.ITEMS.register("field_journal", () -> new Item(new Item.Properties().m_41487_(1)));

    /**
     * Registered directly on BLOCKS rather than through block(), so this class gives neither torch
     * a BlockItem; both torches use the same property chain and ParticleTypes.f_123762_.
     */
    public static final RegistryObject<Block> DEAD_TORCH = BLOCKS.register("dead_torch", () -> new TorchBlock(
            BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_().m_222994_().m_60918_(SoundType.f_56736_), ParticleTypes.f_123762_));
    public static final RegistryObject<Block> DEAD_WALL_TORCH = BLOCKS.register("dead_wall_torch", () -> new WallTorchBlock(
            BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_().m_222994_().m_60918_(SoundType.f_56736_), ParticleTypes.f_123762_));

    /**
     * Uses vanilla Sheep::new, and ModBus gives this type Sheep's own attribute builder. The final
     * string repeats "uprising:" plus the register name, as every entity type in this class does.
     */
    public static final RegistryObject<EntityType<Sheep>> ECHO_SHEEP = ENTITIES.register("echo_sheep", () -> EntityType.Builder
            .<Sheep>m_20704_(Sheep::new, MobCategory.CREATURE).m_20699_(0.9F, 1.3F).m_20702_(10).m_20712_("uprising:echo_sheep"));
    /**
     * The registry id is error while the class is HunterEntity; ModBus registers
     * HunterEntity.attributes() under this type.
     */
    public static final RegistryObject<EntityType<HunterEntity>> ERROR = ENTITIES.register("error",
            () -> EntityType.Builder.<HunterEntity>m_20704_(HunterEntity::new, MobCategory.MONSTER).m_20699_(0.72F, 3.8F).m_20702_(12).m_20712_("uprising:error"));
    public static final RegistryObject<EntityType<ApparitionEntity>> APPARITION = ENTITIES.register("apparition",
            () -> EntityType.Builder.<ApparitionEntity>m_20704_(ApparitionEntity::new, MobCategory.MISC)
                    .m_20699_(0.9F, 4.0F).m_20702_(16).m_20717_(2).m_20712_("uprising:apparition"));
    public static final RegistryObject<EntityType<BorrowedEntity>> BORROWED = ENTITIES.register("borrowed",
            () -> EntityType.Builder.<BorrowedEntity>m_20704_(BorrowedEntity::new, MobCategory.MISC)
                    .m_20699_(0.95F, 2.9F).m_20702_(10).m_20717_(2).m_20712_("uprising:borrowed"));
    public static final RegistryObject<EntityType<ProcessionEntity>> PROCESSION = ENTITIES.register("procession",
            () -> EntityType.Builder.<ProcessionEntity>m_20704_(ProcessionEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 1.0F).m_20702_(16).m_20717_(10).m_20712_("uprising:procession"));
    public static final RegistryObject<Block> RITUAL_ALTAR = block("ritual_altar",
            () -> new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283927_).m_60913_(6.0F, 1200.0F).m_60918_(SoundType.f_154677_)));
    public static final RegistryObject<Item> WAYFINDER = Uprising.ITEMS.register("wayfinder",
            () -> new WayfinderItem(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> MONOLITH = Uprising.ITEMS.register("monolith",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> BROKEN_COMPASS = Uprising.ITEMS.register("broken_compass",
            () -> new BrokenCompassItem(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<EntityType<RitualBossEntity>> RITUAL_BOSS = ENTITIES.register("ritual_boss",
            () -> EntityType.Builder.<RitualBossEntity>m_20704_(RitualBossEntity::new, MobCategory.MISC).m_20699_(8.0F, 20.0F).m_20702_(24).m_20717_(5).m_20712_("uprising:ritual_boss"));
    public static final RegistryObject<EntityType<RitualTentacleEntity>> RITUAL_TENTACLE = ENTITIES.register("ritual_tentacle",
            () -> EntityType.Builder.<RitualTentacleEntity>m_20704_(RitualTentacleEntity::new, MobCategory.MISC).m_20699_(1, 1).m_20702_(24).m_20717_(10).m_20712_("uprising:ritual_tentacle"));
    public static final RegistryObject<EntityType<RitualSegmentEntity>> RITUAL_SEGMENT = ENTITIES.register("ritual_segment",
            () -> EntityType.Builder.<RitualSegmentEntity>m_20704_(RitualSegmentEntity::new, MobCategory.MISC).m_20699_(1, 1).m_20702_(24).m_20717_(20).m_20712_("uprising:ritual_segment"));
    /**
     * ForgottenGrassBlock and PaintFlowerBlock have no-argument constructors, so a constructor
     * reference fits block()'s Supplier<Block>. ForgottenGrassBlock builds its own properties from
     * Blocks.f_50440_.
     */
    public static final RegistryObject<Block> FORGOTTEN_GRASS = block("forgotten_grass", ForgottenGrassBlock::new);
    /**
     * Starts from Blocks.f_50078_ rather than m_284310_, then passes the same pair of values as
     * RELAY and EXIT.
     */
    public static final RegistryObject<Block> BLACK_BOOKSHELF = block("black_bookshelf",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50078_).m_60913_(-1.0F, 3_600_000.0F)));
    public static final RegistryObject<Block> MISSING_FLOWER = block("missing_flower", PaintFlowerBlock::new);
    /**
     * Reuses the id missing_flower without a clash, because ids only need to be unique within one
     * registry. MISSING_FLOWER.get() sits inside the supplier, so it runs only when the block
     * entity type is built, after blocks exist. Calling it during class initialisation would
     * throw, because the RegistryObject is still empty then.
     */
    public static final RegistryObject<BlockEntityType<PaintFlowerBlockEntity>> FLOWER_EYE = BLOCK_ENTITIES.register("missing_flower",
            () -> BlockEntityType.Builder.m_155273_(PaintFlowerBlockEntity::new, MISSING_FLOWER.get()).m_58966_(null));
    public static final RegistryObject<EntityType<PaintBrokenEntity>> PAINT_BROKEN = ENTITIES.register("paint_broken",
            () -> EntityType.Builder.<PaintBrokenEntity>m_20704_(PaintBrokenEntity::new, MobCategory.MONSTER).m_20699_(1.0F, 5.0F).m_20702_(12).m_20717_(2).m_20712_("uprising:paint_broken"));
    public static final RegistryObject<EntityType<InkWallEntity>> INK_WALL = ENTITIES.register("ink_wall",  () -> EntityType.Builder
            .<InkWallEntity>m_20704_(InkWallEntity::new, MobCategory.MISC).m_20699_(3.2F, 2.8F).m_20702_(12).m_20717_(1).m_20712_("uprising:ink_wall"));
    public static final RegistryObject<EntityType<PaintMimicEntity>> PAINT_MIMIC = ENTITIES.register("paint_mimic",
            () -> EntityType.Builder.<PaintMimicEntity>m_20704_(PaintMimicEntity::new, MobCategory.MONSTER).m_20699_(1.0F, 1.0F).m_20702_(10).m_20717_(2).m_20712_("uprising:paint_mimic"));

    /**
     * Registers the block, then a BlockItem under the same id on Uprising.ITEMS. holder.get()
     * stays inside the item supplier, so it runs only when items are built, after the block
     * registry has filled the holder. The item's RegistryObject is not kept, so the item is
     * reachable only through its id.
     */
    private static RegistryObject<Block> block(String id, java.util.function.Supplier<Block> factory) {
        RegistryObject<Block> holder = BLOCKS.register(id, factory);
        Uprising.ITEMS.register(id, () -> new BlockItem(holder.get(), new Item.Properties()));
        return holder;
    }

    /**
     * Must run before the bus fires registration, or these entries never register. Calling it also
     * triggers this class's static initialisation, which is what adds the item entries to
     * Uprising.ITEMS; that must happen before items are registered.
     */
    public static void init(IEventBus bus) {
        BLOCKS.register(bus);
        ENTITIES.register(bus);
        PARTICLES.register(bus);
        BLOCK_ENTITIES.register(bus);
    }
}
