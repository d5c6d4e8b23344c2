// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.resources;

import net.minecraft.core.Registry;

/** The name of an entry (location) in the registry named registry. */
public record ResourceKey<T>(ResourceLocation registry, ResourceLocation location) {
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, String location) {
        return new ResourceKey<>(registry.location(), new ResourceLocation(location));
    }

    public static <T> ResourceKey<Registry<T>> createRegistry(String location) {
        return new ResourceKey<>(new ResourceLocation("root"), new ResourceLocation(location));
    }

    /**
     * Only the location; Minecraft's also shows the registry.
     */
    @Override
    public String toString() {
        return location.toString();
    }
}
