// Stand-in for the host's AddReloadListenerEvent: collects the server data reload listeners.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;

public class AddReloadListenerEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();
    private final RegistryAccess registryAccess;

    public AddReloadListenerEvent() { this(null); }
    public AddReloadListenerEvent(RegistryAccess registryAccess) { this.registryAccess = registryAccess; }

    public void addListener(PreparableReloadListener listener) { listeners.add(listener); }
    /** Everything added, in order; the host runs them over data/. */
    public List<PreparableReloadListener> getListeners() { return Collections.unmodifiableList(listeners); }
    public RegistryAccess getRegistryAccess() { return registryAccess; }
}
