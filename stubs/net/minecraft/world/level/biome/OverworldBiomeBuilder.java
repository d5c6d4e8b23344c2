// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.world.level.biome;

/** Debug labels of climate values: the band, 0 to 4, that a value from -1 to 1 falls in. */
public class OverworldBiomeBuilder {
    /**
     * Bands here are even fifths; Minecraft's labels use its own uneven bounds, and some are
     * names.
     */
    private static String band(double value) {
        return String.valueOf(Math.max(0, Math.min(4, (int) Math.floor((value + 1) * 2.5))));
    }

    public static String m_187155_(double value) {
        return band(value);
    }

    public String m_187189_(float value) {
        return band(value);
    }

    public String m_187209_(float value) {
        return band(value);
    }

    public String m_187220_(float value) {
        return band(value);
    }

    public String m_187231_(float value) {
        return band(value);
    }
}
