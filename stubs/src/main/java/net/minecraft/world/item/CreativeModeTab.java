// Stand-in for the host's CreativeModeTab: a creative inventory tab and the items put into it.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

/**
 * No builder, icon or display-item generator here; the game's tab fills its own items from its
 * generator when its contents are built.
 */
public class CreativeModeTab {
    private final Component displayName;
    private final List<ItemStack> displayItems = new ArrayList<>();

    public CreativeModeTab(Component displayName) { this.displayName = displayName; }

    public Component getDisplayName() { return displayName; }
    public Component m_40786_() { return getDisplayName(); }
    /** What the contents event put in this tab. */
    public Collection<ItemStack> getDisplayItems() { return Collections.unmodifiableList(displayItems); }
    public Collection<ItemStack> m_260957_() { return getDisplayItems(); }
    /** The host fills the tab from the contents event. */
    public void setDisplayItems(Collection<ItemStack> items) {
        displayItems.clear();
        displayItems.addAll(items);
    }

    public enum TabVisibility { PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY }

    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);
        default void accept(ItemStack stack) { accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS); }
        default void accept(ItemLike item, TabVisibility visibility) { accept(new ItemStack(item), visibility); }
        default void accept(ItemLike item) { accept(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS); }
        default void acceptAll(Collection<ItemStack> stacks, TabVisibility visibility) { stacks.forEach(s -> accept(s, visibility)); }
        default void acceptAll(Collection<ItemStack> stacks) { acceptAll(stacks, TabVisibility.PARENT_AND_SEARCH_TABS); }

        default void m_246267_(ItemStack stack, TabVisibility visibility) { accept(stack, visibility); }
        default void m_246342_(ItemStack stack) { accept(stack); }
        default void m_245282_(ItemLike item, TabVisibility visibility) { accept(item, visibility); }
        default void m_246326_(ItemLike item) { accept(item); }
        default void m_246233_(Collection<ItemStack> stacks, TabVisibility visibility) { acceptAll(stacks, visibility); }
        default void m_246601_(Collection<ItemStack> stacks) { acceptAll(stacks); }
    }
}
