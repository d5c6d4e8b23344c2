/*
 * Generates a terrain map. It builds uplift and continent fields on a 4096 by 4096 grid, scatters
 * Poisson-disk points over that square and triangulates them into a stream graph, then runs 1200
 * erosion steps. In each step every node drains to its steepest lower neighbour, closed basins are
 * grafted onto an adjacent tree, water is summed from the border nodes upward, and one task per
 * border tree erodes and then deposits sediment on a thread pool. The final node heights are
 * rasterised into a heightmap, and high-flow rivers are traced from the border, smoothed and drawn
 * into the river, river-mask and mountain grids. The Phong subdivision and Phong rasteriser are
 * public helpers that genMap does not call.
 */
package dalvavio.pLGTerraGenTectonUpAndFluv;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import dalvavio.eroutil.Eroutil;
import dalvavio.eroutil.Eroutil.Mesh;
import dalvavio.eroutil.Eroutil.Point;
import dalvavio.eroutil.Eroutil.StreamGraph;
import dalvavio.eroutil.Eroutil.StreamNode;
import dalvavio.eroutil.Eroutil.Triangle3f;
import dalvavio.eroutil.Eroutil.vec3f;
import dalvavio.eroutil.Eroutil.vertex3f;
import dalvavio.eroutil.MyUtil;

public class LGTerraGen2016 {
	
	/**
	 * Output of genMap. The 2D grids are indexed [x][y], and the flat arrays are indexed i*4096+j.
	 */
	public static class LGTGMAP{
		public float[][] heightmap;
		public float[][] river;
		public int[][] rivermask;
		public float[] uplift;
		public float[] continent;
		public float[][] mountain;
		public float[] slope;
	}
	
	/**
	 * Runs the whole pipeline. Each later stage reads state left by the earlier one: the uplift
	 * and continent arrays feed the StreamGraph, node heights are changed in place by the
	 * iterations, and the final pass_water values drive riverToGrid.
	 */
	public static LGTGMAP genMap(int seed) {
		LGTGMAP lgtgmap=new LGTGMAP();
		int LENGTH=4096;
		long st=System.currentTimeMillis();
		{
			float[] uplift=new float[LENGTH*LENGTH];
			float[] uplift0=MyUtil.genTerraPf(2048,2,2,0,0,true,seed);
			float[] uplift1=MyUtil.genTerraPf(1024,4,4,0,0,true,seed+3);
			float[] uplift2=MyUtil.genTerraPf(512,8,8,0,0,true,seed+3);
			float[] domain2=MyUtil.genTerraPf(128,32,32,0,0,true,seed+1);
			float[] domain1=MyUtil.genTerraPf(256,16,16,0,0,true,seed+2);
			float[] domain=MyUtil.genTerraPf(512,8,8,0,0,true,seed+3);
			for(int i=0;i<LENGTH;i++) {
				for(int j=0;j<LENGTH;j++) {
					int index=i*LENGTH+j;
					// tf1 is the squared distance from the grid centre in units of 1600 cells. It
					// is shifted by the layered noise and mapped so that 0..1 becomes a ramp. With
					// the noise sum at 1, radius 1400 gives (0.765625-0.765625)*64/15=0, and
					// radius 1600 gives (1-0.765625)*64/15=1.0.
					float tf1=((i-LENGTH/2)*(i-LENGTH/2)+(j-LENGTH/2)*(j-LENGTH/2))/(1600f*1600f);
					float tf2=2*(domain[i*LENGTH+j]+0.5f*domain1[i*LENGTH+j]+0.25f*domain2[i*LENGTH+j]);
					tf1+=0.25f*(tf2-1);
					tf1=(float)(tf1-0.765625);
					tf1*=1/(15.0/64.0);
					domain[i*LENGTH+j]=0;
					// Negative values (the interior) are stored as 200, values above 1 are clamped
					// to 1, and the ramp band keeps its fraction. Each domain cell is rewritten
					// after it has been read, so the noise input is consumed in place.
					if(tf1<0) {
						domain[i*LENGTH+j]=200;
					}else if(tf1>1) {
						domain[i*LENGTH+j]=1;
					}else {
						domain[i*LENGTH+j]=tf1;
					}
					// Uplift falls into three bands, chosen by the combined large-scale noise
					// uplift0+0.5*uplift1. Above 0.2 the third noise varies it by ±30%, between
					// -0.2 and 0.2 by ±50%, and below -0.2 it is a small constant.
					if(uplift0[i*LENGTH+j]+0.5f*uplift1[index]>0.2f) {
						uplift[index]=0.0002f*(1+0.3f*uplift2[index]);
					}else if(uplift0[i*LENGTH+j]+0.5f*uplift1[index]>-0.2f){
						uplift[index]=0.0002f*(1+0.5f*uplift2[index]);
					}else {
						uplift[i*LENGTH+j]=0.00001f;
					}
					// uplift1 is made absolute only after its signed value has been used above.
					// Cells where it lies near zero and uplift0 is below 0.13 are overridden with
					// a low rate, which carves narrow low-uplift lines.
					uplift1[index]=Math.abs(uplift1[index]);
					if(uplift1[index]<0.04f&&uplift0[index]<0.13f) {
						uplift[index]=0.000015f;
					}
				}
			}
			lgtgmap.uplift=uplift;
			lgtgmap.continent=domain;
		}
		long et=System.currentTimeMillis();
		et=et-st;
		System.out.println("Gen uplift and domain used "+et+"ms");
		
		st=System.currentTimeMillis();
		// The samples lie on a 512-cell grid with spacing at least about 1.415. Multiplying by 8
		// spreads them over roughly 0..4096 with a minimum spacing of about 11.3 map units.
		float[][] fpoints=possionDiskSample(512,1);
		Point[] points=new Point[fpoints.length];
		for(int i=0;i<fpoints.length;i++) {
			fpoints[i][0]=fpoints[i][0]*8;
			fpoints[i][1]=fpoints[i][1]*8;
			points[i]=new Point(fpoints[i][0],fpoints[i][1]);
		}
		// The triangulation bounds extend 10 units past the map on every side, so every sample
		// lies strictly inside them.
		Mesh mesh=Eroutil.delaunayTriangulation2(points,-10,LENGTH+10,-10,LENGTH+10);
		et=System.currentTimeMillis();
		et=et-st;
		System.out.println("possionDiskSample and delauneyTri used "+et+"ms");
		
		st=System.currentTimeMillis();
		StreamGraph streamgraph=new StreamGraph(mesh,lgtgmap.uplift,lgtgmap.continent);
		et=System.currentTimeMillis();
		et=et-st;
		System.out.println("Gen Streamgraph used "+et+"ms");
		
		float[] slope_0=MyUtil.genTerraPf(1024,4,4,2,2,true,seed+4);
		Random rand=new Random(1);
		// Fixed-seed starting heights in [0,0.1). They give the first steepest-descent pass
		// distinct slopes to follow.
		for(int i=0;i<streamgraph.nodes.length;i++) {
			streamgraph.nodes[i].height=rand.nextFloat()*0.1f;
		}
		st=System.currentTimeMillis();
		// Arguments in order: 4 threads, erosion constant, deposition constant, rain per unit
		// drainage area, time step, and thermal slope limit.
		Iteration itera=new Iteration(4,streamgraph,0.00000591f,2f,300f,25000,0.85f);
		int CYCLES=1200;
		for(int i=0;i<CYCLES;i++) {
			itera.iterate();
		}
		// The pool threads are not daemon threads, so shutting the pool down after the last
		// iterate lets the JVM exit.
		itera.es.shutdown();
		et=System.currentTimeMillis();
		et=et-st;
		System.out.println(CYCLES+"iterations of LGTG2016 total "+et+"ms\navg "+et/(double)CYCLES+"ms");
		Eroutil.Triangle3f[] tri3fs2=new Eroutil.Triangle3f[streamgraph.mesh.tris.size()];
		Eroutil.vertex3f[] vertex3fs2=new Eroutil.vertex3f[streamgraph.mesh.vertex.size()];
		for(int i=0;i<vertex3fs2.length;i++) {
			// This assumes nodes[i] belongs to mesh vertex i. Each vertex takes the node's eroded
			// height as its z.
			vertex3fs2[i]=new Eroutil.vertex3f(streamgraph.mesh.vertex.get(i).x,streamgraph.mesh.vertex.get(i).y,streamgraph.nodes[i].height);
		}
		for(int i=0;i<tri3fs2.length;i++){
			// indexOf maps each triangle corner back to its vertex index. It does a linear search,
			// so this loop costs vertices times triangles.
			tri3fs2[i]=new Eroutil.Triangle3f(vertex3fs2[streamgraph.mesh.vertex.indexOf(streamgraph.mesh.tris.get(i).vs[0])],
							  vertex3fs2[streamgraph.mesh.vertex.indexOf(streamgraph.mesh.tris.get(i).vs[1])],
							  vertex3fs2[streamgraph.mesh.vertex.indexOf(streamgraph.mesh.tris.get(i).vs[2])]);
			// Each vertex records the triangles that use it; computeNormal below needs those
			// back-references.
			tri3fs2[i].v0.tris.add(tri3fs2[i]);
			tri3fs2[i].v1.tris.add(tri3fs2[i]);
			tri3fs2[i].v2.tris.add(tri3fs2[i]);
		}
		for(int i=0;i<vertex3fs2.length;i++) {
			vertex3fs2[i].computeNormal();
		}
		lgtgmap.heightmap=tri3fToGrid(tri3fs2,0,0,LENGTH,LENGTH,1);
		riverToGrid(streamgraph,lgtgmap,0, 0, LENGTH, LENGTH, 1);
		return lgtgmap;
	}
	
