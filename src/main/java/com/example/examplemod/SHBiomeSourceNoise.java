/*
 * Chooses a biome for each quart cell from per-area river, uplift and height maps that
 * SHTerrainGenerator returns for the world seed, and falls back to one fixed biome where no river
 * map comes back. The lookup turns quart coordinates into a 4096-block area and a local index and
 * reads the maps there. It then samples the climate sampler at a noise-warped point to band three
 * values, and walks nested tables of biome keys. The climate parameter list held in parameters
 * only feeds the codec and the stream of possible biomes; the lookup never reads it. The seed is
 * fetched lazily on the first lookup, and biomeholdergetter must be assigned before any lookup
 * because every return path resolves its key through it.
 */
package com.example.examplemod;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.Lifecycle;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.QuartPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList;
import net.minecraft.world.level.biome.OverworldBiomeBuilder;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseRouterData;

public class SHBiomeSourceNoise extends BiomeSource {

    private static final MapCodec<Holder<Biome>> ENTRY_CODEC = Biome.f_47431_.fieldOf("biome");
    /**
     * Direct form: a climate parameter list whose entries carry a biome under the field "biome",
     * stored under "biomes".
     */
    public static final MapCodec<Climate.ParameterList<Holder<Biome>>> DIRECT_CODEC = Climate.ParameterList.m_274436_(ENTRY_CODEC).fieldOf("biomes");
    /**
     * Preset form: a holder of a parameter-list preset under "preset", marked stable.
     */
    private static final MapCodec<Holder<MultiNoiseBiomeSourceParameterList>> PRESET_CODEC = MultiNoiseBiomeSourceParameterList.f_273930_.fieldOf("preset").withLifecycle(Lifecycle.stable());
    /**
     * Accepts either form. Decoding wraps the chosen side into the constructor, and encoding
     * writes back the stored Either, so a source read from a preset is saved as a preset again.
     */
    public static final Codec<SHBiomeSourceNoise> CODEC = Codec.mapEither(DIRECT_CODEC, PRESET_CODEC).xmap(SHBiomeSourceNoise::new, source -> source.parameters).codec();
    /**
     * Exactly one side is present: left for a direct list, right for a preset.
     */
    private final Either<Climate.ParameterList<Holder<Biome>>, Holder<MultiNoiseBiomeSourceParameterList>> parameters;
    /**
     * World seed used for the terrain maps and the warp noise; it only means something once
     * knowseed is true.
     */
    private long seed;
    /**
     * Checked at the start of every lookup; false until setseed runs.
     */
    private volatile boolean knowseed;
    /**
     * Not assigned anywhere in this class, so whoever creates the source must set it before biomes
     * are looked up.
     */
    public HolderGetter<Biome> biomeholdergetter;
    /**
     * Two separate noise fields offset the sample point in x and z. setseed seeds them with seed-1
     * and seed+1, so the two offsets differ.
     */
    private SimplexNoiseGenerator1165 warpnoisex;
    private SimplexNoiseGenerator1165 warpnoisey;
    /**
     * Reached only through the codec and the two factories; the warp noise objects exist from here
     * on but stay unseeded until setseed.
     */
    private SHBiomeSourceNoise(Either<Climate.ParameterList<Holder<Biome>>, Holder<MultiNoiseBiomeSourceParameterList>> parameters) {
        this.parameters = parameters;
        knowseed = false;
        warpnoisex = new SimplexNoiseGenerator1165();

        warpnoisey = new SimplexNoiseGenerator1165();
    }
    public static SHBiomeSourceNoise createFromList(Climate.ParameterList<Holder<Biome>> parameterList) {
        return new SHBiomeSourceNoise(Either.left(parameterList));
    }

    public static SHBiomeSourceNoise createFromPreset(Holder<MultiNoiseBiomeSourceParameterList> preset) {
        return new SHBiomeSourceNoise(Either.right(preset));
    }

    private Climate.ParameterList<Holder<Biome>> parameters() {
        // Resolves either form to one list; for a preset it asks the preset's value for its list
        // on each call instead of caching it.
        return this.parameters.map(list -> list, preset -> preset.m_203334_().m_274385_());
    }

    protected Stream<Holder<Biome>> m_274359_() {
        // Streams the biome half of each (parameters, biome) pair, so a biome listed under several
        // parameter points appears once per entry.
        return this.parameters().m_186850_().stream().map(Pair::getSecond);
    }

