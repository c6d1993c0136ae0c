// Stand-in for the host's Position: something with double x/y/z.
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
    default double m_7096_() { return x(); }
    default double m_7098_() { return y(); }
    default double m_7094_() { return z(); }
}
