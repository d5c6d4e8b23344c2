// Stand-in, not the real Forge: only what this mod calls, written from its callers (no registry serves it).
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The game's bus, where server events are posted. */
    public static final IEventBus EVENT_BUS = new IEventBus();
}
