// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.resources;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;

public class RegistryOps {
    /** A record part that is not read from the data but taken from the named registry; it is never written. */
    public static <E, O> RecordCodecBuilder<O, HolderGetter<E>> m_255175_(ResourceKey<? extends Registry<? extends E>> registry) {
        return new RecordCodecBuilder<>(new MapCodec<>(registry), o -> null);
    }
}
