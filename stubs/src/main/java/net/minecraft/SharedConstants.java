// Stand-in for the host's SharedConstants: the game version and a few fixed numbers.
package net.minecraft;

public class SharedConstants {
    public static final String VERSION_STRING = "1.20.1";
    public static final int WORLD_VERSION = 3465;
    public static final int RELEASE_NETWORK_PROTOCOL_VERSION = 763;
    public static final int TICKS_PER_SECOND = 20;
    public static final int TICKS_PER_MINUTE = 1200;
    public static final int TICKS_PER_GAME_DAY = 24000;
    public static boolean IS_RUNNING_IN_IDE = false;
    /**
     * The version is fixed here, while the game detects its current version from its bundled
     * version data.
     */
    private static final WorldVersion CURRENT = new WorldVersion() {
        @Override public String getId() { return VERSION_STRING; }
        @Override public String getName() { return VERSION_STRING; }
        @Override public int getProtocolVersion() { return RELEASE_NETWORK_PROTOCOL_VERSION; }
        @Override public boolean isStable() { return true; }
    };

    public static WorldVersion getCurrentVersion() { return CURRENT; }
    public static int getProtocolVersion() { return RELEASE_NETWORK_PROTOCOL_VERSION; }
    public static WorldVersion m_183709_() { return getCurrentVersion(); }
}
