// Stand-in for the host's Screen: a GUI page of widgets, opened by Minecraft.setScreen.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

// A GUI page with widgets. Minecraft.setScreen calls init (and removed on the old one); render draws the
// widgets; keys and clicks go to the widgets. Every SRG method calls its Mojang-named twin, which does the
// work, so a screen may override either name. Start hooks: clickButton, buttons, click(x, y).
public abstract class Screen implements Renderable, GuiEventListener {
    /** title */
    protected final Component f_96539_;
    protected final Component title;
    /** minecraft */
    protected Minecraft f_96541_;
    protected Minecraft minecraft;
    /** font */
    protected Font f_96547_;
    protected Font font;
    /** width */
    public int f_96543_;
    public int width;
    /** height */
    public int f_96544_;
    public int height;
    /** renderables */
    protected final List<Renderable> f_169369_ = new ArrayList<>();
    protected final List<Renderable> renderables = f_169369_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.f_96539_ = title;
        this.title = title;
    }

    // ---- life cycle ----

    /** init(Minecraft, width, height): called by Minecraft.setScreen and on resize. */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = this.minecraft = minecraft;
        this.f_96547_ = this.font = minecraft.f_91062_;
        this.f_96543_ = this.width = width;
        this.f_96544_ = this.height = height;
        m_169413_();
        focused = null;
        m_7856_();
    }
    public final void init(Minecraft minecraft, int width, int height) { m_6575_(minecraft, width, height); }

    /** init */
    protected void m_7856_() { init(); }
    protected void init() {}

    /** rebuildWidgets */
    protected void m_232761_() {
        m_169413_();
        focused = null;
        m_7856_();
    }
    protected void rebuildWidgets() { m_232761_(); }

    /** resize */
    public void m_6574_(Minecraft minecraft, int width, int height) { m_6575_(minecraft, width, height); }

    /** tick */
    public void m_86600_() { tick(); }
    public void tick() {}

    /** removed */
    public void m_7861_() { removed(); }
    public void removed() {}

    /** added */
    public void m_7284_() { added(); }
    public void added() {}

    /** onClose */
    public void m_7379_() { onClose(); }
    public void onClose() {
        if (f_96541_ != null) f_96541_.m_91152_(null);
    }

    /** isPauseScreen */
    public boolean m_7043_() { return isPauseScreen(); }
    public boolean isPauseScreen() { return true; }

    /** shouldCloseOnEsc */
    public boolean m_6913_() { return shouldCloseOnEsc(); }
    public boolean shouldCloseOnEsc() { return true; }

    /** getTitle */
    public Component m_96636_() { return getTitle(); }
    public Component getTitle() { return f_96539_; }

    /** getNarrationMessage */
    public Component m_142562_() { return getNarrationMessage(); }
    public Component getNarrationMessage() { return f_96539_; }

    // ---- drawing ----

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) { render(g, mouseX, mouseY, partialTick); }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : new ArrayList<>(f_169369_)) r.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /** renderBackground */
    public void m_280273_(GuiGraphics g) { renderBackground(g); }
    public void renderBackground(GuiGraphics g) {}

    /** renderDirtBackground */
    public void m_280039_(GuiGraphics g) { renderDirtBackground(g); }
    public void renderDirtBackground(GuiGraphics g) {}

    // ---- widgets ----

    /** addRenderableWidget */
    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        f_169369_.add(widget);
        children.add(widget);
        return widget;
    }
    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) { return m_142416_(widget); }

    /** addRenderableOnly */
    protected <T extends Renderable> T m_169394_(T renderable) {
        f_169369_.add(renderable);
        return renderable;
    }
    protected <T extends Renderable> T addRenderableOnly(T renderable) { return m_169394_(renderable); }

    /** addWidget */
    protected <T extends GuiEventListener> T m_7787_(T listener) {
        children.add(listener);
        return listener;
    }
    protected <T extends GuiEventListener> T addWidget(T listener) { return m_7787_(listener); }

    /** removeWidget */
    protected void m_169411_(GuiEventListener listener) {
        if (listener instanceof Renderable r) f_169369_.remove(r);
        children.remove(listener);
    }
    protected void removeWidget(GuiEventListener listener) { m_169411_(listener); }

    /** clearWidgets */
    protected void m_169413_() {
        f_169369_.clear();
        children.clear();
    }
    protected void clearWidgets() { m_169413_(); }

    /** children */
    public List<? extends GuiEventListener> m_6702_() { return children(); }
    public List<? extends GuiEventListener> children() { return children; }

    /** getFocused */
    public GuiEventListener m_7222_() { return focused; }
    public GuiEventListener getFocused() { return focused; }

    /** setFocused(listener) */
    public void m_7522_(GuiEventListener listener) {
        if (focused != null && focused != listener) focused.m_93692_(false);
        focused = listener;
        if (listener != null) listener.m_93692_(true);
    }
    public void setFocused(GuiEventListener listener) { m_7522_(listener); }

    /** isDragging */
    public boolean m_7282_() { return dragging; }
    public boolean isDragging() { return dragging; }

    /** setDragging */
    public void m_7897_(boolean dragging) { this.dragging = dragging; }
    public void setDragging(boolean dragging) { this.dragging = dragging; }

    // ---- input ----

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (key == 256 && m_6913_()) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(key, scan, modifiers);
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        for (GuiEventListener child : new ArrayList<>(m_6702_())) {
            if (child.m_6375_(x, y, button)) {
                m_7522_(child);
                if (button == 0) m_7897_(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double x, double y, int button) {
        m_7897_(false);
        return focused != null && focused.m_6348_(x, y, button);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double delta) {
        for (GuiEventListener child : new ArrayList<>(m_6702_())) if (child.m_6050_(x, y, delta)) return true;
        return false;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        return focused != null && focused.m_5534_(c, modifiers);
    }

    // ---- start hooks ----

    /** The buttons and other widgets, among the children and the renderables. */
    public List<AbstractWidget> widgets() {
        List<AbstractWidget> out = new ArrayList<>();
        for (Object o : children) if (o instanceof AbstractWidget w && !out.contains(w)) out.add(w);
        for (Object o : f_169369_) if (o instanceof AbstractWidget w && !out.contains(w)) out.add(w);
        return out;
    }

    /** The labels of the widgets, marked "(inactive)" or "(hidden)" where so. */
    public List<String> buttons() {
        List<String> out = new ArrayList<>();
        for (AbstractWidget w : widgets()) {
            String label = w.m_6035_() == null ? "" : w.m_6035_().getString();
            if (!w.isVisible()) label += " (hidden)";
            else if (!w.isActive()) label += " (inactive)";
            out.add(label);
        }
        return out;
    }

    /** A left click at (x, y), pressed and released, as the mouse gives it. */
    public boolean click(double x, double y) {
        boolean handled = m_6375_(x, y, 0);
        m_6348_(x, y, 0);
        return handled;
    }

    /**
     * Clicks the widget whose label is the text (ignoring case; else the first whose label contains it) at
     * its centre, through the screen's own mouseClicked. With no such widget, clicks the middle of a piece
     * of text drawn in the last frame that matches, for screens that take clicks on drawn areas.
     * Returns what happened, for the host to print.
     */
    public String clickButton(String text) {
        String want = text.toLowerCase(Locale.ROOT).trim();
        AbstractWidget target = null;
        for (AbstractWidget w : widgets()) {
            if (w.m_6035_() != null && w.m_6035_().getString().toLowerCase(Locale.ROOT).trim().equals(want)) { target = w; break; }
        }
        if (target == null) for (AbstractWidget w : widgets()) {
            if (w.m_6035_() != null && w.m_6035_().getString().toLowerCase(Locale.ROOT).contains(want)) { target = w; break; }
        }
        if (target != null) {
            String label = target.m_6035_().getString();
            if (!target.isVisible()) return "button \"" + label + "\" is hidden";
            if (!target.isActive()) return "button \"" + label + "\" is inactive";
            double cx = target.m_252754_() + target.m_5711_() / 2.0, cy = target.m_252907_() + target.m_93694_() / 2.0;
            if (!click(cx, cy)) {
                target.m_5716_(cx, cy);
            }
            return "clicked \"" + label + "\"";
        }
        for (GuiGraphics.DrawnText t : GuiGraphics.lastFrame()) {
            if (t.text().toLowerCase(Locale.ROOT).contains(want)) {
                int w = Minecraft.font().m_92895_(t.text());
                boolean handled = click(t.x() + w / 2.0, t.y() + 4);
                return (handled ? "clicked text \"" : "clicked text (not taken) \"") + t.text() + "\"";
            }
        }
        return "no button \"" + text + "\"";
    }
}
