// Stand-in for the host's HolderLookup: a HolderGetter that can also list its elements.
package net.minecraft.core;

import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> extends HolderGetter<T> {
    Stream<Holder.Reference<T>> listElements();
    default Stream<ResourceKey<T>> listElementIds() { return listElements().map(Holder.Reference::key); }
    default Stream<Holder.Reference<T>> m_214062_() { return listElements(); }
    default Stream<ResourceKey<T>> m_214063_() { return listElementIds(); }

    interface RegistryLookup<T> extends HolderLookup<T> {
        ResourceKey<? extends Registry<? extends T>> key();
        default ResourceKey<? extends Registry<? extends T>> m_254879_() { return key(); }
    }
}
