/*
 * Wires the mod's client-only visuals into the game's startup events on the mod event bus. Each
 * entity and block-entity type from the content registries gets a renderer factory. A few blocks
 * get a non-default render layer, and one particle type gets its sprite-set provider. A resource
 * reload listener clears cached renderer and model state. The game fires these events itself, so
 * nothing here is called directly. Content objects are read through get(), so their registration
 * has to be complete before these events fire.
 */
package dev.zenlalor.uprising.client;

import dev.zenlalor.uprising.content.Content;
import dev.zenlalor.uprising.god.GodContent;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.SheepRenderer;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ClientRegistry {
    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers e) {
        // Each registration pairs a registered type with a constructor reference that takes the
        // renderer context. Some renderer classes are shared: BORROWED and PROCESSION both use
        // RetiredPresenceRenderer, and ECHO_SHEEP uses the plain SheepRenderer.
        e.registerEntityRenderer(Content.SIGHTING.get(), EncounterRenderer::new);
        e.registerEntityRenderer(Content.PUNISHER.get(), PunisherRenderer::new);
        e.registerEntityRenderer(GodContent.GOD.get(), WorldGodRenderer::new);
        e.registerEntityRenderer(GodContent.NODE.get(), GodNodeRenderer::new);
        e.registerEntityRenderer(Content.REMEMBERED_STORY.get(), RememberedStoryRenderer::new);
        e.registerEntityRenderer(Content.PAINT_BROKEN.get(), PaintRenderers.Monster::new);
        e.registerEntityRenderer(Content.INK_WALL.get(), PaintRenderers.Wall::new);
        e.registerEntityRenderer(Content.PAINT_MIMIC.get(), PaintRenderers.Mimic::new);
        // Block-entity renderers go through the same event as entity renderers, here for the
        // flower eye and patch block entities.
        e.registerBlockEntityRenderer(Content.FLOWER_EYE.get(), MissingFlowerRenderer::new);
        e.registerBlockEntityRenderer(Content.PATCH_ENTITY.get(), PatchBlockRenderer::new);
        e.registerEntityRenderer(Content.MIRROR_SELF.get(), MirrorSelfRenderer::new);
        e.registerEntityRenderer(Content.BLACK_VISITOR.get(), BlackVisitorRenderer::new);
        e.registerEntityRenderer(Content.WINDOW_WATCHER.get(), WindowWatcherRenderer::new);
        e.registerEntityRenderer(Content.SEAM_HAND.get(), SeamHandRenderer::new);
        e.registerEntityRenderer(Content.PARALYSIS.get(), ParalysisRenderer::new);
        e.registerEntityRenderer(Content.ERROR.get(), HunterRenderer::new);
        e.registerEntityRenderer(Content.APPARITION.get(), ApparitionRenderer::new);
        e.registerEntityRenderer(Content.BORROWED.get(), RetiredPresenceRenderer::new);
        // RITUAL_SEGMENT gets NoopRenderer, so the entity exists in the world but nothing is drawn
        // for it.
        e.registerEntityRenderer(Content.RITUAL_SEGMENT.get(), NoopRenderer::new);
        e.registerEntityRenderer(Content.RITUAL_BOSS.get(), RitualRenderers.Boss::new);
        e.registerEntityRenderer(Content.RITUAL_TENTACLE.get(), RitualRenderers.Tentacle::new);
        e.registerEntityRenderer(Content.PROCESSION.get(), RetiredPresenceRenderer::new);
        e.registerEntityRenderer(Content.INK_SHEEP.get(), InkSheepRenderer::new);
        e.registerEntityRenderer(Content.ECHO_SHEEP.get(), SheepRenderer::new);
    }

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent e) {
        // Render layer changes are queued with enqueueWork so they run on the main thread instead
        // of the parallel setup thread.
        e.enqueueWork(() -> {
            // The missing flower and both dead torches share one RenderType layer and data glass
            // uses another; a block left out keeps its default layer.
            ItemBlockRenderTypes.setRenderLayer(Content.MISSING_FLOWER.get(), RenderType.m_110463_());
            ItemBlockRenderTypes.setRenderLayer(Content.DATA_GLASS.get(), RenderType.m_110466_());
            ItemBlockRenderTypes.setRenderLayer(Content.DEAD_TORCH.get(), RenderType.m_110463_());
            ItemBlockRenderTypes.setRenderLayer(Content.DEAD_WALL_TORCH.get(), RenderType.m_110463_());
        });
    }

    @SubscribeEvent
    public static void particles(RegisterParticleProvidersEvent e) {
        // The provider is built from the sprite set loaded for INK_SQUARE, so the particle gets
        // its textures from that set.
        e.registerSpriteSet(Content.INK_SQUARE.get(), InkSquareParticle.Provider::new);
    }

    @SubscribeEvent
    public static void reload(RegisterClientReloadListenersEvent e) {
        // The listener runs on each client resource reload. It clears static caches so they are
        // rebuilt from the new resources, and it hands the manager straight to
        // ThreadMotion.reload.
        e.registerReloadListener((ResourceManagerReloadListener) manager -> {
            WorldGodRenderer.reset();
            ThreadMotion.reload(manager);
            RiftSolidModel.reset();
            SpindleSolidModel.reset();
            ChoirSolidModel.reset();
            PaintMesh.reset();
        });
    }
}
