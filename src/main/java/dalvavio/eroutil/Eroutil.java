/*
 * Builds planar Delaunay meshes and a stream-node graph on top of them, plus 2D and 3D geometry
 * helpers. Both triangulators start from one large enclosing triangle and insert points one at a
 * time. Each insertion removes every triangle whose circumcircle holds the new point and fills the
 * hole with a fan from that point to the hole's outline. StreamGraph takes such a mesh and relies
 * on each Vertex.sign being that vertex's index in Mesh.vertex. From it, StreamGraph derives
 * per-node drainage areas and neighbour links, flood-fills and removes a region, marks its rim as
 * border, and re-triangulates the rest. Triangle3f and vertex3f derive face and vertex normals,
 * and tellvertex3f must run on every face before computeNormal.
 */
package dalvavio.eroutil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class Eroutil {
	public static class Point
	{
		public float x, y;
		public Point(float x, float y)
		{
			this.x=x;
			this.y=y;
		}
		public void set(float x, float y)
		{
			this.x=x;
			this.y=y;
		}
	}
	/**
	 * The triangulators set sign to the vertex's position in Mesh.vertex. ncount tracks
	 * neighbors.size(): it grows on every add and shrinks only when remove actually finds the
	 * vertex.
	 */
	public static class Vertex
	{
		public float x, y;
		public int sign;
		int ncount=0;
		ArrayList<Vertex> neighbors=new ArrayList<Vertex>();
		public void addNeighbor(Vertex v)
		{
			ncount++;
			neighbors.add(v);
		}
		public void removeNeighbor(Vertex v)
		{
			if(neighbors.remove(v))
				ncount--;
		}
	}
	/**
	 * Keeps its corners counter-clockwise, along with the circumcircle centre (xc, yc) and squared
	 * radius that the triangulators test each inserted point against.
	 */
	public static class Triangle
	{
		public Vertex[] vs;
		public float xc, yc;
		public float rcsquare;
		public float xn, yn;
		public Triangle(Vertex v0, Vertex v1, Vertex v2)
		{
			// A negative cross product of (v1-v0) and (v2-v0) means clockwise order, so v1 and v2
			// swap; afterwards the corners run counter-clockwise whatever order the caller passed.
			if((v1.x-v0.x)*(v2.y-v0.y)-(v1.y-v0.y)*(v2.x-v0.x)<0)
			{
				Vertex t=v1;
				v1=v2;
				v2=t;
			}
			vs=new Vertex[3];
			vs[0]=v0;
			vs[1]=v1;
			vs[2]=v2;
			// Each row is a perpendicular bisector written as a*x + b*y = c: first for vs[0] and
			// vs[1], then for vs[1] and vs[2]. For corners (0,0), (2,0), (0,2) the rows are 4x = 4
			// and -4x + 4y = 0, so the centre is (1,1).
			float a1=2*(vs[1].x-vs[0].x);
			float b1=2*(vs[1].y-vs[0].y);
			float c1=vs[1].x*vs[1].x+vs[1].y*vs[1].y-vs[0].x*vs[0].x-vs[0].y*vs[0].y;
			float a2=2*(vs[2].x-vs[1].x);
			float b2=2*(vs[2].y-vs[1].y);
			float c2=vs[2].x*vs[2].x+vs[2].y*vs[2].y-vs[1].x*vs[1].x-vs[1].y*vs[1].y;
			// Cramer's rule on the two bisectors; the shared denominator is zero for collinear
			// corners. rcsquare is the squared distance to any corner, 2 in the example above.
			xc=(c1*b2-c2*b1)/(a1*b2-a2*b1);
			yc=(a1*c2-a2*c1)/(a1*b2-a2*b1);
			rcsquare=(vs[0].x-xc)*(vs[0].x-xc)+(vs[0].y-yc)*(vs[0].y-yc);
		}
		/**
		 * Returns 1 when the point is left of or on v0→v1 and v1→v2. The third edge is taken as
		 * v0→v2, so its sign test is reversed. Points on an edge count as inside.
		 */
		public int inthis(float x, float y)
		{
			int inside=1;
			if((vs[1].x-vs[0].x)*(y-vs[0].y)-(vs[1].y-vs[0].y)*(x-vs[0].x)<0)
			{
				inside=0;
			}
			if((vs[2].x-vs[1].x)*(y-vs[1].y)-(vs[2].y-vs[1].y)*(x-vs[1].x)<0)
			{
				inside=0;
			}
			if((vs[2].x-vs[0].x)*(y-vs[0].y)-(vs[2].y-vs[0].y)*(x-vs[0].x)>0)
			{
				inside=0;
			}
			return inside;
		}
		/**
		 * Compares squared distances to avoid a square root; a point exactly on the circle returns
		 * 1, so cocircular points are treated as inside.
		 */
		public int incircumcircle(float x, float y)
		{
			if((x-this.xc)*(x-this.xc)+(y-this.yc)*(y-this.yc)
					>this.rcsquare)
				return 0;
			else
				return 1;
		}
		/**
		 * Matches by reference, not coordinates, which is how the super-triangle corners are
		 * recognised.
		 */
		public boolean hasPoint(Vertex v)
		{
			if(vs[0]==v)
				return true;
			if(vs[1]==v)
				return true;
			if(vs[2]==v)
				return true;
			return false;
		}
	}
	public static class Mesh
	{
		public ArrayList<Vertex> vertex=new ArrayList<Vertex>();
		public ArrayList<Triangle> tris=new ArrayList<Triangle>();
	}
	public static class vec3f
	{
		public float x, y, z;
		public vec3f()
		{
			
		}
		public vec3f(float x, float y, float z)
		{
			this.x=x;
			this.y=y;
			this.z=z;
		}
		public vec3f(vec3f v)
		{
			this.x=v.x;
			this.y=v.y;
			this.z=v.z;
		}
		public void copy(vec3f b)
		{
			this.x=b.x;
			this.y=b.y;
			this.z=b.z;
		}
		public void add(vec3f b)
		{
			this.x+=b.x;
			this.y+=b.y;
			this.z+=b.z;
		}
		public void minus(vec3f b)
		{
			this.x-=b.x;
			this.y-=b.y;
			this.z-=b.z;
		}
		/**
		 * Returns a new array and leaves this vector unchanged; for example, (1,0,0)×(0,1,0) gives
		 * (0,0,1).
		 */
		public float[] crosspwith(vec3f b)
		{
			float[] o=new float[3];
			o[0]=this.y*b.z-this.z*b.y;
			o[1]=this.z*b.x-this.x*b.z;
			o[2]=this.x*b.y-this.y*b.x;
			return o;
		}
	}
	public static class Triangle3f
	{
		public vertex3f v0, v1, v2;
		public vec3f n;
		/**
		 * The face normal is (v1-v0)×(v2-v0) scaled to unit length; a degenerate face keeps a zero
		 * normal because len stays 0. The normal is then flipped so z is never negative, making
		 * every face point upward whatever its corner order.
		 */
		public Triangle3f(vertex3f v0, vertex3f v1, vertex3f v2)
		{
			this.v0=v0;
			this.v1=v1;
			this.v2=v2;
			float len;
			this.n=new vec3f(0, 0, 0);
			this.n.x=(v1.pos.y-v0.pos.y)*(v2.pos.z-v0.pos.z)-(v1.pos.z-v0.pos.z)*(v2.pos.y-v0.pos.y);
			this.n.y=(v1.pos.z-v0.pos.z)*(v2.pos.x-v0.pos.x)-(v1.pos.x-v0.pos.x)*(v2.pos.z-v0.pos.z);
			this.n.z=(v1.pos.x-v0.pos.x)*(v2.pos.y-v0.pos.y)-(v1.pos.y-v0.pos.y)*(v2.pos.x-v0.pos.x);
			len=this.n.x*this.n.x+this.n.y*this.n.y+this.n.z*this.n.z;
			if(len!=0)
				len=(float)(1.0/Math.sqrt(len));
			this.n.x*=len;
			this.n.y*=len;
			this.n.z*=len;
			
			if(this.n.z<0)
			{
			   this.n.x= -this.n.x;
			   this.n.y= -this.n.y;
			   this.n.z= -this.n.z;
			}
		}
		/**
		 * Registers this face with its three corners; computeNormal reads only those lists, so
		 * call this for every face first.
		 */
		public void tellvertex3f()
		{
			v0.tris.add(this);
			v1.tris.add(this);
			v2.tris.add(this);
		}
	}
	public static class vertex3f
	{
		public vec3f pos;
		public vec3f n;
		public ArrayList<Triangle3f> tris;
		public vertex3f(vec3f pos)
		{
			this.pos=new vec3f(pos.x, pos.y, pos.z);
			this.tris=new ArrayList<Triangle3f>();
			this.n=null;
		}
		public vertex3f(float x, float y, float z)
		{
			this.pos=new vec3f(x, y, z);
			this.tris=new ArrayList<Triangle3f>();
			this.n=null;
		}
		/**
		 * Adds the unit normals of the faces registered through tellvertex3f and rescales the sum
		 * to unit length, so every face weighs the same. For example, faces with normals (0,0,1)
		 * and (1,0,0) give (0.707,0,0.707).
		 */
		public void computeNormal()
		{
			n=new vec3f(0, 0, 0);
			for(int i=0; i<tris.size(); i++)
			{
				this.n.add(tris.get(i).n);
			}
			float len=(float)(1.0/Math.sqrt(this.n.x*this.n.x+this.n.y*this.n.y+this.n.z*this.n.z));
			this.n.x*=len;
			this.n.y*=len;
			this.n.z*=len;
		}
		/**
		 * Blends three normals with weights u, v and w, then normalizes; the weights need not sum
		 * to 1 because the result is rescaled.
		 */
		public void computeNormal2(float u, float v, float w, vec3f v0, vec3f v1, vec3f v2)
		{
			n=new vec3f(0, 0, 0);
			this.n.x=u*v0.x+v*v1.x+w*v2.x;
			this.n.y=u*v0.y+v*v1.y+w*v2.y;
			this.n.z=u*v0.z+v*v1.z+w*v2.z;
			float len=(float)(1.0/Math.sqrt(this.n.x*this.n.x+this.n.y*this.n.y+this.n.z*this.n.z));
			this.n.x*=len;
			this.n.y*=len;
			this.n.z*=len;
		}
	}
	public static class StreamNode
	{
		public float x, y;
		public float height;
		public float uplift;
		public float produced_sedi;
		public float pass_sedi, pass_water;
		public float drainage_area;
		public int neighbor_count;
		public StreamNode[] neighbors;
		public int receive_count;
		public StreamNode[] upstreams;
		public StreamNode downstream;
		public int tree;
		public int isborder;
		public int sign;
		public Stratum stratum;
		public StreamNode(float x, float y, float height, float uplift)
		{
			this.x=x;
			this.y=y;
			this.drainage_area=0;
			this.pass_water=0;
			this.height=height;
			this.uplift=uplift;
			this.neighbor_count=0;
			// Both arrays have 30 slots, so a node holds at most 30 distinct neighbours; a 31st
			// would throw ArrayIndexOutOfBoundsException.
			this.neighbors=new StreamNode[30];
			this.receive_count=0;
			this.upstreams=new StreamNode[30];
			this.downstream=null;
			this.isborder=0;
			this.sign=0;
			this.stratum=null;
		}
		/**
		 * Ignores a node already present, so an edge shared by two triangles links its ends only
		 * once.
		 */
		public void addNeighbor(StreamNode n)
		{
			for(int i=0; i<this.neighbor_count; i++)
			{
				if(this.neighbors[i]==n)
					return;
			}
			this.neighbors[this.neighbor_count]=n;
			this.neighbor_count++;
		}
	}
	public static class StreamTree
	{
		StreamNode rootnode;
		StreamNode[] outflow;
	}
	public static class StreamGraph
	{
		public StreamNode[] nodes;
		public StreamNode[] bordernode;
		public Mesh mesh;
		/**
		 * uplift and domain are row-major grids 4096 wide, indexed by the truncated vertex
		 * position, so vertices must lie in [0,4096) on both axes. Node i corresponds to
		 * m.vertex.get(i), and triangles reach nodes through Vertex.sign.
		 */
		public StreamGraph(Mesh m, float[] uplift, float[] domain)
		{
			long st=System.currentTimeMillis();
			this.nodes=new StreamNode[m.vertex.size()];
			Vertex[][] vpair=new Vertex[m.tris.size()*3][2];
			for(int i=0; i<this.nodes.length; i++)
			{
				float px=m.vertex.get(i).x;
				float py=m.vertex.get(i).y;
				this.nodes[i]=new StreamNode(px, py, 0, uplift[(int)py*4096+(int)px]);
			}
			for(int i=0; i<this.nodes.length; i++)
			{
				int cx=(int)this.nodes[i].x;
				int cy=(int)this.nodes[i].y;
				// Sign 50 marks nodes whose domain value is below 100; these are the only nodes
				// the flood fill below can reach.
				if(domain[cy*4096+cx]<100)
					this.nodes[i].sign=50;
			}
			long et=System.currentTimeMillis();
			et=et-st;
			System.out.println("knowing points in domain used "+et+"ms");
			st=System.currentTimeMillis();
			
			int triCount=m.tris.size();
			
			for(int i=0; i<triCount; i++)
			{
				Triangle tri=m.tris.get(i);
				Vertex v0=tri.vs[0], v1=tri.vs[1], v2=tri.vs[2];
				if(v0.x>v1.x)
				{
					Vertex to=v0;
					v0=v1;
					v1=to;
				}
				if(v1.x>v2.x)
				{
					Vertex to=v2;
					v2=v1;
					v1=to;
				}
				if(v0.x>v1.x)
				{
					Vertex to=v1;
					v1=v0;
					v0=to;
				}
				vpair[i*3][0]=v0;
				vpair[i*3][1]=v1;
				vpair[i*3+1][0]=v0;
				vpair[i*3+1][1]=v2;
				vpair[i*3+2][0]=v1;
				vpair[i*3+2][1]=v2;
				// A corner's share of the triangle is the quadrilateral formed by the corner, both
				// adjacent edge midpoints and the circumcentre. Each abs term is twice the area of
				// a corner, neighbour, circumcentre triangle, and halving that at the midpoint
				// gives the 0.25 factor. For (0,0), (2,0), (0,2) with centre (1,1), area0 =
				// 0.25*(2+2) = 1 and the other corners get 0.5 each, totalling the triangle's area
				// of 2.
				float area0=0.25f*(Math.abs((v1.x-v0.x)*(tri.yc-v0.y)-
		  	   			  (v1.y-v0.y)*(tri.xc-v0.x))+
		  	   			  Math.abs((v2.x-v0.x)*(tri.yc-v0.y)-
  	  	   			  (v2.y-v0.y)*(tri.xc-v0.x)));
				float area1=0.25f*(Math.abs((v0.x-v1.x)*(tri.yc-v1.y)-
		  	   			  (v0.y-v1.y)*(tri.xc-v1.x))+
		  	   			  Math.abs((v2.x-v1.x)*(tri.yc-v1.y)-
  	  	   			  (v2.y-v1.y)*(tri.xc-v1.x)));
				float area2=0.25f*(Math.abs((v1.x-v2.x)*(tri.yc-v2.y)-
		  	   			  (v1.y-v2.y)*(tri.xc-v2.x))+
		  	   			  Math.abs((v0.x-v2.x)*(tri.yc-v2.y)-
  	  	   			  (v0.y-v2.y)*(tri.xc-v2.x)));
				this.nodes[v0.sign].drainage_area+=area0;
				this.nodes[v1.sign].drainage_area+=area1;
				this.nodes[v2.sign].drainage_area+=area2;
			}
			
			et=System.currentTimeMillis();
			et=et-st;
			System.out.println("drainage area used "+et+"ms");
			
			st=System.currentTimeMillis();
			et=System.currentTimeMillis();
			et=et-st;
			System.out.println("delete repeated pair used"+et+"ms");
			st=System.currentTimeMillis();
			ArrayList<StreamNode> bordernodearray=new ArrayList<StreamNode>();
			for(int i=0; i<vpair.length; i++)
			{
				if(vpair[i]==null)
					continue;
				else
				{
					// Links both directions; the second copy of an edge, from the adjacent
					// triangle, is dropped by addNeighbor.
					int index1=vpair[i][0].sign;
					int index2=vpair[i][1].sign;
					this.nodes[index1].addNeighbor(this.nodes[index2]);
					this.nodes[index2].addNeighbor(this.nodes[index1]);
				}
			}
			
			et=System.currentTimeMillis();
			et=et-st;
			System.out.println("streamnodes connect used"+et+"ms");
			st=System.currentTimeMillis();
			// Flood fill from nodes[0] through sign-50 nodes, relabelling each reached node 100. A
			// node can be queued more than once, so the check on removal skips repeats. If
			// nodes[0] is not sign 50, nothing is relabelled.
			ArrayList<StreamNode> unvisited=new ArrayList<StreamNode>(16);
			unvisited.add(this.nodes[0]);
			while(unvisited.size()>0)
			{
				StreamNode tnode=unvisited.get(0);
				unvisited.remove(0);
				if(tnode.sign!=50)
					continue;
				else
				{
					tnode.sign=100;
					for(int i=0; i<tnode.neighbor_count; i++)
					{
						if(tnode.neighbors[i].sign==50)
						{
							unvisited.add(tnode.neighbors[i]);
						}
					}
				}
			}

			// Counts surviving nodes (sign not 100) and collects those touching a relabelled node
			// as border nodes.
			int pcount=0;
			for(int i=0; i<this.nodes.length; i++)
			{
				if(this.nodes[i].sign==100)
				{
					continue;
				}
				pcount++;
				for(int j=0; j<this.nodes[i].neighbor_count; j++)
				{
					if(this.nodes[i].neighbors[j].sign==100)
					{
						bordernodearray.add(this.nodes[i]);
						break;
					}
				}

			}
			System.out.println("pcount "+pcount);
			System.out.println("nodeslength "+this.nodes.length);
			this.bordernode=new StreamNode[bordernodearray.size()];
			for(int i=0; i<this.bordernode.length; i++)
			{
				this.bordernode[i]=bordernodearray.get(i);
				this.bordernode[i].height=0;
				this.bordernode[i].isborder=1;
			}
			et=System.currentTimeMillis();
			et=et-st;
			System.out.println("bordernodes used "+et+"ms");
			st=System.currentTimeMillis();
			
			// Compacts the survivors into a new array in their original order and gathers their
			// positions for a fresh triangulation over bounds -10 to 8192.
			StreamNode[] newnodes=new StreamNode[pcount];
			Point[] points=new Point[pcount];
			pcount=0;
			for(int i=0; i<this.nodes.length; i++)
			{
				if(this.nodes[i].sign==100)
				{
					this.nodes[i]=null;
				}
				else
				{
					newnodes[pcount]=this.nodes[i];
					points[pcount]=new Point(this.nodes[i].x, this.nodes[i].y);
					pcount++;
				}
			}
			this.nodes=newnodes;
			
			et=System.currentTimeMillis();
			et=et-st;
			System.out.println("newnodes used "+et+"ms, another delaunaytri... now");
			this.mesh=delaunayTriangulation2(points, -10, 8192.0f, -10, 8192.0f);
		}
	}
	/**
	 * For each interior cell of a row-major w×h grid, takes the largest of half the central
	 * differences along x and y and 0.354 times the difference across each diagonal. Border cells
	 * stay 0. With left 10, right 4 and all other neighbours equal, the slope is 0.5*(10-4) = 3.
	 */
	public static float[] calcslope(float[] heightmap, int w, int h)
	{
		float[] slope=new float[w*h];
		int i, j, p;
		float dx, dy, diag1, diag2;
		for(i=1; i<h-1; i++)
		{
			for(j=1; j<w-1; j++)
			{
				p=i*w+j;
				
				dx=(0.5f)*(heightmap[p-1]-heightmap[p+1]);
				dy=(0.5f)*(heightmap[p-w]-heightmap[p+w]);
				diag1=0.354f*(heightmap[p-1-w]-heightmap[p+1+w]);
				diag2=0.354f*(heightmap[p-w+1]-heightmap[p+w-1]);
				 
				slope[p]=Math.max(Math.max(Math.abs(dx), Math.abs(dy)), 
						Math.max(Math.abs(diag1), Math.abs(diag2)));
			}
		}
		return slope;
	}
	/**
	 * Bowyer–Watson insertion with an x sweep. unfinished holds the triangles whose circumcircle
	 * may still take a later point, and unfinishedindex holds each one's position in mesh.tris.
	 * Sorting reorders the caller's array in place.
	 */
	public static Mesh delaunayTriangulation2(Point[] points, float minx, float maxx, float miny, float maxy)
	{
		long st, et;
		st=System.currentTimeMillis();
		// Larger x sorts first, so points are inserted in descending x.
		Arrays.sort(points, new Comparator<Point>(){
			@Override
		    public int compare(Point o1, Point o2) 
		    {
				if(o1.x>o2.x)
					return -1;
				else if(o1.x<o2.x)
					return 1;
				else
					return 0;
		    }
		});
		et=System.currentTimeMillis();
		et=et-st;
		System.out.println("delauneyTri sort used "+et+"ms");
		st=System.nanoTime();
		Mesh mesh=new Mesh();
		Vertex[] vertexs=new Vertex[points.length+3];
		ArrayList<Triangle> unfinished=new ArrayList<Triangle>();
		ArrayList<Integer> unfinishedindex=new ArrayList<Integer>();
		for(int i=0; i<vertexs.length; i++)
		{
			vertexs[i]=new Vertex();
		}
		// Super-triangle corners; for bounds -10 to 8192 on both axes they are (-11,-11),
		// (16395,-10) and (-10,16395), enclosing the whole box. They are never added to
		// mesh.vertex.
		vertexs[vertexs.length-3].x=minx-1;
		vertexs[vertexs.length-3].y=miny-1;
		vertexs[vertexs.length-1].x=minx;
		vertexs[vertexs.length-1].y=2*maxy-miny+1;
		vertexs[vertexs.length-2].x=2*maxx-minx+1;
		vertexs[vertexs.length-2].y=miny;
		Triangle tri=new Triangle(vertexs[vertexs.length-3], vertexs[vertexs.length-2], vertexs[vertexs.length-1]);
		mesh.tris.add(tri);
		unfinished.add(tri);
		unfinishedindex.add(0);
		int hits=0;
		// index holds at most 100 hit positions per point; vpair and vpairsign are reallocated
		// when a point's hits need more than their current capacity.
		int[] index=new int[100];
		int vpairlength=30;
		Vertex[][] vpair=new Vertex[vpairlength][2];
		int[] vpairsign=new int[vpairlength];
		et=System.nanoTime();
		et=et-st;
		for(int i=0; i<points.length; i++)
		{
			st=System.nanoTime();
			// Scanning from the end keeps the remaining positions valid while entries are removed.
			// A triangle leaves unfinished once the current x falls outside its circle's
			// horizontal span, but it stays in mesh.tris.
			for(int j=unfinished.size()-1; j>-1; j--)
			{
				tri=unfinished.get(j);
				float dx=tri.xc-points[i].x;
				if(dx*dx>tri.rcsquare)
				{
					unfinished.remove(j);
					unfinishedindex.remove(j);
				}
			}
			hits=0;
			for(int j=0; j<unfinished.size(); j++)
			{
				int result=unfinished.get(j).incircumcircle(points[i].x, points[i].y);
				if(result==1)
				{
					index[hits]=j;
					hits++;
				}
				
			}
			
			et=System.nanoTime();
			et=et-st;
			st=System.nanoTime();
			if(vpairlength<hits*3)
			{
				vpair=new Vertex[hits*3][2];
				vpairsign=new int[hits*3];
				vpairlength=hits*3;
			}
			// Hits are stored in ascending order, so removing them last-first never shifts a
			// position still to be used.
			for(int j=hits-1; j>-1; j--)
			{
				tri=unfinished.get(index[j]);
				Vertex v0=tri.vs[0], v1=tri.vs[1], v2=tri.vs[2];
				// These three compare-swaps sort v0, v1 and v2 by x. Vertices with equal x may be
				// stored in either order, so the test below matches an edge both ways round.
				if(v0.x>v1.x)
				{
					Vertex to=v0;
					v0=v1;
					v1=to;
				}
				if(v1.x>v2.x)
				{
					Vertex to=v2;
					v2=v1;
					v1=to;
				}
				if(v0.x>v1.x)
				{
					Vertex to=v1;
					v1=v0;
					v0=to;
				}
				vpair[j*3][0]=v0;
				vpair[j*3][1]=v1;
				vpair[j*3+1][0]=v0;
				vpair[j*3+1][1]=v2;
				vpair[j*3+2][0]=v1;
				vpair[j*3+2][1]=v2;
				
				vpairsign[j*3]=1;
				vpairsign[j*3+1]=1;
				vpairsign[j*3+2]=1;
				// intValue() selects remove-by-position. Every stored position above the removed
				// one then moves down by one, and the loop below applies the same shift so
				// unfinishedindex stays in step with mesh.tris.
				mesh.tris.remove(unfinishedindex.get(index[j]).intValue());
				unfinished.remove(index[j]);
				int removed=unfinishedindex.remove(index[j]);
				for(int m=0; m<unfinishedindex.size(); m++)
				{
					int value=unfinishedindex.get(m);
					if(value>removed)
					{
						unfinishedindex.set(m, value-1);
					}
				}
			}
			et=System.nanoTime();
			et=et-st;
			st=System.nanoTime();
			// An edge listed twice is shared by two removed triangles and lies inside the cavity;
			// both copies are cleared, leaving only the cavity outline.
			for(int j=0; j<hits*3; j++)
			{

				for(int k=j+1; k<hits*3; k++)
				{
					if(vpairsign[j]==0||vpairsign[k]==0)
						continue;
					if(vpair[j][0]==vpair[k][0]&&vpair[j][1]==vpair[k][1]||vpair[j][0]==vpair[k][1]&&vpair[j][1]==vpair[k][0])
					{
						vpairsign[j]=0;
						vpairsign[k]=0;
					}
				}
			}
			et=System.nanoTime();
			et=et-st;
			st=System.nanoTime();
			Vertex vnew=new Vertex();
			vnew.x=points[i].x;
			vnew.y=points[i].y;
			// sign records this vertex's index in mesh.vertex, which StreamGraph uses to address
			// its nodes.
			vnew.sign=mesh.vertex.size();
			mesh.vertex.add(vnew);
			for(int j=0; j<hits*3; j++)
			{
				if(vpairsign[j]==0)
				{
					continue;
				}
				else
				{
					// Each outline edge and the new point form a triangle, and the constructor
					// fixes its orientation. Because it is appended, its position is
					// mesh.tris.size() taken before the add.
					tri=new Triangle(vpair[j][0], vpair[j][1], vnew);
					unfinished.add(tri);
					unfinishedindex.add(mesh.tris.size());
					mesh.tris.add(tri);
				}
			}
			et=System.nanoTime();
			et=et-st;
		}
		// Drops every triangle that touches a super-triangle corner, leaving only triangles among
		// the input points.
		for(int i=mesh.tris.size()-1; i>-1; i--)
		{
			if(mesh.tris.get(i).hasPoint(vertexs[vertexs.length-1]))
			{
				mesh.tris.remove(i);
			}
			else if(mesh.tris.get(i).hasPoint(vertexs[vertexs.length-2]))
			{
				mesh.tris.remove(i);
			}
			else if(mesh.tris.get(i).hasPoint(vertexs[vertexs.length-3]))
			{
				mesh.tris.remove(i);
			}
		}
		return mesh;
	}
	/**
	 * The same insertion without sorting or a candidate list: each point tests all of mesh.tris,
	 * and the input array keeps its order. Reverse-order removal keeps lower positions valid, and
	 * shared edges are cleared by nulling their vpair rows.
	 */
	public static Mesh delaunayTriangulation(Point[] points, float minx, float maxx, float miny, float maxy)
	{
		Mesh mesh=new Mesh();
		Vertex[] vertexs=new Vertex[points.length+3];
		for(int i=0; i<vertexs.length; i++)
		{
			vertexs[i]=new Vertex();
		}
		vertexs[vertexs.length-3].x=minx-1;
		vertexs[vertexs.length-3].y=miny-1;
		vertexs[vertexs.length-1].x=minx;
		vertexs[vertexs.length-1].y=2*maxy-miny+1;
		vertexs[vertexs.length-2].x=2*maxx-minx+1;
		vertexs[vertexs.length-2].y=miny;
		mesh.tris.add(new Triangle(vertexs[vertexs.length-3], vertexs[vertexs.length-2], vertexs[vertexs.length-1]));
		int hits=0;
		int[] index=new int[100];
		for(int i=0; i<points.length; i++)
		{
			hits=0;
			for(int j=0; j<mesh.tris.size(); j++)
			{
				int result=mesh.tris.get(j).incircumcircle(points[i].x, points[i].y);
				if(result==1)
				{
					index[hits]=j;
					hits++;
				}
			}
			Vertex[][] vpair=new Vertex[hits*3][2];
			for(int j=hits-1; j>-1; j--)
			{
				Triangle tri=mesh.tris.get(index[j]);
				Vertex v0=tri.vs[0], v1=tri.vs[1], v2=tri.vs[2];
				if(v0.x>v1.x)
				{
					Vertex to=v0;
					v0=v1;
					v1=to;
				}
				if(v1.x>v2.x)
				{
					Vertex to=v2;
					v2=v1;
					v1=to;
				}
				if(v0.x>v1.x)
				{
					Vertex to=v1;
					v1=v0;
					v0=to;
				}
				vpair[j*3][0]=v0;
				vpair[j*3][1]=v1;
				vpair[j*3+1][0]=v0;
				vpair[j*3+1][1]=v2;
				vpair[j*3+2][0]=v1;
				vpair[j*3+2][1]=v2;
				mesh.tris.remove(index[j]);
			}
			for(int j=0; j<hits*3; j++)
			{

				for(int k=j+1; k<hits*3; k++)
				{
					if(vpair[j]==null||vpair[k]==null)
						continue;
					if(vpair[j][0]==vpair[k][0]&&vpair[j][1]==vpair[k][1]||vpair[j][0]==vpair[k][1]&&vpair[j][1]==vpair[k][0])
					{
						vpair[j]=null;
						vpair[k]=null;
					}
				}
			}
			Vertex vnew=new Vertex();
			vnew.x=points[i].x;
			vnew.y=points[i].y;
			vnew.sign=mesh.vertex.size();
			mesh.vertex.add(vnew);
			
			for(int j=0; j<hits*3; j++)
			{
				if(vpair[j]==null)
				{
					continue;
				}
				else
				{
					mesh.tris.add(new Triangle(vpair[j][0], vpair[j][1], vnew));
				}
			}
		}
		for(int i=mesh.tris.size()-1; i>-1; i--)
		{
			if(mesh.tris.get(i).hasPoint(vertexs[vertexs.length-1]))
			{
				mesh.tris.remove(i);
			}
			else if(mesh.tris.get(i).hasPoint(vertexs[vertexs.length-2]))
			{
				mesh.tris.remove(i);
			}
			else if(mesh.tris.get(i).hasPoint(vertexs[vertexs.length-3]))
			{
				mesh.tris.remove(i);
			}
		}
		return mesh;
	}
}
