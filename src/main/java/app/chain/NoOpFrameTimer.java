package app.chain;

/**
 * Every override does nothing, so close() never throws here, even without start().
 */
public final class NoOpFrameTimer extends FrameTimer {

    public static final NoOpFrameTimer NO_OP = new NoOpFrameTimer("unusedTag");

    public NoOpFrameTimer(String unusedTag) {
        super(unusedTag);
    }

    @Override
    public void start() {
        // No-Op
    }

    @Override
    public void addSample(long unusedSampleMicros) {
        // No-Op
    }

    @Override
    public void close() {
        // No-Op
    }

    @Override
    public void recordSince(long unusedStartTimeMicros) {
        // No-Op
    }
}
