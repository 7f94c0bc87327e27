// Stand-in for Minecraft 1.21.1 net.minecraft.util.Brightness (not the real game): block and sky light levels.
package net.minecraft.util;

public record Brightness(int block, int sky) {
}
