/*
 * Declares the altar block with its item, two single-stack epic items and two entity types as
 * static fields. These fields are registered through the shared deferred registers of Content and
 * Uprising. On the mod event bus, the class supplies attribute sets for both entity types. It also
 * adds its items and Content.NEEDLE to one creative tab. Calling init loads the class, which runs
 * these static registrations.
 */
package dev.zenlalor.uprising.god;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.Content;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

/** Регистрация блоков, предметов и сущностей Бога Мира. */
@Mod.EventBusSubscriber(modid = "uprising", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class GodContent {
    /**
     * The block copies another block's properties, and the lambda returns 5 for every block state.
     */
    public static final RegistryObject<Block> ALTAR = Content.BLOCKS.register("divine_altar",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50080_).m_60953_(s -> 5)));
    /**
     * ALTAR.get() runs inside the supplier, so the block is read only when the item is built, not
     * while this class loads.
     */
    public static final RegistryObject<Item> ALTAR_ITEM = Uprising.ITEMS.register("divine_altar",
            () -> new BlockItem(ALTAR.get(), new Item.Properties()));
    /**
     * MONOLITH and TROPHY share identical properties and differ only in their registry names.
     */
    public static final RegistryObject<Item> MONOLITH = Uprising.ITEMS.register("divine_monolith",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> TROPHY = Uprising.ITEMS.register("severed_crown",
            () -> new Item(new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.EPIC)));

    /**
     * open in GodEmergence reads a dimension of this type to size its headroom check. Changing
     * these sizes therefore changes how much open space an omen spawn needs.
     */
    public static final RegistryObject<EntityType<WorldGodEntity>> GOD =
            Content.ENTITIES.register("world_god", () -> EntityType.Builder.m_20704_(
                            WorldGodEntity::new, MobCategory.MISC)
                    .m_20699_(12.0F, 54.0F).m_20702_(32).m_20717_(2).m_20719_()
                    .m_20712_("uprising:world_god"));
    public static final RegistryObject<EntityType<GodNodeEntity>> NODE =
            Content.ENTITIES.register("god_node", () -> EntityType.Builder.m_20704_(
                            GodNodeEntity::new, MobCategory.MISC)
                    .m_20699_(2.0F, 3.0F).m_20702_(24).m_20717_(2).m_20719_()
                    .m_20712_("uprising:god_node"));

    /**
     * The body is empty because calling any static method initialises the class, and that runs the
     * static field registrations above.
     */
    public static void init() {
    }

    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent e) {
        // Each entity type gets the attribute set built by the static attributes method of its
        // entity class.
        e.put(GOD.get(), WorldGodEntity.attributes().m_22265_());
        e.put(NODE.get(), GodNodeEntity.attributes().m_22265_());
    }

    @SubscribeEvent
    public static void creative(BuildCreativeModeTabContentsEvent e) {
        // Every other tab returns here, so these four items appear only in this one tab.
        if (e.getTabKey() != CreativeModeTabs.f_256869_) return;
        e.m_246326_(MONOLITH.get());
        e.m_246326_(TROPHY.get());
        e.m_246326_(ALTAR_ITEM.get());
        e.m_246326_(Content.NEEDLE.get());
    }
}
