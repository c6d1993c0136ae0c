/*
 * Registers the patch's content with Forge under the uprising namespace: deferred registers for
 * one entity type and one item, the server config file patch-hell.toml built from HellConfig.SPEC,
 * and the network channel. init must be given the mod event bus so that the deferred registers run
 * when the registry events fire. The nested ModEvents class, subscribed to the same mod bus, then
 * supplies the entity's attribute set and places the guide in a creative tab.
 */
package dev.zenlalor.uprising.content;

import dev.zenlalor.uprising.network.HellNetwork;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registrations of the Hell patch: the Sewn entity, the survivor guide item, the server config
 * and the network channel.
 */
public final class HellContent {
    private HellContent() {
    }

    /**
     * The supplier below runs only when the registry event fires after ENTITIES.register(bus), so
     * SEWN.get() cannot be used before registration has happened.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
        DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "uprising");

    /**
     * The id string passed to the builder's last call, uprising:sewn, matches the registry name
     * "sewn" in the uprising namespace.
     */
    public static final RegistryObject<EntityType<SewnEntity>> SEWN = ENTITIES.register("sewn",
        () -> EntityType.Builder.<SewnEntity>m_20704_(SewnEntity::new, MobCategory.MISC)
            .m_20699_(0.6f, 2.1f)
            .m_20719_()
            .m_20702_(10)
            .m_20717_(1)
            .m_20716_()
            .m_20712_("uprising:sewn"));

    public static final DeferredRegister<Item> ITEMS =
        DeferredRegister.create(ForgeRegistries.ITEMS, "uprising");

    /** The survivor guide book (see {@link Guide}). */
    public static final RegistryObject<Item> GUIDE = ITEMS.register("survivor_guide",
        () -> new Guide.Book(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    public static void init(IEventBus bus) {
        ENTITIES.register(bus);
        ITEMS.register(bus);
        ModLoadingContext.get().registerConfig(
            ModConfig.Type.SERVER, HellConfig.SPEC, "patch-hell.toml");
        HellNetwork.init();
    }

    @Mod.EventBusSubscriber(modid = "uprising", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class ModEvents {
        private ModEvents() {
        }

        private static final ResourceLocation TOOLS = new ResourceLocation("minecraft", "tools_and_utilities");

        @SubscribeEvent
        public static void attributes(EntityAttributeCreationEvent event) {
            // SEWN.get() is valid here because the attribute event runs after the entity registry
            // has been filled. The attribute set is built from SewnEntity.attributes() each time
            // the event fires.
            event.put(SEWN.get(), SewnEntity.attributes().m_22265_());
        }

        /** Adds the guide to the "Tools and utilities" creative tab. */
        @SubscribeEvent
        public static void creative(BuildCreativeModeTabContentsEvent event) {
            // The tab's key location is compared with minecraft:tools_and_utilities, so the guide
            // is added only to that tab and every other tab passes through unchanged.
            if (TOOLS.equals(event.getTabKey().m_135782_())) {
                event.m_246326_(GUIDE.get());
            }
        }
    }
}
