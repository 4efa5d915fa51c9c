package u3;

/**
 * Reads a consent state from its one-character code in a consent string: '+' left to the policy,
 * '0' denied, '1' granted, and any other character (such as '-') not set.
 */
public final class z0_2 {

    private z0_2() {
    }

    public static x0_2 c(char code) {
        switch (code) {
            case '+':
                return x0_2.POLICY;
            case '0':
                return x0_2.DENIED;
            case '1':
                return x0_2.GRANTED;
            default:
                return x0_2.UNINITIALIZED;
        }
    }
}
