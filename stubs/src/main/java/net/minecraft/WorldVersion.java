// Stand-in for the host's WorldVersion: the game version's name and numbers.
package net.minecraft;

public interface WorldVersion {
    String getId();
    String getName();
    int getProtocolVersion();
    boolean isStable();
    default String m_132493_() { return getName(); }
}
