// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.List;
import net.minecraft.world.level.levelgen.DensityFunction;

/** Climate values are kept as longs, 10000 to the unit. */
public class Climate {
    public static float m_186796_(long value) {
        return value / 10000.0F;
    }

    static long quantize(double value) {
        return (long) (value * 10000.0);
    }

    public record TargetPoint(long f_187003_, long f_187004_, long f_187005_, long f_187006_, long f_187008_) {
    }

    /** The biomes of a preset, each with the climate point it stands for. */
    public record ParameterList<T>(List<Pair<TargetPoint, T>> m_186850_) {
        public static <T> Codec<ParameterList<T>> m_274436_(MapCodec<T> entry) {
            return new Codec<>(entry);
        }
    }

    /** Temperature f_207845_, weirdness f_207846_ and humidity f_207848_, beside continents and erosion. */
    public record Sampler(DensityFunction f_207845_, DensityFunction f_207846_, DensityFunction f_207848_, DensityFunction continents, DensityFunction erosion) {
        public TargetPoint m_183445_(int qx, int qy, int qz) {
            DensityFunction.SinglePointContext at = new DensityFunction.SinglePointContext(qx << 2, qy << 2, qz << 2);
            // Minecraft's target point also holds depth, between erosion and weirdness; this stub
            // samples no depth.
            return new TargetPoint(quantize(f_207845_.m_207386_(at)), quantize(f_207848_.m_207386_(at)),
                    quantize(continents.m_207386_(at)), quantize(erosion.m_207386_(at)), quantize(f_207846_.m_207386_(at)));
        }
    }
}
