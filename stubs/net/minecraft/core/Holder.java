// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/** A registry entry: its key and its value. */
public record Holder<T>(ResourceKey<T> key, T m_203334_) {
    public boolean m_203565_(ResourceKey<T> other) {
        return key.equals(other);
    }

    @Override
    public String toString() {
        return key.toString();
    }
}
