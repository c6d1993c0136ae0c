// Stand-in for the host's LootContext: what a loot roll knows: level, random source, the table rolled and its parameters.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

public class LootContext {
    private final ServerLevel level;
    private final RandomSource random;
    private final float luck;
    private ResourceLocation queriedLootTableId;
    private final Map<String, Object> params = new HashMap<>();

    public LootContext(ServerLevel level, RandomSource random, float luck, ResourceLocation queriedLootTableId) {
        this.level = level; this.random = random; this.luck = luck; this.queriedLootTableId = queriedLootTableId;
    }

    public ServerLevel getLevel() { return level; }
    public RandomSource getRandom() { return random; }
    public float getLuck() { return luck; }
    /** Forge: the id of the table being rolled. */
    public ResourceLocation getQueriedLootTableId() { return queriedLootTableId; }
    public void setQueriedLootTableId(ResourceLocation id) { if (queriedLootTableId == null) queriedLootTableId = id; }
    /** Loot parameters by name (e.g. "this_entity", "origin", "tool"). */
    public LootContext withParam(String name, Object value) { params.put(name, value); return this; }
    public boolean hasParam(String name) { return params.containsKey(name); }
    @SuppressWarnings("unchecked") public <T> T getParamOrNull(String name) { return (T) params.get(name); }

    public ServerLevel m_78952_() { return getLevel(); }
    public RandomSource m_230907_() { return getRandom(); }
    public float m_78945_() { return getLuck(); }
}
