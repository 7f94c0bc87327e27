// Stand-in for FML net.neoforged.fml.event.lifecycle.FMLClientSetupEvent (not the real loader): client setup, posted on the mod bus.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