	/**draw river map
	 * 
	 * @param sg
	 * @param map
	 * @param xmin
	 * @param ymin
	 * @param xmax
	 * @param ymax
	 * @param resolution
	 */
	static void riverToGrid(StreamGraph sg,LGTGMAP map,float xmin,float ymin,float xmax,float ymax,float resolution) {
		int rx,ry;
		rx=(int)((xmax-xmin)/resolution);
		ry=(int)((ymax-ymin)/resolution);
		// rivermask starts at 0 and holds 100+depth where a river is drawn. river starts at 255
		// and keeps the lowest drawn water height. mountain starts at 1 and is lowered toward 0
		// near rivers.
		map.rivermask=new int[rx][ry];
		map.river=new float[rx][ry];
		map.mountain=new float[rx][ry];
		for(int i=0;i<map.river.length;i++) {
			for(int j=0;j<map.river[0].length;j++) {
				map.river[i][j]=255;
				map.mountain[i][j]=1;
			}
		}
		// Each riverpart is one polyline of nodes. A node's sign is reused as the index of the
		// riverpart it belongs to, which overwrites the flag the iterations left in sign.
		ArrayList<ArrayList<StreamNode>> riverparts=new ArrayList<>();
		ArrayList<StreamNode> unvisited=new ArrayList<StreamNode>(4);
		float RTHRESHOLD=1.5e6f;
		// Breadth-first walk from each border node into upstream nodes that carry more than 1.5e6
		// water and really drain into the current node. Taking items from the front keeps each
		// part ordered from mouth to source.
		for(int t=0;t<sg.bordernode.length;t++) {
			unvisited.clear();
			unvisited.add(sg.bordernode[t]);
			StreamNode thisnode=sg.bordernode[t];
			thisnode.sign=riverparts.size();
			riverparts.add(new ArrayList<StreamNode>());
			while(unvisited.size()>0) {
				thisnode=unvisited.get(0);
				unvisited.remove(0);
				riverparts.get(thisnode.sign).add(thisnode);
				int count=0;
				for(int i=0;i<thisnode.receive_count;i++) {
					if(thisnode.upstreams[i].pass_water>RTHRESHOLD&&thisnode.upstreams[i].downstream==thisnode) {
						unvisited.add(thisnode.upstreams[i]);
						count++;
					}
				}
				// At a confluence, an upstream branch carrying more than 60% of this node's flow
				// continues the current part. Any other branch starts a new part that begins with
				// this confluence node, so the drawn branch joins the main river.
				if(count>1) {//give birth to a new riverpart
					for(int i=0;i<thisnode.receive_count;i++) {
						if(thisnode.upstreams[i].pass_water<=RTHRESHOLD) {
							continue;
						}
						if(thisnode.upstreams[i].pass_water/thisnode.pass_water>0.6f) {
							thisnode.upstreams[i].sign=thisnode.sign;
						}else {
							thisnode.upstreams[i].sign=riverparts.size();
							riverparts.add(new ArrayList<StreamNode>());
							riverparts.get(thisnode.upstreams[i].sign).add(thisnode);
						}
					}
				}else if(count==1){//continue the current riverpart
					for(int i=0;i<thisnode.receive_count;i++) {
						if(thisnode.upstreams[i].pass_water<=RTHRESHOLD) {
							continue;
						}
						thisnode.upstreams[i].sign=thisnode.sign;
					}
				}
			}
		}
		System.out.println("riverparts: "+riverparts.size());
		float alpha=0.2f;
		// Parts are drawn from last to first. Tributaries, created later, are drawn before the
		// trunks they join.
		for(int i=riverparts.size()-1;i>=0;i--) {
			ArrayList<StreamNode> riverpart=riverparts.get(i);
			vec3f[] v3fs1=new vec3f[riverpart.size()];
			float[] wt1=new float[v3fs1.length];
			{
				int sz2=riverpart.size();
				for(int j=0;j<sz2;j++) {
					StreamNode thisnode=riverpart.get(j);
					v3fs1[j]=new vec3f(thisnode.x,thisnode.y,thisnode.height);
					wt1[j]=thisnode.pass_water;
				}
			}
			// Three rounds of subdivision turn n points into 8(n-1)+1, for example 3 into 17.
			// Parts with two or fewer points are drawn unsmoothed.
			for(int c=0;c<3;c++) {
				if(v3fs1.length>2) {
					// Old points go to even slots and new midpoints to odd slots, so a 5-point
					// line becomes 9 points.
					vec3f[] v3fs2=new vec3f[v3fs1.length*2-1];
					float[] wt2=new float[v3fs2.length];
					{
						for(int j=1;j<v3fs1.length-2;j++) {
							// Each interior midpoint is the average of its two neighbours pushed
							// outward by alpha/2 times the difference between the inner pair and
							// the outer pair. Height is averaged without that correction.
							float tf1=0.5f*(v3fs1[j].x+v3fs1[j+1].x)+alpha*0.5f*(v3fs1[j].x+v3fs1[j+1].x-v3fs1[j-1].x-v3fs1[j+2].x);
							float tf2=0.5f*(v3fs1[j].y+v3fs1[j+1].y)+alpha*0.5f*(v3fs1[j].y+v3fs1[j+1].y-v3fs1[j-1].y-v3fs1[j+2].y);
							float tf3=0.5f*(v3fs1[j].z+v3fs1[j+1].z);
							v3fs2[j*2+1]=new vec3f(tf1,tf2,tf3);
							wt2[j*2+1]=wt1[j+1];
						}
						{
							// The first and last segments lack an outer neighbour on one side.
							// They use a one-sided correction from the single available neighbour
							// instead.
							float tf1=0.5f*(v3fs1[0].x+v3fs1[1].x)+alpha*0.5f*(v3fs1[1].x-v3fs1[2].x);
							float tf2=0.5f*(v3fs1[0].y+v3fs1[1].y)+alpha*0.5f*(v3fs1[1].y-v3fs1[2].y);
							float tf3=0.5f*(v3fs1[0].z+v3fs1[1].z);
							v3fs2[1]=new vec3f(tf1,tf2,tf3);
							wt2[1]=wt1[1];
						}
						{
							int ti4=v3fs1.length-2;
							float tf1=0.5f*(v3fs1[ti4].x+v3fs1[ti4+1].x)+alpha*0.5f*(v3fs1[ti4].x-v3fs1[ti4-1].x);
							float tf2=0.5f*(v3fs1[ti4].y+v3fs1[ti4+1].y)+alpha*0.5f*(v3fs1[ti4].y-v3fs1[ti4-1].y);
							float tf3=0.5f*(v3fs1[ti4].z+v3fs1[ti4+1].z);
							v3fs2[ti4*2+1]=new vec3f(tf1,tf2,tf3);
							wt2[ti4*2+1]=wt1[ti4+1];
						}
						// Original points are copied last because the midpoint formulas read
						// v3fs1, not v3fs2.
						for(int j=0;j<v3fs1.length;j++) {
							v3fs2[j*2]=v3fs1[j];
							wt2[j*2]=wt1[j];
						}
					}
					v3fs1=v3fs2;
					wt1=wt2;
				}
			}
			int ti1,ti2,ti3,ti4;
			// ti3 and ti4 hold the cell of point p+1, and ti1 and ti2 hold the cell of point p.
			// The pair is shifted forward each pass, so each cell is computed once.
			ti3=(int)((v3fs1[0].x-xmin)/resolution);
			ti4=(int)((v3fs1[0].y-ymin)/resolution);
			for(int p=0;p<v3fs1.length-1;p++) {
				ti1=ti3;
				ti2=ti4;
				ti3=(int)((v3fs1[p+1].x-xmin)/resolution);
				ti4=(int)((v3fs1[p+1].y-ymin)/resolution);
				float tf1,tf4;
				// Height change per unit horizontal distance from point p to p+1. It is negated
				// below so the drawn height falls from h1 back toward point p.
				tf1=(float)((v3fs1[p+1].z-v3fs1[p].z)/(Math.sqrt((v3fs1[p+1].x-v3fs1[p].x)*(v3fs1[p+1].x-v3fs1[p].x)+(v3fs1[p+1].y-v3fs1[p].y)*(v3fs1[p+1].y-v3fs1[p].y))));
				// Width grows with the square root of flow. For example, pass_water 1e8 gives
				// 3e-4*1e4=3 cells, and the 1.5e6 threshold gives about 0.37.
				tf4=(float)(3e-4f*Math.sqrt(wt1[p+1]));
				drawpartriver(map,tf4,(0-tf1),v3fs1[p+1].z,1,ti3,ti4,ti1,ti2);
				drawmountainmask(map,tf4,0-tf1,v3fs1[p+1].z,3,ti3,ti4,ti1,ti2);
				// Wide rivers get deeper inner channels. Width 10 draws depth 1 at width 10, depth
				// 2 at width 7, and depth 3 at width 4. Width 5 draws only depth 1, because 2 is
				// not above 3.
				tf4=tf4-3;
				if(tf4>3) {
					drawpartriver(map,tf4,0-tf1,v3fs1[p+1].z,2,ti3,ti4,ti1,ti2);
					tf4=tf4-3;
					if(tf4>3) {
						drawpartriver(map,tf4,0-tf1,v3fs1[p+1].z,3,ti3,ti4,ti1,ti2);
					}
				}
			}
		}
	}
	
