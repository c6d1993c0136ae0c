// Stand-in for the host's Advancement: an advancement by id with display, rewards, criteria and requirements.
package net.minecraft.advancements;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Advancement {
    private final ResourceLocation id;
    @Nullable private final Advancement parent;
    @Nullable private final ResourceLocation parentId;
    @Nullable private final DisplayInfo display;
    private final AdvancementRewards rewards;
    private final Map<String, Criterion> criteria;
    private final String[][] requirements;
    private final boolean sendsTelemetryEvent;

    public Advancement(ResourceLocation id, @Nullable Advancement parent, @Nullable DisplayInfo display, AdvancementRewards rewards,
                       Map<String, Criterion> criteria, String[][] requirements, boolean sendsTelemetryEvent) {
        this(id, parent, parent == null ? null : parent.getId(), display, rewards, criteria, requirements, sendsTelemetryEvent);
    }

    private Advancement(ResourceLocation id, @Nullable Advancement parent, @Nullable ResourceLocation parentId, @Nullable DisplayInfo display,
                        AdvancementRewards rewards, Map<String, Criterion> criteria, String[][] requirements, boolean sendsTelemetryEvent) {
        this.id = id;
        this.parent = parent;
        this.parentId = parentId;
        this.display = display;
        this.rewards = rewards;
        this.criteria = criteria;
        this.requirements = requirements;
        this.sendsTelemetryEvent = sendsTelemetryEvent;
    }

    public ResourceLocation getId() { return id; }
    @Nullable public Advancement getParent() { return parent; }
    /** The parent's id as written in the file (the parent object may not be linked). */
    @Nullable public ResourceLocation getParentId() { return parentId; }
    @Nullable public DisplayInfo getDisplay() { return display; }
    public AdvancementRewards getRewards() { return rewards; }
    public Map<String, Criterion> getCriteria() { return criteria; }
    public String[][] getRequirements() { return requirements; }
    public int getMaxCriteraRequired() { return requirements.length; }
    public boolean sendsTelemetryEvent() { return sendsTelemetryEvent; }
    public Component getChatComponent() {
        // No hover text is attached here; the game also puts the title and description in a hover
        // event on the bracketed name.
        return display == null ? Component.literal(id.toString())
                : Component.literal("[").append(display.getTitle()).append("]").withStyle(display.getFrame().getChatColor());
    }

    public ResourceLocation m_138327_() { return getId(); }
    @Nullable public Advancement m_138319_() { return getParent(); }
    @Nullable public DisplayInfo m_138320_() { return getDisplay(); }
    public Map<String, Criterion> m_138325_() { return getCriteria(); }
    public String[][] m_138329_() { return getRequirements(); }

    @Override public boolean equals(Object o) { return this == o || o instanceof Advancement a && a.id.equals(id); }
    @Override public int hashCode() { return id.hashCode(); }
    @Override public String toString() { return "SimpleAdvancement{id=" + id + ", parent=" + parentId + ", display=" + display + "}"; }

    /**
     * Reads an advancement file (parent, display, rewards, criteria, requirements). Without
     * "requirements", each criterion is its own group, so all are needed.
     */
    public static Advancement fromJson(ResourceLocation id, JsonElement json) {
        JsonObject o = json.getAsJsonObject();
        ResourceLocation parentId = o.has("parent") ? new ResourceLocation(o.get("parent").getAsString()) : null;
        DisplayInfo display = o.has("display") ? DisplayInfo.fromJson(o.getAsJsonObject("display")) : null;
        AdvancementRewards rewards = AdvancementRewards.deserialize(o.get("rewards"));
        Map<String, Criterion> criteria = new LinkedHashMap<>();
        // Missing or empty criteria are accepted here, where the game rejects an advancement
        // without criteria.
        if (o.has("criteria")) {
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("criteria").entrySet()) {
                JsonObject c = e.getValue().getAsJsonObject();
                // A criterion without a trigger gets a null id here instead of failing, and its
                // conditions are not read.
                criteria.put(e.getKey(), new Criterion(c.has("trigger") ? new ResourceLocation(c.get("trigger").getAsString()) : null));
            }
        }
        String[][] requirements;
        // Requirement groups are taken as written: the game also rejects empty groups, unknown
        // criteria and criteria that no group names.
        if (o.has("requirements")) {
            JsonArray groups = o.getAsJsonArray("requirements");
            requirements = new String[groups.size()][];
            for (int i = 0; i < groups.size(); i++) {
                JsonArray g = groups.get(i).getAsJsonArray();
                requirements[i] = new String[g.size()];
                for (int j = 0; j < g.size(); j++) requirements[i][j] = g.get(j).getAsString();
            }
        } else {
            List<String[]> groups = new ArrayList<>();
            for (String name : criteria.keySet()) groups.add(new String[] {name});
            requirements = groups.toArray(new String[0][]);
        }
        boolean telemetry = o.has("sends_telemetry_event") && o.get("sends_telemetry_event").getAsBoolean();
        return new Advancement(id, null, parentId, display, rewards, Collections.unmodifiableMap(criteria), requirements, telemetry);
    }
}
