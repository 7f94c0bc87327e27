// Stand-in for Minecraft 1.21.1 net.minecraft.client.DeltaTracker (not the real game): the partial tick of one frame.
package net.minecraft.client;

public class DeltaTracker {
    private final float partialTick;

    public DeltaTracker(float partialTick) {
        this.partialTick = partialTick;
    }

    public float getGameTimeDeltaPartialTick(boolean runsNormally) {
        return partialTick;
    }
}
