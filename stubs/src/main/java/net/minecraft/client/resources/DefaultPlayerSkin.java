// Stand-in for the host's DefaultPlayerSkin: the default skins and which one a player id gets.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final ResourceLocation STEVE = new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");
    private static final ResourceLocation ALEX = new ResourceLocation("minecraft", "textures/entity/player/slim/alex.png");

    /** getDefaultSkin */
    public static ResourceLocation m_118626_() { return STEVE; }
    public static ResourceLocation getDefaultSkin() { return STEVE; }

    /** getDefaultSkin(id) */
    public static ResourceLocation m_118627_(UUID id) { return slim(id) ? ALEX : STEVE; }
    public static ResourceLocation getDefaultSkin(UUID id) { return m_118627_(id); }

    /** getSkinModelName(id) */
    public static String m_118629_(UUID id) { return slim(id) ? "slim" : "default"; }
    public static String getSkinModelName(UUID id) { return m_118629_(id); }

    /**
     * A null id gives Steve in this stub; Minecraft calls hashCode on it and throws.
     */
    private static boolean slim(UUID id) { return id != null && (id.hashCode() & 1) == 1; }
}
