// Stand-in for the host's ToastComponent: keeps the toasts shown and logs each one.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class ToastComponent {
    /** Where a shown toast is reported; the start may replace it. */
    public static Consumer<String> LOG = line -> System.out.println(line);

    private final List<Toast> toasts = new ArrayList<>();

    /** addToast */
    public void m_94922_(Toast toast) {
        toasts.add(toast);
        LOG.accept("[toast] " + toast.describe());
    }
    public void addToast(Toast toast) { m_94922_(toast); }

    /** clear */
    public void m_94919_() { toasts.clear(); }
    public void clear() { m_94919_(); }

    public List<Toast> toasts() { return toasts; }
}
