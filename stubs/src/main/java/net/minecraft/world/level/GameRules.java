// Stand-in for the host's GameRules: named boolean and integer rules with their current values.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    private static final Map<Key<?>, Function<Key<?>, ? extends Value<?>>> DEFAULTS = new LinkedHashMap<>();

    private static Key<BooleanValue> bool(String id, boolean def) {
        Key<BooleanValue> k = new Key<>(id);
        DEFAULTS.put(k, key -> new BooleanValue(def));
        return k;
    }
    private static Key<IntegerValue> integer(String id, int def) {
        Key<IntegerValue> k = new Key<>(id);
        DEFAULTS.put(k, key -> new IntegerValue(def));
        return k;
    }

    public static final Key<BooleanValue> RULE_DOFIRETICK = bool("doFireTick", true);
    public static final Key<BooleanValue> RULE_MOBGRIEFING = bool("mobGriefing", true);
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = bool("keepInventory", false);
    public static final Key<BooleanValue> RULE_DOMOBSPAWNING = bool("doMobSpawning", true);
    public static final Key<BooleanValue> RULE_DOMOBLOOT = bool("doMobLoot", true);
    public static final Key<BooleanValue> RULE_DOBLOCKDROPS = bool("doTileDrops", true);
    public static final Key<BooleanValue> RULE_COMMANDBLOCKOUTPUT = bool("commandBlockOutput", true);
    public static final Key<BooleanValue> RULE_NATURAL_REGENERATION = bool("naturalRegeneration", true);
    public static final Key<BooleanValue> RULE_DAYLIGHT = bool("doDaylightCycle", true);
    public static final Key<BooleanValue> RULE_WEATHER_CYCLE = bool("doWeatherCycle", true);
    public static final Key<BooleanValue> RULE_SENDCOMMANDFEEDBACK = bool("sendCommandFeedback", true);
    public static final Key<BooleanValue> RULE_SHOWDEATHMESSAGES = bool("showDeathMessages", true);
    public static final Key<BooleanValue> RULE_DO_IMMEDIATE_RESPAWN = bool("doImmediateRespawn", false);
    public static final Key<IntegerValue> RULE_RANDOMTICKING = integer("randomTickSpeed", 3);
    public static final Key<IntegerValue> RULE_PLAYERS_SLEEPING_PERCENTAGE = integer("playersSleepingPercentage", 100);

    public static final Key<BooleanValue> f_46131_ = RULE_DOFIRETICK;
    public static final Key<BooleanValue> f_46132_ = RULE_MOBGRIEFING;
    public static final Key<BooleanValue> f_46133_ = RULE_KEEPINVENTORY;
    public static final Key<BooleanValue> f_46134_ = RULE_DOMOBSPAWNING;
    public static final Key<BooleanValue> f_46140_ = RULE_DAYLIGHT;
    public static final Key<BooleanValue> f_46150_ = RULE_WEATHER_CYCLE;
    public static final Key<BooleanValue> f_46144_ = RULE_SENDCOMMANDFEEDBACK;

    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public GameRules() { DEFAULTS.forEach((k, f) -> rules.put(k, f.apply(k))); }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) { return (T) rules.get(key); }
    public boolean getBoolean(Key<BooleanValue> key) { return getRule(key).get(); }
    public int getInt(Key<IntegerValue> key) { return getRule(key).get(); }
    public Map<Key<?>, Value<?>> all() { return rules; }

    public <T extends Value<T>> T m_46170_(Key<T> key) { return getRule(key); }
    public boolean m_46207_(Key<BooleanValue> key) { return getBoolean(key); }
    public int m_46215_(Key<IntegerValue> key) { return getInt(key); }

    public static final class Key<T extends Value<T>> {
        private final String id;
        Key(String id) { this.id = id; }
        public String getId() { return id; }
        public String m_46328_() { return getId(); }
        @Override public String toString() { return id; }
    }

    public abstract static class Value<T extends Value<T>> {
        public abstract String serialize();
        public abstract void deserialize(String text);
        @Override public String toString() { return serialize(); }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;
        public BooleanValue(boolean value) { this.value = value; }
        public boolean get() { return value; }
        /**
         * This stub only stores the value, while Minecraft's set also runs the rule's change
         * callback with the server.
         */
        public void set(boolean v, MinecraftServer server) { value = v; }
        public boolean m_46223_() { return get(); }
        public void m_46246_(boolean v, MinecraftServer server) { set(v, server); }
        @Override public String serialize() { return Boolean.toString(value); }
        @Override public void deserialize(String text) { value = Boolean.parseBoolean(text); }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;
        public IntegerValue(int value) { this.value = value; }
        public int get() { return value; }
        /**
         * Like BooleanValue.set, this stores the value without running Minecraft's change
         * callback.
         */
        public void set(int v, MinecraftServer server) { value = v; }
        public int m_46288_() { return get(); }
        @Override public String serialize() { return Integer.toString(value); }
        /**
         * Bad text leaves the old value in this stub, whereas Minecraft's parse falls back to 0.
         */
        @Override public void deserialize(String text) { try { value = Integer.parseInt(text); } catch (NumberFormatException ignored) {} }
    }
}
