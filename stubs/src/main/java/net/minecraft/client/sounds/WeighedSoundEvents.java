// Stand-in for the host's WeighedSoundEvents: a sound id known to the sound list (sounds.json).
package net.minecraft.client.sounds;

import net.minecraft.resources.ResourceLocation;

public class WeighedSoundEvents {
    private final ResourceLocation location;
    private final String subtitle;

    public WeighedSoundEvents(ResourceLocation location, String subtitle) {
        this.location = location;
        this.subtitle = subtitle;
    }

    public ResourceLocation location() { return location; }

    /** getSubtitle key, or null */
    public String subtitleKey() { return subtitle; }
}
