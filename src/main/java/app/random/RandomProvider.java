package app.random;

import O5.g;

import P5.a_2;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class RandomProvider extends a_2 {
    @Override // P5.a_2
    public final Random a() {
        // Each thread gets its own ThreadLocalRandom, so do not share the returned instance across
        // threads.
        Random random = ThreadLocalRandom.current();
        g.d(random, "current(...)");
        return random;
    }
}
