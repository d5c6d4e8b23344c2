/*
 * Generates chunk terrain from precomputed per-area height and river maps in SHTerrainGenerator
 * instead of from density noise, while still using the noise chunk for biomes, carvers and
 * aquifers. The world seed is fetched from the running server by getseedfromserver the first time
 * m_213908_, m_214096_, m_213974_ or fillSurfaceWaterAfterCarve runs, and is pushed into the
 * SHBiomeSourceNoise before use. m_213974_ lays stone up to each column's height and puts fill
 * blocks over ocean and river columns. m_213679_ runs carvers from nearby chunks, restores the top
 * four blocks of each column, then calls fillSurfaceWaterAfterCarve to place the fill again.
 * Structure placement picks among a set's entries by weight.
 */
package com.example.examplemod;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Suppliers;
import com.mojang.datafixers.util.Function3;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.SharedConstants;
import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderSet;
import net.minecraft.core.QuartPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.CarvingMask;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.Beardifier;
import net.minecraft.world.level.levelgen.BelowZeroRetrogen;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseChunk;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.NoiseRouterData;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.RandomSupport;
import net.minecraft.world.level.levelgen.WorldGenerationContext;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.carver.CarvingContext;
import net.minecraft.world.level.levelgen.carver.ConfiguredWorldCarver;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.apache.commons.lang3.mutable.MutableObject;
import org.slf4j.Logger;

public class SHChunkGeneratorNoise extends NoiseBasedChunkGenerator {
    /**
     * Only the biome source and the settings holder are written out; on decode the biome
     * HolderGetter comes from the registry ops and is passed to the constructor, so it needs no
     * field of its own in the data.
     */
    public static final Codec<SHChunkGeneratorNoise> CODEC =  RecordCodecBuilder.create((p_255597_) -> {
        return p_255597_.group(BiomeSource.f_47888_.fieldOf("biome_source").forGetter((p_236051_) -> {
            return p_236051_.f_62137_;
        }), NoiseGeneratorSettings.f_64431_.fieldOf("settings").forGetter((p_236040_) -> {
            return p_236040_.settings;
        }),
                RegistryOps.m_255175_(Registries.f_256952_)).apply(p_255597_, p_255597_.stable((Function3<BiomeSource, Holder<NoiseGeneratorSettings>, HolderGetter<Biome>, SHChunkGeneratorNoise>) SHChunkGeneratorNoise::new));
    });
    private static final BlockState AIR = Blocks.f_50016_.m_49966_();

    private final Holder<NoiseGeneratorSettings> settings;
    /**
     * Memoized, so m_247703_ runs once, on the first get() from m_224256_, and every NoiseChunk
     * built afterwards receives the same picker.
     */
    private final Supplier<Aquifer.FluidPicker> globalFluidPicker;


    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * World seed used by SHTerrainGenerator and the biome source; it holds a real value only once
     * knowseed is true.
     */
    private long seed;
    /**
     * Each seed-dependent entry point checks this flag and, when it is false, calls
     * getseedfromserver and then shbiomesourcen.setseed before reading seed; being volatile, a
     * true written on one worker thread is seen by the others.
     */
    private volatile boolean knowseed;

    /**
     * Same object as the inherited biome source, kept under its concrete type so setseed and
     * biomeholdergetter can be reached.
     */
    private SHBiomeSourceNoise shbiomesourcen;

    public SHChunkGeneratorNoise(BiomeSource p_255713_, Holder<NoiseGeneratorSettings> p_255735_,  HolderGetter<Biome> biomeholdergetter) {
        super(p_255713_, p_255735_);
        this.settings = p_255735_;
        this.globalFluidPicker = Suppliers.memoize(() -> {
            return m_247703_(p_255735_.m_203334_());
        });
        // The cast makes construction throw ClassCastException for any biome source that is not an
        // SHBiomeSourceNoise; the holder getter from the codec is handed over here, before any
        // biome lookup can run.
        shbiomesourcen = (SHBiomeSourceNoise) this.f_62137_;
        shbiomesourcen.biomeholdergetter= biomeholdergetter;
        knowseed=false;
    }

