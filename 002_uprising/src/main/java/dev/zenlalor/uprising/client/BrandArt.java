/*
 * Draws menu and loading art from 1360x768 source plates scaled to cover the screen. The title
 * scene layers a sky, an animated choir sprite with its eyes, and a mountain foreground, in that
 * order, so the foreground overlaps the lower part of the sprite. Each image call resets the
 * shader colour to white and enables default blending first, so an earlier tint does not carry
 * over and transparent pixels blend.
 */
package dev.zenlalor.uprising.client;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.zenlalor.uprising.Uprising;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public final class BrandArt {
    public static final ResourceLocation MENU = Uprising.id("textures/gui/identity/menu_plate.png");
    public static final ResourceLocation LOAD = Uprising.id("textures/gui/identity/loading_plate.png");
    public static final ResourceLocation LOGO = Uprising.id("textures/gui/identity/blood_logo.png");
    public static final ResourceLocation MARK = Uprising.id("textures/gui/identity/correction_mark.png");

    public static void image(GuiGraphics graphics, ResourceLocation texture, int x, int y,
                             int width, int height, int textureWidth, int textureHeight) {
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc();
        // The whole texture region from UV 0,0 is stretched into the given width and height.
        graphics.m_280411_(texture, x, y, width, height, 0.0F, 0.0F, textureWidth, textureHeight,
                textureWidth, textureHeight);
    }

    public static void cover(GuiGraphics graphics, ResourceLocation texture, int width, int height, double drift) {
        // The larger ratio makes the plate cover both axes plus a margin. At 1920x1080 this gives
        // about 1.416, so dw is about 1926 and dh is 1088.
        float scale = Math.max((width + 6) / 1360.0F, (height + 4) / 768.0F);
        int dw = (int)Math.ceil(1360 * scale), dh = (int)Math.ceil(768 * scale);
        // In that example, x is 1920 - 1926 + 2 = -4, which puts the right edge 2 pixels past the
        // screen. The drift value is truncated toward zero before it is added.
        image(graphics, texture, width - dw + 2 + (int)drift, -1, dw, dh, 1360, 768);
    }

    public static void title(GuiGraphics graphics, int width, int height, double drift, float ticks) {
        float scale = Math.max((width + 6) / 1360.0F, (height + 4) / 768.0F);
        int dw = (int)Math.ceil(1360 * scale), dh = (int)Math.ceil(768 * scale);
        int x = width - dw + 2 + (int)drift, y = -1;
        image(graphics, Uprising.id("textures/gui/identity/menu_sky.png"), x, y, dw, dh, 1360, 768);
        float[] points = SpriteAnimator.menu(ticks);
        // The offsets and size are in plate pixels times the scale, so the sprite stays aligned
        // with the sky at any screen size.
        InkSprite.gui(graphics, Uprising.id("textures/entity/choir.png"),
                x + 150.0F * scale, y - 457.0F * scale, 1400.0F * scale, points);
        InkSprite.gui(graphics, Uprising.id("textures/entity/choir_eyes.png"),
                x + 150.0F * scale, y - 457.0F * scale, 1400.0F * scale, points);
        image(graphics, Uprising.id("textures/gui/identity/mountain_foreground.png"), x, y, dw, dh, 1360, 768);
    }

    public static void logo(GuiGraphics graphics, int x, int y, int width, int height) {
        // The logo is read as a 1536x512 texture and drawn at whatever width and height are passed
        // in.
        image(graphics, LOGO, x, y, width, height, 1536, 512);
    }
}
