/*
 * Opens a fixed 700 by 700 Swing window and renders mesh triangles and stream-graph links into it
 * by adding one small custom panel per shape, and each panel paints a single polygon or line in
 * its paintComponent. Every draw method maps world coordinates to pixels the same way: it
 * subtracts the minimum bound and multiplies by one scale factor, the smaller of the two axis
 * ratios, so both axes keep the same proportion. The constructor must run first, because every
 * draw method adds to the frame it creates.
 */
package dalvavio.eroutil;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class EroDraw{
    /**
     * Paints a closed triangle outline from three stored vertex coordinates.
     */
    public static class TriJPanel extends JPanel {
        int[] x = new int[3];
        int[] y = new int[3];
        /**
         * Copies the first three entries of each array, so the caller can overwrite its arrays
         * right after construction, as drawMesh and drawStreamNodes do; arrays shorter than three
         * throw.
         */
        public TriJPanel(int[] x,int[] y) {
            this.x[0] = x[0];this.x[1] = x[1];this.x[2] = x[2];
            this.y[0] = y[0];this.y[1] = y[1];this.y[2] = y[2];
        }
        @Override
        public void paintComponent(Graphics g) {
            g.drawPolygon(x, y, 3);
        }
    }
    /**
     * Paints one straight segment between two stored pixel points.
     */
    public static class LinePanel extends JPanel{
        int x1,x2;
        int y1,y2;
        public LinePanel(int x1,int y1,int x2,int y2) {
            this.x1 = x1;this.y1 = y1;this.x2 = x2;this.y2 = y2;
        }
        @Override
        public void paintComponent(Graphics g) {
            g.drawLine(x1, y1, x2, y2);
        }
    }
    /**
     * Draws one link between a node and its upstream at index p.
     */
    public static class SGflow extends JPanel{
        int x1,x2;
        int y1,y2;
        int p;
        Eroutil.StreamNode n;
        public SGflow(int x1,int y1,int x2,int y2,Eroutil.StreamNode node,int p) {
            this.x1 = x1;this.y1 = y1;this.x2 = x2;this.y2 = y2;
            this.p = p;
            this.n = node;
        }
        @Override
        public void paintComponent(Graphics g) {
            g.drawLine(x1, y1, x2, y2);
        }
    }
    
    /**
     * Pixel size of the window, and also the extent the scale factor fits the world bounds into.
     */
    int width = 700;
    int height = 700;
    public JFrame frame;
    /**
     * Creates and shows the window; closing it exits the JVM.
     */
    public EroDraw() {
        JFrame.setDefaultLookAndFeelDecorated(true);
        frame = new JFrame("Draw a Polygon");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setBackground(Color.white);
        frame.setSize(width,height);
        frame.setVisible(true);
    }
    /**
     * Adds one triangle given directly in pixel coordinates, with no scaling.
     */
    public void drawTriangle(int[] x,int[] y) {
        this.frame.add(new TriJPanel(x,y));
        this.frame.setVisible(true);
    }
    /**
     * Maps each triangle of the mesh from the box minx..maxx, miny..maxy into pixels and adds a
     * panel for it. Example: bounds 0..100 by 0..50 give scale min(700/100, 700/50) = 7, so a
     * vertex at (50, 20) lands at (350, 140). Equal min and max on one axis give an infinite ratio
     * there, so the other axis sets the scale.
     */
    public void drawMesh(Eroutil.Mesh mesh,float minx,float maxx,float miny,float maxy) {
        float scale = Math.min(width/(maxx-minx), height/(maxy-miny));
        // Scratch arrays are reused for every triangle; TriJPanel copies their values, so later
        // triangles do not change earlier panels.
        int taix[] = new int[3];
        int taiy[] = new int[3];
        TriJPanel[] panels = new TriJPanel[mesh.tris.size()];
        for(int i=0;i<mesh.tris.size();i++) {
            // The int cast truncates toward zero, so fractional pixel positions are cut, e.g.
            // 349.9 becomes 349.
            taix[0] = (int)((mesh.tris.get(i).vs[0].x-minx)*scale);
            taix[1] = (int)((mesh.tris.get(i).vs[1].x-minx)*scale);
            taix[2] = (int)((mesh.tris.get(i).vs[2].x-minx)*scale);
            taiy[0] = (int)((mesh.tris.get(i).vs[0].y-miny)*scale);
            taiy[1] = (int)((mesh.tris.get(i).vs[1].y-miny)*scale);
            taiy[2] = (int)((mesh.tris.get(i).vs[2].y-miny)*scale);
            panels[i] = new TriJPanel(taix,taiy);
            this.frame.add(panels[i]);
            this.frame.setVisible(true);
        }
        // Reads the first triangle, so the mesh must hold at least one triangle or this throws.
        System.out.println(mesh.tris.get(0).vs[0].x);
    }
    /**
     * Adds one segment from each node to each of its first receive_count upstreams, scaled as in
     * drawMesh.
     */
    public void drawStreamGraph(Eroutil.StreamGraph sg,float minx,float maxx,float miny,float maxy) {
        float scale = Math.min(width/(maxx-minx), height/(maxy-miny));
        int taix[] = new int[2];
        int taiy[] = new int[2];
        // One slot is reused for each panel being built; each panel stays referenced by the frame
        // once added.
        SGflow[] panels = new SGflow[1];
        for(int i=0;i<sg.nodes.length;i++) {
            for(int j=0;j<sg.nodes[i].receive_count;j++) {
                taix[0] = (int)((sg.nodes[i].x-minx)*scale);
                taix[1] = (int)((sg.nodes[i].upstreams[j].x-minx)*scale);
                taiy[0] = (int)((sg.nodes[i].y-miny)*scale);
                taiy[1] = (int)((sg.nodes[i].upstreams[j].y-miny)*scale);
                panels[0] = new SGflow(taix[0],taiy[0],taix[1],taiy[1],sg.nodes[i],j);
                this.frame.add(panels[0]);
                this.frame.setVisible(true);
            }
        }
    }
    /**
     * Adds one segment per neighbor entry, with the start moved +3 pixels and the end -3 pixels on
     * both axes. Example: scaled endpoints (100, 100) and (200, 150) become (103, 103) and (197,
     * 147). The shift has a fixed sign on each axis, so for a neighbor up and to the left the
     * segment gets longer instead.
     */
    public void drawStreamGraph2(Eroutil.StreamGraph sg,float minx,float maxx,float miny,float maxy) {
        float scale = Math.min(width/(maxx-minx), height/(maxy-miny));
        int taix[] = new int[2];
        int taiy[] = new int[2];
        for(int i=0;i<sg.nodes.length;i++) {
            for(int j=0;j<sg.nodes[i].neighbor_count;j++) {
                taix[0] = (int)((sg.nodes[i].x-minx)*scale+3.0f);
                taix[1] = (int)((sg.nodes[i].neighbors[j].x-minx)*scale-3.0f);
                taiy[0] = (int)((sg.nodes[i].y-miny)*scale+3.0f);
                taiy[1] = (int)((sg.nodes[i].neighbors[j].y-miny)*scale-3.0f);
                LinePanel lp = new LinePanel(taix[0],taiy[0],taix[1],taiy[1]);
                this.frame.add(lp);
                this.frame.setVisible(true);
            }
        }
    }
    /**
     * Marks each node: a node with a downstream gets a small triangle pointing down the screen
     * plus a segment to that downstream, and a node without one gets a small X.
     */
    public void drawStreamNodes(Eroutil.StreamGraph sg,float minx,float maxx,float miny,float maxy) {
        float scale = Math.min(width/(maxx-minx), height/(maxy-miny));
        int taix[] = new int[3];
        int taiy[] = new int[3];
        for(int i=0;i<sg.nodes.length;i++) {
            if(sg.nodes[i].downstream!=null) {
                int x = (int)((sg.nodes[i].x-minx)*scale);
                int y = (int)((sg.nodes[i].y-miny)*scale);
                // The triangle spans 6 pixels across just above the node and tips 3 pixels below
                // it; a node at (100, 50) gives (97, 49), (103, 49) and (100, 53).
                taix[0] = x-3;
                taix[1] = x+3;
                taix[2] = x;
                taiy[0] = y-1;
                taiy[1] = y-1;
                taiy[2] = y+3;
                TriJPanel tpanel = new TriJPanel(taix,taiy);
                this.frame.add(tpanel);
                this.frame.setVisible(true);
                // Overwriting taix[0] here does not affect the triangle, because TriJPanel already
                // copied the values.
                taix[0] = (int)((sg.nodes[i].downstream.x-minx)*scale);
                taiy[0] = (int)((sg.nodes[i].downstream.y-miny)*scale);
                LinePanel panels1 = new LinePanel(x,y,taix[0],taiy[0]);
                this.frame.add(panels1);
                this.frame.setVisible(true);
            }
            else {
                int x = (int)((sg.nodes[i].x-minx)*scale);
                int y = (int)((sg.nodes[i].y-miny)*scale);
                // Two crossing diagonals, 4 pixels on each axis, form an X centered on the node.
                LinePanel panels1 = new LinePanel(x-2,y-2,x+2,y+2);
                LinePanel panels2 = new LinePanel(x-2,y+2,x+2,y-2);
                this.frame.add(panels1);
                this.frame.setVisible(true);
                this.frame.add(panels2);
                this.frame.setVisible(true);
            }
        }
    }
    /**
     * Recursively walks upstream from node and draws each deeper subtree before the link from node
     * to that upstream. Only upstreams whose own downstream is non-null are visited, so an
     * upstream with a null downstream is neither drawn nor descended into. Recursion depth grows
     * with the longest upstream chain.
     */
    public void drawStreamTree(Eroutil.StreamNode node,float minx,float maxx,float miny,float maxy) {
        float scale = Math.min(width/(maxx-minx), height/(maxy-miny));
        int taix[] = new int[2];
        int taiy[] = new int[2];
        SGflow[] panels = new SGflow[1];
        for(int i=0;i<node.receive_count;i++) {
            if(node.upstreams[i].downstream!=null) {
                drawStreamTree(node.upstreams[i],minx,maxx,miny,maxy);
                taix[0] = (int)((node.x-minx)*scale);
                taix[1] = (int)((node.upstreams[i].x-minx)*scale);
                taiy[0] = (int)((node.y-miny)*scale);
                taiy[1] = (int)((node.upstreams[i].y-miny)*scale);
                panels[0] = new SGflow(taix[0],taiy[0],taix[1],taiy[1],node,i);
                this.frame.add(panels[0]);
                this.frame.setVisible(true);
            }
            
        }
    }
}
