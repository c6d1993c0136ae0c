/*
 * Computes loading-screen positions from the window size, which is clamped to at least 320x240,
 * and stacks the logo, progress bar and mark downward so each Y follows from the one above.
 */
package dev.zenlalor.uprising.presentation;

/** Screen geometry for the loading screen logo, progress bar, mark and hint. */
public record LoadingLayout(
        int logoWidth,
        int logoHeight,
        int logoY,
        int barWidth,
        int barY,
        int markY,
        int hintY
) {
    public static LoadingLayout of(int width, int height) {
        width = Math.max(320, width);
        height = Math.max(240, height);
        final int logoWidth = Math.min(248, (int) (width * 0.57));
        final int logoHeight = logoWidth / 3;
        final int logoY = Math.max(24, height / 5 - 10);
        // For an 800x600 window the logo is 248 wide and 82 tall at Y 110, so the bar sits at 226,
        // the mark at 261 and the hint at 571.
        final int barY = logoY + logoHeight + 34;
        return new LoadingLayout(
                logoWidth, logoHeight, logoY, Math.min(240, (int) (width * 0.6)),
                barY, barY + 35, height - 29
        );
    }
}
