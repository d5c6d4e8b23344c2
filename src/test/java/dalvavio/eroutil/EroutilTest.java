/*
 * Tests the triangulation, stream-graph, slope and stratum helpers. Both Delaunay variants are
 * checked for overlapping triangles on near-collinear column data and for the empty-circumcircle
 * property on random points. The stream graph is checked to drop sea nodes, mark a zero-height
 * border and rebuild its mesh from the land. Slope and stratum results are compared with
 * hand-worked values.
 */
package dalvavio.eroutil;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

class EroutilTest {
    /**
     * Returns count points spread uniformly over the square from min to max on both axes; the
     * fixed seed gives the same set on every run.
     */
    static Eroutil.Point[] randomPoints(int count, float min, float max, long seed) {
        Random random = new Random(seed);
        Eroutil.Point[] points = new Eroutil.Point[count];
        for (int i = 0; i < count; i++) {
            points[i] = new Eroutil.Point(min + random.nextFloat() * (max - min), min + random.nextFloat() * (max - min));
        }
        return points;
    }

    @Test
    void bothDelaunayFormsLeaveEveryCircumcircleEmpty() {
        // A thousand grid-aligned samples: ten columns that share their x, a row a unit apart.
        Random random = new Random(7);
        Eroutil.Point[] columns = new Eroutil.Point[1000];
        for (int i = 0; i < 1000; i++) {
            // x is 5, 15, ..., 95 from i % 10, and y rises one unit every ten points with jitter
            // between 0.2 and 0.8, so each column of a hundred points shares one x exactly.
            columns[i] = new Eroutil.Point(5 + 10 * (i % 10), i / 10 + 0.2f + 0.6f * random.nextFloat());
        }
        for (Function<Eroutil.Point[], Eroutil.Mesh> triangulate : java.util.List.<Function<Eroutil.Point[], Eroutil.Mesh>>of(
                p -> Eroutil.delaunayTriangulation(p, 0, 100, 0, 100), p -> Eroutil.delaunayTriangulation2(p, 0, 100, 0, 100))) {
            Map<Set<Eroutil.Vertex>, Integer> edges = new HashMap<>();
            // Each triangulation gets its own copy of the array, so any reordering done by the
            // first cannot change what the second receives.
            for (Eroutil.Triangle tri : triangulate.apply(columns.clone()).tris) {
                for (int k = 0; k < 3; k++) {
                    // An unordered set of the two vertices keys an edge whatever its direction; in
                    // a valid triangulation each edge borders one or two triangles.
                    edges.merge(Set.of(tri.vs[k], tri.vs[(k + 1) % 3]), 1, Integer::sum);
                }
            }
            assertTrue(Collections.max(edges.values()) <= 2, "an edge of more than two triangles: they overlap");

            Eroutil.Mesh mesh = triangulate.apply(randomPoints(80, 0, 100, 3));
            assertEquals(80, mesh.vertex.size());
            assertTrue(mesh.tris.size() > 80, "about two triangles a point");
            for (Eroutil.Triangle tri : mesh.tris) {
                for (Eroutil.Vertex v : mesh.vertex) {
                    // A triangle's own corners lie on its circumcircle and are skipped; the 0.9999
                    // factor tolerates float rounding for other points that lie on it too.
                    if (!tri.hasPoint(v)) {
                        double d = (v.x - tri.xc) * (v.x - tri.xc) + (v.y - tri.yc) * (v.y - tri.yc);
                        assertTrue(d > tri.rcsquare * 0.9999, "a point inside a circumcircle");
                    }
                }
            }
        }
    }

    @Test
    void streamGraphDropsTheSeaAndMakesItsEdgeTheBorder() {
        float[] uplift = new float[4096 * 4096], domain = new float[4096 * 4096];
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Columns below 150 of the first 300 by 300 cells are land (200), the rest sea
                // (1); the points span 100 to 200, so about half of the 200 fall on land, hence
                // the 50 to 150 window.
                domain[y * 4096 + x] = x < 150 ? 200 : 1;
            }
        }
        // Triangulated in falling x, so the first node lies in the sea and the flood starts there.
        Eroutil.StreamGraph graph = new Eroutil.StreamGraph(Eroutil.delaunayTriangulation2(randomPoints(200, 100, 200, 5), 90, 210, 90, 210), uplift, domain);
        assertTrue(graph.nodes.length > 50 && graph.nodes.length < 150);
        for (Eroutil.StreamNode node : graph.nodes) {
            assertTrue(node.x < 150, "land only");
        }
        assertTrue(graph.bordernode.length > 0);
        for (Eroutil.StreamNode node : graph.bordernode) {
            assertEquals(1, node.isborder);
            assertEquals(0, node.height);
        }
        assertEquals(graph.nodes.length, graph.mesh.vertex.size(), "the land is triangulated again");
    }

    @Test
    void slopeIsTheSteepestCentralDifference() {
        float[] plane = new float[25];
        for (int i = 0; i < 25; i++) {
            plane[i] = 2 * (i % 5);
        }
        float[] slope = Eroutil.calcslope(plane, 5, 5);
        // The plane rises 2 per column, so at the middle cell the neighbours in columns 1 and 3
        // hold 2 and 6, giving (6 - 2) / 2 = 2, while the vertical difference is 0.
        assertEquals(2, slope[2 * 5 + 2], 1e-6);
        assertEquals(0, slope[0]);
        assertEquals(0, slope[2 * 5 + 4], "border cells stay 0");
    }

    @Test
    void stratumFindsTheLayerAndClampsIntoIt() {
        Stratum stratum = new Stratum(3);
        stratum.height[0] = 1;
        stratum.height[1] = 5;
        // Boundaries at 1 and 5: below 1 is layer 0, between 1 and 5 layer 1, above 5 layer 2.
        assertEquals(0, stratum.getlayerindex(0.5f));
        assertEquals(1, stratum.getlayerindex(3));
        assertEquals(2, stratum.getlayerindex(7));
        // Clamping keeps a height 0.01 inside its layer: layer 0 tops out at 0.99, layer 1 spans
        // 1.01 to 4.99, layer 2 starts at 5.01, and a one-layer stratum leaves any value as it is.
        assertEquals(0.99f, stratum.clampheight(0, 2), 1e-6);
        assertEquals(1.01f, stratum.clampheight(1, 0.5f), 1e-6);
        assertEquals(4.99f, stratum.clampheight(1, 6), 1e-6);
        assertEquals(3, stratum.clampheight(1, 3));
        assertEquals(5.01f, stratum.clampheight(2, 3), 1e-6);
        assertEquals(9, new Stratum(1).clampheight(0, 9));
    }
}
