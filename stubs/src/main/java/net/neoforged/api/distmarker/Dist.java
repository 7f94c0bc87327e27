// Stand-in for NeoForge 21.1 net.neoforged.api.distmarker.Dist (not the real loader): the two sides a mod can run on.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
