// Stand-in for the host's RegisterClientReloadListenersEvent: client resource reload listeners, recorded.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;

public class RegisterClientReloadListenersEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public RegisterClientReloadListenersEvent() {}

    public void registerReloadListener(PreparableReloadListener listener) { listeners.add(listener); }

    /** The listeners registered, in order; the start runs them over assets/. */
    public List<PreparableReloadListener> listeners() { return listeners; }
}