    protected Codec<? extends BiomeSource> m_5820_() {
        return CODEC;
    }

    /**
     * True only for a preset-built source whose holder matches presetKey; a source built from a
     * direct list always gives false.
     */
    public boolean stable(ResourceKey<MultiNoiseBiomeSourceParameterList> presetKey) {
        Optional<Holder<MultiNoiseBiomeSourceParameterList>> optional = this.parameters.right();
        return optional.isPresent() && optional.get().m_203565_(presetKey);
    }

    /**
     * Returns the biome for quart cell (qx,qy,qz). The sampler is used only for three climate
     * values, never for the parameter list.
     */
    @Override
    public Holder<Biome> m_203407_(int qx, int qy, int qz, Climate.Sampler sampler) {
        // Quart coordinates become the block at the centre of the 4-block cell, e.g. qx=3 gives
        // x=14.
        int x=4*qx+2;
        int y=4*qy+2;
        int z=4*qz+2;

        
        // Splits the position into a 4096-block area and an offset inside it. Java division
        // truncates toward zero, so these values are right only for non-negative coordinates and
        // are redone below for negatives.
        int areax=x/4096;
        int areaz=z/4096;
        int localx=x%4096;
        int localz=z%4096;
        
        if(x<0)
        {
            // Floor division for negatives: x=-2 gives areax=(-1)/4096-1=-1 and
            // localx=-1+4095=4094, since -2 = -1*4096+4094; x=-4096 gives area -1, local 0.
            areax=(x+1)/4096-1;
            localx=(x+1)%4096+4095;
        }
        if(z<0)
        {
            areaz=(z+1)/4096-1;
            localz=(z+1)%4096+4095;
        }
        // The first lookup fetches the server seed; once setseed has run, later calls skip that
        // query.
        if(!knowseed)
        {
            setseed(SHCurrentServer.getserverseed());
        }

        // When no river map comes back for the area, the fixed fallback at the end is used and the
        // other two maps are never read.
        byte[] river=SHTerrainGenerator.getAreaRivermap(seed,areax,areaz);
        if(river != null)
        {
            byte[] uplift=SHTerrainGenerator.getAreaUpliftmap(seed,areax,areaz);
            int[] height=SHTerrainGenerator.getAreaheightmap(seed,areax,areaz);
            // The maps are row-major with z as the row and 4096 entries per row, so the index runs
            // from 0 to 16777215.
            int index=localz*4096+localx;
            
            // Bytes are signed, so R and U lie in -128..127. The tests below use the exact codes
            // 50 and 100 and the threshold 90.
            int R=river[index];
            int U=uplift[index];
            int H=height[index];
            // Each warp offset is the noise at x/6, z/6 scaled by 20, which shifts the point where
            // the climate is sampled; the shifted point is truncated to int, and y is not warped.
            float dx = (float)(20.0*warpnoisex.getValue(x/(6.0), z/(6.0)));
            float dz = (float)(20.0*warpnoisey.getValue(x/(6.0), z/(6.0)));
            DensityFunction.SinglePointContext pos = new DensityFunction.SinglePointContext((int)(x+dx), y, (int)(z+dz));


            boolean high=false;

            // The sampler's first function, read as t, decides T. It is needed before the water
            // checks because those tables are also split by T.
            float t = (float) sampler.f_207845_().m_207386_(pos);
            
            int T=temperaturetoT(t);
            
            // Order matters: a river code of 50 wins over everything, then R>90, then H<63. A cell
            // with R=95 and H=40 therefore gets the river table, not the beach table.
            if(R==50)
            {
                return getOceanBiome(T,H);
            }
            if(R>90)
            {
                return getRiverBiome(T);
            }
            if(H<63)
            {
                return getBeachBiome(T);
            }
            

            // hu and w are sampled only once the cell is known to be land, which saves two
            // evaluations for water cells.
            float hu = (float) sampler.f_207848_().m_207386_(pos);
            float w = (float) sampler.f_207846_().m_207386_(pos);
            
            // W bands w: above 0.3 gives 2, above 0.1 gives 1, otherwise 0. For example, w=0.2
            // gives 1 and w=0.1 exactly gives 0.
            int W=0;
            if(w>0.3F)
            {
                W=2;
            }
            else if(w>0.1F)
            {
                W=1;
            }


            // high marks cells whose height map value exceeds 110; only some tiers read it.
            if(H>110)
            {
                high=true;
            }

            // Only the uplift code 100 selects the mountain tables; any other uplift value uses
            // the flat ones.
            if(U==100)
            {
                return getLandMountainBiome(T,t,hu,W,high);
            }
            else
            {
                return getLandFlatBiome(T,t,hu,W,high);
            }



        }
        else
        {
            // Fallback for areas without maps: one fixed key, whatever the position or climate.
            return biomeholdergetter.m_255043_(Biomes.f_48173_);
        }
    }

