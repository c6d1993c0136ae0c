// Stand-in for the host's OptionInstance: one named option value.
package net.minecraft.client;

/**
 * Holds any value set, without Minecraft's range check.
 */
public class OptionInstance<T> {
    private final String key;
    private T value;

    public OptionInstance(String key, T initial) {
        this.key = key;
        this.value = initial;
    }

    /** get */
    public T m_231551_() { return value; }
    public T get() { return value; }

    /** set */
    public void m_231514_(T value) { this.value = value; }
    public void set(T value) { this.value = value; }

    public String key() { return key; }

    @Override public String toString() { return key + "=" + value; }
}
