/*
 * Runs multithreaded thermal erosion on a MAP grid seeded from an input height field.
 * ComputeThermal cuts the interior rows into strips; each cycle it copies stone plus soil into the
 * shared array af, then runs even strips and odd strips in two waves so neighbouring strips are
 * not processed at the same time. Within a wave, soil slides from each cell toward any of its
 * eight neighbours whose drop exceeds a talus slope. After every cycle thermal2MT pins masked
 * river cells back to fixed heights.
 */
package dalvavio.wanggeqinshi;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Thermal2{

	/**
	 * Covers the half-open strip [stx,edx) by [sty,edy); ComputeThermal gives each one the rows of
	 * two adjacent soil strips.
	 */
	static class PTfenghua implements Runnable{
		MAP m;
		int stx,sty,edx,edy,w,h;
		public PTfenghua(MAP m,int stx,int sty,int edx,int edy) {
			this.m=m;
			this.stx=stx;this.sty=sty;
			this.edx=edx;this.edy=edy;
			w=m.w;h=m.h;
		}
		@Override
		public void run() {
			for(int i=sty;i<edy;i++) {
				for(int j=stx;j<edx;j++) {
					int p=i*w+j;
				}
			}
		}
		
	}
	/**
	 * Each of the eight neighbours lower by more than slope takes kt*(dh-slope)/16 of stone from
	 * the cell, with diagonal drops first scaled by 1/√2 for their longer distance; a straight
	 * drop of 1.5 with slope 0.7 and kt 1 moves 0.05. Indices p±1 and p±w need the strip to stay
	 * off the border rows and columns.
	 */
	static class PartThermal1 implements Runnable{
		MAP m;
		int stx,sty,edx,edy,w,h;
		float[] af;
		float slope,kt,over16=1/16.0f,overrt2=(float)(1/Math.sqrt(2.0f));
		public PartThermal1(MAP m,int stx,int sty,int edx,int edy,float[] af,float slope,float kt) {
			this.m=m;
			this.stx=stx;this.sty=sty;
			this.edx=edx;this.edy=edy;
			this.af=af;
			w=m.w;h=m.h;
			this.slope=slope;
			this.kt=kt;
		}
		@Override
		public void run() {
			for(int i=sty;i<edy;i++)
				for(int j=stx;j<edx;j++) {
					int p=i*w+j,q;
					//当中心点大于slope时
					float dh=0;
					q=p+1;dh=af[p]-af[q];if(dh>slope) {m.cells[p].stone_h-=kt*(dh-slope)*over16;m.cells[q].stone_h+=kt*(dh-slope)*over16;}
					q=p-1;dh=af[p]-af[q];if(dh>slope) {m.cells[p].stone_h-=kt*(dh-slope)*over16;m.cells[q].stone_h+=kt*(dh-slope)*over16;}
					q=p+w;dh=af[p]-af[q];if(dh>slope) {m.cells[p].stone_h-=kt*(dh-slope)*over16;m.cells[q].stone_h+=kt*(dh-slope)*over16;}
					q=p-w;dh=af[p]-af[q];if(dh>slope) {m.cells[p].stone_h-=kt*(dh-slope)*over16;m.cells[q].stone_h+=kt*(dh-slope)*over16;}
					q=p+w+1;dh=af[p]-af[q];dh*=overrt2;if(dh>slope) {m.cells[p].stone_h-=kt*(dh-slope)*over16;m.cells[q].stone_h+=kt*(dh-slope)*over16;}
					q=p+w-1;dh=af[p]-af[q];dh*=overrt2;if(dh>slope) {m.cells[p].stone_h-=kt*(dh-slope)*over16;m.cells[q].stone_h+=kt*(dh-slope)*over16;}
					q=p-w+1;dh=af[p]-af[q];dh*=overrt2;if(dh>slope) {m.cells[p].stone_h-=kt*(dh-slope)*over16;m.cells[q].stone_h+=kt*(dh-slope)*over16;}
					q=p-w-1;dh=af[p]-af[q];dh*=overrt2;if(dh>slope) {m.cells[p].stone_h-=kt*(dh-slope)*over16;m.cells[q].stone_h+=kt*(dh-slope)*over16;}
				}
		}
		
	}
	/**
	 * Soil leaving a cell is half its largest neighbour drop, capped at the cell's soil, and is
	 * shared among neighbours lower by more than slope in proportion to their drops. With slope 1,
	 * drops 2 and 1.5 and enough soil, 1.0 moves, split about 0.571 and 0.429.
	 */
	static class PartThermal2 implements Runnable{
		MAP m;
		int stx,sty,edx,edy,w,h;
		float[] af;
		float slope,kt,over8=1/8.0f,overrt2=(float)(1/Math.sqrt(2.0f));
		public PartThermal2(MAP m,int stx,int sty,int edx,int edy,float[] af,float slope,float kt) {
			this.m=m;
			this.stx=stx;this.sty=sty;
			this.edx=edx;this.edy=edy;
			this.af=af;
			w=m.w;h=m.h;
			this.slope=slope;
			this.kt=kt;
		}
		@Override
		public void run() {
			float[] vp=new float[8];
			for(int i=sty;i<edy;i++)
				for(int j=stx;j<edx;j++) {
					int p=i*w+j,q;
					for(int k=0;k<8;k++) vp[k]=0;//将vp清零
					float dh=0;
					float maxDh=0;
					q=p+1;dh=af[p]-af[q];vp[0]=dh;if(dh>maxDh) maxDh=dh;
					q=p-1;dh=af[p]-af[q];vp[1]=dh;if(dh>maxDh) maxDh=dh;
					q=p+w;dh=af[p]-af[q];vp[2]=dh;if(dh>maxDh) maxDh=dh;
					q=p-w;dh=af[p]-af[q];vp[3]=dh;if(dh>maxDh) maxDh=dh;
					q=p+w+1;dh=af[p]-af[q];dh*=overrt2;vp[4]=dh;if(dh>maxDh) maxDh=dh;
					q=p+w-1;dh=af[p]-af[q];dh*=overrt2;vp[5]=dh;if(dh>maxDh) maxDh=dh;
					q=p-w+1;dh=af[p]-af[q];dh*=overrt2;vp[6]=dh;if(dh>maxDh) maxDh=dh;
					q=p-w-1;dh=af[p]-af[q];dh*=overrt2;vp[7]=dh;if(dh>maxDh) maxDh=dh;
					float sum=0;
					// sum stays 0 only when no drop exceeds slope, and then every transfer below
					// is skipped, so nothing divides by zero.
					for(int k=0;k<8;k++) if(vp[k]>slope) sum+=vp[k];
					maxDh*=0.5f;
					if(maxDh>m.cells[p].soil_h) maxDh=m.cells[p].soil_h;
					q=p+1;dh=af[p]-af[q];if(vp[0]>slope) {m.cells[p].soil_h-=maxDh*vp[0]/sum;m.cells[q].soil_h+=maxDh*vp[0]/sum;}
					q=p-1;dh=af[p]-af[q];if(vp[1]>slope) {m.cells[p].soil_h-=maxDh*vp[1]/sum;m.cells[q].soil_h+=maxDh*vp[1]/sum;}
					q=p+w;dh=af[p]-af[q];if(vp[2]>slope) {m.cells[p].soil_h-=maxDh*vp[2]/sum;m.cells[q].soil_h+=maxDh*vp[2]/sum;}
					q=p-w;dh=af[p]-af[q];if(vp[3]>slope) {m.cells[p].soil_h-=maxDh*vp[3]/sum;m.cells[q].soil_h+=maxDh*vp[3]/sum;}
					q=p+w+1;if(vp[4]>slope) {m.cells[p].soil_h-=maxDh*vp[4]/sum;m.cells[q].soil_h+=maxDh*vp[4]/sum;}
					q=p+w-1;if(vp[5]>slope) {m.cells[p].soil_h-=maxDh*vp[5]/sum;m.cells[q].soil_h+=maxDh*vp[5]/sum;}
					q=p-w+1;if(vp[6]>slope) {m.cells[p].soil_h-=maxDh*vp[6]/sum;m.cells[q].soil_h+=maxDh*vp[6]/sum;}
					q=p-w-1;if(vp[7]>slope) {m.cells[p].soil_h-=maxDh*vp[7]/sum;m.cells[q].soil_h+=maxDh*vp[7]/sum;}
				}
		}
		
	}
	/**
	 * Applies the same neighbour test to sediment: each qualifying drop asks for kt*(dh-slope)/16,
	 * and if the requests exceed the cell's sediment they are all scaled down so the cell empties
	 * exactly.
	 */
	static class PartThermal3 implements Runnable{
		MAP m;
		int stx,sty,edx,edy,w,h;
		float[] af;
		float slope,kt,over16=1/16.0f,overrt2=(float)(1/Math.sqrt(2.0f));
		public PartThermal3(MAP m,int stx,int sty,int edx,int edy,float[] af,float slope,float kt) {
			this.m=m;
			this.stx=stx;this.sty=sty;
			this.edx=edx;this.edy=edy;
			this.af=af;
			w=m.w;h=m.h;
			this.slope=slope;
			this.kt=kt;
		}
		@Override
		public void run() {
			float[] vp=new float[8];
			for(int i=sty;i<edy;i++)
				for(int j=stx;j<edx;j++) {
					int p=i*w+j,q;
					for(int k=0;k<8;k++) vp[k]=0;//将vp清零
					float dh=0;
					q=p+1;dh=af[p]-af[q];if(dh>slope) {vp[0]=kt*(dh-slope)*over16;}
					q=p-1;dh=af[p]-af[q];if(dh>slope) {vp[1]=kt*(dh-slope)*over16;}
					q=p+w;dh=af[p]-af[q];if(dh>slope) {vp[2]=kt*(dh-slope)*over16;}
					q=p-w;dh=af[p]-af[q];if(dh>slope) {vp[3]=kt*(dh-slope)*over16;}
					q=p+w+1;dh=af[p]-af[q];dh*=overrt2;if(dh>slope) {vp[4]=kt*(dh-slope)*over16;}
					q=p+w-1;dh=af[p]-af[q];dh*=overrt2;if(dh>slope) {vp[5]=kt*(dh-slope)*over16;}
					q=p-w+1;dh=af[p]-af[q];dh*=overrt2;if(dh>slope) {vp[6]=kt*(dh-slope)*over16;}
					q=p-w-1;dh=af[p]-af[q];dh*=overrt2;if(dh>slope) {vp[7]=kt*(dh-slope)*over16;}
					
					float sum=vp[0]+vp[1]+vp[2]+vp[3]+vp[4]+vp[5]+vp[6]+vp[7];
					float  v;
					// Requests totalling 0.4 against 0.1 of sediment give v = 0.25; a sum of 0
					// never exceeds nonnegative sediment, so v stays 1.
					if(sum>m.cells[p].sedi_h) v=m.cells[p].sedi_h/sum;
					else v=1;
					q=p+1;dh=af[p]-af[q];if(dh>slope) {m.cells[p].sedi_h-=vp[0]*v;m.cells[q].sedi_h+=vp[0]*v;}
					q=p-1;dh=af[p]-af[q];if(dh>slope) {m.cells[p].sedi_h-=vp[1]*v;m.cells[q].sedi_h+=vp[1]*v;}
					q=p+w;dh=af[p]-af[q];if(dh>slope) {m.cells[p].sedi_h-=vp[2]*v;m.cells[q].sedi_h+=vp[2]*v;}
					q=p-w;dh=af[p]-af[q];if(dh>slope) {m.cells[p].sedi_h-=vp[3]*v;m.cells[q].sedi_h+=vp[3]*v;}
					q=p+w+1;dh=af[p]-af[q];dh*=overrt2;if(dh>slope) {m.cells[p].sedi_h-=vp[4]*v;m.cells[q].sedi_h+=vp[4]*v;}
					q=p+w-1;dh=af[p]-af[q];dh*=overrt2;if(dh>slope) {m.cells[p].sedi_h-=vp[5]*v;m.cells[q].sedi_h+=vp[5]*v;}
					q=p-w+1;dh=af[p]-af[q];dh*=overrt2;if(dh>slope) {m.cells[p].sedi_h-=vp[6]*v;m.cells[q].sedi_h+=vp[6]*v;}
					q=p-w-1;dh=af[p]-af[q];dh*=overrt2;if(dh>slope) {m.cells[p].sedi_h-=vp[7]*v;m.cells[q].sedi_h+=vp[7]*v;}
				}
		}
		
	}
	/**
	 * Owns the strip tasks and a pool of thread_count threads; every task reads the same af array,
	 * which oneCycle refills.
	 */
	static class ComputeThermal{
		MAP m;
		int threadc,w,h;
		float[] af;
		PTfenghua[] ptfh;
		PartThermal2[] pt2;
		PartThermal3[] pt3;
		ExecutorService es;
		Future[] future;
		public ComputeThermal(int thread_count,MAP map) {
			threadc=thread_count;w=map.w;h=map.h;m=map;
			float slopesoil=1.0f,slopesedi=0.1f;
			float ksoil=1.0f,ksedi=0.5f;
			af=new float[w*h];
			ptfh=new PTfenghua[threadc];
			pt2=new PartThermal2[threadc*2];
			pt3=new PartThermal3[threadc*2];
			es=Executors.newFixedThreadPool(thread_count);
			future=new Future[thread_count];
			int i;
			// Rows split into 2*threadc strips of h/threadc/2 rows from row 1 up to h-1, with
			// columns 1 to w-2, keeping neighbour indices in range; h = 256 and 4 threads give
			// [1,32), [32,64), ..., [192,224), [224,255).
			int band=h/threadc;
			band/=2;
			int st=1,ed=0;
			// An even strip writes only one row past each edge, so even strips never share rows
			// when band is at least 2; the same holds for odd strips.
			for(i=0;i<threadc-1;i++) {
				int tmp=st;
				ed=(2*i+1)*band;
				pt2[2*i]=new PartThermal2(map,1,st,w-1,ed,af,slopesoil,ksoil);
				pt3[2*i]=new PartThermal3(map,1,st,w-1,ed,af,slopesedi,ksedi);
				st=ed;
				ed=(2*i+2)*band;
				//fenghua
				ptfh[i]=new PTfenghua(map,1,tmp,w-1,ed);
				pt2[2*i+1]=new PartThermal2(map,1,st,w-1,ed,af,slopesoil,ksoil);
				pt3[2*i+1]=new PartThermal3(map,1,st,w-1,ed,af,slopesedi,ksedi);
				st=ed;
			}
			//最后一条
			ptfh[threadc-1]=new PTfenghua(map,1,st,w-1,h-1);
			// After the loop ed is (2*threadc-2)*band, so the last even strip gets one band and
			// the last odd strip takes all rows left before h-1.
			ed+=band;
			pt2[2*threadc-2]=new PartThermal2(map,1,st,w-1,ed,af,slopesoil,ksoil);
			pt3[2*threadc-2]=new PartThermal3(map,1,st,w-1,ed,af,slopesedi,ksedi);
			st=ed;
			ed=h-1;
			pt2[2*threadc-1]=new PartThermal2(map,1,st,w-1,ed,af,slopesoil,ksoil);
			pt3[2*threadc-1]=new PartThermal3(map,1,st,w-1,ed,af,slopesedi,ksedi);
		}
		/**
		 * Waits on every ptfh task, takes the af snapshot, then runs all even soil strips and
		 * waits before starting the odd ones, so both waves read pre-move heights. A failing task
		 * is printed and the cycle goes on; only soil moves here.
		 */
		public void oneCycle() {
			int i;
			for(i=0;i<threadc;i++) future[i]=es.submit(ptfh[i]);
			try {
				for(i=0;i<threadc;i++) future[i].get();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			for(i=0;i<w*h;i++) af[i]=m.cells[i].stone_h+m.cells[i].soil_h;
			try {
				for(i=0;i<threadc;i++) future[i]=es.submit(pt2[2*i]);
				for(i=0;i<threadc;i++) future[i].get();
				for(i=0;i<threadc;i++) future[i]=es.submit(pt2[2*i+1]);
				for(i=0;i<threadc;i++) future[i].get();
			} catch (Exception e) {
				e.printStackTrace();
			}
			//just ignore sedi transport
			
		}
	}
	
	public static MAP thermal2MT(float[] inmap,int[] rmask,float[] river,int width,int height,int cycles) {
		MAP map=new MAP(width, height);
		long st=System.currentTimeMillis();
		// cycles counts down, so c keeps the original count; with 0 cycles the double division
		// prints NaN or Infinity instead of throwing.
		int c=cycles;
		int w=width,h=height;
		float g=9.81f,dt=0.01f,kt=1.0f,ktsedi=0.3f,slope=0.7f,slopesoil=0.4f,slopesedi=0.1f;
		float[] af=new float[w*h];
		float overrt2=(float)(1/Math.sqrt(2.0f)),over16=1/16.0f;
		int i;
        // Stone is set to input minus 5 and soil to 5, so stone plus soil starts equal to inmap.
        for(i=0;i<w*h;i++) {
        	map.cells[i].stone_h=inmap[i];//地质
        	map.cells[i].stone_h-=5;
        	map.cells[i].soil_h=5;//基础厚度
        	map.cells[i].sedi_h=0;//初始无悬浮物质
        }
        int count=0;
        // Counts nonzero mask entries to size the arrays, then a second pass fills them in index
        // order.
        for(i=0;i<w*h;i++) if(rmask[i]!=0) count++;
        int[] maskindex=new int[count];
        float[] maskheight=new float[count];
        count=0;
        for(i=0;i<w*h;i++) if(rmask[i]!=0) {maskindex[count]=i;maskheight[count]=river[i];count++;}
        ComputeThermal ct=new ComputeThermal(4, map);
		while(cycles>0) {
			ct.oneCycle();
			// Resetting after each cycle holds river cells at their given height with no soil or
			// sediment, so they act as fixed sinks.
			for(i=0;i<maskindex.length;i++) {
				map.cells[maskindex[i]].stone_h=maskheight[i];
				map.cells[maskindex[i]].soil_h=0;
				map.cells[maskindex[i]].sedi_h=0;
			}
			
			cycles--;
		}
		ct.es.shutdown();
		
		long et=System.currentTimeMillis();
		et-=st;
		System.out.println("Thermal2 total "+et+"ms\navg "+1.0*et/c+"ms");
		return map;
	}
}
