// Stand-in for the host's GuiGraphics: draws nothing, records the text drawn each frame.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Vector3f;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

// Draws nothing, but records every piece of text drawn (with its place) so the host can print what a screen
// or the HUD showed in the last frame.
public class GuiGraphics {
    /** One piece of text drawn: where (in screen pixels, after the pose) and in which colour. */
    public record DrawnText(String text, int x, int y, int color) {
        @Override public String toString() { return text; }
    }

    private static final List<DrawnText> FRAME = new ArrayList<>();
    private static List<DrawnText> lastFrame = List.of();

    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final List<DrawnText> drawn = new ArrayList<>();
    private final List<ItemStack> items = new ArrayList<>();
    private final int width;
    private final int height;

    public GuiGraphics(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.width = width;
        this.height = height;
    }

    public GuiGraphics(Minecraft minecraft) {
        this(minecraft, minecraft == null ? 427 : minecraft.m_91268_().m_85445_(), minecraft == null ? 240 : minecraft.m_91268_().m_85446_());
    }

    // ---- start hooks: the text of a frame ----

    /** Starts a frame: text drawn from now on belongs to it. */
    public static void beginFrame() { FRAME.clear(); }

    /** Ends a frame: its text becomes {@link #lastFrame()}. */
    public static void endFrame() { lastFrame = List.copyOf(FRAME); }

    /** The text drawn in the last finished frame, in drawing order. */
    public static List<DrawnText> lastFrame() { return lastFrame; }

    /** The text drawn so far in the frame under way. */
    public static List<DrawnText> currentFrame() { return List.copyOf(FRAME); }

    /** Text drawn through this instance. */
    public List<DrawnText> drawn() { return drawn; }

    /** Item stacks drawn through this instance. */
    public List<ItemStack> items() { return items; }

