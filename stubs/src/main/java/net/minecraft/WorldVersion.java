// Stand-in for the host's WorldVersion: the game version's name and numbers.
package net.minecraft;

public interface WorldVersion {
    String getId();
    String getName();
    int getProtocolVersion();
    boolean isStable();
    default String m_183791_() { return getId(); }
    default String m_132493_() { return getName(); }
    default int m_132495_() { return getProtocolVersion(); }
    default boolean m_132498_() { return isStable(); }
}
