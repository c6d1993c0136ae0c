/*
 * Registers this program's blocks, block items, items, one particle type, block entity types and
 * entity types under the "uprising" namespace. Block, particle, block entity and entity entries go
 * into the four DeferredRegister fields here, while items go into Uprising.ITEMS. The block helper
 * pairs most blocks with a plain BlockItem of the same id. Every entry is a supplier, so
 * constructors run only when Forge fires the matching registry event after init has attached these
 * registers to the mod bus. Suppliers that call another RegistryObject's get() depend on that
 * target having been registered first.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.encounter.EncounterEntity;
import dev.zenlalor.uprising.encounter.PunisherEntity;

import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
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

public final class Content {
    /**
     * Holds every block, whether it comes through the block helper or through a direct register
     * call.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "uprising");
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "uprising");
    /**
     * Passes false to the SimpleParticleType constructor and is registered only when init
     * registers PARTICLES.
     */
    public static final RegistryObject<SimpleParticleType> INK_SQUARE =
            PARTICLES.register("ink_square", () -> new SimpleParticleType(false));
    /**
     * Block entity types below name their block through a RegistryObject.get() call inside the
     * supplier. This means block registration must complete before this register's entries are
     * built.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "uprising");
    /**
     * Each entity type's final m_20712_ string repeats the "uprising:" namespace plus its own
     * registry id.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "uprising");

    /**
     * Shares the 1200F second strength value with DATA_GLASS and RITUAL_ALTAR, and has a block
     * item through the block helper.
     */
    public static final RegistryObject<Block> MATRIX_STONE = block("matrix_stone",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_).m_60913_(3F, 1200F).m_60918_(SoundType.f_154677_)));
    public static final RegistryObject<Block> DATA_GLASS = block("data_glass",
            () -> new GlassBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283784_).m_60913_(2F, 1200F).m_60953_(state -> 5).m_60955_()
                    .m_60918_(SoundType.f_56744_)));
    /**
     * The -1F, 3_600_000F strength pair is also used by EXIT, BLACK_BOOKSHELF and DREAM_CRATE.
     * Changing one does not change the others.
     */
    public static final RegistryObject<Block> RELAY = block("relay",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283784_).m_60913_(-1F, 3_600_000F).m_60953_(state -> 6)
                    .m_60918_(SoundType.f_56743_)));
    public static final RegistryObject<Block> EXIT = block("exit_anchor",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283772_).m_60913_(-1F, 3_600_000F).m_60953_(state -> 8)
                    .m_60918_(SoundType.f_154654_)));
    /**
     * Field name WARD and id "signal_lantern" differ. Code refers to the field, while saved worlds
     * and resources refer to the id.
     */
    public static final RegistryObject<Block> WARD = block("signal_lantern",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283784_).m_60978_(2F).m_60953_(state -> 10)
                    .m_60918_(SoundType.f_56762_)));
    /**
     * These plain items register directly into Uprising.ITEMS. They are not block items, and init
     * does not register that register.
     */
    public static final RegistryObject<Item> SHARD = Uprising.ITEMS.register("memory_shard",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> PART = Uprising.ITEMS.register("machine_part",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> FLARE = Uprising.ITEMS.register("signal_flare",
            () -> new Item(new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> DECODER = Uprising.ITEMS.register("decoder",
            () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> CHARM = Uprising.ITEMS.register("grounding_charm",
            () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> COMPASS = Uprising.ITEMS.register("relay_compass",
            () -> new Item(new Item.Properties().m_41487_(1)));
    /**
     * TAPE is the only item in this group built from its own class, ArchiveTapeItem. The others
     * here are plain Item instances.
     */
    public static final RegistryObject<Item> TAPE = Uprising.ITEMS.register("archive_tape",
            () -> new ArchiveTapeItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> JOURNAL = Uprising.ITEMS.register("field_journal",
            () -> new Item(new Item.Properties().m_41487_(1)));

    /**
     * Registered directly on BLOCKS instead of through the helper, so no block item is created for
     * either torch. Both pass ParticleTypes.f_123762_ to the torch constructor.
     */
    public static final RegistryObject<Block> DEAD_TORCH = BLOCKS.register("dead_torch",
            () -> new TorchBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_().m_222994_()
                    .m_60918_(SoundType.f_56736_),
                    ParticleTypes.f_123762_));
    public static final RegistryObject<Block> DEAD_WALL_TORCH = BLOCKS.register("dead_wall_torch",
            () -> new WallTorchBlock(
                    BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_().m_222994_()
                            .m_60918_(SoundType.f_56736_),
                    ParticleTypes.f_123762_));

    /**
     * Shares its 0.9F by 1.3F size and m_20702_ value with ECHO_SHEEP. ECHO_SHEEP uses the vanilla
     * Sheep constructor instead of a subclass.
     */
    public static final RegistryObject<EntityType<InkSheepEntity>> INK_SHEEP = ENTITIES.register("ink_sheep",
            () -> EntityType.Builder.m_20704_(InkSheepEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.9F, 1.3F).m_20702_(10)
                    .m_20712_("uprising:ink_sheep"));
    public static final RegistryObject<EntityType<Sheep>> ECHO_SHEEP = ENTITIES.register("echo_sheep",
            () -> EntityType.Builder.m_20704_(Sheep::new, MobCategory.CREATURE)
                    .m_20699_(0.9F, 1.3F).m_20702_(10)
                    .m_20712_("uprising:echo_sheep"));
    /**
     * Field name ERROR maps to id "error" and the HunterEntity class. Its MONSTER category matches
     * only PAINT_BROKEN and PAINT_MIMIC in this file.
     */
    public static final RegistryObject<EntityType<HunterEntity>> ERROR = ENTITIES.register("error",
            () -> EntityType.Builder.m_20704_(HunterEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.72F, 3.8F).m_20702_(12)
                    .m_20712_("uprising:error"));
    /**
     * Needs the explicit <EncounterEntity> type witness because the chain continues past m_20704_.
     * SIGHTING is one of five types that also call m_20716_.
     */
    public static final RegistryObject<EntityType<EncounterEntity>> SIGHTING = ENTITIES.register("sighting",
            () -> EntityType.Builder.<EncounterEntity>m_20704_(EncounterEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 2.8F).m_20702_(8).m_20717_(2).m_20716_()
                    .m_20712_("uprising:sighting"));
    /**
     * PUNISHER has the tallest 12.25F size argument after RITUAL_BOSS, and the lowest m_20717_
     * value among the chained types.
     */
    public static final RegistryObject<EntityType<PunisherEntity>> PUNISHER = ENTITIES.register("punisher",
            () -> EntityType.Builder.<PunisherEntity>m_20704_(PunisherEntity::new, MobCategory.MISC)
                    .m_20699_(1.25F, 12.25F).m_20702_(24).m_20717_(1).m_20716_()
                    .m_20712_("uprising:punisher"));
    public static final RegistryObject<EntityType<ApparitionEntity>> APPARITION = ENTITIES.register("apparition",
            () -> EntityType.Builder.m_20704_(ApparitionEntity::new, MobCategory.MISC)
                    .m_20699_(0.9F, 4.0F).m_20702_(16).m_20717_(2)
                    .m_20712_("uprising:apparition"));
    public static final RegistryObject<EntityType<BorrowedEntity>> BORROWED = ENTITIES.register("borrowed",
            () -> EntityType.Builder.m_20704_(BorrowedEntity::new, MobCategory.MISC)
                    .m_20699_(0.95F, 2.9F).m_20702_(10).m_20717_(2)
                    .m_20712_("uprising:borrowed"));
    /**
     * PROCESSION, RITUAL_TENTACLE and RITUAL_SEGMENT use a 1F by 1F size but different m_20717_
     * values: 10, 10 and 20.
     */
    public static final RegistryObject<EntityType<ProcessionEntity>> PROCESSION = ENTITIES.register("procession",
            () -> EntityType.Builder.m_20704_(ProcessionEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 1.0F).m_20702_(16).m_20717_(10)
                    .m_20712_("uprising:procession"));

    public static final RegistryObject<Block> RITUAL_ALTAR = block("ritual_altar",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_).m_60913_(6F, 1200F).m_60918_(SoundType.f_154677_)));
    /**
     * WAYFINDER, MONOLITH, BROKEN_COMPASS and NEEDLE all chain m_41487_(1) and m_41486_(). Only
     * NEEDLE also sets Rarity.EPIC.
     */
    public static final RegistryObject<Item> WAYFINDER = Uprising.ITEMS.register("wayfinder",
            () -> new WayfinderItem(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> MONOLITH = Uprising.ITEMS.register("monolith",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_()));
    /**
     * BrokenCompassItem.eligibleTrophy compares stacks against this entry, so it must stay
     * registered under this field.
     */
    public static final RegistryObject<Item> BROKEN_COMPASS = Uprising.ITEMS.register("broken_compass",
            () -> new BrokenCompassItem(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> NEEDLE = Uprising.ITEMS.register("needle",
            () -> new NeedleItem(new Item.Properties().m_41487_(1).m_41486_()
                    .m_41497_(Rarity.EPIC)));
    /**
     * Has the largest size arguments in the file, 8F by 20F.
     */
    public static final RegistryObject<EntityType<RitualBossEntity>> RITUAL_BOSS =
            ENTITIES.register("ritual_boss",
                    () -> EntityType.Builder.m_20704_(RitualBossEntity::new, MobCategory.MISC)
                            .m_20699_(8F, 20F).m_20702_(24).m_20717_(5)
                            .m_20712_("uprising:ritual_boss"));
    public static final RegistryObject<EntityType<RitualTentacleEntity>> RITUAL_TENTACLE =
            ENTITIES.register("ritual_tentacle",
                    () -> EntityType.Builder.m_20704_(RitualTentacleEntity::new, MobCategory.MISC)
                            .m_20699_(1F, 1F).m_20702_(24).m_20717_(10)
                            .m_20712_("uprising:ritual_tentacle"));
    public static final RegistryObject<EntityType<RitualSegmentEntity>> RITUAL_SEGMENT =
            ENTITIES.register("ritual_segment",
                    () -> EntityType.Builder.m_20704_(RitualSegmentEntity::new, MobCategory.MISC)
                            .m_20699_(1F, 1F).m_20702_(24).m_20717_(20)
                            .m_20712_("uprising:ritual_segment"));

    /**
     * Passes a constructor reference, so ForgottenGrassBlock builds its own properties.
     */
    public static final RegistryObject<Block> FORGOTTEN_GRASS = block("forgotten_grass",
            ForgottenGrassBlock::new);
    /**
     * Copies properties from Blocks.f_50078_ through m_60926_, then overrides the strength pair.
     */
    public static final RegistryObject<Block> BLACK_BOOKSHELF = block("black_bookshelf",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50078_)
                    .m_60913_(-1F, 3_600_000F)));
    public static final RegistryObject<Block> MISSING_FLOWER = block("missing_flower",
            PaintFlowerBlock::new);
    /**
     * Uses the same "missing_flower" id as the block. This works because each DeferredRegister has
     * its own registry. The block is fetched through MISSING_FLOWER.get() only when this supplier
     * runs, and m_58966_ receives null.
     */
    public static final RegistryObject<BlockEntityType<PaintFlowerBlockEntity>> FLOWER_EYE =
            BLOCK_ENTITIES.register("missing_flower", () -> BlockEntityType.Builder
                    .m_155273_(PaintFlowerBlockEntity::new, MISSING_FLOWER.get()).m_58966_(null));
    public static final RegistryObject<EntityType<RememberedStoryEntity>> REMEMBERED_STORY =
            ENTITIES.register("remembered_story",
                    () -> EntityType.Builder.m_20704_(RememberedStoryEntity::new, MobCategory.MISC)
                            .m_20699_(0.6F, 1.8F).m_20702_(16).m_20717_(1)
                            .m_20712_("uprising:remembered_story"));
    public static final RegistryObject<EntityType<PaintBrokenEntity>> PAINT_BROKEN =
            ENTITIES.register("paint_broken",
                    () -> EntityType.Builder.m_20704_(PaintBrokenEntity::new, MobCategory.MONSTER)
                            .m_20699_(1F, 5F).m_20702_(12).m_20717_(2)
                            .m_20712_("uprising:paint_broken"));
    public static final RegistryObject<EntityType<InkWallEntity>> INK_WALL =
            ENTITIES.register("ink_wall",
                    () -> EntityType.Builder.m_20704_(InkWallEntity::new, MobCategory.MISC)
                            .m_20699_(3.2F, 2.8F).m_20702_(12).m_20717_(1)
                            .m_20712_("uprising:ink_wall"));
    public static final RegistryObject<EntityType<PaintMimicEntity>> PAINT_MIMIC =
            ENTITIES.register("paint_mimic",
                    () -> EntityType.Builder.m_20704_(PaintMimicEntity::new, MobCategory.MONSTER)
                            .m_20699_(1F, 1F).m_20702_(10).m_20717_(2)
                            .m_20712_("uprising:paint_mimic"));
    /**
     * Registered directly on BLOCKS, so unlike most blocks it gets no block item.
     */
    public static final RegistryObject<Block> PATCH_BLOCK = BLOCKS.register("patch_block",
            PatchBlock::new);
    /**
     * Follows the FLOWER_EYE pattern. It reuses the "patch_block" id in the block entity register
     * and looks up PATCH_BLOCK lazily.
     */
    public static final RegistryObject<BlockEntityType<PatchBlockEntity>> PATCH_ENTITY =
            BLOCK_ENTITIES.register("patch_block", () -> BlockEntityType.Builder
                    .m_155273_(PatchBlockEntity::new, PATCH_BLOCK.get()).m_58966_(null));
    /**
     * BLACK_VISITOR and WINDOW_WATCHER also use an explicit type witness because m_20716_ follows
     * m_20704_ in the chain.
     */
    public static final RegistryObject<EntityType<BlackVisitorEntity>> BLACK_VISITOR =
            ENTITIES.register("black_visitor",
                    () -> EntityType.Builder.<BlackVisitorEntity>m_20704_(BlackVisitorEntity::new, MobCategory.MISC)
                            .m_20699_(0.6F, 1.8F).m_20702_(10).m_20717_(1).m_20716_()
                            .m_20712_("uprising:black_visitor"));
    public static final RegistryObject<EntityType<WindowWatcherEntity>> WINDOW_WATCHER =
            ENTITIES.register("window_watcher",
                    () -> EntityType.Builder.<WindowWatcherEntity>m_20704_(WindowWatcherEntity::new, MobCategory.MISC)
                            .m_20699_(0.4F, 0.4F).m_20702_(12).m_20717_(1).m_20716_()
                            .m_20712_("uprising:window_watcher"));
    public static final RegistryObject<EntityType<MirrorSelfEntity>> MIRROR_SELF =
            ENTITIES.register("mirror_self",
                    () -> EntityType.Builder.m_20704_(MirrorSelfEntity::new, MobCategory.MISC)
                            .m_20699_(0.6F, 1.8F).m_20702_(10).m_20717_(1)
                            .m_20712_("uprising:mirror_self"));
    /**
     * SEAM_HAND has the smallest m_20702_ value here, 4, with a 0.4F by 0.4F size.
     */
    public static final RegistryObject<EntityType<SeamHandEntity>> SEAM_HAND =
            ENTITIES.register("seam_hand",
                    () -> EntityType.Builder.m_20704_(SeamHandEntity::new, MobCategory.MISC)
                            .m_20699_(0.4F, 0.4F).m_20702_(4).m_20717_(5)
                            .m_20712_("uprising:seam_hand"));

    /**
     * The four liminal blocks copy properties wholesale from vanilla blocks through m_60926_ and
     * set nothing else.
     */
    public static final RegistryObject<Block> LIMINAL_WALL = block("liminal_wall",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50291_)));
    public static final RegistryObject<Block> LIMINAL_CARPET = block("liminal_carpet",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50041_)));
    public static final RegistryObject<Block> LIMINAL_TILE = block("liminal_tile",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50472_)));
    public static final RegistryObject<Block> LIMINAL_CEILING = block("liminal_ceiling",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50471_)));
    /**
     * Copies Blocks.f_50618_ properties, then applies the same strength pair as RELAY.
     */
    public static final RegistryObject<Block> DREAM_CRATE = block("dream_crate",
            () -> new DreamCrate(BlockBehaviour.Properties.m_60926_(Blocks.f_50618_)
                    .m_60913_(-1F, 3_600_000F)));
    /**
     * The nested DreamCrate.Contents class supplies the block entity constructor, bound to
     * DREAM_CRATE under the same id.
     */
    public static final RegistryObject<BlockEntityType<DreamCrate.Contents>> DREAM_CRATE_ENTITY =
            BLOCK_ENTITIES.register("dream_crate", () -> BlockEntityType.Builder
                    .m_155273_(DreamCrate.Contents::new, DREAM_CRATE.get()).m_58966_(null));
    /**
     * DREAM_FLESH_WOOD and FLESH are built from identical property chains but are separate
     * registry entries.
     */
    public static final RegistryObject<Block> DREAM_FLESH_WOOD = block("dream_flesh_wood",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283913_).m_60978_(1.4F).m_60918_(SoundType.f_56750_)));
    public static final RegistryObject<Block> FLESH = block("flesh",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283913_).m_60978_(1.4F).m_60918_(SoundType.f_56750_)));
    /**
     * The last entity type, and one of the five that chain m_20716_.
     */
    public static final RegistryObject<EntityType<ParalysisEntity>> PARALYSIS =
            ENTITIES.register("paralysis",
                    () -> EntityType.Builder.m_20704_(ParalysisEntity::new, MobCategory.MISC)
                            .m_20699_(1.4F, 5.6F).m_20702_(8).m_20717_(2).m_20716_()
                            .m_20712_("uprising:paralysis"));

    // Registers the block together with a plain block item under the same id.
    private static RegistryObject<Block> block(String id, Supplier<Block> supplier) {
        // The item supplier captures the RegistryObject and calls get() only when items are built,
        // so the block must already exist by then.
        RegistryObject<Block> block = BLOCKS.register(id, supplier);
        // Creates the block item with default Item.Properties and the same id, in Uprising.ITEMS
        // rather than in a register here.
        Uprising.ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties()));
        return block;
    }

    /**
     * Attaches the four registers declared here to the given bus. Without this call none of their
     * suppliers run, and every RegistryObject.get() on them fails. Uprising.ITEMS is not attached
     * here.
     */
    public static void init(IEventBus bus) {
        BLOCKS.register(bus);
        ENTITIES.register(bus);
        PARTICLES.register(bus);
        BLOCK_ENTITIES.register(bus);
    }
}
