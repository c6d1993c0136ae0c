// Stand-in for the host's RenderTarget: a frame buffer's size only; nothing is drawn into it.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    /** width */
    public int f_83915_;
    /** height */
    public int f_83916_;

    public RenderTarget(int width, int height) {
        this.f_83915_ = width;
        this.f_83916_ = height;
    }

    /** resize */
    public void m_83941_(int width, int height, boolean clearError) {
        this.f_83915_ = width;
        this.f_83916_ = height;
    }
}
