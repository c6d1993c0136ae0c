/*
 * Handles two mod-bus events: one attaches attribute sets to the entity types declared in Content,
 * the other adds some Content entries to two vanilla creative tabs. Both handlers read
 * RegistryObject values, so they depend on Content's registers being attached and filled before
 * these events fire.
 */
package dev.zenlalor.uprising.content;

import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "uprising", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModBus {

    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent event) {
        // Each put finishes the entity class's static builder; ECHO_SHEEP is built with
        // Sheep::new, so it takes vanilla Sheep's builder.
        event.put(Content.PAINT_BROKEN.get(), PaintBrokenEntity.attributes().m_22265_());
        event.put(Content.INK_WALL.get(), InkWallEntity.attributes().m_22265_());
        event.put(Content.PAINT_MIMIC.get(), PaintMimicEntity.attributes().m_22265_());
        event.put(Content.RITUAL_BOSS.get(), RitualBossEntity.attributes().m_22265_());
        event.put(Content.RITUAL_TENTACLE.get(), RitualTentacleEntity.attributes().m_22265_());
        event.put(Content.ERROR.get(), HunterEntity.attributes().m_22265_());
        event.put(Content.ECHO_SHEEP.get(), Sheep.m_29873_().m_22265_());
    }

    @SubscribeEvent
    public static void creative(BuildCreativeModeTabContentsEvent event) {
        // Blocks are passed directly here; their items are the BlockItems that Content.block()
        // registers under the same ids.
        if (event.getTabKey() == CreativeModeTabs.f_256776_) {
            event.m_246326_(Content.FORGOTTEN_GRASS.get());
            event.m_246326_(Content.MISSING_FLOWER.get());
            event.m_246326_(Content.BLACK_BOOKSHELF.get());
        }
        if (event.getTabKey() == CreativeModeTabs.f_256869_) {
            event.m_246326_(Content.TAPE.get());
            event.m_246326_(Content.MONOLITH.get());
        }
    }
}
