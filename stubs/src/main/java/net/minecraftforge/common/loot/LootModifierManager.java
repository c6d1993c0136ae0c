// Stand-in for the host's LootModifierManager: loads the global loot modifiers named in forge's list and applies them.
package net.minecraftforge.common.loot;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

public final class LootModifierManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("LootModifierManager");
    /**
     * In this stub the modifiers are static state filled from the class path by loadFromClasspath;
     * Forge's manager is a reload listener that reads the modifier lists and files from the loaded
     * data packs on each reload.
     */
    private static final Map<ResourceLocation, IGlobalLootModifier> MODIFIERS = new LinkedHashMap<>();

    private LootModifierManager() {}

    /**
     * Reads every data/forge/loot_modifiers/global_loot_modifiers.json on the class path (a list with
     * "replace": true drops the entries read before it), then decodes each listed
     * data/<ns>/loot_modifiers/<path>.json with its registered codec. Registration must have fired.
     */
    public static void loadFromClasspath() {
        MODIFIERS.clear();
        List<ResourceLocation> entries = new ArrayList<>();
        ClassLoader loader = LootModifierManager.class.getClassLoader();
        try {
            Enumeration<URL> lists = loader.getResources("data/forge/loot_modifiers/global_loot_modifiers.json");
            for (URL url : Collections.list(lists)) {
                JsonObject list = read(url).getAsJsonObject();
                if (list.has("replace") && list.get("replace").getAsBoolean()) entries.clear();
                for (JsonElement e : list.getAsJsonArray("entries")) {
                    ResourceLocation id = new ResourceLocation(e.getAsString());
                    if (!entries.contains(id)) entries.add(id);
                }
            }
        } catch (Exception e) {
            LOGGER.error("Couldn't read the global loot modifier list", e);
            return;
        }
        for (ResourceLocation id : entries) {
            String path = "data/" + id.getNamespace() + "/loot_modifiers/" + id.getPath() + ".json";
            URL url = loader.getResource(path);
            if (url == null) {
                LOGGER.error("Couldn't find loot modifier {} ({})", id, path);
                continue;
            }
            try {
                DataResult<IGlobalLootModifier> r = IGlobalLootModifier.DIRECT_CODEC.parse(JsonOps.INSTANCE, read(url));
                if (r.isError()) {
                    LOGGER.error("Couldn't parse loot modifier {}: {}", id, r.error().get().message());
                    continue;
                }
                MODIFIERS.put(id, r.result().get());
            } catch (Exception e) {
                LOGGER.error("Couldn't parse loot modifier {}", id, e);
            }
        }
    }

    private static JsonElement read(URL url) throws Exception {
        try (InputStream in = url.openStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    public static Map<ResourceLocation, IGlobalLootModifier> getModifiers() { return Collections.unmodifiableMap(MODIFIERS); }

    /** Applies every loaded modifier in list order, as the game does after rolling a table. */
    public static ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> loot, LootContext context) {
        for (IGlobalLootModifier m : MODIFIERS.values()) loot = m.apply(loot, context);
        return loot;
    }
}
