/*
 * Builds terrain from per-area height and river maps keyed by the world seed, places structures,
 * and leaves most other generation steps empty. Chunks are grouped into 256×256-chunk areas. The
 * fill looks up each column's height and river value in its area's maps, then stacks deepslate,
 * stone and water. Height queries and noise columns go through SHTerrainGenerator.getBaseHeight
 * with the same seed. The seed is shared state, learned by whichever of the structure step, the
 * fill or a height query runs first; only the structure step also passes it to the biome source.
 */
package com.example.examplemod;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.slf4j.Logger;

public class SHChunkGenerator extends ChunkGenerator{
    /**
     * Serializes the generator as a single "settings" field through the flat settings codec.
     * Decoding rebuilds it through the constructor, so the seed is not stored and starts unknown
     * again.
     */
    public static final Codec<SHChunkGenerator> CODEC = RecordCodecBuilder.create(
            p_256901_ -> p_256901_.group(
                            FlatLevelGeneratorSettings.f_70347_.fieldOf("settings").forGetter(SHChunkGenerator::settings)
                    )
                    .apply(p_256901_, p_256901_.stable((Function<FlatLevelGeneratorSettings, SHChunkGenerator>) SHChunkGenerator::new))
    );
    private final FlatLevelGeneratorSettings settings;
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Zero until knowseed is set; it is passed to every area map lookup.
     */
    private long seed;
    /**
     * volatile so that a seed set on one worldgen thread is visible to the others.
     */
    private volatile boolean knowseed;
    private SHBiomeSource shbiomesource;
    public SHChunkGenerator(FlatLevelGeneratorSettings p_255845_){
        super(new SHBiomeSource(p_255845_.m_204921_()),Util.m_143827_(p_255845_::m_226294_));
        this.settings=p_255845_;
        this.seed=0;
        knowseed=false;
        // The cast relies on f_62137_ holding the SHBiomeSource handed to super above; it is kept
        // so setseed can be called on it later.
        this.shbiomesource = (SHBiomeSource) this.f_62137_;
    }



    @Override
    public ChunkGeneratorStructureState m_255169_(HolderLookup<StructureSet> p_256687_, RandomState p_255889_, long p_255645_) {
        // Uses the settings' own structure sets when present, otherwise every set in the lookup;
        // the inner map passes the holders through unchanged.
        Stream<Holder<StructureSet>> stream = this.settings.m_209810_().map(HolderSet::m_203614_).orElseGet(() -> {
            return p_256687_.m_214062_().map((p_256330_) -> {
                return p_256330_;
            });
        });
        return ChunkGeneratorStructureState.m_255343_(p_255889_, p_255645_, this.f_62137_, stream);
    }

    @Override
    protected Codec<? extends ChunkGenerator> m_6909_() {
        return CODEC;
    }

    public FlatLevelGeneratorSettings settings() {
        return this.settings;
    }

    /**
     * Left empty, so no surface layer is added over the stone.
     */
    @Override
    public void m_214194_(WorldGenRegion p_224268_, StructureManager p_224269_, RandomState p_224270_, ChunkAccess p_224271_) {
    }

    @Override
    public int m_142051_(LevelHeightAccessor p_156155_) {

        // Fixed at 200, whatever accessor is given.
        return 200;
    }

