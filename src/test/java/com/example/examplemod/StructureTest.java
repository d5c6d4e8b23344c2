/*
 * Runs the structure step of both generators on chunk (-1, -1) with sets built on the spot, and
 * reads back the chunk's starts by name. The checks cover a set with one structure, weighted
 * choice where some structures cannot start, a set whose spacing skips the chunk, reuse of
 * existing starts, and the case where nothing can start.
 */
package com.example.examplemod;

import static com.example.examplemod.ModHost.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

/** createStructures, in both generators. */
class StructureTest {
    /**
     * ANY lists every registered biome, so those structures may start anywhere. NONE is empty, so
     * a structure with it can never start.
     */
    private static final HolderSet<Biome> ANY = new HolderSet<>(BIOMES.m_214062_().toList()), NONE = new HolderSet<>(List.of());
    private final Structure tower = new Structure("tower", ANY), hut = new Structure("hut", ANY), bridge = new Structure("bridge", NONE), far = new Structure("far", ANY);
    private final StructureManager manager = new StructureManager();
    /**
     * Each test instance gets a new chunk, so starts from one test do not reach the next.
     */
    private final ProtoChunk chunk = chunk(region(new ChunkPos(-1, -1)));

    static Stream<ChunkGenerator> generators() {
        return Stream.of(noiseGenerator(noiseBiomes(), OVERWORLD), flatGenerator());
    }

    private static StructureSet set(int spacing, Object... structuresAndWeights) {
        List<StructureSet.StructureSelectionEntry> entries = new java.util.ArrayList<>();
        // Arguments come in pairs of a structure and its weight. A pair out of order fails at the
        // cast.
        for (int i = 0; i < structuresAndWeights.length; i += 2) {
            Structure structure = (Structure) structuresAndWeights[i];
            entries.add(new StructureSet.StructureSelectionEntry(holder(structure.name, structure), (Integer) structuresAndWeights[i + 1]));
        }
        return new StructureSet(entries, new StructurePlacement(spacing));
    }

    /** The structure step as the server runs it; returns the chunk's starts by structure name. */
    private Map<String, StructureStart> createStructures(ChunkGenerator generator, StructureSet... sets) {
        Registry<StructureSet> registry = new Registry<>(ResourceKey.createRegistry("structure_set"));
        for (int i = 0; i < sets.length; i++) {
            // Sets are named set0, set1 and so on, in the order they were passed.
            registry.register(ResourceKey.create(registry.key, "set" + i), sets[i]);
        }
        // The structure state is made from this registry, RANDOM and SEED, and then handed to the
        // structure step.
        generator.m_255037_(REGISTRIES, generator.m_255169_(registry, RANDOM, SEED), manager, chunk, new StructureTemplateManager());
        // Keys are reduced to structure names. Each test uses distinct names, so toMap sees no
        // duplicates.
        return chunk.starts.entrySet().stream().collect(Collectors.toMap(e -> e.getKey().name, Map.Entry::getValue));
    }

    @ParameterizedTest
    @MethodSource("generators")
    void placesTheOneStructureOrPicksByWeightOnTheGrid(ChunkGenerator generator) {
        // Set 1 weights bridge 3 to hut 1, but bridge cannot start under NONE, so hut is expected.
        // The set with spacing 7 places nothing in this chunk, while both spacing 1 sets do.
        Map<String, StructureStart> starts = createStructures(generator, set(1, tower, 1), set(1, bridge, 3, hut, 1), set(7, far, 1));
        assertEquals(List.of("hut", "tower"), starts.keySet().stream().sorted().toList());
        assertTrue(starts.get("tower").m_73603_() && starts.get("hut").m_73603_());
    }

    @ParameterizedTest
    @MethodSource("generators")
    void aSetWithAValidStartIsSkippedAndReferencesCarryOver(ChunkGenerator generator) {
        SectionPos section = SectionPos.m_175562_(chunk);
        // Hut already has a start with the flag true in this section. Tower's existing start has
        // the flag false and carries 5.
        manager.m_220516_(section, hut, new StructureStart(0, true), chunk);
        manager.m_220516_(section, tower, new StructureStart(5, false), chunk);
        Map<String, StructureStart> starts = createStructures(generator, set(1, new Structure("other", ANY), 3, hut, 1), set(1, tower, 1));
        assertFalse(starts.containsKey("other"));
        // The set with hut is skipped, so "other" gets no start even with weight 3. Tower gets a
        // new start that keeps the 5 from the old one.
        assertTrue(starts.get("tower").m_73603_());
        assertEquals(5, starts.get("tower").m_73608_());
    }

    @ParameterizedTest
    @MethodSource("generators")
    void noStartWhereNoStructureOfTheSetCanStart(ChunkGenerator generator) {
        // All three structures are limited to NONE, so no start is made despite spacing 1 and the
        // weights.
        assertTrue(createStructures(generator, set(1, bridge, 3, new Structure("wall", NONE), 1, new Structure("gate", NONE), 2)).isEmpty());
    }
}
