// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.core;

import java.util.stream.Stream;

public interface HolderLookup<T> {
    Stream<Holder<T>> m_214062_();
}
