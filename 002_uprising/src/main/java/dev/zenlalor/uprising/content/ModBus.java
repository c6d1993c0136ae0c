/*
 * Registers the attribute sets for the mod's entity types and adds five of its items to two
 * creative tabs; both handlers listen on the mod event bus, where these events are fired.
 */
package dev.zenlalor.uprising.content;

import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Mod-bus registrations: entity attributes and creative tab entries.
 */
@Mod.EventBusSubscriber(modid = "uprising", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModBus {
    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent event) {
        // Each custom type gets the set built by its class's attributes(); a living entity type
        // missing here has no attribute set registered.
        event.put(Content.REMEMBERED_STORY.get(), RememberedStoryEntity.attributes().m_22265_());
        event.put(Content.PAINT_BROKEN.get(), PaintBrokenEntity.attributes().m_22265_());
        event.put(Content.MIRROR_SELF.get(), MirrorSelfEntity.attributes().m_22265_());
        event.put(Content.BLACK_VISITOR.get(), BlackVisitorEntity.attributes().m_22265_());
        event.put(Content.INK_WALL.get(), InkWallEntity.attributes().m_22265_());
        event.put(Content.PAINT_MIMIC.get(), PaintMimicEntity.attributes().m_22265_());
        event.put(Content.RITUAL_BOSS.get(), RitualBossEntity.attributes().m_22265_());
        event.put(Content.RITUAL_TENTACLE.get(), RitualTentacleEntity.attributes().m_22265_());
        // The ERROR type uses HunterEntity's attribute set.
        event.put(Content.ERROR.get(), HunterEntity.attributes().m_22265_());
        // Both sheep types reuse the vanilla sheep attribute set.
        event.put(Content.INK_SHEEP.get(), Sheep.m_29873_().m_22265_());
        event.put(Content.ECHO_SHEEP.get(), Sheep.m_29873_().m_22265_());
    }

    @SubscribeEvent
    public static void creative(BuildCreativeModeTabContentsEvent event) {
        // Tab keys are compared by identity; a tab matching neither key is left unchanged.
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
