// Stand-in for Minecraft 1.21.1 net.minecraft.util.RandomSource (not the real game): a source of random numbers.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    int nextInt(int bound);

    static RandomSource create() {
        return new Random()::nextInt;
    }
}