    @Override
    public CompletableFuture<ChunkAccess> m_213974_(Executor p_236195_, Blender p_236196_, RandomState p_236197_, StructureManager p_236198_, ChunkAccess p_63430_) {
        // When the structure step has not read the seed (structures may be turned off), the
        // server's seed is read here.
        if (!this.knowseed){
            LOGGER.info("I do not know seed!!!!!!!!!!!!");
            // Needs a server already stored in SHCurrentServer; the biome source is not given this
            // seed.
            this.seed = SHCurrentServer.getserverseed();
            this.knowseed = true;
        }

        int chunkx = p_63430_.m_7697_().f_45578_;//x in chunk coordinate
        int chunkz = p_63430_.m_7697_().f_45579_;
        // For chunk x 300 this gives area 1 and local chunk 44. Java's / and % truncate toward
        // zero, so negative coordinates are redone below.
        int areax = chunkx / 256;
        int areaz = chunkz / 256;
        int localchunkx = chunkx % 256;
        int localchunkz = chunkz % 256;
        // floor division and non-negative remainder for negative chunk coordinates
        if (chunkx<0){
            // Adding one before dividing gives floor division. Chunk -1 gives area -1, local 255;
            // chunk -256 gives (-255)/256 - 1 = -1, local -255 + 255 = 0; chunk -257 gives area
            // -2, local 255.
            areax = (chunkx+1)/256 - 1;
            localchunkx = (chunkx+1)%256 + 255;
        }
        if (chunkz<0){
            areaz = (chunkz+1)/256 - 1;
            localchunkz = (chunkz+1)%256 + 255;
        }
        BlockState bsstone = Blocks.f_50069_.m_49966_();
        BlockState bsdeepslate = Blocks.f_152550_.m_49966_();
        BlockState waterstate = Blocks.f_49990_.m_49966_();


        // Both maps cover a whole area and are fetched once per chunk, with the same seed and area
        // indices the height queries use.
        int[] map = SHTerrainGenerator.getAreaheightmap(this.seed, areax,areaz);
        byte[] river = SHTerrainGenerator.getAreaRivermap(this.seed, areax,areaz);





        List<BlockState> list =this.settings.m_161917_();
        BlockPos.MutableBlockPos blockpos$mutableblockpos = new BlockPos.MutableBlockPos();
        // Each placed block is fed to these heightmaps below, so they match the blocks written
        // into the chunk.
        Heightmap heightmap = p_63430_.m_6005_(Heightmap.Types.OCEAN_FLOOR_WG);
        Heightmap heightmap1 = p_63430_.m_6005_(Heightmap.Types.WORLD_SURFACE_WG);

        for(int i = 0; i < 16; ++i) {
            for(int j = 0; j < 16; ++j) {
                // The maps are row-major over the 4096-block-wide area: row = localchunkz*16 + j,
                // column = localchunkx*16 + i. Local chunk (44, 2), column (3, 5) reads index
                // 37*4096 + 707 = 152259.
                int k = map[(localchunkz*16+j)*256*16+localchunkx*16 + i];
                int riverdeepth = river[(localchunkz*16+j)*256*16+localchunkx*16+i];
                // A negative map value is shifted up by 256, so -56 becomes a ground height of
                // 200.
                if (k<0){
                    k+=256;
                }
                // below sea level: fill up to 63 with water; river values above 90 carve the terrain by (value - 100)
                if (k < 63) {
                    // For example, ground 50 gives 13 water blocks at y 50..62, which leaves the
                    // surface at 63.
                    riverdeepth = 63-k;
                }
                else if (riverdeepth > 90) {
                    // For example, ground 70 with river 105 drops to 65, with 5 water blocks at y
                    // 65..69. Ground 64 with river 110 drops to 54 and is raised to 62, while the
                    // depth of 10 loses 8, leaving water at y 62..63.
                    k -= (riverdeepth - 100);
                    riverdeepth -= 100;
                    if (k < 62) {
                        riverdeepth -= (62 - k);
                        k = 62;
                    }
                }
                else{
                    // On land, river values of 90 or less place no water.
                    riverdeepth=0;
                }

                // Deepslate fills y -64 to -1 in every column, whatever the maps hold.
                for(int l = -64; l < 0; ++l) {
                    blockpos$mutableblockpos.m_122178_(i, l, j);
                    p_63430_.m_6978_(blockpos$mutableblockpos, bsdeepslate, false);
                    heightmap.m_64249_(i, l, j, bsdeepslate);
                    heightmap1.m_64249_(i, l, j, bsdeepslate);
                }

                for(int l = 0; l < k; ++l) {
                    blockpos$mutableblockpos.m_122178_(i, l, j);
                    p_63430_.m_6978_(blockpos$mutableblockpos, bsstone, false);
                    heightmap.m_64249_(i, l, j, bsstone);
                    heightmap1.m_64249_(i, l, j, bsstone);
                }
                // Water sits directly on the ground top, from k to k + riverdeepth - 1; only the
                // surface heightmap is updated here, and it is given the stone state.
                for (int l=0;l<riverdeepth;l++){
                    blockpos$mutableblockpos.m_122178_(i, k+l, j);
                    p_63430_.m_6978_(blockpos$mutableblockpos, waterstate, false);
                    heightmap1.m_64249_(i, k+l, j, bsstone);
                }
            }
        }
        // All work runs on the calling thread, so the future is returned already complete.
        return CompletableFuture.completedFuture(p_63430_);
    }

