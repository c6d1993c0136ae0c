// Stand-in for the host's MusicManager: background music, which the stand-in never starts.
package net.minecraft.client.sounds;

public class MusicManager {
    private int stops;

    /** stopPlaying */
    public void m_120186_() { stops++; }
    public void stopPlaying() { m_120186_(); }

    /** tick */
    public void m_120183_() {}

    public int stops() { return stops; }
}
