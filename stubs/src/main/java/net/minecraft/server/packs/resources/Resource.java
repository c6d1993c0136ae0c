// Stand-in for the host's Resource: one file of a resource pack (here: found on the class path).
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class Resource {
    @FunctionalInterface
    public interface IoSupplier<T> { T get() throws IOException; }

    private final String packId;
    private final IoSupplier<InputStream> streamSupplier;

    /**
     * The source is a plain pack id string here, where the game's Resource holds the PackResources
     * it came from.
     */
    public Resource(String packId, IoSupplier<InputStream> streamSupplier) { this.packId = packId; this.streamSupplier = streamSupplier; }

    public InputStream open() throws IOException { return streamSupplier.get(); }
    public BufferedReader openAsReader() throws IOException { return new BufferedReader(new InputStreamReader(open(), StandardCharsets.UTF_8)); }
    public String sourcePackId() { return packId; }

    public InputStream m_215507_() throws IOException { return open(); }
    public BufferedReader m_215508_() throws IOException { return openAsReader(); }
    public String m_215506_() { return sourcePackId(); }
}
