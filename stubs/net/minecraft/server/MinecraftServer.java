// Stand-in, not the real Minecraft: only what this mod calls, written from its callers (no registry serves it).
package net.minecraft.server;

/** The server, down to the world seed that this mod reads from it. */
public class MinecraftServer {
    private final Data data;

    public MinecraftServer(long seed) {
        this.data = new Data(new Options(seed));
    }

    public Data m_129910_() {
        return data;
    }

    public record Data(Options m_246337_) {
    }

    public record Options(long m_245499_) {
    }
}
