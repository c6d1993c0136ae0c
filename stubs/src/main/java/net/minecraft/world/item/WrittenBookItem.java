// Stand-in for the host's WrittenBookItem: a signed book, named by its "title" tag.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

public class WrittenBookItem extends Item {
    public static final String TAG_TITLE = "title";
    public static final String TAG_AUTHOR = "author";
    public static final String TAG_PAGES = "pages";

    public WrittenBookItem(Properties p) { super(p); }

    @Override public Component getName(ItemStack stack) {
        CompoundTag tag = stack.getTag();
        if (tag != null && !tag.getString(TAG_TITLE).isEmpty()) return Component.literal(tag.getString(TAG_TITLE));
        return super.getName(stack);
    }
    @Override public boolean isFoil(ItemStack stack) { return true; }
}
