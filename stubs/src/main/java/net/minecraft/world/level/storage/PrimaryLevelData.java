// Stand-in for the host's PrimaryLevelData: the one world data object every level of the server shares.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;

public class PrimaryLevelData implements ServerLevelData {
    private int xSpawn, ySpawn = 64, zSpawn;
    private float spawnAngle;
    private long gameTime, dayTime;
    /**
     * Nothing sets hardcore, so isHardcore always returns false here.
     */
    private boolean raining, thundering, hardcore;
    private int rainTime, thunderTime, clearWeatherTime;
    private GameType gameType = GameType.SURVIVAL;
    private final String levelName;

    public PrimaryLevelData(String levelName) { this.levelName = levelName; }

    @Override public int getXSpawn() { return xSpawn; }
    @Override public int getYSpawn() { return ySpawn; }
    @Override public int getZSpawn() { return zSpawn; }
    @Override public float getSpawnAngle() { return spawnAngle; }
    @Override public void setSpawn(BlockPos pos, float angle) { xSpawn = pos.getX(); ySpawn = pos.getY(); zSpawn = pos.getZ(); spawnAngle = angle; }
    @Override public long getGameTime() { return gameTime; }
    @Override public void setGameTime(long t) { gameTime = t; }
    @Override public long getDayTime() { return dayTime; }
    @Override public void setDayTime(long t) { dayTime = t; }
    @Override public boolean isRaining() { return raining; }
    @Override public void setRaining(boolean r) { raining = r; }
    @Override public boolean isThundering() { return thundering; }
    @Override public void setThundering(boolean t) { thundering = t; }
    @Override public int getRainTime() { return rainTime; }
    @Override public void setRainTime(int t) { rainTime = t; }
    @Override public int getThunderTime() { return thunderTime; }
    @Override public void setThunderTime(int t) { thunderTime = t; }
    @Override public int getClearWeatherTime() { return clearWeatherTime; }
    @Override public void setClearWeatherTime(int t) { clearWeatherTime = t; }
    @Override public boolean isHardcore() { return hardcore; }
    @Override public GameType getGameType() { return gameType; }
    public void setGameType(GameType t) { gameType = t; }
    @Override public String getLevelName() { return levelName; }

    /** One tick of the weather timers: a storm ends when its time runs out. */
    public void tickWeather() {
        // Timers only count down here, so a zero timer never starts rain or thunder. In Minecraft,
        // ServerLevel toggles the weather and picks a new random time when a timer runs out.
        if (clearWeatherTime > 0) { clearWeatherTime--; return; }
        if (thunderTime > 0 && --thunderTime == 0) thundering = false;
        if (rainTime > 0 && --rainTime == 0) raining = false;
    }
}