	/**draw river(only one part, depth may be 1 or 2 or 3)
	 * 
	 * @param m
	 * @param riverwidth
	 * @param slope
	 * @param h1
	 * @param depth
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 */
	private static void drawpartriver(LGTGMAP m,float riverwidth,float slope,float h1,int depth,int x1,int y1,int x2,int y2) {
		float r=riverwidth;
		int ir=(int)r;
		// Walks from (x1,y1) toward (x2,y2) in 0.2-cell steps, stopping before (x2,y2). A
		// zero-length segment gives c=0, so nothing is drawn.
		float d=(float)(Math.sqrt((x2-x1)*(x2-x1)+(y2-y1)*(y2-y1)));
		int c=(int)(d*5);
		float dx=(x2-x1)*0.2f/d;
		float dy=(y2-y1)*0.2f/d;
		for(int i=0;i<c;i++) {
			float tx=x1+i*dx;
			float ty=y1+i*dy;
			int ix=(int)tx;
			int iy=(int)ty;
			for(int tix=ix-ir-1;tix<ix+ir+1;tix++) {
				for(int tiy=iy-ir-1;tiy<iy+ir+1;tiy++) {
					// Cells past the grid's edge are skipped.
					if(tix<0||tiy<0||tix>m.river.length-1||tiy>m.river[0].length-1) continue;
					// Stamps a disc of radius r around each step point. The extra 0.5 lets widths
					// under one cell still cover the centre cell.
					if((tix-tx)*(tix-tx)+(tiy-ty)*(tiy-ty)<r*r+0.5f) {
						// Water height rises by slope per unit distance walked. The min keeps the
						// lowest value where discs from several segments or rivers overlap.
						if(m.river[tix][tiy]>h1+i*0.2f*slope) {
							m.river[tix][tiy]=h1+i*0.2f*slope;
						}
						// The larger depth code wins, so a depth-3 channel is never overwritten by
						// a shallower pass.
						if(m.rivermask[tix][tiy]<100+depth) {
							m.rivermask[tix][tiy]=100+depth;
						}
					}
				}
			}
		}
	}
	
