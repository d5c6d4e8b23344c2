// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;

/** Entries by key, in the order they were registered. */
public class Registry<T> implements HolderGetter<T>, HolderLookup<T> {
    public final ResourceKey<Registry<T>> key;
    private final Map<ResourceKey<T>, Holder<T>> entries = new LinkedHashMap<>();

    public Registry(ResourceKey<Registry<T>> key) {
        this.key = key;
    }

    public Holder<T> register(ResourceKey<T> entry, T value) {
        Holder<T> holder = new Holder<>(entry, value);
        entries.put(entry, holder);
        return holder;
    }

    @Override
    public Holder<T> m_255043_(ResourceKey<T> entry) {
        Holder<T> holder = entries.get(entry);
        if (holder == null) {
            throw new IllegalStateException("Missing registry entry " + entry);
        }
        return holder;
    }

    @Override
    public Stream<Holder<T>> m_214062_() {
        return entries.values().stream();
    }
}
