// Stand-in for the host's ServerLevelData: the server's writable world data (time, weather timers, spawn).
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;

/**
 * Declares only part of Minecraft's ServerLevelData; members such as the world border and
 * scheduled events are absent.
 */
public interface ServerLevelData extends LevelData {
    void setGameTime(long time);
    void setDayTime(long time);
    void setThundering(boolean thundering);
    int getRainTime();
    void setRainTime(int time);
    int getThunderTime();
    void setThunderTime(int time);
    int getClearWeatherTime();
    void setClearWeatherTime(int time);
    void setSpawn(BlockPos pos, float angle);
    GameType getGameType();
    String getLevelName();

    default void m_6253_(long time) { setGameTime(time); }
    default void m_6247_(long time) { setDayTime(time); }
    default void m_5557_(boolean thundering) { setThundering(thundering); }
    default int m_6531_() { return getRainTime(); }
    default void m_6399_(int time) { setRainTime(time); }
    default int m_6558_() { return getThunderTime(); }
    default void m_6398_(int time) { setThunderTime(time); }
    default int m_6537_() { return getClearWeatherTime(); }
    default void m_6393_(int time) { setClearWeatherTime(time); }
    default void m_7250_(BlockPos pos, float angle) { setSpawn(pos, angle); }
    default GameType m_5464_() { return getGameType(); }
    default String m_5462_() { return getLevelName(); }
}
