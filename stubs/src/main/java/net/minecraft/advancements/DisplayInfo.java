// Stand-in for the host's DisplayInfo: how an advancement shows (icon, title, description, frame, toast, chat).
package net.minecraft.advancements;

import com.google.gson.JsonObject;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class DisplayInfo {
    private final Component title;
    private final Component description;
    private final ItemStack icon;
    @Nullable private final ResourceLocation background;
    private final FrameType frame;
    private final boolean showToast;
    private final boolean announceChat;
    private final boolean hidden;
    private float x;
    private float y;

    public DisplayInfo(ItemStack icon, Component title, Component description, @Nullable ResourceLocation background,
                       FrameType frame, boolean showToast, boolean announceChat, boolean hidden) {
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.background = background;
        this.frame = frame;
        this.showToast = showToast;
        this.announceChat = announceChat;
        this.hidden = hidden;
    }

    public void setLocation(float x, float y) { this.x = x; this.y = y; }
    public Component getTitle() { return title; }
    public Component getDescription() { return description; }
    public ItemStack getIcon() { return icon; }
    @Nullable public ResourceLocation getBackground() { return background; }
    public FrameType getFrame() { return frame; }
    public float getX() { return x; }
    public float getY() { return y; }
    public boolean shouldShowToast() { return showToast; }
    public boolean shouldAnnounceChat() { return announceChat; }
    public boolean isHidden() { return hidden; }

    public Component m_14977_() { return getTitle(); }
    public Component m_14985_() { return getDescription(); }
    public ItemStack m_14990_() { return getIcon(); }
    public FrameType m_14992_() { return getFrame(); }
    public boolean m_14996_() { return shouldShowToast(); }
    public boolean m_14997_() { return shouldAnnounceChat(); }
    public boolean m_14998_() { return isHidden(); }

    /** Reads the "display" object of an advancement file. */
    public static DisplayInfo fromJson(JsonObject o) {
        // A missing title or description is not rejected here; the game throws a
        // JsonSyntaxException when either is absent.
        Component title = Component.Serializer.fromJson(o.get("title"));
        Component description = Component.Serializer.fromJson(o.get("description"));
        ItemStack icon = ItemStack.EMPTY;
        // A missing icon, missing item or unknown item id leaves an empty icon here, where the
        // game throws; the icon's nbt is not read.
        if (o.has("icon") && o.get("icon").isJsonObject()) {
            JsonObject i = o.getAsJsonObject("icon");
            ResourceLocation id = i.has("item") ? ResourceLocation.tryParse(i.get("item").getAsString()) : null;
            if (id != null && BuiltInRegistries.ITEM.containsKey(id)) icon = new ItemStack(BuiltInRegistries.ITEM.get(id));
        }
        ResourceLocation background = o.has("background") ? new ResourceLocation(o.get("background").getAsString()) : null;
        FrameType frame = o.has("frame") ? FrameType.byName(o.get("frame").getAsString()) : FrameType.TASK;
        boolean toast = !o.has("show_toast") || o.get("show_toast").getAsBoolean();
        boolean chat = !o.has("announce_to_chat") || o.get("announce_to_chat").getAsBoolean();
        boolean hidden = o.has("hidden") && o.get("hidden").getAsBoolean();
        return new DisplayInfo(icon, title, description, background, frame, toast, chat, hidden);
    }
}