    @Override
    public int m_214096_(int p_224162_, int p_224163_, Heightmap.Types p_224164_, LevelHeightAccessor p_224165_, RandomState p_224166_) {
        // The height comes from the area maps by the fill's column rules, so it is the first
        // free y above the terrain that m_213974_ builds; water counts where the type counts it.
        if (!this.knowseed){
            this.seed = SHCurrentServer.getserverseed();
            this.knowseed = true;
        }
        // getBaseHeight receives true when this heightmap type's predicate accepts water, so one
        // column can yield two heights.
        return SHTerrainGenerator.getBaseHeight(this.seed, p_224162_, p_224163_, p_224164_.m_64299_().test(Blocks.f_49990_.m_49966_()));
    }

    @Override
    public NoiseColumn m_214184_(int p_224174_, int p_224175_, LevelHeightAccessor p_224176_, RandomState p_224177_) {
        // The column is the terrain that the fill builds: deepslate below 0, stone up to the
        // ground, water up to its top and air above, over the level's height.
        int ground = this.m_214096_(p_224174_, p_224175_, Heightmap.Types.OCEAN_FLOOR_WG, p_224176_, p_224177_);
        // With ground 60 and top 63, the column holds stone at y 0..59, water at y 60..62 and air
        // from 63 up; it starts at the accessor's minimum y and spans its full height.
        int top = this.m_214096_(p_224174_, p_224175_, Heightmap.Types.WORLD_SURFACE_WG, p_224176_, p_224177_);
        return new NoiseColumn(p_224176_.m_141937_(), IntStream.range(p_224176_.m_141937_(), p_224176_.m_141937_() + p_224176_.m_141928_()).mapToObj((y) -> {
            return y < 0 ? Blocks.f_152550_.m_49966_() : y < ground ? Blocks.f_50069_.m_49966_() : y < top ? Blocks.f_49990_.m_49966_() : Blocks.f_50016_.m_49966_();
        }).toArray((p_224183_) -> {
            return new BlockState[p_224183_];
        }));
    }

    @Override
    public void m_213600_(List<String> p_223235_, RandomState p_223236_, BlockPos p_223237_) {
    }

    /**
     * Empty, so no carving runs for any carving step.
     */
    @Override
    public void m_213679_(WorldGenRegion p_223233_, long p_223234_, RandomState p_223235_, BiomeManager p_223236_, StructureManager p_223237_, ChunkAccess p_223238_, GenerationStep.Carving p_223239_) {
    }

    /**
     * Empty, so this step adds nothing to the region.
     */
    @Override
    public void m_6929_(WorldGenRegion p_62167_) {
    }

    @Override
    public int m_142062_() {
        return 0;
    }

    @Override
    public int m_6331_() {
        // 384, written as 3 × 128.
        return 0+128+128+128;
    }

    @Override
    public int m_6337_() {
        return -63;
    }

