package u3;

/**
 * A consent state as the analytics library keeps it: not set yet, left to the policy, denied or
 * granted.
 */
public enum x0_2 {
    UNINITIALIZED,
    POLICY,
    DENIED,
    GRANTED
}
