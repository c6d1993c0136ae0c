/*
 * Replaces a book screen that is opening in the paint archive dimension with a non-pausing
 * subclass. It does so only when either hand holds a stack of the checked item whose tag has
 * PaintMemory set true.
 */
package dev.zenlalor.uprising.client;

import dev.zenlalor.uprising.content.PaintArchive;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Book reader for paint memories in the archive; it does not pause the game. */
@Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT)
public final class PaintBookScreen extends BookViewScreen {
    public PaintBookScreen(BookAccess access) {
        super(access);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @SubscribeEvent
    public static void open(ScreenEvent.Opening event) {
        Minecraft mc = Minecraft.m_91087_();
        // Skips screens that are already a PaintBookScreen, so a replacement made here is not
        // wrapped again, and skips all screens outside the archive.
        if (!(event.getNewScreen() instanceof BookViewScreen) || event.getNewScreen() instanceof PaintBookScreen
                || mc.f_91074_ == null || mc.f_91073_ == null
                || !mc.f_91073_.m_46472_().equals(PaintArchive.KEY)) return;
        // Hands are checked in enum order and the first matching stack wins. Its tag is checked
        // for presence before the flag is read.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = mc.f_91074_.m_21120_(hand);
            if (stack.m_150930_(Items.f_42615_) && stack.m_41782_() && stack.m_41783_().m_128471_("PaintMemory")) {
                event.setNewScreen(new PaintBookScreen(BookViewScreen.BookAccess.m_98308_(stack)));
                return;
            }
        }
    }
}
