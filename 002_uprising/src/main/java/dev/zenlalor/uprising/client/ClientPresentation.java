/*
 * Swaps the plain title screen and the resource loading overlay for branded versions, each when
 * its comfort config toggle allows. The screen-opening hook replaces only an exact TitleScreen.
 * The render-tick hook wraps a running LoadingOverlay, pulling its ReloadInstance out by
 * reflection so the replacement follows the same reload.
 */
package dev.zenlalor.uprising.client;

import com.mojang.logging.LogUtils;

import dev.zenlalor.uprising.content.ComfortConfig;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.server.packs.resources.ReloadInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Touches only startup/menu screen construction. Normal gameplay screens and options
 * panels therefore retain their original structure and behavior.
 */
@Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientPresentation {
    /**
     * Reads the menu or loading toggle; if the read throws IllegalStateException, the feature
     * counts as off.
     */
    private static boolean enabled(boolean menu) {
        try {
            return menu
                    ? ComfortConfig.CUSTOM_MENU.get()
                    : ComfortConfig.CUSTOM_LOADING.get();
        } catch (IllegalStateException ignored) {
            return false;
        }
    }

    @SubscribeEvent public static void opening(ScreenEvent.Opening event) {
        if (!enabled(true) || event.getNewScreen() == null) return;
        // Exact runtime class match, so TitleScreen subclasses keep their original construction.
        if (event.getNewScreen().getClass() != TitleScreen.class) return;
        event.setNewScreen(new YanrTitleScreen());
    }

    @SubscribeEvent public static void renderTick(TickEvent.RenderTickEvent event) {
        if (event.phase != TickEvent.Phase.START || !enabled(false)) return;
        Minecraft mc = Minecraft.m_91087_();
        Overlay overlay = mc.m_91265_();
        // Skipping an overlay that is already a YanrLoadingOverlay stops the replacement from
        // being wrapped again on later frames.
        if (!(overlay instanceof LoadingOverlay original) || overlay instanceof YanrLoadingOverlay) return;
        // When m_213713_ finds nothing for BrandArt.LOGO, the original overlay is left in place.
        if (mc.m_91098_().m_213713_(BrandArt.LOGO).isEmpty()) return;

        ReloadInstance reload = findReload(original);
        // If no reload can be found, the original overlay stays.
        if (reload == null) return;
        // The replacement wraps the original overlay and its running reload.
        mc.m_91150_(new YanrLoadingOverlay(mc, original, reload));
        LogUtils.getLogger().info("[YANR] Branded resource overlay: {} (real progress, original lifecycle)",
                original.getClass().getSimpleName());
    }

    /**
     * Walks the overlay class and then each superclass, returning the first non-null value from a
     * field of a ReloadInstance type. Fields that cannot be made accessible or fail to read are
     * skipped, and null comes back when nothing matches.
     */
    private static ReloadInstance findReload(LoadingOverlay overlay) {
        Class<?> type = overlay.getClass();
        while (type != null) {
            for (Field field : type.getDeclaredFields()) {
                if (!ReloadInstance.class.isAssignableFrom(field.getType())) continue;
                try {
                    if (!field.trySetAccessible()) continue;
                    if (field.get(overlay) instanceof ReloadInstance reload) return reload;
                } catch (RuntimeException | ReflectiveOperationException ignored) {}
            }
            type = type.getSuperclass();
        }
        return null;
    }
}
