// Stand-in for the host's BookViewScreen: reads a written book page by page.
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

// Reads a written book page by page, with page buttons and Done. The page's text is drawn (and so recorded)
// line by line.
public class BookViewScreen extends Screen {
    /** EMPTY_ACCESS */
    public static final BookAccess f_98252_ = new BookAccess() {
        @Override public int m_7692_() { return 0; }
        @Override public FormattedText m_7321_(int page) { return FormattedText.f_130760_; }
    };

    private BookAccess bookAccess;
    private int currentPage;
    private PageButton forwardButton;
    private PageButton backButton;

    public BookViewScreen(BookAccess access) {
        // The game's book screen has no title of its own.
        super(Component.m_237119_());
        this.bookAccess = access;
    }

    public BookViewScreen() {
        this(f_98252_);
    }

    public void setBookAccess(BookAccess access) {
        this.bookAccess = access;
        this.currentPage = Math.max(0, Math.min(currentPage, access.m_7692_() - 1));
        updateButtonVisibility();
    }

    public int currentPage() { return currentPage; }

    @Override
    protected void init() {
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), b -> m_7379_())
                .m_252987_(this.width / 2 - 100, 196, 200, 20).m_253136_());
        int x = (this.width - 192) / 2;
        forwardButton = m_142416_(new PageButton(x + 116, 159, true, b -> pageForward(), true));
        backButton = m_142416_(new PageButton(x + 43, 159, false, b -> pageBack(), true));
        updateButtonVisibility();
    }

    protected void pageBack() {
        if (currentPage > 0) currentPage--;
        updateButtonVisibility();
    }

    protected void pageForward() {
        if (currentPage < bookAccess.m_7692_() - 1) currentPage++;
        updateButtonVisibility();
    }

    private void updateButtonVisibility() {
        if (forwardButton != null) forwardButton.f_93624_ = currentPage < bookAccess.m_7692_() - 1;
        if (backButton != null) backButton.f_93624_ = currentPage > 0;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // No book background texture is drawn in this stub, and clicking text on a page does
        // nothing, while the game draws the book image and runs the click event under the mouse.
        int x = (this.width - 192) / 2;
        int pages = Math.max(bookAccess.m_7692_(), 1);
        String indicator = Component.m_237110_("book.pageIndicator", currentPage + 1, pages).getString();
        g.m_280056_(f_96547_, indicator, x + 148 - f_96547_.m_92895_(indicator), 18, 0, false);
        if (bookAccess.m_7692_() > 0) {
            int y = 32;
            for (FormattedCharSequence line : f_96547_.m_92923_(bookAccess.m_98310_(currentPage), 114)) {
                if (y > 32 + 14 * 9) break;
                g.m_280649_(f_96547_, line, x + 36, y, 0, false);
                y += 9;
            }
        }
        super.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (super.keyPressed(key, scan, modifiers)) return true;
        if (key == 266) { backButton.m_5691_(); return true; }
        if (key == 267) { forwardButton.m_5691_(); return true; }
        return false;
    }

    public interface BookAccess {
        /** getPageCount */
        int m_7692_();

        /** getPageRaw */
        FormattedText m_7321_(int page);

        /** getPage */
        default FormattedText m_98310_(int page) {
            return page >= 0 && page < m_7692_() ? m_7321_(page) : FormattedText.f_130760_;
        }

        /** fromItem: a written or writable book's pages, or none. */
        static BookAccess m_98308_(ItemStack stack) {
            // This stub reads a pages tag from any stack and tries every page as JSON text first.
            // The game gives EMPTY_ACCESS for anything but written and writable books, and shows
            // writable-book pages as plain text.
            CompoundTag tag = stack.m_41783_();
            List<FormattedText> pages = new ArrayList<>();
            if (tag != null) {
                ListTag list = tag.m_128437_("pages", 8);
                for (int i = 0; i < list.size(); i++) {
                    String raw = list.m_128778_(i);
                    FormattedText page;
                    try {
                        page = Component.Serializer.m_130701_(raw);
                        if (page == null) page = Component.m_237113_(raw);
                    } catch (RuntimeException notJson) {
                        page = Component.m_237113_(raw);
                    }
                    pages.add(page);
                }
            }
            return new BookAccess() {
                @Override public int m_7692_() { return pages.size(); }
                @Override public FormattedText m_7321_(int page) { return pages.get(page); }
            };
        }
    }
}
