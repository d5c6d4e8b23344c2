package com.example.examplemod;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import dalvavio.eroutil.Eroutil;
import dalvavio.eroutil.MyUtil;
import dalvavio.noiseoperations.Stratify;
import dalvavio.pLGTerraGenTectonUpAndFluv.LGTerraGen2016;
import dalvavio.pLGTerraGenTectonUpAndFluv.LGTerraGen2016MC1201;
import dalvavio.wanggeqinshi.MAP;
import dalvavio.wanggeqinshi.Thermal2;

/**
 * Four fixed-size caches of 4096x4096 area maps. Each has its own lookup table whose rows are
 * {used flag, key, slot index}, kept in most-recently-used order, so row 0 is the newest and the
 * last row is the one reused. Moving a row carries its slot index with it, so the cached arrays
 * themselves never move.
 */
public class SHTerrainGenerator {
	private static final Object lock=new Object(),getareaHlock=new Object(),getareaRlock=new Object(),getareaSlock=new Object(),getareaUlock=new Object();
	private static final Logger LOGGER = LogManager.getLogger();
	private static int[][] areaheightmapcache;
	private static byte[][] arearivercache;
	private static byte[][] areaupliftcache;
	private static byte[][] areaslopecache;
	private static int[][]tableheight,tableriver,tableuplift,tableslope;
	private static final int CACHECOUNT=8;

	/**
	 * Returns the cached height map for an area, loading it from disk and generating it first if
	 * the file is missing, or null if the area cannot be built or its file read. The returned array
	 * is owned by the cache and is overwritten when its slot is reused.
	 */
	public static int[] getAreaheightmap(long seed,int areax,int areaz){
		synchronized(getareaHlock){

			// The key is a hash of seed and area coordinates truncated to int, and only this key
			// is compared on lookup.
			int key=(int) MyUtil.hash21(seed,MyUtil.hash21(areax,areaz));
			for (int i=0; i<CACHECOUNT; i++) {
				if ((tableheight[i][0]==1)&&(tableheight[i][1]==key)) {
					if (i>0) {
						int[]tai=tableheight[i];

						// On a hit, the row moves to the front so it is evicted last.
						for (int k=i; k>0; k--)tableheight[k]=tableheight[k-1];
						tableheight[0]=tai;
					}
					return areaheightmapcache[tableheight[0][2]];
				}
			}//not found in cache

			String areaFileName=DalvaVio.mod_dir+"/"+seed+"/"+areax+"_"+areaz+".height.png";
			File areaFile=new File(areaFileName);
			if (!(areaFile.exists())) {//file not exist
				if(!genAreaFile(seed,areax,areaz,0))return null;
			}

			// The file is read before any row is marked, so a failed read leaves the table unchanged.
			LOGGER.info("ReadAreaFile ( "+areax+","+areaz);
			int[]data=MyUtil.readImageFromArray(areaFileName);
			if(data==null)return null;

			// The last row is the least recently used, so its slot is reused for the new area.
			tableheight[CACHECOUNT-1][0]=1;//read file to cache
			tableheight[CACHECOUNT-1][1]=key;
			int[]tai=tableheight[CACHECOUNT-1];

			for (int k=CACHECOUNT-1; k>0; k--)tableheight[k]=tableheight[k-1];
			tableheight[0]=tai;

			int index=tableheight[0][2];
			for(int i=0;i<data.length;i++){
				// Only the low 16 bits of each pixel are kept as height.
				areaheightmapcache[index][i]=(data[i]&0XFFFF);
			}
			return areaheightmapcache[tableheight[0][2]];
		}
	}

