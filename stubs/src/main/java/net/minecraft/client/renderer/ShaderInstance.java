// Stand-in for the host's ShaderInstance: a named shader with no program behind it.
package net.minecraft.client.renderer;

public class ShaderInstance implements AutoCloseable {
    private final String name;

    public ShaderInstance(String name) {
        this.name = name;
    }

    /** getName */
    public String m_173365_() { return name; }

    public String getName() { return name; }

    @Override
    public void close() {}

    @Override
    public String toString() { return "ShaderInstance[" + name + "]"; }
}
