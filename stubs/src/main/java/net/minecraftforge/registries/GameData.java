// Stand-in for the host's GameData: fires registration on every mod bus in the game's order.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;

public final class GameData {
    private static boolean fired;

    private GameData() {}

    /** The registries in firing order: blocks, items, entity types, block entity types, particles, sounds, loot modifier serializers. */
    public static List<ResourceKey<? extends Registry<?>>> order() {
        List<ResourceKey<? extends Registry<?>>> keys = new ArrayList<>();
        keys.add(Registries.BLOCK);
        keys.add(Registries.ITEM);
        keys.add(Registries.ENTITY_TYPE);
        keys.add(Registries.BLOCK_ENTITY_TYPE);
        keys.add(Registries.PARTICLE_TYPE);
        keys.add(Registries.SOUND_EVENT);
        keys.add(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS);
        return keys;
    }

    /**
     * Posts a RegisterEvent for each registry (in {@link #order()}, then any extra keys given) on
     * each loaded mod's bus; DeferredRegisters create their entries then. Then binds Forge's
     * common tags. Runs once.
     */
    @SafeVarargs
    public static void postRegisterEvents(ResourceKey<? extends Registry<?>>... extra) {
        if (fired) throw new IllegalStateException("Registration was already fired");
        fired = true;
        Map<ResourceKey<? extends Registry<?>>, ForgeRegistry<?>> regs = new LinkedHashMap<>();
        for (ResourceKey<? extends Registry<?>> k : order()) regs.put(k, registry(k));
        for (ResourceKey<? extends Registry<?>> k : extra) regs.putIfAbsent(k, registry(k));
        for (Map.Entry<ResourceKey<? extends Registry<?>>, ForgeRegistry<?>> e : regs.entrySet()) {
            for (ModContainer mod : ModList.get().getMods()) {
                mod.post(new RegisterEvent(e.getKey(), e.getValue()));
            }
        }
        net.minecraftforge.common.Tags.bindDefaults();
    }

    public static boolean registrationFired() { return fired; }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ForgeRegistry<?> registry(ResourceKey<? extends Registry<?>> key) {
        if (key.equals(Registries.BLOCK)) return (ForgeRegistry<?>) ForgeRegistries.BLOCKS;
        if (key.equals(Registries.ITEM)) return (ForgeRegistry<?>) ForgeRegistries.ITEMS;
        if (key.equals(Registries.ENTITY_TYPE)) return (ForgeRegistry<?>) ForgeRegistries.ENTITY_TYPES;
        if (key.equals(Registries.BLOCK_ENTITY_TYPE)) return (ForgeRegistry<?>) ForgeRegistries.BLOCK_ENTITY_TYPES;
        if (key.equals(Registries.PARTICLE_TYPE)) return (ForgeRegistry<?>) ForgeRegistries.PARTICLE_TYPES;
        if (key.equals(Registries.SOUND_EVENT)) return (ForgeRegistry<?>) ForgeRegistries.SOUND_EVENTS;
        if (key.equals(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS)) {
            return (ForgeRegistry<?>) ForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.get();
        }
        return new ForgeRegistry<>((ResourceKey) key);
    }
}
