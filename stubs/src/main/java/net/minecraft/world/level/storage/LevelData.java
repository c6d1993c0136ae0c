// Stand-in for the host's LevelData: spawn point, times and weather of a world.
package net.minecraft.world.level.storage;

/**
 * Declares fewer members than Minecraft's LevelData; for example, it has no game rules or
 * difficulty.
 */
public interface LevelData {
    int getXSpawn();
    int getYSpawn();
    int getZSpawn();
    float getSpawnAngle();
    long getGameTime();
    long getDayTime();
    boolean isRaining();
    boolean isThundering();
    void setRaining(boolean raining);
    boolean isHardcore();

    default int m_6789_() { return getXSpawn(); }
    default int m_6527_() { return getYSpawn(); }
    default int m_6526_() { return getZSpawn(); }
    default float m_6790_() { return getSpawnAngle(); }
    default long m_6793_() { return getGameTime(); }
    default long m_6792_() { return getDayTime(); }
    default boolean m_6533_() { return isRaining(); }
    default boolean m_6534_() { return isThundering(); }
    default void m_5565_(boolean raining) { setRaining(raining); }
    default boolean m_5466_() { return isHardcore(); }
}
