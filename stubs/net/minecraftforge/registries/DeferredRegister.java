// Stand-in, not the real Forge: only what this mod calls, written from its callers (no registry serves it).
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Collects entries under a mod id and registers them when the loader posts the RegisterEvent. */
public class DeferredRegister<T> {
    private final ResourceLocation registry;
    private final String modid;
    private final Map<ResourceLocation, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(ResourceLocation registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <T> DeferredRegister<T> create(ResourceLocation registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    /**
     * Returns nothing and overwrites a duplicate name; Forge returns a RegistryObject and throws.
     */
    public void register(String name, Supplier<? extends T> supplier) {
        entries.put(new ResourceLocation(modid, name), supplier);
    }

    public void register(IEventBus bus) {
        bus.register(this);
    }

    @SubscribeEvent
    public void addEntries(RegisterEvent event) {
        Map<ResourceLocation, Object> target = RegisterEvent.REGISTRIES.computeIfAbsent(registry, k -> new LinkedHashMap<>());
        entries.forEach((name, supplier) -> target.put(name, supplier.get()));
    }
}
