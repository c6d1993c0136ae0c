/*
 * Keeps a short client-side list of notification cards, ages them once per client tick, and paints
 * them stacked in the top-right corner after the HUD has drawn. push appends to the shared static
 * list, tick counts each entry down and drops expired ones, and render reads the same list without
 * copying or locking it. Cards flagged glitched get their title and body scrambled afresh on every
 * frame, because the random choices are made while drawing.
 */
package dev.zenlalor.uprising.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PatchToast {
    /**
     * Ordered oldest first; render stacks the cards top to bottom in this order.
     */
    private static final List<Toast> TOASTS = new ArrayList<>();
    private static final Random R = new Random();
    private static final int MAX_WIDTH = 232;

    public static void push(Component title, Component description, int ticks, boolean glitched) {
        // With more than four entries the oldest is dropped before adding, so the list never holds
        // more than five.
        if (TOASTS.size() > 4) TOASTS.remove(0);
        // Lifetime is clamped to at least 20 ticks; a request for 5 still shows for 20.
        TOASTS.add(new Toast(title, description, Math.max(20, ticks), glitched));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so each client tick shortens every card's life by exactly
        // one.
        if (event.phase != TickEvent.Phase.END) return;
        // Leaving the world discards all pending cards.
        if (Minecraft.m_91087_().f_91073_ == null) {
            TOASTS.clear();
            return;
        }
        // Walking backwards lets entries be removed by index without skipping the one after.
        for (int i = TOASTS.size() - 1; i >= 0; i--) {
            if (--TOASTS.get(i).life <= 0) TOASTS.remove(i);
        }
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn with no player, while any screen is open, or when the HUD is hidden.
        if (TOASTS.isEmpty() || mc.f_91074_ == null || mc.f_91080_ != null || mc.f_91066_.f_92062_) return;
        GuiGraphics graphics = event.getGuiGraphics();
        int screenWidth = mc.m_91268_().m_85445_();
        int x = screenWidth - MAX_WIDTH - 10;
        int y = 8;
        for (Toast toast : TOASTS) {
            List<String> lines = wrap(mc, toast.description.getString(), MAX_WIDTH - 16);
            // Height is 14 plus 10 per wrapped line plus one spare line; two lines give 14 + 10 *
            // 3 = 44 pixels.
            int height = 14 + 10 * (lines.size() + 1);
            graphics.m_280509_(x, y, x + MAX_WIDTH, y + height, 0xEE141416);
            // One-pixel red borders are drawn over the top and bottom rows of the background.
            graphics.m_280509_(x, y, x + MAX_WIDTH, y + 1, 0xFF6E1B1B);
            graphics.m_280509_(x, y + height - 1, x + MAX_WIDTH, y + height, 0xFF6E1B1B);
            String title = toast.glitched ? glitch(toast.title.getString(), false) : toast.title.getString();
            graphics.m_280056_(mc.f_91062_, title, x + 8, y + 5, 0xFFEDE6E1, true);
            int textY = y + 16;
            for (String line : lines) {
                graphics.m_280056_(mc.f_91062_, toast.glitched ? glitch(line, true) : line,
                    x + 8, textY, 0xFFA8A19C, true);
                textY += 10;
            }
            // The next card starts 4 pixels below this one.
            y += height + 4;
        }
    }

    /**
     * Greedy word wrap measured in font pixels: a word joins the current line unless the result is
     * wider than width, which flushes the line first. A word wider than width on its own still
     * gets a line, because an empty line is never flushed. Empty text yields one empty line, so
     * each card reserves at least one body row.
     */
    private static List<String> wrap(Minecraft mc, String text, int width) {
        List<String> out = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            String next = line.length() == 0 ? word : line + " " + word;
            if (mc.f_91062_.m_92895_(next) > width && line.length() > 0) {
                out.add(line.toString());
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(next);
            }
        }
        if (line.length() > 0) out.add(line.toString());
        if (out.isEmpty()) out.add("");
        return out;
    }

    /**
     * Each non-space character may be wrapped in the §k and §r formatting codes, which make it
     * flicker as random glyphs until reset, and may be followed by a combining mark from U+0300 to
     * U+036F. Heavy mode uses odds of 1 in 5 and 1 in 4, light mode 1 in 14 and 1 in 12.
     */
    private static String glitch(String text, boolean heavy) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // scramble some characters and add random combining marks; spaces stay intact
            if (c == ' ') {
                out.append(c);
            } else if (R.nextInt(heavy ? 5 : 14) == 0) {
                out.append("§k").append(c).append("§r");
            } else {
                out.append(c);
            }
            if (c != ' ' && R.nextInt(heavy ? 4 : 12) == 0) {
                out.append((char) (0x300 + R.nextInt(0x70)));
            }
        }
        return out.toString();
    }

    private static final class Toast {
        final Component title;
        final Component description;
        final boolean glitched;
        /**
         * Remaining ticks; tick decrements it and removes the card once it reaches zero.
         */
        int life;

        Toast(Component title, Component description, int life, boolean glitched) {
            this.title = title;
            this.description = description;
            this.life = life;
            this.glitched = glitched;
        }
    }
}
