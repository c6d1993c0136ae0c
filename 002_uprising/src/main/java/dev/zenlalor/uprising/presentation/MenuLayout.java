/*
 * Derives title-menu positions from the window size, clamped to at least 320x240; callers then
 * place buttons through rowY, which spaces rows by button height plus gap, and secondaryY, which
 * sits just below the fifth row.
 */
package dev.zenlalor.uprising.presentation;

/** Screen geometry for the title logo, menu buttons, footer and utility buttons. */
public record MenuLayout(
        int width,
        int height,
        int left,
        int column,
        int logoY,
        int logoHeight,
        int firstY,
        int buttonHeight,
        int gap,
        int footerY,
        int utilitiesX,
        int utilitiesY
) {
    public static MenuLayout of(int width, int height) {
        width = Math.max(320, width);
        height = Math.max(240, height);
        final int left = Math.max(16, (int) (width * 0.055));
        final int column = Math.min(208, Math.max(144, (int) (width * 0.4)));
        final int logoY = Math.max(14, (int) (height * 0.06));
        final int logoHeight = column / 3;
        final int buttonHeight = 18;
        final int gap = 4;
        // Rows start below the logo or at 41% of the height, whichever is lower, but the next line
        // keeps them at least 138 pixels above the bottom edge.
        int firstY = Math.max(logoY + logoHeight + 23, (int) (height * 0.41));
        firstY = Math.min(firstY, height - 138);
        return new MenuLayout(
                width, height, left, column, logoY, logoHeight, firstY,
                buttonHeight, gap, height - 14, width - 80, height - 36
        );
    }

    /**
     * For 800x600, firstY is 246, so row 2 is at 246 + 2 * 22 = 290 and secondaryY is 337.
     */
    public int rowY(int row) { return firstY + row * (buttonHeight + gap); }
    public int secondaryY() { return rowY(4) + 3; }
}