	/**
	 * The mask falls to 0 on the river line and rises to 1 at radius width+30. Each cell keeps the
	 * minimum over all stamps, so nearby rivers deepen the dip rather than overwrite it.
	 */
	private static void drawmountainmask(LGTGMAP m,float riverwidth,float slope,float h1,int depth,int x1,int y1,int x2,int y2) {
		//changing mountain mask
		float r=riverwidth+30;
		int ir=(int)r;
		for(int tix=x1-ir-1;tix<x1+ir+1;tix++) {
			for(int tiy=y1-ir-1;tiy<y1+ir+1;tiy++) {
				if(tix<0||tiy<0||tix>m.mountain.length-1||tiy>m.mountain[0].length-1) continue;
				// The squared distance is normalised by the squared radius, so a cell at half the
				// radius gets w=0.25.
				float w=((tix-x1)*(tix-x1)+(tiy-y1)*(tiy-y1))/(r*r+0.5f);
				if(w<1) {
					if(m.mountain[tix][tiy]>w) {
						m.mountain[tix][tiy]=w;
					}
				}
			}
		}
		// Same disc around the other endpoint.
		for(int tix=x2-ir-1;tix<x2+ir+1;tix++) {
			for(int tiy=y2-ir-1;tiy<y2+ir+1;tiy++) {
				if(tix<0||tiy<0||tix>m.mountain.length-1||tiy>m.mountain[0].length-1) continue;
				float w=((tix-x2)*(tix-x2)+(tiy-y2)*(tiy-y2))/(r*r+0.5f);
				if(w<1) {
					if(m.mountain[tix][tiy]>w) {
						m.mountain[tix][tiy]=w;
					}
				}
			}
		}
		//mountain mask change complete
		//changing mountain mask v2: a tube around the segment
		{
			// The tube covers only the segment's bounding box, from the lower to the higher x and
			// y, inclusive.
			int tx1=x1,tx2=x2,ty1=y1,ty2=y2;
			if(x1>x2) {
				int ti1=tx1;
				tx1=tx2;
				tx2=ti1;
			}
			if(y1>y2) {
				int ti1=ty1;
				ty1=ty2;
				ty2=ti1;
			}
			for(int tix=tx1;tix<tx2+1;tix++) {
				for(int tiy=ty1;tiy<ty2+1;tiy++) {
					// tf1 becomes the squared length of the projection of the cell offset onto the
					// segment, so the subtraction below leaves the squared perpendicular distance.
					// For a zero-length segment the division gives NaN, and since comparisons with
					// NaN are false, no cell changes.
					float tf1=(tix-x1)*(x2-x1)+(tiy-y1)*(y2-y1);
					tf1*=tf1;
					tf1/=(float)(x2-x1)*(x2-x1)+(y2-y1)*(y2-y1);
					float w=((tix-x1)*(tix-x1)+(tiy-y1)*(tiy-y1)-tf1)/(r*r+0.5f);
					if(m.mountain[tix][tiy]>w) {
						m.mountain[tix][tiy]=w;
					}
				}
			}
			
		}
		//mountain mask change complete v2
	}
	
	/**
	 * Splits one triangle into four, using its three edge midpoints lifted onto the Phong surface.
	 * Child vertices link back to their new triangles, but the parent's corner vertices do not.
	 */
	public static Triangle3f[] phongXiFen(Triangle3f tri) {
		Triangle3f[] ntris=new Triangle3f[4];
		vertex3f[] v3fs=new vertex3f[3];
		{
			float[] af1=getPhongPos(0.5f,0.5f,0,tri);
			v3fs[0]=new vertex3f(af1[0],af1[1],af1[2]);
		}
		{
			float[] af1=getPhongPos(0.5f,0,0.5f,tri);
			v3fs[1]=new vertex3f(af1[0],af1[1],af1[2]);
		}
		{
			float[] af1=getPhongPos(0,0.5f,0.5f,tri);
			v3fs[2]=new vertex3f(af1[0],af1[1],af1[2]);
		}
		ntris[0]=new Triangle3f(tri.v0,v3fs[0],v3fs[1]);
		ntris[1]=new Triangle3f(tri.v1,v3fs[0],v3fs[2]);
		ntris[2]=new Triangle3f(tri.v2,v3fs[1],v3fs[2]);
		ntris[3]=new Triangle3f(v3fs[0],v3fs[1],v3fs[2]);
		v3fs[0].tris.add(ntris[0]);
		v3fs[0].tris.add(ntris[1]);
		v3fs[0].tris.add(ntris[3]);
		v3fs[1].tris.add(ntris[0]);
		v3fs[1].tris.add(ntris[2]);
		v3fs[1].tris.add(ntris[3]);
		v3fs[2].tris.add(ntris[1]);
		v3fs[2].tris.add(ntris[2]);
		v3fs[2].tris.add(ntris[3]);
		// Each midpoint's normal is computed from the parent's corner normals, using the same
		// barycentric weights that placed the midpoint.
		v3fs[0].computeNormal2(0.5f,0.5f,0,tri.v0.n,tri.v1.n,tri.v2.n);
		v3fs[1].computeNormal2(0.5f,0,0.5f,tri.v0.n,tri.v1.n,tri.v2.n);
		v3fs[2].computeNormal2(0,0.5f,0.5f,tri.v0.n,tri.v1.n,tri.v2.n);
		return ntris;
	}
	
