// Stand-in for the host's Screenshot: takes no picture; reports a screenshot as the game's message does.
package net.minecraft.client;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Consumer;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.network.chat.Component;

public class Screenshot {
    /** Where a screenshot is reported; the start may replace it. */
    public static Consumer<String> LOG = line -> System.out.println(line);

    private Screenshot() {}

    /** grab(gameDirectory, target, messageConsumer) */
    public static void m_92289_(File gameDirectory, RenderTarget target, Consumer<Component> messageConsumer) {
        m_92295_(gameDirectory, null, target, messageConsumer);
    }
    public static void grab(File gameDirectory, RenderTarget target, Consumer<Component> messageConsumer) {
        m_92289_(gameDirectory, target, messageConsumer);
    }

    /** grab(gameDirectory, name, target, messageConsumer) */
    public static void m_92295_(File gameDirectory, String name, RenderTarget target, Consumer<Component> messageConsumer) {
        String file = name != null ? name : new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date()) + ".png";
        LOG.accept("[screenshot] screenshots/" + file);
        messageConsumer.accept(Component.m_237110_("screenshot.success", Component.m_237113_(file)));
    }
}
