// Stand-in, not the real library: only what this mod calls, written from its callers (no registry serves it).
package com.mojang.serialization;

public final class Lifecycle {
    private static final Lifecycle STABLE = new Lifecycle();

    public static Lifecycle stable() {
        return STABLE;
    }
}