	/**get rendering position(3d) 
	 * for interpolated vertex which is on curved surface
	 * @param u
	 * @param v
	 * @param w
	 * @param tri
	 * @return
	 */
	public static float[] getPhongPos(float u,float v,float w,Triangle3f tri){
		// Phong tessellation: the flat barycentric point is projected onto each corner's tangent
		// plane, and the three projections are blended with the same weights. The result is
		// returned in the v3 row.
		float[] v0,v1,v2,v3;
		{
			float[][] vs=new float[5][3];
			v0=vs[0];
			v1=vs[1];
			v2=vs[2];
			v3=vs[3];
		}
		float tf1;
		// v3 is the flat point minus corner 0. Subtracting its component along n0 projects it into
		// that corner's tangent plane. This treats n as unit length.
		v3[0]=u*tri.v0.pos.x+v*tri.v1.pos.x+w*tri.v2.pos.x-tri.v0.pos.x;
		v3[1]=u*tri.v0.pos.y+v*tri.v1.pos.y+w*tri.v2.pos.y-tri.v0.pos.y;
		v3[2]=u*tri.v0.pos.z+v*tri.v1.pos.z+w*tri.v2.pos.z-tri.v0.pos.z;
		tf1=v3[0]*tri.v0.n.x+v3[1]*tri.v0.n.y+v3[2]*tri.v0.n.z;
		v0[0]=v3[0]-tri.v0.n.x*tf1+tri.v0.pos.x;
		v0[1]=v3[1]-tri.v0.n.y*tf1+tri.v0.pos.y;
		v0[2]=v3[2]-tri.v0.n.z*tf1+tri.v0.pos.z;
		v3[0]=u*tri.v0.pos.x+v*tri.v1.pos.x+w*tri.v2.pos.x-tri.v1.pos.x;
		v3[1]=u*tri.v0.pos.y+v*tri.v1.pos.y+w*tri.v2.pos.y-tri.v1.pos.y;
		v3[2]=u*tri.v0.pos.z+v*tri.v1.pos.z+w*tri.v2.pos.z-tri.v1.pos.z;
		tf1=v3[0]*tri.v1.n.x+v3[1]*tri.v1.n.y+v3[2]*tri.v1.n.z;
		v1[0]=v3[0]-tri.v1.n.x*tf1+tri.v1.pos.x;
		v1[1]=v3[1]-tri.v1.n.y*tf1+tri.v1.pos.y;
		v1[2]=v3[2]-tri.v1.n.z*tf1+tri.v1.pos.z;
		v3[0]=u*tri.v0.pos.x+v*tri.v1.pos.x+w*tri.v2.pos.x-tri.v2.pos.x;
		v3[1]=u*tri.v0.pos.y+v*tri.v1.pos.y+w*tri.v2.pos.y-tri.v2.pos.y;
		v3[2]=u*tri.v0.pos.z+v*tri.v1.pos.z+w*tri.v2.pos.z-tri.v2.pos.z;
		tf1=v3[0]*tri.v2.n.x+v3[1]*tri.v2.n.y+v3[2]*tri.v2.n.z;
		v2[0]=v3[0]-tri.v2.n.x*tf1+tri.v2.pos.x;
		v2[1]=v3[1]-tri.v2.n.y*tf1+tri.v2.pos.y;
		v2[2]=v3[2]-tri.v2.n.z*tf1+tri.v2.pos.z;
		// If all three normals are perpendicular to the flat triangle, each projection leaves the
		// point unchanged, and the result is the plain barycentric point.
		v3[0]=u*v0[0]+v*v1[0]+w*v2[0];
		v3[1]=u*v0[1]+v*v1[1]+w*v2[1];
		v3[2]=u*v0[2]+v*v1[2]+w*v2[2];
		return v3;
	}
	
	/**
	 * Each input triangle is subdivided iteration times before rasterising, which yields
	 * 4^iteration triangles, for example 16 for iteration=2. Cells are filled the same way as in
	 * tri3fToGrid.
	 */
	public static float[][] tri3fToGridPhong(Triangle3f[] tris,float xmin,float ymin,float xmax,float ymax,float resolution,int iteration){
		System.out.println("render triangles phong");
		if(iteration<1) {
			return null;
		}
		int rx,ry;
		rx=(int)((xmax-xmin)/resolution);
		ry=(int)((ymax-ymin)/resolution);
		float[][] o=new float[rx][ry];
		float tf1,tf2,tf3,tf4;
		int ti1,ti2,ti3,ti4;
		float[] v0,v1,v2;
		{
			float[][] vs=new float[5][2];
			v0=vs[0];
			v1=vs[1];
			v2=vs[2];
		}
		for(int t2=0;t2<tris.length;t2++) {
			Triangle3f[][] ntris2=new Triangle3f[1][];
			ntris2[0]=phongXiFen(tris[t2]);
			int count=1;
			// Each level subdivides every triangle from the previous level. ntris1 holds count*4
			// groups of four.
			for(int i=1;i<iteration;i++) {
				Triangle3f[][] ntris1=new Triangle3f[count*4][];
				{
					for(int j=0;j<count;j++) {
						for(int k=0;k<4;k++) {
							ntris1[j*4+k]=phongXiFen(ntris2[j][k]);
						}
					}
				}
				count=count*4;
				// ntris2 now holds the newest level, and count matches its length.
				ntris2=ntris1;
			}
			// The final groups are flattened into one array.
			Triangle3f[] ntris=new Triangle3f[ntris2.length*4];
			for(int i=0;i<ntris2.length;i++) {
				for(int j=0;j<4;j++) {
					ntris[i*4+j]=ntris2[i][j];
				}
			}
			for(int t=0;t<ntris.length;t++) {
				//A:(v0-v2)✖(v1-v2)=(v0-v2)x(v1-v2)y-(v0-v2)y(v1-v2)x
				v0[0]=ntris[t].v0.pos.x;
				v0[1]=ntris[t].v0.pos.y;
				v1[0]=ntris[t].v1.pos.x;
				v1[1]=ntris[t].v1.pos.y;
				v2[0]=ntris[t].v2.pos.x;
				v2[1]=ntris[t].v2.pos.y;
				if((v1[0]-v0[0])*(v2[1]-v0[1])-(v1[1]-v0[1])*(v2[0]-v0[0])<0) {
					float[] vt=v1;
					v1=v2;
					v2=vt;
				}
				//x*n.x+y*n.y+z*n.z=B
				//z=(B-x*n.x-y*n.y)/n.z;
				float plane=(ntris[t].v2.pos.x*ntris[t].n.x+ntris[t].v2.pos.y*ntris[t].n.y+ntris[t].v2.pos.z*ntris[t].n.z);
				float x1=v0[0],x2=v0[0];
				if(x1>v1[0]) {x1=v1[0];}
				if(x1>v2[0]) {x1=v2[0];}
				if(x2<v1[0]) {x2=v1[0];}
				if(x2<v2[0]) {x2=v2[0];}
				float y1=v0[1],y2=v0[1];
				if(y1>v1[1]) {y1=v1[1];}
				if(y1>v2[1]) {y1=v2[1];}
				if(y2<v1[1]) {y2=v1[1];}
				if(y2<v2[1]) {y2=v2[1];}
				ti1=(int)((x1-xmin)/resolution);
				ti2=(int)((x2-xmin)/resolution);
				ti3=(int)((y1-ymin)/resolution);
				ti4=(int)((y2-ymin)/resolution);
				// The loop starts one cell before the bounding box so that cells the truncating
				// division drops on the low side are still tested.
				for(int i=-1;i<ti2-ti1+1;i++) {
					tf1=(i+ti1)*resolution+xmin;
					for(int j=-1;j<ti4-ti3+1;j++) {
						if(ti1+i>=rx||ti1+i<0||ti3+j>=ry||ti3+j<0) {
							continue;
						}
						tf2=(j+ti3)*resolution+ymin;
						{
							int ti5=1;
							tf3=tf1-v0[0];
							tf4=tf2-v0[1];
							if(tf3*(v1[1]-v0[1])-tf4*(v1[0]-v0[0])>0) {
								ti5=0;
							}
							tf3=tf1-v1[0];
							tf4=tf2-v1[1];
							if(tf3*(v2[1]-v1[1])-tf4*(v2[0]-v1[0])>0) {
								ti5=0;
							}
							tf3=tf1-v2[0];
							tf4=tf2-v2[1];
							if(tf3*(v0[1]-v2[1])-tf4*(v0[0]-v2[0])>0) {
								ti5=0;
							}
							if(ti5==0) {continue;}
						}
						float tf=1/ntris[t].n.z;
						o[ti1+i][ti3+j]=(plane-ntris[t].n.x*tf1-ntris[t].n.y*tf2)*tf;
					}
				}
			}
		}
		return o;
	}
	
