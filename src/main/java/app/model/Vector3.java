package app.model;

/**
 * Represents a 3D vector with x, y, z components.
 */
public final class Vector3 {
    
    /**
     * Components start at 0.0, and there is no constructor taking values.
     */
    public double x;
    public double y;
    public double z;
}