    /**
     * Adds one debug line with the vanilla builder's categories for the climate at pos. These come
     * from the sampler's target point, not from the map-driven choice above, so they can disagree
     * with the biome actually returned.
     */
    @Override
    public void m_207301_(List<String> list, BlockPos pos, Climate.Sampler sampler) {
        // Block coordinates become quart coordinates before sampling, and each quantized parameter
        // is then turned back into a float.
        int i = QuartPos.m_175400_(pos.m_123341_());
        int j = QuartPos.m_175400_(pos.m_123342_());
        int k = QuartPos.m_175400_(pos.m_123343_());
        Climate.TargetPoint climatetargetpoint = sampler.m_183445_(i, j, k);
        float x = Climate.m_186796_(climatetargetpoint.f_187005_());
        float y = Climate.m_186796_(climatetargetpoint.f_187006_());
        float z = Climate.m_186796_(climatetargetpoint.f_187003_());
        float w = Climate.m_186796_(climatetargetpoint.f_187004_());
        float v = Climate.m_186796_(climatetargetpoint.f_187008_());
        // Only the fifth parameter goes through NoiseRouterData before its band is looked up; the
        // other four are banded directly.
        double pv = NoiseRouterData.m_224435_(v);
        // A fresh builder on each call, used here only to label values.
        OverworldBiomeBuilder overworldbiomebuilder=new OverworldBiomeBuilder();
        list.add("Biome builder PV: " + OverworldBiomeBuilder.m_187155_(pv) + " C: " + overworldbiomebuilder.m_187189_(x) + " E: " + overworldbiomebuilder.m_187209_(y) + " T: " + overworldbiomebuilder.m_187220_(z) + " H: "+overworldbiomebuilder.m_187231_(w));

    }

    /**
     * Stores the seed, reseeds both warp fields from it, then sets knowseed. Calling it again
     * replaces the seed for all later lookups.
     */
    public void setseed(long seed)
    {
        this.seed=seed;

        warpnoisex.setseed(seed-1l);

        warpnoisey.setseed(seed+1l);
        // Set last, so a thread that sees it also sees the seed and the reseeded warp noise.
        knowseed=true;
        System.out.println("setseed for SHbiosource");
    }

    /**
     * Bands t into T from 0 to 4 with upper bounds -0.45, -0.15, 0.2 and 0.55. For example, t=0.1
     * gives 2 and t=-0.45 gives 1. Any value at or above 0.55 gives 4, and so does NaN, since
     * every comparison fails.
     */
    public static int temperaturetoT(float t)
    {
        if(t<-0.45f)
            return 0;
        else if(t<-0.15f)
            return 1;
        else if(t<0.2f)
            return 2;
        else if(t<0.55f)
            return 3;
        else if(t< 1.001f)
            return 4;
        else
            return 4;
    }



    /**
     * T=0 gets one key and T=1 to 4 share another. The default applies only to T outside 0..4,
     * which temperaturetoT never returns.
     */
    public Holder<Biome> getRiverBiome(int T)
    {

        switch(T)
        {
            case 0:
                return biomeholdergetter.m_255043_(Biomes.f_48212_);
            case 1:
                return biomeholdergetter.m_255043_(Biomes.f_48208_);
            case 2:
                return biomeholdergetter.m_255043_(Biomes.f_48208_);
            case 3:
                return biomeholdergetter.m_255043_(Biomes.f_48208_);
            case 4:
                return biomeholdergetter.m_255043_(Biomes.f_48208_);
            default:
                return biomeholdergetter.m_255043_(Biomes.f_220594_);
        }

    }