	/**
	 * Rasterises triangles onto a grid. Each cell samples its low corner, (index*resolution+xmin,
	 * index*resolution+ymin), and takes z from the triangle's plane. Cells covered by no triangle
	 * stay 0, and where triangles overlap, the later one in the array wins.
	 */
	public static float[][] tri3fToGrid(Triangle3f[] tris,float xmin,float ymin,float xmax,float ymax,float resolution){
		System.out.println("render triangles");
		int rx,ry;
		rx=(int)((xmax-xmin)/resolution);
		ry=(int)((ymax-ymin)/resolution);
		float[][] o=new float[rx][ry];
		float tf1,tf2,tf3,tf4;
		int ti1,ti2,ti3,ti4;
		for(int t=0;t<tris.length;t++) {
			float[] v0,v1,v2;
			{
				float[][] vs=new float[5][2];
				v0=vs[0];
				v1=vs[1];
				v2=vs[2];
			}
			v0[0]=tris[t].v0.pos.x;
			v0[1]=tris[t].v0.pos.y;
			v1[0]=tris[t].v1.pos.x;
			v1[1]=tris[t].v1.pos.y;
			v2[0]=tris[t].v2.pos.x;
			v2[1]=tris[t].v2.pos.y;
			// Makes the vertex order counter-clockwise so the edge tests below share one sign. For
			// example, (0,0),(0,1),(1,0) gives -1, and swapping gives +1.
			if((v1[0]-v0[0])*(v2[1]-v0[1])-(v1[1]-v0[1])*(v2[0]-v0[0])<0) {
				float[] vt=v1;
				v1=v2;
				v2=vt;
			}
			//x*n.x+y*n.y+z*n.z=B
			//z=(B-x*n.x-y*n.y)/n.z;
			float plane=(tris[t].v2.pos.x*tris[t].n.x+tris[t].v2.pos.y*tris[t].n.y+tris[t].v2.pos.z*tris[t].n.z);
			float x1=v0[0],x2=v0[0];
			if(x1>v1[0]) {x1=v1[0];}
			if(x1>v2[0]) {x1=v2[0];}
			if(x2<v1[0]) {x2=v1[0];}
			if(x2<v2[0]) {x2=v2[0];}
			float y1=v0[1],y2=v0[1];
			if(y1>v1[1]) {y1=v1[1];}
			if(y1>v2[1]) {y1=v2[1];}
			if(y2<v1[1]) {y2=v1[1];}
			if(y2<v2[1]) {y2=v2[1];}
			ti1=(int)((x1-xmin)/resolution);
			ti2=(int)((x2-xmin)/resolution);
			ti3=(int)((y1-ymin)/resolution);
			ti4=(int)((y2-ymin)/resolution);
			// Covers the cells from one before the bounding box through the last cell inside it.
			// Cells outside the grid are skipped.
			for(int i=-1;i<ti2-ti1+1;i++) {
				tf1=(i+ti1)*resolution+xmin;
				for(int j=-1;j<ti4-ti3+1;j++) {
					if(ti1+i>=rx||ti1+i<0||ti3+j>=ry||ti3+j<0) {
						continue;
					}
					tf2=(j+ti3)*resolution+ymin;
					{
						// A positive value means the point lies right of a counter-clockwise edge,
						// which is outside. Points exactly on an edge pass, so shared edges are
						// filled by both triangles.
						int ti5=1;
						tf3=tf1-v0[0];
						tf4=tf2-v0[1];
						if(tf3*(v1[1]-v0[1])-tf4*(v1[0]-v0[0])>0) {
							ti5=0;
						}
						tf3=tf1-v1[0];
						tf4=tf2-v1[1];
						if(tf3*(v2[1]-v1[1])-tf4*(v2[0]-v1[0])>0) {
							ti5=0;
						}
						tf3=tf1-v2[0];
						tf4=tf2-v2[1];
						if(tf3*(v0[1]-v2[1])-tf4*(v0[0]-v2[0])>0) {
							ti5=0;
						}
						if(ti5==0) {continue;}
					}
					// Solves the plane equation for z at the sample point.
					float tf=1/tris[t].n.z;
					o[ti1+i][ti3+j]=(plane-tris[t].n.x*tf1-tris[t].n.y*tf2)*tf;
				}
			}
		}
		return o;
	}
	
