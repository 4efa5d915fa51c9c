package Z5;

/**
 * Combines B_2 and g, and adds f and the boolean-returning j.
 */
public interface z_2 extends B_2, g {
    public void f();

    public boolean j(Object value);
}
