// Stand-in for the host's AdvancementRewards: what completing an advancement gives (experience here).
package net.minecraft.advancements;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.server.level.ServerPlayer;

/**
 * Keeps only experience, unlike the game, whose rewards also hold loot, recipes and a function.
 */
public class AdvancementRewards {
    public static final AdvancementRewards EMPTY = new AdvancementRewards(0);
    public static final AdvancementRewards f_9978_ = EMPTY;

    private final int experience;

    public AdvancementRewards(int experience) { this.experience = experience; }

    public int getExperience() { return experience; }

    public void grant(ServerPlayer player) {
        if (experience > 0) player.giveExperiencePoints(experience);
    }
    public void m_9989_(ServerPlayer player) { grant(player); }

    public static AdvancementRewards deserialize(JsonElement json) {
        if (json == null || !json.isJsonObject()) return EMPTY;
        JsonObject o = json.getAsJsonObject();
        int xp = o.has("experience") ? o.get("experience").getAsInt() : 0;
        return xp == 0 ? EMPTY : new AdvancementRewards(xp);
    }
}
