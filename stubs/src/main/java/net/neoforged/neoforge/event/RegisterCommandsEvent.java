// Stand-in for NeoForge 21.1 net.neoforged.neoforge.event.RegisterCommandsEvent (not the real loader): posted on NeoForge.EVENT_BUS when a server starts.
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

public class RegisterCommandsEvent extends Event {
}
