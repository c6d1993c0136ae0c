// Stand-in for the host's AbstractWidget: a labelled rectangle that can be hovered and clicked.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

// A rectangle with a label that can be hovered and clicked. SRG and Mojang field names both exist
// (active/f_93623_, visible/f_93624_); a widget counts as active or visible only while both of its flags
// are set.
public abstract class AbstractWidget implements Renderable, GuiEventListener {
    /** width */
    protected int f_93618_;
    /** height */
    protected int f_93619_;
    /** active */
    public boolean f_93623_ = true;
    public boolean active = true;
    /** visible */
    public boolean f_93624_ = true;
    public boolean visible = true;
    /** isHovered */
    protected boolean f_93622_;
    private int x;
    private int y;
    private Component message;
    private Tooltip tooltip;
    private boolean focused;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    /** Whether the widget takes clicks: both name forms of the flag set. */
    public boolean isActive() { return f_93623_ && active && isVisible(); }

    public boolean isVisible() { return f_93624_ && visible; }

    public void setActive(boolean value) { f_93623_ = active = value; }

    public void setVisible(boolean value) { f_93624_ = visible = value; }

    /**
     * Unlike Minecraft's widget, which updates and shows its tooltip while rendering, this stub
     * stores the tooltip but never shows it.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!isVisible()) return;
        f_93622_ = mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
        m_87963_(g, mouseX, mouseY, partialTick);
    }

    /** renderWidget */
    protected abstract void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick);

    /** getX */
    public int m_252754_() { return x; }
    public int getX() { return x; }

    /** getY */
    public int m_252907_() { return y; }
    public int getY() { return y; }

    /** setX */
    public void m_252865_(int x) { this.x = x; }
    public void setX(int x) { this.x = x; }

    /** setY */
    public void m_253211_(int y) { this.y = y; }
    public void setY(int y) { this.y = y; }

    /** setPosition */
    public void m_264152_(int x, int y) { this.x = x; this.y = y; }
    public void setPosition(int x, int y) { m_264152_(x, y); }

    /** getWidth */
    public int m_5711_() { return f_93618_; }
    public int getWidth() { return f_93618_; }

    /** getHeight */
    public int m_93694_() { return f_93619_; }
    public int getHeight() { return f_93619_; }

    /** setWidth */
    public void m_93674_(int width) { this.f_93618_ = width; }
    public void setWidth(int width) { this.f_93618_ = width; }

    /** getMessage */
    public Component m_6035_() { return message; }
    public Component getMessage() { return message; }

    /** setMessage */
    public void m_93666_(Component message) { this.message = message; }
    public void setMessage(Component message) { this.message = message; }

    /** setTooltip */
    public void m_257544_(Tooltip tooltip) { this.tooltip = tooltip; }
    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }

    /** getTooltip */
    public Tooltip m_278622_() { return tooltip; }
    public Tooltip getTooltip() { return tooltip; }

    /** isHovered */
    public boolean m_274382_() { return f_93622_; }
    public boolean isHovered() { return f_93622_; }

    /** isHoveredOrFocused */
    public boolean m_198029_() { return f_93622_ || focused; }
    public boolean isHoveredOrFocused() { return m_198029_(); }

    @Override public void setFocused(boolean focused) { this.focused = focused; }
    @Override public boolean isFocused() { return focused; }

    @Override
    public boolean isMouseOver(double mx, double my) {
        return isActive() && mx >= x && my >= y && mx < x + f_93618_ && my < y + f_93619_;
    }

    /** clicked */
    protected boolean m_93680_(double mx, double my) { return isMouseOver(mx, my); }

    /** onClick */
    public void m_5716_(double mx, double my) {}
    public void onClick(double mx, double my) { m_5716_(mx, my); }

    /**
     * No click sound is played here, unlike Minecraft, whose widget plays one before calling
     * onClick.
     */
    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (!isActive() || button != 0 || !m_93680_(mx, my)) return false;
        m_5716_(mx, my);
        return true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + (message == null ? "" : message.getString()) + "]";
    }
}