    /**
     * Same layout as the river table: one key for T=0, a shared key for 1 to 4, and a default for
     * any other T.
     */
    public Holder<Biome> getBeachBiome(int T)
    {

        switch(T)
        {
            case 0:
                return biomeholdergetter.m_255043_(Biomes.f_48148_);
            case 1:
                return biomeholdergetter.m_255043_(Biomes.f_48217_);
            case 2:
                return biomeholdergetter.m_255043_(Biomes.f_48217_);
            case 3:
                return biomeholdergetter.m_255043_(Biomes.f_48217_);
            case 4:
                return biomeholdergetter.m_255043_(Biomes.f_48217_);
            default:
                return biomeholdergetter.m_255043_(Biomes.f_151784_);
        }

    }

    /**
     * H above 30 selects the first table and H of 30 or less the second; T=4 gives the same key in
     * both. A T outside 0..4 skips both switches and reaches the final key.
     */
    public Holder<Biome> getOceanBiome(int T,int H)
    {
        if(H>30)
            {
                
                switch(T) 
                {
                    case 0: 
                        return biomeholdergetter.m_255043_(Biomes.f_48211_);
                    case 1: 
                        return biomeholdergetter.m_255043_(Biomes.f_48168_);
                    case 2: 
                        return biomeholdergetter.m_255043_(Biomes.f_48174_);
                    case 3: 
                        return biomeholdergetter.m_255043_(Biomes.f_48167_);
                    case 4: 
                        return biomeholdergetter.m_255043_(Biomes.f_48166_);
                }
            }
            else
            {
                switch(T) 
                {
                    case 0: 
                        return biomeholdergetter.m_255043_(Biomes.f_48172_);
                    case 1: 
                        return biomeholdergetter.m_255043_(Biomes.f_48171_);
                    case 2: 
                        return biomeholdergetter.m_255043_(Biomes.f_48225_);
                    case 3: 
                        return biomeholdergetter.m_255043_(Biomes.f_48170_);
                    case 4: 
                        return biomeholdergetter.m_255043_(Biomes.f_48166_);
                }
                
        
            }
            return biomeholdergetter.m_255043_(Biomes.f_48175_);
    }

    /**
     * Dispatches on T to per-tier methods. Tier 1 also gets the raw t, tiers 2 and 3 get high, and
     * a T outside 0..4 gets a fixed key.
     */
    public Holder<Biome> getLandFlatBiome(int T,float t,float hu,int W,boolean high)
    {
        switch(T)
            {
                case 0: 
                    return this.getLandFlatT0(hu,W);
                case 1: 
                    return this.getLandFlatT1(hu,W,t);
                case 2: 
                    return this.getLandFlatT2(hu,W,high);
                case 3: 
                    return this.getLandFlatT3(hu,W,high);
                case 4: 
                    return this.getLandFlatT4(hu,W);
            }
            return biomeholdergetter.m_255043_(Biomes.f_48201_);
    }
    /**
     * Mountain counterpart of the flat dispatcher. Here tiers 0 and 2 take high, tier 1 takes t,
     * and tiers 3 and 4 take neither.
     */
    public Holder<Biome> getLandMountainBiome(int T,float t,float hu,int W,boolean high)
    {
        switch(T)
        {
            case 0: 
                return this.getLandMountT0(hu,W,high);
            case 1: 
                return this.getLandMountT1(hu,W,t);
            case 2: 
                return this.getLandMountT2(hu,W,high);
            case 3: 
                return this.getLandMountT3(hu,W);
            case 4: 
                return this.getLandMountT4(hu,W);
        }
        return biomeholdergetter.m_255043_(Biomes.f_48201_);
    }

    /**
     * Five humidity bands, split at -0.66, -0.33, 0.33 and 0.66. W matters only in the driest two
     * bands and the wettest one; e.g. hu=-0.5 with W=0 takes the second band's first key.
     */
    public Holder<Biome> getLandMountT4(float hu,int W)
    {
        if(hu<-0.66F)
        {
            if(W==1)
                return biomeholdergetter.m_255043_(Biomes.f_48159_);
            else if(W==2)
                return biomeholdergetter.m_255043_(Biomes.f_48194_);
            else
                return biomeholdergetter.m_255043_(Biomes.f_186759_);
        }
        else if(hu<-0.33F)
        {
            if(W==0)
                return biomeholdergetter.m_255043_(Biomes.f_186759_);
            else
                return biomeholdergetter.m_255043_(Biomes.f_186753_);
        }
        else if(hu<0.33F)
        {
            return biomeholdergetter.m_255043_(Biomes.f_48158_);
        }
        else if(hu<0.66F)
        {
            return biomeholdergetter.m_255043_(Biomes.f_186769_);
        }
        else
        {
            if(W==0)
                return biomeholdergetter.m_255043_(Biomes.f_48222_);
            else
                return biomeholdergetter.m_255043_(Biomes.f_48197_);
        }
    }

