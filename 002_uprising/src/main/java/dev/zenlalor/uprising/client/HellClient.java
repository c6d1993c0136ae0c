/*
 * Routes each client-side hell packet by op code. Ops 40 to 43 go to DreamClient, 30 and 31 to
 * ParalysisClient, and any other op from 20 up to BackupClient. Op 0 opens a fake death screen
 * here, and everything else goes to MindClient. A nested class registers the SEWN entity's
 * renderer.
 */
package dev.zenlalor.uprising.client;

import dev.zenlalor.uprising.content.HellContent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** The client half of the hell packets: each kind is handed on to its own client handler. */
public final class HellClient {

    private HellClient() {}

    public static void packet(int op, int a, long target, String str) {
        if (op == 40 || op == 41 || op == 42 || op == 43) {
            DreamClient.packet(op);
            return;
        }
        if (op == 30 || op == 31) {
            ParalysisClient.packet(op, a, target);
            return;
        }
        // Checked after the exact matches above, so 30, 31 and 40 to 43 never reach BackupClient.
        if (op >= 20) {
            BackupClient.packet(op, a, target, str);
            return;
        }
        if (op == 0) {
            Minecraft mc = Minecraft.m_91087_();
            // Skips when there is no player, the player fails m_6084_, or a real or fake death
            // screen is already open, so two never stack.
            if (mc.f_91074_ == null || !mc.f_91074_.m_6084_() || mc.f_91080_ instanceof DeathScreen
                || mc.f_91080_ instanceof FakeDeathScreen) return;
            mc.m_91152_(new FakeDeathScreen(a)); // opens over any screen other than a death screen
            return;
        }
        // Ops 1 to 19, and any negative op, end up here.
        MindClient.packet(op, a, target, str);
    }

    @Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Registry {
        private Registry() {}

        @SubscribeEvent
        public static void renderers(EntityRenderersEvent.RegisterRenderers e) {
            // SEWN entities are drawn by SewnRenderer.
            e.registerEntityRenderer(HellContent.SEWN.get(), SewnRenderer::new);
        }
    }
}
