/*
 * Shows one translated subtitle at a time in a panel near the bottom of the screen. show replaces
 * the key and duration. tick counts left down at each client tick end and clears the subtitle when
 * the level is gone. render fades the panel and re-wraps the text only when the panel width
 * changes. show ignores the key ritual.after.
 */
package dev.zenlalor.uprising.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT)
public final class RitualSubtitles {
	private static String key = "";
	private static int left;
	private static int total;
	private static int layoutWidth = -1;
	private static List<FormattedCharSequence> lines = List.of();

	public static void show(final String translationKey, final int duration) {
		if (translationKey.equals("ritual.after")) return;
		key = translationKey;
		total = left = duration;
		// Setting layoutWidth to -1 makes the next render wrap the new text.
		layoutWidth = -1;
	}

	@SubscribeEvent
	public static void tick(final TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END) return;
		if (Minecraft.m_91087_().f_91073_ == null) {
			left = 0;
			key = "";
		} else if (left > 0) left -= 1;
	}

	@SubscribeEvent
	public static void render(final RenderGuiEvent.Post event) {
		final var minecraft = Minecraft.m_91087_();
		// Hidden while the HUD flag is set or a RiftCreditsScreen is open.
		if (left <= 0 || key.isEmpty() || minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_ || minecraft.f_91080_ instanceof RiftCreditsScreen) return;
		final GuiGraphics graphics = event.getGuiGraphics();
		final var width = minecraft.m_91268_().m_85445_();
		final var height = minecraft.m_91268_().m_85446_();
		// Fade in over the first 14 ticks and out over the last 16
		final var alpha = Math.max(0.0F, Math.min(1.0F, Math.min((total - left) / 14.0F, left / 16.0F)));
		// For example, with total 100 and left 92, alpha is 8/14, about 0.57.
		if (alpha <= 0.0F) return;
		// The panel keeps at least 20 pixels from each edge within a 100 to 520 range, and text
		// wraps 28 narrower, leaving 14 pixels of padding per side.
		final var panelWidth = Math.max(100, Math.min(520, width - 40));
		if (layoutWidth != panelWidth) {
			lines = minecraft.f_91062_.m_92923_(Component.m_237115_(key), panelWidth - 28);
			layoutWidth = panelWidth;
		}
		final var lineHeight = 12;
		final var panelHeight = lines.size() * lineHeight + 20;
		// The panel's bottom is 8 pixels above where the skip prompt's label starts.
		final var y = height - Math.max(40, height / 12) - panelHeight;
		final var mask = (int)(155.0F * alpha);
		graphics.m_280509_((width - panelWidth) / 2, y, (width + panelWidth) / 2, y + panelHeight, mask << 24 | 0x0D090E);
		// A 48-pixel accent strip is centred on the panel's top edge.
		graphics.m_280509_(width / 2 - 24, y, width / 2 + 24, y + 1, (int)(180.0F * alpha) << 24 | 0xB23B53);
		var textY = y + 10;
		for (final var line : lines) {
			graphics.m_280649_(minecraft.f_91062_, line, (width - minecraft.f_91062_.m_92724_(line)) / 2, textY, (int)(255.0F * alpha) << 24 | 0xEEE6E9, true);
			textY += lineHeight;
		}
	}
}
