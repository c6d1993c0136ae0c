/*
 * Runs the client side of voting to skip the ritual boss's dialogue. On each tick end, tick finds
 * the nearest boss within 170 blocks that RitualSkip.open accepts, counts held up while SKIP is
 * down, and after 24 ticks sends one RitualSkipPacket. render draws a label and progress bar,
 * interpolating between the previous and current tick values. status writes vote counts, or a skip
 * marker, into the same static fields. Keys registers the key mapping on the mod bus.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.zenlalor.uprising.content.RitualBossEntity;
import dev.zenlalor.uprising.content.RitualSkip;
import dev.zenlalor.uprising.network.ModNetwork;
import dev.zenlalor.uprising.network.RitualSkipPacket;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT)
public final class RitualSkipHud {
	public static final KeyMapping SKIP = new KeyMapping("key.uprising.skip_dialogue", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, 257, "key.categories.uprising");
	private static int held;
	private static int shown;
	/**
	 * A value of -1 means no boss; voted and skippedAt use -1 the same way.
	 */
	private static int bossId = -1;
	private static int votes;
	private static int needed;
	private static int voted = -1;
	private static int skippedAt = -1;
	private static float fill;
	private static float prevFill;
	private static float appear;
	private static float prevAppear;

	public static void status(final int boss, final int votesIn, final int neededIn) {
		// A negative vote count means the boss's dialogue has been skipped
		if (votesIn < 0) {
			// Storing skippedAt hides the prompt for that boss from then on. The counters and bar
			// are zeroed so no stale progress shows.
			skippedAt = boss;
			voted = -1;
			held = 0;
			fill = prevFill = 0.0F;
			votes = needed = 0;
			return;
		}
		bossId = boss;
		votes = votesIn;
		needed = neededIn;
	}

	/**
	 * Picks the closest boss by squared distance. It returns null when there is no level, no
	 * player, or no open boss in range.
	 */
	static RitualBossEntity active() {
		final var minecraft = Minecraft.m_91087_();
		if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) return null;
		RitualBossEntity nearest = null;
		for (final var boss : minecraft.f_91073_.m_6443_(RitualBossEntity.class, minecraft.f_91074_.m_20191_().m_82400_(170.0), candidate -> RitualSkip.open(candidate.stage(), candidate.clock()))) {
			if (nearest == null || boss.m_20280_(minecraft.f_91074_) < nearest.m_20280_(minecraft.f_91074_)) nearest = boss;
		}
		return nearest;
	}

	@SubscribeEvent
	public static void tick(final TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END) return;
		final var minecraft = Minecraft.m_91087_();
		// Previous values are saved before updating so that render can interpolate.
		prevFill = fill;
		prevAppear = appear;
		final var boss = active();
		if (boss != null && boss.m_19879_() != skippedAt) {
			// Switching to a different boss resets the counts so that the old boss's tally is not
			// shown.
			if (boss.m_19879_() != bossId) {
				bossId = boss.m_19879_();
				votes = needed = 0;
			}
			// appear rises 0.08 per tick, reaching full after 13 ticks, and falls 0.12 per tick
			// once hidden.
			appear = Math.min(1.0F, appear + 0.08F);
			final var mine = voted == boss.m_19879_();
			// Holding the key for 24 ticks casts this client's skip vote
			if (!mine && minecraft.f_91080_ == null && SKIP.m_90857_()) {
				held += 1;
				// Once voted is set, mine is true on the next tick and this branch is skipped, so
				// each boss gets one packet.
				if (held >= 24) {
					voted = boss.m_19879_();
					ModNetwork.CHANNEL.sendToServer(new RitualSkipPacket(boss.m_19879_()));
				}
			} else if (!mine) held = Math.max(0, held - 3);
			// For example, held at 12 shows half a bar.
			fill = mine ? 1.0F : held / 24.0F;
		} else {
			appear = Math.max(0.0F, appear - 0.12F);
			held = 0;
			fill = Math.max(0.0F, fill - 0.2F);
			// Vote and skip markers clear only after leaving the level, so coming back into range
			// of the same boss keeps them.
			if (boss == null && minecraft.f_91073_ == null) voted = skippedAt = -1;
		}
	}

	@SubscribeEvent
	public static void render(final RenderGuiEvent.Post event) {
		final var minecraft = Minecraft.m_91087_();
		final var partial = event.getPartialTick();
		final var alpha = prevAppear + (appear - prevAppear) * partial;
		if (alpha <= 0.01F || minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_ || minecraft.f_91080_ != null) return;
		final GuiGraphics graphics = event.getGuiGraphics();
		final var width = minecraft.m_91268_().m_85445_();
		final var height = minecraft.m_91268_().m_85446_();
		final var progress = prevFill + (fill - prevFill) * partial;
		// This reduces to voted equal to bossId with bossId non-negative.
		final var mine = voted != bossId || bossId < 0 ? voted == bossId && bossId >= 0 : true;
		// After voting, the label shows the waiting count when more than one vote is needed, or
		// done otherwise. Before voting, it shows the hold prompt naming the key.
		final var label = mine && needed > 1 ? Component.m_237110_("ritual.skip.waiting", votes, needed) : mine ? Component.m_237115_("ritual.skip.done") : Component.m_237110_("ritual.skip.hold", SKIP.m_90863_());
		// For example, a height of 480 gives y = 480 - 40 + 8 = 448.
		final var y = height - Math.max(40, height / 12) + 8;
		final var labelWidth = minecraft.f_91062_.m_92852_(label);
		final var barWidth = Math.max(60, labelWidth);
		final var barX = (width - barWidth) / 2;
		final var a = (int)(170.0F * alpha);
		// The text's alpha byte is floored at 4.
		graphics.m_280614_(minecraft.f_91062_, label, (width - labelWidth) / 2, y, Math.max(4, (int)(200.0F * alpha)) << 24 | 0xBFB3B8, true);
		// The track is drawn at half the bar's alpha, and the fill is drawn over it.
		graphics.m_280509_(barX, y + 11, barX + barWidth, y + 12, a / 2 << 24 | 0x3A2830);
		graphics.m_280509_(barX, y + 11, barX + Math.round(barWidth * Math.min(1.0F, progress)), y + 12, a << 24 | 0xB23B53);
		// The tally line appears only for players who have not voted, when more than one vote is
		// needed and at least one has been cast.
		if (!mine && needed > 1 && votes > 0) {
			final MutableComponent voteLabel = Component.m_237110_("ritual.skip.votes", votes, needed);
			graphics.m_280614_(minecraft.f_91062_, voteLabel, (width - minecraft.f_91062_.m_92852_(voteLabel)) / 2, y + 15, Math.max(4, (int)(150.0F * alpha)) << 24 | 0x9A8E93, true);
		}
	}

	@Mod.EventBusSubscriber(modid = "uprising", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
	public static final class Keys {
		@SubscribeEvent
		public static void register(final RegisterKeyMappingsEvent event) {
			event.register(SKIP);
		}
	}
}
