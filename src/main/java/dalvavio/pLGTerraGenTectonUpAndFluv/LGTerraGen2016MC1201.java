/*
 * Builds a 4096-by-4096 terrain map. Fields from MyUtil.genTerraPf set a per-cell uplift rate and
 * a continent mask. A Poisson-disk point set is triangulated into a stream graph, and 1200 rounds
 * of routing, implicit stream-power erosion, thermal slope limiting and sediment deposition shape
 * the node heights. Each round sends every node to its steepest lower neighbour, links closed
 * basins to a neighbouring basin, sums water from the border roots upward, then erodes and
 * deposits each border-rooted tree on a thread pool. The result is rasterised into a height grid,
 * and the larger streams are split into branches, smoothed and painted into river, river-mask and
 * mountain grids.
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

public class LGTerraGen2016MC1201
{
	/**
	 * Fills uplift, continent, heightmap, rivermask, river and mountain, writes domain.png and
	 * prints timings. The seed reaches only the field generators; point sampling and starting
	 * heights use fixed seeds, so the mesh and its starting heights do not depend on the seed.
	 */
	public static LGTerraGen2016.LGTGMAP genMap(int seed)
	{
		LGTerraGen2016.LGTGMAP lgtgmap = new LGTerraGen2016.LGTGMAP();
		
		//generating additional maps
		final int LENGTH = 4096;
		long st = System.currentTimeMillis();
		
		//uplift
		float[] uplift = new float[LENGTH*LENGTH];
		float[] uplift0 = MyUtil.genTerraPf(512*4, 2, 2, 0, 0, true, seed);
		float[] uplift1 = MyUtil.genTerraPf(256*4, 4, 4, 0, 0, true, seed+3);
		float[] uplift2 = MyUtil.genTerraPf(256*4, 4, 4, 0, 0, true, seed+4);
		//continent
		float[] domain2 = MyUtil.genTerraPf(32*4, 32, 32, 0, 0, true, seed+1);
		float[] domain1 = MyUtil.genTerraPf(64*4, 16, 16, 0, 0, true, seed+2);
		float[] domain = MyUtil.genTerraPf(128*4, 8, 8, 0, 0, true, seed+3);
		
		for(int i = 0; i < LENGTH; i++)
		{
			for(int j = 0; j < LENGTH; j++)
			{
				int index = i*LENGTH + j;
				// Squared distance from the centre over 2.56e6: 0 at the centre, 2048²/2.56e6 ≈
				// 1.64 at the middle of an edge.
				float tf1 = ((i-LENGTH/2)*(i-LENGTH/2)+(j-LENGTH/2)*(j-LENGTH/2))/2.56e6f;
				float tf2 = 2.f*(domain[i*LENGTH+j]+0.5f * domain1[i*LENGTH+j]+0.25f * domain2[i*LENGTH+j]); //1 ~ -1
				tf1 += 0.25f * (tf2 - 1);
				tf1 -= 196 / 256.0;
				// Shift and stretch. With tf2 = 1 the centre gives (0 - 0.766)*4.267 < 0 and an
				// edge midpoint gives (1.638 - 0.766)*4.267 ≈ 3.72, so the middle of the map goes
				// negative and the rim clips at 1.
				tf1 *= 256 / 60.0;
				domain[i*LENGTH+j] = 0;
				// Negative values become 200, values above 1 become 1 and the rest keep their
				// fraction. The mask reuses the domain array because each cell's field value has
				// already been read above.
				if (tf1 < 0)
				{
					domain[i*LENGTH+j] = 200;
				} else if (tf1 > 1)
				{
					domain[i*LENGTH+j] = 1;
				} else
				{
					domain[i*LENGTH+j] = tf1;
				}
				// Three bands by uplift0 + 0.5*uplift1: above 0.2 the rate is 0.00025 scaled by
				// 0.3*uplift2 + 1, from -0.2 to 0.2 it is scaled by 0.5*uplift2 + 1, and below
				// -0.2 it is a flat 0.00001.
				if(uplift0[i*LENGTH+j] + 0.5f * uplift1[index] > 0.2f)
				{
					uplift[index] = 0.00025f*(0.3f*uplift2[index] + 1.f);
				}else if(uplift0[i*LENGTH+j] + 0.5f * uplift1[index] > -0.2f)
				{
					uplift[index] = 0.00025f*(0.5f*uplift2[index] + 1.f);
				}else
				{
					uplift[i*LENGTH+j] = 0.00001f;
				}
				// uplift2 is replaced by its absolute value for this cell only. Where that is
				// under 0.04 and uplift0 is under 0.15, the band's rate is overridden with
				// 0.000015.
				uplift2[index] = Math.abs(uplift2[index]);
				if(uplift2[index] < 0.04f && uplift0[index] < 0.15f)
				{
					uplift[index] = 0.000015f;
				}
			}
		}
		
		lgtgmap.uplift = uplift;
		lgtgmap.continent = domain;
		
		int[] idomain = new int[LENGTH*LENGTH];
		for(int i = 0; i < idomain.length; i++)
		{
			// The cast truncates, so the image holds 200 inland, 1 where the mask clipped at 1,
			// and 0 across the fractional band.
			idomain[i] = (int)domain[i];
		}
		MyUtil.writeImageFromArray("domain.png", "png", idomain, LENGTH, LENGTH);
		
		long et = System.currentTimeMillis();
		et -= st;
		System.out.println("Gen uplift and domain used "+et+"ms");
		st = System.currentTimeMillis();
		
		//stream gen
		float[][] fpoints = possionDiskSample(LENGTH/8, 1);
		//vertex points in possion disk sample map
		Eroutil.Point[] points = new Eroutil.Point[fpoints.length];
		// Samples lie on a 512-unit square at least √2 apart. Multiplying by 8 spreads them over
		// 0..4096 at least about 11.3 apart.
		for(int i = 0; i < fpoints.length; i++)
		{
			fpoints[i][0] *= 8;
			fpoints[i][1] *= 8;
			points[i] = new Point(fpoints[i][0], fpoints[i][1]);
		}
		Mesh mesh = Eroutil.delaunayTriangulation2(points, -10, LENGTH+10, -10, LENGTH+10);
		et = System.currentTimeMillis();
		et -= st;
		System.out.println("possionDiskSample and delauneyTri used "+et+"ms");
		st = System.currentTimeMillis();
		
		Eroutil.StreamGraph streamgraph = new Eroutil.StreamGraph(mesh, uplift, domain);
		et = System.currentTimeMillis();
		et -= st;
		System.out.println("Gen Streamgraph used "+et+"ms");
		
		MyUtil.genTerraPf(256*4, 4, 4, 2, 2, true, seed+4);
		
		// Fixed-seed heights in [0, 0.1). Routing only picks strictly lower neighbours, so an
		// all-zero start would leave every node a root.
		Random rand = new Random(1);
		for(int i = 0; i < streamgraph.nodes.length; i++)
		{
			streamgraph.nodes[i].height = rand.nextFloat() * 0.1f;
		}
		
		//iteration:
		st = System.currentTimeMillis();
		// In the constructor's order: 4 threads, erosion factor 5.91e-7, deposition factor 2, rain
		// 300, time step 25000, thermal slope limit 0.85.
		Iteration itera = new Iteration(4, streamgraph, 5.91e-7f, 2f, 300.f, 25000.f, 0.85f);
		final int CYCLES = 1200;
		for(int i = 0; i < CYCLES; i++)
		{
			itera.iterate();
		}
		// The pool's threads live until shutdown, so this must follow the last iterate call.
		itera.es.shutdown();
		et = System.currentTimeMillis();
		et -= st;
		System.out.println(CYCLES+"iterations of LGTG2016 total "+et+"ms\navg "+et/(double)CYCLES+"ms");
		
		//render a heightmap from the streamgraph
		//initialize additional 3d props for streamgraph.. //vertex normal + triangulation...
		Triangle3f[] tri3fs2 = new Triangle3f[streamgraph.mesh.tris.size()];
		vertex3f[] vertex3fs2 = new vertex3f[streamgraph.mesh.vertex.size()];
		for(int i = 0; i < vertex3fs2.length; i++)
		{
			// Node i gives the height of mesh vertex i, so the graph's nodes must follow the order
			// of mesh.vertex.
			vertex3fs2[i] = new vertex3f(streamgraph.mesh.vertex.get(i).x, streamgraph.mesh.vertex.get(i).y, streamgraph.nodes[i].height);
		}
		for(int i = 0; i < tri3fs2.length; i++)
		{
			// indexOf maps each triangle corner back to its vertex slot by an equals search
			// through the whole vertex list.
			tri3fs2[i] = new Triangle3f(
					vertex3fs2[streamgraph.mesh.vertex.indexOf(streamgraph.mesh.tris.get(i).vs[0])],
					vertex3fs2[streamgraph.mesh.vertex.indexOf(streamgraph.mesh.tris.get(i).vs[1])],
					vertex3fs2[streamgraph.mesh.vertex.indexOf(streamgraph.mesh.tris.get(i).vs[2])]);
			// Each vertex records the triangles touching it. computeNormal below reads those
			// lists, so every triangle is built before any normal.
			tri3fs2[i].v0.tris.add(tri3fs2[i]);
			tri3fs2[i].v1.tris.add(tri3fs2[i]);
			tri3fs2[i].v2.tris.add(tri3fs2[i]);
		}
		for(int i = 0; i < vertex3fs2.length; i++)
		{
			vertex3fs2[i].computeNormal();
		}
		// Both rasters cover 0..4096 at one cell per unit, so distances along a river in mesh
		// units equal distances in cells.
		lgtgmap.heightmap = tri3fToGrid(tri3fs2, 0, 0, LENGTH, LENGTH, 1);
		riverToGrid(streamgraph, lgtgmap, 0, 0, LENGTH, LENGTH, 1);
		
		return lgtgmap;
	}
	
	/**
	 * Splits strong streams into branch paths, smooths each path and paints it. map.river keeps
	 * the lowest water height per cell, starting at 255; map.rivermask keeps 100 plus the deepest
	 * channel level, starting at 0; map.mountain keeps a 0..1 weight that is lowest near rivers,
	 * starting at 1. It reads pass_water, downstream, upstreams and height as the last iteration
	 * left them, and overwrites each node's sign.
	 */
	static void riverToGrid(StreamGraph sg, LGTerraGen2016.LGTGMAP map, float xmin, float ymin, float xmax, float ymax, float resolution)
	{
		//assume divide process factor=0.6
		int rx = (int)((xmax-xmin)/resolution);
		int ry = (int)((ymax-ymin)/resolution);
		map.rivermask = new int[rx][ry];
		map.river = new float[rx][ry];
		map.mountain = new float[rx][ry];
		
		for(int i = 0; i < map.river.length; i++)
		{
			for(int i2 = 0; i2 < map.river[0].length; i2++)
			{
				map.river[i][i2] = 255;
				map.mountain[i][i2] = 1;
			}
		}
		
		//generate stacks
		ArrayList<ArrayList<StreamNode>> riverparts = new ArrayList<>();
		ArrayList<StreamNode> unvisited = new ArrayList<>(4);
		//BFS search.
		final float RTHRESHOLD = 1500.f * 1000.f; //threshold for river generation
		// With rain 300, the 1.5e6 threshold equals a summed drainage_area of 5000. Each border
		// node opens a new part, and a queued node's sign is the index of the part it will join.
		for(int t = 0; t < sg.bordernode.length; t++)
		{
			unvisited.clear();
			unvisited.add(sg.bordernode[t]);
			StreamNode thisnode = sg.bordernode[t];
			thisnode.sign = riverparts.size();
			riverparts.add(new ArrayList<StreamNode>());
			while(unvisited.size() > 0)
			{
				// unvisited is a FIFO queue: remove(0) takes the oldest entry.
				thisnode = unvisited.get(0);
				unvisited.remove(0);
				// Each part lists nodes from its mouth or junction upward. Smoothing and painting
				// rely on that order.
				riverparts.get(thisnode.sign).add(thisnode);
				//if has more than 1 children, create a new tree.
				int count = 0;
				// Only upstreams above the threshold that drain into this node are queued.
				for(int i = 0; i < thisnode.receive_count; i++)
				if(thisnode.upstreams[i].pass_water > RTHRESHOLD && thisnode.upstreams[i].downstream == thisnode)
				{
					unvisited.add(thisnode.upstreams[i]);
					count++;
				}
				// At a junction, the branch carrying over 60% of this node's water continues the
				// current part. Two branches cannot both qualify. Every other branch opens a new
				// part that begins with the junction node, so its painted path joins the stem.
				// Example: 5e6 splitting into 3.5e6 and 1.6e6 keeps the 0.7 branch and opens a
				// part for the 0.32 one.
				if(count > 1)
				{
					for(int i = 0; i < thisnode.receive_count; i++) if(thisnode.upstreams[i].pass_water > RTHRESHOLD)
					{
						if(thisnode.upstreams[i].pass_water/thisnode.pass_water > 0.6f)
						{
							thisnode.upstreams[i].sign = thisnode.sign;
						}else
						{
							thisnode.upstreams[i].sign = riverparts.size();
							riverparts.add(new ArrayList<StreamNode>());
							riverparts.get(thisnode.upstreams[i].sign).add(thisnode);
						}
					}
				}else if(count == 1)
				{
					for(int i = 0; i < thisnode.receive_count; i++) if(thisnode.upstreams[i].pass_water > RTHRESHOLD)
					{
						thisnode.upstreams[i].sign = thisnode.sign;
					}
				}
			}
		}
		
		System.out.println("riverparts: "+riverparts.size());
		
		// alpha weights the four-point correction that bends each new midpoint along the path's
		// curve; at 0 the midpoints would be plain averages.
		float alpha = 0.2f;
		//render streams in riverparts on to maps.
		for(int i = riverparts.size()-1; i >= 0; i--)
		{	
			//generate interpolation for riverparts
			ArrayList<StreamNode> riverpart = riverparts.get(i);
			
			// Points carry x, y and node height. Weights carry pass_water, which later sets the
			// painted width.
			vec3f[] v3fs1 = new vec3f[riverpart.size()];
			float[] wt1 = new float[v3fs1.length];
			int sz2 = riverpart.size();
			
			for(int i2 = 0; i2 < sz2; i2++)
			{
				StreamNode thisnode = riverpart.get(i2);
				v3fs1[i2] = new vec3f(thisnode.x, thisnode.y, thisnode.height);
				wt1[i2] = thisnode.pass_water;
			}
			
			//interpolate interpolate interpolate
			for(int c = 0; c < 3; c++)
			{
				// Each pass turns n points into 2n-1, so after three passes a part of n ≥ 3 has
				// 8n-7 points; 3 becomes 17. Parts of one or two nodes are painted unsmoothed.
				if(v3fs1.length > 2){
					vec3f[] v3fs2 = new vec3f[v3fs1.length*2-1];
					float[] wt2 = new float[v3fs2.length];
					// Interior midpoints use two points on each side. Heights are plain averages,
					// and each new point takes the upstream point's weight.
					for(int i2 = 1; i2 < v3fs1.length - 2; i2++)
					{
						float tf1 = 0.5f*(v3fs1[i2].x+v3fs1[i2+1].x) + alpha * 0.5f*(v3fs1[i2].x+v3fs1[i2+1].x-v3fs1[i2-1].x-v3fs1[i2+2].x);
						float tf2 = 0.5f*(v3fs1[i2].y+v3fs1[i2+1].y) + alpha * 0.5f*(v3fs1[i2].y+v3fs1[i2+1].y-v3fs1[i2-1].y-v3fs1[i2+2].y);
						float tf3 = 0.5f*(v3fs1[i2].z+v3fs1[i2+1].z);
						v3fs2[i2*2+1] = new vec3f(tf1, tf2, tf3);
						wt2[i2*2+1] = wt1[i2+1];
					}
					//end items
					float tf1 = 0.5f*(v3fs1[0].x+v3fs1[1].x) + alpha * 0.5f*(v3fs1[1].x-v3fs1[2].x);
					float tf2 = 0.5f*(v3fs1[0].y+v3fs1[1].y) + alpha * 0.5f*(v3fs1[1].y-v3fs1[2].y);
					float tf3 = 0.5f*(v3fs1[0].z+v3fs1[1].z);
					v3fs2[1] = new vec3f(tf1, tf2, tf3);
					wt2[1] = wt1[1];
					
					// The last midpoint has no point beyond the end, so its correction uses only
					// the point before it. The first midpoint above is handled the same way at the
					// other end.
					int ti4 = v3fs1.length - 2;
					tf1 = 0.5f*(v3fs1[ti4].x+v3fs1[ti4+1].x) + alpha * 0.5f*(v3fs1[ti4].x-v3fs1[ti4-1].x);
					tf2 = 0.5f*(v3fs1[ti4].y+v3fs1[ti4+1].y) + alpha * 0.5f*(v3fs1[ti4].y-v3fs1[ti4-1].y);
					tf3 = 0.5f*(v3fs1[ti4].z+v3fs1[ti4+1].z);
					v3fs2[ti4*2+1] = new vec3f(tf1, tf2, tf3);
					wt2[ti4*2+1] = wt1[ti4+1];
					
					for(int i2 = 0; i2 < v3fs1.length; i2++)
					{
						// Original points go to even slots and new midpoints to odd slots.
						// Afterwards the new arrays replace the old ones, so the next pass refines
						// the result.
						v3fs2[i2*2] = v3fs1[i2];
						wt2[i2*2] = wt1[i2];
					}
					v3fs1 = v3fs2;
					wt1 = wt2;
				}
			}
			
			//paint each segment of the smoothed river onto the maps.
			int ti3 = (int)((v3fs1[0].x-xmin)/resolution);
			// Inside the loop ti1,ti2 hold point p and ti3,ti4 hold point p+1, so each segment is
			// drawn from its upstream end back toward p.
			int ti4 = (int)((v3fs1[0].y-ymin)/resolution);
			for(int p = 0; p < v3fs1.length - 1; p++)
			{
				int ti1 = ti3;
				int ti2 = ti4;
				ti3 = (int)((v3fs1[p+1].x-xmin)/resolution);
				ti4 = (int)((v3fs1[p+1].y-ymin)/resolution);
				
				// Rise from p to p+1 over the horizontal length. It is negated so that
				// drawpartriver, walking from p+1 toward p, brings the height down to exactly p's
				// height at the far end.
				float tf1 = (float)((v3fs1[p+1].z - v3fs1[p].z) / Math.sqrt((v3fs1[p+1].x - v3fs1[p].x)*(v3fs1[p+1].x - v3fs1[p].x)
						+(v3fs1[p+1].y - v3fs1[p].y)*(v3fs1[p+1].y - v3fs1[p].y)));
				// Width grows with the square root of flow: pass_water 1e9 gives 0.0003*31623 ≈
				// 9.49 cells, and the threshold flow 1.5e6 gives about 0.37.
				float tf4 = (float)(0.0003f * Math.sqrt(wt1[p+1]));
				drawpartriver(map, tf4, 0 - tf1, v3fs1[p+1].z, 1, ti3, ti4, ti1, ti2);
				drawmountainmask(map, tf4, 0 - tf1, v3fs1[p+1].z, 3, ti3, ti4, ti1, ti2);
				// Each deeper level is 3 cells narrower and is painted only while wider than 3. r
				// = 9.49 paints levels 1, 2 and 3 at 9.49, 6.49 and 3.49; r = 5 paints level 1
				// only.
				tf4-=3.f;
				if(tf4 > 3.f)
				{
					drawpartriver(map, tf4, 0 - tf1, v3fs1[p+1].z, 2, ti3, ti4, ti1, ti2);
					tf4-=3.f;
					if(tf4 > 3.0f)
					{
						drawpartriver(map, tf4, 0 - tf1, v3fs1[p+1].z, 3, ti3, ti4, ti1, ti2);
					}
				}
			}
		}
		
	}
	
	/**
	 * Stamps disks of radius r every 0.2 cells from (x1,y1) toward (x2,y2). Each disk lowers
	 * map.river to h1 + distance*slope and raises map.rivermask to 100 + depth, so overlapping
	 * strokes keep the lowest water and the deepest level. Equal endpoints give zero steps and
	 * draw nothing.
	 */
	private static void drawpartriver(LGTerraGen2016.LGTGMAP m, float r, float slope, float h1, int depth, int x1, int y1, int x2, int y2)
	{
		int ir = (int)r;
		float d = (float)Math.sqrt((x2-x1)*(x2-x1)+(y2-y1)*(y2-y1));
		int c = (int)(d*5.f);
		float dx = (x2-x1)*0.2f/d;
		float dy = (y2-y1)*0.2f/d;
		
		for(int i = 0; i < c; i++)
		{
			float tx = x1 + i*dx;
			float ty = y1 + i*dy;
			int ix = (int)tx;
			int iy = (int)ty;
			// The square runs from one cell below the radius to just under one above it, and the
			// distance test trims it to a disk. Adding 0.5 to r² lets thin streams (r ≈ 0.37)
			// still mark the nearest cells.
			for(int tix = ix-ir-1; tix < ix+ir+1; tix++)
			{
				for(int tiy = iy-ir-1; tiy < iy+ir+1; tiy++)
				{
					// Cells past the grid's edge are skipped.
					if(tix < 0 || tiy < 0 || tix > m.river.length-1 || tiy > m.river[0].length-1) continue;
					if((tix-tx)*(tix-tx)+(tiy-ty)*(tiy-ty) < r*r+0.5f)
					{
						
						// i*0.2 is the distance walked in cells. It matches mesh distance because
						// genMap uses resolution 1.
						if(m.river[tix][tiy] > h1+i*0.2f*slope)
						{
							m.river[tix][tiy] = h1+i*0.2f*slope;
						}
						if(m.rivermask[tix][tiy] < 100 + depth)
						{
							m.rivermask[tix][tiy] = 100 + depth;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Lowers map.mountain near a segment. After widening r by 30 cells, it stamps a radial falloff
	 * w = d²/(r²+0.5) at both ends and a perpendicular falloff inside the segment's bounding box,
	 * keeping the smallest value per cell. Example: with r = 0 before widening, a cell 15 cells
	 * from an end gets 225/900.5 ≈ 0.25.
	 */
	private static void drawmountainmask(LGTerraGen2016.LGTGMAP m, float r, float slope, float h1, int depth, int x1, int y1, int x2, int y2)
	{
		r += 30.f;
		int ir = (int)r;
		for(int tix = x1-ir-1; tix < x1+ir+1; tix++)
		{
			for(int tiy = y1-ir-1; tiy < y1+ir+1; tiy++)
			{
				if(tix < 0 || tiy < 0 || tix > m.mountain.length-1 || tiy > m.mountain[0].length-1) continue;
				float w = ((tix-x1)*(tix-x1)+(tiy-y1)*(tiy-y1))/(r*r+0.5f);
				if(w < 1.f)
				{
					if(m.mountain[tix][tiy] > w)
					{
						m.mountain[tix][tiy] = w;
					}
				}
			}
		}
		for(int tix = x2-ir-1; tix < x2+ir+1; tix++)
		{
			for(int tiy = y2-ir-1; tiy < y2+ir+1; tiy++)
			{
				if(tix < 0 || tiy < 0 || tix > m.mountain.length-1 || tiy > m.mountain[0].length-1) continue;
				float w = ((tix-x2)*(tix-x2)+(tiy-y2)*(tiy-y2))/(r*r+0.5f);
				if(w < 1.f)
				{
					if(m.mountain[tix][tiy] > w)
					{
						m.mountain[tix][tiy] = w;
					}
				}
			}
		}
		// Sorted copies bound the box loop only; the unsorted endpoints still define the line
		// inside it.
		int tx1 = x1;
		int tx2 = x2;
		int ty1 = y1;
		int ty2 = y2;
		if(x1 > x2)
		{
			int ti1 = tx1;
			tx1 = tx2;
			tx2 = ti1;
		}
		if(y1 > y2)
		{
			int ti1 = ty1;
			ty1 = ty2;
			ty2 = ti1;
		}
		// The squared distance to the line is |offset|² minus the squared projection on the
		// segment direction. There is no w < 1 test here, but values above the starting 1 never
		// win the minimum. A single-cell segment divides zero by zero, and the resulting NaN fails
		// the comparison, so nothing is written.
		for(int tix = tx1; tix < tx2+1; tix++)
		{
			for(int tiy = ty1; tiy < ty2+1; tiy++)
			{
				float tf1 = (tix - x1) * (x2 - x1) + (tiy - y1) * (y2 - y1);
				tf1 *= tf1;
				tf1 /= (float)(x2 - x1)*(x2 - x1) + (y2 - y1)*(y2 - y1);
				float w = ((tix-x1)*(tix-x1)+(tiy-y1)*(tiy-y1)-tf1)/(r*r+0.5f);
				if(m.mountain[tix][tiy] > w)
				{
					m.mountain[tix][tiy] = w;
				}
			}
		}
	}
	
	//phong tessellation which fens a triangle into 4 triangles.
	public static Eroutil.Triangle3f[] phongXiFen(Eroutil.Triangle3f tri)
	{
		// New vertices go at the curved positions of the three edge midpoints: (0.5,0.5,0) on
		// v0-v1, (0.5,0,0.5) on v0-v2 and (0,0.5,0.5) on v1-v2. The three corner triangles and the
		// middle triangle share them.
		Eroutil.Triangle3f[] ntris = new Eroutil.Triangle3f[4];
		
		Eroutil.vertex3f[] v3fs = new Eroutil.vertex3f[3];
		float af1[] = getPhongPos(0.5f, 0.5f, 0.0f, tri);
		v3fs[0] = new Eroutil.vertex3f(af1[0], af1[1], af1[2]);
		af1 = getPhongPos(0.5f, 0.f, 0.5f, tri);
		v3fs[1] = new Eroutil.vertex3f(af1[0], af1[1], af1[2]);
		af1 = getPhongPos(0.f, 0.5f, 0.5f, tri);
		v3fs[2] = new Eroutil.vertex3f(af1[0], af1[1], af1[2]);
		
		ntris[0] = new Eroutil.Triangle3f(tri.v0, v3fs[0], v3fs[1]);
		ntris[1] = new Eroutil.Triangle3f(tri.v1, v3fs[0], v3fs[2]);
		ntris[2] = new Eroutil.Triangle3f(tri.v2, v3fs[1], v3fs[2]);
		ntris[3] = new Eroutil.Triangle3f(v3fs[0], v3fs[1], v3fs[2]);
		
		// Each new vertex records the three children touching it; the parent's corners get no new
		// entries.
		v3fs[0].tris.add(ntris[0]);
		v3fs[0].tris.add(ntris[1]);
		v3fs[0].tris.add(ntris[3]);
		v3fs[1].tris.add(ntris[0]);
		v3fs[1].tris.add(ntris[2]);
		v3fs[1].tris.add(ntris[3]);
		v3fs[2].tris.add(ntris[1]);
		v3fs[2].tris.add(ntris[2]);
		v3fs[2].tris.add(ntris[3]);
		
		// Normals blend the parent's corner normals with the same weights as the positions, so
		// deeper passes curve using interpolated normals.
		v3fs[0].computeNormal2(0.5f, 0.5f, 0.0f, tri.v0.n, tri.v1.n, tri.v2.n);
		v3fs[1].computeNormal2(0.5f, 0.0f, 0.5f, tri.v0.n, tri.v1.n, tri.v2.n);
		v3fs[2].computeNormal2(0.0f, 0.5f, 0.5f, tri.v0.n, tri.v1.n, tri.v2.n);
		return ntris;
	}
	
	/**
	 * Takes barycentric weights (u,v,w). The flat point p = u*v0 + v*v1 + w*v2 is projected onto
	 * each corner's tangent plane as p - ((p - vi)·ni)ni, and the three projections are blended
	 * with the same weights. The projection holds only for unit normals. The result is a row of a
	 * fresh array.
	 */
	public static float[] getPhongPos(float u, float v, float w, Eroutil.Triangle3f tri)
	{
		float vs[][] = new float[5][3];
		float[] v0 = vs[0];
		float[] v1 = vs[1];
		float[] v2 = vs[2];
		float[] v3 = vs[3]; //process space
		
		v3[0] = u * tri.v0.pos.x + v * tri.v1.pos.x + w * tri.v2.pos.x - tri.v0.pos.x;
		v3[1] = u * tri.v0.pos.y + v * tri.v1.pos.y + w * tri.v2.pos.y - tri.v0.pos.y;
		v3[2] = u * tri.v0.pos.z + v * tri.v1.pos.z + w * tri.v2.pos.z - tri.v0.pos.z;
		// tf1 is the offset's length along the corner normal; removing it lands the point on that
		// corner's tangent plane.
		float tf1 = v3[0] * tri.v0.n.x + v3[1] * tri.v0.n.y + v3[2] * tri.v0.n.z;
		v0[0] = v3[0] - tri.v0.n.x * tf1 + tri.v0.pos.x;
		v0[1] = v3[1] - tri.v0.n.y * tf1 + tri.v0.pos.y;
		v0[2] = v3[2] - tri.v0.n.z * tf1 + tri.v0.pos.z;
		
		v3[0] = u * tri.v0.pos.x + v * tri.v1.pos.x + w * tri.v2.pos.x - tri.v1.pos.x;
		v3[1] = u * tri.v0.pos.y + v * tri.v1.pos.y + w * tri.v2.pos.y - tri.v1.pos.y;
		v3[2] = u * tri.v0.pos.z + v * tri.v1.pos.z + w * tri.v2.pos.z - tri.v1.pos.z;
		tf1 = v3[0] * tri.v1.n.x + v3[1] * tri.v1.n.y + v3[2] * tri.v1.n.z;
		v1[0] = v3[0] - tri.v1.n.x * tf1 + tri.v1.pos.x;
		v1[1] = v3[1] - tri.v1.n.y * tf1 + tri.v1.pos.y;
		v1[2] = v3[2] - tri.v1.n.z * tf1 + tri.v1.pos.z;
		
		v3[0] = u * tri.v0.pos.x + v * tri.v1.pos.x + w * tri.v2.pos.x - tri.v2.pos.x;
		v3[1] = u * tri.v0.pos.y + v * tri.v1.pos.y + w * tri.v2.pos.y - tri.v2.pos.y;
		v3[2] = u * tri.v0.pos.z + v * tri.v1.pos.z + w * tri.v2.pos.z - tri.v2.pos.z;
		tf1 = v3[0] * tri.v2.n.x + v3[1] * tri.v2.n.y + v3[2] * tri.v2.n.z;
		v2[0] = v3[0] - tri.v2.n.x * tf1 + tri.v2.pos.x;
		v2[1] = v3[1] - tri.v2.n.y * tf1 + tri.v2.pos.y;
		v2[2] = v3[2] - tri.v2.n.z * tf1 + tri.v2.pos.z;
		
		// v3 is reused for the output once the offsets are no longer needed.
		v3[0] = u * v0[0] + v * v1[0] + w * v2[0];
		v3[1] = u * v0[1] + v * v1[1] + w * v2[1];
		v3[2] = u * v0[2] + v * v1[2] + w * v2[2];
		
		return v3;
	}
	
	//recursively apply phong tessellation to triangles.
	public static float[][] tri3fToGridPhong(Eroutil.Triangle3f[] tris, float xmin, float ymin, float xmax, float ymax, float resolution, int iteration)
	{
		System.out.println("render triangles phong");
		// Returns null when iteration < 1. Otherwise each input triangle becomes 4^iteration
		// curved triangles (2 gives 16), filled with the same flat plane fill as tri3fToGrid, so
		// later triangles overwrite earlier ones in shared cells.
		if(iteration < 1)
		{
			return null;
		}
		
		int rx = (int)((xmax-xmin)/resolution);
		int ry = (int)((ymax-ymin)/resolution);
		float[][] o = new float[rx][ry];
		
		float vs[][] = new float[5][2];
		float[] v0 = vs[0];
		float[] v1 = vs[1];
		float[] v2 = vs[2];
		//first phong pass, to prevent 1 more init
		for(int t2 = 0; t2 < tris.length; t2++)
		{
			//tessellate tris[t2]
			Eroutil.Triangle3f[][] ntris2 = new Eroutil.Triangle3f[1][];
			ntris2[0] = phongXiFen(tris[t2]);
			// ntris2 holds groups of four children; count is the number of groups and is
			// multiplied by 4 on each further pass.
			int count = 1;
			for(int i = 1; i < iteration; i++)
			{
				Eroutil.Triangle3f[][] ntris1 = new Eroutil.Triangle3f[count*4][];
				for(int i2 = 0; i2 < count; i2++)
				{
					for(int i3 = 0; i3 < 4; i3++)
					{
						ntris1[i2*4+i3] = phongXiFen(ntris2[i2][i3]);
					}
				}
				count *= 4;
				ntris2 = ntris1;
				
				//end of 1 phong interpolation.
			}
			// Flattens the groups into one list of count*4 triangles.
			Eroutil.Triangle3f[] ntris = new Eroutil.Triangle3f[ntris2.length*4];
			for(int i = 0; i < ntris2.length; i++)
			{
				for(int i2 = 0; i2 < 4; i2++)
				{
					ntris[i*4+i2] = ntris2[i][i2];
				}
			}
			//draw ntris[] to map o[][] with normal tris... no phong
			for(int t = 0; t < ntris.length; t++)
			{
				// Winding fix, bounding box, edge tests and plane height work as in tri3fToGrid.
				v0[0] = ntris[t].v0.pos.x;
				v0[1] = ntris[t].v0.pos.y;
				v1[0] = ntris[t].v1.pos.x;
				v1[1] = ntris[t].v1.pos.y;
				v2[0] = ntris[t].v2.pos.x;
				v2[1] = ntris[t].v2.pos.y;
				if((v1[0] - v0[0])*(v2[1] - v0[1]) - (v1[1] - v0[1])*(v2[0] - v0[0]) < 0)
				{
					float[] vt = v1;
					v1 = v2;
					v2 = vt;
				}
				float plane = ntris[t].v2.pos.x * ntris[t].n.x + ntris[t].v2.pos.y * ntris[t].n.y +
						ntris[t].v2.pos.z * ntris[t].n.z;
				
				float x1 = v0[0];
				float x2 = v0[0];
				if(x1 > v1[0])
				{
					x1 = v1[0];
				}
				if(x1 > v2[0])
				{
					x1 = v2[0];
				}
				if(x2 < v1[0])
				{
					x2 = v1[0];
				}
				if(x2 < v2[0])
				{
					x2 = v2[0];
				}
				float y1 = v0[1];
				float y2 = v0[1];
				if(y1 > v1[1])
				{
					y1 = v1[1];
				}
				if(y1 > v2[1])
				{
					y1 = v2[1];
				}
				if(y2 < v1[1])
				{
					y2 = v1[1];
				}
				if(y2 < v2[1])
				{
					y2 = v2[1];
				}
				
				int ti1 = (int)((x1 - xmin)/resolution);
				int ti2 = (int)((x2 - xmin)/resolution);
				int ti3 = (int)((y1 - ymin)/resolution);
				int ti4 = (int)((y2 - ymin)/resolution);
				
				for(int i = -1; i < ti2-ti1+1; i++)
				{
					float tf1 = (i + ti1)*resolution + xmin;
					for(int j = -1; j < ti4 - ti3+1; j++)
					{
						if(ti1 + i >= rx|| ti1+i < 0 || ti3+j >= ry || ti3+j < 0)
						{
							continue;
						}
						float tf2 = (j+ti3)*resolution + ymin;
						int ti5 = 1;
						
						float tf3 = tf1 - v0[0];
						float tf4 = tf2 - v0[1];
						if(tf3*(v1[1] - v0[1]) - tf4*(v1[0] - v0[0]) > 0)
						{
							ti5 = 0;
						}
						tf3 = tf1 - v1[0];
						tf4 = tf2 - v1[1];
						if(tf3*(v2[1] - v1[1]) - tf4*(v2[0] - v1[0]) > 0)
						{
							ti5 = 0;
						}
						tf3 = tf1 - v2[0];
						tf4 = tf2 - v2[1];
						if(tf3*(v0[1] - v2[1]) - tf4*(v0[0] - v2[0]) > 0)
						{
							ti5 = 0;
						}
						if(ti5!=0)
						{
							float tf = 1.f/ntris[t].n.z;
							o[ti1+i][ti3+j] = (plane - ntris[t].n.x*tf1 - ntris[t].n.y*tf2)*tf;
						}
					}
				}
			}
			
			
		}
		return o;
	}
	
	/**
	 * Rasterises triangles into a (xmax-xmin)/resolution by (ymax-ymin)/resolution grid, writing
	 * the height of the triangle's plane at each covered cell. There is no depth test: a cell
	 * covered by several triangles keeps the last one's height, and uncovered cells stay 0.
	 */
	public static float[][] tri3fToGrid(Eroutil.Triangle3f[] tris, float xmin, float ymin, float xmax, float ymax, float resolution)
	{
		System.out.println("render triangles");
		int rx = (int)((xmax-xmin)/resolution);
		int ry = (int)((ymax-ymin)/resolution);
		float[][] o = new float[rx][ry];
		//no depth for time saving
		
		float vs[][] = new float[5][2];
		float[] v0 = vs[0];
		float[] v1 = vs[1];
		float[] v2 = vs[2];
		for(int t = 0; t < tris.length; t++)
		{
			v0[0] = tris[t].v0.pos.x;
			v0[1] = tris[t].v0.pos.y;
			v1[0] = tris[t].v1.pos.x;
			v1[1] = tris[t].v1.pos.y;
			v2[0] = tris[t].v2.pos.x;
			v2[1] = tris[t].v2.pos.y;
			// A negative edge cross product means clockwise winding. Swapping makes every triangle
			// counter-clockwise, so one sign test serves all three edges. The swap exchanges
			// references, so v1 and v2 may hold each other's rows on later triangles; this has no
			// effect because all rows are refilled first.
			if((v1[0] - v0[0])*(v2[1] - v0[1]) - (v1[1] - v0[1])*(v2[0] - v0[0]) < 0)
			{
				float[] vt = v1;
				v1 = v2;
				v2 = vt;
			}
			// plane is n·v2, so points on the triangle satisfy n·p = plane; solving this for z
			// gives the height written below.
			float plane = tris[t].v2.pos.x * tris[t].n.x + tris[t].v2.pos.y * tris[t].n.y +
					tris[t].v2.pos.z * tris[t].n.z;
			
			float x1 = v0[0];
			float x2 = v0[0];
			if(x1 > v1[0])
			{
				x1 = v1[0];
			}
			if(x1 > v2[0])
			{
				x1 = v2[0];
			}
			if(x2 < v1[0])
			{
				x2 = v1[0];
			}
			if(x2 < v2[0])
			{
				x2 = v2[0];
			}
			float y1 = v0[1];
			float y2 = v0[1];
			if(y1 > v1[1])
			{
				y1 = v1[1];
			}
			if(y1 > v2[1])
			{
				y1 = v2[1];
			}
			if(y2 < v1[1])
			{
				y2 = v1[1];
			}
			if(y2 < v2[1])
			{
				y2 = v2[1];
			}
			
			// Cell indices of the bounding box. The loops widen it by one cell on each side and
			// skip cells outside the grid.
			int ti1 = (int)((x1 - xmin)/resolution);
			int ti2 = (int)((x2 - xmin)/resolution);
			int ti3 = (int)((y1 - ymin)/resolution);
			int ti4 = (int)((y2 - ymin)/resolution);
			
			for(int i = -1; i < ti2-ti1+1; i++)
			{
				// Cells are sampled at their lower corner, index*resolution + xmin, not their
				// centre.
				float tf1 = (i + ti1)*resolution + xmin;
				for(int j = -1; j < ti4 - ti3+1; j++)
				{
					if(ti1 + i >= rx|| ti1+i < 0 || ti3+j >= ry || ti3+j < 0)
					{
						continue;
					}
					float tf2 = (j+ti3)*resolution + ymin;
					int ti5 = 1;
					
					float tf3 = tf1 - v0[0];
					float tf4 = tf2 - v0[1];
					// Each test is the negated cross product of an edge and the cell's offset. For
					// a counter-clockwise triangle it is positive only outside that edge, so
					// points on an edge count as inside and both neighbours write shared edges.
					if(tf3*(v1[1] - v0[1]) - tf4*(v1[0] - v0[0]) > 0)
					{
						ti5 = 0;
					}
					tf3 = tf1 - v1[0];
					tf4 = tf2 - v1[1];
					if(tf3*(v2[1] - v1[1]) - tf4*(v2[0] - v1[0]) > 0)
					{
						ti5 = 0;
					}
					tf3 = tf1 - v2[0];
					tf4 = tf2 - v2[1];
					if(tf3*(v0[1] - v2[1]) - tf4*(v0[0] - v2[0]) > 0)
					{
						ti5 = 0;
					}
					if(ti5!=0)
					{
						// z = (plane - n.x*x - n.y*y)/n.z.
						float tf = 1.f/tris[t].n.z;
						o[ti1+i][ti3+j] = (plane - tris[t].n.x*tf1 - tris[t].n.y*tf2)*tf;
					}
				}
			}
		}
		
		return o;
	}
	
	/**
	 * Holds the parameters, a fixed pool and one ErodeATree per border node, all built once. Every
	 * iterate call reuses them, so the border node set must stay the same between rounds.
	 */
	public static class Iteration
	{
		int threadc;
		/**
		 * ke scales erosion, kd deposition, and Kthermal is the steepest slope erosion leaves
		 * before the thermal cut.
		 */
		float ke, kd, rain, dt, Kthermal;
		ExecutorService es;
		Future[] f;
		ErodeATree erodetrees[];		
		StreamGraph sg;
		
		public Iteration(int threadcount, StreamGraph sg, float ke, float kd, float rain, float dt, float Kthermal)
		{
			this.ke = ke;
			this.kd = kd;
			this.Kthermal = Kthermal;
			this.rain = rain;
			this.dt = dt;
			this.sg = sg;
			threadc = threadcount;
			es = Executors.newFixedThreadPool(threadc);
			
			f = new Future[sg.bordernode.length];
			erodetrees = new ErodeATree[sg.bordernode.length];
			for(int i = 0; i < sg.bordernode.length; i++)
			{
				// Each task stays bound to one border node for the life of this object.
				erodetrees[i] = new ErodeATree(sg.bordernode[i], dt, ke, kd, Kthermal);
			}
		}
		
		/**
		 * One round: route, label basins, join pits to neighbouring basins, sum water, erode and
		 * deposit each border tree in parallel, give unreached nodes plain uplift, then pin border
		 * heights to 0.
		 */
		public void iterate()
		{
			StreamNode[] rootnodes = new StreamNode[sg.nodes.length];
			int rootnodes_count = 0;
			
			for(int i = 0; i < sg.nodes.length; i++)
			{
				// Clears last round's routing. upstreams entries past receive_count are stale and
				// never read.
				sg.nodes[i].receive_count = 0;
				sg.nodes[i].downstream = null;
				sg.nodes[i].pass_water = 0;
				sg.nodes[i].sign = 0;
			}
			
			for(int i = 0; i < sg.nodes.length; i++)
			{
				// tf1 starts at 0, so only strictly lower neighbours qualify, and a node with none
				// becomes a root (an outlet or a pit). The choice is by slope, so a close shallow
				// neighbour can beat a far deep one.
				float tf1 = 0;
				for(int i2 = 0; i2 < sg.nodes[i].neighbor_count; i2++)
				{
					float tf2 = (sg.nodes[i].neighbors[i2].x-sg.nodes[i].x)*(sg.nodes[i].neighbors[i2].x-sg.nodes[i].x)+
							(sg.nodes[i].neighbors[i2].y-sg.nodes[i].y)*(sg.nodes[i].neighbors[i2].y-sg.nodes[i].y);
					tf2 = (sg.nodes[i].neighbors[i2].height - sg.nodes[i].height)/(float)Math.sqrt(tf2);
					if(tf2 < tf1)
					{
						tf1 = tf2;
						sg.nodes[i].downstream = sg.nodes[i].neighbors[i2];
					}
				}
				if(sg.nodes[i].downstream == null)
				{
					rootnodes[rootnodes_count] = sg.nodes[i];
					rootnodes_count++;
				}else
				{
					sg.nodes[i].downstream.upstreams[sg.nodes[i].downstream.receive_count] = sg.nodes[i];
					sg.nodes[i].downstream.receive_count++;
				}
			}
			for(int i = 0; i < rootnodes_count; i++)
			{
				// Each root's basin takes the root's index as its tree label, which lakeflow
				// compares.
				maketree(rootnodes[i], i);
			}
			
			for(int i = 0; i < rootnodes_count; i++)
			{
				// For a pit, lakeflow finds a low crossing into another basin. The pit's basin is
				// relabelled to that basin, and its root becomes an upstream of the crossing
				// neighbour. The root's downstream stays null, so water sums pass through it but
				// erosion and deposition stop there.
				if(rootnodes[i].isborder == 1)continue;
				StreamNode[] npair = lakeflow(rootnodes[i]);
				if(npair!=null)
				{
					maketree(rootnodes[i], npair[1].tree);
					
					npair[1].upstreams[npair[1].receive_count] = rootnodes[i];
					npair[1].receive_count++;
				}
			}
			//rely on computeUpstreamWater to compute an entire tree.
			for(int i = 0; i < sg.bordernode.length; i++)
			{
				// Water must be summed before the tasks start, because erosion and deposition read
				// pass_water.
				computeUpstreamWater(sg.bordernode[i], rain);
			}
			
			for(int i = 0; i < sg.bordernode.length; i++)
			{
				// Each task walks only the tree above its own border node; each node drains to one
				// receiver, so the trees do not overlap.
				f[i] = es.submit(erodetrees[i]);
			}
			
			try{
				for(int i = 0; i < sg.bordernode.length; i++)
				{
					// get waits for each task. An exception is printed and the round goes on with
					// whatever heights were written.
					f[i].get();
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			
			//postprocess...
			for(int i = 0; i < sg.nodes.length; i++)
			{
				// erodeTree2 sets sign to 1 on every node it visits, so sign 0 marks nodes no task
				// reached, such as nodes inside joined pits; these only rise by uplift*dt.
				if(sg.nodes[i].sign == 0)
				{
					sg.nodes[i].height += dt * sg.nodes[i].uplift;
					sg.nodes[i].sign = 1;
				}
			}
			
			for(int i = 0; i < sg.bordernode.length; i++)
			{
				// Runs after the tasks, so it also undoes any deposit placed on border nodes.
				sg.bordernode[i].height = 0;
			}
		}
	}
	
	/**
	 * Recursively gives a node and everything draining into it the same tree id.
	 */
	public static void maketree(StreamNode node, int tree)
	{
		node.tree = tree;
		for(int i = 0; i < node.receive_count; i++)
		{
			maketree(node.upstreams[i], tree);
		}
	}
	
	/**
	 * Searches the basin above node for the lowest crossing into a different tree. At each node it
	 * picks the neighbour with the smallest height sum. Between that pair and the best pair found
	 * deeper in the basin, the pair whose higher end is lower wins. Returns {basin node, outside
	 * neighbour}, or null if no node in the basin touches another tree.
	 */
	public static StreamNode[] lakeflow(StreamNode node)
	{
		StreamNode[] npair1 = new StreamNode[2];
		StreamNode[] npair2 = null;
		float h = -1;
		for(int i = 0; i < node.neighbor_count; i++)
		{
			if(node.neighbors[i].tree != node.tree)
			{
				if(h < 0)
				{
					h = node.height + node.neighbors[i].height;
					npair1[0] = node;
					npair1[1] = node.neighbors[i];
				}
				if(node.height + node.neighbors[i].height < h)
				{
					h = node.height + node.neighbors[i].height;
					npair1[1] = node.neighbors[i];
				}
			}
		}
		for(int i = 0; i < node.receive_count; i++)
		{
			if(node.upstreams[i].tree == node.tree)
			{
				npair2 = lakeflow(node.upstreams[i]);
				if(npair2!=null)
				{
					if(h < 0)
					{
						npair1[0] = npair2[0];
						npair1[1] = npair2[1];
						// After the first loop h only flags that a pair exists; 1 marks a pair
						// taken from deeper in the basin.
						h = 1;
					}
					if(Math.max(npair1[0].height, npair1[1].height) > Math.max(npair2[0].height, npair2[1].height))
					{
						npair1[0] = npair2[0];
						npair1[1] = npair2[1];
					}
				}
			}
		}
		if(h < 0)
		{
			return null;
		}
		return npair1;
	}
	
	/**
	 * Post-order sum: pass_water is this node's drainage_area*rainfall plus everything its
	 * upstreams pass, so each border root ends with its whole tree's water. It follows every
	 * upstreams entry, including pits joined by lakeflow.
	 */
	public static float computeUpstreamWater(StreamNode node, float rainfall)
	{
		float upstreamwater=0;
		
		for(int i = 0; i < node.receive_count; i++)
		{
			upstreamwater+=computeUpstreamWater(node.upstreams[i], rainfall);
		}
		
		node.pass_water = upstreamwater + node.drainage_area * rainfall;
		return node.pass_water;
	}
	
	//implicit stream-power erosion along the drainage tree, with a thermal slope limit.
	public static void erodeTree2(StreamNode node, float downstreamh, float distance, float dt, float k, float kthermal)
	{
		
		// Erosion scales with the square root of the flux: pass_water 1e6 gives 1000.
		float wt = (float)Math.sqrt(node.pass_water);
		if(node.isborder != 1)
		{
			float tf1 = node.height;
			// Implicit step of dh/dt = U - k*sqrt(Q)*(h - hd)/d, using the receiver's already
			// updated height. With k = 5.91e-7, Q = 1e6, dt = 25000 and d = 8, k*sqrt(Q)*dt/d ≈
			// 1.847. Then h = 10, hd = 2 and U = 0.00025 give (10 + 6.25 + 3.69)/2.847 ≈ 7.00.
			node.height = (tf1 + dt * (node.uplift + k * wt * downstreamh / distance)) /
					(1 + k *wt * dt / distance);
			if((node.height - downstreamh) / distance > kthermal)
			{
				// A slope above kthermal loses 80% of its excess height. For hd = 2, d = 8 and
				// kthermal = 0.85 the cap is 8.8, so 20 becomes 20 - 0.8*11.2 = 11.04.
				node.height -= 0.8f * (node.height - (downstreamh + kthermal * distance));
			}
			// Keeps the node strictly above its receiver, so it still has a lower neighbour in the
			// next round.
			if(node.height <= downstreamh + 0.0001f)
			{
				node.height = downstreamh + 0.0001f;
			}
			
			// Produced sediment is the height uplift alone would give minus the eroded height,
			// floored at 0. deposittree adds it to the load sent downstream.
			node.produced_sedi = tf1 + dt * node.uplift - node.height;
			if(node.produced_sedi < 0)node.produced_sedi = 0;
		}
		
		
		float tf1 = node.x;
		float tf2 = node.y;
		
		node.sign = 1;
		// Parents are solved before their upstreams so each child sees its receiver's new height.
		// Entries with a null downstream are pit roots joined by lakeflow and are skipped.
		for(int i = 0; i < node.receive_count; i++)
		if(node.upstreams[i].downstream!=null)
		{
			float d = (float)Math.sqrt((tf1 - node.upstreams[i].x)*(tf1 - node.upstreams[i].x)+(tf2 - node.upstreams[i].y)*(tf2 - node.upstreams[i].y));
			erodeTree2(node.upstreams[i], node.height, d, dt, k, kthermal);
		}
	}
	
	
	
	/**
	 * Post-order. Sums the load returned by the upstreams, deposits dt*kd*load/pass_water capped
	 * at the load, and returns the rest plus this node's produced_sedi. Example: dt = 25000, kd =
	 * 2, load 0.5 and pass_water 1e6 deposit 0.025. It needs erodeTree2 to have set produced_sedi
	 * this round.
	 */
	public static float deposittree(StreamNode node, float distance, float dt, float kd)
	{
		float upstreamsedi = 0.0f;
		float tf1 = node.x;
		float tf2 = node.y;
		
		// 100000 sets no practical limit for nodes without upstreams.
		float minupstreamh = 100000.f;
		for(int i = 0; i < node.receive_count; i++)
		if(node.upstreams[i].downstream!=null)
		{
			float d = (float)Math.sqrt((tf1 - node.upstreams[i].x)*(tf1 - node.upstreams[i].x)+(tf2 - node.upstreams[i].y)*(tf2 - node.upstreams[i].y));
			upstreamsedi += deposittree(node.upstreams[i], d, dt, kd);
			
			if(node.upstreams[i].height < minupstreamh)minupstreamh = node.upstreams[i].height;
		}
		float tf3 = dt * kd * (upstreamsedi / node.pass_water);
		if(tf3 > upstreamsedi)tf3 = upstreamsedi;
		node.height += tf3;
		float tf4 = node.height;
		// A node may not rise above its lowest contributor. The height removed by this clamp
		// is taken off the deposit and passed on downstream.
		if(node.height > minupstreamh)
		{
			// If the node already stood above the limit before depositing, tf3 turns negative and
			// the extra height is added to the load passed on.
			node.height = minupstreamh - 0.0001f;
			tf4 -= node.height;
			tf3 -= tf4;
		}
		
		upstreamsedi -= tf3;
		return upstreamsedi + node.produced_sedi;
	}
	
	//threaded combination of both erosion and deposition calculation...
	public static class ErodeATree implements Runnable
	{
		StreamNode startnode;
		float dt, ke, kd, kthermal;
		
		public ErodeATree(StreamNode startnode, float dt, float ke, float kd, float kthermal)
		{
			this.startnode = startnode;
			this.dt = dt;
			this.ke = ke;
			this.kd = kd;
			this.kthermal = kthermal;
		}
		
		@Override
		public void run()
		{
			// Erosion runs before deposition so deposittree sees this round's heights and
			// produced_sedi.
			erodeTree2(startnode, 0.001f, 1, dt, ke, kthermal);
			deposittree(startnode, 0, dt, kd);
		}
	}
	

	
	//poisson disk sampling on a gridsize x gridsize square, grown outward from the center.
	public static float[][] possionDiskSample(int gridsize, int seed)
	{
		// Returns points in the gridsize square at least √2 apart, grown breadth-first from the
		// centre. points[p] is the point being expanded and ptail is the number accepted.
		Random rand = new Random(seed);
		float[][] points = new float[gridsize*gridsize][2];
		// grid holds the index of the point in each unit cell, or -1. Points √2 or more apart
		// cannot share a cell, so one slot per cell is enough.
		int[] grid = new int[gridsize*gridsize];
		int p = 0;
		int ptail = 1;
		
		int half = gridsize/2;
		for(int i = 0; i < grid.length; i++)grid[i] = -1;
		//feed first point
		points[0][0] = half + 0.5f;
		points[0][1] = half + 0.5f;
		grid[half*gridsize+half] = 0;
		
		while(p<ptail)
		{
			// Each expanded point tries 100 candidates at a random angle and a distance in [1.415,
			// 2.835).
			for(int t = 0; t < 100; t++)
			{
				float tf3 = (float)(rand.nextFloat()*Math.PI * 2.0);
				float tf4 = rand.nextFloat()*1.42f+1.415f;
				float tf2 = (float)Math.sin(tf3) * tf4;
				float tf1 = (float)Math.cos(tf3) * tf4;
				
				float tfx = points[p][0] + tf1;
				float tfy = points[p][1] + tf2;
				int tix = (int)tfx;
				int tiy = (int)tfy;
				// The floats are tested before the cast because (int) truncates toward zero and
				// would put -0.5 in cell 0.
				if(!(tfx < 0 || tix > gridsize -1 || tfy < 0 || tiy > gridsize -1) && grid[tiy*gridsize+tix] == -1)
				{
					//search, if no element around distance < 2, then grid[...]=ptail, feed points[ptail] with (tfx, tfy)...
					int ti1 = 0;
					// Points closer than √2 can be two cells apart on an axis (0.99 and 2.4), so a
					// 5×5 block is scanned; a squared distance under 2 rejects the candidate.
					for(int j = tiy-2; j < tiy+3; j++) for(int i = tix-2; i < tix+3; i++)
					{
						if(!(i < 0 || i > gridsize -1 || j < 0 || j > gridsize -1))
						{
							int tp1 = j*gridsize+i;
							if(grid[tp1]!=-1)
							{
								int tp2 = grid[tp1];
								float tfx2 = points[tp2][0];
								float tfy2 = points[tp2][1];
								tf4 = (tfx - tfx2)*(tfx - tfx2) + (tfy - tfy2)*(tfy - tfy2);
								if(tf4 < 2)
								{
									ti1 = 1;
								}
							}
						}
					}
					if(ti1 == 0)
					{
						points[ptail][0] = tfx;
						points[ptail][1] = tfy;
						grid[tiy*gridsize+tix] = ptail;
						ptail++;
					}
				}
			}
			
			// Stops once every accepted point has been expanded. At most one point fits per cell,
			// so the gridsize² buffer holds them all.
			p++;
		}
		
		// Copies only the accepted points.
		float[][] points2 = new float[ptail][2];
		
		for(int i = 0; i < points2.length; i++)
		{
			points2[i][0] = points[i][0];
			points2[i][1] = points[i][1];
		}
		
		return points2;
	}

}