    /**
     * Places structure starts for this chunk. If the seed is still unknown, it is taken from the
     * structure state and also given to the biome source. Each possible structure set is handled
     * separately: a set is skipped when any of its structures already has a start here passing
     * m_73603_. Otherwise it is tried only if its placement accepts this chunk.
     */
    public void m_255037_(RegistryAccess p_255593_, ChunkGeneratorStructureState p_255415_, StructureManager p_255225_, ChunkAccess p_255665_, StructureTemplateManager p_255705_) {
        if (!this.knowseed){
            this.seed = p_255415_.m_254887_();
            this.knowseed=true;
            this.shbiomesource.setseed(this.seed);
            LOGGER.info("Tried to get seed at createstructure()");
        }
        ChunkPos chunkpos = p_255665_.m_7697_();
        SectionPos sectionpos = SectionPos.m_175562_(p_255665_);
        RandomState randomstate = p_255415_.m_255046_();
        p_255415_.m_255252_().forEach((p_255227_) -> {
            StructurePlacement structureplacement = p_255227_.m_203334_().f_210004_();
            List<StructureSet.StructureSelectionEntry> list = p_255227_.m_203334_().f_210003_();

            for (StructureSet.StructureSelectionEntry structureset$structureselectionentry : list) {
                StructureStart structurestart = p_255225_.m_220512_(sectionpos, structureset$structureselectionentry.f_210026_().m_203334_(), p_255665_);
                if (structurestart != null && structurestart.m_73603_()) {
                    // This return leaves only the current set's lambda; forEach goes on to the
                    // next set.
                    return;
                }
            }

            if (structureplacement.m_255071_(p_255415_, chunkpos.f_45578_, chunkpos.f_45579_)) {
                if (list.size() == 1) {
                    this.m_223104_(list.get(0), p_255225_, p_255593_, randomstate, p_255705_, p_255415_.m_254887_(), p_255665_, chunkpos, sectionpos);
                } else {
                    ArrayList<StructureSet.StructureSelectionEntry> arraylist = new ArrayList<>(list.size());
                    arraylist.addAll(list);
                    // Seeded from the level seed and the chunk coordinates, so the same chunk
                    // repeats the same picks.
                    WorldgenRandom worldgenrandom = new WorldgenRandom(new LegacyRandomSource(0L));
                    worldgenrandom.m_190068_(p_255415_.m_254887_(), chunkpos.f_45578_, chunkpos.f_45579_);
                    // i holds the total weight of the entries still in the list.
                    int i = 0;

                    for (StructureSet.StructureSelectionEntry structureset$structureselectionentry1 : arraylist) {
                        i += structureset$structureselectionentry1.f_210027_();
                    }

                    // weighted random pick until one structure is placed
                    while(!arraylist.isEmpty()) {
                        // Weighted pick: with weights 3 and 1 (total 4), j = 0..2 drops below 0 at
                        // the first entry, and j = 3 reaches the second.
                        int j = worldgenrandom.m_188503_(i);
                        int k = 0;

                        for (StructureSet.StructureSelectionEntry structureset$structureselectionentry2 : arraylist) {
                            j -= structureset$structureselectionentry2.f_210027_();
                            if (j < 0) {
                                break;
                            }
                            ++k;
                        }

                        StructureSet.StructureSelectionEntry structureset$structureselectionentry3 = arraylist.get(k);
                        if (this.m_223104_(structureset$structureselectionentry3, p_255225_, p_255593_, randomstate, p_255705_, p_255415_.m_254887_(), p_255665_, chunkpos, sectionpos)) {
                            return;
                        }

                        // A failed entry is removed and its weight is taken off the total, so the
                        // next draw is among the rest. The loop ends when one entry is placed or
                        // none remain.
                        arraylist.remove(k);
                        i -= structureset$structureselectionentry3.f_210027_();
                    }
                }

            }
        });
    }
    /**
     * Tries to generate one structure in this section. It reuses the reference count of any start
     * already stored for the section and limits biomes to the structure's holder set. The new
     * start is stored only if it passes m_73603_, and the method returns whether it stored one.
     */
    private boolean m_223104_(StructureSet.StructureSelectionEntry p_223105_, StructureManager p_223106_, RegistryAccess p_223107_, RandomState p_223108_, StructureTemplateManager structureTemplateManager, long levelSeed, ChunkAccess chunkAccess, ChunkPos chunkPos, SectionPos p_223112_) {
        Structure structure = p_223105_.f_210026_().m_203334_();
        int i = m_223054_(p_223106_, chunkAccess, p_223112_, structure);
        HolderSet<Biome> holderset = structure.m_226559_();
        Predicate<Holder<Biome>> predicate = holderset::m_203333_;
        StructureStart structurestart = structure.m_226596_(p_223107_, this, this.f_62137_, p_223108_, structureTemplateManager, levelSeed, chunkPos, i, chunkAccess, predicate);
        if (structurestart.m_73603_()) {
            p_223106_.m_220516_(p_223112_, structure, structurestart, chunkAccess);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the reference count of the existing start for this section and structure, or 0 when
     * there is none.
     */
    private static int m_223054_(StructureManager p_223055_, ChunkAccess p_223056_, SectionPos p_223057_, Structure p_223058_) {
        StructureStart structurestart = p_223055_.m_220512_(p_223057_, p_223058_, p_223056_);
        return structurestart != null ? structurestart.m_73608_() : 0;
    }
}
