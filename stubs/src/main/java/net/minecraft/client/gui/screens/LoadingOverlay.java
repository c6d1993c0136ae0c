// Stand-in for the host's LoadingOverlay: shown while resources reload; removes itself when the reload is done.
package net.minecraft.client.gui.screens;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.packs.resources.ReloadInstance;

public class LoadingOverlay extends Overlay {
    private final Minecraft minecraft;
    private final ReloadInstance reload;
    private final Consumer<Optional<Throwable>> onFinish;
    private final boolean fadeIn;
    private float currentProgress;
    private boolean finished;

    public LoadingOverlay(Minecraft minecraft, ReloadInstance reload, Consumer<Optional<Throwable>> onFinish, boolean fadeIn) {
        this.minecraft = minecraft;
        this.reload = reload;
        this.onFinish = onFinish;
        this.fadeIn = fadeIn;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        currentProgress = Math.max(currentProgress, reload.m_7750_());
        g.m_280137_(minecraft.f_91062_, Math.round(currentProgress * 100) + "%", g.m_280182_() / 2, g.m_280206_() / 2, 0xFFFFFFFF);
        // Always reports no error and removes itself at once; Minecraft's overlay passes any
        // reload failure to onFinish and fades out first.
        if (reload.m_7746_() && !finished) {
            finished = true;
            onFinish.accept(Optional.empty());
            minecraft.m_91150_(null);
        }
    }

    @Override
    public boolean m_7859_() { return true; }

    public boolean fadeIn() { return fadeIn; }
}
