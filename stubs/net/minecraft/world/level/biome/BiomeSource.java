// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

public abstract class BiomeSource implements BiomeResolver {
    public static final Codec<BiomeSource> f_47888_ = new Codec<>("biome_source");

    protected abstract Stream<Holder<Biome>> m_274359_();

    protected abstract Codec<? extends BiomeSource> m_5820_();

    /** Debug-screen lines; a source without any adds none. */
    public void m_207301_(List<String> lines, BlockPos pos, Climate.Sampler sampler) {
    }
}