    /**
     * Three bands, split at -0.33 and 0.66; W splits only the middle band.
     */
    public Holder<Biome> getLandMountT3(float hu,int W)
    {
        if(hu<-0.33F)
        {
            return biomeholdergetter.m_255043_(Biomes.f_186768_);
        }
        else if(hu<0.66F)
        {
            if(W==0)
                return  biomeholdergetter.m_255043_(Biomes.f_48205_);
            else
                return  biomeholdergetter.m_255043_(Biomes.f_48179_);
        }
        else
        {
            return  biomeholdergetter.m_255043_(Biomes.f_48151_);
        }
    }

    /**
     * Same thresholds as tier 3. In the middle band W=0 further divides on high, and the wettest
     * band also splits on W.
     */
    public Holder<Biome> getLandMountT2(float hu,int W,boolean high)
    {
        if(hu<-0.33F)
        {
            return  biomeholdergetter.m_255043_(Biomes.f_186768_);
        }
        else if(hu<0.66F)
        {
            if(W==0)
            {
                if(high)
                {
                    return  biomeholdergetter.m_255043_(Biomes.f_48149_);
                }
                else
                {
                    return  biomeholdergetter.m_255043_(Biomes.f_186762_);
                }
                
            }
            else
                return  biomeholdergetter.m_255043_(Biomes.f_271432_);
        }
        else
        {
            if(W==0)
                return  biomeholdergetter.m_255043_(Biomes.f_48205_);
            else
                return  biomeholdergetter.m_255043_(Biomes.f_48151_);
        }
    }

    /**
     * W is accepted but not read. The bands split at -0.55, -0.11 and 0.33, and the wettest band
     * divides again on t at -0.3.
     */
    public Holder<Biome> getLandMountT1(float hu,int W,float t)
    {
        if(hu<-0.55F)
        {
            return  biomeholdergetter.m_255043_(Biomes.f_186766_);
        }
        else if(hu<-0.11F)
        {
            return  biomeholdergetter.m_255043_(Biomes.f_186765_);
        }
        else if(hu<0.33F)
        {
            return  biomeholdergetter.m_255043_(Biomes.f_186767_);
        }
        else
        {
            if(t<-0.3f)
                return  biomeholdergetter.m_255043_(Biomes.f_186764_);
            else
                return  biomeholdergetter.m_255043_(Biomes.f_186763_);
        }
    }

    /**
     * W is accepted but not read. hu below 0 versus at or above 0, each split by high, gives four
     * keys.
     */
    public Holder<Biome> getLandMountT0(float hu,int W, boolean high)
    {
        if(hu<0.0)
        {
            if(high)
            {
                return  biomeholdergetter.m_255043_(Biomes.f_186758_);
            }
            else
            {
                return  biomeholdergetter.m_255043_(Biomes.f_186756_);
            }
        }
        else
        {
            if(high)
            {
                return  biomeholdergetter.m_255043_(Biomes.f_186757_);
            }
            else
            {
                return  biomeholdergetter.m_255043_(Biomes.f_186755_);
            }
        }
    }

    /**
     * Same band thresholds and W splits as the mountain tier 4 table; only some of the keys
     * returned differ.
     */
    public Holder<Biome> getLandFlatT4(float hu,int W)
    {
        if(hu<-0.66F)
        {
            if(W==1)
                return  biomeholdergetter.m_255043_(Biomes.f_48159_);
            else if(W==2)
                return  biomeholdergetter.m_255043_(Biomes.f_48194_);
            else
                return  biomeholdergetter.m_255043_(Biomes.f_48203_);
        }
        else if(hu<-0.33F)
        {
            if(W==0)
                return  biomeholdergetter.m_255043_(Biomes.f_48203_);
            else
                return  biomeholdergetter.m_255043_(Biomes.f_186753_);
        }
        else if(hu<0.33F)
        {
            return  biomeholdergetter.m_255043_(Biomes.f_48157_);
        }
        else if(hu<0.66F)
        {
            return  biomeholdergetter.m_255043_(Biomes.f_186769_);
        }
        else
        {
            if(W==0)
                return  biomeholdergetter.m_255043_(Biomes.f_48222_);
            else
                return  biomeholdergetter.m_255043_(Biomes.f_48197_);
        }
    }

