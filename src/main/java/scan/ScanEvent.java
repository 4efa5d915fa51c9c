package scan;

/**
 * A code read by a camera scan page; result carries the code's text.
 */
public final class ScanEvent {

    public final Result result;

    public ScanEvent(String value) {
        this.result = new Result(value);
    }

    /** The text read from the code. */
    public static final class Result {
        private final String value;

        public Result(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
