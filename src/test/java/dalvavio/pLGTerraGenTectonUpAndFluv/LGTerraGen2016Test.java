/*
 * Runs the whole map generator for one seed, checks the size, range and finiteness of each output
 * map and that its worker threads end, then tests deposition and river drawing on tiny hand-built
 * stream graphs. Each of the last two tests runs the same checks against both LGTerraGen2016 and
 * LGTerraGen2016MC1201.
 */
package dalvavio.pLGTerraGenTectonUpAndFluv;

import static org.junit.jupiter.api.Assertions.*;

import dalvavio.eroutil.Eroutil;

import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.ToDoubleFunction;

import org.junit.jupiter.api.Test;

class LGTerraGen2016Test {
    @Test
    void genMapBuildsUpliftContinentHeightAndRiverMaps() throws InterruptedException {
        // Threads that exist before generation are ignored; any new non-daemon thread still alive
        // ten seconds after the call would keep the JVM running.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        LGTerraGen2016.LGTGMAP map = LGTerraGen2016.genMap(7);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && !thread.isDaemon()) {
                thread.join(10000);
                assertFalse(thread.isAlive(), "the erosion pool is shut down: " + thread.getName());
            }
        }
        assertEquals(4096 * 4096, map.uplift.length);
        // The flat maps are row-major with 4096 per row, so 2048 * 4096 + 2048 is the centre cell.
        assertEquals(200, map.continent[2048 * 4096 + 2048], "inland at the centre");
        assertEquals(1, map.continent[0], "sea at the corner");
        assertEquals(4096, map.heightmap.length);
        assertEquals(4096, map.heightmap[0].length);
        float low = Float.MAX_VALUE, high = -Float.MAX_VALUE;
        int riverCells = 0;
        for (int i = 0; i < 4096; i++) {
            for (int j = 0; j < 4096; j++) {
                assertTrue(Float.isFinite(map.heightmap[i][j]));
                low = Math.min(low, map.heightmap[i][j]);
                high = Math.max(high, map.heightmap[i][j]);
                assertTrue(map.mountain[i][j] >= 0 && map.mountain[i][j] <= 1);
                // A rivermask above 100 marks a river cell, and such a cell must carry a river
                // height below 255.
                if (map.rivermask[i][j] > 100) {
                    riverCells++;
                    assertTrue(map.river[i][j] < 255, "a river cell has its river height");
                }
            }
        }
        assertTrue(high > low + 10, "uplift raised the land above the sea");
        assertTrue(riverCells > 1000, "rivers were drawn: " + riverCells);
    }

    @Test
    void depositionClampedBelowItsUpstreamPassesTheRestOn() {
        for (ToDoubleFunction<Eroutil.StreamNode> deposit : List.<ToDoubleFunction<Eroutil.StreamNode>>of(
                n -> LGTerraGen2016.deposittree(n, 1, 25000, 2), n -> LGTerraGen2016MC1201.deposittree(n, 1, 25000, 2))) {
            // Ten units of sediment come down to a node that may rise only to just below its upstream.
            Eroutil.StreamNode up = new Eroutil.StreamNode(0, 0, 1, 0), node = new Eroutil.StreamNode(1, 0, 0.5f, 0);
            up.downstream = node;
            up.produced_sedi = 10;
            // Equal water at both nodes keeps flow from skewing how much of the sediment stays.
            up.pass_water = node.pass_water = 1;
            node.upstreams[node.receive_count++] = up;
            double passed = deposit.applyAsDouble(node);
            // The node may rise from 0.5 only to just below its upstream's height of 1, so it
            // stops at 0.9999.
            assertEquals(0.9999f, node.height, 1e-6);
            // It keeps 0.9999 - 0.5 = 0.4999 of the ten units, so the amount passed on should be
            // about 9.5001.
            assertEquals(10, passed + node.height - 0.5f, 1e-4, "sediment is neither made nor lost");
        }
    }

    @Test
    void riversAtTheMapEdgeAreDrawnInsideIt() {
        Eroutil.Point[] points = {new Eroutil.Point(1, 1), new Eroutil.Point(5, 1), new Eroutil.Point(1, 5)};
        // Three points give one triangle; the graph only carries the border list, which is
        // replaced below with a hand-built river.
        Eroutil.StreamGraph graph = new Eroutil.StreamGraph(Eroutil.delaunayTriangulation(points, 0, 10, 0, 10), new float[10 * 4096], new float[10 * 4096]);
        for (BiConsumer<Eroutil.StreamGraph, LGTerraGen2016.LGTGMAP> draw : List.<BiConsumer<Eroutil.StreamGraph, LGTerraGen2016.LGTGMAP>>of(
                (g, m) -> LGTerraGen2016.riverToGrid(g, m, 0, 0, 4096, 4096, 1), (g, m) -> LGTerraGen2016MC1201.riverToGrid(g, m, 0, 0, 4096, 4096, 1))) {
            // A river reaches the sea in the first column of the map.
            Eroutil.StreamNode mouth = new Eroutil.StreamNode(0.5f, 2000, 0, 0), up = new Eroutil.StreamNode(40, 2000, 5, 0);
            up.downstream = mouth;
            // The mouth sits half a cell from the left edge, so anything drawn around it can reach
            // outside the map.
            up.pass_water = mouth.pass_water = 2e6f;
            mouth.upstreams[mouth.receive_count++] = up;
            graph.bordernode = new Eroutil.StreamNode[] {mouth};
            // A fresh map for each method, so marks left by one cannot satisfy the checks of the
            // other.
            LGTerraGen2016.LGTGMAP map = new LGTerraGen2016.LGTGMAP();
            draw.accept(graph, map);
            // The first index is x and the second y, so [0][2000] is the mouth's cell.
            assertEquals(101, map.rivermask[0][2000]);
            assertEquals(0, map.mountain[0][2000]);
        }
    }
}
