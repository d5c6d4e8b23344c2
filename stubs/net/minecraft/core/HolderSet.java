// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.core;

import java.util.List;
import java.util.stream.Stream;

public record HolderSet<T>(List<Holder<T>> holders) {
    public boolean m_203333_(Holder<T> holder) {
        return holders.contains(holder);
    }

    public Stream<Holder<T>> m_203614_() {
        return holders.stream();
    }
}
