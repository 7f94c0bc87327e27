// Stand-in for NeoForge 21.1 net.neoforged.neoforge.common.util.TriState (not the real loader): yes, no or left to the default.
package net.neoforged.neoforge.common.util;

public enum TriState {
    TRUE,
    DEFAULT,
    FALSE
}