    private int record(String text, int x, int y, int color) {
        Vector3f p = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x, y, 0));
        DrawnText t = new DrawnText(text, Math.round(p.x), Math.round(p.y), color);
        drawn.add(t);
        FRAME.add(t);
        return x + Minecraft.font().m_92895_(text);
    }

    // ---- state ----

    /** pose */
    public PoseStack m_280168_() { return pose; }
    public PoseStack pose() { return pose; }

    /** guiWidth */
    public int m_280182_() { return width; }
    public int guiWidth() { return width; }

    /** guiHeight */
    public int m_280206_() { return height; }
    public int guiHeight() { return height; }

    /** setColor */
    public void m_280246_(float r, float g, float b, float a) {}
    public void setColor(float r, float g, float b, float a) {}

    /** flush */
    public void m_280262_() {}
    public void flush() {}

    /** drawManaged: runs the drawing at once. */
    public void m_286007_(Runnable drawing) { drawing.run(); }
    public void drawManaged(Runnable drawing) { drawing.run(); }

    /** enableScissor */
    public void m_280588_(int x1, int y1, int x2, int y2) {}
    public void enableScissor(int x1, int y1, int x2, int y2) {}

    /** disableScissor */
    public void m_280618_() {}
    public void disableScissor() {}

    // ---- shapes and images: nothing is drawn ----

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {}
    public void fill(int x1, int y1, int x2, int y2, int color) {}

    /** fillGradient */
    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {}
    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {}

    /** hLine */
    public void m_280656_(int x1, int x2, int y, int color) {}
    public void hLine(int x1, int x2, int y, int color) {}

    /** vLine */
    public void m_280315_(int x, int y1, int y2, int color) {}
    public void vLine(int x, int y1, int y2, int color) {}

    /** renderOutline */
    public void m_280637_(int x, int y, int w, int h, int color) {}
    public void renderOutline(int x, int y, int w, int h, int color) {}

    /** blit(texture, x, y, u, v, w, h) with a 256 texture */
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int w, int h) {}
    public void blit(ResourceLocation texture, int x, int y, int u, int v, int w, int h) {}

    /** blit(texture, x, y, u, v, w, h, texW, texH) */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {}
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {}

    /** blit(texture, x, y, w, h, u, v, uW, vH, texW, texH) */
    public void m_280411_(ResourceLocation texture, int x, int y, int w, int h, float u, float v, int uW, int vH, int texW, int texH) {}
    public void blit(ResourceLocation texture, int x, int y, int w, int h, float u, float v, int uW, int vH, int texW, int texH) {}

    /** blit(texture, x, y, z, u, v, w, h, texW, texH) */
    public void m_280398_(ResourceLocation texture, int x, int y, int z, float u, float v, int w, int h, int texW, int texH) {}
    public void blit(ResourceLocation texture, int x, int y, int z, float u, float v, int w, int h, int texW, int texH) {}

    /** renderItem */
    public void m_280480_(ItemStack stack, int x, int y) { items.add(stack); }
    public void renderItem(ItemStack stack, int x, int y) { m_280480_(stack, x, y); }

    /** renderFakeItem */
    public void m_280203_(ItemStack stack, int x, int y) { items.add(stack); }
    public void renderFakeItem(ItemStack stack, int x, int y) { m_280203_(stack, x, y); }

    /** renderItemDecorations */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {}
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {}

    // ---- text: recorded ----

    /** drawString(font, String, x, y, color, shadow) */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return text == null ? x : record(text, x, y, color);
    }
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) { return m_280056_(font, text, x, y, color, shadow); }

    /** drawString(font, String, x, y, color) */
    public int m_280488_(Font font, String text, int x, int y, int color) { return m_280056_(font, text, x, y, color, true); }
    public int drawString(Font font, String text, int x, int y, int color) { return m_280488_(font, text, x, y, color); }

    /** drawString(font, Component, x, y, color, shadow) */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return text == null ? x : record(text.getString(), x, y, color);
    }
    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) { return m_280614_(font, text, x, y, color, shadow); }

    /** drawString(font, Component, x, y, color) */
    public int m_280430_(Font font, Component text, int x, int y, int color) { return m_280614_(font, text, x, y, color, true); }
    public int drawString(Font font, Component text, int x, int y, int color) { return m_280430_(font, text, x, y, color); }

    /** drawString(font, FormattedCharSequence, x, y, color, shadow) */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return text == null ? x : record(FormattedCharSequence.plainText(text), x, y, color);
    }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return m_280649_(font, text, x, y, color, shadow); }

    /** drawString(font, FormattedCharSequence, x, y, color) */
    public int m_280648_(Font font, FormattedCharSequence text, int x, int y, int color) { return m_280649_(font, text, x, y, color, true); }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) { return m_280648_(font, text, x, y, color); }

    /** drawCenteredString(font, String, x, y, color) */
    public void m_280137_(Font font, String text, int x, int y, int color) {
        m_280056_(font, text, x - Minecraft.font().m_92895_(text) / 2, y, color, true);
    }
    public void drawCenteredString(Font font, String text, int x, int y, int color) { m_280137_(font, text, x, y, color); }

    /** drawCenteredString(font, Component, x, y, color) */
    public void m_280653_(Font font, Component text, int x, int y, int color) {
        if (text != null) m_280137_(font, text.getString(), x, y, color);
    }
    public void drawCenteredString(Font font, Component text, int x, int y, int color) { m_280653_(font, text, x, y, color); }

    /** drawCenteredString(font, FormattedCharSequence, x, y, color) */
    public void m_280364_(Font font, FormattedCharSequence text, int x, int y, int color) {
        if (text != null) m_280137_(font, FormattedCharSequence.plainText(text), x, y, color);
    }
    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) { m_280364_(font, text, x, y, color); }

    /** drawWordWrap: one recorded line per wrapped line. */
    public void m_280554_(Font font, FormattedText text, int x, int y, int width, int color) {
        Font f = Minecraft.font();
        for (String line : f.wrap(text.getString(), width)) {
            record(line, x, y, color);
            y += f.f_92710_;
        }
    }
    public void drawWordWrap(Font font, FormattedText text, int x, int y, int width, int color) { m_280554_(font, text, x, y, width, color); }

    /** renderTooltip(font, Component, x, y) */
    public void m_280557_(Font font, Component text, int x, int y) { m_280614_(font, text, x + 12, y - 12, 0xFFFFFFFF, true); }
    public void renderTooltip(Font font, Component text, int x, int y) { m_280557_(font, text, x, y); }

    /** renderTooltip(font, stack, x, y): the item's name */
    public void m_280153_(Font font, ItemStack stack, int x, int y) {
        if (stack != null && !stack.m_41619_()) m_280557_(font, stack.m_41786_(), x, y);
    }
    public void renderTooltip(Font font, ItemStack stack, int x, int y) { m_280153_(font, stack, x, y); }

    /** renderTooltip(font, lines, x, y) */
    public void m_280666_(Font font, List<Component> lines, int x, int y) {
        for (Component c : lines) { m_280614_(font, c, x + 12, y - 12, 0xFFFFFFFF, true); y += 10; }
    }

    /** renderComponentTooltip */
    public void m_280677_(Font font, List<Component> lines, int x, int y) { m_280666_(font, lines, x, y); }
}
