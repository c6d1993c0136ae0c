package dev.zenlalor.uprising.client;

import dev.zenlalor.uprising.content.RiftClientConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** The client half of the glitch: the spoofed window title, the fault screen, the seam sky and the
 *  noise window. */
@Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT)
public final class GlitchClient {

    private static int titleLeft;
    private static int noiseLeft;

    public static boolean noisy() {
        return noiseLeft > 0;
    }

    /**
     * why selects the effect: 3 is the noise window, 4 the seam sky, 2 the window title, and any
     * other value a fault screen. Only 3 and 4 bypass the meta-screen option.
     */
    public static void handle(int why, int ticks, String body) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return; // no player yet; there is nothing to break
        if (why == 3) {
            // The noise window ignores the meta-screen option.
            noiseLeft = ticks;
            return;
        }
        if (why == 4) {
            // The seam sky ignores the meta-screen option as well.
            SeamSky.set(Math.min(100, ticks) / 100f);
            return;
        }
        if (!RiftClientConfig.metaScreens()) return;

        if (why == 2) {
            // The countdown is set before the title changes. The client tick restores the real
            // title once it runs out.
            titleLeft = ticks;
            mc.m_91268_().m_85422_(
                Component.m_237110_("patch.glitch.window", SharedConstants.m_183709_().m_132493_()).getString());
            return;
        }
        // Never opened over another screen.
        if (mc.f_91080_ != null) return;
        // Only why 0 gives the "connection lost" variant. Every other value left here gives the
        // "saving world" one.
        mc.m_91152_(new FaultScreen(why == 0, ticks));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        // Counting only in the END phase makes each counter drop once per client tick.
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (noiseLeft > 0) noiseLeft--;
        // The pre-decrement restores the title only on the tick that takes the count from 1 to 0.
        if (titleLeft > 0 && --titleLeft == 0) mc.m_91341_();
        // Reset once no world is loaded, restoring the real title.
        if (mc.f_91073_ == null && noiseLeft != 0) noiseLeft = 0;
        if (mc.f_91073_ == null && titleLeft > 0) { titleLeft = 0; mc.m_91341_(); }
    }

    /** While the noise window is open, every item's name is drawn obfuscated. Only the shown
     *  tooltip is changed; the item itself is never touched. */
    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent e) {
        // An empty tooltip has no name line, so get(0) would fail.
        if (noiseLeft <= 0 || e.getToolTip().isEmpty()) return;
        // Only the name line is scrambled; the lines below stay as they are.
        String name = e.getToolTip().get(0).getString();
        // The name is rebuilt from its plain text, so any colour or style it had is replaced by
        // this one format.
        e.getToolTip().set(0, Component.m_237113_(name).m_130940_(ChatFormatting.OBFUSCATED));
    }

    /** A fake "connection lost" or "saving world" screen that closes itself after its ticks run out. */
    public static final class FaultScreen extends Screen {
        private final boolean lost;
        private int left;

        /**
         * left counts screen ticks. A count of zero or less closes the screen on its first tick.
         */
        FaultScreen(boolean lost, int ticks) {
            super(Component.m_237115_(lost ? "disconnect.lost" : "menu.savingLevel"));
            this.lost = lost;
            this.left = ticks;
        }

        @Override
        protected void m_7856_() {
            // Only the lost variant gets a button. It closes the screen the same way the countdown
            // does.
            if (lost) m_142416_(
                Button.m_253074_(Component.m_237115_("gui.toTitle"), b -> m_7379_())
                    .m_252987_(f_96543_ / 2 - 100, f_96544_ / 2 + 28, 200, 20).m_253136_());
        }

        @Override
        public void m_86600_() {
            if (--left <= 0) m_7379_();
        }

        @Override
        public boolean m_6913_() {
            return true; // the game pauses behind the fake
        }

        @Override
        public void m_7379_() {
            // Shared by the button and the countdown. The sound plays only if a player still
            // exists.
            Minecraft mc = Minecraft.m_91087_();
            mc.m_91152_(null);
            if (mc.f_91074_ != null)
                mc.f_91074_.m_5496_(SoundEvents.f_12626_, 0.25f, 0.6f);
        }

        @Override
        public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
            m_280039_(g);
            if (lost) {
                // The lost variant shows two lines, 40 and 14 above centre, with the button 28
                // below. The saving variant shows one line near centre.
                g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, f_96544_ / 2 - 40, 0xAAAAAA);
                g.m_280653_(f_96547_, Component.m_237115_("disconnect.timeout"),
                    f_96543_ / 2, f_96544_ / 2 - 14, 0xFFFFFF);
            } else {
                g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, f_96544_ / 2 - 4, 0xFFFFFF);
            }
            super.m_88315_(g, mx, my, pt);
        }
    }
}
