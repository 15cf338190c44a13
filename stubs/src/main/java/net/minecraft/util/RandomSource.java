// Stand-in for the host game's class net.minecraft.util.RandomSource: only the members the mod calls, written from its callers.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() {
        // Seeds from the clock alone, where the game also mixes in a counter so that sources made
        // together differ.
        return create(System.nanoTime());
    }

    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            @Override
            public double nextDouble() {
                return r.nextDouble();
            }

            @Override
            public float nextFloat() {
                return r.nextFloat();
            }

            @Override
            public int nextInt(int bound) {
                return r.nextInt(bound);
            }

            @Override
            public int nextInt() {
                return r.nextInt();
            }

            @Override
            public long nextLong() {
                return r.nextLong();
            }

            @Override
            public boolean nextBoolean() {
                return r.nextBoolean();
            }

            @Override
            public double nextGaussian() {
                return r.nextGaussian();
            }
        };
    }

    double nextDouble();

    float nextFloat();

    int nextInt(int bound);

    int nextInt();

    long nextLong();

    boolean nextBoolean();

    double nextGaussian();
}