	/**
	 * Runs one erosion step per iterate() call. One task per border tree runs on a fixed thread
	 * pool, which genMap shuts down after the last step.
	 */
	public static class Iteration{
		/**
		 * threadc sets the pool size. f and erodetrees are indexed like sg.bordernode, one task
		 * per border tree.
		 */
		int threadc;
		float ke,kd,rain,dt;
		float Kthermal;
		ExecutorService es;
		Future[] f;
		ErodeATree[] erodetrees;
		StreamGraph sg;
		/**
		 * The ErodeATree tasks are built once and resubmitted every step. They hold only their
		 * start node and constants, so they pick up the graph rebuilt by each iterate.
		 */
		public Iteration(int threadcount,StreamGraph sg,float ke,float kd,float rain,float dt,float Kthermal) {
			this.ke=ke;
			this.kd=kd;
			this.Kthermal=Kthermal;
			this.rain=rain;
			this.dt=dt;
			this.sg=sg;
			this.threadc=threadcount;
			es=Executors.newFixedThreadPool(threadc);
			f=new Future[sg.bordernode.length];
			erodetrees=new ErodeATree[sg.bordernode.length];
			for(int i=0;i<sg.bordernode.length;i++) {
				erodetrees[i]=new ErodeATree(sg.bordernode[i],dt,ke,kd,Kthermal);
			}
		}
		public void iterate() {
			StreamNode[] nodes=sg.nodes;
			StreamNode[] rootnodes=new StreamNode[nodes.length];
			int rootnodes_count=0;
			// The flow graph is rebuilt from scratch each step. Clearing receive_count empties
			// every upstreams list.
			for(int i=0;i<nodes.length;i++) {
				nodes[i].receive_count=0;
				nodes[i].downstream=null;
				nodes[i].pass_water=0;
				nodes[i].sign=0;
			}
			// Each node picks the neighbour with the most negative height drop per unit distance.
			// tf1 starts at 0, so only strictly lower neighbours qualify, and nodes with none
			// become roots.
			for(int i=0;i<nodes.length;i++) {
				float tf1=0,tf2;
				for(int j=0;j<nodes[i].neighbor_count;j++) {
					tf2=(nodes[i].neighbors[j].x-nodes[i].x)*(nodes[i].neighbors[j].x-nodes[i].x)+(nodes[i].neighbors[j].y-nodes[i].y)*(nodes[i].neighbors[j].y-nodes[i].y);
					tf2=(nodes[i].neighbors[j].height - nodes[i].height)/(float)Math.sqrt(tf2);
					if(tf2<tf1) {
						tf1=tf2;
						nodes[i].downstream=nodes[i].neighbors[j];
					}
				}
				if(nodes[i].downstream==null) {
					rootnodes[rootnodes_count]=nodes[i];
					rootnodes_count++;
				}else {
					// Each node is appended to its receiver's upstreams array; the array's size is
					// set in StreamGraph.
					nodes[i].downstream.upstreams[nodes[i].downstream.receive_count]=nodes[i];
					nodes[i].downstream.receive_count++;
				}
			}
			// The tree index is the root's position in rootnodes. lakeflow uses it to tell basins
			// apart.
			for(int i=0;i<rootnodes_count;i++) {
				maketree(rootnodes[i],i);
			}
			{//lake
				// Non-border roots are local minima. Each one is linked, as an extra upstream, to
				// the outside node lakeflow picks, and the whole basin is relabelled with that
				// node's tree. Later basins therefore see the merged labels, so the result depends
				// on processing order.
				for(int i=0;i<rootnodes_count;i++) {
					if(rootnodes[i].isborder==1) {
						continue;
					}
					StreamNode[] npair=lakeflow(rootnodes[i]);
					if(npair==null) {
						continue;
					}
					// The root's downstream stays null. computeUpstreamWater still carries the
					// basin's water onward, but erodeTree2 and deposittree skip the basin, so it
					// only receives uplift below.
					maketree(rootnodes[i],npair[1].tree);
					npair[1].upstreams[npair[1].receive_count]=rootnodes[i];
					npair[1].receive_count++;
				}
			}
			// Water is summed only from border nodes, so a basin that lakeflow could not link to a
			// border-draining tree keeps pass_water 0.
			for(int i=0;i<sg.bordernode.length;i++) {
				computeUpstreamWater(sg.bordernode[i],rain);
			}
			{
				// All tasks are submitted first, then awaited. A task's exception is printed and
				// the remaining waits are skipped.
				for(int i=0;i<sg.bordernode.length;i++) {
					f[i]=es.submit(erodetrees[i]);
				}
				try{
					for(int i=0;i<sg.bordernode.length;i++) {
						f[i].get();
					}
				}catch(Exception e) {e.printStackTrace();}
			}
			// erodeTree2 sets sign to 1 on every node it reaches, and its height formula already
			// includes uplift. Nodes it did not reach get plain uplift here.
			for(int i=0;i<nodes.length;i++) {
				if(nodes[i].sign==0) {
					nodes[i].height+=dt*nodes[i].uplift;
					nodes[i].sign=1;
				}
			}
			// Border nodes are pinned at height 0 every step.
			for(int i=0;i<sg.bordernode.length;i++) {
				sg.bordernode[i].height=0f;
			}
		}
	}
	
	/**
	 * Recursively labels a node and everything upstream of it with one tree index. The recursion
	 * depth equals the longest upstream chain.
	 */
	public static void maketree(StreamNode node,int tree) {
		node.tree=tree;

		for(int i=0;i<node.receive_count;i++) {
			maketree(node.upstreams[i],tree);
		}
	}
	
	/***
	 * @param node lakestartnode
	 * @return [node inside the lake, neighbor outside it], or null
	 */
	public static StreamNode[] lakeflow(StreamNode node) {
		// h=-1 marks that no pair has been found yet. At this node, the neighbour in another tree
		// with the lowest summed height wins. A pair returned from upstream replaces the current
		// one when its higher endpoint is lower.
		StreamNode[] npair1=new StreamNode[2],npair2=null;
		float h=-1;
		for(int i=0;i<node.neighbor_count;i++) {
			if(node.neighbors[i].tree!=node.tree) {
				if(h<0) {
					h=node.height+node.neighbors[i].height;
					npair1[0]=node;
					npair1[1]=node.neighbors[i];
				}
				if(node.height+node.neighbors[i].height<h) {
					h=node.height+node.neighbors[i].height;
					npair1[1]=node.neighbors[i];
				}
			}
		}
		for(int i=0;i<node.receive_count;i++) {
			if(node.upstreams[i].tree!=node.tree) {
				continue;
			}
			npair2=lakeflow(node.upstreams[i]);
			if(npair2==null) {
				continue;
			}
			if(h<0) {
				npair1[0]=npair2[0];
				npair1[1]=npair2[1];
				// h is set to a non-negative value only to mark that a pair now exists.
				h=1;
			}
			if(Math.max(npair1[0].height,npair1[1].height)>Math.max(npair2[0].height,npair2[1].height)) {
				npair1[0]=npair2[0];
				npair1[1]=npair2[1];
			}
		}
		if(h<0) {
			npair1=null;
		}
		return npair1;
	}
	
	/**
	 * Post-order sum: each node's pass_water is its own drainage_area*rainfall plus everything
	 * upstream. For example, a node with area 2 and rain 300 under two leaves carrying 600 each
	 * gets 1800.
	 */
	public static float computeUpstreamWater(StreamNode node,float rainfall) {
		float upstreamwater=0;
		for(int i=0;i<node.receive_count;i++) {
			upstreamwater+=computeUpstreamWater(node.upstreams[i],rainfall);
		}
		node.pass_water=upstreamwater+node.drainage_area*rainfall;
		return node.pass_water;
	}
	
