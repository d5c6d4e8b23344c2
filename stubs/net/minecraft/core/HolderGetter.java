// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface HolderGetter<T> {
    Holder<T> m_255043_(ResourceKey<T> key);
}
