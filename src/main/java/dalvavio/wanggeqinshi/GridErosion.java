/*
 * Simulates terrain change on a row-major height grid, where cell (row i, column j) is index
 * i*w+j, by stepping through a fixed number of cycles. erode runs a hydraulic pipe model: each
 * cycle adds rain, updates four outflow fluxes per cell from height differences, moves water and
 * derives velocity, erodes or deposits sediment by speed and steepest drop, then moves sediment by
 * bilinear sampling. thermal and thermalMT move stone toward lower neighbours wherever a drop
 * exceeds a slope threshold, then pin masked cells to river heights; thermalMT runs four row bands
 * on two threads. onlywater and onlywater2 run only the water flux steps on a plain terrain array,
 * the latter split into four quadrants on four threads. Loops skip the outer rows and columns so
 * neighbour reads stay in range, and each method prints its elapsed time.
 */
package dalvavio.wanggeqinshi;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class GridErosion {
	/**
	 * Needs width and height of at least 3 so there are interior cells, and inmap must hold
	 * width*height heights; the returned map carries stone, water and sediment heights.
	 */
	public static MAP erode(float[] inmap,int width,int height,int cycles){
		MAP map=new MAP(width,height);
		long st=System.currentTimeMillis();
		int c=cycles;
		int w=width,h=height;
		
		// kc scales the sediment a flow can carry, ke is the share of a shortfall taken from
		// stone, and kd is the share of an excess laid back down.
		float g=9.81f,dt=0.01f,kc=0.01f,ke=0.3f,kd=0.1f,keva=0.003f;
		
		// fl, fr, ft and fd hold flux toward p-1, p+1, p-w and p+w; they persist across cycles, so
		// flux builds up over steps rather than being recomputed from zero.
		float[] fl=new float[w*h];// outflow field
		float[] fr=new float[w*h];
		float[] ft=new float[w*h];
		float[] fd=new float[w*h];
		
		// sd snapshots sediment after the erosion pass so the transport pass samples pre-transport
		// values whatever order cells are visited in.
		float[] sd=new float[w*h]; // suspended sediment
		float[][] v=new float[w*h][2]; //velocity
		
		// Diagonal neighbours are √2 apart, so diagonal height drops are scaled by about 0.7071 to
		// compare them with side drops.
		float overrt2=(float)(1/Math.sqrt(2));
		for(int i=0;i<w*h;i++){
			map.cells[i].stone_h=inmap[i];
			fl[i]=0;
			fr[i]=0;
			ft[i]=0;
			fd[i]=0;
			sd[i]=0;
			v[i][0]=0;
			v[i][1]=0;
		}
		
		
		while(cycles>0){
		
			
			
			// Rain adds dt*0.05 = 0.0005 to every cell, border included, once per cycle.
			for(int i=0;i<w*h;i++)
				map.cells[i].water_h+=dt*0.05f;
			
			for(int i=1;i<h-1;i++)
				for(int j=1;j<w-1;j++){
					int p=i*w+j;
					// Flux grows by dt*g times the drop in total height (water + stone + sediment)
					// and is clamped at zero, so it only points downhill; a drop of 0.5 adds
					// 0.01*9.81*0.5 ≈ 0.049.
					fl[p]=Math.max(0,fl[p]+dt*1*g*(map.cells[p].water_h+map.cells[p].stone_h+map.cells[p].sedi_h-map.cells[p-1].water_h-map.cells[p-1].stone_h-map.cells[p-1].sedi_h));
					fr[p]=Math.max(0,fr[p]+dt*1*g*(map.cells[p].water_h+map.cells[p].stone_h+map.cells[p].sedi_h-map.cells[p+1].water_h-map.cells[p+1].stone_h-map.cells[p+1].sedi_h));
					ft[p]=Math.max(0,ft[p]+dt*1*g*(map.cells[p].water_h+map.cells[p].stone_h+map.cells[p].sedi_h-map.cells[p-w].water_h-map.cells[p-w].stone_h-map.cells[p-w].sedi_h));
					fd[p]=Math.max(0,fd[p]+dt*1*g*(map.cells[p].water_h+map.cells[p].stone_h+map.cells[p].sedi_h-map.cells[p+w].water_h-map.cells[p+w].stone_h-map.cells[p+w].sedi_h));
					
					// scale outflow down if it exceeds the water in the cell
					if(ft[p]+fd[p]+fl[p]+fr[p]>0){
						// K is the share of the outflow the cell's water can cover in one step;
						// water 0.001 against total flux 0.2 gives K = 0.001/(0.2*0.01) = 0.5,
						// halving all four fluxes so the cell cannot go below zero.
						float K=map.cells[p].water_h*1*1/((ft[p]+fd[p]+fl[p]+fr[p])*dt);
						if(K<1){
							ft[p]*=K;
							fd[p]*=K;
							fr[p]*=K;
							fl[p]*=K;
						}
					}
				}
			
			// Runs as a separate pass so every flux is final before any cell reads its neighbours'
			// flux.
			for(int i=1;i<h-1;i++)
				for(int j=1;j<w-1;j++){
					int p=i*w+j;
					// Inflow is each neighbour's flux aimed at p (the right neighbour's left flux,
					// and so on) minus p's own four outflows.
					float dV=fl[p+1]+fr[p-1]+ft[p+w]+fd[p-w]-fl[p]-fr[p]-ft[p]-fd[p];
					
					dV=dV*dt;
					
					// The depth before the update is kept so the velocity can divide by the mean
					// of old and new depth; tf2 is 2/(old+new).
					float tf1=map.cells[p].water_h;
					
					map.cells[p].water_h+=dV;
					
					// water flow velocity
					float tf2=2/(tf1+map.cells[p].water_h);
					// Horizontal velocity is the net rightward flux averaged over the cell's left
					// and right faces; the vertical part is positive toward p+w.
					v[p][0]=0.5f*(fr[p-1]+fr[p]-fl[p+1]-fl[p])*tf2;
					v[p][1]=0.5f*(fd[p-w]+fd[p]-ft[p+w]-ft[p])*tf2;
					
				}
			
			for(int i=1;i<h-1;i++)
				for(int j=1;j<w-1;j++){
					int p=i*w+j;
					
					// pick up or deposit sediment depending on the steepest slope
					float dh1=0.01f;
					float dh2 =map.cells[p].stone_h-map.cells[p+1].stone_h;
					dh1=(dh2>dh1)?dh2:dh1;

					dh2 =map.cells[p].stone_h-map.cells[p-1].stone_h;
					dh1=(dh2>dh1)?dh2:dh1;

					dh2 =map.cells[p].stone_h-map.cells[p+w].stone_h;
					dh1=(dh2>dh1)?dh2:dh1;

					dh2 =map.cells[p].stone_h-map.cells[p-w].stone_h;
					dh1=(dh2>dh1)?dh2:dh1;

					dh2 =(map.cells[p].stone_h-map.cells[p+w+1].stone_h)*overrt2;
					dh1=(dh2>dh1)?dh2:dh1;
					dh2 =(map.cells[p].stone_h-map.cells[p+w-1].stone_h)*overrt2;
					dh1=(dh2>dh1)?dh2:dh1;
					dh2 =(map.cells[p].stone_h-map.cells[p-w+1].stone_h)*overrt2;
					dh1=(dh2>dh1)?dh2:dh1;
					dh2 =(map.cells[p].stone_h-map.cells[p-w-1].stone_h)*overrt2;
					dh1=(dh2>dh1)?dh2:dh1;
					
					float tf1=(float)Math.sqrt(v[p][0]*v[p][0]+v[p][1]*v[p][1]);
					// Capacity is speed * kc * sine of the slope angle, since dh1/sqrt(dh1²+1) is
					// that sine; speed 2 and drop 1 give 2*0.01*0.7071 ≈ 0.0141.
					float sedi=(float)(tf1*kc*(dh1/Math.sqrt(dh1*dh1+1)));
					
					// Whatever leaves stone_h enters sedi_h and the reverse, so their sum at p
					// stays the same in this step.
					if(sedi>map.cells[p].sedi_h){
						map.cells[p].stone_h-=ke*(sedi-map.cells[p].sedi_h);
						map.cells[p].sedi_h+=ke*(sedi-map.cells[p].sedi_h);
					}else{
						map.cells[p].stone_h+=kd*(map.cells[p].sedi_h-sedi);
						map.cells[p].sedi_h-=kd*(map.cells[p].sedi_h-sedi);
					}
					
					
					
					
					
					sd[p]=map.cells[p].sedi_h;
					
				}
			
			for(int i=1;i<h-1;i++)
				for(int j=1;j<w-1;j++){
					int p=i*w+j;
					//bilinear interp
					float dh1=0.01f;
					float tf1,tf2;
					// Traces back from the cell against its velocity to find the point its
					// sediment came from; the 1e-8 factor shrinks that offset.
					tf1=(j-v[p][0]*dt*1e-8f);
					tf2=(i-v[p][1]*dt*1e-8f);
					
					// The cast truncates toward zero and the remainders are bilinear weights; tf1
					// = 5.3 gives ti1 = 5 and weight 0.3 on column 6.
					int ti1=(int)tf1,ti2=(int)tf2;
					
					tf1-=ti1;
					tf2-=ti2;
					
					int p2=ti2*w+ti1;
					// Blends the four snapshot cells around the traced point, reading from sd so
					// cells already written this pass do not feed back in.
					map.cells[p].sedi_h=(1-tf1)*(1-tf2)*sd[p2]+tf1*(1-tf2)*sd[p2+1]+(1-tf1)*(tf2)*sd[p2+w]+tf1*tf2*sd[p2+w+1];
				}
			
			cycles--;
		}
		
		
		
		
		long et=System.currentTimeMillis();
	
		et=et-st;
		// The average divides total time by the original cycle count saved in c, since cycles has
		// counted down to zero.
		System.out.println("total "+et+"ms\navg "+(double)(et)/c+"ms");
		return map;
	}
	/**
	 * Applies one thermal step to rows sty..edy-1 and columns stx..edx-1, reading heights from the
	 * shared snapshot af1 and writing into m. Each cell also writes its eight neighbours, so two
	 * bands that share a boundary row would write the same cells.
	 */
	static class PartThermal implements Runnable{
		/**
		 * over16 = 1/16 is the share of each excess drop moved to one neighbour.
		 */
		float slope,kt,over16=0.0625f;
		int stx,sty,edx,edy,w,h;
		MAP m;
		float[] af1;
		float overrt2=(float)(1/Math.sqrt(2));
		public PartThermal(MAP m,int stx,int sty,int edx,int edy,float[] af1,float slope,float kt) {
			super();
			this.m = m;
			this.stx=stx;
			this.sty=sty;
			this.edx=edx;
			this.edy=edy;
			this.af1=af1;
			w=m.w;
			h=m.h;
			this.slope=slope;
			this.kt=kt;
		}

		@Override
		public void run() {
			for(int i=sty;i<edy;i++)
				for(int j=stx;j<edx;j++){
					int p=i*w+j;
					// A drop of 1.5 against slope 0.7 with kt 1 moves (1.5-0.7)/16 = 0.05 from p
					// to the neighbour; reading af1 rather than m makes the result independent of
					// visiting order.
					float dh1=af1[p]-af1[p+1];
					int p2=p+1;
					if(dh1>slope){
						m.cells[p].stone_h-=kt*(dh1-slope)*over16;
						m.cells[p2].stone_h+=kt*(dh1-slope)*over16;
					}
					dh1=af1[p]-af1[p-1];
					p2=p-1;
					if(dh1>slope){
						m.cells[p].stone_h-=kt*(dh1-slope)*over16;
						m.cells[p2].stone_h+=kt*(dh1-slope)*over16;
					}
					dh1=af1[p]-af1[p+w];
					p2=p+w;
					if(dh1>slope){
						m.cells[p].stone_h-=kt*(dh1-slope)*over16;
						m.cells[p2].stone_h+=kt*(dh1-slope)*over16;
					}
					dh1=af1[p]-af1[p-w];
					p2=p-w;
					if(dh1>slope){
						m.cells[p].stone_h-=kt*(dh1-slope)*over16;
						m.cells[p2].stone_h+=kt*(dh1-slope)*over16;
					}
					dh1=(af1[p]-af1[p+w+1])*overrt2;
					p2=p+w+1;
					if(dh1>slope){
						m.cells[p].stone_h-=kt*(dh1-slope)*over16;
						m.cells[p2].stone_h+=kt*(dh1-slope)*over16;
					}
					dh1=(af1[p]-af1[p+w-1])*overrt2;
					p2=p+w-1;
					if(dh1>slope){
						m.cells[p].stone_h-=kt*(dh1-slope)*over16;
						m.cells[p2].stone_h+=kt*(dh1-slope)*over16;
					}
					dh1=(af1[p]-af1[p-w+1])*overrt2;
					p2=p-w+1;
					if(dh1>slope){
						m.cells[p].stone_h-=kt*(dh1-slope)*over16;
						m.cells[p2].stone_h+=kt*(dh1-slope)*over16;
					}
					dh1=(af1[p]-af1[p-w-1])*overrt2;
					p2=p-w-1;
					if(dh1>slope){
						m.cells[p].stone_h-=kt*(dh1-slope)*over16;
						m.cells[p2].stone_h+=kt*(dh1-slope)*over16;
					}
				}
		}
		
	}
	
	
	/**
	 * Like thermal, but the interior rows are split into four bands run two at a time on a pool of
	 * two threads.
	 */
	public static MAP thermalMT(float[] inmap,int[] rmask,float[] river,int width,int height,int cycles){
		MAP map=new MAP(width,height);
		long st=System.currentTimeMillis();
		int c=cycles;
		int w=width,h=height;
		float g=9.81f,dt=0.01f,kt=1f,slope=0.7f;
		float[] af1=new float[w*h];
		float overrt2=(float)(1/Math.sqrt(2));
		float over16=0.0625f;
		
		for(int i=0;i<w*h;i++){
			// Heights above 4 are raised by 5, steepening the land at that level: 4.2 becomes 9.2
			// while 3.9 stays 3.9.
			if(inmap[i]>4) map.cells[i].stone_h=inmap[i]+5.0f;
			else  map.cells[i].stone_h=inmap[i];
		}
		// Two passes over rmask: the first counts nonzero cells to size the arrays, the second
		// records each index with its river height.
		int ti1=0;
		for(int i=0;i<w*h;i++) if(rmask[i]!=0) ti1++;
		int[] maskindex=new int[ti1];
		float[] maskheight=new float[ti1];
		ti1=0;
		for(int i=0;i<w*h;i++) if(rmask[i]!=0){
			maskindex[ti1]=i;
			maskheight[ti1]=river[i];
			ti1++;
		}
		
		ExecutorService es=Executors.newFixedThreadPool(2);
		Future[] future=new Future[2];
		PartThermal[] pt=new PartThermal[4];
		// With h = 100 the bands cover rows 1-24, 25-49, 50-74 and 75-98.
		pt[0]=new PartThermal(map,1,1,w-1,h/4,af1,slope,kt);
		pt[1]=new PartThermal(map,1,h/4,w-1,h/2,af1,slope,kt);
		pt[2]=new PartThermal(map,1,h/2,w-1,3*h/4,af1,slope,kt);
		pt[3]=new PartThermal(map,1,3*h/4,w-1,h-1,af1,slope,kt);
		
		while(cycles>0){
			// The snapshot must be taken before any band runs so every band reads the same
			// heights.
			for(int i=0;i<w*h;i++){
				af1[i]=map.cells[i].stone_h;
			}
			// non-adjacent bands run together so their writes do not overlap
			try{
				future[0]=es.submit(pt[0]);
				future[1]=es.submit(pt[2]);
				// Waiting on both futures is the barrier between the two pairs; bands 1 and 3
				// start only after bands 0 and 2 have written their results.
				future[0].get();
				future[1].get();
				
				future[0]=es.submit(pt[1]);
				future[1]=es.submit(pt[3]);
				future[0].get();
				future[1].get();
			}catch(Exception e){
				e.printStackTrace();
			}

			// Masked cells are reset after the thermal step, so they end every cycle at their
			// river height however much stone moved into them.
			for(int i=0;i<maskindex.length;i++){
				map.cells[maskindex[i]].stone_h=maskheight[i];
			}
			
			cycles--;
		}
		// Threads are stopped once all cycles finish; the pool is not reused across calls.
		es.shutdownNow();
		
		

		
		long et=System.currentTimeMillis();
	
		et=et-st;
		System.out.println("Thermal total "+et+"ms\navg "+(double)(et)/c+"ms");
		return map;
	}
	
	/**
	 * Single-threaded form of thermalMT: the same raise above 4, snapshot, eight-neighbour
	 * transfer and river reset, over all interior cells in one pass.
	 */
	public static MAP thermal(float[] inmap,int[] rmask,float[] river,int width,int height,int cycles){
		MAP map=new MAP(width,height);
		long st=System.currentTimeMillis();
		int c=cycles;
		int w=width,h=height;
		float g=9.81f,dt=0.01f,kt=1f,slope=0.7f;
		float[] af1=new float[w*h];
		float overrt2=(float)(1/Math.sqrt(2));
		float over16=0.0625f;
		
		for(int i=0;i<w*h;i++){
			if(inmap[i]>4) map.cells[i].stone_h=inmap[i]+5.0f;
			else  map.cells[i].stone_h=inmap[i];
		}
		int ti1=0;
		for(int i=0;i<w*h;i++) if(rmask[i]!=0) ti1++;
		int[] maskindex=new int[ti1];
		float[] maskheight=new float[ti1];
		ti1=0;
		for(int i=0;i<w*h;i++) if(rmask[i]!=0){
			maskindex[ti1]=i;
			maskheight[ti1]=river[i];
			ti1++;
		}
		

		while(cycles>0){
		
			// A fresh snapshot each cycle keeps transfers within one cycle from compounding as the
			// scan moves on.
			for(int i=0;i<w*h;i++){
				af1[i]=map.cells[i].stone_h;
			}

			
			for(int i=1;i<h-1;i++)
				for(int j=1;j<w-1;j++){
					int p=i*w+j;
					// Same transfer rule as PartThermal.run: drops over slope move
					// kt*(drop-slope)/16 from p to that neighbour.
					float dh1=af1[p]-af1[p+1];
					int p2=p+1;
					if(dh1>slope){
						map.cells[p].stone_h-=kt*(dh1-slope)*over16;
						map.cells[p2].stone_h+=kt*(dh1-slope)*over16;
					}
					dh1=af1[p]-af1[p-1];
					p2=p-1;
					if(dh1>slope){
						map.cells[p].stone_h-=kt*(dh1-slope)*over16;
						map.cells[p2].stone_h+=kt*(dh1-slope)*over16;
					}
					dh1=af1[p]-af1[p+w];
					p2=p+w;
					if(dh1>slope){
						map.cells[p].stone_h-=kt*(dh1-slope)*over16;
						map.cells[p2].stone_h+=kt*(dh1-slope)*over16;
					}
					dh1=af1[p]-af1[p-w];
					p2=p-w;
					if(dh1>slope){
						map.cells[p].stone_h-=kt*(dh1-slope)*over16;
						map.cells[p2].stone_h+=kt*(dh1-slope)*over16;
					}
					dh1=(af1[p]-af1[p+w+1])*overrt2;
					p2=p+w+1;
					if(dh1>slope){
						map.cells[p].stone_h-=kt*(dh1-slope)*over16;
						map.cells[p2].stone_h+=kt*(dh1-slope)*over16;
					}
					dh1=(af1[p]-af1[p+w-1])*overrt2;
					p2=p+w-1;
					if(dh1>slope){
						map.cells[p].stone_h-=kt*(dh1-slope)*over16;
						map.cells[p2].stone_h+=kt*(dh1-slope)*over16;
					}
					dh1=(af1[p]-af1[p-w+1])*overrt2;
					p2=p-w+1;
					if(dh1>slope){
						map.cells[p].stone_h-=kt*(dh1-slope)*over16;
						map.cells[p2].stone_h+=kt*(dh1-slope)*over16;
					}
					dh1=(af1[p]-af1[p-w-1])*overrt2;
					p2=p-w-1;
					if(dh1>slope){
						map.cells[p].stone_h-=kt*(dh1-slope)*over16;
						map.cells[p2].stone_h+=kt*(dh1-slope)*over16;
					}
					
					
				}
			// River cells are pinned after each cycle's transfers, overriding any stone added or
			// removed there.
			for(int i=0;i<maskindex.length;i++){
				map.cells[maskindex[i]].stone_h=maskheight[i];
			}
			
			cycles--;
		}
		
		

		
		long et=System.currentTimeMillis();
	
		et=et-st;
		System.out.println("Thermal total "+et+"ms\navg "+(double)(et)/c+"ms");
		return map;
	}
	
	/**
	 * Runs only rain and flow on a copy of inmap, which is left unchanged, and returns the water
	 * thickness per cell.
	 */
	public static float[] onlywater(float[] inmap,int width,int height,int cycles){
		long st=System.currentTimeMillis();
		int c=cycles;
		int w=width,h=height;
		float g=9.81f,dt=0.01f;
		
		float[] terrain=new float[w*h];// terrain
		float[] wt=new float[w*h];// water thickness
		float[] fl=new float[w*h];// outflow field
		float[] fr=new float[w*h];
		float[] ft=new float[w*h];
		float[] fd=new float[w*h];
	
		for(int i=0;i<w*h;i++){
			terrain[i]=inmap[i];
			wt[i]=0;
			fl[i]=0;
			fr[i]=0;
			ft[i]=0;
			fd[i]=0;
		}
		
		
		while(cycles>0){
	
			// Elapsed time since the start is printed at the top of each cycle.
			long et=System.currentTimeMillis();
			et=et-st;
			System.out.println("submit "+et+"ms");
			// Increase water
			for(int i=0;i<w*h;i++)
				wt[i]+=dt*0.01f;
			// Calculate flow field:
			for(int i=1;i<h-1;i++)
				for(int j=1;j<w-1;j++){
					int p=i*w+j;
					// Same flux update as erode but with total height taken as water plus terrain.
					fl[i*w+j]=Math.max(0,fl[i*w+j]+dt*1*g*(wt[i*w+j]+terrain[i*w+j]-wt[i*w+j-1]-terrain[i*w+j-1]));
					fr[i*w+j]=Math.max(0,fr[i*w+j]+dt*1*g*(wt[i*w+j]+terrain[i*w+j]-wt[i*w+j+1]-terrain[i*w+j+1]));
					ft[i*w+j]=Math.max(0,ft[i*w+j]+dt*1*g*(wt[i*w+j]+terrain[i*w+j]-wt[i*w+j-w]-terrain[i*w+j-w]));
					fd[i*w+j]=Math.max(0,fd[i*w+j]+dt*1*g*(wt[i*w+j]+terrain[i*w+j]-wt[i*w+j+w]-terrain[i*w+j+w]));
					
					if(ft[p]+fd[p]+fl[p]+fr[p]>0){
						float K=wt[p]*1*1/((ft[p]+fd[p]+fl[p]+fr[p])*dt);
						if(K<1){
							ft[p]*=K;
							fd[p]*=K;
							fr[p]*=K;
							fl[p]*=K;
						}
					}
				}
			
			
			et=System.currentTimeMillis();
			et=et-st;
			System.out.println("finish "+et+"ms");
			// Volume is moved in its own pass after every flux in the grid is updated.
			for(int i=1;i<h-1;i++)
				for(int j=1;j<w-1;j++){
					int p=i*w+j;
					float dV=fl[p+1]+fr[p-1]+ft[p+w]+fd[p-w]-fl[p]-fr[p]-ft[p]-fd[p];
					dV=dV*dt;
					wt[p]+=dV;
				}
			
			cycles--;
		}
		long et=System.currentTimeMillis();
		et=et-st;
		System.out.println("total "+et+"ms\navg "+(double)(et)/c+"ms");
		return wt;
	
	}
	
	/**
	 * Four-thread form of onlywater: each cycle runs the rain and flux phase on four quadrants,
	 * waits for all, then runs the volume phase on the same quadrants and waits again.
	 */
	public static float[] onlywater2(float[] inmap,int width,int height,int cycles){
		long st=System.currentTimeMillis();
		int c=cycles;
		int w=width,h=height;
		float g=9.81f,dt=0.01f;
		
		float[] terrain=new float[w*h];// terrain
		float[] wt=new float[w*h];// water thickness
		float[] fl=new float[w*h];// outflow field
		float[] fr=new float[w*h];
		float[] ft=new float[w*h];
		float[] fd=new float[w*h];
	
		for(int i=0;i<w*h;i++){
			terrain[i]=inmap[i];
			wt[i]=0;
			fl[i]=0;
			fr[i]=0;
			ft[i]=0;
			fd[i]=0;
		}
		// One thread per quadrant, so each phase's four tasks can run at once.
		ExecutorService es=Executors.newFixedThreadPool(4);
		Future[] future=new Future[4];
		ComputeWT1[] cwt1=new ComputeWT1[4];
		ComputeWT2[] cwt2=new ComputeWT2[4];
		// Quadrants split columns at w/2 and rows at h/2; with w = h = 64 the column ranges are
		// 1-31 and 32-62.
		cwt1[0]=new ComputeWT1(w,h,terrain,fl,fr,ft,fd,wt,1,w/2,1,h/2,dt,g);
		cwt1[1]=new ComputeWT1(w,h,terrain,fl,fr,ft,fd,wt,1,w/2,h/2,h-1,dt,g);
		cwt1[2]=new ComputeWT1(w,h,terrain,fl,fr,ft,fd,wt,w/2,w-1,1,h/2,dt,g);
		cwt1[3]=new ComputeWT1(w,h,terrain,fl,fr,ft,fd,wt,w/2,w-1,h/2,h-1,dt,g);
		cwt2[0]=new ComputeWT2(w,h,terrain,fl,fr,ft,fd,wt,1,w/2,1,h/2,dt,g);
		cwt2[1]=new ComputeWT2(w,h,terrain,fl,fr,ft,fd,wt,1,w/2,h/2,h-1,dt,g);
		cwt2[2]=new ComputeWT2(w,h,terrain,fl,fr,ft,fd,wt,w/2,w-1,1,h/2,dt,g);
		cwt2[3]=new ComputeWT2(w,h,terrain,fl,fr,ft,fd,wt,w/2,w-1,h/2,h-1,dt,g);
		long et=System.currentTimeMillis();
		et=et-st;
		System.out.println("init "+et+"ms");
		while(cycles>0){
			
			
			future[0]=es.submit(cwt1[0]);
			future[1]=es.submit(cwt1[1]);
			future[2]=es.submit(cwt1[2]);
			future[3]=es.submit(cwt1[3]);
			try{
				// The second phase reads fluxes of neighbours that may lie in another quadrant, so
				// all four flux tasks must finish first.
				future[0].get();
				future[1].get();
				future[2].get();
				future[3].get();
			}catch(Exception e){
				e.printStackTrace();
			}
			future[0]=es.submit(cwt2[0]);
			future[1]=es.submit(cwt2[1]);
			future[2]=es.submit(cwt2[2]);
			future[3]=es.submit(cwt2[3]);
			try{
				future[0].get();
				future[1].get();
				future[2].get();
				future[3].get();
			}catch(Exception e){
				e.printStackTrace();
			}

			// Both phases are awaited before the cycle ends, so the next cycle's flux phase sees
			// fully updated water.
			cycles--;
		}
		es.shutdownNow();
		et=System.currentTimeMillis();
		et=et-st;
		System.out.println("total "+et+"ms\navg "+(double)(et)/c+"ms");
		return wt;
	
	}
	
	/**
	 * Holds the bounds and references to the shared arrays and forwards them to onlywaterpart; all
	 * four instances write into the same arrays.
	 */
	public static class ComputeWT1 implements Runnable{
		int w,h,stx,edx,sty,edy;
		float[] m1,fl,fr,ft,fd,wt;
		float dt,g;
		public ComputeWT1(int w,int h,float[] m1,float[] fl,float[] fr,float[] ft,float[] fd,float[] wt,int stx,int edx,int sty,int edy,float dt,float g) {
			super();
			this.w=w;
			this.h=h;
			this.m1=m1;
			this.fl=fl;
			this.fr=fr;
			this.ft=ft;
			this.fd=fd;
			this.wt=wt;
			this.stx=stx;
			this.edx=edx;
			this.sty=sty;
			this.edy=edy;
			this.dt=dt;
			this.g=g;
		}
		@Override
		public void run() {
			onlywaterpart(w,h,m1,fl,fr,ft,fd,wt,stx,edx,sty,edy,dt,g);
		}
	}
	/**
	 * Same fields as ComputeWT1 but forwards to onlywaterpart2 for the volume phase.
	 */
	public static class ComputeWT2 implements Runnable{
		int w,h,stx,edx,sty,edy;
		float[] m1,fl,fr,ft,fd,wt;
		float dt,g;
		public ComputeWT2(int w,int h,float[] m1,float[] fl,float[] fr,float[] ft,float[] fd,float[] wt,int stx,int edx,int sty,int edy,float dt,float g) {
			super();
			this.w=w;
			this.h=h;
			this.m1=m1;
			this.fl=fl;
			this.fr=fr;
			this.ft=ft;
			this.fd=fd;
			this.wt=wt;
			this.stx=stx;
			this.edx=edx;
			this.sty=sty;
			this.edy=edy;
			this.dt=dt;
			this.g=g;
		}
		@Override
		public void run() {
			onlywaterpart2(w,h,m1,fl,fr,ft,fd,wt,stx,edx,sty,edy,dt,g);
		}
	}
	
	/**
	 * Adds rain and updates fluxes for columns stx..edx-1 and rows sty..edy-1; rain falls only
	 * inside the rectangle, so border cells get none.
	 */
	protected static void onlywaterpart(int w,int h,float[] m1,float[] fl,float[] fr,float[] ft,float[] fd,float[] wt,int stx,int edx,int sty,int edy,float dt,float g){

		for(int i=sty;i<edy;i++)
			for(int j=stx;j<edx;j++){
				wt[i*w+j]+=dt*0.01f;
			}
		
		for(int i=sty;i<edy;i++)
			for(int j=stx;j<edx;j++){
				int p=i*w+j;
				fl[i*w+j]=Math.max(0,fl[i*w+j]+dt*1*g*(wt[i*w+j]+m1[i*w+j]-wt[i*w+j-1]-m1[i*w+j-1]));
				fr[i*w+j]=Math.max(0,fr[i*w+j]+dt*1*g*(wt[i*w+j]+m1[i*w+j]-wt[i*w+j+1]-m1[i*w+j+1]));
				ft[i*w+j]=Math.max(0,ft[i*w+j]+dt*1*g*(wt[i*w+j]+m1[i*w+j]-wt[i*w+j-w]-m1[i*w+j-w]));
				fd[i*w+j]=Math.max(0,fd[i*w+j]+dt*1*g*(wt[i*w+j]+m1[i*w+j]-wt[i*w+j+w]-m1[i*w+j+w]));
				
				if(ft[p]+fd[p]+fl[p]+fr[p]>0){
					float K=wt[p]*1*1/((ft[p]+fd[p]+fl[p]+fr[p])*dt);
					if(K<1){
						ft[p]*=K;
						fd[p]*=K;
						fr[p]*=K;
						fl[p]*=K;
					}
				}
			}
	}
	/**
	 * Applies net inflow to water in the rectangle; it writes only wt but reads fluxes one cell
	 * outside, which other tasks may own.
	 */
	protected static void onlywaterpart2(int w,int h,float[] m1,float[] fl,float[] fr,float[] ft,float[] fd,float[] wt,int stx,int edx,int sty,int edy,float dt,float g){

		for(int i=sty;i<edy;i++)
			for(int j=stx;j<edx;j++){
				int p=i*w+j;
				float dV=fl[p+1]+fr[p-1]+ft[p+w]+fd[p-w]-fl[p]-fr[p]-ft[p]-fd[p];
				dV=dV*dt;
				wt[p]+=dV;
			}
	
	}
}
