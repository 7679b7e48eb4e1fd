// Stand-in written for running this mod here; not the real game code.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

// Fired by the host on the mod bus once per registry; attached DeferredRegisters fill it then.
public class RegisterEvent extends Event {
    private final IForgeRegistry<?> registry;

    public RegisterEvent(IForgeRegistry<?> registry) { this.registry = registry; }

    public IForgeRegistry<?> getRegistry() { return registry; }
}