    /**
     * Four bands, at -0.33, 0.33 and 0.66. In the second band high takes priority, so a high cell
     * ignores W.
     */
    public Holder<Biome> getLandFlatT3(float hu,int W,boolean high)
    {
        if(hu<-0.33F)
        {
            return  biomeholdergetter.m_255043_(Biomes.f_48203_);
        }
        else if(hu<0.33F)
        {
            if(high)
            {
                return  biomeholdergetter.m_255043_(Biomes.f_186754_);
            }
            else
            {
                if(W==0)
                    return  biomeholdergetter.m_255043_(Biomes.f_48202_);
                else
                    return  biomeholdergetter.m_255043_(Biomes.f_48176_);
            }
            
        }
        else if(hu<0.66F)
        {
            if(W==0)
                return  biomeholdergetter.m_255043_(Biomes.f_48205_);
            else
                return  biomeholdergetter.m_255043_(Biomes.f_48179_);
        }
        else
        {
            if(W==0)
                return  biomeholdergetter.m_255043_(Biomes.f_48207_);
            else
                return  biomeholdergetter.m_255043_(Biomes.f_220595_);
        }
    }
    /**
     * Matches tier 3 in its first two bands. The third band repeats the mountain tier 2 rule,
     * where W=0 splits on high.
     */
    public Holder<Biome> getLandFlatT2(float hu,int W,boolean high)
    {
        if(hu<-0.33F)
        {
            return  biomeholdergetter.m_255043_(Biomes.f_48203_);
        }
        else if(hu<0.33F)
        {
            if(high)
            {
                return  biomeholdergetter.m_255043_(Biomes.f_186754_);
            }
            else
            {
                if(W==0)
                {
                    return  biomeholdergetter.m_255043_(Biomes.f_48202_);
                }
                else 
                    return  biomeholdergetter.m_255043_(Biomes.f_48176_);
                
            }
        }
        else if(hu<0.66F)
        {
            if(W==0)
            {
                if(high)
                {
                    return  biomeholdergetter.m_255043_(Biomes.f_48149_);
                }    
                else
                    return  biomeholdergetter.m_255043_(Biomes.f_186762_);
                
            }
            else
                return  biomeholdergetter.m_255043_(Biomes.f_271432_);
        }
        else
        {
            if(W==0)
                return  biomeholdergetter.m_255043_(Biomes.f_48205_);
            else
                return  biomeholdergetter.m_255043_(Biomes.f_48151_);
        }
    }

    /**
     * Same bands as the mountain tier 1 table, except in the wettest band: W=0 returns its own
     * key, and only W of 1 or 2 falls through to the t test at -0.3.
     */
    public Holder<Biome> getLandFlatT1(float hu,int W,float t)
    {
        if(hu<-0.55F)
        {
            return  biomeholdergetter.m_255043_(Biomes.f_186766_);
        }
        else if(hu<-0.11F)
        {
            return  biomeholdergetter.m_255043_(Biomes.f_186765_);
        }
        else if(hu<0.33F)
        {
            return  biomeholdergetter.m_255043_(Biomes.f_186767_);
        }
        else
        {
            if(W==0)
            {
                return  biomeholdergetter.m_255043_(Biomes.f_48206_);
            }
            else
            {
                if(t<-0.3f)
                return  biomeholdergetter.m_255043_(Biomes.f_186764_);
            else
                return  biomeholdergetter.m_255043_(Biomes.f_186763_);
            }
            
        }
    }

    /**
     * Below hu 0, W=0 gives one key and any W above 0 another; at or above 0, a single key is
     * returned.
     */
    public Holder<Biome> getLandFlatT0(float hu,int W)
    {
        if(hu<0.0)
        {
            if(W==0)
            {
                return  biomeholdergetter.m_255043_(Biomes.f_186761_);
            }
            else
                return  biomeholdergetter.m_255043_(Biomes.f_48182_);
        }
        else
        {
            return  biomeholdergetter.m_255043_(Biomes.f_48152_);
        }
    }


}
