// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import org.apache.commons.lang3.mutable.MutableObject;

/** The host's noise generator, down to the column that it reads from the noise. */
public abstract class NoiseBasedChunkGenerator extends ChunkGenerator {
    private final Holder<NoiseGeneratorSettings> settings;

    public NoiseBasedChunkGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
        super(biomeSource, biome -> biome.m_203334_().generationSettings());
        this.settings = settings;
    }

    /** The column at x, z: stone where the N field is positive, else the default fluid below sea level and air above. */
    protected void m_224239_(LevelHeightAccessor level, RandomState random, int x, int z, MutableObject<NoiseColumn> column, Predicate<BlockState> stop) {
        NoiseGeneratorSettings s = settings.m_203334_();
        BlockState[] states = new BlockState[level.m_141928_()];
        // The stop test is ignored here; Minecraft's scan stops at the first state that passes it
        // and gives that height.
        for (int i = 0; i < states.length; i++) {
            int y = level.m_141937_() + i;
            double density = random.m_224578_().f_209391_().m_207386_(new DensityFunction.SinglePointContext(x, y, z));
            states[i] = density > 0 ? Blocks.f_50069_.m_49966_() : y < s.f_64444_() ? s.f_64441_() : Blocks.f_50016_.m_49966_();
        }
        column.setValue(new NoiseColumn(level.m_141937_(), states));
    }
}