	/**
	 * Unlike the height map, this never generates anything: it returns null when the river file
	 * does not exist yet, so the height map should be requested first.
	 */
	public static byte[] getAreaRivermap(long seed,int areax,int areaz){

		int key=(int) MyUtil.hash21(seed,MyUtil.hash21(areax,areaz));
		synchronized(getareaRlock){
			for (int i=0; i<CACHECOUNT; i++) {
				if ((tableriver[i][0]==1)&&(tableriver[i][1]==key)) {
					if (i>0) {
						int[]tai=tableriver[i];
						for (int k=i; k>0; k--)tableriver[k]=tableriver[k-1];
						tableriver[0]=tai;
					}
					return arearivercache[tableriver[0][2]];//array of river
				}
			}

			String areaRiverName=DalvaVio.mod_dir+"/"+seed+"/"+areax+"_"+areaz+".river.png";
			File areaRiver=new File(areaRiverName);
			if(!(areaRiver.exists()))return null;
			// The slot is filled before the row is marked used, so an early null return leaves the
			// table unchanged.
			int indexAriver=tableriver[CACHECOUNT-1][2];

			LOGGER.info("ReadAreaRiver ( "+areax+","+areaz);
			int[]data=MyUtil.readImageFromArray(areaRiverName);
			for(int i=0;i<data.length;i++){
				arearivercache[indexAriver][i]=((byte)data[i]);
			}

			tableriver[CACHECOUNT-1][0]=1;//mark the last slot as used and store its key
			tableriver[CACHECOUNT-1][1]=key;
			int[]tai=tableriver[CACHECOUNT-1];
			for (int k=CACHECOUNT-1; k>0; k--)tableriver[k]=tableriver[k-1];//shift entries down by one
			tableriver[0]=tai;//move the new entry to the front
			return arearivercache[tableriver[0][2]];
		}

	}
	/**
	 * Same caching rules as the river map; returns null when the uplift file does not exist.
	 */
	public static byte[] getAreaUpliftmap(long seed,int areax,int areaz){
		int key=(int) MyUtil.hash21(seed,MyUtil.hash21(areax,areaz));
		synchronized(getareaUlock){
			for (int i=0; i<CACHECOUNT; i++) {
				if ((tableuplift[i][0]==1)&&(tableuplift[i][1]==key)) {
					if (i>0) {
						int[]tai=tableuplift[i];

						for (int k=i; k>0; k--)tableuplift[k]=tableuplift[k-1];
						tableuplift[0]=tai;
					}
					return areaupliftcache[tableuplift[0][2]];
				}
			}

			String areaUpliftName=DalvaVio.mod_dir+"/"+seed+"/"+areax+"_"+areaz+".uplift.png";
			File areaUP=new File(areaUpliftName);
			if(!(areaUP.exists()))return null;
			int indexAuplift=tableuplift[CACHECOUNT-1][2];
			LOGGER.info("ReadAreaUplift ( "+areax+","+areaz);
			int[]data=MyUtil.readImageFromArray(areaUpliftName);
			for(int i=0;i<data.length;i++){
				areaupliftcache[indexAuplift][i]=((byte)data[i]);
			}

			tableuplift[CACHECOUNT-1][0]=1;//mark the last slot as used and store its key
			tableuplift[CACHECOUNT-1][1]=key;
			int[]tai=tableuplift[CACHECOUNT-1];
			for (int k=CACHECOUNT-1; k>0; k--)tableuplift[k]=tableuplift[k-1];//shift entries down by one
			tableuplift[0]=tai;//move the new entry to the front
			return areaupliftcache[tableuplift[0][2]];
		}
	}
	/**
	 * Same caching rules as the river map; returns null when the slope file does not exist.
	 */
	public static byte[] getAreaSlopemap(long seed,int areax,int areaz){
		int key=(int) MyUtil.hash21(seed,MyUtil.hash21(areax,areaz));
		synchronized(getareaSlock){
			for (int i=0; i<CACHECOUNT; i++) {
				if ((tableslope[i][0]==1)&&(tableslope[i][1]==key)) {
					if (i>0) {
						int[]tai=tableslope[i];

						for (int k=i; k>0; k--)tableslope[k]=tableslope[k-1];
						tableslope[0]=tai;
					}
					return areaslopecache[tableslope[0][2]];
				}
			}
			String areaSlopeName=DalvaVio.mod_dir+"/"+seed+"/"+areax+"_"+areaz+".slope.png";
			File areaS=new File(areaSlopeName);
			if(!(areaS.exists()))return null;
			int indexASlope=tableslope[CACHECOUNT-1][2];
			LOGGER.info("ReadAreaSlope ( "+areax+","+areaz);
			int[]data=MyUtil.readImageFromArray(areaSlopeName);
			for(int i=0;i<data.length;i++){
				areaslopecache[indexASlope][i]=((byte)data[i]);
			}

			tableslope[CACHECOUNT-1][0]=1;//mark the last slot as used and store its key
			tableslope[CACHECOUNT-1][1]=key;
			int[]tai=tableslope[CACHECOUNT-1];
			for (int k=CACHECOUNT-1; k>0; k--)tableslope[k]=tableslope[k-1];//shift entries down by one
			tableslope[0]=tai;//move the new entry to the front
			return areaslopecache[tableslope[0][2]];
		}
	}
	/**
	 * The first free y above the column that the chunk fills build at block (x, z): the ground,
	 * lowered where a river runs but never below 62, and with countwater the top of the water
	 * over it (63 over low ground).
	 */
	public static int getBaseHeight(long seed,int x,int z,boolean countwater){
		int areax=Math.floorDiv(x,4096),areaz=Math.floorDiv(z,4096);
		int i=Math.floorMod(z,4096)*4096+Math.floorMod(x,4096);
		int h=getAreaheightmap(seed,areax,areaz)[i];
		int d=getAreaRivermap(seed,areax,areaz)[i];
		if(h<63){
			d=63-h;
		}else if(d>90){
			h-=d-100;
			d-=100;
			if(h<62){
				d-=62-h;
				h=62;
			}
		}else{
			d=0;
		}
		return countwater?h+d:h;
	}
	/**
	 * Builds all four area images for one area and writes them as PNGs. Returns false if any write
	 * throws, and true if the height file already exists.
	 */
	private static boolean genAreaFile(long seed,int areax,int areaz,int size) {
		synchronized(lock){
			System.out.println("Generating AreaFiles for "+areax+","+areaz);
			String areaFileName=DalvaVio.mod_dir+"/"+seed+"/"+areax+"_"+areaz+".height.png";
			File areaFile=new File(areaFileName);
			// Checked again under the lock because another caller may have generated the same area
			// while this one waited.
			if(areaFile.exists())return true;
			{
				long areaseed=MyUtil.hash21(seed,MyUtil.hash21(areax, areaz));
				LGTerraGen2016.LGTGMAP lgtgmap=LGTerraGen2016MC1201.genMap((int)areaseed);
				float[]map=new float[4096*4096];
				float[]rivermap=new float[4096*4096];
				int[]rivermask=new int[4096*4096];
				for(int i=0;i<4096;i++)for(int j=0;j<4096;j++){//convert to 1d arrays
					// The source maps are indexed [i][j], and this flattens them with j as the
					// row.
					int p=j*4096+i;
					map[p]=lgtgmap.heightmap[i][j];
					rivermap[p]=lgtgmap.river[i][j];
					rivermask[p]=lgtgmap.rivermask[i][j];
				}
				float[]taf4=MyUtil.genTerraPf(16,256,256,8,0,true,(seed+3));
				float[]taf5=MyUtil.genTerraPf(32,128,128,16,16,true,seed+3);
				float[]taf6=MyUtil.genTerraPf(64,64,64,32,32,true,2);
				float[]taf7=MyUtil.genTerraPf(8,512,512,32,32,true,seed+2);
				float[]taihang=MyUtil.genTerraPf(2048,2,2,32,32,true,areaseed+1);
				float[]tafwarp=new float[4096*4096];//warp the generated terrain with layered noise
				for(int i=0;i<4096;i++)for(int j=0;j<4096;j++){
					int p=i*4096+j;
					tafwarp[p]=taf6[p]+0.5f*(0.5f-Math.abs(taf5[p]))+0.25f*Math.abs(taf4[p])+0.125f*taf7[p];
					if ( lgtgmap.uplift[p]>0.0001f)map[p]+=16*tafwarp[p]*(lgtgmap.mountain[j][i]);
					else {map[p]+=2f*Math.abs(tafwarp[p]);}
				}
				float[]mapstratify=map.clone();
				float[]mapstratifyTH=map.clone();
				Stratify.stratify(mapstratify, 4096, 4096, (int)areaseed );
				Stratify.stratifyTAIHANG(mapstratifyTH, 4096, 4096, (int)areaseed );
				for(int i=0;i<4096;i++)for(int j=0;j<4096;j++){//blend stratified heights by mountain weight
					int p=i*4096+j;
					map[p]=map[p]*(1-lgtgmap.mountain[j][i])+mapstratify[p]*(lgtgmap.mountain[j][i]);
					mapstratifyTH[p]=map[p]*(1-lgtgmap.mountain[j][i])+mapstratifyTH[p]*(lgtgmap.mountain[j][i]);
					// Maps the noise to a 0..1 blend weight: below 0 gives 0, 0..0.2 is scaled by
					// 5 (0.1 gives 0.5), and 0.2 or more gives 1.
					if (taihang[p]<0f){taihang[p]=0f;}
					else if (taihang[p]<0.2f){taihang[p]*=5;}
					else {taihang[p]= 1f;}
					map[p]=map[p]*(1-taihang[p])+mapstratifyTH[p]*(taihang[p]);
				}
				MAP mp=Thermal2.thermal2MT(map,rivermask,rivermap,4096,4096,4);
				float[]taf1=MyUtil.genTerraPf(512,8,8,areax* 8,areaz* 8,true,3);//gen continent
				float[]taf2=MyUtil.genTerraPf(256,16,16,areax*16,areaz*16,true,3);
				float[]taf3=MyUtil.genTerraPf(128,32,32,areax*32,areaz*32,true,2);
				int[]upliftoutput=new int[4096*4096];
				for(int i=0;i<taf1.length;i++){
					taf1[i]=30+30*(taf1[i]+0.5f*taf2[i]+0.25f*taf3[i]);
					map[i]=mp.cells[i].stone_h+mp.cells[i].soil_h+mp.cells[i].sedi_h+60.5f;
					// The cap is continuous at 305 (315-100/10) and stays below 315; for example,
					// 395 becomes 314.
					if (map[i]>305) map[i]=315-100/(map[i]-295); //soft cap on high peaks
					// Where the continent value is below 100, height is blended toward the
					// continent noise, and river mask values below 100 there are set to 50.
					if (lgtgmap.continent[i]<100){
						map[i]=lgtgmap.continent[i]*taf1[i]+(1-lgtgmap.continent[i])*map[i];
						if(rivermask[i] < 100) rivermask[i]=50;
					}
					else if(lgtgmap.uplift[i]>0.00009F){
						upliftoutput[i]=100;
					}
				}
				mp=null;
				int[]imap=new int[map.length];
				float[]fmapi=new float[map.length];
				// Slope is taken from the truncated integer heights so it matches the height image
				// that is written.
				for (int i=0;i<map.length;i++){imap[i]=(int)map[i];fmapi[i]=imap[i];}
				float[]slope=Eroutil.calcslope(fmapi,4096,4096);
				int[]islope=new int[slope.length];
				// Slopes steeper than 1.2 are marked 100, and all others are marked 0.
				for (int i=0;i<islope.length;i++){if(slope[i]>1.2){islope[i]=100;}else{islope[i]=0;}}
				File seedDir=new File (DalvaVio.mod_dir+"/"+seed);
				if(!(seedDir.exists()))seedDir.mkdirs();
				String areaRiverName=DalvaVio.mod_dir+"/"+seed+"/"+areax+"_"+areaz+".river.png";
				String areaUpliftName=DalvaVio.mod_dir+"/"+seed+"/"+areax+"_"+areaz+".uplift.png";
				String areaSlopeName=DalvaVio.mod_dir+"/"+seed+"/"+areax+"_"+areaz+".slope.png";
				try {
					MyUtil.writeImageFromArray1201(areaFileName,"png",imap,4096,4096);
					MyUtil.writeImageFromArray(areaRiverName,"png",rivermask,4096,4096);
					MyUtil.writeImageFromArray(areaUpliftName,"png",upliftoutput,4096,4096);
					MyUtil.writeImageFromArray(areaSlopeName,"png",islope,4096,4096);
				} catch (Exception e) {//write output.
					e.printStackTrace();
					// A partly written height file would pass for a built area, so it goes.
					areaFile.delete();
					return false;
				}
				lgtgmap=null;
				map=null;
			}
			System.gc();
			return true;
		}
	}
	/**
	 * Must run before any getter, because every cache and table is null until then. It allocates
	 * eight 16M-entry slots per cache, about 512 MB for heights and 128 MB for each byte cache.
	 */
	public static void init (){
		areaheightmapcache=new int[CACHECOUNT][4096*4096];
		arearivercache=new byte[CACHECOUNT][4096*4096];
		areaupliftcache=new byte[CACHECOUNT][4096*4096];
		areaslopecache=new byte[CACHECOUNT][4096*4096];
		tableheight=new int[CACHECOUNT][3];
		tableriver=new int[CACHECOUNT][3];
		tableuplift=new int[CACHECOUNT][3];
		tableslope=new int[CACHECOUNT][3];
		for (int i=0; i<CACHECOUNT; i++){
				tableheight[i][0]=0;
				// Rows start unused, and each row owns the slot with the same number.
				tableheight[i][2]=i;
		}
		for (int i=0; i<CACHECOUNT; i++) {
			tableriver[i][0]=0;//[i][0]:if full
			tableriver[i][2]=i;//[i][2]:index
			tableuplift[i][0]=0;
			tableuplift[i][2]=i;
			tableslope[i][0]=0;
			tableslope[i][2]=i;

		}
	}
}
