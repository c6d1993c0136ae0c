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

    /** Reading: the player opens the book (the server player has its client show it). */
    @Override
    public net.minecraft.world.InteractionResultHolder<ItemStack> use(net.minecraft.world.level.Level level,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        player.openItemGui(stack, hand);
        return net.minecraft.world.InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
