// Stand-in for the host's LevelResource: a named place inside the world folder.
package net.minecraft.world.level.storage;

/**
 * Only three of Minecraft's world-folder constants are defined here.
 */
public class LevelResource {
    public static final LevelResource ROOT = new LevelResource(".");
    public static final LevelResource DATA = new LevelResource("data");
    public static final LevelResource PLAYER_DATA_DIR = new LevelResource("playerdata");
    public static final LevelResource f_78182_ = ROOT;
    private final String id;

    public LevelResource(String id) { this.id = id; }
    public String getId() { return id; }
    public String m_78187_() { return getId(); }
    @Override public String toString() { return "/" + id; }
}
