// Stand-in for the host's SignBlockEntity: the front and back text of a sign.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText(), backText = new SignText();
    private boolean waxed;

    public SignBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.SIGN, pos, state); }

    public SignText getFrontText() { return frontText; }
    public SignText getBackText() { return backText; }
    public SignText getText(boolean front) { return front ? frontText : backText; }
    /**
     * Always returns true and only marks the entity changed; the game returns false when the same
     * text object is set again, and it also sends a block update.
     */
    public boolean setText(SignText text, boolean front) {
        if (front) frontText = text; else backText = text;
        setChanged();
        return true;
    }
    public boolean isWaxed() { return waxed; }
    public boolean setWaxed(boolean w) { if (waxed == w) return false; waxed = w; setChanged(); return true; }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.contains("front_text")) frontText = SignText.load(tag.getCompound("front_text"));
        if (tag.contains("back_text")) backText = SignText.load(tag.getCompound("back_text"));
        waxed = tag.getBoolean("is_waxed");
    }
    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.put("front_text", frontText.save());
        tag.put("back_text", backText.save());
        tag.putBoolean("is_waxed", waxed);
    }
    @Override public CompoundTag m_5995_() { return saveWithoutMetadata(); }

    public SignText m_277142_() { return getFrontText(); }
    public SignText m_277159_() { return getBackText(); }
    public SignText m_277157_(boolean front) { return getText(front); }
    public boolean m_276956_(SignText text, boolean front) { return setText(text, front); }
    public boolean m_277118_() { return isWaxed(); }
}
