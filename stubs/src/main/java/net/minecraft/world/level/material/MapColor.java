// Stand-in for the host's MapColor: a colour id and RGB value for a block on maps.
package net.minecraft.world.level.material;

/**
 * Only a handful of Minecraft's map colours exist here, and there is no lookup by id such as
 * Minecraft's byId.
 */
public class MapColor {
    public final int id, col;

    /**
     * Nothing is recorded in a table by id. Minecraft's constructor fills an array that byId reads
     * from.
     */
    private MapColor(int id, int col) { this.id = id; this.col = col; }

    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor GRASS = new MapColor(1, 0x7FB238);
    public static final MapColor SAND = new MapColor(2, 0xF7E9A3);
    public static final MapColor WOOL = new MapColor(3, 0xC7C7C7);
    public static final MapColor FIRE = new MapColor(4, 0xFF0000);
    public static final MapColor WATER = new MapColor(12, 0x4040FF);
    public static final MapColor WOOD = new MapColor(13, 0x8F7748);
    public static final MapColor STONE = new MapColor(11, 0x707070);
    public static final MapColor METAL = new MapColor(6, 0xA7A7A7);
    public static final MapColor PLANT = new MapColor(7, 0x007C00);
    public static final MapColor DIRT = new MapColor(10, 0x976D4D);
    public static final MapColor COLOR_BLACK = new MapColor(29, 0x191919);
    public static final MapColor COLOR_RED = new MapColor(28, 0x993333);
    public static final MapColor COLOR_PURPLE = new MapColor(24, 0x7F3FB2);
    public static final MapColor CRIMSON_NYLIUM = new MapColor(53, 0xBD3031);

    public static final MapColor f_283808_ = NONE;
    public static final MapColor f_283824_ = GRASS;
    public static final MapColor f_283947_ = STONE;
    public static final MapColor f_283825_ = WOOD;
    public static final MapColor f_283927_ = COLOR_BLACK;
    public static final MapColor f_283784_ = COLOR_RED;
    public static final MapColor f_283772_ = COLOR_PURPLE;
    public static final MapColor f_283913_ = CRIMSON_NYLIUM;
}
