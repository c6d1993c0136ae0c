// Stand-in for the host's ServerAdvancementManager: the advancements read from data/<ns>/advancements/*.json, by id.
package net.minecraft.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public class ServerAdvancementManager extends SimpleJsonResourceReloadListener {
    private final Map<ResourceLocation, Advancement> advancements = new LinkedHashMap<>();

    public ServerAdvancementManager() { super(new Gson(), "advancements"); }

    /**
     * Each file is parsed alone and kept in read order; the game gathers builders, links each to
     * its parent and lays out the trees.
     */
    @Override protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        advancements.clear();
        files.forEach((id, json) -> {
            try {
                advancements.put(id, Advancement.fromJson(id, json));
            } catch (RuntimeException e) {
                org.slf4j.LoggerFactory.getLogger(ServerAdvancementManager.class).error("Parsing error loading advancement {}", id, e);
            }
        });
    }
    public void add(ResourceLocation id, Advancement a) { advancements.put(id, a); }
    public Advancement getAdvancement(ResourceLocation id) { return advancements.get(id); }
    public Collection<Advancement> getAllAdvancements() { return advancements.values(); }

    public Advancement m_136041_(ResourceLocation id) { return getAdvancement(id); }
    public Collection<Advancement> m_136028_() { return getAllAdvancements(); }
}
