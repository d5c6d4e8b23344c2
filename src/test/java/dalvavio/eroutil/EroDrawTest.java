/*
 * Exercises the drawing window by counting the Swing components each draw call adds to the frame's
 * content pane, and by checking that one triangle component really paints pixels. A Delaunay mesh
 * and a hand-built three-node stream graph feed the calls in order, so each count is relative to
 * the total left by the calls before it. The frame is disposed in a finally block, so a failed
 * assertion does not leave a window open.
 */
package dalvavio.eroutil;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

import org.junit.jupiter.api.Test;

/** Runs under a display (the README's xvfb-run). */
class EroDrawTest {
    @Test
    void drawsMeshStreamGraphNodesAndTreeInAWindow() {
        EroDraw draw = new EroDraw();
        try {
            Container pane = draw.frame.getContentPane();
            Eroutil.Mesh mesh = Eroutil.delaunayTriangulation(EroutilTest.randomPoints(12, 0, 100, 1), 0, 100, 0, 100);
            draw.drawMesh(mesh, 0, 100, 0, 100);
            // Right after drawMesh the pane holds exactly one component per triangle, so component
            // 0 is a triangle.
            assertEquals(mesh.tris.size(), pane.getComponentCount());
            JComponent triangle = (JComponent) pane.getComponent(0);
            // A component that has not been laid out has zero size; setting 700 by 700 lets paint
            // cover the whole test image.
            triangle.setSize(700, 700);
            BufferedImage image = new BufferedImage(700, 700, BufferedImage.TYPE_INT_ARGB);
            triangle.paint(image.getGraphics());
            boolean drawn = false;
            // A TYPE_INT_ARGB image starts all zero, so any nonzero pixel shows that something was
            // drawn; the scan stops at the first one.
            for (int y = 0; y < 700 && !drawn; y++) {
                for (int x = 0; x < 700 && !drawn; x++) {
                    drawn = image.getRGB(x, y) != 0;
                }
            }
            assertTrue(drawn, "the triangle's outline is painted");

            // A graph of three nodes: a and b drain into c; c has none below it.
            Eroutil.StreamNode a = new Eroutil.StreamNode(10, 10, 5, 0), b = new Eroutil.StreamNode(90, 10, 5, 0), c = new Eroutil.StreamNode(50, 90, 0, 0);
            for (Eroutil.StreamNode up : new Eroutil.StreamNode[] {a, b}) {
                up.downstream = c;
                up.pass_water = 50;
                // Fills c's upstream list to match the downstream link set above, so the edge
                // exists in both directions.
                c.upstreams[c.receive_count++] = up;
                up.addNeighbor(c);
                c.addNeighbor(up);
            }
            Eroutil.StreamGraph graph = new Eroutil.StreamGraph(mesh, new float[4096 * 4096], new float[4096 * 4096]);
            graph.nodes = new Eroutil.StreamNode[] {a, b, c};
            int before = pane.getComponentCount();
            draw.drawStreamGraph(graph, 0, 100, 0, 100);
            assertEquals(before + 2, pane.getComponentCount(), "one flow line per upstream");
            draw.drawStreamGraph2(graph, 0, 100, 0, 100);
            assertEquals(before + 2 + 4, pane.getComponentCount(), "one line per neighbour entry");
            draw.drawStreamNodes(graph, 0, 100, 0, 100);
            // Running totals: 2 flow lines, then 4 neighbour entries (one each for a and b, two
            // for c), then 6 for the three nodes, then 2 for c's two upstreams.
            assertEquals(before + 6 + 6, pane.getComponentCount(), "a marker and a line, or a cross, per node");
            draw.drawStreamTree(c, 0, 100, 0, 100);
            assertEquals(before + 12 + 2, pane.getComponentCount());
        } finally {
            draw.frame.dispose();
        }
    }
}