    private static Aquifer.FluidPicker m_247703_(NoiseGeneratorSettings p_251685_) {
        // Below y = -54, or below the sea level if that is lower, the picker gives the fluid
        // status built from the first block. Above that it gives the settings' sea level and
        // default fluid.
        Aquifer.FluidStatus aquifer$fluidstatus = new Aquifer.FluidStatus(-54, Blocks.f_49991_.m_49966_());
        int i = p_251685_.f_64444_();
        Aquifer.FluidStatus aquifer$fluidstatus1 = new Aquifer.FluidStatus(i, p_251685_.f_64441_());
        return (p_187770_, p_187771_, p_187772_) -> {
            // With a sea level of 63, Math.min(-54, 63) is -54, so y = -60 gets the first status
            // and y = 0 gets the sea-level one; with a sea level of -60 the cutoff drops to -60.
            return p_187771_ < Math.min(-54, i) ? aquifer$fluidstatus : aquifer$fluidstatus1;
        };
    }

    public CompletableFuture<ChunkAccess> m_213908_(Executor executor, RandomState randomState, Blender blender, StructureManager structureManager, ChunkAccess chunk) {
        // The seed must reach the biome source before the async task starts, because m_224291_
        // samples biomes through it on another thread; the same chunk object is returned once that
        // work completes.
        if(!knowseed)
        {getseedfromserver();
            shbiomesourcen.setseed(seed);
        }
        return CompletableFuture.supplyAsync(Util.m_183946_("init_biomes", () -> {
            m_224291_(blender, randomState, structureManager, chunk);
            return chunk;
        }), Util.m_183991_());
    }
    private void m_224291_(Blender p_224292_, RandomState p_224293_, StructureManager p_224294_, ChunkAccess p_224295_) {
        // The chunk's NoiseChunk is obtained first; the resolver then wraps this biome source with
        // the blender and BelowZeroRetrogen, and biomes are filled using p_224293_.m_224579_().
        p_224295_.m_223012_((p_224270_) -> {
            return m_224256_(p_224270_, p_224294_, p_224292_, p_224293_);
        });
        BiomeResolver biomeresolver = BelowZeroRetrogen.m_204531_(p_224292_.m_183383_(this.f_62137_), p_224295_);
        p_224295_.m_183442_(biomeresolver, p_224293_.m_224579_());
    }

    /**
     * Builds a NoiseChunk from the settings, the shared fluid picker and a Beardifier made for
     * this chunk's position; callers in this class reach it only through the chunk's m_223012_.
     */
    private NoiseChunk m_224256_(ChunkAccess p_224257_, StructureManager p_224258_, Blender p_224259_, RandomState p_224260_) {
        return NoiseChunk.m_224352_(p_224257_, p_224260_, Beardifier.m_223937_(p_224258_, p_224257_.m_7697_()), this.settings.m_203334_(), this.globalFluidPicker.get(), p_224259_);
    }

    protected Codec<? extends ChunkGenerator> m_6909_() {
        return CODEC;
    }

    public Holder<NoiseGeneratorSettings> m_224341_() {
        return this.settings;
    }

    public boolean m_224221_(ResourceKey<NoiseGeneratorSettings> p_224222_) {
        return this.settings.m_203565_(p_224222_);
    }



    public int m_214096_(int x, int z, Heightmap.Types heightmapType, LevelHeightAccessor levelHeightAccessor, RandomState randomState) {
        if(!knowseed)
        {getseedfromserver();
        shbiomesourcen.setseed(seed);}
        // The height comes straight from SHTerrainGenerator, not from noise; the boolean says
        // whether this heightmap type's predicate accepts the block state that m_213974_ uses as
        // BSwater.
        return SHTerrainGenerator.getBaseHeight(seed, x, z, heightmapType.m_64299_().test(Blocks.f_49990_.m_49966_()));
    }

