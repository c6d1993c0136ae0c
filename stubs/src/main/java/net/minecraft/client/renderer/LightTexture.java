// Stand-in for the host's LightTexture: packing of block and sky light into one int.
package net.minecraft.client.renderer;

public class LightTexture {
    public static final int f_173040_ = 15728880;
    public static final int f_173041_ = 15728640;
    public static final int f_173042_ = 240;
    public static final int FULL_BRIGHT = f_173040_, FULL_SKY = f_173041_, FULL_BLOCK = f_173042_;

    /** pack(block, sky) */
    public static int m_109885_(int block, int sky) { return block << 4 | sky << 20; }

    /** block(packed) */
    public static int m_109883_(int packed) { return packed >> 4 & 0xFFFF; }

    /** sky(packed) */
    public static int m_109894_(int packed) { return packed >> 20 & 0xFFFF; }

    public static int pack(int block, int sky) { return m_109885_(block, sky); }
    public static int block(int packed) { return m_109883_(packed); }
    public static int sky(int packed) { return m_109894_(packed); }
}
