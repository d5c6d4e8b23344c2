// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

/** The biome keys this mod picks from, each named by its field. */
public class Biomes {
    /**
     * Only this stub keeps a list of every key, filled by key() as each field below is set, since
     * Minecraft's Biomes has no such list. The list must be declared above those fields, because
     * static initialisers run in textual order and key() would otherwise add to a null list.
     */
    public static final List<ResourceKey<Biome>> KEYS = new ArrayList<>();

    private static ResourceKey<Biome> key(String name) {
        // Each key's location is its own field name in the minecraft namespace, unlike Minecraft,
        // where each key carries its biome's name.
        ResourceKey<Biome> key = ResourceKey.create(Registries.f_256952_, name);
        KEYS.add(key);
        return key;
    }

    public static final ResourceKey<Biome> f_151784_ = key("f_151784_");
    public static final ResourceKey<Biome> f_186753_ = key("f_186753_");
    public static final ResourceKey<Biome> f_186754_ = key("f_186754_");
    public static final ResourceKey<Biome> f_186755_ = key("f_186755_");
    public static final ResourceKey<Biome> f_186756_ = key("f_186756_");
    public static final ResourceKey<Biome> f_186757_ = key("f_186757_");
    public static final ResourceKey<Biome> f_186758_ = key("f_186758_");
    public static final ResourceKey<Biome> f_186759_ = key("f_186759_");
    public static final ResourceKey<Biome> f_186761_ = key("f_186761_");
    public static final ResourceKey<Biome> f_186762_ = key("f_186762_");
    public static final ResourceKey<Biome> f_186763_ = key("f_186763_");
    public static final ResourceKey<Biome> f_186764_ = key("f_186764_");
    public static final ResourceKey<Biome> f_186765_ = key("f_186765_");
    public static final ResourceKey<Biome> f_186766_ = key("f_186766_");
    public static final ResourceKey<Biome> f_186767_ = key("f_186767_");
    public static final ResourceKey<Biome> f_186768_ = key("f_186768_");
    public static final ResourceKey<Biome> f_186769_ = key("f_186769_");
    public static final ResourceKey<Biome> f_220594_ = key("f_220594_");
    public static final ResourceKey<Biome> f_220595_ = key("f_220595_");
    public static final ResourceKey<Biome> f_271432_ = key("f_271432_");
    public static final ResourceKey<Biome> f_48148_ = key("f_48148_");
    public static final ResourceKey<Biome> f_48149_ = key("f_48149_");
    public static final ResourceKey<Biome> f_48151_ = key("f_48151_");
    public static final ResourceKey<Biome> f_48152_ = key("f_48152_");
    public static final ResourceKey<Biome> f_48157_ = key("f_48157_");
    public static final ResourceKey<Biome> f_48158_ = key("f_48158_");
    public static final ResourceKey<Biome> f_48159_ = key("f_48159_");
    public static final ResourceKey<Biome> f_48166_ = key("f_48166_");
    public static final ResourceKey<Biome> f_48167_ = key("f_48167_");
    public static final ResourceKey<Biome> f_48168_ = key("f_48168_");
    public static final ResourceKey<Biome> f_48170_ = key("f_48170_");
    public static final ResourceKey<Biome> f_48171_ = key("f_48171_");
    public static final ResourceKey<Biome> f_48172_ = key("f_48172_");
    public static final ResourceKey<Biome> f_48173_ = key("f_48173_");
    public static final ResourceKey<Biome> f_48174_ = key("f_48174_");
    public static final ResourceKey<Biome> f_48175_ = key("f_48175_");
    public static final ResourceKey<Biome> f_48176_ = key("f_48176_");
    public static final ResourceKey<Biome> f_48179_ = key("f_48179_");
    public static final ResourceKey<Biome> f_48182_ = key("f_48182_");
    public static final ResourceKey<Biome> f_48194_ = key("f_48194_");
    public static final ResourceKey<Biome> f_48197_ = key("f_48197_");
    public static final ResourceKey<Biome> f_48201_ = key("f_48201_");
    public static final ResourceKey<Biome> f_48202_ = key("f_48202_");
    public static final ResourceKey<Biome> f_48203_ = key("f_48203_");
    public static final ResourceKey<Biome> f_48205_ = key("f_48205_");
    public static final ResourceKey<Biome> f_48206_ = key("f_48206_");
    public static final ResourceKey<Biome> f_48207_ = key("f_48207_");
    public static final ResourceKey<Biome> f_48208_ = key("f_48208_");
    public static final ResourceKey<Biome> f_48211_ = key("f_48211_");
    public static final ResourceKey<Biome> f_48212_ = key("f_48212_");
    public static final ResourceKey<Biome> f_48217_ = key("f_48217_");
    public static final ResourceKey<Biome> f_48222_ = key("f_48222_");
    public static final ResourceKey<Biome> f_48225_ = key("f_48225_");
}
