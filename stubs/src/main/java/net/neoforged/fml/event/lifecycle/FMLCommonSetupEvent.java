// Stand-in for FML net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent (not the real loader): common setup, posted on the mod bus.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
