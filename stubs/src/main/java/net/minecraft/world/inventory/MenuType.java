// Stand-in for the host's MenuType: the kind of a container menu (chest rows and the like).
package net.minecraft.world.inventory;

/**
 * Only a name here; the game's type also keeps its menu factory.
 */
public final class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> GENERIC_9x1 = new MenuType<>("generic_9x1");
    public static final MenuType<ChestMenu> GENERIC_9x2 = new MenuType<>("generic_9x2");
    public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>("generic_9x3");
    public static final MenuType<ChestMenu> GENERIC_9x4 = new MenuType<>("generic_9x4");
    public static final MenuType<ChestMenu> GENERIC_9x5 = new MenuType<>("generic_9x5");
    public static final MenuType<ChestMenu> GENERIC_9x6 = new MenuType<>("generic_9x6");

    private final String id;

    private MenuType(String id) { this.id = id; }

    public String id() { return id; }
    @Override public String toString() { return "minecraft:" + id; }
}