	/**
	 * Eroded from the outlet toward the sources, so each node uses its receiver's height as
	 * already updated in this step. wt is the square root of the node's flow.
	 */
	public static void erodeTree2(StreamNode node,float downstreamh,float distance,float dt,float k,float kthermal) {
		float wt=(float)(Math.sqrt(node.pass_water));
		if(node.isborder!=1) {
			float tf1=node.height;
			// Implicit stream-power update: h' = (h + (U + K*h_down/d)dt) / (1 + K*dt/d), with
			// K=k*wt. It stays stable at the large time step.
			node.height=(node.height+(node.uplift+k*wt*downstreamh/distance)*dt)/(1+k*wt*dt/distance);
			
			// Thermal limit: when the slope exceeds kthermal, the height moves 80% of the way to
			// the limit height. For example, h=2, h_down=0, d=1 and kthermal=0.85 gives
			// 2-0.8*1.15=1.08.
			if((node.height-downstreamh)/distance>kthermal) {
				node.height-=0.8f*(node.height-(downstreamh+kthermal*distance));
			}
			
			// Keeping the node strictly above its receiver keeps the next step's steepest descent
			// pointing the same way.
			if(node.height<=downstreamh+0.0001f) {
				node.height=downstreamh+0.0001f;
			}
			
			// Sediment is the material removed, meaning the old height plus uplift minus the new
			// height. It is floored at 0. Border nodes keep whatever value they already had.
			node.produced_sedi=tf1+dt*node.uplift-node.height;
			if(node.produced_sedi<0) {
				node.produced_sedi=0;
			}
		}
		float tf1=node.x,tf2=node.y;
		node.sign=1;
		// Only upstreams whose downstream is set are followed, which excludes grafted basin roots.
		for(int i=0;i<node.receive_count;i++) {
			if(node.upstreams[i].downstream!=null) {
				float d=(float)Math.sqrt((tf1-node.upstreams[i].x)*(tf1-node.upstreams[i].x)+(tf2-node.upstreams[i].y)*(tf2-node.upstreams[i].y));
				erodeTree2(node.upstreams[i],node.height,d,dt,k,kthermal);
			}
		}
	}
	
	/**depositing tree function
	 * 
	 * @param node
	 * @param distance
	 * @param dt
	 * @param kd
	 * @return returned sedi count
	 */
	public static float deposittree(StreamNode node,float distance,float dt,float kd) {
		// Post-order: sediment arriving from upstream is summed first. minupstreamh starts high,
		// so a node with no upstream is never clamped.
		float upstreamsedi=0,tf3;
		float tf1=node.x,tf2=node.y;
		float minupstreamh=100000;
		for(int i=0;i<node.receive_count;i++) {
			if(node.upstreams[i].downstream!=null) {
				float d=(float)Math.sqrt((tf1-node.upstreams[i].x)*(tf1-node.upstreams[i].x)+(tf2-node.upstreams[i].y)*(tf2-node.upstreams[i].y));
				upstreamsedi+=deposittree(node.upstreams[i],d,dt,kd);
				if(node.upstreams[i].height<minupstreamh) {
					minupstreamh=node.upstreams[i].height;
				}
			}
		}
		// The deposit is proportional to sediment concentration, capped at the sediment available.
		// For example, sediment 10, dt 25000, kd 2 and pass_water 1e6 gives 0.05.
		tf3=dt*kd*(upstreamsedi/node.pass_water);
		if(tf3>upstreamsedi) {
			tf3=upstreamsedi;
		}
		node.height+=tf3;
		{
			float tf4=node.height;
			// A node may not be raised above its lowest upstream neighbour. Height clipped off
			// here is taken back out of the deposit, so that sediment stays in transport.
			if(node.height>minupstreamh) {
				node.height=minupstreamh-0.0001f;
			}
			tf4-=node.height;
			tf3-=tf4;
		}
		upstreamsedi-=tf3;
		// Sediment not deposited, plus what this node eroded, is passed downstream.
		return upstreamsedi+node.produced_sedi;
	}
	
	/**
	 * Each task works on the nodes reached from one border node through downstream links.
	 */
	public static class ErodeATree implements Runnable{
		StreamNode startnode;
		float dt,ke,kd,kthermal;
		public ErodeATree(StreamNode startnode,float dt,float ke,float kd,float kthermal) {
			this.startnode=startnode;
			this.dt=dt;
			this.ke=ke;
			this.kd=kd;
			this.kthermal=kthermal;
		}
		@Override
		public void run() {
			// Erosion runs first so that deposition reads this step's produced_sedi and eroded
			// heights.
			erodeTree2(startnode,0.001f,1,dt,ke,kthermal);
			deposittree(startnode,0,dt,kd);
		}
	}
	
	/**
	 * Grows points outward from the grid centre. Each point, in order of creation, makes 100
	 * candidate attempts, and the loop ends when every point has been processed. The returned
	 * array holds only the accepted points.
	 */
	public static float[][] possionDiskSample(int gridsize,int seed){
		Random rand=new Random(seed);
		float[][] points=new float[gridsize*gridsize][2];
		int[] grid=new int[gridsize*gridsize];
		int p=0,ptail=1,half=gridsize/2;
		for(int i=0;i<grid.length;i++) {
			grid[i]=-1;
		}
		points[0][0]=half+0.5f;
		points[0][1]=half+0.5f;
		grid[half*gridsize+half]=0;
		while(p<ptail) {
			for(int t=0;t<100;t++) {
				float tf1,tf2,tf3,tf4;
				tf3=(float)(rand.nextFloat()*Math.PI*2);
				// The candidate radius lies in [1.415,2.835). Its minimum exceeds the rejection
				// distance sqrt(2), so a candidate is never rejected because of its own parent.
				tf4=rand.nextFloat()*1.42f+1.415f;
				tf2=(float)Math.sin(tf3)*tf4;
				tf1=(float)Math.cos(tf3)*tf4;
				float tfx=points[p][0]+tf1,tfy=points[p][1]+tf2;
				int tix=(int)tfx;
				int tiy=(int)tfy;
				if(tfx<0||tix>gridsize-1||tfy<0||tiy>gridsize-1) {
					continue;
				}
				// Two points closer than sqrt(2) cannot share a unit cell and lie at most two
				// cells apart. So one point per cell and a 5 by 5 neighbourhood search are enough.
				if(grid[tiy*gridsize+tix]==-1) {
					int ti1=0;
					for(int j=tiy-2;j<tiy+3;j++) {
						for(int i=tix-2;i<tix+3;i++) {
							if(i<0||i>gridsize-1||j<0||j>gridsize-1) {
								continue;
							}
							int tp1=j*gridsize+i;
							if(grid[tp1]==-1) {
								continue;
							}
							int tp2=grid[tp1];
							float tfx2=points[tp2][0],tfy2=points[tp2][1];
							tf4=(tfx-tfx2)*(tfx-tfx2)+(tfy-tfy2)*(tfy-tfy2);
							// A squared distance below 2 means the points are closer than sqrt(2),
							// so the candidate is rejected.
							if(tf4<2) {
								ti1=1;
							}
						}
					}
					if(ti1==0) {
						points[ptail][0]=tfx;
						points[ptail][1]=tfy;
						grid[tiy*gridsize+tix]=ptail;
						ptail++;
					}
				}
			}
			p++;
		}
		float[][] points2=new float[ptail][2];
		for(int i=0;i<points2.length;i++) {
			points2[i][0]=points[i][0];
			points2[i][1]=points[i][1];
		}
		return points2;
	}
}