    public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor levelHeightAccessor, RandomState randomState) {
        MutableObject<NoiseColumn> mutableobject = new MutableObject<>();
        // Delegates to the inherited m_224239_ with null as the last argument and returns whatever
        // that call stored in mutableobject.
        this.m_224239_(levelHeightAccessor, randomState, x, z, mutableobject, null);
        return mutableobject.getValue();
    }

    public void m_213600_(List<String> p_224310_, RandomState p_224311_, BlockPos p_224312_) {
        DecimalFormat decimalformat = new DecimalFormat("0.000");
        NoiseRouter noiserouter = p_224311_.m_224578_();
        DensityFunction.SinglePointContext densityfunction$singlepointcontext = new DensityFunction.SinglePointContext(p_224312_.m_123341_(), p_224312_.m_123342_(), p_224312_.m_123343_());
        // Appends one debug line of nine values at the given position, each formatted to three
        // decimals; d0 is sampled once because it supplies both the W field and the PV value from
        // NoiseRouterData.m_224435_.
        double d0 = noiserouter.f_209389_().m_207386_(densityfunction$singlepointcontext);
        p_224310_.add("NoiseRouter T: " + decimalformat.format(noiserouter.f_209384_().m_207386_(densityfunction$singlepointcontext)) + " V: " + decimalformat.format(noiserouter.f_224392_().m_207386_(densityfunction$singlepointcontext)) + " C: " + decimalformat.format(noiserouter.f_209386_().m_207386_(densityfunction$singlepointcontext)) + " E: " + decimalformat.format(noiserouter.f_209387_().m_207386_(densityfunction$singlepointcontext)) + " D: " + decimalformat.format(noiserouter.f_209388_().m_207386_(densityfunction$singlepointcontext)) + " W: " + decimalformat.format(d0) + " PV: " + decimalformat.format(NoiseRouterData.m_224435_((float)d0)) + " AS: " + decimalformat.format(noiserouter.f_209390_().m_207386_(densityfunction$singlepointcontext)) + " N: " + decimalformat.format(noiserouter.f_209391_().m_207386_(densityfunction$singlepointcontext)));
    }
    public void m_214194_(WorldGenRegion localWorld, StructureManager accessor, RandomState randomState, ChunkAccess chunk) {
        ChunkPos chunkpos = chunk.m_7697_();
        // Chunks for which SharedConstants.m_183707_ returns true are left untouched; all others
        // pass the region's biome manager and biome registry to m_224261_.
        if (!SharedConstants.m_183707_(chunkpos)) {
            WorldGenerationContext worldgenerationcontext = new WorldGenerationContext(this, localWorld);
            this.m_224261_(chunk, worldgenerationcontext, randomState, accessor, localWorld.m_7062_(), localWorld.m_9598_().m_175515_(Registries.f_256952_), Blender.m_190202_(localWorld));

        }
    }
    @VisibleForTesting
    public void m_224261_(ChunkAccess p_224262_, WorldGenerationContext p_224263_, RandomState p_224264_, StructureManager p_224265_, BiomeManager p_224267_, Registry<Biome> p_224268_, Blender p_224269_) {
        // The chunk's NoiseChunk is fetched first because the random state's m_224580_ call needs
        // it, along with two settings values and the generation context.
        NoiseChunk noisechunk = p_224262_.m_223012_((p_224270_) -> {
            return m_224256_(p_224270_, p_224265_, p_224269_, p_224264_);
        });
        NoiseGeneratorSettings noisegeneratorsettings = this.settings.m_203334_();

         p_224264_.m_224580_().m_224648_(p_224264_, p_224267_, p_224268_, noisegeneratorsettings.f_209354_(), p_224263_, p_224262_, noisechunk, noisegeneratorsettings.f_188871_());

    }


    public void m_213679_(WorldGenRegion p_223043_, long p_223044_, RandomState p_223045_, BiomeManager p_223046_, StructureManager p_223047_, ChunkAccess p_223048_, GenerationStep.Carving p_223049_) {

        // 记录雕刻前的表层方块，雕刻后还原
        BlockState[][][] topblocks = new BlockState[16][16][4];
        int[][] topheights =new int [16][16];
        BlockPos.MutableBlockPos blockpos$mutableblockpos= new BlockPos.MutableBlockPos();
        // Snapshot of four blocks per column at y = h, h-1, h-2 and h-3, where h is the column's
        // OCEAN_FLOOR_WG height read before carving; the loop after carving writes them back.
        for(int i = 0; i < 16; ++i)
        {
            for(int j= 0; j < 16; ++j)
            {int h = p_223048_.m_5885_(Heightmap.Types.OCEAN_FLOOR_WG, i, j);
                topheights[i][j]=h;
                for(int i2 =0;i2<4;++i2)
                {
                    blockpos$mutableblockpos.m_122178_(i,h-i2,j);
                    topblocks[i][j][i2]=p_223048_.m_8055_(blockpos$mutableblockpos);
                }
            }

        }


        // Carver biome lookups go straight to this biome source with the current random state's
        // m_224579_ instead of reading the biomes already stored in the region.
        BiomeManager biomemanager= p_223046_.m_186687_(   (p_203501_, p_203502_, p_203503_) -> {
            return this.f_62137_.m_203407_(p_203501_, p_203502_, p_203503_, p_223045_.m_224579_());
        });
       // Every carver reseeds this random before use, so the initial seed from
       // RandomSupport.m_224599_ never reaches a carver.
       WorldgenRandom worldgenrandom= new WorldgenRandom(new LegacyRandomSource(RandomSupport.m_224599_()));
         // Radius in chunks: carvers from every chunk within 8 in x and z, a 17 by 17 square of
         // 289 chunks, may carve into this one.
         int i=8;
        ChunkPos chunkpos = p_223048_.m_7697_();
        NoiseChunk noisechunk =  p_223048_.m_223012_((p_224270_) -> {
            return m_224256_(p_224270_, p_223047_, Blender.m_190202_(p_223043_), p_223045_);
        });
        Aquifer aquifer= noisechunk.m_188817_();
         // The context, the aquifer and the carving mask are created once and shared by every
         // carver call below.
         CarvingContext carvingcontext = new CarvingContext(this, p_223043_.m_9598_(), p_223048_.m_183618_(), noisechunk, p_223045_, this.settings.m_203334_().f_188871_());
                CarvingMask carvingmask= ((ProtoChunk)p_223048_).m_183613_(p_223049_);
        for(int j = -i; j <= i; ++j) {
            for (int k = -i; k <= i; ++k) {
                ChunkPos chunkpos1 = new ChunkPos(chunkpos.f_45578_ + j, chunkpos.f_45579_ + k);
                ChunkAccess chunkaccess = p_223043_.m_6325_(chunkpos1.f_45578_, chunkpos1.f_45579_);
                // A neighbour's carver list comes from its generation settings, computed on first
                // use from the biome at its minimum x and z corner at quart y 0.
                BiomeGenerationSettings biomegenerationsettings = chunkaccess.m_223014_(
                        () -> m_223131_(this.f_62137_.m_203407_(QuartPos.m_175400_(chunkpos1.m_45604_()), 0, QuartPos.m_175400_(chunkpos1.m_45605_()), p_223045_.m_224579_()))
                );
                Iterable<Holder<ConfiguredWorldCarver<?>>> iterable = biomegenerationsettings.m_204187_(p_223049_);//雕刻器//clavers
                int l = 0;

                for(Holder<ConfiguredWorldCarver<?>> holder : iterable) {
                    ConfiguredWorldCarver<?> configuredworldcarver = holder.m_203334_();
                    // The seed combines p_223044_ plus the carver's index l with the source
                    // chunk's coordinates, so a given carver in a given source chunk gets the same
                    // sequence whichever chunk is being carved; index 2 from chunk (5, -3) uses
                    // p_223044_ + 2, 5 and -3.
                    worldgenrandom.m_190068_(p_223044_ + l, chunkpos1.f_45578_, chunkpos1.f_45579_);
                    if (configuredworldcarver.m_224896_(worldgenrandom)) {
                        // Writes only into p_223048_, passing the source chunk position chunkpos1
                        // and this chunk's carving mask.
                        configuredworldcarver.m_224898_(carvingcontext, p_223048_,biomemanager::m_204214_, worldgenrandom, aquifer, chunkpos1, carvingmask);
                       }

                    ++l;
                    }
                }

            }
        // Writing the snapshot back undoes carving in the top four blocks of each column, using
        // the heights recorded before carving even if carving changed the heightmap.
        for(int j= 0; j < 16; ++j)
        {
            for(int k = 0; k < 16; ++k)
            {
                int h = topheights[j][k];
                for(int i2 =0;i2<4;++i2)
                {
                    blockpos$mutableblockpos.m_122178_(j,h-i2,k);

                    p_223048_.m_6978_(blockpos$mutableblockpos,topblocks[j][k][i2], false);
                }
            }
        }
        // Runs last so the fill block is placed again over ocean and river columns after both
        // carving and the restore.
        fillSurfaceWaterAfterCarve(p_223048_);
         }
    /**
     * Repeats m_213974_'s per-column choice of height and fill depth and writes the fill block
     * again, updating only WORLD_SURFACE_WG; stone is not touched.
     */
    private void fillSurfaceWaterAfterCarve(ChunkAccess chunk) {
        int chunkx = chunk.m_7697_().f_45578_;
        int chunkz = chunk.m_7697_().f_45579_;
        int areax = chunkx / 256;
        int areaz = chunkz / 256;
        int localchunkx = chunkx % 256;
        int localchunkz = chunkz % 256;
        // Floor division for negatives: chunkx = -1 gives areax = -1 and localchunkx = 255, -256
        // gives -1 and 0, -257 gives -2 and 255, keeping the local index in 0..255; for a positive
        // value such as 300 the plain division gives area 1, local 44.
        if (chunkx < 0) { areax = (chunkx + 1) / 256 - 1; localchunkx = (chunkx + 1) % 256 + 255; }
        if (chunkz < 0) { areaz = (chunkz + 1) / 256 - 1; localchunkz = (chunkz + 1) % 256 + 255; }
        BlockState ws = Blocks.f_49990_.m_49966_();
        if (!knowseed) { getseedfromserver(); shbiomesourcen.setseed(seed); }
        // Both maps cover a whole 256 by 256 chunk area, 4096 by 4096 columns, stored row by row
        // along z.
        int[] map = SHTerrainGenerator.getAreaheightmap(seed, areax, areaz);
        byte[] river = SHTerrainGenerator.getAreaRivermap(seed, areax, areaz);

        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        Heightmap ocean = chunk.m_6005_(Heightmap.Types.OCEAN_FLOOR_WG);
        Heightmap surf = chunk.m_6005_(Heightmap.Types.WORLD_SURFACE_WG);
        for (int x = 0; x < 16; ++x) {
            for (int z = 0; z < 16; ++z) {
                // For localchunkx = 44, localchunkz = 0, x = 3 and z = 2 the index is 2 * 4096 +
                // 704 + 3 = 8899.
                int h = map[(localchunkz * 16 + z) * 4096 + localchunkx * 16 + x];
                int d = river[(localchunkz * 16 + z) * 4096 + localchunkx * 16 + x];
                // Negative heights get 256 added, so a stored -56 is read as 200.
                if (h < 0) h += 256;

                if (h < 63) {
                    // 离岸海洋：补到 63
                    d = 63 - h;
                } else if (d > 90) {
                    // 河流：下挖河床，河床不低于 62
                    h = h - (d - 100);
                    d = d - 100;
                    // Worked case: h = 64 and d = 108 give h = 56 and d = 8, then the clamp sets d
                    // = 2 and h = 62, so y 62 and 63 are filled; for d from 91 to 99 the
                    // subtraction raises h and leaves d negative, so nothing is filled.
                    if (h < 62) {
                        d = d - (62 - h);
                        h = 62;
                    }
                } else {
                    // 其他：不补水
                    d = 0;
                }

                // 统一落子：从 h+ i 向上填/或覆盖
                for (int i = 0; i < d; ++i) {
                    // Fills y from h to h + d - 1; an ocean column at h = 50 gets d = 13 and is
                    // filled from y 50 to 62.
                    int y = h + i;
                    BlockPos p = mp.m_122178_(x, y, z);
                    chunk.m_6978_(p, ws, false);
                    surf.m_64249_(x, y, z, ws);
                }
            }
        }
    }
    /**
     * Writes terrain directly and returns an already completed future without using the executor;
     * each column gets stone from y -64 up to its height and then its fill blocks, with the
     * heightmaps updated as blocks are placed.
     */
    public CompletableFuture<ChunkAccess> m_213974_(Executor p_204317_, Blender p_204318_, RandomState p_204319_, StructureManager p_204320_, ChunkAccess protoChunk) {
        if(!knowseed)
        {getseedfromserver();
            shbiomesourcen.setseed(seed);
        }
        int chunkx = protoChunk.m_7697_().f_45578_;
        int chunkz = protoChunk.m_7697_().f_45579_;
        int areax = chunkx / 256;
        int areaz = chunkz / 256;
        int localchunkx = chunkx % 256;
        int localchunkz = chunkz % 256;
        if (chunkx < 0) {
            areax = (chunkx + 1) / 256 - 1;
            localchunkx = (chunkx + 1) % 256 + 255;
        }
        if (chunkz < 0) {
            areaz = (chunkz + 1) / 256 - 1;
            localchunkz = (chunkz + 1) % 256 + 255;
        }
        // BSstone fills the ground column and BSwater the basin above it; BSwater is the same
        // state that fillSurfaceWaterAfterCarve places and that m_214096_ tests against the
        // heightmap predicate.
        BlockState BSstone= Blocks.f_50069_.m_49966_();
        BlockState BSwater=Blocks.f_49990_.m_49966_();
        int[] heightmap= SHTerrainGenerator.getAreaheightmap(seed,areax,areaz);
        byte[] river =SHTerrainGenerator.getAreaRivermap(seed,areax,areaz);
        BlockPos.MutableBlockPos mutableblockpos = new BlockPos.MutableBlockPos();
        Heightmap oceanFloorHeightmap = protoChunk.m_6005_(Heightmap.Types.OCEAN_FLOOR_WG);
        Heightmap worldSurfaceHeightmap = protoChunk.m_6005_(Heightmap.Types.WORLD_SURFACE_WG);
        for(int row=0;row<16;row++)
            for(int cell=0; cell<16;cell++){

                // row is the x offset and cell the z offset inside the chunk, giving the same
                // index as in fillSurfaceWaterAfterCarve.
                int realheight=heightmap[(localchunkz*16+cell)*4096+localchunkx*16+row];
                int depth=river[(localchunkz*16+cell)*4096+localchunkx*16+row];
                if(realheight<0)
                    realheight+=256;
                // Columns below 63 are filled up to y 62; columns whose river value is above 90
                // are lowered by depth - 100 and filled by that amount, with the bed kept at 62 or
                // higher; every other column gets no fill.
                if(realheight<63){
                    depth=63-realheight;

                }
                else if(depth >90)
                {realheight-=(depth-100);
                    depth=depth-100;

                    if(realheight<62)
                    {depth-=(62-realheight);
                        realheight=62;}
                }
                else {
                depth=0;}

                    // The band from -64 to -1 is stone in every column, even where the height is
                    // 0.
                    for(int i=-64;i<0;++i){

                    mutableblockpos.m_122178_(row,i,cell);
                    protoChunk.m_6978_(mutableblockpos, BSstone, false);

                    oceanFloorHeightmap.m_64249_(row, i,cell, BSstone);
                    worldSurfaceHeightmap.m_64249_(row, i,cell, BSstone);}


                    // For a river column the stone stops at the lowered bed: height 70 with river
                    // value 105 gets stone up to y 64 and fill at y 65 to 69.
                    for(int i=0; i < realheight;++i){
                    protoChunk.m_6978_(mutableblockpos.m_122178_(row,i,cell), BSstone, false);

                    oceanFloorHeightmap.m_64249_(row, i,cell, BSstone);
                    worldSurfaceHeightmap.m_64249_(row, i,cell, BSstone);}

                        // Only WORLD_SURFACE_WG is updated for the fill block; OCEAN_FLOOR_WG
                        // records only the stone.
                        for(int i=0; i < depth;++i){

                          protoChunk.m_6978_(mutableblockpos.m_122178_(row,realheight+i,cell), BSwater, false);
                            worldSurfaceHeightmap.m_64249_(row, realheight+i,cell, BSwater);

                            mutableblockpos.m_122178_(chunkx*16+row,realheight+i,chunkz*16+cell);}

                }
        return CompletableFuture.completedFuture(protoChunk);
    }

    private BlockState m_198231_(NoiseChunk p_198232_, int p_198233_, int p_198234_, int p_198235_, BlockState p_198236_) {
        return p_198236_;
    }

    public int m_6331_() {
        return this.settings.m_203334_().f_64439_().f_64508_();
    }

    public int m_6337_() {
        // This is the same sea level that m_247703_ uses for its upper fluid status.
        return this.settings.m_203334_().f_64444_();
    }

    public int m_142062_() {
        return this.settings.m_203334_().f_64439_().f_158688_();
    }

    public void m_6929_(WorldGenRegion p_64346_) {
        NoiseGeneratorSettings noisegeneratorsettings = this.settings.m_203334_();
        // Spawning runs only when this settings flag is false; the biome is read at y =
        // m_151558_() - 1 above the chunk's minimum corner, and the random is seeded from the
        // region seed and the chunk's minimum block x and z.
        if (!noisegeneratorsettings.f_64445_()) {
            ChunkPos chunkpos = p_64346_.m_143488_();
            Holder<Biome> holder = p_64346_.m_204166_(chunkpos.m_45615_().m_175288_(p_64346_.m_151558_() - 1));
            WorldgenRandom worldgenrandom = new WorldgenRandom(new LegacyRandomSource(RandomSupport.m_224599_()));
            worldgenrandom.m_64690_(p_64346_.m_7328_(), chunkpos.m_45604_(), chunkpos.m_45605_());
            NaturalSpawner.m_220450_(p_64346_, holder, chunkpos, worldgenrandom);
        }
    }

    public void m_255037_(RegistryAccess p_255730_, ChunkGeneratorStructureState p_255835_, StructureManager p_255913_, ChunkAccess p_255759_, StructureTemplateManager p_255583_) {
        ChunkPos chunkpos = p_255759_.m_7697_();
        SectionPos sectionpos = SectionPos.m_175562_(p_255759_);
        RandomState randomstate = p_255835_.m_255046_();
        // Each structure set is handled on its own, and a set is skipped as soon as any of its
        // structures already has a valid start in this chunk's section.
        p_255835_.m_255252_().forEach((p_255995_) -> {
            StructurePlacement structureplacement = p_255995_.m_203334_().f_210004_();
            List<StructureSet.StructureSelectionEntry> list = p_255995_.m_203334_().f_210003_();

            // Skip this set if one of its structures already has a valid start here
            for(StructureSet.StructureSelectionEntry structureset$structureselectionentry : list) {
                StructureStart structurestart = p_255913_.m_220512_(sectionpos, structureset$structureselectionentry.f_210026_().m_203334_(), p_255759_);
                if (structurestart != null && structurestart.m_73603_()) {
                    return;
                }
            }
            if (structureplacement.m_255071_(p_255835_, chunkpos.f_45578_, chunkpos.f_45579_)) {
                // A single-entry set needs no weighted draw; larger sets are copied so that
                // entries can be removed as they fail.
                if (list.size() == 1) {
                    this.m_223104_(list.get(0), p_255913_, p_255730_, randomstate, p_255583_, p_255835_.m_254887_(), p_255759_, chunkpos, sectionpos);
                } else {
                    ArrayList<StructureSet.StructureSelectionEntry> arraylist = new ArrayList<>(list.size());
                    arraylist.addAll(list);
                    WorldgenRandom worldgenrandom = new WorldgenRandom(new LegacyRandomSource(0L));
                    // The draw is seeded from the structure seed and chunk coordinates, so this
                    // chunk tries entries in the same order every time.
                    worldgenrandom.m_190068_(p_255835_.m_254887_(), chunkpos.f_45578_, chunkpos.f_45579_);
                    int i = 0;

                    for(StructureSet.StructureSelectionEntry structureset$structureselectionentry1 : arraylist) {
                        i += structureset$structureselectionentry1.f_210027_();
                    }

                    while(!arraylist.isEmpty()) {
                        // Weighted pick: with weights 3 and 1, i = 4; j = 2 stops at k = 0 since 2
                        // - 3 = -1, while j = 3 reaches 0 after the first entry and stops at k =
                        // 1. A failed entry is removed and its weight subtracted, so each entry is
                        // tried at most once and the first success ends the set.
                        int j = worldgenrandom.m_188503_(i);
                        int k = 0;

                        for(StructureSet.StructureSelectionEntry structureset$structureselectionentry2 : arraylist) {
                            j -= structureset$structureselectionentry2.f_210027_();
                            if (j < 0) {
                                break;
                            }

                            ++k;
                        }

                        StructureSet.StructureSelectionEntry structureset$structureselectionentry3 = arraylist.get(k);
                        if (this.m_223104_(structureset$structureselectionentry3, p_255913_, p_255730_, randomstate, p_255583_, p_255835_.m_254887_(), p_255759_, chunkpos, sectionpos)) {
                            return;
                        }

                        arraylist.remove(k);
                        i -= structureset$structureselectionentry3.f_210027_();
                    }

                }
            }
        });
    }

    private boolean m_223104_(StructureSet.StructureSelectionEntry p_223105_, StructureManager p_223106_, RegistryAccess p_223107_, RandomState p_223108_, StructureTemplateManager p_223109_, long p_223110_, ChunkAccess p_223111_, ChunkPos p_223112_, SectionPos p_223113_) {
        Structure structure = p_223105_.f_210026_().m_203334_();
        // The existing start's reference count, or 0 when there is none, is passed into the new
        // start.
        int i = m_223054_(p_223106_, p_223111_, p_223113_, structure);
        HolderSet<Biome> holderset = structure.m_226559_();
        Predicate<Holder<Biome>> predicate = holderset::m_203333_;
        // Biomes are checked against the structure's own biome set; only a valid start is stored
        // in the structure manager, and the result tells m_255037_ whether to stop trying entries.
        StructureStart structurestart = structure.m_226596_(p_223107_,  this, this.f_62137_, p_223108_, p_223109_, p_223110_, p_223112_, i, p_223111_, predicate);
        if (structurestart.m_73603_()) {
            p_223106_.m_220516_(p_223113_, structure, structurestart, p_223111_);
            return true;
        } else {
            return false;
        }
    }

    private static int m_223054_(StructureManager p_223055_, ChunkAccess p_223056_, SectionPos p_223057_, Structure p_223058_) {
        StructureStart structurestart = p_223055_.m_220512_(p_223057_, p_223058_, p_223056_);
        return structurestart != null ? structurestart.m_73608_() : 0;
    }

    private void getseedfromserver()
    {seed= SHCurrentServer.currentserver.m_129910_().m_246337_().m_245499_();
    knowseed=true;}


}
