/*
 * Client side of the backup sequence. packet handles two server message kinds: 20 opens a
 * BackupScreen and may leave a zip note on disk, and 21 sets the HUD counters left, total and
 * file. While BackupDirector.inCopy holds for the client level, the fog is forced close and
 * near-black, a heartbeat plays near SEWN entities, and the HUD shows the file name and a row of
 * pips. Leaving the copy or logging out resets left to -1, which hides the HUD. The nested Effects
 * class registers the dimension effects for uprising:backup on the mod bus.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.shaders.FogShape;

import dev.zenlalor.uprising.Uprising;
import dev.zenlalor.uprising.content.BackupDirector;
import dev.zenlalor.uprising.content.HellContent;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = Uprising.MOD_ID, value = Dist.CLIENT)
public final class BackupClient {
    /**
     * -1 means no count; hud draws nothing until a kind 21 message sets this.
     */
    private static int left = -1;
    private static int total;
    /**
     * Ticks counted since the last heartbeat.
     */
    private static int beat;
    private static String file = "";

    private BackupClient() {}

    /**
     * Kinds other than 20 and 21 are ignored.
     */
    public static void packet(int kind, int value, long pos, String text) {
        Minecraft mc = Minecraft.m_91087_();
        if (kind == 20) {
            // The screen gets the low 16 bits of pos and opens only when a player is present; the
            // note file can still be written without one.
            if (mc.f_91074_ != null)
                mc.m_91152_(new BackupScreen(value, (int) (pos & 0xffffL), text));
            // Bit 32 of pos asks for a note file to be left in the backups folder.
            if ((pos & 1L << 32) != 0 && value != 0) leaveFile(mc, text);
        } else if (kind == 21) {
            left = value;
            // pos is cut to an int here, unlike kind 20, which uses only its low 16 bits.
            total = (int) pos;
            file = text == null ? "" : text;
        }
    }

    public static String safeName(String name) {
        // Any character other than a letter, digit, space, dot, underscore or hyphen becomes _,
        // then each .. becomes _, so the name holds no path separators or parent steps, e.g.
        // a/../b gives a___b.
        String clean = name == null ? "" : name.replaceAll("[^\\p{L}\\p{N} ._-]", "_").replace("..", "_");
        if (clean.isBlank()) clean = "backup";
        // The name is cut to 64 before the suffix is added, so the result is at most 68
        // characters; a name already ending in .zip keeps it as is.
        if (clean.length() > 64) clean = clean.substring(0, 64);
        return clean.endsWith(".zip") ? clean : clean + ".zip";
    }

    private static void leaveFile(Minecraft mc, String name) {
        try {
            // The target is a backups folder under the client's directory field, created if
            // missing.
            Path dir = mc.f_91069_.toPath().resolve("backups");
            Files.createDirectories(dir);
            Path out = dir.resolve(safeName(name));
            // Skips any name that would resolve outside the folder, and never overwrites an
            // existing file.
            if (!out.normalize().startsWith(dir.normalize()) || Files.exists(out)) return;
            StringBuilder text = new StringBuilder();
            // The note is made of four translated lines joined with the platform line separator.
            for (int i = 0; i < 4; i++)
                text.append(Component.m_237115_("patch.hell.backup.file." + i).getString())
                        .append(System.lineSeparator());
            // The zip holds one entry, named from a translation key plus .txt, with the text
            // encoded in UTF-8.
            try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(out))) {
                zip.putNextEntry(new ZipEntry(Component.m_237115_("patch.hell.backup.file.name").getString() + ".txt"));
                zip.write(text.toString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (Exception ignored) {
        }
    }

    private static boolean inside(Minecraft mc) {
        return mc.f_91073_ != null && BackupDirector.inCopy(mc.f_91073_);
    }

    @SubscribeEvent
    public static void fog(ViewportEvent.RenderFog e) {
        Minecraft mc = Minecraft.m_91087_();
        // Applies only when the camera is not in a fluid or powder snow, i.e. FogType.NONE.
        if (!inside(mc) || e.getType() != FogType.NONE) return;
        e.setNearPlaneDistance(1.5F);
        // Sets near to 1.5 and far to at most 19, with a spherical shape; cancelling the event is
        // what makes Forge apply these values.
        e.setFarPlaneDistance(Math.min(e.getFarPlaneDistance(), 19));
        e.setFogShape(FogShape.SPHERE);
        e.setCanceled(true);
    }

    @SubscribeEvent
    public static void fogColor(ViewportEvent.ComputeFogColor e) {
        if (!inside(Minecraft.m_91087_())) return;
        // The same near-black colour that Effects returns.
        e.setRed(.012F);
        e.setGreen(.012F);
        e.setBlue(.016F);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Leaving the copy level resets left, so the HUD stays hidden after the return.
        if (!inside(mc)) { left = -1; return; }
        if (mc.f_91074_ == null || mc.m_91104_()) return;
        // Heartbeat that quickens as the nearest sewn entity within 18 blocks gets closer.
        double best = 18D * 18D;
        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (entity.m_6095_() != HellContent.SEWN.get()) continue;
            best = Math.min(best, entity.m_20280_(mc.f_91074_));
        }
        // 324 is 18 squared, since distances are compared squared. If no entity is nearer than 18,
        // best stays at 324 and the counter resets.
        if (best >= 324) { beat = 0; return; }
        double d = Math.sqrt(best);
        // The interval grows with distance: d=5 gives 8+11 = 19 ticks between beats, and d=17
        // gives 45.
        if (++beat < 8 + (int) (d * 2.2)) return;
        beat = 0;
        Vec3 at = mc.f_91074_.m_20182_();
        // Played at the player's own position. Volume is 1-d/20, floored at .25, e.g. d=5 gives
        // .75 and d=17 gives .25.
        mc.f_91073_.m_7785_(at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_215762_,
                SoundSource.HOSTILE, (float) Math.max(.25, 1 - d / 20), 1, false);
    }

    @SubscribeEvent
    public static void hud(RenderGuiEvent.Post e) {
        Minecraft mc = Minecraft.m_91087_();
        if (!inside(mc) || left < 0 || mc.f_91066_.f_92062_ || mc.f_91074_ == null) return;
        GuiGraphics g = e.getGuiGraphics();
        // Text alpha swings 112±48 with the player's tick count, over a cycle of about 126 ticks.
        int alpha = 112 + (int) (48 * Math.sin(mc.f_91074_.f_19797_ * .05));
        g.m_280614_(mc.f_91062_, Component.m_237113_(file), 6, 6, (alpha << 24) | 0xa0a0a0, false);
        // One pip per total, 6 px apart; the first left pips are bright and the rest dim, e.g.
        // left 2 of 5 lights two.
        for (int i = 0; i < total; i++) {
            int x = 6 + i * 6;
            g.m_280509_(x, 17, x + 3, 25, i < left ? 0xe0e0a040 : 0x80303030);
        }
    }

    @SubscribeEvent
    public static void loggingOut(ClientPlayerNetworkEvent.LoggingOut e) {
        // Cleared so the next session starts with the HUD hidden.
        left = -1;
        file = "";
    }

    /**
     * Subscribed on the mod bus because the dimension effects registration event fires there
     * during loading.
     */
    @Mod.EventBusSubscriber(modid = Uprising.MOD_ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Effects {
        private Effects() {}

        @SubscribeEvent
        public static void register(RegisterDimensionSpecialEffectsEvent e) {
            e.register(new ResourceLocation(Uprising.MOD_ID, "backup"),
                    new DimensionSpecialEffects(Float.NaN, false,
                            DimensionSpecialEffects.SkyType.NONE, false, false) {
                        // Ignores both arguments and returns the fixed colour that fogColor also
                        // uses.
                        @Override public Vec3 m_5927_(Vec3 color, float brightness) {
                            return new Vec3(.012, .012, .016);
                        }

                        // Answers true for every x and z.
                        @Override public boolean m_5781_(int x, int z) { return true; }
                    });
        }
    }
}
