// Stand-in for NeoForge 21.1 net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent (not the real loader): names the event; the stand-in fills tabs through their displayItems.
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event {
}
