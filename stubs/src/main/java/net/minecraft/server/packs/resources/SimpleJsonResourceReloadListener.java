// Stand-in for the host's SimpleJsonResourceReloadListener: reads every <namespace>/<folder>/**.json into a map by id, then applies it.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimpleJsonResourceReloadListener extends SimplePreparableReloadListener<Map<ResourceLocation, JsonElement>> {
    private final Gson gson;
    private final String directory;

    public SimpleJsonResourceReloadListener(Gson gson, String directory) { this.gson = gson; this.directory = directory; }

    @Override protected Map<ResourceLocation, JsonElement> m_5944_(ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, JsonElement> out = new HashMap<>();
        String prefix = directory + "/";
        for (Map.Entry<ResourceLocation, Resource> e : manager.listResources(directory, id -> id.getPath().endsWith(".json")).entrySet()) {
            ResourceLocation file = e.getKey();
            String path = file.getPath();
            ResourceLocation id = new ResourceLocation(file.getNamespace(), path.substring(prefix.length(), path.length() - ".json".length()));
            try (Reader reader = e.getValue().openAsReader()) {
                JsonElement json = gson.fromJson(reader, JsonElement.class);
                // Catching every RuntimeException turns a duplicate id into a logged error that
                // keeps the first file; Minecraft's narrower catch lets this exception end the
                // reload.
                if (json != null && out.putIfAbsent(id, json) != null) throw new IllegalStateException("Duplicate data file ignored with ID " + id);
            } catch (IOException | RuntimeException ex) {
                org.slf4j.LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class)
                        .error("Couldn't parse data file {} from {}", id, file, ex);
            }
        }
        return out;
    }
}
