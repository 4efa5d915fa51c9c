package app.chain;

import text.StringFormat;

public final class MLKitLoggingOptions {

    // library name
    public final String libraryName;
    // enable|disable firelog
    public final boolean enableFirelog;
    // firelog event type
    public final int firelogEventType;

    /**
     * All fields are fixed here, so every instance equals every other and shares one hash.
     */
    public MLKitLoggingOptions() {
        this.libraryName = "vision-common";
        this.enableFirelog = true;
        this.firelogEventType = 1;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof MLKitLoggingOptions) {
            MLKitLoggingOptions that = (MLKitLoggingOptions) o;
            // libraryName is never null, since the only constructor always sets it.
            return this.libraryName.equals(that.libraryName)
                    && this.enableFirelog == that.enableFirelog
                    && this.firelogEventType == that.firelogEventType;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals; 1231 and 1237 match Boolean.hashCode for true and
        // false.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= this.libraryName.hashCode();
        h$ *= 1000003;
        h$ ^= this.enableFirelog ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= this.firelogEventType;
        return h$;
    }

    @Override
    public String toString() {
        return StringFormat.appendAndBuild(new StringBuilder("MLKitLoggingOptions{libraryName=")
                .append(this.libraryName)
                .append(", enableFirelog=")
                .append(this.enableFirelog)
                .append(", firelogEventType="), this.firelogEventType, "}");
    }
}
