/*
 * Closed-form damped spring. computeState moves a position and velocity forward by an elapsed time
 * in milliseconds, measured against finalPosition. It picks the overdamped, critically damped or
 * underdamped solution by dampingRatio. Values derived from the ratio and frequency are computed
 * once, on the first call. Each call overwrites and returns the same output pair.
 */
package app.animation;

import app.values.FloatPair;

public final class SpringForce {
    /**
     * Used only in the underdamped branch. It equals naturalFrequency·√(1−ζ²).
     */
    public double dampedFrequency;
    /**
     * Together with dampedRoot2, these are the two real exponents of the overdamped solution, −ζω
     * ± ω√(ζ²−1). For ζ=2 and ω=1 they are about −0.268 and −3.732.
     */
    public double dampedRoot1;
    public double dampedRoot2;
    /**
     * In radians per second, because the elapsed milliseconds are divided by 1000. The default
     * √1500 is about 38.73.
     */
    public double naturalFrequency;
    public double dampingRatio;
    public double finalPosition;
    /**
     * Set on the first computeState. After that, changing naturalFrequency or dampingRatio does
     * not recompute the derived roots or frequency.
     */
    public boolean initialized;
    /**
     * Reused by every call. A caller must read first and second before calling computeState again.
     */
    public final FloatPair output;
    /**
     * The frame callback compares |velocity| against this, and |value − finalPosition| against
     * positionThreshold, to decide that the spring is at rest.
     */
    public double velocityThreshold;
    public double positionThreshold;

    public SpringForce() {
        this.naturalFrequency = Math.sqrt(1500.0d);
        this.dampingRatio = 0.5d;
        this.initialized = false;
        // Double.MAX_VALUE marks "not set". computeState refuses to start while it is still set.
        this.finalPosition = Double.MAX_VALUE;
        this.output = new FloatPair(0);
    }

    /**
     * Arguments are the current position, the current velocity and the elapsed milliseconds.
     * Returns the new position and velocity as floats.
     */
    public final FloatPair computeState(double d10, double d11, long j7) {
        if (!this.initialized) {
            if (this.finalPosition == Double.MAX_VALUE) {
                throw new IllegalStateException("Error: Final position of the spring must be set before the animation starts");
            }
            double d12 = this.dampingRatio;
            if (d12 > 1.0d) {
                double d13 = this.naturalFrequency;
                this.dampedRoot1 = ((-d12) * d13) + (Math.sqrt((d12 * d12) - 1.0d) * d13);
                double d14 = this.dampingRatio;
                double d15 = this.naturalFrequency;
                this.dampedRoot2 = ((-d14) * d15) - (Math.sqrt((d14 * d14) - 1.0d) * d15);
            } else if (d12 >= 0.0d && d12 < 1.0d) {
                this.dampedFrequency = Math.sqrt(1.0d - (d12 * d12)) * this.naturalFrequency;
            }
            this.initialized = true;
        }
        double d16 = j7 / 1000.0d;
        // All three branches work on displacement from the target. The target is added back at the
        // end.
        double d17 = d10 - this.finalPosition;
        double d18 = this.dampingRatio;
        double d19 = 0.0d;
        if (d18 > 1.0d) {
            // Overdamped
            double d20 = this.dampedRoot2;
            double d21 = this.dampedRoot1;
            // Coefficients are chosen to fit the starting conditions, so that at t=0 the position
            // equals the starting displacement and the slope equals the starting velocity.
            double d22 = d17 - (((d20 * d17) - d11) / (d20 - d21));
            double d23 = ((d17 * d20) - d11) / (d20 - d21);
            double pow = Math.pow(2.718281828459045d, d20 * d16) * d22;
            // x(t) = c₁·e^(r₂t) + c₂·e^(r₁t). The velocity below is its derivative, term by term.
            double pow1 = (Math.pow(2.718281828459045d, this.dampedRoot1 * d16) * d23) + pow;
            double d24 = this.dampedRoot2;
            double pow2 = Math.pow(2.718281828459045d, d24 * d16) * (d22 * d24);
            double d25 = this.dampedRoot1;
            d19 = (Math.pow(2.718281828459045d, d25 * d16) * (d23 * d25)) + pow2;
            d17 = pow1;
        } else if (d18 == 1.0d) {
            // Critically damped
            double d26 = this.naturalFrequency;
            double d27 = d11 + (d17 * d26);
            // Critically damped: x(t) = (x₀ + (v₀ + ωx₀)t)·e^(−ωt).
            double d28 = d17 + (d16 * d27);
            double pow3 = Math.pow(2.718281828459045d, (-d26) * d16) * d28;
            double pow4 = Math.pow(2.718281828459045d, (-this.naturalFrequency) * d16) * d28;
            double d29 = this.naturalFrequency;
            // Velocity is the derivative: the linear-term slope times the decay, plus −ω times the
            // position.
            d19 = (Math.pow(2.718281828459045d, (-d29) * d16) * d27) + (pow4 * (-d29));
            d17 = pow3;
        } else {
            // Underdamped
            double d30 = 1.0d / this.dampedFrequency;
            double d31 = this.naturalFrequency;
            // Underdamped: x(t) = e^(−ζωt)·(x₀·cos ω_d t + ((ζωx₀ + v₀)/ω_d)·sin ω_d t). This is
            // that sine coefficient.
            double d32 = ((d18 * d31 * d17) + d11) * d30;
            double pow5 = Math.pow(2.718281828459045d, (-d18) * d31 * d16);
            double d33 = Math.cos(this.dampedFrequency * d16) * d17;
            double d34 = ((Math.sin(this.dampedFrequency * d16) * d32) + d33) * pow5;
            double d35 = this.naturalFrequency;
            double d36 = this.dampingRatio;
            double pow6 = Math.pow(2.718281828459045d, (-d36) * d35 * d16);
            double d37 = this.dampedFrequency;
            double d38 = Math.sin(d37 * d16) * ((-d37) * d17);
            double d39 = this.dampedFrequency;
            // Derivative of the underdamped position: the oscillating part's slope times the
            // decay, minus ζω times the position.
            d19 = (((Math.cos(d39 * d16) * (d32 * d39)) + d38) * pow6) + ((-d35) * d34 * d36);
            d17 = d34;
        }
        FloatPair floatPair = this.output;
        // Both values are narrowed to float when stored.
        floatPair.first = (float) (d17 + this.finalPosition);
        floatPair.second = (float) d19;
        return floatPair;
    }

    /**
     * Same defaults as the no-argument constructor, but with the target already set, so
     * computeState can run at once.
     */
    public SpringForce(float f10) {
        this.naturalFrequency = Math.sqrt(1500.0d);
        this.dampingRatio = 0.5d;
        this.initialized = false;
        this.finalPosition = Double.MAX_VALUE;
        this.output = new FloatPair(0);
        this.finalPosition = f10;
    }
}
